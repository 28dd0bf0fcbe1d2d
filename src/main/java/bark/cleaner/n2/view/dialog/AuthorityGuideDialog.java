/*
 * Shows a guide dialog with a transparent style and window background, plus a custom open/close
 * animation. It has one confirm button, and both that button and the back key simply dismiss it
 * without reporting a result.
 */
package bark.cleaner.n2.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import bark.cleaner.n2.R;

public class AuthorityGuideDialog extends AlertDialog implements
        View.OnClickListener {


    public AuthorityGuideDialog(Context context) {
        super(context, R.style.Transparent);
        // The window background is cleared as well as the theme being transparent, so only the
        // layout's own drawables show around the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.dialog_animation);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_guide_authority);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
