/*
 * Drives AdmobActivity's static entry points on a freshly launched app and checks the banners in
 * the ad layer, the interstitial dialog, the log lines tagged admobe and the clicks recorded in
 * NativeGame.calls. Before each test, every non-final static of AdmobActivity is cleared and
 * Start.launch builds a new activity, so no test sees another's ads. Ad loads answer through tasks
 * posted to the main thread, so tests call idle() before they count load logs or show an
 * interstitial. To make loads fail, a test sets the shadow ConnectivityManager's active network to
 * null.
 */
package com.anyoutech.beachfarm;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.admob.AdmobActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import example.Start;
import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private RelativeLayout adLayer;

    @Before
    public void launch() throws Exception {
        // Each start is a new process, in which AdmobActivity's statics are unset.
        for (Field field : AdmobActivity.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) 0 : null);
            }
        }
        // NativeGame.calls is static and survives between tests, so it is emptied before each
        // launch.
        NativeGame.calls.clear();
        adLayer = Start.adLayer(Start.launch());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long logs(String message) {
        // Counts the admobe log lines that begin with the given text; an exact message is not
        // needed, so a line with a suffix such as an error code still counts.
        return ShadowLog.getLogsForTag("admobe").stream().filter(log -> log.msg.startsWith(message)).count();
    }

    private static void network(NetworkInfo active) {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes every later ad request answer onAdFailedToLoad with network
        // error 2 instead of a load.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
    }

    private AdView banner(int index) {
        return (AdView) adLayer.getChildAt(index);
    }

    @Test
    public void loadBannerAdsAddsBothSizesHiddenAndLoadsThem() {
        AdmobActivity.loadBannerAds();
        // Index 0 holds the standard banner and index 1 the medium rectangle, which the
        // banner(int) helper relies on in every test.
        assertEquals(2, adLayer.getChildCount());
        assertSame(AdSize.BANNER, banner(0).getAdSize());
        assertSame(AdSize.MEDIUM_RECTANGLE, banner(1).getAdSize());
        assertEquals(View.GONE, banner(0).getVisibility());
        assertEquals(View.GONE, banner(1).getVisibility());
        idle();
        // One success line per banner, logged only after idle runs the posted answers.
        assertEquals(2, logs("load bannerAds success"));
    }

    @Test
    public void showAdsShowsTheBannerOfItsTypeAtItsPosition() {
        AdmobActivity.loadBannerAds();
        // Expected rules for positions 0 to 5, in order; positions 2 and 5 both give bottom
        // center.
        int[][] rules = {{ALIGN_PARENT_TOP, CENTER_HORIZONTAL}, {CENTER_VERTICAL, CENTER_HORIZONTAL},
                {ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL}, {ALIGN_PARENT_LEFT, CENTER_VERTICAL},
                {ALIGN_PARENT_RIGHT, CENTER_VERTICAL}, {ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL}};
        for (int pos = 0; pos < rules.length; pos++) {
            AdmobActivity.showAds(1, pos, 0, 0, 0, 0);
            int[] actual = ((RelativeLayout.LayoutParams) banner(1).getLayoutParams()).getRules();
            // Starts from all zeros, marks each expected verb with RelativeLayout.TRUE (-1) and
            // compares the whole rule array, so any stray rule from an earlier position fails the
            // test.
            int[] expected = new int[actual.length];
            for (int verb : rules[pos]) expected[verb] = RelativeLayout.TRUE;
            assertArrayEquals("position " + pos, expected, actual);
        }
        assertEquals(View.VISIBLE, banner(1).getVisibility());
        // Types 0 and 2 both show banner 0; hiding it first proves that each call shows it again.
        for (int type : new int[] {0, 2}) {
            banner(0).setVisibility(View.GONE);
            AdmobActivity.showAds(type, 0, 0, 0, 0, 0);
            assertEquals(View.VISIBLE, banner(0).getVisibility());
        }
        // Showing only changes the two existing banners and adds no views.
        assertEquals(2, adLayer.getChildCount());
    }

    @Test
    public void showAdsAloneBuildsTheBannerThatAClickHides() {
        // Nothing was loaded first, yet showAds builds the banners, so banner 0 exists to be
        // clicked.
        AdmobActivity.showAds(2, 0, 0, 0, 0, 0);
        assertEquals(View.VISIBLE, banner(0).getVisibility());
        banner(0).performClick();
        assertEquals(List.of("clickAds 0"), NativeGame.calls);
        // A click reports clickAds 0 to the game and also hides the banner.
        assertEquals(View.GONE, banner(0).getVisibility());
    }

    @Test
    public void hideAdsHidesTheBannerOfItsType() {
        // Hiding before any banner exists must not throw.
        AdmobActivity.hideAds(0);
        AdmobActivity.loadBannerAds();
        AdmobActivity.showAds(0, 0, 0, 0, 0, 0);
        AdmobActivity.showAds(1, 1, 0, 0, 0, 0);
        // hideAds(4) hides the standard banner and leaves the medium rectangle shown.
        AdmobActivity.hideAds(4);
        assertEquals(View.GONE, banner(0).getVisibility());
        assertEquals(View.VISIBLE, banner(1).getVisibility());
        AdmobActivity.hideAds(1);
        assertEquals(View.GONE, banner(1).getVisibility());
    }

    @Test
    public void interstitialShowsOnceLoadedAndClosingRequestsTheNext() {
        AdmobActivity.loadInterstitialAds();
        AdmobActivity.showAds(4, 0, 0, 0, 0, 0);
        // The load answers only when the main looper idles, so the first show finds nothing loaded
        // and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        idle();
        AdmobActivity.showAds(4, 0, 0, 0, 0, 0);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The interstitial alone builds no banners in the ad layer.
        assertEquals(0, adLayer.getChildCount());
        ad.dismiss();
        idle();
        // Dismissing closes the ad, and a second load follows: one success from the first load
        // plus one after closing.
        assertEquals(2, logs("load interstitialAd success"));
    }

    @Test
    public void failedInterstitialLoadsAreRetriedFourTimesInARow() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo online = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        AdmobActivity.loadInterstitialAds();
        idle();
        // Five failures from one call: the first attempt plus four retries.
        assertEquals(5, logs("load interstitialAd failed:2"));
        network(online);
        AdmobActivity.loadInterstitialAds();
        idle();
        network(null);
        AdmobActivity.loadInterstitialAds();
        idle();
        // After a successful load, a new failing call again gives five failures, so the retry
        // count starts over.
        assertEquals(10, logs("load interstitialAd failed:2"));
    }

    @Test
    public void clicksReachTheGame() {
        AdmobActivity.loadBannerAds();
        AdmobActivity.loadInterstitialAds();
        idle();
        AdmobActivity.showAds(0, 0, 0, 0, 0, 0);
        AdmobActivity.showAds(1, 1, 0, 0, 0, 0);
        // Clicking the medium rectangle still reports clickAds 0, and both banners are hidden.
        banner(1).performClick();
        assertEquals(List.of("clickAds 0"), NativeGame.calls);
        assertEquals(View.GONE, banner(0).getVisibility());
        assertEquals(View.GONE, banner(1).getVisibility());

        AdmobActivity.showAds(4, 0, 0, 0, 0, 0);
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
        assertEquals(List.of("clickAds 0", "clickAds 4"), NativeGame.calls);
        assertFalse(ad.isShowing());
        // Unlike the plain dismiss above, no new load success is expected after an ad closed by a
        // click.
        assertEquals(1, logs("load interstitialAd success"));
    }
}
