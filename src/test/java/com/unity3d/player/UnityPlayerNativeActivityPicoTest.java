/*
 * Robolectric tests that drive UnityPlayerNativeActivityPico through its lifecycle and check that
 * keys, broadcasts, displays, activity results and headset status reach the player's call log
 * (UnityPlayer.calls) or its static message list (UnityPlayer.messages). Each test starts from
 * start(), which traps System.exit, grants storage and overlay permissions, resets static fields
 * and builds a fully set-up activity. restoreExit removes the trap afterwards. The main looper's
 * clock moves only when a test idles it, so delayed work such as the end of the loading screen
 * runs only at those points.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.brilerel.vrlib.HomeKeyReceiver;
import com.brilerel.vrlib.LoadingUtils;
import com.brilerel.vrlib.QuasavexSDK;
import com.brilerel.vrlib.VRToastActivity;
import com.pvr.PvrManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityPicoTest {
    private Application app;
    /**
     * Built by start(); tests drive pause, resume, stop and destroy through it, while activity is
     * the same instance it built.
     */
    private ActivityController<UnityPlayerNativeActivityPico> controller;
    private UnityPlayerNativeActivityPico activity;

    /** System.exit ends the process in places; a run traps it instead. */
    public static void trapExit() {
        // Installs a process-wide manager. checkPermission allows everything, so only exits are
        // affected, and checkExit turns System.exit(status) into a SecurityException with the
        // message "exit <status>"; for example exit(0) gives "exit 0". Other test classes in this
        // document reuse it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    @Before
    public void start() {
        // Installed before the activity is built, so an exit reached during setup is trapped as
        // well.
        trapExit();
        app = RuntimeEnvironment.getApplication();
        // Granted before setup() so the permissions are already held when the activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        HomeKeyReceiver.unityObjectName = "VRManager";
        UnityPlayerNativeActivityPico.activitypico = null; // a fresh process
        // Starts true; createShowsTheLoadingScreenOverUnityUntilMessage1 expects the loading timer
        // to turn it false once LOADING_MILLIS has passed.
        LoadingUtils.shouldFinish = true;
        // setup() runs the activity through create, start and resume, so the player has already
        // seen "resume" when a test begins.
        controller = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreExit() {
        // Clearing the manager lets later tests and the runner exit normally again.
        System.setSecurityManager(null);
    }

    @Test
    public void createShowsTheLoadingScreenOverUnityUntilMessage1() {
        assertEquals(9999, QuasavexSDK.cpuLevel);
        assertTrue(QuasavexSDK.isunitylogo);
        // The content view's first child is the root layout: right after setup it holds the player
        // at index 0 with the loading layout above it.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof UnityPlayer);
        assertEquals("player and loading layout", 2, root.getChildCount());
        assertTrue(player().calls.contains("resume"));

        // Moves the looper 100 ms past LOADING_MILLIS so the delayed end of loading runs: the
        // loading layout is removed, leaving one child, both flags drop to false, and
        // getSystemFeature(0) reports a string beginning "1,SurfaceView--".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoadingUtils.LOADING_MILLIS + 100));
        assertFalse(QuasavexSDK.isunitylogo);
        assertFalse(LoadingUtils.shouldFinish);
        assertEquals(1, root.getChildCount());
        assertTrue(PvrManager.getInstance(activity).getSystemFeature(0).startsWith("1,SurfaceView--"));
    }

    @Test
    public void keysAndPhoneStateReachUnity() {
        // The last player call must carry keyCode equal to KEYCODE_BUTTON_A; the trailing comma in
        // the check stops a longer number that merely starts with the same digits from matching.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 1001));
        assertTrue(player().calls.toString(), last(player()).contains("keyCode=" + KeyEvent.KEYCODE_BUTTON_A + ","));

        // Cleared so that get(0) below is this broadcast's message and not one left from earlier
        // work.
        UnityPlayer.messages.clear();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        // Broadcast receivers run on the main looper, so the message exists only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The target object name comes from HomeKeyReceiver.unityObjectName set in start(); the
        // ringing state is reported as status "1".
        assertEquals("VRManager.phoneStateCallback({\"status\":\"1\",\"phoneNumber\":\"5551234\"})", UnityPlayer.messages.get(0));

        // No looper time has passed in this test, so the pause arrives while the loading screen is
        // still up.
        controller.pause();
        assertTrue(last(player()).equals("pause"));
        assertTrue("paused while still loading: Unity quits and the activity finishes",
                player().calls.contains("quit") && activity.isFinishing());
        // Stopping and destroying can reach System.exit(0), which the trap turns into a
        // SecurityException checked here; if no exit happens, only the quit check below applies.
        try {
            controller.stop().destroy();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        assertTrue(player().calls.contains("quit"));
    }

    @Test
    public void displaysAddedAfterAPauseAndResumeStillReachTheActivity() {
        // Loading is waited out first, so the pause below does not quit and finish the activity as
        // it does in keysAndPhoneStateReachUnity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoadingUtils.LOADING_MILLIS + 100));
        controller.pause().resume();
        // The display appears only after pause and resume, so the display listener must still be
        // registered after that cycle; the proof is the log line under tag
        // UnityNativeActivityPico.
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("UnityNativeActivityPico").stream()
                .anyMatch(log -> log.msg.equals("onDisplayAdded displayId = " + id)));
    }

    @Test
    public void aCastDisplayCountsWithWirelessDisplayOnAndGetsAPresentationWhoseSurfaceReachesTheRuntime() {
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", 3); // Display.TYPE_WIFI
        // Marks the new display as able to host a presentation.
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the persist.pvr.wfd.enable property set to "1", the Wi-Fi display is not
        // counted; with it, the same display is.
        assertFalse(activity.Pvr_isPresentationExisted());
        ShadowSystemProperties.override("persist.pvr.wfd.enable", "1");
        assertTrue(activity.Pvr_isPresentationExisted());

        activity.Pvr_setMonoPresentation();
        assertTrue(activity.virtualPresentation.isShowing());
        int before = QuasavexSDK.displaysAdded;
        // Robolectric's fake surface holder does not create a surface by itself, so each
        // registered callback's surfaceCreated is called by hand; together they must raise
        // displaysAdded by exactly 1.
        for (android.view.SurfaceHolder.Callback callback
                : shadowOf(activity.mPresentationView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.mPresentationView.getHolder());
        }
        assertEquals(before + 1, QuasavexSDK.displaysAdded);
        // Dismissing drops the presentation reference to null as well as hiding it.
        activity.DismissPresentation();
        assertEquals(null, activity.virtualPresentation);
    }

    @Test
    public void playerCallsResultsBoundaryAndHeadsetStatusReachTheirTargets() {
        UnityPlayer.messages.clear();
        // Each of these four calls is expected to be forwarded to the player, with the touch event
        // as the last call recorded.
        activity.onConfigurationChanged(new android.content.res.Configuration());
        activity.onWindowFocusChanged(true);
        activity.onLowMemory();
        activity.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(player().calls.toString(), player().calls.containsAll(java.util.List.of(
                "configurationChanged 0", "windowFocusChanged true", "lowMemory")));
        assertTrue(last(player()).startsWith("injectEvent MotionEvent"));

        // A RESULT_OK (-1) result with no data reaches the player as a PicoPayment callback whose
        // JSON carries both codes unchanged.
        activity.onActivityResult(32973, Activity.RESULT_OK, null);
        assertEquals("PicoPayment.ActivityForResultCallback({\"requestCode\":32973,\"resultCode\":-1})", UnityPlayer.messages.get(0));

        // the see-through setting is installed and the boundary dialog is up: keys go to the setting
        com.quasavex.vractivity.VRActivitiesTest.installSeeThroughSetting(app);
        // Registers a package under the see-through setting's name so the activity finds it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(packageInfo(com.brilerel.vrlib.VRDataUtils.SEE_THROUGH_SETTING_PACKAGE));
        // With dialogState 0 the key and boundary paths below go to the setting; the value goes
        // back to -1 once they are checked.
        QuasavexSDK.dialogState = 0;
        controller.pause().resume();
        // Drops activities started by earlier steps, so the next getNextStartedActivity is the one
        // the key starts.
        shadowOf(activity).clearNextStartedActivities();
        // The volume-down key is consumed by opening the see-through setting with type 1, and
        // onKeyUp returns false.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra(com.brilerel.vrlib.VRDataUtils.EXTRA_SEE_THROUGH_TYPE, -1));
        activity.startBoundarySetting(true);
        // The boundary setting starts only after a delay; 600 ms of looper time is enough for the
        // type 2 launch to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra(com.brilerel.vrlib.VRDataUtils.EXTRA_SEE_THROUGH_TYPE, -1));
        QuasavexSDK.dialogState = -1;

        // An empty int array is passed with the disconnect status; once the looper runs, the
        // activity finishes.
        com.brilerel.vrlib.PvrClient.mManager.notifyClientStatus(com.brilerel.vrlib.PvrClient.PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED, new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the headset is gone", activity.isFinishing());
    }

    @Test
    public void permissionDialogOnTheHmdScreenGetsTheSystemBrightnessAndTheToast() throws Exception {
        // Brightness 204 of 255 is expected to come back as a window brightness of 204 / 255 =
        // 0.8.
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 204);
        ShadowDisplayManager.addDisplay("w800dp-h480dp", 2); // Display.TYPE_EXTERNAL: the headset over HDMI
        // Fakes the running-task list so the permission grant screen is the top activity, which
        // PvrClient.getCurrentActivity then reports.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName("com.google.android.packageinstaller",
                "com.android.packageinstaller.permission.ui.GrantPermissionsActivity");
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setTasks(java.util.List.of(task));
        assertEquals(task.topActivity, com.brilerel.vrlib.PvrClient.getCurrentActivity(app));

        Object lock = new Object();
        // CheckThread runs on its own thread; the loop polls up to 50 times at 20 ms, about one
        // second, until it has started an activity.
        com.brilerel.vrlib.PvrClient.CheckThread check = new com.brilerel.vrlib.PvrClient.CheckThread(activity, lock);
        check.start();
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        // Runs the work the thread posted to the main looper, such as the brightness change,
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(204 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(VRToastActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both flags are set before notifyAll, so the thread sees them as soon as it wakes on the
        // lock; join then waits at most one second for it to end.
        check.setNeedQuit(true);
        check.setNeedWait(false);
        synchronized (lock) {
            lock.notifyAll();
        }
        check.join(1000);
        assertFalse(check.isAlive());
    }

    /**
     * Fills the package name on both the PackageInfo and its ApplicationInfo, which is what
     * installPackage is given here.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void startBindsVerificationGatesEyeTrackingAndPassesSmsOn() {
        com.pvr.verify.IVerify.Stub verifier = new com.pvr.verify.IVerify.Stub() {
        };
        // Any bind to the com.pvr.verify VERIFY_APP action connects to this empty stub binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.pvr.verify.VERIFY_APP").setPackage("com.pvr.verify"),
                new android.content.ComponentName("com.pvr.verify", "com.pvr.verify.VerifyService"), verifier);
        // Set only while the second activity is built and reset to 0 right after, so only its
        // creation sees the value 4.
        QuasavexSDK.deviceTrackingStatus = 4;
        android.provider.Settings.System.putInt(app.getContentResolver(), "pvr_app_eyetracking_enable", 1);
        UnityPlayerNativeActivityPico started = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        QuasavexSDK.deviceTrackingStatus = 0;
        // The verify service connects through the main looper, so getVerifyService is non-null
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(UnityPlayerNativeActivityPico.getVerifyService());
        assertTrue("the app needs eye tracking the setting has off", started.isFinishing());
        assertEquals("pui.settings.action.EYETRACKING_SETTINGS", shadowOf(started).getNextStartedActivity().getAction());

        UnityPlayer.messages.clear();
        byte[] pdu = hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07");
        // The PDU travels as the only element of the "pdus" extra, with format 3gpp, the way the
        // platform's SMS broadcast carries it; the receiver must decode it into sender and body
        // for the callback.
        app.sendBroadcast(new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.get(0).startsWith("VRManager.smsReceivedCallback({\"sender\":\"+31641600986\",\"body\":\"How are you?\""));
    }

    /**
     * Turns each pair of hex digits into one byte, so a trailing odd digit is dropped; parseInt
     * gives 0 to 255 and the cast keeps the low 8 bits, for example "F0" gives 240, stored as -16.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void toastActivityOpensAndCloses() {
        UnityPlayerNativeActivityPico.startToastActivity(activity, "Put on", null, null, null);
        Intent toast = shadowOf(activity).getNextStartedActivity();
        // The toast activity is built from the very intent the activity asked to start, so its
        // extras are the ones startToastActivity put there.
        ActivityController<VRToastActivity> shown = Robolectric.buildActivity(VRToastActivity.class, toast).setup();
        UnityPlayerNativeActivityPico.finishToastActivity(activity);
        assertTrue(shown.get().isFinishing());
    }

    private UnityPlayer player() {
        // The player the activity holds; tests read its calls list to see what the activity
        // invoked on it.
        return activity.mUnityPlayer;
    }

    private static String last(UnityPlayer player) {
        // Throws IndexOutOfBoundsException when the player has recorded no calls.
        return player.calls.get(player.calls.size() - 1);
    }
}
