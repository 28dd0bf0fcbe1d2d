/*
 * Checks the app's small helpers under a fixed en-US xhdpi configuration: byte sizes in 1024
 * steps, dp and pixel conversion, the DNS range check of WifiHelper, email and empty-string tests,
 * day and time helpers, scan-type flags and battery text.
 */
package bark.cleaner.n2.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-xhdpi")
public class HelperRulesTest {
    @Test
    public void sizesAreShownIn1024StepsWithTheirUnit() {
        assertArrayEquals(new String[]{"512", "B"}, NumberFormatUtils.formatSizeByteToArray(null, 512, true));
        assertArrayEquals(new String[]{"1.5", "KB"}, NumberFormatUtils.formatSizeByteToArray(null, 1536, true));
        // 1536 is 1.5 × 1024, so it shows as 1.5 KB; 150L << 20 is exactly 150 MB, shown with no
        // fraction; 3L << 29 is 1.5 × 2^30, shown as 1.50 GB with false as the last argument.
        assertArrayEquals(new String[]{"150", "MB"}, NumberFormatUtils.formatSizeByteToArray(null, 150L << 20, true));
        assertArrayEquals(new String[]{"1.50", "GB"}, NumberFormatUtils.formatSizeByteToArray(null, 3L << 29, false));
        assertEquals("0B", NumberFormatUtils.formatFileSize(null, 0, true, "0B"));
        assertEquals("0B", NumberFormatUtils.formatFileSize(null, 0, true));
        // About 1.6 MB comes out as 2MB, so the value is rounded to whole units, not cut off.
        assertEquals("2MB", NumberFormatUtils.formatSizeByteNoPoint(null, (long) (1.6 * (1 << 20)), true));
    }

    @Test
    public void dpAndPxFollowTheScreenDensity() {
        // xhdpi: two pixels a dp
        assertEquals(32, DisplayUtils.dp2Px(16));
        // At two pixels per dp the sign is kept, so -4 dp gives -8 px, and 30 px gives back 15 dp.
        assertEquals(-8, DisplayUtils.dp2Px(-4));
        assertEquals(15, DisplayUtils.px2Dp(30));
    }

    @Test
    public void aDnsServerInAListedRangeMakesTheNetworkUnsafe() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // as DhcpInfo holds 85.255.112.10 and 8.8.8.8: the first byte lowest
        dhcp.dns1 = 85 | 255 << 8 | 112 << 16 | 10 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertFalse(new WifiHelper(RuntimeEnvironment.getApplication()).checkDns());
        dhcp.dns1 = 8 | 8 << 8 | 8 << 16 | 8 << 24;
        assertTrue(new WifiHelper(RuntimeEnvironment.getApplication()).checkDns());
    }

    @Test
    public void emailCheck() {
        assertTrue(StringUtils.isEmail("someone@example.com"));
        // An address with spaces around it still passes, while a domain with no dot such as a@b
        // fails.
        assertTrue(StringUtils.isEmail(" a.b+c@mail.example.org "));
        assertFalse(StringUtils.isEmail("someone@"));
        assertFalse(StringUtils.isEmail("someone.example.com"));
        assertFalse(StringUtils.isEmail("a@b"));
        assertFalse(StringUtils.isEmail(null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space is not empty, so only a zero-length string counts as empty here.
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    public void dayRules() {
        long midnight = DateUtil.getTodayZeroTime();
        assertTrue(DateUtil.isToday(midnight));
        assertTrue(DateUtil.isToday(System.currentTimeMillis()));
        // Today runs from midnight included to the next midnight excluded: one millisecond before
        // and exactly 24 hours after both fail.
        assertFalse(DateUtil.isToday(midnight - 1));
        assertFalse(DateUtil.isToday(midnight + 24 * 3600 * 1000L));
        assertFalse(DateUtil.isToday(0));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), DateUtil.getTodayDayInYear());
        // The result is whole hours and minutes: 2 h 5 min 59 s gives {2, 5} with the seconds
        // dropped, and a negative time gives {0, 0}.
        assertArrayEquals(new long[]{2, 5}, DateUtil.getHMStringByTime((2 * 60 + 5) * 60 * 1000L + 59 * 1000L));
        assertArrayEquals(new long[]{0, 0}, DateUtil.getHMStringByTime(-5));
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 7, 9, 5);
        assertEquals(7, DateUtil.getDayInMonth(c.getTimeInMillis()));
        assertEquals("09:05", DateUtil.formatTimeWithStyle(c.getTimeInMillis(), "HH:mm"));
    }

    @Test
    public void scanTypeMatchesAllBitsOfTheFlag() {
        // A match needs every bit of the second value set in the first: 36 is 32 + 4, so 4 and 32
        // each match, while 32 lacks the 4 bit and 4 lacks the 32 bit.
        assertTrue(ScanTypeUtil.typeMatch(36, 4));
        assertTrue(ScanTypeUtil.typeMatch(36, 32));
        assertFalse(ScanTypeUtil.typeMatch(32, 4));
        assertFalse(ScanTypeUtil.typeMatch(4, 36));
    }

    @Test
    public void batteryFiguresAsShown() {
        // 0.374 gives 37% and 0.9996 gives 100%, so the percent is rounded to the nearest whole;
        // 12.46 becomes 12.5 mAh.
        assertEquals("37%", BatteryFormatUtils.percentFormatPrecise(0.374, 0));
        assertEquals("100%", BatteryFormatUtils.percentFormatPrecise(0.9996, 0));
        assertEquals("12.5mAh", BatteryFormatUtils.powerFormat(12.46));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), "bark.cleaner.n2");
    }
}
