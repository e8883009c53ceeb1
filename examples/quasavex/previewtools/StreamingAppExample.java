package quasavex.previewtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.quasavex.cvclient.CVControllerManagerTest;
import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStandIn;

import nativestub.NativeStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client app's part of a streaming session, run in Robolectric (the README's start): it binds
 * StreamingService, starts a stream with the JSON config named by -Dconfig, answers the
 * authorization screen (-Dchoice=allow or deny) and prints what comes back, including the overlay
 * textures that reach the renderer; -Dsteamvr=quit lets SteamVR quit on the PC mid-session. Android's part (the
 * Application, the service, the activities it starts) is the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingAppExample {
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private IStreamService service;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the headset's part: its battery level
        shadowOf(app.getSystemService(android.os.BatteryManager.class))
                .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // its Wi-Fi, connected to the PC's network
        com.bytedance.connectivity.wifi.WifiAdapterTest.headsetOnWifi(app, "PC-Link", 5180, 866, -50);
        // and its controller service, with both controllers connected
        ControllerServiceStandIn controllers = CVControllerManagerTest.installControllerService(app);
        for (int serial = 0; serial < 2; serial++) {
            controllers.setBattery(serial, 90 - 20 * serial);
            controllers.setConnectState(serial, 1);
        }
        service = StreamingServiceTest.bound(app);
        service.initStreamService(new IStreamCallback.Stub() {
            @Override
            public void NotifyStreamState(int state) {
                System.out.println("client: NotifyStreamState " + state);
                states.add(state);
            }

            @Override
            public void receiveData(byte[] data) {
                System.out.println("client: receiveData \"" + new String(data, StandardCharsets.UTF_8) + "\"");
            }
        });
        System.out.println("client: startStream(\"not json\") = " + service.startStream("not json"));
        String config = new String(Files.readAllBytes(Paths.get(System.getProperty("config", "examples/stream_config.json"))),
                StandardCharsets.UTF_8);
        System.out.println("client: startStream(config) = " + service.startStream(config));

        ActivityController<StreamAuthorityActivity> auth = launch(StreamAuthorityActivity.class);
        Activity screen = auth.get();
        System.out.println("screen: " + text(screen, R.id.title) + " / " + text(screen, R.id.description)
                + " [" + text(screen, R.id.btn_deny) + "] [" + text(screen, R.id.btn_authed) + "]");
        boolean allow = !"deny".equals(System.getProperty("choice", "allow"));
        System.out.println("user presses " + (allow ? "Allow" : "Deny"));
        screen.findViewById(allow ? R.id.btn_authed : R.id.btn_deny).performClick();
        auth.pause().stop().destroy();
        if (!allow) {
            StreamingServiceTest.waitFor(() -> states.contains(5));
            return;
        }
        ActivityController<StreamingNativeActivity> stream = launch(StreamingNativeActivity.class);
        StreamingServiceTest.waitFor(() -> states.contains(StreamingService.ACTIVITY_RESUMED));
        service.sendData("hello PC".getBytes(StandardCharsets.UTF_8));
        run(3000);  // heart-beats go on; the overlays reach the renderer once a second
        for (String texture : new String[]{"texture0", "texture1"}) {
            System.out.println("renderer: " + (texture.endsWith("0") ? "loading " : "performance ") + texture + " "
                    + NativeStandIn.last(texture));
        }
        ShadowLog.getLogsForTag("PicoStream").stream().filter(log -> log.msg.startsWith("get StreamPerformanceBean"))
                .reduce((first, last) -> last).ifPresent(log -> System.out.println("panel: " + log.msg));
        if ("quit".equals(System.getProperty("steamvr"))) {
            System.out.println("PC: SteamVR quits, the link stays up");
            NativeStandIn.pcSteamVR(false);
            for (int i = 0; i < 250 && !stream.get().isFinishing(); i++) {
                run(100);
            }
            System.out.println("SteamVR check ended the session: " + stream.get().isFinishing());
            return;
        }
        System.out.println("client: stopStream = " + service.stopStream("user_close"));
        StreamingServiceTest.waitFor(() -> stream.get().isFinishing());
        stream.pause().stop().destroy();
        StreamingServiceTest.waitFor(() -> states.contains(StreamingService.ACTIVITY_DESTROYED));
        System.out.println("native activity finished: " + stream.get().isFinishing());
        for (String call : new String[]{"nativeStartStreaming", "nativeSendData", "nativeSendKeepAlive", "nativeUpdateHmdAndCtrlState"}) {
            System.out.println("native engine: last " + call + " " + NativeStandIn.last(call));
        }
    }

    /** Does Android's part of startActivity: starts the activity the app asked for. */
    private <T extends Activity> ActivityController<T> launch(Class<T> type) throws InterruptedException {
        ActivityController<T> controller = StreamingServiceTest.launched(RuntimeEnvironment.getApplication(), type);
        System.out.println("android: starts " + type.getSimpleName());
        return controller;
    }

    /** Lets the headset's clock and the wall clock run on together. */
    private static void run(int millis) throws InterruptedException {
        for (int i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
