/*
 * Two Robolectric tests drive the VR SDK the way a Unity app on a headset would and print what
 * each layer received. sdk() gives a plain host activity a battery level, starts a PvrClient,
 * plays the headset's side through the service manager that PvrClient keeps in a static field, and
 * reads res.json values through VRResUtils. activities() builds the Unity activity,
 * PicoNativeActivity and VRActivity in turn with Robolectric's ActivityController, idling the main
 * looper between steps so posted work runs. Both tests touch static state (UnityPlayer.messages,
 * HomeKeyReceiver.unityObjectName, QuasavexSDK fields), so activities() resets what it later
 * prints.
 */
package com.brilerel.vrlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.pvr.pvrservice.PvrServiceManager;
import com.quasavex.vractivity.PicoNativeActivity;
import com.quasavex.vractivity.VRActivitiesTest;
import com.quasavex.vractivity.VRActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivityPico;
import com.unity3d.player.UnityPlayerNativeActivityPicoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import nativestub.NativeStandIn;

/**
 * The VR SDK as a Unity VR app built on it runs (README): sdk() starts PvrClient over the headset
 * service stand-in the way the Unity activity does and looks up res.json; activities() runs the
 * three activities Android starts for such an app and prints what the Unity engine and the VR
 * runtime stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
public class VRSdkExample {
    /**
     * Bare host for sdk(): every key event is printed by name with down or up, and true is
     * returned, so the event counts as handled and goes no further.
     */
    public static class HostActivity extends Activity {
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            System.out.println("host activity: key " + KeyEvent.keyCodeToString(event.getKeyCode())
                    + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
            return true;
        }
    }

    @Test
    public void sdk() {
        // setup() runs create, start, post-create, resume and visible, so PvrClient is handed a
        // fully resumed activity.
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Set on the shadow so any read of BATTERY_PROPERTY_CAPACITY from this BatteryManager
        // returns 70.
        shadowOf(host.getSystemService(android.os.BatteryManager.class))
                .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 70); // the headset's battery
        QuasavexSDK.getSDKVersion(); // the VR runtime is loaded first
        PvrClient client = new PvrClient(host);
        // Robolectric's paused main looper runs posted tasks only when idled, so the idle right
        // after lets anything initNative posted finish before mManager is read.
        client.initNative();
        shadowOf(Looper.getMainLooper()).idle();
        // Static field, read from PvrClient rather than from client; its notifyClientStatus calls
        // below act as the headset.
        PvrServiceManager service = PvrClient.mManager;
        System.out.println("service: " + service.state());
        System.out.println("runtime: updateDisplayInfo " + NativeStandIn.last("updateDisplayInfo"));
        client.setParameter("ipd", "0.064");
        System.out.println("client: lens " + client.getLensInfo() + ", version " + client.getVersionInfo()
                + ", battery " + client.getHmdBatteryInfo() + ", tracking " + client.getTrackingDataExt(1000));

        // Static, so it is set here and again in activities(); neither test can rely on the other
        // having run first.
        HomeKeyReceiver.unityObjectName = "VRManager";
        System.out.println("headset: orientation reset, then the confirm key pressed and released");
        service.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_ORIENTATION_RESETTED, new int[0]);
        // The two KEY_EVENT payloads differ only in the middle element, 1 then 0, which the
        // printout calls a press and a release.
        service.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_KEY_EVENT, new int[]{2, 1, 0});
        service.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_KEY_EVENT, new int[]{2, 0, 0});
        // Lets anything the notifications posted to the main thread run before
        // UnityPlayer.messages is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("unity: " + UnityPlayer.messages);

        // Must run before the getters, each of which takes a ResID constant plus a TYPE_ constant
        // saying which kind of value to read.
        VRResUtils.loadRes(host);
        System.out.println("res.json: permission toast \""
                + VRResUtils.getStringValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_TEXT, VRResUtils.TYPE_TEXT)
                + "\", text size " + VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_TEXTSIZE, VRResUtils.TYPE_TEXTSIZE)
                + ", colour #" + Integer.toHexString(VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_BACKGROUND, VRResUtils.TYPE_COLOR))
                + ", main screen type " + VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.ID_TYPE, VRResUtils.TYPE_VALUE));
        client.onDestroy();
    }

    @Test
    public void activities() {
        // Pairs with the SecurityException caught around unity.destroy() and with
        // System.setSecurityManager(null) further down.
        UnityPlayerNativeActivityPicoTest.trapExit();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, because setup() runs onCreate and onResume at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        HomeKeyReceiver.unityObjectName = "VRManager";
        // Clears the shared static list so the later print holds only what this test's activities
        // sent.
        UnityPlayer.messages.clear();

        ActivityController<UnityPlayerNativeActivityPico> unity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        System.out.println("unity activity: created and resumed, logo " + QuasavexSDK.isunitylogo + ", cpu level " + QuasavexSDK.cpuLevel);
        // Advances the looper clock 100 ms past LoadingUtils.LOADING_MILLIS, so a task delayed by
        // exactly that long has come due; with 3000 the clock moves 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoadingUtils.LOADING_MILLIS + 100));
        System.out.println("unity activity: loading screen ended, logo " + QuasavexSDK.isunitylogo);
        // Key code 1001 is not a standard Android key; the native-activity step below calls it the
        // confirm key. Only a down action is sent here.
        unity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 1001));
        // Delivered to receivers registered on the application once the looper idles on the next
        // line.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        shadowOf(Looper.getMainLooper()).idle();
        // Pause and stop must come before destroy in Robolectric's life-cycle order.
        unity.pause().stop();
        try {
            unity.destroy();
        } catch (SecurityException exit) {
            System.out.println("unity activity: destroyed, then the process ends (" + exit.getMessage() + ")");
        }
        // Reads the view tree of the already destroyed activity, so the calls the player recorded
        // up to destroy can be printed.
        UnityPlayer player = findPlayer(unity.get());
        System.out.println("unity player got: " + player.calls);
        System.out.println("unity messages: " + UnityPlayer.messages);
        // Clears the JVM-wide security manager so it stays in force for nothing after the Unity
        // activity.
        System.setSecurityManager(null);

        // Installed before the activity is built so the key release below has a setting activity
        // to open.
        VRActivitiesTest.installSeeThroughSetting(app);
        PicoNativeActivity pico = Robolectric.buildActivity(PicoNativeActivity.class).setup().get();
        // Static, so it is put back to -1 once the started intent has been checked.
        QuasavexSDK.dialogState = 0;
        System.out.println("native activity: the boundary dialog is up, the confirm key (1001) released");
        pico.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 1001));
        // Takes the next intent the activity passed to startActivity; getIntExtra below prints -1
        // when the type extra is absent.
        Intent setting = shadowOf(pico).getNextStartedActivity();
        System.out.println("guardian: opened " + setting.getComponent().getPackageName() + " with type "
                + setting.getIntExtra(VRDataUtils.EXTRA_SEE_THROUGH_TYPE, -1));
        QuasavexSDK.dialogState = -1;

        ActivityController<VRActivity> vr = Robolectric.buildActivity(VRActivity.class).setup();
        // Robolectric's fake surface holder never fires its callbacks on its own, so each
        // registered callback is called by hand, surfaceCreated before surfaceChanged at
        // 1920x1080, the order a real surface follows.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceOf(vr.get())).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceOf(vr.get()).getHolder());
            callback.surfaceChanged(surfaceOf(vr.get()).getHolder(), 0, 1920, 1080);
        }
        vr.get().RenderEventPush(3);
        // The full teardown is what puts nativePause and nativeDestroy into the list printed next.
        vr.pause().stop().destroy();
        // Names listed in life-cycle order, from the native pointer lookup through resume,
        // surface, render and teardown.
        for (String call : new String[]{"getNativePtr", "nativeResume", "nativesurfaceCreated", "nativesurfaceChanged",
                "nativeRenderEventPush", "nativePause", "nativeDestroy"}) {
            System.out.println("VR runtime: " + call + " " + NativeStandIn.last(call));
        }
    }

    /**
     * The content frame's first child is either the UnityPlayer itself or a layout whose first
     * child is one; any other shape fails the cast.
     */
    private static UnityPlayer findPlayer(Activity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return root instanceof UnityPlayer ? (UnityPlayer) root : (UnityPlayer) root.getChildAt(0);
    }

    /**
     * Expects the SurfaceView as the first child of the layout root, and walks the tree again on
     * every call.
     */
    private static android.view.SurfaceView surfaceOf(VRActivity activity) {
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (android.view.SurfaceView) layout.getChildAt(0);
    }
}
