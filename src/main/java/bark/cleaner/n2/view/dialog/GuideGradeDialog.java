/*
 * Asks the user to rate the app, through an ActionDialog with back and confirm buttons. Back,
 * outside touch and the cancel listener all report cancel, and confirm reports OK. Each path then
 * calls hideDialog, which clears the listener so that at most one result is delivered.
 */
package bark.cleaner.n2.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import bark.cleaner.manager.FontHelper;
import bark.cleaner.n2.R;

public class GuideGradeDialog extends ActionDialog implements
	    DialogInterface.OnCancelListener,
	    View.OnClickListener {

	 	
	    public GuideGradeDialog(Context context,ActionListener listener) {
	        super(context,listener);
	        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	        getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
	        // Cancelling by touching outside or pressing back goes through onCancel below and
	        // reports a cancel result.
	        setCanceledOnTouchOutside(true);
	        setCancelable(true);
	    }

	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dialog_guide_grade);
	        Button backBtn= (Button) findViewById(R.id.btn_gp_guide_grade_back);
	        Button okBtn= (Button) findViewById(R.id.btn_gp_guide_grade_confirm);
	        backBtn.setOnClickListener(this);
	        okBtn.setOnClickListener(this);
	        setOnCancelListener(this);
	        FontHelper.setFontTypeTransation(getWindow().getDecorView(),new int[]{R.id.tv_gp_guide_grade_title,R.id.tv_gp_guide_grade_content});
	    }

	    public void onClick(View v) {
	    	switch (v.getId()) {
			case R.id.btn_gp_guide_grade_back:
				responseCancel();
				// dismiss inside hideDialog does not fire the OnCancelListener, so the button
				// paths report exactly one result, and clearing the listener also guards against a
				// later cancel.
				hideDialog();
				break;
			case R.id.btn_gp_guide_grade_confirm:
				responseOk();
				hideDialog();
				break;

			default:
				break;
			}
	    }



		@Override
		public void onCancel(DialogInterface dialog) {
			responseCancel();
			hideDialog();
		}
	}
