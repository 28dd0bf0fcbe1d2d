/*
 * Base dialog that stores an optional ActionListener and gives subclasses null-checked ways to
 * report OK or cancel. Subclasses call responseOk or responseCancel first and then hideDialog,
 * which dismisses the dialog and drops the listener.
 */
package bark.cleaner.n2.view.dialog;

import android.app.Dialog;
import android.content.Context;

public class ActionDialog extends Dialog {
	
	protected ActionListener listener;
	
	public ActionDialog(Context context,ActionListener listener) {
		super(context);
		this.listener = listener;
	}
	
	protected final void responseCancel(){
		if(listener != null)
			listener.onCancel();
	}
	protected final void responseOk(){
		if(listener != null)
			listener.onOk();
	}
	
	/**
	 * Clearing the listener turns any later responseOk or responseCancel call into a no-op, so a
	 * subclass that reaches both paths notifies at most once.
	 */
	protected final void hideDialog(){
		dismiss();
		listener = null;
	}
	
	public interface ActionListener{
		
		void onOk();
		
		void onCancel();
	}

}
