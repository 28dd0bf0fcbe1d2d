/*
 * Decides when the launcher badge ("hot dot") should appear, which feature it points to, and which
 * main page to open. Each decision compares "last_*" timestamps in Prefs against today through
 * DateUtil. setLastHotDotInfo records the shown feature in "last_hot_dot_feature", resetHotDotInfo
 * clears it, and getHotDotFeaturePageInfo turns it into a page number.
 */
package bark.cleaner.manager;

import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.activity.MainActivity;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.dao.SecurityProblemDao;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.report.Logger;
import me.leolin.shortcutbadger.ShortcutBadger;

public class HotDotHelper {

    /**
     * 用于获取返回目的地
     * @param context 上下文
     * @return 返回目的地的intent
     *
     */
    public static Intent getBackDestIntent(Context context) {
        Intent destIntent = IntentHelper.createActivityStartIntent(context, MainActivity.class);
        // Picks in priority order. If no junk clean happened today, the target is 0; otherwise, if
        // no security scan happened today, it is 2; otherwise it is 1. For example, cleaned today
        // but not scanned gives 2.
        if (!DateUtil.isToday(Prefs.getLong("last_junk_clean", 0))) {
            destIntent.putExtra("jump_target", 0);
        } else if (!DateUtil.isToday(Prefs.getLong("last_security_scan", 0))) {
            destIntent.putExtra("jump_target", 2);
        } else {
            destIntent.putExtra("jump_target", 1);
        }
        return destIntent;
    }

    /**
     * 用于判断此时是否需要显示小红点
     */
    public static boolean shouldShowHotDot() {
        // Shows at most once per day, because setLastHotDotInfo stamps "last_show_hot_dot_time"
        // only when the badge was applied.
        if (!DateUtil.isToday(Prefs.getLong("last_show_hot_dot_time", 0))) {
            // The window runs from 13 to 22 hours after getTodayZeroTime, inclusive at both ends.
            // For example, 12 hours after fails the check and 15 hours after passes it.
            long todayMorningTime = DateUtil.getTodayZeroTime() + 13 * 3600 * 1000;
            long todayAfternoon = DateUtil.getTodayZeroTime() + 22 * 3600 * 1000;
            if (System.currentTimeMillis() >= todayMorningTime && System.currentTimeMillis() <= todayAfternoon) {
                boolean isCleaned = DateUtil.isToday(Prefs.getLong("last_junk_clean", 0));
                boolean isCPU = DateUtil.isToday(Prefs.getLong("last_boost_time", 0));
                boolean isBattery = DateUtil.isToday(Prefs.getLong("last_battery_save", 0));
                boolean isCooler = DateUtil.isToday(Prefs.getLong("last_cooler_time", 0));
                boolean isSecurity = DateUtil.isToday(Prefs.getLong("last_security_scan", 0));

                // True when at least one of the five tasks has no timestamp for today; a stored 0
                // never counts as today.
                if (!isCleaned || !isCPU || !isBattery || !isCooler || !isSecurity) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 当前的红点位置
     */
    public static int getHotDotFeature() {
        // These feature codes (1, 16 and 0) are the values later stored in "last_hot_dot_feature"
        // and mapped by getHotDotFeaturePageInfo.
        int clean = 1;
        int antivirus = 16;
        int screen = 0;

        // 当前最优先的为垃圾清理页面
        if (!DateUtil.isToday(Prefs.getLong("last_junk_clean", 0)) && !DateUtil.isToday(Prefs.getLong("last_half_junk_clean", 0))) {
            return clean;
        } else if (SecurityProblemDao.getUnHandleProblem().size() == 0 && DateUtil.isToday(Prefs.getLong("last_security_scan", 0))) {
            return screen;
        }

        return antivirus;
    }

    public static void resetHotDotInfo(int feature) {
        // Clears the badge only if the stored feature matches the one given, so handling an
        // unrelated feature leaves the badge in place.
        if (Prefs.getInt("last_hot_dot_feature", 0) == feature) {
            Prefs.setInt("last_hot_dot_feature", 0);
            ShortcutBadger.applyCount(ApplicationEx.getInstance(), 0);
            Logger.d("hotDot", "resetHotDotInfo: " + feature);
        }
    }

    public static void setLastHotDotInfo(int feature) {
        // Both preferences are written only when the badge count was actually applied. After a
        // failure, shouldShowHotDot can still return true later the same day.
        if (ShortcutBadger.applyCount(ApplicationEx.getInstance(), 1)) {
            Prefs.setLong("last_show_hot_dot_time", System.currentTimeMillis());
            Prefs.setInt("last_hot_dot_feature", feature);
            Logger.d("hotDot", "setLastHotDotInfo: " + feature);
        } else {
            Logger.d("hotDot", "setLastHotDotInfo failed: " + feature);
        }
    }

    /**
     * 用于获取小红点对应所需跳转的页面
     */
    public static int getHotDotFeaturePageInfo() {
        // Maps feature 1 to page 0 and 16 to page 2, the same page numbers getBackDestIntent uses
        // for junk clean and security. Any code not listed, including 0, falls back to
        // "default_show_page", which defaults to 1.
        int lastHotDot = Prefs.getInt("last_hot_dot_feature", 0);
        if (1 == lastHotDot) {
            return 0;
        } else if (2 == lastHotDot) {
            return 1;
        } else if (16 == lastHotDot) {
            return 2;
        } else {
            int defaultPage = Prefs.getInt("default_show_page", 1);
            return defaultPage;
        }
    }
}
