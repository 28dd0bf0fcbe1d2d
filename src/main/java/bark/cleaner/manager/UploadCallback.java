/*
 * Handles the HTTP reply to the app-hash upload posted by UploadScanResultManager.onAppInfoLoaded.
 * Only a successful response records today's date in "day_of_virus_upload", which blocks further
 * uploads today. It also marks each package in UploadScanResultManager.loadedApps in
 * RiskAppHashDao so later runs leave those packages out. A network failure records nothing, so a
 * later initAndUpLoad can try again.
 */
package bark.cleaner.manager;

import android.util.Log;

import bark.cleaner.n2.model.dao.RiskAppHashDao;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.report.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

final class UploadCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        Logger.e(UploadScanResultManager.TAG, "send fail." + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is stored in a string before logging and checking.
        String responseBodyStr = response.body().string();
        Log.d(UploadScanResultManager.TAG, "response is: " + responseBodyStr);
        // The return value is ignored; success is decided by the HTTP status below.
        UploadScanResultManager.checkResponse(responseBodyStr);

        if (response.isSuccessful()) {
            // initAndUpLoad compares this date with today's, and the matching preference keeps the
            // check working after a restart.
            UploadScanResultManager.lastUploadDay = DateUtil.getDateStringForToday();
            // 保存今天上传过病毒库的日期信息
            Prefs.setString("day_of_virus_upload", UploadScanResultManager.lastUploadDay);
            Log.d(UploadScanResultManager.TAG, "send request successfully.");
            Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                Log.d(UploadScanResultManager.TAG, headers.name(i) + ": " + headers.value(i));
            }
            // loadedApps is the snapshot taken when this request was posted, so only the packages
            // actually sent are marked.
            for (String pkg : UploadScanResultManager.loadedApps) {
                RiskAppHashDao.addLoadedApp(pkg);
            }
        } else {
            Log.d(UploadScanResultManager.TAG, "fail from onResponse.");
        }

    }
}
