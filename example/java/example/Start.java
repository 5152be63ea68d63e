/*
 * The start: runs the app under Robolectric, its host here, with the game server stand-in on a
 * free loopback port, and makes the calls that the native game makes. Run it with
 * mvn -q test -Dtest=Start (see the README).
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.admob.AdmobActivity;
import com.lanrizo.chat.Netsfs;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import gameserver.GameServer;
import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Labels for the RelativeLayout verbs ALIGN_PARENT_LEFT through CENTER_VERTICAL, whose
     * constants run consecutively from 9 to 15, so a verb's label sits at verb minus
     * ALIGN_PARENT_LEFT; the order here must follow the constants.
     */
    private static final String[] RULES = {"ALIGN_PARENT_LEFT", "ALIGN_PARENT_TOP", "ALIGN_PARENT_RIGHT",
            "ALIGN_PARENT_BOTTOM", "CENTER_IN_PARENT", "CENTER_HORIZONTAL", "CENTER_VERTICAL"};

    /** Starts the app from its manifest's launcher intent, as a launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager, filled by Robolectric from the manifest, gives the MAIN/LAUNCHER
        // intent; it is null when no such activity is declared, and the next line then throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and becoming visible, so views
        // added in onCreate exist on return.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The ad layer that the app lays over the game view. */
    public static RelativeLayout adLayer(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Main adds its ad layer with addContentView after the engine's views, so the layer is the
        // content frame's last child; any view added to the frame later would be taken instead.
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    /** Waits up to five seconds for other threads, running the main thread's tasks meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs tasks posted to the main looper, which Robolectric otherwise holds, so work
            // that other threads hand to the main thread can finish while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so that a condition met during the last sleep still passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    private static void printBanner(String call, View banner) {
        StringBuilder line = new StringBuilder(call + ": banner " + (banner.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        // Example: for a banner at top center, rules[10] and rules[14] are nonzero, and the line
        // ends "banner visible ALIGN_PARENT_TOP CENTER_HORIZONTAL".
        for (int verb = RelativeLayout.ALIGN_PARENT_LEFT; verb <= RelativeLayout.CENTER_VERTICAL; verb++) {
            if (rules[verb] != 0) line.append(' ').append(RULES[verb - RelativeLayout.ALIGN_PARENT_LEFT]);
        }
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        // try-with-resources closes the server even when a step throws.
        try (GameServer server = new GameServer()) {
            Activity app = launch();
            AdmobActivity.loadBannerAds();
            AdmobActivity.loadInterstitialAds();
            // Ad loads answer through tasks posted to the main thread, so this idle finishes both
            // loads before any ad is shown.
            shadowOf(Looper.getMainLooper()).idle();
            // After loadBannerAds, the layer's first child is the standard-size banner.
            View banner = adLayer(app).getChildAt(0);
            AdmobActivity.showAds(0, 0, 0, 0, 0, 0);
            printBanner("showAds(0, top center)", banner);
            AdmobActivity.showAds(4, 0, 0, 0, 0, 0);
            // The interstitial is a dialog, and it shows only because the idle above finished its
            // load.
            System.out.println("showAds(4): interstitial shown " + ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            AdmobActivity.hideAds(0);
            printBanner("hideAds(0)", banner);

            // Host, port as a string, zone, room, user name, user count, and an empty parameter
            // object.
            Netsfs.setipZone("127.0.0.1", String.valueOf(server.getPort()), "FarmZone", "Farm",
                    "player", "30", Netsfs.getSFSObject());
            Netsfs.connect();
            // Netsfs works on other threads; the game learns of the join through a joinRoomSuccess
            // entry in NativeGame.calls.
            await(() -> NativeGame.calls.stream().anyMatch(call -> call.toString().startsWith("joinRoomSuccess")));
            ISFSObject message = Netsfs.getSFSObject();
            message.putUtfString("text", "hello");
            message.putInt("coins", 12);
            Netsfs.send("chat", message);
            // The server's answer reaches the game as a map whose printed form starts with
            // cmd=chat.
            await(() -> NativeGame.calls.stream().anyMatch(call -> call.toString().startsWith("{cmd=chat")));
            Netsfs.LeaveRoom();
            Netsfs.logout();
            // logout releases the client asynchronously, so the test waits for sfsClient to become
            // null before it reads isConnected.
            await(() -> Netsfs.sfsClient == null);
            System.out.println("logged out, connected " + Netsfs.isConnected());
        }
    }
}
