/*
 * Robolectric tests that drive the app from its launcher through the home screen, the TV finder,
 * both remotes and the exit dialog. start brings the app up with or without a local settings
 * server, and FakeTv plays a TV on the same machine, so SSDP, HTTP and the wss channel all run
 * over loopback. Background results are awaited by idling the main looper in a polling loop.
 * FakeTv binds fixed ports, so two tests using it at once would clash.
 */
package com.tools.tv.remote.samsung;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteAppTest {

    // Idles the main looper until value gives something other than null or false, for at most 20 s
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Runs tasks posted to the main thread, so results handed over from background threads
            // are applied before value is read.
            shadowOf(getMainLooper()).idle();
            T result = value.get();
            // Any non-null value other than false counts, so a Boolean supplier acts as a
            // condition and an object supplier returns the object.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    // Starts the app from its launcher, with the settings server up or down, and returns the home screen
    private static MainActivity start(boolean settingsServerUp) throws Exception {
        HttpServer server = HttpServer.create();
        // When the server is down it is created but never bound or started.
        if (settingsServerUp) {
            server.bind(new InetSocketAddress("127.0.0.1", 8089), 0);
            // The path is relative to the working directory the tests run in.
            FakeTv.serve(server, "/settings.json", Files.readAllBytes(Paths.get("stubs/settings.json")));
            server.start();
        }
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The splash starts home only after its request ends, so the intent is polled for
            // rather than read at once.
            Intent home = await(() -> shadowOf(splash).getNextStartedActivity());
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // Robolectric records started intents without launching them, so home is built here
            // from the intent the splash sent.
            return Robolectric.buildActivity(MainActivity.class, home).setup().get();
        } finally {
            if (settingsServerUp) {
                // Stopped only after home is set up, when the settings fetch has already finished.
                server.stop(0);
            }
        }
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        // Builds the screen from the intent the click recorded; this fails if the click started
        // nothing.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    // The first TV that the finder lists
    private static View firstTv(DiscoveryDialog finder) throws InterruptedException {
        RecyclerView list = finder.findViewById(R.id.recyclerView);
        // Returns once the list has a first row, that is, once the first device has come in.
        return await(() -> list.getChildAt(0));
    }

    // The n-th key of a remote screen, in WifiMainActivity.KEYS order
    private static View key(Activity remote, int n) {
        // Goes from the content frame to its first child, the key grid, then to its n-th button.
        return ((ViewGroup) ((ViewGroup) remote.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(n);
    }

    @Test
    public void startFetchesSettingsThenHomeShowsBannerAndPrivacy() throws Exception {
        MainActivity home = start(true);
        ViewGroup banner = home.findViewById(R.id.adViewMainBannerContainer);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        home.findViewById(R.id.privacy).performClick();
        assertEquals("https://example.com/privacy", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeWithSettingsServerDownHidesBannerAndPrivacyToastsNoPage() throws Exception {
        MainActivity home = start(false);
        assertEquals(View.GONE, home.findViewById(R.id.adViewMainBannerContainer).getVisibility());
        // With this on, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, so the test sees how the app reacts to that.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.privacy).performClick();
        assertEquals(home.getString(R.string.no_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonsStartTheirIntents() throws Exception {
        MainActivity home = start(false);
        home.findViewById(R.id.remote).performClick();
        Intent remote = shadowOf(home).getNextStartedActivity();
        assertEquals(RemoteListActivity.class.getName(), remote.getComponent().getClassName());
        // The IR remote is told which remote to show through the remote extra, here 1.
        assertEquals("1", remote.getStringExtra("remote"));
        home.findViewById(R.id.wifi_remote).performClick();
        assertEquals(DiscoveryDialog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        String store = "https://play.google.com/store/apps/details?id=com.tools.tv.remote.samsung";
        home.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        home.findViewById(R.id.rating).performClick();
        assertEquals(store, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialShowsEveryClickThresoldNavigations() throws Exception {
        MainActivity home = start(true);
        home.findViewById(R.id.remote).performClick();
        // The interstitial stub logs under this tag when it shows. With the served settings, the
        // first navigation stays below the threshold and the second reaches it.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        home.findViewById(R.id.wifi_remote).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void backShowsExitDialogThatCancelCloses() throws Exception {
        start(false).onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without settings, the exit dialog hides its native ad template.
        assertEquals(View.GONE, dialog.findViewById(R.id.bannerdialog_template).getVisibility());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void findsSamsungTvsOnlyAndPullToRefreshScansAgain() throws Exception {
        try (FakeTv tv = new FakeTv()) {
            DiscoveryDialog finder = open(start(false), R.id.wifi_remote, DiscoveryDialog.class);
            RecyclerView list = finder.findViewById(R.id.recyclerView);
            View row = firstTv(finder);
            assertEquals("[TV] Living Room", ((TextView) row.findViewById(R.id.textView)).getText().toString());
            assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.textView_IP)).getText().toString());
            // Waits past the 3000 ms search window so the scan has ended. FakeTv answered with two
            // devices, so a count of 1 shows the non-Samsung one was left out and no device was
            // listed twice.
            Thread.sleep(3500);
            shadowOf(getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getItemCount());

            // Reflection reaches SwipeRefreshLayout's private listener so the refresh callback can
            // be called directly, as a pull gesture would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(finder.findViewById(R.id.swipe_layout))).onRefresh();
            // The list is emptied at once, before the new scan adds anything.
            assertEquals(0, list.getAdapter().getItemCount());
            await(() -> list.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void noTvShowsErrorAfterTenSecondsAndBackArrowCloses() throws Exception {
        DiscoveryDialog finder = open(start(false), R.id.wifi_remote, DiscoveryDialog.class);
        View error = finder.findViewById(R.id.discoveryErrorText);
        assertEquals(View.GONE, error.getVisibility());
        // Advances the looper clock by 10 s and runs the delayed tasks now due, so the error timer
        // fires without waiting in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, error.getVisibility());
        finder.findViewById(R.id.BackList).performClick();
        assertTrue(finder.isFinishing());
    }

    @Test
    public void tappingTvConnectsAndWifiRemoteSendsKeys() throws Exception {
        try (FakeTv tv = new FakeTv()) {
            DiscoveryDialog finder = open(start(false), R.id.wifi_remote, DiscoveryDialog.class);
            // The latch makes FakeTv withhold its handshake answer, so the test can check the
            // app's waiting state before releasing it.
            tv.hold = new CountDownLatch(1);
            firstTv(finder).performClick();
            assertFalse(tv.answered);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            tv.hold.countDown();
            Intent remote = await(() -> shadowOf(finder).getNextStartedActivity());
            assertEquals(WifiMainActivity.class.getName(), remote.getComponent().getClassName());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(finder);
            // A connection that succeeds stores the TV's address, name and token.
            assertEquals("127.0.0.1", prefs.getString("Ip", null));
            assertEquals("[TV] Living Room", prefs.getString("Dn", null));
            assertNotNull(prefs.getString("Token", null));

            WifiMainActivity wifi = Robolectric.buildActivity(WifiMainActivity.class, remote).setup().get();
            // Indexes 0 and 2 are KEY_POWER and KEY_VOLUP.
            key(wifi, 0).performClick();
            key(wifi, 2).performClick();
            // Sending is asynchronous, so the test waits until FakeTv has recorded both keys.
            await(() -> tv.keys.size() == 2);
            assertEquals(Arrays.asList("KEY_POWER", "KEY_VOLUP"), tv.keys);
        }
    }

    @Test
    public void refusingTvGivesToastAndNoRemote() throws Exception {
        try (FakeTv tv = new FakeTv()) {
            tv.refuse = true;
            DiscoveryDialog finder = open(start(false), R.id.wifi_remote, DiscoveryDialog.class);
            firstTv(finder).performClick();
            // This is the exact text the app shows when the TV refuses.
            assertEquals("Reuest Cancled", await(ShadowToast::getTextOfLatestToast));
            assertNull(shadowOf(finder).getNextStartedActivity());
        }
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void irKeysTransmitTheirSamsungCodes() throws Exception {
        RemoteListActivity remote = open(start(false), R.id.remote, RemoteListActivity.class);
        ShadowConsumerIrManager ir = Shadow.extract(remote.getSystemService(Context.CONSUMER_IR_SERVICE));
        key(remote, 0).performClick();
        assertEquals(38000, ir.frequency);
        int[] power = new int[67];
        power[0] = 4500;
        power[1] = 4500;
        // As a worked case, bit 0 is 1, so pattern[3] must be 1690.
        String bits = "11100000" + "11100000" + "01000000" + "10111111"; // E0E040BF
        for (int i = 0; i < 32; i++) {
            power[2 + 2 * i] = 560;
            power[3 + 2 * i] = bits.charAt(i) == '1' ? 1690 : 560;
        }
        power[66] = 560;
        assertArrayEquals(power, ir.pattern);

        key(remote, 2).performClick();
        int code = 0;
        for (int i = 0; i < 32; i++) {
            // Rebuilds the code most significant bit first, reading a 1690 space as 1 and anything
            // else as 0.
            code = code << 1 | (ir.pattern[3 + 2 * i] == 1690 ? 1 : 0);
        }
        assertEquals(0xE0E0E01F, code);
    }

    @Test
    public void irRemoteWithoutEmitterTellsTheUser() throws Exception {
        // Without the shadow, Robolectric has no consumer IR service, so the activity gets null
        // and shows the no_ir toast.
        RemoteListActivity remote = open(start(false), R.id.remote, RemoteListActivity.class);
        key(remote, 0).performClick();
        assertEquals(remote.getString(R.string.no_ir), ShadowToast.getTextOfLatestToast());
    }
}
