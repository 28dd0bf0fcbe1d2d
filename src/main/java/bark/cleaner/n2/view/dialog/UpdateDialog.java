/*
 * Offers an update described by an Updater's update info. Non-null title and description replace
 * the layout's header and content texts. Cancel only dismisses the dialog, while check starts
 * Updater.update() and then dismisses.
 */
package bark.cleaner.n2.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bark.cleaner.manager.FontHelper;
import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import com.appupdate.sdk.core.Updater;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	
	private Context context; 
	private Updater updater;

	public UpdateDialog(Context context,
			Updater updater) {
		super(context, R.style.ProcessCleanDialog);
		this.context = context;
		this.updater = updater;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		TextView cancelTextView =  (TextView) findViewById(R.id.update_cancel);
		TextView checkTextView  =  (TextView)  findViewById(R.id.update_check);
		cancelTextView.setOnClickListener(this);
		checkTextView.setOnClickListener(this);
		// The context given to the constructor must be an Activity whose Application is an
		// ApplicationEx, or this cast throws when the dialog is created.
		ApplicationEx app =((ApplicationEx)(((Activity)(this.context)).getApplication()));
		// A null description or title leaves whatever text the layout defines in that view.
		if(updater.getUpdateInfo().getDescription()!=null){
			TextView description_textview = (TextView) findViewById(R.id.update_content);
			description_textview.setText(updater.getUpdateInfo().getDescription());
		}
		if(updater.getUpdateInfo().getTitle()!=null){
			TextView header_textview = (TextView) findViewById(R.id.update_header);
			header_textview.setText(updater.getUpdateInfo().getTitle());
		}
		FontHelper.setFontTypeTransation(getWindow()
				.getDecorView(),
				new int[] { R.id.update_title , R.id.update_header, R.id.update_cancel, R.id.update_check , R.id.update_content});
 
	}
	

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.update_cancel:
			this.dismiss();
			break;
		case R.id.update_check:
			// The update is started before the dialog closes, so it does not depend on the dialog
			// staying open.
			updater.update();
			this.dismiss();
			break;
		}
	}
	
}
