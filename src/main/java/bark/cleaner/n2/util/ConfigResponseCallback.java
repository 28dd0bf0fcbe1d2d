/*
 * Receives the answer to the asynchronous config request, turns it into a no-data or with-data
 * notification for the caller's callback, and clears the shared loading flag so a later refresh
 * can start.
 */
package bark.cleaner.n2.util;

import bark.cleaner.report.Logger;

import java.io.IOException;

final class ConfigResponseCallback implements okhttp3.Callback {

    final ServerConfigUtil.ConfigCallback callback;


    ConfigResponseCallback(ServerConfigUtil.ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        ServerConfigUtil.notifyNoData(callback);
        // Without this reset, every later sendUpdateRequestPost call would return early and no
        // config would load again.
        ServerConfigUtil.loading.set(false);

        Logger.d("ServerConfigUtil", "load server config network fail");

    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

        // Only status 200 counts as data; any other code is reported as no data. The body can be
        // read once only.
        String body = response.body().string();
        if( 200 == response.code()){
            ServerConfigUtil.notifyWithData(callback , body);
        }
        else {
            ServerConfigUtil.notifyNoData(callback);
        }

        // The flag is cleared for every status code, so a non-200 reply does not block later
        // refreshes.
        ServerConfigUtil.loading.set(false);

        Logger.d("ServerConfigUtil", "load server config suc-" + response.code()  + "\n" + body);
    }

}
