/*
 * Shows a sort menu for the CPU process list. Tapping an entry writes "cpu_sort_type" into Prefs
 * (0 for CPU, 1 for pid, 2 for memory) and closes the menu; tapping rootView closes it without
 * changing anything.
 */
package bark.cleaner.n2.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import bark.cleaner.n2.R;
import bark.cleaner.manager.Prefs;

public class CpuMenuActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpu_menu);
		setAppLanguage();

		
	}

	private void setAppLanguage() {

		findViewById(R.id.rootView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		findViewById(R.id.menu_cpu).setOnClickListener(this);
		findViewById(R.id.menu_pid).setOnClickListener(this);
		findViewById(R.id.menu_memory).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Every click ends in finish, after any matching sort value has been stored.
		switch (v.getId()) {
		case R.id.menu_pid:
			Prefs.setInt("cpu_sort_type", 1);
			break;
		case R.id.menu_cpu:
			Prefs.setInt("cpu_sort_type", 0);
			break;
		case R.id.menu_memory:
			Prefs.setInt("cpu_sort_type", 2);
			break;
		}
		finish();
	}

}
