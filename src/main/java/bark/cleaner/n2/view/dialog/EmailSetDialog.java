/*
 * Collects a security email address typed twice, checks it and saves it into LockerSetting. The
 * first entry must pass StringUtils.isEmail and the second must match it exactly; otherwise a
 * toast is shown and the dialog stays open. On success the dialog shows a toast, dismisses itself,
 * posts an EmailSetEvent in COVER_VIEW mode and notifies the listener once.
 */
package bark.cleaner.n2.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bark.cleaner.manager.FontHelper;
import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.event.EmailSetEvent;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.ToastUtils;
import de.greenrobot.event.EventBus;
import thirdparty.locker.setting.LockerSetting;

public class EmailSetDialog extends AlertDialog implements View.OnClickListener {
	private EmailSetListener listener;
	/**
	 * NORMAL is the default; only COVER_VIEW changes behaviour, by adding an EventBus post after a
	 * successful save.
	 */
	private EmailSetMode mode = EmailSetMode.NORMAL;
	private String email;
	public EmailSetDialog(Context context) {
		super(context, R.style.ShortcutDialog);
		getWindow().setWindowAnimations(R.style.dialog_animation);
	}
	
	public void setListener(EmailSetListener listener) {
		this.listener = listener;
	}
	
	public void setData(String email) {
		this.email = email;
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_locker_email);
		findViewById(R.id.set_security_email_Confirm).setOnClickListener(this);
		FontHelper.setFontTypeTransation(getWindow().getDecorView(),
				new int[]{R.id.set_security_email_Confirm});
	}
	
	public void setMode(EmailSetMode mode) {
		this.mode = mode;
	}

	@Override
	public void onClick(View view) {
		 switch( view.getId() ){
	     case R.id.set_security_email_Confirm:
	    	 EditText firstTxt = (EditText)findViewById(R.id.email_set_1st);
	    	 EditText secondTxt = (EditText)findViewById(R.id.email_set_2nd);
	    	 
	    	 String mail1 = firstTxt.getText().toString();
	    	 String mail2 = secondTxt.getText().toString();
	    	 if(!StringUtils.isEmail(mail1)){
	    		 ToastUtils.showToast(ResourceUtils.getString(R.string.lock_email_dialog_tips2), Toast.LENGTH_SHORT);
	    	 }else if(!mail1.equals(mail2)){
	    		 ToastUtils.showToast(ResourceUtils.getString(R.string.lock_email_dialog_tips3), Toast.LENGTH_SHORT);
	    	 }else{
	    		 // The address is written under the pref_key_lock_emailaddr preference before the
	    		 // dialog closes, so listeners and event subscribers run after the new value is
	    		 // stored.
	    		 LockerSetting setting = new LockerSetting(ApplicationEx.getInstance());
				 setting.putString(R.string.pref_key_lock_emailaddr, mail1);
				 ToastUtils.showToast(ResourceUtils.getString(R.string.email_set_successfully), Toast.LENGTH_SHORT);
	    		 dismiss();
	    		 if (mode == EmailSetMode.COVER_VIEW) {
	    			 EventBus.getDefault().post(new EmailSetEvent(null));
	    		 }
	    		 // The listener gets the value stored by setData and is then cleared, so repeated
	    		 // confirms cannot notify it twice.
	    		 if( listener != null){
	    			 listener.onEmailSetSuc(email);
	    			 listener = null;
	    		 }
	    	 }
	        break;
	     default:
	    	 break;
		 }
		
	}
	

	public void onBackPressed() {
		dismiss();
	}

	public static enum EmailSetMode{
		NORMAL,
		COVER_VIEW,
	}
	
	public interface EmailSetListener {
		
		public void onEmailSetSuc(String email);
		
	}
}
