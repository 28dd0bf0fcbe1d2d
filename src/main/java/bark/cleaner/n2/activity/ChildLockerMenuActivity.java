/*
 * Shows the app-locker settings screen, with entries to change the lock type, open the
 * illegal-access list, or set a security email. onCreate binds click handlers and fills pwdTypes,
 * which both the lock-type dialog and its adapter read by position. Picking a type writes the
 * static LockConfig.currentLockType, sets result code 1 and finishes. The email entry swaps the
 * menu panel for an email form on this same screen, and that form's confirm button validates the
 * address and stores it in preferences before finishing.
 */
package bark.cleaner.n2.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.lock.LockConfig;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.util.ToastUtils;
import bark.cleaner.n2.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import thirdparty.locker.prefs.PrefsEditor;

public class ChildLockerMenuActivity extends BaseActivity implements OnClickListener {

	/**
	 * Lock-type choices in display order; a row's position indexes this list both when the row is
	 * drawn and when it is tapped, so both uses depend on this single ordering.
	 */
	private List<PasswordType> pwdTypes = new ArrayList<PasswordType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_locker_menu);
		((TextView) findViewById(TextView.class, R.id.tv_title)).setText(R.string.app_locker_setting);
		FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[] { R.id.tv_change_pwd });
		bindClicks(
				new int[] { R.id.rootView, R.id.layout_change_password, R.id.layout_illegal_access_entry, R.id.layout_change_email, R.id.set_security_email_Confirm },
				this);
		// The order of the adds sets the rows: position 0 is the four-digit PIN, position 1 the
		// pattern.
		PasswordType fourNumbersTypes = new PasswordType(ResourceUtils.getString(R.string.lock_dialog_item_number_pw_4),
				LockConfig.LockType.DIGITS4);
		PasswordType patternType = new PasswordType(ResourceUtils.getString(R.string.lock_dialog_item_pattern_pw),
				LockConfig.LockType.PATTERN);
		pwdTypes.add(fourNumbersTypes);
		pwdTypes.add(patternType);

		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	/**
	 * Opens the illegal-access list with an empty package_name extra and closes this menu, so
	 * leaving that screen does not come back here.
	 */
	public void onViewIllegalAccessList(View view) {
		Intent intent = new Intent(this, IllegalAccessActivity.class);
		intent.putExtra("package_name", "");
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_illegal_access_entry:
			onViewIllegalAccessList(v);
			break;
		case R.id.layout_change_password:
			showPwdTypeMenu();
			break;
		case R.id.layout_change_email:
			showEmailSetup();
			break;
		case R.id.set_security_email_Confirm:
			Log.d("pwd", "email confirmed.");
			// The email validation and save run in setAppLanguage.
			setAppLanguage();
			
			break;
		}
	}

	private void setAppLanguage() {
		EditText mEditText=(EditText) findViewById(R.id.email_set_1st);
		mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		EditText mEditText2=(EditText) findViewById(R.id.email_set_2nd);
		mEditText2.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		String email=mEditText.getText().toString();
		String emailConfirm=mEditText2.getText().toString();
		if (!StringUtils.isEmail(email)) {
			ToastUtils.showToast(ResourceUtils.getString(R.string.lock_email_dialog_tips2),Toast.LENGTH_SHORT);
		} else if (!email.equals(emailConfirm)) {
			ToastUtils.showToast(ResourceUtils.getString(R.string.lock_email_dialog_tips3),Toast.LENGTH_SHORT);
		} else {
			Log.d("pwd", mEditText2.getText().toString());
			// Stores the confirm field's text, which at this point equals the first field, under
			// pref_key_lock_emailaddr.
			PrefsEditor pref = new PrefsEditor(ApplicationEx.getInstance());
			pref.putString(R.string.pref_key_lock_emailaddr, mEditText2.getText().toString());
			pref.apply();
			ToastUtils.showToast(ResourceUtils.getString(R.string.email_set_successfully),Toast.LENGTH_SHORT);
			finish();
		}
	}
	/**
	 * Reuses this screen instead of opening a new one: retitles it, hides locker_menu_items and
	 * shows the email_set form whose confirm button leads to setAppLanguage.
	 */
	private void showEmailSetup() {
		((TextView) findViewById(TextView.class, R.id.tv_title)).setText(ResourceUtils.getString(R.string.change_email));
		findViewById(R.id.locker_menu_items).setVisibility(View.GONE);
		findViewById(R.id.email_set).setVisibility(View.VISIBLE);
		
	}

	private void showPwdTypeMenu() {
		Log.d("pwd", "showPwdtypechooseMenu() executed.");
		// Skips the dialog when the activity is already finishing, so no dialog is attached to a
		// window that is being torn down.
		if (!isFinishing()) {
			final Dialog dialog = new Dialog(this, R.style.dialog);
			View view = View.inflate(this, R.layout.dialog_pwd_type_set, null);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			ListView listView = (ListView) view.findViewById(R.id.list_of_pwdtype);
			listView.setAdapter(new PasswordTypeAdapter());
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

					dialog.dismiss();
					// The position maps straight into pwdTypes in the same order the adapter drew;
					// the choice goes to the static field, and result code 1 tells the caller that
					// a type was picked.
					LockConfig.currentLockType = pwdTypes.get(position).getLockType();
					ChildLockerMenuActivity.this.setResult(1);
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Feeds pwdTypes into the dialog's list, using each position as its item id and marking the
	 * row whose type matches the current lock type.
	 */
	private class PasswordTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return pwdTypes.size();
		}

		@Override
		public Object getItem(int position) {

			return pwdTypes.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View view = View.inflate(ChildLockerMenuActivity.this, R.layout.layout_lock_pwdtype_choose_item, null);

			TextView pwdtype = (TextView) view.findViewById(R.id.tv_pwdtype);
			ImageView iv_checked = (ImageView) view.findViewById(R.id.iv_pwdtype_checked);
			pwdtype.setText(pwdTypes.get(position).getName());
			// Compares by reference, so the check mark shows only on the row whose type is the
			// very value held in LockConfig.currentLockType.
			if (LockConfig.currentLockType == pwdTypes.get(position).getLockType()) {
				iv_checked.setVisibility(View.VISIBLE);
			} else {
				iv_checked.setVisibility(View.GONE);
			}

			return view;
		}

	}

	/**
	 * Pairs a display label with the LockConfig type that the row selects.
	 */
	private class PasswordType {

		private String name;
		private LockConfig.LockType lockType;

		public PasswordType(String name, LockConfig.LockType lockType) {

			this.name = name;
			this.lockType = lockType;
		}

		public String getName() {

			return name;
		}

		public LockConfig.LockType getLockType() {

			return lockType;
		}
	}

}
