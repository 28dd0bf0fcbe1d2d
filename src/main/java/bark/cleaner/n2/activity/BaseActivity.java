/*
 * Base screen class that activities can extend to share startup and teardown work. onCreate stores
 * the theme's background color in preferences, starts an analytics session, applies the saved
 * language, schedules a delayed event log and reports activity and retention, while onDestroy ends
 * the timed event and the session. The intent extra parent_type, when present, is the event name
 * that logActivity logs and onDestroy ends, and callerTypeEquals compares against it.
 */
package bark.cleaner.n2.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.report.CallerInfo;
import bark.cleaner.report.Logger;
import bark.cleaner.report.RetentionReporter;

import java.util.Locale;

public class BaseActivity extends Activity {

    ApplicationEx application;

    public BaseActivity() {
        super();

        // Application.onCreate runs before any activity is created, so the static instance is
        // normally already set here.
        this.application = ApplicationEx.getInstance();
    }

    private void setAppLanguage() {
        try {
            // Any stored value outside the branches below leaves the current configuration
            // untouched.
            String autoString = Prefs.getString("lion_language", "DEFAULT");

            // set default language
            if (autoString.equals("DEFAULT")) {
                // Keeps only the language of the device locale and drops its country, so en_US
                // becomes en.
                updateLocale(new Locale(Locale.getDefault().getLanguage()));
            } else if (autoString.equals("en")) {
                updateLocale(new Locale("en"));
            } else if (autoString.equals("zh")) {
                updateLocale(new Locale("zh"));
            } else if (autoString.equals("ar")) {
                updateLocale(new Locale("ar"));
            } else if (autoString.equals("de")) {
                updateLocale(new Locale("de"));
            } else if (autoString.equals("es")) {
                updateLocale(new Locale("es"));
            } else if (autoString.equals("fr")) {
                updateLocale(new Locale("fr"));
            } else if (autoString.equals("hi")) {
                updateLocale(new Locale("hi"));
            } else if (autoString.equals("in")) {
                updateLocale(new Locale("in"));
            } else if (autoString.equals("it")) {
                updateLocale(new Locale("it"));
            } else if (autoString.equals("ja")) {
                updateLocale(new Locale("ja"));
            } else if (autoString.equals("ko")) {
                updateLocale(new Locale("ko"));
            } else if (autoString.equals("pt")) {
                updateLocale(new Locale("pt"));
            } else if (autoString.equals("ru")) {
                updateLocale(new Locale("ru"));
            } else if (autoString.equals("th")) {
                updateLocale(new Locale("th"));
            } else if (autoString.equals("tr")) {
                updateLocale(new Locale("tr"));
            } else if (autoString.equals("vi")) {
                updateLocale(new Locale("vi"));
            }
        } catch (Exception e) {
            // If reading the preference or updating the configuration throws, the error is logged
            // and the activity keeps its current locale.
            Logger.error(e);
        }
    }

    /**
     * update language setting
     *
     * @param locale
     */
    private void updateLocale(final Locale locale) {
        Configuration c = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Mutates the configuration returned by getResources and pushes it back, so resources
        // loaded after this call resolve in the new language while views already inflated keep
        // their text.
        c.locale = locale;
        res.updateConfiguration(c, dm);
    }

    public void doBack(final View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // save theme background color
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // With resolveRefs true, references are followed to the final value; if the theme lacks
        // the attribute, resolveAttribute returns false and data stays 0, which is stored as it
        // is.
        theme.resolveAttribute(R.attr.background, typedValue, true);
        Prefs.setInt("color", (int) typedValue.data);

        Analytics.onStartSession(this);
        // A subclass that calls super.onCreate before setContentView gets its layout strings in
        // the chosen language, since the locale is set here.
        setAppLanguage();

        // Runs 1000 ms later, and is skipped once the activity is finishing.
        TaskScheduler.schedule(1000, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // The isFinishing check skips the log for a screen that closes before the
                    // delay ends.
                    logActivity();
                }
            }
        });

        RetentionReporter.reportActivity();
        RetentionReporter.reportRetention();

        Logger.d("memory_detect", getClass().getName() + "-" + CallerInfo._FUNC_());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a hint to the VM; collection is not guaranteed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        String parentType = getIntent().getStringExtra("parent_type");

        if (!StringUtils.isEmpty(parentType)) {
            // Ends the timed event that logActivity started under the same name.
            Analytics.endTimedEvent(parentType);
        }
        Analytics.onEndSession(this);

        Logger.d("memory_detect", getClass().getName() + "-" + CallerInfo._FUNC_());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Together with the logs in onCreate and onDestroy, this gives three memory_detect lines
        // per instance: created, destroyed and collected.
        Logger.d("memory_detect", getClass().getName() + "-" + CallerInfo._FUNC_());
    }

    public final void bindClick(int resId, View.OnClickListener clickListener) {
        // findViewById returns null for an id not in the current layout, which makes this throw a
        // NullPointerException.
        findViewById(resId).setOnClickListener(clickListener);
    }

    public final void bindClicks(int[] resIds, View.OnClickListener clickListener) {
        // If an id is missing, the exception stops the loop and leaves the earlier ids already
        // bound.
        for (int resId : resIds) {
            bindClick(resId, clickListener);
        }
    }

    protected void logActivity() {

        String parentType = getIntent().getStringExtra("parent_type");
        if (!StringUtils.isEmpty(parentType)) {
            Analytics.logEvent(parentType, true);
        }

    }

    protected void setPageTitle(int resId) {
        try {
            // The empty catch below means a layout without tv_title silently keeps no title.
            findViewById(TextView.class, R.id.tv_title).setText(resId);
            FontHelper.setFontType(findViewById(TextView.class, R.id.tv_title));
        } catch (Exception e) {
        }
    }


    protected boolean callerTypeEquals(String activityName) {
        // The null check stops equals from throwing when the extra is absent; a null activityName
        // always yields false.
        return getIntent().getStringExtra("parent_type") != null
                && getIntent().getStringExtra("parent_type")
                .equals(activityName);
    }

    protected boolean shouldBackToMain() {
        return getIntent().getBooleanExtra("back_to_main", false);
    }

    protected <T extends View> T findViewById(Class<T> clazz, int id) {
        View v = findViewById(id);
        if (v == null)
            return null;
        // The cast is unchecked, so a wrong class does not fail here; the ClassCastException
        // surfaces where the caller uses the result as T.
        return (T) v;
    }

}
