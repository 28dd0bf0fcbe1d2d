/*
 * Parses the install referrer broadcast into channel settings. The referrer is URL-decoded and
 * split into key=value pairs, channel and sub_ch are saved to Prefs, and utm_source is only
 * logged. Any exception during parsing is caught and ignored, so values already saved stay as they
 * are.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.manager.Prefs;
import bark.cleaner.report.Logger;

import java.net.URLDecoder;

public class InstallRefererReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {

                if (intent.hasExtra("referrer")) {
                    Logger.d("InstallRefererReceiver", "Install:" + intent.getStringExtra("referrer"));
                    // Decoding happens before splitting, so encoded ampersands and equals signs
                    // act as separators.
                    String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
                    String utm_source = "";
                    for (String p : referrer.split("&")) {
                        String[] pl = p.split("=");
                        // A piece without "=", such as "foo", is skipped. For "a=b=c" only "b" is
                        // used as the value.
                        if (pl.length < 2) {
                            continue;
                        }
                        if (pl[0].equals("utm_source")) {
                            utm_source = pl[1];
                        }

                        if (pl[0].equals("channel")) {
                            Prefs.setString("channel", pl[1]);
                            // The whole decoded referrer is stored only when a channel pair is
                            // present.
                            Prefs.setString("referrer", referrer);
                        }

                        if (pl[0].equals("sub_ch")) {
                            Prefs.setString("sub_ch", pl[1]);
                        }

                    }

                    Logger.d("InstallRefererReceiver", String.format("Install(%s)", utm_source));
                }
            }
        }catch (Exception e){

        }
    }


}
