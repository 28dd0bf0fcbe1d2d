/*
 * Holds feature and ad switches taken from a server JSON config, shared through a lazily created
 * singleton. The constructor parses the stored copy from ServerConfigDao, or requests one when
 * none is stored. A successful fetch is parsed, time-stamped and saved in place of the stored
 * copy. Each parse updates the atomic flags and the language list and then posts
 * ServerConfigUpdatedEvent on EventBus so readers can reload.
 */
package bark.cleaner.manager;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.model.pojo.ServerConfigInfo;
import bark.cleaner.n2.model.dao.ServerConfigDao;
import bark.cleaner.n2.model.event.ServerConfigUpdatedEvent;
import bark.cleaner.n2.util.JsonUtils;
import bark.cleaner.n2.util.ServerConfigUtil;
import bark.cleaner.report.Logger;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和服务器配置信息有关的管理类，如卡片广告开关。
 */

public class ServerConfigManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile ServerConfigManager instance = null;

    // 更新的最小间隔
    private long updateInterval = 2 * 3600 * 1000;

    // 用于控制谷歌评分的开关
    private AtomicBoolean googleRateEnable = new AtomicBoolean(true);

    // 用于控制充电结果页是否在屏幕亮时自动刷新的开关
    private AtomicBoolean chargingScreenOnRefresh = new AtomicBoolean(false);

    // 控制闪屏广告的开关
    private AtomicBoolean splashAdEnable = new AtomicBoolean(true);

    // 控制核心功能入口卡片广告的开关
    private AtomicBoolean featureCardAdEnable = new AtomicBoolean(true);

    // 主界面清理卡片广告开关
    private AtomicBoolean mainCleanAdEnable = new AtomicBoolean(true);

    // 主界面加速卡片广告开关
    private AtomicBoolean mainBoostAdEnable = new AtomicBoolean(true);

    // 主界面安全卡片广告开关
    private AtomicBoolean mainSecurityAdEnable = new AtomicBoolean(true);

    // 用于谷歌评分的语言列表
    private ArrayList<String> googleRateLanguages = new ArrayList<String>();

    private ServerConfigManager() {
        loadConfiguration();
    }

    public static ServerConfigManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfigManager.class) {
                if (instance == null) {
                    instance = new ServerConfigManager();
                }
            }
        }
        return instance;
    }

    public List<String> getGoogleRateLanguageList() {
        synchronized (googleRateLanguages) {
            // Returns a copy made under the list's lock, so callers can iterate while parseConfig
            // refills the original.
            return (List<String>) googleRateLanguages.clone();
        }
    }

    public boolean isGoogleRateEnable() {
        return googleRateEnable.get();
    }

    public boolean isFeatureCardAdEnable() {
        return featureCardAdEnable.get();
    }

    public boolean isSplashAdEnable() {
        return splashAdEnable.get();
    }

    public boolean isMainCleanAdEnable() {
        return mainCleanAdEnable.get();
    }

    public boolean isMainBoostAdEnable() {
        return mainBoostAdEnable.get();
    }

    public boolean isMainSecurityAdEnable() {
        return mainSecurityAdEnable.get();
    }

    /**
     * Subject to the same interval check as every other fetch, so calls made too soon do nothing.
     */
    public void tryRefreshServerConfig() {
        refreshFromServer();
    }

    private void loadConfiguration() {
        List<ServerConfigInfo> infoList = ServerConfigDao.getConfiguration();
        // With no stored row a fetch is attempted. Otherwise only the first stored row is parsed
        // and no fetch is made here, even if that row is old.
        if (infoList == null || infoList.size() == 0) {
            refreshFromServer();
        } else {
            ServerConfigInfo info = infoList.get(0);
            parseConfig(info.dataJson);
        }

    }

    private void refreshFromServer() {
        long now = System.currentTimeMillis();
        long last = Prefs.getLong("config_update_last_time", 0);
        // With no stored time, last is 0 and the check passes. With the default 2-hour interval, a
        // last fetch 1 hour ago skips the request. The time is stamped only on success, so failed
        // fetches are retried on the next call.
        if (now - last >= updateInterval) {
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    ServerConfigUtil.sendUpdateRequestPost(new ServerConfigUtil.ConfigCallback() {
                        @Override
                        public void onDataUpdated(boolean failed, String json) {
                            if(failed) {
                                Logger.d("ServerConfigManager","getConfigFromServer fail");
                            } else {
                                Logger.d("ServerConfigManager","getConfigFromServer Suc");
                                // Parse runs first, then the timestamp is stamped, then the stored
                                // copy is replaced, all on the callback's thread.
                                parseConfig(json);
                                Prefs.setLong("config_update_last_time", System.currentTimeMillis());
                                ServerConfigDao.removeConfigurationInfo();
                                ServerConfigDao.saveConfiguration(json);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A missing or malformed "data" object throws JSONException, which is logged and leaves every
     * setting unchanged. Missing keys fall back to the defaults given here.
     */
    private void parseConfig(String json) {
        try {
            JSONObject jsonWholeObj = new JSONObject(json);
            JSONObject jsonObj = jsonWholeObj.getJSONObject("data");
            JSONObject rate = JsonUtils.getJSONObject(jsonObj, "google_play_rate", null);
            if (rate != null) {
                JSONArray langs = JsonUtils.getJSONArray(rate, "lang", null);
                synchronized (googleRateLanguages) {
                    googleRateLanguages.clear();
                    // When "lang" is absent, the list is still cleared and stays empty.
                    for (int i = 0; langs != null && i < langs.length(); i++) {
                        googleRateLanguages.add(langs.getString(i));
                    }
                }
                googleRateEnable.set(JsonUtils.getInt(rate, "enable", 1) == 1);
            }
            // For example, "update_interval": 6 gives 6 * 3600 * 1000 = 21,600,000 ms. Zero or
            // negative values keep the current interval.
            int serverInterval = JsonUtils.getInt(jsonObj, "update_interval", 2);
            if (serverInterval > 0) {
                // The long literals keep the multiplication out of int range, where large hour
                // counts would overflow.
                updateInterval = serverInterval * 3600L * 1000L;
            }

            chargingScreenOnRefresh.set(JsonUtils.getInt(jsonObj, "charging_page_screen_on_refresh", 0) == 1);
            splashAdEnable.set(JsonUtils.getInt(jsonObj, "splash_page_advertisement", 1) == 1);
            featureCardAdEnable.set(JsonUtils.getInt(jsonObj, "feature_card_ad", 1) == 1);
            mainCleanAdEnable.set(JsonUtils.getInt(jsonObj, "main_clean_ad", 1) == 1);
            mainBoostAdEnable.set(JsonUtils.getInt(jsonObj, "main_boost_ad", 1) == 1);
            mainSecurityAdEnable.set(JsonUtils.getInt(jsonObj, "main_security_ad", 1) == 1);
            // Posted only if every key above parsed. If an exception is thrown part-way, earlier
            // flags keep their new values but no event is sent.
            ServerConfigUpdatedEvent event = new ServerConfigUpdatedEvent();
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
