/*
 * Stand-in for the app-lock widget library's mailer (not served here): no mail server is
 * reachable, so each message is delivered into a local outbox, one file per message under the
 * app's files/outbox, and the result is posted as a ConnectionStatus.
 */
package thirdparty.locker.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.event.ConnectionStatus;
import de.greenrobot.event.EventBus;

public class MailUtils {
    public static File outbox() {
        File dir = new File(ApplicationEx.getInstance().getFilesDir(), "outbox");
        dir.mkdirs();
        return dir;
    }

    public static void sendEmail(String to, String body) {
        deliver(to, body.getBytes(), ".txt");
    }

    public static void sendEmail(String to, File attachment) {
        try (InputStream in = new FileInputStream(attachment)) {
            byte[] data = new byte[(int) attachment.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            deliver(to, data, ".png");
        } catch (IOException e) {
            EventBus.getDefault().post(new ConnectionStatus(ConnectionStatus.ConnectResult.FAIL));
        }
    }

    private static void deliver(String to, byte[] content, String suffix) {
        ConnectionStatus.ConnectResult result;
        if (to == null || to.isEmpty()) {
            result = ConnectionStatus.ConnectResult.UNCONNECTED;
        } else {
            File message = new File(outbox(), System.currentTimeMillis() + "-" + to + suffix);
            try (OutputStream out = new FileOutputStream(message)) {
                out.write(content);
                result = ConnectionStatus.ConnectResult.SUCCCESS;
            } catch (IOException e) {
                result = ConnectionStatus.ConnectResult.FAIL;
            }
        }
        EventBus.getDefault().post(new ConnectionStatus(result));
    }
}
