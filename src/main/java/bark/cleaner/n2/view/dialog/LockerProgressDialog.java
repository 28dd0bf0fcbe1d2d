/*
 * Shows the progress of sending the locker email, using three panels for progress, failure and
 * success. showStatus hides all three and then makes at most one visible. show() resets the dialog
 * to the progress panel each time it appears, and the confirm button or the back key dismisses it.
 */
package bark.cleaner.n2.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bark.cleaner.manager.FontHelper;
import bark.cleaner.n2.R;

public class LockerProgressDialog extends AlertDialog implements View.OnClickListener {
	
	/**
	 * showStatus compares against these values; any other value hides all three panels.
	 */
	public static int STATE_PROGRESS = 1;
	/**
	 * showStatus compares its argument against these values with ==.
	 */
	public static int STATE_FAIL = 2;
	public static int STATE_SUCCESS = 3;
	public LockerProgressDialog(Context context) {
		super(context, R.style.ShortcutDialog);
		getWindow().setWindowAnimations(R.style.dialog_animation);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_locker_progress);
		FontHelper.setFontTypeTransation(getWindow().getDecorView(),
				new int[]{R.id.tv_locker_success_title,R.id.tv_locker_error_title,R.id.tv_locker_progress_title,R.id.tv_locker_error_des});
		findViewById(R.id.set_security_email_Confirm).setOnClickListener(this);
		showStatus(STATE_PROGRESS);
	}

	@Override
	public void show() {
		super.show();
		// The first show() creates the dialog through onCreate, which already selects the progress
		// panel. This reset then makes every later reopen start from progress as well, instead of
		// the last shown state.
		findViewById(R.id.layout_locker_email_send_fail).setVisibility(View.GONE);
		findViewById(R.id.layout_locker_email_send_progress).setVisibility(View.GONE);
		findViewById(R.id.layout_locker_email_send_success).setVisibility(View.GONE);
		showStatus(STATE_PROGRESS);
	}

	@Override
	public void onClick(View view) {
		 switch( view.getId() ){
	     case R.id.set_security_email_Confirm:
	    	 dismiss();
	        break;
	     default:
	    	 break;
		 }
		
	}
	

	public void onBackPressed() {
		dismiss();
	}
	
	/**
	 * This looks the view up in the inflated layout, so it only works after the dialog has been
	 * created by its first show().
	 */
	public void setDialogEmail(String str){
		((TextView)findViewById(R.id.tv_locker_dialog_email)).setText(str);
	}
	
	/**
	 * For example, showStatus(STATE_FAIL) leaves only the fail panel visible. A value of 0 or 4
	 * leaves all three panels hidden.
	 */
	public void showStatus(int status){
		findViewById(R.id.layout_locker_email_send_fail).setVisibility(View.GONE);
		findViewById(R.id.layout_locker_email_send_progress).setVisibility(View.GONE);
		findViewById(R.id.layout_locker_email_send_success).setVisibility(View.GONE);
		if(status == STATE_FAIL){
			findViewById(R.id.layout_locker_email_send_fail).setVisibility(View.VISIBLE);
		}else if(status == STATE_PROGRESS){
			findViewById(R.id.layout_locker_email_send_progress).setVisibility(View.VISIBLE);
		}else if(status == STATE_SUCCESS){
			findViewById(R.id.layout_locker_email_send_success).setVisibility(View.VISIBLE);
		}
	}
}
