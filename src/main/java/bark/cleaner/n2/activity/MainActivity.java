package bark.cleaner.n2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.home.card.BoostCard;
import bark.cleaner.home.card.SecurityCard;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.R;
import bark.cleaner.n2.h.page.BasePage;
import bark.cleaner.n2.h.page.PageAdapter;
import bark.cleaner.n2.model.event.LanguageChangedEvent;
import bark.cleaner.n2.util.ShortcutHelper;
import de.greenrobot.event.EventBus;

/**
 * The launcher screen: three pages, 0 clean, 1 boost, 2 security, opened on the `jump_target`
 * extra or else on the hot-dot or default page. The page shown is told when it shows and hides,
 * and every page follows the screen's resume, pause and destroy.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_JUMP_TARGET = "jump_target";
    /** True from creation to destruction: feature screens then return to it instead of reopening it. */
    public static boolean isActive;

    private final BasePage[] pages = new BasePage[3];
    private ViewPager pager;
    private int current = -1;

    /** Page 0 has no card of its own: it opens the junk clean. */
    static class CleanPage extends BasePage {
        CleanPage(MainActivity activity) {
            super(activity, R.layout.layout_main_clean_page, false);
        }

        @Override
        protected void doInit() {
            bindClick(R.id.btn_clean, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), JunkCleanActivity.class));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        setContentView(R.layout.activity_main);
        pages[0] = new CleanPage(this);
        pages[1] = new BoostCard(this, R.layout.layout_main_boost_page, false);
        pages[2] = new SecurityCard(this, R.layout.layout_main_security_page, false);
        pager = findViewById(ViewPager.class, R.id.main_pager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new PageAdapter(pages.length, new PageAdapter.PageProvider() {
            @Override
            public View getViewPage(int pageIndex) {
                return pages[pageIndex].getView();
            }
        }));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        bindClicks(new int[]{R.id.tab_clean, R.id.tab_boost, R.id.tab_security, R.id.btn_settings}, this);
        openPage(getIntent());
        // The boost card starts its poll when it is built; it stops it here when it is not shown.
        TaskScheduler.scheduleTaskOnUiThread(0, new Runnable() {
            @Override
            public void run() {
                if (current != 1) {
                    pages[1].becomeInVisible();
                }
            }
        });
        EventBus.getDefault().register(this);
        if (!Prefs.getBoolean("shortcut_create", false)) {
            ShortcutHelper.createShortcut(getString(R.string.page_boost), ShortcutActivity.class.getName(), R.drawable.ico_notify_boost, "shortcut");
            ShortcutHelper.createShortcut(getString(R.string.page_virus_scan), ShortcutSecurityActivity.class.getName(), R.drawable.ic_security_center, "shortcut");
        }
    }

    private void openPage(Intent intent) {
        int target = intent.getIntExtra(EXTRA_JUMP_TARGET, HotDotHelper.getHotDotFeaturePageInfo());
        target = Math.max(0, Math.min(pages.length - 1, target));
        pager.setCurrentItem(target, false);
        showPage(target);
    }

    /** Hides the page shown and shows the new one; each hide follows a show. */
    private void showPage(int position) {
        if (position == current) {
            return;
        }
        if (current >= 0) {
            pages[current].becomeInVisible();
        }
        current = position;
        pages[current].becomeVisible();
    }

    public int getCurrentPage() {
        return current;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_JUMP_TARGET)) {
            openPage(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BasePage page : pages) {
            page.pageOnResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (BasePage page : pages) {
            page.pageOnPause();
        }
    }

    @Override
    public void onBackPressed() {
        if (!pages[current].onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_clean:
                pager.setCurrentItem(0);
                break;
            case R.id.tab_boost:
                pager.setCurrentItem(1);
                break;
            case R.id.tab_security:
                pager.setCurrentItem(2);
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /** The language was changed in settings: the screen is built again in it. */
    public void onEventMainThread(LanguageChangedEvent languageChanged) {
        recreate();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (current >= 0) {
            pages[current].becomeInVisible();
        }
        for (BasePage page : pages) {
            page.onDestroy();
        }
        isActive = false;
        super.onDestroy();
    }
}
