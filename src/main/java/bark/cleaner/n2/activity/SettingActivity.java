/*
 * Runs a settings screen where the user picks the app language and the page shown at launch, and
 * flips the flag stored under "quick_charging_enable". onCreate first fills the language and tab
 * lists and shows the saved values, then binds clicks, which onClick sends to a dialog or to the
 * toggle. Each dialog is a list whose inner adapter reads the activity's lists and, for tabs, the
 * saved page. Picking a tab saves its page number. Picking a different language saves it,
 * refreshes the locale, posts LanguageChangedEvent and restarts this screen with the "langchanged"
 * extra set.
 */
package bark.cleaner.n2.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.model.event.LanguageChangedEvent;
import bark.cleaner.model.pojo.LanguageInfo;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.LocaleUtil;
import bark.cleaner.n2.util.ResourceUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in initViews before setAppLanguage runs, because setAppLanguage reads the saved code
	 * from it.
	 */
	private LocaleUtil languageManager;
	/**
	 * Holds the dialog's choices; a row's position in the dialog is its index here, so the click
	 * handler reads the chosen code by position.
	 */
	private List<LanguageInfo> languages = new ArrayList<LanguageInfo>();	
	private ListView tabListView;
	/**
	 * Pairs the page number saved under "default_show_page" with the title shown for it; the tab
	 * dialog's row position indexes the tabs list.
	 */
	private class TabItem {
		int page;
		String title;

		public TabItem(int page, String title) {
			this.page = page;
			this.title = title;
		}
	}

	/**
	 * True in an instance started by a language pick, read from the intent extra that the click
	 * handler sets before restarting.
	 */
	private boolean langChanged;
	private List<TabItem> tabs = new ArrayList<TabItem>();
	private TabAdapter tabAdapter = new TabAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
		bindClickListeners();
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}
	
	/**
	 * Appends to languages without clearing it, so it must run only once per instance; here that
	 * happens through onCreate and initViews.
	 */
	private void setAppLanguage(){
		LanguageInfo english = new LanguageInfo("English", "en");
		LanguageInfo chinese = new LanguageInfo("中文", "zh");
		LanguageInfo arabic = new LanguageInfo("العربية", "ar");
		LanguageInfo german = new LanguageInfo("Deutsch", "de");
		LanguageInfo spanish = new LanguageInfo("Español", "es");
		LanguageInfo french = new LanguageInfo("Français", "fr");
		LanguageInfo hindi = new LanguageInfo("हिन्दी", "hi");
		LanguageInfo indonesian = new LanguageInfo("Indonesia", "in");
		LanguageInfo italian = new LanguageInfo("Italiano", "it");
		LanguageInfo japanese = new LanguageInfo("日本語", "ja");
		LanguageInfo korean = new LanguageInfo("한국어", "ko");
		LanguageInfo portuguese = new LanguageInfo("Português", "pt");
		LanguageInfo russian = new LanguageInfo("Русский", "ru");
		LanguageInfo thai = new LanguageInfo("ไทย", "th");
		LanguageInfo turkish = new LanguageInfo("Türkçe", "tr");
		LanguageInfo vietnamese = new LanguageInfo("Tiếng Việt", "vi");
		languages.add(english);
		languages.add(chinese);
		languages.add(arabic);
		languages.add(german);
		languages.add(spanish);
		languages.add(french);
		languages.add(hindi);
		languages.add(indonesian);
		languages.add(italian);
		languages.add(japanese);
		languages.add(korean);
		languages.add(portuguese);
		languages.add(russian);
		languages.add(thai);
		languages.add(turkish);
		languages.add(vietnamese);
		
		
		// Maps the saved code to its display name for the current-language row. A code outside
		// these sixteen leaves the text as the layout set it, so a new language needs both a list
		// entry above and a branch here.
		if(languageManager.getLanguage().equals("en")){
			findViewById(TextView.class, R.id.tv_current_language).setText("English");
		}else if (languageManager.getLanguage().equals("zh")){
			findViewById(TextView.class, R.id.tv_current_language).setText("中文");
		}else if (languageManager.getLanguage().equals("ar")){
			findViewById(TextView.class, R.id.tv_current_language).setText("العربية");
		}else if (languageManager.getLanguage().equals("de")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Deutsch");
		}else if (languageManager.getLanguage().equals("es")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Español");
		}else if (languageManager.getLanguage().equals("fr")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Français");
		}else if (languageManager.getLanguage().equals("hi")){
			findViewById(TextView.class, R.id.tv_current_language).setText("हिन्दी");
		}else if (languageManager.getLanguage().equals("in")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Indonesia");
		}else if (languageManager.getLanguage().equals("it")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Italiano");
		}else if (languageManager.getLanguage().equals("ja")){
			findViewById(TextView.class, R.id.tv_current_language).setText("日本語");
		}else if (languageManager.getLanguage().equals("ko")){
			findViewById(TextView.class, R.id.tv_current_language).setText("한국어");
		}else if (languageManager.getLanguage().equals("pt")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Português");
		}else if (languageManager.getLanguage().equals("ru")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Русский");
		}else if (languageManager.getLanguage().equals("th")){
			findViewById(TextView.class, R.id.tv_current_language).setText("ไทย");
		}else if (languageManager.getLanguage().equals("tr")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Türkçe");
		}else if (languageManager.getLanguage().equals("vi")){
			findViewById(TextView.class, R.id.tv_current_language).setText("Tiếng Việt");
		}
	}
	
	private void initViews() {
		
		languageManager = LocaleUtil.get();
		setAppLanguage();
		
		// Defaults to false when the screen is opened normally rather than by the language
		// restart.
		langChanged = getIntent().getBooleanExtra("langchanged", false);
		findViewById(TextView.class, R.id.tv_title).setText(R.string.settings);
		// Used below as an index into tabs, so the saved value is expected to lie in 0 to 2. With
		// nothing saved it is 1, so the row shows the boost page title.
		int defaultPage = Prefs.getInt("default_show_page", 1);
		
		// tabs
		tabs.add(new TabItem(0, ResourceUtils.getString(R.string.clean_page)));
		tabs.add(new TabItem(1, ResourceUtils.getString(R.string.boost_page)));
		tabs.add(new TabItem(2, ResourceUtils.getString(R.string.security_page)));
		
		// Works only because tab pages 0, 1 and 2 match their list positions.
		findViewById(TextView.class, R.id.tv_current_tab).setText(tabs.get(defaultPage).title);		
		// charging switch
		boolean enable = Prefs.getBoolean("quick_charging_enable", false);
		// Shows the saved state at start; toggleChargingSwitch keeps the icon in step afterwards.
		findViewById(ImageView.class, R.id.iv_charging_switch).setImageResource(enable ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);		
	}

	private void bindClickListeners() {
		findViewById(R.id.layout_language).setOnClickListener(this);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.layout_selectTab).setOnClickListener(this);
		findViewById(R.id.layout_charging_switch).setOnClickListener(this);
	}
	
	/**
	 * Skips the dialog while the activity is finishing, so no dialog opens on a closing window.
	 */
	private void showLanguageDialog(){
		if (isFinishing()) {
			return;
		}
				
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View languageChangeView = View.inflate(this,R.layout.dialog_setting_language,null);				
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(languageChangeView);
						
		ListView languageListView = (ListView)languageChangeView.findViewById(R.id.list);
		LanguageAdapter languageAdapter = new LanguageAdapter();
		languageListView.setAdapter(languageAdapter);
		languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				dialog.dismiss();
				// Compares the pick with the code last recorded in the global settings; choosing
				// the same language only closes the dialog.
				final String lastSeqShortName = application.getGlobalSettingPreference().getString("lion_language", "");
				String currentSeqShortName = languages.get(position).getShortName();
				if (!lastSeqShortName.equals(currentSeqShortName)){
					// Saves the code through LocaleUtil and refreshes it first, so the restarted
					// screen and any EventBus subscribers see the new locale.
					languageManager.saveLanguage(languages.get(position).getShortName());
					LocaleUtil.get().refreshLanguage();
					application.getGlobalSettingPreference().edit().putString("lion_language", currentSeqShortName).commit();
					// Finishes this instance before starting a fresh one, so only the restarted
					// copy stays on the back stack, and its texts come from resources under the
					// new locale.
					finish();
					EventBus.getDefault().post(new LanguageChangedEvent());

					Intent intent = IntentHelper.createActivityStartIntent(SettingActivity.this, SettingActivity.class);
					intent.putExtra("langchanged", true);
					langChanged = true;
					startActivity(intent);
				}				
			}
		});
		dialog.show();
	}
	/**
	 * Lists every entry of languages, inflating a new row on each call rather than reusing
	 * convertView.
	 */
	class LanguageAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return languages.size();
		}

		@Override
		public Object getItem(int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root = View.inflate(SettingActivity.this, R.layout.layout_language_choose_item, null);
			TextView tvLanguage = (TextView)root.findViewById(R.id.tv_country);
			ImageView ivChecked = (ImageView)root.findViewById(R.id.iv_checked);
			tvLanguage.setText(languages.get(position).getLanguageName());			
			// The check mark follows the locale in the live resource configuration, not the saved
			// preference. A locale language of "en" marks only the English row, since its text
			// ends with the short name "en".
			String currentLanguage = getResources().getConfiguration().locale.getLanguage().toLowerCase();
			if (currentLanguage.endsWith(languages.get(position).getShortName())) {
				ivChecked.setVisibility(View.VISIBLE);
			} else {
				ivChecked.setVisibility(View.GONE);
			}
			return root;	
		}
	}
	/**
	 * 语言切换后的一些动作。
	 */
	private void onLanguageChangedReload() {
		
	}

	/**
	 * Reads the saved flag, inverts it, writes it back and updates the icon. For example, a stored
	 * false becomes true and shows ic_setting_on. The event name chosen follows the new state, and
	 * is logged between a session start and end.
	 */
	private void toggleChargingSwitch() {
		boolean enable = Prefs.getBoolean("quick_charging_enable", false);

		enable = !enable;
		Prefs.setBoolean("quick_charging_enable", enable);
		findViewById(ImageView.class, R.id.iv_charging_switch).setImageResource(
				enable ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);		
		// 开关smartlock
		Analytics.onStartSession(ApplicationEx.getInstance());
		Analytics.logEvent(enable ? "SmartLock开启-设置项" : "SmartLock关闭-设置项");
		Analytics.onEndSession(ApplicationEx.getInstance());
	}
	
	/**
	 * Both the system back key and the on-screen back view end here. The reload hook runs only
	 * when this instance came from a language change.
	 */
	private void exitActivity(){
		if (langChanged) {
			onLanguageChangedReload();
		}
		finish();	
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_language:
			showLanguageDialog();
			break;
		case R.id.layout_selectTab:
			showTabDialog();			
			break;
		case R.id.layout_charging_switch:
			toggleChargingSwitch();
			break;
		case R.id.ll_back:
			exitActivity();
			break;
		}
	}

	/**
	 * Reuses the single tabAdapter field for every dialog; the item listener is set again on each
	 * opening.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void showTabDialog() {
		if (isFinishing()) {
			return;
		}
				
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View tabChangeView = View.inflate(this,R.layout.diolog_setting_selecttab,null);				
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(tabChangeView);
						
		tabListView = (ListView)tabChangeView.findViewById(R.id.list_selectTab);
		tabListView.setAdapter(tabAdapter);
		tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {		
				// Saves the chosen page and updates the current-tab row at once, so the next
				// launch and the next time this dialog opens both use it.
				TabItem item = tabs.get(position);
				Prefs.setInt("default_show_page", item.page);
				findViewById(TextView.class, R.id.tv_current_tab).setText(item.title);
				dialog.dismiss();
				Map<String,String> eventMap = new HashMap<String,String>();
				// The page number goes in as a string, for example "2" for the security page.
				eventMap.put("key", ""+item.page);
				Analytics.logEvent("设置启动页面",eventMap);
			}
		});
		dialog.show();
	}
	/**
	 * Draws one row per tabs entry, with the same inflate-per-call pattern as LanguageAdapter.
	 */
	class TabAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Object getItem(int position) {
			return tabs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root = View.inflate(SettingActivity.this, R.layout.layout_tab_choose_item, null);
			TabItem item = (TabItem)getItem(position);
			TextView tvLanguage = (TextView)root.findViewById(R.id.tv_tabshow);
			ImageView ivChecked = (ImageView)root.findViewById(R.id.iv_selected);
			tvLanguage.setText(item.title);		
			// Read fresh for each row, so the check mark tracks the last saved choice. With
			// nothing saved, page 1 (boost) is marked.
			int defaultPage = Prefs.getInt("default_show_page", 1);
			if (defaultPage == item.page) {
				ivChecked.setVisibility(View.VISIBLE);
			} else {
				ivChecked.setVisibility(View.GONE);
			}
			return root;	
		}
	}
}
