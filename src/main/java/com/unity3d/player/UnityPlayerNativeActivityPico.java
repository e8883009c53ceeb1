/*
 * Runs a Unity player inside an Android activity and ties its lifecycle, input and extra displays
 * to the vendor VR SDK calls (QuasavexSDK, PvrManager, PvrClient and the VRDataUtils/VRConfigUtils
 * helpers). onCreate calls QuasaVexInit, which reads settings, starts the check thread, binds the
 * verify service, builds mUnityPlayer and registers the display listener. create() then builds the
 * content view and external presentations once storage permission is held; the created flag keeps
 * it to a single run. Presentations are ExternalDislay windows on presentation-category displays,
 * opened by create() or the display listener and hidden or dismissed by DismissPresentation.
 * Delayed work goes through the MyHandler in mhandler, and the lock object plus checkThread's wait
 * and quit flags are changed in onResume, onPause, onStop and onDestroy.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.aosoperation.SysActivity;
import com.brilerel.vrlib.HomeKeyReceiver;
import com.brilerel.vrlib.LoadingUtils;
import com.quasavex.cvclient.PLOG;
import com.brilerel.vrlib.QuasavexSDK;
import com.brilerel.vrlib.PvrClient;
import com.brilerel.vrlib.SmsPhoneMonitor;
import com.brilerel.vrlib.VRConfigUtils;
import com.brilerel.vrlib.VRDataUtils;
import com.brilerel.vrlib.VRResUtils;
import com.brilerel.vrlib.VrActivity;
import com.pvr.PvrManager;
import com.pvr.verify.IVerify;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mUnityPlayer is assigned in QuasaVexInit during onCreate, so the input, configuration, focus and
 * memory forwards below have a player once onCreate has returned.
 */
public class UnityPlayerNativeActivityPico extends Activity
{
	/**
	 * Built in QuasaVexInit. create() adds it to the content view either directly or wrapped by
	 * loadingUtils.executeLayout.
	 */
	protected UnityPlayer mUnityPlayer;
	/**
	 * Surface of the virtual (wfd or castTv) presentation. It is set when that presentation is
	 * shown and cleared when the presentation is dismissed outside phone-HMD mode.
	 */
	protected SurfaceView mPresentationView;
	/**
	 * Surface of the HMD presentation. In phone-HMD mode, when splash_mode is outside 0 to 2,
	 * create() instead sets it to a local SurfaceView that becomes the content view.
	 */
	protected SurfaceView mHmdPresentationView;
	private boolean pendingFlag = false;
	/**
	 * Image layout taken from loadingUtils. Message 1 removes it from rootLayout and message 2
	 * adds it back.
	 */
	private RelativeLayout loadingLayout = null;
	/**
	 * Non-null only while the loading animation exists. onResume and resumeSurface treat null as
	 * meaning loading has finished.
	 */
	private FrameAnimation frameAnimation = null;
	private int highStatus = 0;
	/**
	 * Stays -1 until QuasaVexInit reads it. A value of 1 moves Unity pausing to onStop,
	 * homekeyClicked and vrshellGoto2D, and limits onPause to pausing after twiceBackExit.
	 */
	private int shellMode = -1;
	/**
	 * Id from the last onDisplayAdded call. onDisplayRemoved dismisses presentations only when the
	 * removed id equals this one.
	 */
	private int currentDisplayId = -1;

	/**
	 * Set only when create() takes the loading path. Messages 1 and 2 touch it only after their
	 * loading or animation checks pass.
	 */
	RelativeLayout rootLayout = null;

	/**
	 * When true, onPause never quits Unity or finishes the activity by itself.
	 */
	private boolean phoneMode = false;
	/**
	 * Set when create() shows the loading layout. On VR9 it makes onResume defer
	 * nativeEnableDevice to message 1, which clears the flag.
	 */
	private boolean loadingActive = false;
	/**
	 * Set by onPause and by the phone-HMD path of finish, cleared by onResume.
	 * Pvr_getMainActivityPauseStatus reports it.
	 */
	private boolean mainActivityPaused = false;
	/**
	 * Created and registered in QuasaVexInit and unregistered in onDestroy.
	 */
	public SmsPhoneMonitor smsPhoneMonitor;

	VRDataUtils.ScreenReceiver screenReceiver = null;
	IntentFilter screenFilter = null;
	public boolean homekeypress = false;
	/**
	 * -1 means not yet known, and the != 0 checks treat -1 as enabled. QuasaVexInit sets it to 0
	 * if either global flag is 0, and onResume overwrites it with both flags ANDed.
	 */
	private int globalBoundaryStatus = -1;
	/**
	 * Per-app boundary flag, read once in QuasaVexInit. A value of 0 disables the boundary system
	 * in create() and skips the boundary steps in onResume and startBoundarySetting.
	 */
	private int appBoundaryStatus = -1;
	/**
	 * Static so getVerifyService can hand out the bound interface without an activity reference.
	 * It is null until onServiceConnected runs and again after a disconnect.
	 */
	private static IVerify verifyService = null;
	/**
	 * create() can be reached from verifyStoragePermissions, onRequestPermissionsResult and
	 * onResume. This flag makes every call after the first successful one return at once.
	 */
	private boolean created = false;

	/**
	 * Monitor shared with checkThread. onPause and onDestroy change the thread's flags and then
	 * call notifyAll on it, so a waiting thread wakes and reads the new values.
	 */
	private Object lock = new Object();

	/**
	 * issecure true builds virtualPresentation and false builds hmdPresentation. Both branches
	 * assign the single surfaceHolder field, so it holds the holder of whichever presentation was
	 * shown last. The window type is TYPE_APPLICATION_OVERLAY from API 26 (O) and
	 * TYPE_SYSTEM_ALERT below that.
	 */
	protected void CreatePresentation(Display display, boolean issecure) {
		if (true == issecure) {
			Log.d("UnityNativeActivityPico",
					"Unity Create Virtual Presentation");
			virtualPresentation = new ExternalDislay(getApplicationContext(), display, mUnityPlayer, issecure);
			if (VRConfigUtils.isPhoneHmdMode()) {
				virtualPresentation.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				Log.d("UnityNativeActivityPico",
						"Unity Create Virtual Presentation TYPE_APPLICATION_OVERLAY ExternalDislay");
				virtualPresentation.getWindow().setType(
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				virtualPresentation.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			if (true == issecure) {
				Log.i("UnityNativeActivityPico",
						"Unity Create Virtual Presentation mPresentation show");
				// Showing the presentation creates its surface, and surfaceCB.surfaceCreated then
				// calls QuasavexSDK.nativeDisplayAdded.
				virtualPresentation.show();
				surfaceHolder = virtualPresentation.getSurfaceView().getHolder();
				surfaceHolder.addCallback(surfaceCB);
				mPresentationView = virtualPresentation.getSurfaceView();
			}
		} else {
			Log.d("UnityNativeActivityPico", "Unity Create HMD Presentation");
			hmdPresentation = new ExternalDislay(getApplicationContext(), display, mUnityPlayer, issecure);
			if (VRConfigUtils.isPhoneHmdMode()) {
				hmdPresentation.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				Log.d("UnityNativeActivityPico",
						"Unity Create HMD Presentation TYPE_APPLICATION_OVERLAY ExternalDislay");
				hmdPresentation.getWindow().setType(
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				hmdPresentation.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			// In phone-HMD mode the HMD presentation is only built here. It gets no surface
			// callback, and onResume shows it once overlay drawing is allowed.
			if (!VRConfigUtils.isPhoneHmdMode()) {
				Log.i("UnityNativeActivityPico",
						"Unity Create HMD Presentation mHmdPresentation show");
				hmdPresentation.show();
				surfaceHolder = hmdPresentation.getSurfaceView().getHolder();
				surfaceHolder.addCallback(surfaceCB);
				mHmdPresentationView = hmdPresentation.getSurfaceView();
			}
		}
	}

	/**
	 * In phone-HMD mode presentations are only hidden, so onResume can show the same objects
	 * again. In other modes each one is dismissed and set to null, and surfaceCB is removed from
	 * the shared surfaceHolder field.
	 */
	protected void DismissPresentation() {
		Log.d("UnityNativeActivityPico", "Unity DismissPresentation enter");
		if (virtualPresentation != null) {
			if(VRConfigUtils.isPhoneHmdMode()){
				Log.i("UnityNativeActivityPico", "Unity Dismiss virtual Presentation hide");
				virtualPresentation.hide();
			}else{
				Log.i("UnityNativeActivityPico", "Unity Dismiss virtual Presentation");
				mPresentationView = null;
				surfaceHolder.removeCallback(surfaceCB);
				virtualPresentation.dismiss();
				virtualPresentation = null;
			}
		}

		if (hmdPresentation != null) {
			if (VRConfigUtils.isPhoneHmdMode()) {
				Log.i("UnityNativeActivityPico",
						"Unity Dismiss hmd Presentation hide");
				hmdPresentation.hide();
			} else {
				Log.i("UnityNativeActivityPico",
						"Unity Dismiss hmd Presentation");
				mHmdPresentationView = null;
				surfaceHolder.removeCallback(surfaceCB);
				hmdPresentation.dismiss();
				hmdPresentation = null;
			}
		}
	}

	/**
	 * Outside phone-HMD mode, and only when pico loading is enabled, writes "0,SurfaceView--" plus
	 * the window title to features 0 and 1. A window titled Main gives "0,SurfaceView--Main".
	 * onResume and message 1 write the "1,…" and "<angle>,…" values to the same features.
	 */
	public void PauseSurface() {
		if (VRConfigUtils.isPhoneHmdMode()){
			Log.i("UnityNativeActivityPico", "PauseSurface, LG Platform, do nothing");
		}else {
			Log.i("UnityNativeActivityPico", " pause start setting vrmode 2d and ORIENTATION 0 ");
			if ((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading())) {
				PvrManager.getInstance(this).setSystemFeatures(
						0, "0,SurfaceView--" + getWindow().getAttributes().getTitle().toString());
				PvrManager.getInstance(this).setSystemFeatures(
						1, "0,SurfaceView--" + getWindow().getAttributes().getTitle().toString());
			}
			Log.i("UnityNativeActivityPico",
					" set vrmode 2d and ORIENTATION 0 end");
		}
	}

	/**
	 * Must run before create(), which uses mUnityPlayer, displayManager and both boundary statuses
	 * set here. If eye tracking is needed but switched off, it opens the settings screen and calls
	 * finish, yet still runs to the end, so the fields are set either way.
	 */
	public void QuasaVexInit() {
		bypass_presentation = VRDataUtils.getBypassPresentationStatus(this);
		Log.i("UnityNativeActivityPico", "bypass_presentation = "
				+ bypass_presentation);

		// The thread gets the shared lock. Its wait and quit flags are changed later by the
		// lifecycle methods.
		checkThread = new PvrClient.CheckThread(this, lock);
		checkThread.start();
		Intent checkVerify = new Intent("com.pvr.verify.VERIFY_APP");
		checkVerify.setPackage("com.pvr.verify");
		try {
			// Binds explicitly to the com.pvr.verify package. A failure to bind is only logged.
			// onDestroy unbinds through the same verifyConnection.
			bindService(checkVerify, verifyConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
            Log.d("UnityNativeActivityPico", "bind " + e.toString());
		}

		int DeviceEyeTrackingStatus = QuasavexSDK.GetDeviceTrackingStatus();
		// A device tracking status of 4 or more is treated as eye-tracking capable. Below 4, the
		// app's eye-tracking flag is never read.
		if (DeviceEyeTrackingStatus >= 4) {
			int AppEyetTrackingStatus = VRDataUtils
					.getAppEyeTrackingEnableStatus(this);
			if ((AppEyetTrackingStatus == 1) && (VRDataUtils.getEyeTrackingEnableStatus() == 0)) {
				Log.i("UnityNativeActivityPico",
						"App is EyeTracking, but setting is not enabled, goto setting");
				Intent dialog_intent = new Intent();
				dialog_intent.setAction("pui.settings.action.EYETRACKING_SETTINGS");
				dialog_intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(dialog_intent);
				finish();
			}
		} else {
			Log.i("UnityNativeActivityPico",
					"This device not support EyeTracking");
		}

		highStatus = VRDataUtils.getHighStatus(this);
		shellMode = VRDataUtils.getShellMode(this);
		Log.i("UnityNativeActivityPico", "Shell shell_mode = " + shellMode);

		force_cancel_unity_pause = VRDataUtils.getForceCancelUnityPauseStatus(this);
		Log.i("UnityNativeActivityPico", "force_cancel_unity_pause = "
				+ force_cancel_unity_pause);

		Log.i("UnityNativeActivityPico", "globalBoundaryStatusToC = "
				+ VRDataUtils.getGlobalBoundaryEnableStatus());
		Log.i("UnityNativeActivityPico", "globalBoundaryStatusToB = "
				+ VRDataUtils.get2BGlobalBoundaryEnableStatus());

		// Only a 0 in either global flag changes the field here. Otherwise it stays -1, which the
		// later != 0 checks treat as enabled.
		if ((VRDataUtils.get2BGlobalBoundaryEnableStatus() == 0)
				|| (VRDataUtils.getGlobalBoundaryEnableStatus() == 0)) {
			globalBoundaryStatus = 0;
		}

		appBoundaryStatus = VRDataUtils.getAppBoundaryEnableStatus(this);
		Log.i("UnityNativeActivityPico", "appBoundaryStatus = "
				+ appBoundaryStatus);

		if (highStatus == 1) {
			mUnityPlayer = new UnityPlayer(this);
		} else {
			mUnityPlayer = new UnityPlayer(this);
		}
		// The no-argument Handler constructor binds to the current thread's Looper. onCreate runs
		// on the main thread, so messages are handled there.
		mhandler = new MyHandler();
		smsPhoneMonitor = new SmsPhoneMonitor(this);
		smsPhoneMonitor.registeReciver();
		// Keeps only the first instance. Messages 3 and 4 and onRequestPermissionsResult act on
		// that stored activity.
		if (activitypico == null)
			activitypico = this;
		displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		// Register an OnDisplayChangeListener
		Log.i("UnityNativeActivityPico", "registerDisplayListener");
		// Registered here and again in onResume; onPause unregisters it.
		displayManager.registerDisplayListener(mDisplayListener, null);
	}

	public boolean Pvr_getMainActivityPauseStatus() {
		return mainActivityPaused;
	}

	/**
	 * True only when a presentation-category display exists and WFD status is 1. Unlike
	 * Pvr_setMonoPresentation, it does not skip HDMI displays.
	 */
	public boolean Pvr_isPresentationExisted() {
		Display[] presentationDisplays = displayManager
				.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		return presentationDisplays.length > 0
				&& VRDataUtils.getWFDEnableStatus() == 1;
	}

	/**
	 * Called from onDisplayAdded. It creates the virtual presentation on the first non-HDMI
	 * presentation display when the activity is not secure and either WFD status is 1 or the
	 * device is in phone-HMD mode. An existing virtualPresentation is never replaced.
	 */
	public void Pvr_setMonoPresentation() {
		Log.i("UnityNativeActivityPico",
				"Unity Pvr_setMonoPresentation begin");
		Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		Log.i("UnityNativeActivityPico", "Unity presentationDisplays.length = "
				+ presentationDisplays.length);
		boolean havV = true;
		int virIndex = -1;
		// Picks the first display whose description lacks "type HDMI". For [HDMI, virtual],
		// virIndex is 1 and havV is true. For [HDMI] alone, havV is false and virIndex stays -1,
		// so no presentation is made.
		for (int i = 0; i < presentationDisplays.length; i++) {
			if (presentationDisplays[i].toString().contains("type HDMI")) {
				havV = false;
			} else {
				virIndex = i;
				Log.i("UnityNativeActivityPico",
						"found virtual presentationDisplay, index:" + i);
				havV = true;
				break;
			}
		}
		if (presentationDisplays.length > 0
				&& VRDataUtils.getWFDEnableStatus() == 1 && !VrActivity.secure && true == havV) {
			// Overlay permission does not exist before API 23 (M). When it is missing, the
			// settings screen is opened with startActivity, so no result comes back here, unlike
			// the request 110 started by onResume.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					|| Settings.canDrawOverlays(this)) {
				if (virtualPresentation != null) {
					Log.d("UnityNativeActivityPico",
							"Unity wfd mPresentation already exist");
				} else {
					Log.i("UnityNativeActivityPico",
							"Unity will Create wfd Presentation");
					CreatePresentation(presentationDisplays[virIndex], true);
				}
			} else {
				Log.i("UnityNativeActivityPico",
						"Unity Pvr_setMonoPresentation system mode");
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else if (presentationDisplays.length > 0 && !VrActivity.secure
				&& VRConfigUtils.isPhoneHmdMode() && true == havV) {
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					|| Settings.canDrawOverlays(this)) {
				if (virtualPresentation != null) {
					Log.d("UnityNativeActivityPico",
							"Unity castTv mPresentation already exist--phonehmd mode");
				} else {
					Log.i("UnityNativeActivityPico",
							"Unity will Create castTv Presentation--phonehmd mode");
					CreatePresentation(presentationDisplays[virIndex], true);
				}
			} else {
				Log.i("UnityNativeActivityPico",
						"Unity Pvr_setMonoPresentation system mode--phonehmd mode");
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else {
			Log.i("UnityNativeActivityPico",
					"Unity Pvr_setMonoPresentation failed");
		}

		Log.i("UnityNativeActivityPico", "Unity Pvr_setMonoPresentation end");
	}

	protected void clickPowerkey() {
		Log.i("UnityNativeActivityPico", "Shell clickPowerkey");
	}

	/**
	 * Builds the UI once, after QuasaVexInit. In order, it loads resources, sets brightness and
	 * CPU level, creates pvrClient and loadingUtils, applies the buffer and boundary settings,
	 * then picks the content view: the loading layout, mUnityPlayer, or a phone-HMD splash with an
	 * HMD presentation.
	 */
	public void create() {
		if (created){
			Log.d("UnityNativeActivityPico", "don't reinit return");
			return ;
		}

		Log.i("UnityNativeActivityPico", "create enter");
		VRResUtils.loadRes(this);

		int SCRN_BRIGHTNESS = 0;
		Log.d("UnityNativeActivityPico",
				VRConfigUtils.isBrightnessAdjustable() + " = SCRN_BRIGHTNESS");
		// Brightness 0 is applied only where brightness can be adjusted and mirroring is off.
		// onResume applies it again each time the activity comes back.
		if (VRConfigUtils.isBrightnessAdjustable() && !VRDataUtils.isMirroringMode(this)) {
			SysActivity.Pvr_setAPPScreen_Brightness(this, SCRN_BRIGHTNESS);
		}

		pvrClient = new PvrClient(this);
		pvrClient.initNative();

		Log.d("UnityNativeActivityPico", pvrClient + " PvrClient created");

		loadingUtils = new LoadingUtils(this);

		PLOG.I("UnityNativeActivityPico", "onCreate set cpu 9999");
		// Raised here at startup. onPause sets the level to 0 and saves and resets the CPU/GPU
		// levels, and onResume restores them.
		QuasavexSDK.SetCpuLevel(9999);

		if (!VRConfigUtils.isVR9()){
			int singleBufferType = VRDataUtils.getSingleBufferFlag(this);
			// Only an app flag of 0 or 1 is applied, and only when it differs from the system
			// value. Any other flag leaves the system setting unchanged.
			if (singleBufferType == 0 || singleBufferType == 1){
				int sys = VRConfigUtils.getSingleBuffer();
				if (sys != singleBufferType){
					QuasavexSDK.setSingleBuffer(singleBufferType);
				}
			}
		}

		// An unknown (-1) status does not disable the boundary system. Only an explicit 0 from the
		// global settings or the app does.
		if (globalBoundaryStatus == 0 || appBoundaryStatus == 0) {
			QuasavexSDK.disableBoundarySystem();
		}

		getWindow().takeSurface(null);
		// RGBX_8888 sets a 32-bit window format with no alpha channel.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The loading layout is used when pico loading is enabled, user loading is on, or the
		// device is VR9. isunitylogo is set true so the back key finishes the activity until
		// message 1 clears it.
		if ((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading()) || loadingUtils.isUserLoading() || VRConfigUtils.isVR9()) {
			loadingUtils.initImageLayout();

			rootLayout = loadingUtils.executeLayout(mUnityPlayer);
			loadingUtils.startAnimation();

			frameAnimation = loadingUtils.getAnimation();

			loadingLayout = loadingUtils.getImagelayout();

			requestWindowFeature(Window.FEATURE_NO_TITLE); // Request no title.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			setContentView(rootLayout);
			QuasavexSDK.isunitylogo = true;
			loadingActive = true;
		} else {
			setContentView(mUnityPlayer);
		}

		int hmdIndex = -1;// index of the HDMI display used as HMD
		Display[] presentationDisplays;
		presentationDisplays = displayManager
				.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		Log.i("UnityNativeActivityPico", "presentationDisplays.length "
				+ presentationDisplays.length);

		// In mirroring mode hmdIndex stays -1, so no HMD presentation is made and the phone-HMD
		// exit check is skipped.
		if (!VRDataUtils.isMirroringMode(this)) {
			for (int i = 0; i < presentationDisplays.length; i++) {
				if (presentationDisplays[i].toString().contains("type HDMI")) {
					hmdIndex = i;
					Log.i("UnityNativeActivityPico",
							"found HmdpresentationDisplays, index is:" + i);
					break;
				}
			}
			// A phone-HMD device with no presentation display, when configured not to launch
			// without an HMD, finishes and ends the process.
			if (VRConfigUtils.isPhoneHmdMode() && presentationDisplays.length <= 0 && VRConfigUtils.isLaunchAppNoHmd()) {
				Log.i("UnityNativeActivityPico", "finishxxxx");
				finish();
				System.gc();
				System.exit(0);
			}
		}
		// A phone-HMD device with an HDMI presentation display replaces the content view with a
		// splash chosen by splash_mode and then creates the HMD presentation on that display.
		if (VRConfigUtils.isPhoneHmdMode()
				&& presentationDisplays.length > 0 && -1 != hmdIndex) {
			Log.i("UnityNativeActivityPico", "phoneHmdmode && found hmdpresentationDisplays");

			// splash_mode 0 gives plain black, 1 a local bitmap on black, 2 centred rotated text,
			// and any other value an empty SurfaceView.
			int splash_mode = VRResUtils
                    .getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.ID_TYPE, VRResUtils.TYPE_VALUE);
			if (0 == splash_mode) {
				LinearLayout layout = new LinearLayout(this);
				layout.setBackgroundColor(Color.BLACK);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				para.gravity = Gravity.CENTER;
				setContentView(layout, para);
			}else if (1 == splash_mode) {
				LinearLayout layout = new LinearLayout(this);
				layout.setBackgroundColor(Color.BLACK);

				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				para.gravity = Gravity.CENTER;

				Bitmap pic = VRDataUtils.getLoacalBitmap();
				ImageView picImageView = new ImageView(this);
				picImageView.setImageBitmap(pic);

				LinearLayout.LayoutParams pic_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				pic_para.gravity = Gravity.CENTER;
				layout.addView(picImageView, pic_para);
				setContentView(layout, para);

			}else if (2 == splash_mode) {
				int text_width = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_WIDTH, VRResUtils.TYPE_VALUE);
				int text_height = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_HEIHGT, VRResUtils.TYPE_VALUE);
				// Stored in fields so onPause and finish can hide the message by giving its text
				// the background colour, and onResume can restore textColor.
				backgroundColor = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_BACKGROUND, VRResUtils.TYPE_COLOR);
				textColor = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_TEXTCOLOR, VRResUtils.TYPE_COLOR);
				int text_size = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_TEXTSIZE, VRResUtils.TYPE_TEXTSIZE);
				String text = VRResUtils.getStringValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_TEXT, VRResUtils.TYPE_TEXT);

				FrameLayout tmp_layout = new FrameLayout(this);
				FrameLayout mirror_layout = new FrameLayout(this);

				tmp_layout.setBackgroundColor(backgroundColor);
				mirror_layout.setBackgroundColor(backgroundColor);


				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(text_width, text_height);
				// The inner frame is text_width by text_height, centred, and turned 270 degrees
				// with the message inside it.
				mirror_layout.setRotation(270);
				frameParams.gravity = Gravity.CENTER;

				messageView = new TextView(this);
				messageView.setTextSize(text_size);
				messageView.setTextColor(textColor);
				messageView.setGravity(Gravity.CENTER);
				messageView.setBackgroundColor(backgroundColor);
				messageView.setText(text);

				FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				textParams.gravity = Gravity.CENTER;
				mirror_layout.addView(messageView, textParams);
				tmp_layout.addView(mirror_layout, frameParams);
				setContentView(tmp_layout);


			} else {
				mHmdPresentationView = new SurfaceView(this);
				setContentView(mHmdPresentationView);
			}

			CreatePresentation(presentationDisplays[hmdIndex], false);
		}
		else {
			Log.i("UnityNativeActivityPico", "default");
		}
		// Unity gets focus even when a splash is the content view.
		mUnityPlayer.requestFocus();
		phoneMode = VRConfigUtils.isPhoneMode();

		if (VRConfigUtils.isVR9()){
			Log.i("UnityNativeActivityPico", "onCreate get iLogicFlow = 1, VR9");
			AvrAPI.initAtw(this, 0);

			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				// Bundle.getInt returns 0 when the MSAA key is absent, so 0 samples are passed on.
				int msaaSamples = appInfo.metaData.getInt("MSAA");
				Log.d("UnityNativeActivityPico", "get metaData MSAA = " + msaaSamples);
				VRDataUtils.initPortalSdk(msaaSamples);
			}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.e("UnityNativeActivityPico", "get metaData exception !");
			}
		}
		// Set only at the end, so a run that stops early leaves it false and onResume calls
		// create() again.
		created = true;
	}

	/**
	 * ACTION_MULTIPLE events go straight to Unity and skip onKeyDown and onKeyUp. Key code 1001 is
	 * rebuilt with the same action as KEYCODE_BUTTON_A; the two-argument KeyEvent constructor
	 * drops the original event's times, repeat count and meta state.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);

		int keyAction = event.getAction();
		KeyEvent keyEvent = event;
		// device key code 1001 is remapped to KEYCODE_BUTTON_A
		if (event.getKeyCode() == 1001) {
			keyEvent = new KeyEvent(keyAction, KeyEvent.KEYCODE_BUTTON_A);
		}
		return super.dispatchKeyEvent(keyEvent);
	}

	/**
	 * In phone-HMD mode, cleanup hides the message, marks the activity paused, hides the
	 * presentations and pauses Unity. runOnUiThread runs the action at once when already on the UI
	 * thread, so that cleanup then happens before super.finish.
	 */
	@Override
	public void finish() {
		Log.d("UnityNativeActivityPico", "finish");
		if (VRConfigUtils.isPhoneHmdMode()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (messageView != null) {
						messageView.setTextColor(backgroundColor);
					}
					mainActivityPaused = true;
					DismissPresentation();
					if (mUnityPlayer != null) {
						Log.d("UnityNativeActivityPico", "finish, dismiss & pause");
						mUnityPlayer.pause();
					}
				}
			});
		}
		super.finish();
	}

	/**
	 * Only shellMode 1 pauses Unity on the home key; other modes just log it.
	 */
	protected void homekeyClicked() {
		Log.i("UnityNativeActivityPico", "Shell homekeyClicked");
		if (shellMode == 1) {
			mUnityPlayer.pause();
		}
	}

	/**
	 * For request 32973, fills a JSON object with both codes and, when data is present, the error
	 * fields plus user_token and scope from the extras. The object goes to the Unity object
	 * PicoPayment, method ActivityForResultCallback. JSONObject.put with a null value removes the
	 * key, so missing extras are left out.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		Log.d("UnityNativeActivityPico", "onActivityResult requestCode=" + requestCode);
		if (32973 == requestCode) {
		    JSONObject result_data = new JSONObject();
		    Bundle bundle = null;
		    try {
		        result_data.put("requestCode", requestCode);
                result_data.put("resultCode", resultCode);
                if (null != data) {
                    result_data.put("error", data.getStringExtra("error"));
                    result_data.put("error_type", data.getStringExtra("error_type"));
                    result_data.put("error_description", data.getStringExtra("error_description"));
                    bundle = data.getExtras();
                    // With null extras, bundle.getString throws. The exception is caught below, so
                    // no message is sent to Unity for that result.
                    result_data.put("user_token", bundle.getString("user_token"));
                    result_data.put("scope", bundle.getString("scope"));
                } else {
                    Log.d("UnityNativeActivityPico", "Parse pay data is null");
                }

                UnityPlayer.UnitySendMessage("PicoPayment",
                                             "ActivityForResultCallback",
                                             result_data.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
		        e.printStackTrace();
            }
		}
		// 110 is the overlay settings request started by onResume. From API 23 (M), a refusal
		// finishes the activity; the app-ops mode is only logged.
		if (requestCode == 110) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean isopen = Settings.canDrawOverlays(this);
				if (!isopen) {
					finish();
				}
				Log.e("-onActivityResult", "open = " + isopen);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				AppOpsManager manager = (AppOpsManager) this
						.getSystemService(Context.APP_OPS_SERVICE);
				int mode = manager.checkOpNoThrow(
						AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
						this.getPackageName());
				Log.e("1-onActivityResult", "mode = " + mode);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.i("UnityNativeActivityPico", "onAttachedToWindow!!!!!!!!!!!");
		// loadingUtils is null until create() has run, so attaching before then changes no
		// surface.
		if (loadingUtils != null) {
			loadingUtils.changeSurface();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// While the loading logo flag is set, finish is also called here after the default back
		// handling.
		if (QuasavexSDK.isunitylogo) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null)
			mUnityPlayer.configurationChanged(newConfig);
	}

	/**
	 * The no-title feature must be requested before content is added. From API 23 (M), create()
	 * runs only once READ_EXTERNAL_STORAGE is granted, either now or in
	 * onRequestPermissionsResult; below 23 it runs at once.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
	    Log.i("UnityNativeActivityPico", "onCreate enter");
		requestWindowFeature(Window.FEATURE_NO_TITLE);		//隐藏标题
		super.onCreate(savedInstanceState);

		QuasaVexInit();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			verifyStoragePermissions(this);			//申请权限
		} else {
			create();
		}
	}

	/**
	 * Order matters: stop the monitor and pvrClient, unbind, tell checkThread to quit without
	 * waiting, and wake it through the lock. Then Unity quits, the activity is destroyed, and
	 * System.exit ends the process.
	 */
	@Override
	protected void onDestroy() {
		Log.d("UnityNativeActivityPico", "onDestroy");
		smsPhoneMonitor.unRegisteReceiver();
		if (pvrClient != null) {
			pvrClient.onDestroy();
		}

		unbindService(verifyConnection);
		checkThread.setNeedQuit(true);
		checkThread.setNeedWait(false);
		synchronized (lock) {
			lock.notifyAll();
		}

		mUnityPlayer.quit();

		super.onDestroy();
		System.exit(0);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// In phone-HMD mode motion events are consumed and never reach Unity.
		if (VRConfigUtils.isPhoneHmdMode()){
			return true;
		}
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// During the loading logo, the back key finishes the activity, and the event is still
		// forwarded below.
		if (keyCode == KeyEvent.KEYCODE_BACK && QuasavexSDK.isunitylogo) {
			finish();
		}
		int dialogShow = QuasavexSDK.GetDialogState();
        Log.i("UnityNativeActivityPico", "onKeyDown KeyCode = "
                + event.getKeyCode() + " dialogShow = " + dialogShow);
		// Returning false while a see-through setting exists and a dialog state is 0 or more
		// leaves the key to the default handling instead of Unity.
		if ((seeThroughExists) && (dialogShow >= 0)) {
            Log.i("UnityNativeActivityPico", "onKeyDown return false");
			return false;
		}
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		int dialogShow = QuasavexSDK.GetDialogState();
		Log.i("UnityNativeActivityPico", "onKeyUp KeyCode = "
				+ event.getKeyCode() + " dialogShow = " + dialogShow);
		if ((seeThroughExists) && (dialogShow >= 0)) {
			// When GetIntConfig(53) returns 0, num is the raw key code, so volume down (25) gives
			// extra_type 1 and volume up (24) gives 0.
			int num = event.getKeyCode() + QuasavexSDK.GetIntConfig(53) * 999;
            int extra_type = -1;
			if (num == KeyEvent.KEYCODE_VOLUME_DOWN) {
                extra_type = 1;
			}
			if (num == KeyEvent.KEYCODE_VOLUME_UP) {
                extra_type = 0;
			}
			if (num == 1095) {
                extra_type = 2;
            }

            Log.i("UnityNativeActivityPico", "onKeyUp midres = " + num + ". " + "finally, extra_type = " + extra_type);
            // Called for every key in this branch, including unmatched ones with extra_type -1.
            VRDataUtils.Pvr_callSeeThroughSetting(this, extra_type);
			// Only a matched key is kept from Unity. Any other key falls through to injectEvent.
			if (extra_type != -1) {
				Log.i("UnityNativeActivityPico", "onKeyUp return false");
				return false;
			}
		} else {
			Log.e("UnityNativeActivityPico", "onKeyUp Boundary Call SeeThrough Setting failed, " +
					"is there this app?: " + seeThroughExists + ". " + "  " +
					"Is diaglog showed?: " + (dialogShow >= 0));
		}
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Keep the latest intent available through getIntent().
		setIntent(intent);
	}

	static AnimationDrawable animationDrawable = null;
	/**
	 * Saves and resets CPU/GPU levels, hides the message and wakes checkThread. It may quit, may
	 * end the process on VR9 during loading, unregisters the display listener, then pauses Unity
	 * by mode; shell 1 keeps presentations until onStop.
	 */
	@Override
	protected void onPause() {
		Log.d("UnityNativeActivityPico", "onPause");
		super.onPause();
		VRConfigUtils.saveCpuGpuLevel();
		VRConfigUtils.resetCpuGpuLevel();
		if (messageView != null)
		{
			messageView.setTextColor(backgroundColor);
		}

		checkThread.setNeedWait(false);
		synchronized (lock) {
			lock.notifyAll();
		}
		mainActivityPaused = true;
		isActivated = false;
		Log.i("UnityNativeActivityPico", "onPause set cpu 0");
		QuasavexSDK.SetCpuLevel(0);
		// On VR9, pausing while the loading animation still exists stops it and ends the whole
		// process.
		if (VRConfigUtils.isVR9()){
			if (frameAnimation != null){
				Log.d("UnityNativeActivityPico", "stop animation");
				mhandler.removeMessages(1);
				frameAnimation.stop();
				rootLayout.removeView(loadingLayout);
				frameAnimation.bgrecyle();
				frameAnimation = null;
				System.gc();
				System.exit(0);
			}
		}
		boolean isCovered = VRDataUtils.isViewCovered(getWindow()
				.getDecorView());
		Display[] presentationDisplays = null;
		presentationDisplays = displayManager
				.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		// Unity quits and the activity finishes when the window is not covered, no presentation
		// display exists, storage permission is held, LoadingUtils.shouldFinish is true and
		// phoneMode is false. Message 1 clears shouldFinish.
		if (!isCovered && (presentationDisplays.length == 0)
				&& VRDataUtils.hasStoragePermission(this) && LoadingUtils.shouldFinish){
			if (!phoneMode){
				if (mUnityPlayer != null) {
					mUnityPlayer.quit();
				}
				finish();
			}
		}

		if(VRConfigUtils.isPhoneHmdMode()){
			DismissPresentation();
		}
		Log.i("UnityNativeActivityPico", "unregisterDisplayListener");
		// onResume registers the listener again.
		displayManager.unregisterDisplayListener(mDisplayListener);

		if (VRConfigUtils.isVR9()){
			Log.i("UnityNativeActivityPico", "onPause get iLogicFlow = 1, VR9");
			QuasavexSDK.nativeawStopHeadTracker();
			QuasavexSDK.nativeDisableDevice();
			mUnityPlayer.pause();
			AvrAPI.setVrMode(this, false);
		}else {
			// Shell mode 1 pauses Unity only after twiceBackExit and then clears the flag. Other
			// shells pause unless force_cancel_unity_pause is 1.
			if (shellMode == 1 && twiceBackExited) {
				Log.i("UnityNativeActivityPico",
						"Shell onPause twiceBackExit mUnityPlayer.pause()");
				if (mUnityPlayer != null) {
					mUnityPlayer.pause();
				}
				twiceBackExited = false;
			} else if ((shellMode != 1) && (force_cancel_unity_pause != 1)) {
				Log.i("UnityNativeActivityPico",
						"Shell onPause shell_mode!=1)&&(force_cancel_unity_pause!=1)");
				if (mUnityPlayer != null) {
					mUnityPlayer.pause();
				}
			}
		}
		Log.d("UnityNativeActivityPico", "onPause break-point");

		if (!VRConfigUtils.isPhoneHmdMode() && (shellMode != 1)){
			DismissPresentation();
		}
	}

	/**
	 * Skipped in mirroring mode. Sends status, number and the first contact name, when there is
	 * one, as JSON to phoneStateCallback on HomeKeyReceiver.unityObjectName, but only when Unity
	 * exists and the name is non-empty. State 1 is sent as "status":"1".
	 */
	public void onPhoneStateChanged(int phoneState, String phoneNumber, List<String> contactNameList) {
		Log.d("UnityNativeActivityPico", "onPhoneStateChanged " + phoneState + phoneNumber);
		Log.d("UnityNativeActivityPico", HomeKeyReceiver.unityObjectName + "");
		if (VRDataUtils.isMirroringMode(UnityPlayerNativeActivityPico.this)){
			Log.d("UnityNativeActivityPico", "mirroring return");
			return;
		}
		final JSONObject jsonObject = new JSONObject();
		Log.d("UnityNativeActivityPico", contactNameList.size() > 0 ? contactNameList.get(0) : "no name here");
		try {
			jsonObject.put("status",  phoneState + "");
			jsonObject.put("phoneNumber", phoneNumber);
			if (contactNameList.size() > 0)
			{
				jsonObject.put("contactName", contactNameList.get(0));
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		if(mUnityPlayer != null && HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
			UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "phoneStateCallback", jsonObject.toString());
		}

	}

	/**
	 * An empty permissions array is a cancelled request and only returns. Otherwise configs are
	 * de-initialised, the phone-HMD toast is closed, and the READ_EXTERNAL_STORAGE result alone
	 * decides. The WRITE result is never read.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		Log.d("UnityNativeActivityPico", "onRequestPermissionsResult");

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(permissions != null && permissions.length == 0)
		{
			//do nothing
			Log.d("UnityNativeActivityPico", "invalid callback return");
			return;
		}
		QuasavexSDK.deInitConfigs();
		if (VRConfigUtils.isPhoneHmdMode()){
			finishToastActivity(activitypico);
		}
		for(int i = 0; i < permissions.length; i++){
			// Only the first entry (READ_EXTERNAL_STORAGE) decides. PERMISSION_GRANTED runs
			// create(); a denial finishes the activity.
			if(permissions[i].equals(storagePermissions[0])){
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					create();
					return;
				}
				Log.d("UnityNativeActivityPico", "onRequestPermissionsResult finish self");
				finish();
			}
		}
	}

	/**
	 * Checks permissions and may finally run create(), registers the display listener, lets
	 * checkThread wait, handles overlay permission, then restores brightness, levels and text.
	 * After that it sets orientation features once loading is over, resumes Unity and the
	 * presentations, and refreshes the boundary state.
	 */
	@Override
	protected void onResume() {
		Log.i("UnityNativeActivityPico", "onResume");
		super.onResume();

		// This is the VRDataUtils helper of the same name, not this class's own method.
		VRDataUtils.verifyStoragePermissions(this);
		if ((!created) && VRDataUtils.hasStoragePermission(this)){
			Log.d("UnityNativeActivityPico", "reinit");
			create();
		}
		// Display changes while paused were missed; registering an already registered listener
		// changes nothing.
		if (displayManager != null) {
			displayManager.registerDisplayListener(mDisplayListener, null);
		}
		checkThread.setNeedWait(true);
		// Without overlay permission the toast activity is shown and the settings screen opened;
		// its result arrives as request 110. Before API 23 (M) the permission does not exist.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.canDrawOverlays(this)){
			startToastActivity(this,null,null,null,null);	//启动弹窗
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent,110);
		}else {
			finishToastActivity(this);
		}
		if (VRConfigUtils.isBrightnessAdjustable() && !VRDataUtils.isMirroringMode(this)) {
			SysActivity.Pvr_setAPPScreen_Brightness(this, 0);
		}
		VRConfigUtils.restoreCpuGpuLevel();
		if (messageView != null) {
	        messageView.setTextColor(textColor);
    	}

		mainActivityPaused = false;
		isActivated = true;

		Log.i("UnityNativeActivityPico", (frameAnimation == null)?"onResume animation is null ":"onResume   animation is not null ");
		if ((frameAnimation == null) && !VRConfigUtils.isVR9()){
			if(VRConfigUtils.isPhoneHmdMode()){
				Log.i("UnityNativeActivityPico", "onResume, LG Platform, do nothing");
			}else {
				PvrManager.getInstance(this).setSystemFeatures(0, "1," + getWindow().getAttributes().getTitle().toString());
				boolean use_render_angle = VRConfigUtils.isUseRenderAngle();
				int tmp_angle = 0;
				if (!use_render_angle){
					// Only a setup direction of 180 gives 180. Every other value, 90 included,
					// falls to default and gives 0.
					int setupDirection = VRConfigUtils.getScreenSetupDirection();
					switch (setupDirection){
						default:
						case 0:
							tmp_angle = 0;
							break;
						case 180:
							tmp_angle = 180;
							break;
					}
				}else {
					// render angle index 0..3 maps to 0, 90, 180, 270 degrees
					int render_angle = VRConfigUtils.getRenderAngle();
					switch (render_angle){
						default:
						case 0:
							tmp_angle = 0;
							break;
						case 1:
							tmp_angle = 90;
							break;
						case 2:
							tmp_angle = 180;
							break;
						case 3:
							tmp_angle = 270;
							break;
					}
				}
				Log.i("UnityNativeActivityPico", "start seting ORIENTATION angle = " + tmp_angle);
				// With angle 90 and window title Main, feature 1 gets "90,SurfaceView--Main" and
				// feature 0 then gets "1,SurfaceView--Main".
				PvrManager.getInstance(UnityPlayerNativeActivityPico.this).setSystemFeatures(1,
						tmp_angle + ",SurfaceView--" + getWindow().getAttributes().getTitle().toString());
				PvrManager.getInstance(UnityPlayerNativeActivityPico.this).setSystemFeatures(0,
						"1,"  + "SurfaceView--" + getWindow().getAttributes().getTitle().toString());
			}
		}

		if (VRConfigUtils.isVR9()) {
			Log.i("UnityNativeActivityPico", "onResume get iLogicFlow = 1, VR9");
			if (mUnityPlayer != null) {
				mUnityPlayer.resume();
			}
			// While the loading layout is up, enabling the device is deferred by 6000 ms to
			// message 1, which also removes the animation.
			if (!loadingActive) {
				QuasavexSDK.nativeEnableDevice();
			} else {
				Message message = new Message();
				message.what = 1;
				mhandler.sendMessageDelayed(message, 6000);
			}
			QuasavexSDK.nativeawStartHeadTracker();
			AvrAPI.setVrMode(this, true);
		}

		if(mUnityPlayer != null){
			Log.i("UnityNativeActivityPico", "Notify Unity resume");
			mUnityPlayer.resume();
		}
		// Presentations are shown again here because phone-HMD pauses only hide them. Without
		// overlay permission on API 23 or later they stay hidden.
		if(virtualPresentation!= null && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(this)))
		{
			Log.i("UnityNativeActivityPico", "onResume mPresentation.show");
			virtualPresentation.show();
		}
		if(hmdPresentation != null  && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(this))) {
			Log.i("UnityNativeActivityPico", "onResume mHmdPresentation.show");
			hmdPresentation.show();
		}

		if(frameAnimation != null){
			Log.i("UnityNativeActivityPico", "onResume test");
			loadingUtils.changeSurface();
		}
		// The two global flags are combined bitwise: 1 & 1 gives 1, and 1 & 0 gives 0. This
		// replaces the value QuasaVexInit set, so the check below uses the current settings.
		globalBoundaryStatus = VRDataUtils
				.get2BGlobalBoundaryEnableStatus()
				& VRDataUtils.getGlobalBoundaryEnableStatus();

		Log.i("UnityNativeActivityPico", "globalBoundaryStatusToC = "
				+ VRDataUtils.getGlobalBoundaryEnableStatus());
		Log.i("UnityNativeActivityPico", "globalBoundaryStatusToB = "
				+ VRDataUtils.get2BGlobalBoundaryEnableStatus());
		Log.i("UnityNativeActivityPico", "globalBoundaryStatus = "
				+ globalBoundaryStatus);

		// Boundary work runs only when both statuses are nonzero. seeThroughExists is refreshed
		// here, and message 3 is posted after 500 ms if the head 6dof was reset or the 6dof
		// service stopped.
		if ((globalBoundaryStatus != 0) && (appBoundaryStatus != 0)) {
			seeThroughExists = VRDataUtils.getSeeThroughSettingExist();

			boolean isHead6dofReset = SysActivity.isHead6dofReset(this);
			boolean service6dofStopped = SysActivity
					.isService6dofStopped(this);
			if ((isHead6dofReset) || (service6dofStopped)) {
				Log.i("UnityNativeActivityPico", "Boundary isHead6dofReset = ,"
						+ isHead6dofReset);
				Log.i("UnityNativeActivityPico",
						"Boundary service6dofStopped = ,"
								+ service6dofStopped);
				Message message = new Message();
				message.what = 3;
				mhandler.sendMessageDelayed(message, 500);
			} else {
				Log.i("UnityNativeActivityPico",
						"Boundary isHead6dofReset = " + isHead6dofReset
								+ ", service6dofStopped = " + service6dofStopped
								+ ".");
			}
		}

	}


	/**
	 * Uses the same gating as onPhoneStateChanged and passes smsData unchanged to
	 * smsReceivedCallback as JSON text.
	 */
	public void onSmsReceived(JSONObject smsData) {
		Log.d("UnityNativeActivityPico", "onSmsReceived " + smsData);
		Log.d("UnityNativeActivityPico", HomeKeyReceiver.unityObjectName + "");
		if (VRDataUtils.isMirroringMode(UnityPlayerNativeActivityPico.this)){
			Log.d("UnityNativeActivityPico", "mirroring return");
			return;
		}
		if(mUnityPlayer != null && HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
			UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "smsReceivedCallback", smsData.toString());
		}

	}

	@Override
	protected void onStart() {
		Log.d("UnityNativeActivityPico", "onStart");
		super.onStart();
		boolean toastNow = VRDataUtils.isVRShellDisplayExist(displayManager);
		// In shell mode 1, when a VR shell display exists, this activity is made the top app.
		if ((shellMode == 1) && toastNow) {
			Log.i("UnityNativeActivityPico",
					"Shell onStart isVRShellDisplayExist = " + toastNow);
			VRDataUtils.setTopApp(this);
		}

	}

	@Override
	protected void onStop() {
		Log.i("UnityNativeActivityPico", "onStop");
		// The inverse of onPause, which clears the wait flag. checkThread is set to wait again
		// here.
		if(checkThread != null){
			checkThread.setNeedWait(true);
		}
		// Shell mode 1 pauses Unity and the ATW thread and dismisses presentations here, because
		// its onPause skips these steps.
		if (shellMode == 1) {
			Log.i("UnityNativeActivityPico",
					"Shell onStop shell_mode mUnityPlayer.pause()");
			if (mUnityPlayer != null) {
				mUnityPlayer.pause();
				QuasavexSDK.PauseATWThread();
			}

			DismissPresentation();
		}
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In phone-HMD mode touch events are consumed and dropped.
		if (VRConfigUtils.isPhoneHmdMode()){
			return true;
		}
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only TRIM_MEMORY_RUNNING_CRITICAL reaches Unity as low memory. Other trim levels are
		// handled only by the default handler.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (mUnityPlayer != null) {
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
	}

	/**
	 * By operator precedence the test is frameAnimation non-null and either pico loading or user
	 * loading. With user loading and the animation running, it draws black; after message 1 it
	 * does nothing.
	 */
	public void resumeSurface() {
		if (((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading()) && (frameAnimation != null)) ||
				(frameAnimation != null) && (loadingUtils.isUserLoading())) {
			frameAnimation.drawblack();
		}
	}

	/**
	 * Both permissions are requested together, but only index 0 is checked in
	 * onRequestPermissionsResult.
	 */
	private static String[] storagePermissions = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	/**
	 * Request code passed to requestPermissions. onRequestPermissionsResult does not compare
	 * against it.
	 */
	public static final int REQUEST_EXTERNAL_STORAGE = 0;

	/**
	 * Runs only when both boundary statuses are nonzero. mustdisplay posts message 4 after 500 ms
	 * if a dialog state is 0 or more. Otherwise message 3 is posted when the head 6dof was reset
	 * or the service stopped. Both messages act only if seeThroughExists.
	 */
	public void startBoundarySetting(boolean mustdisplay) {
		int dialogShow = QuasavexSDK.GetDialogState();
		Log.i("UnityNativeActivityPico", "startBoundarySetting dialogShow = "
				+ dialogShow + ", forcestart=" + mustdisplay);
		if ((globalBoundaryStatus != 0) && (appBoundaryStatus != 0)) {
			boolean isHead6dofReset = SysActivity.isHead6dofReset(this);
			boolean service6dofStopped = SysActivity
					.isService6dofStopped(this);
			if (mustdisplay) {
				if (dialogShow < 0) {
					Log.i("UnityNativeActivityPico",
							"startBoundarySetting dialog not show,do nothing");
					return;
				} else {
					Log.i("UnityNativeActivityPico",
							"startBoundarySetting sendMessageDelayed 4");
					Message message = new Message();
					message.what = 4;
					mhandler.sendMessageDelayed(message, 500);
				}
			} else {
				Log.i("UnityNativeActivityPico",
						"startBoundarySetting do nothing ,isHead6dofReset = "
								+ isHead6dofReset
								+ ", service6dofStopped = "
								+ service6dofStopped + ".");
				if ((isHead6dofReset) || (service6dofStopped)) {
					Log.i("UnityNativeActivityPico",
							"startBoundarySetting sendMessageDelayed 3");
					Message message = new Message();
					message.what = 3;
					mhandler.sendMessageDelayed(message, 500);
				} else {
					Log.i("UnityNativeActivityPico",
							"startBoundarySetting no property matched,do nothing");
					return;
				}
			}

		}

	}

	/**
	 * Sets a flag that the next onPause reads in shell mode 1 to pause Unity, then clears it.
	 */
	protected void twiceBackExit() {
		Log.i("UnityNativeActivityPico", "Shell twiceBackExit");
		twiceBackExited = true;
	}

	/**
	 * checkSelfPermission and requestPermissions need API 23, so onCreate calls this only from M
	 * upward. When the permission is not yet granted, create() waits for
	 * onRequestPermissionsResult. Any exception is printed and create() does not run.
	 */
	public void verifyStoragePermissions(Activity activity) {
		try {
			int permission = activity
					.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
			if (permission != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(storagePermissions,
						REQUEST_EXTERNAL_STORAGE);
			} else {
				Log.i("UnityNativeActivityPico",
						"has android.permission.READ_EXTERNAL_STORAGE this");
				create();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void vrshellGoto2D() {
		Log.i("UnityNativeActivityPico", "Shell vrshellGoto2D");
		// Only shell mode 1 pauses Unity and dismisses presentations. Other modes only log.
		if (shellMode == 1) {
			if (mUnityPlayer != null) {
				mUnityPlayer.pause();
				DismissPresentation();
			}

		}

	}
	/**
	 * A value of 1 keeps Unity running through onPause for shell modes other than 1.
	 */
	private int force_cancel_unity_pause = -1;
	/**
	 * Null when no presentation exists. In phone-HMD mode the objects survive DismissPresentation,
	 * only hidden, so onResume can show them again.
	 */
	ExternalDislay hmdPresentation;
	ExternalDislay virtualPresentation;
	/**
	 * One holder field for both presentations, replaced on each CreatePresentation that shows a
	 * presentation.
	 */
	SurfaceHolder surfaceHolder;
	DisplayManager displayManager;
	private boolean twiceBackExited = false;
	/**
	 * Created in create(). onDestroy checks for null because create() may never have run.
	 */
	private PvrClient pvrClient = null;
	/**
	 * Null until create(). resumeSurface, PauseSurface and message handling call it without a null
	 * check, so they rely on create() having run.
	 */
	public LoadingUtils loadingUtils = null;
	private PvrClient.CheckThread checkThread = null;
	/**
	 * Set only for splash_mode 2. Hiding and showing it means switching its text colour between
	 * backgroundColor and textColor.
	 */
	TextView messageView;
	/**
	 * Refreshed in onResume only while boundaries are enabled. It gates the key handling and
	 * messages 3 and 4.
	 */
	private boolean seeThroughExists = false;

	int backgroundColor = Color.BLACK;
	int textColor = Color.WHITE;
    /**
     * Stores the bound interface in the static verifyService, reachable through getVerifyService.
     */
    ServiceConnection verifyConnection = new ServiceConnection() {
        @Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			verifyService = IVerify.Stub.asInterface(iBinder);
			Log.d("UnityNativeActivityPico", "connect ok");
		}

        @Override
		public void onServiceDisconnected(ComponentName componentName) {
			verifyService = null;
			Log.d("UnityNativeActivityPico", "disconnected");
		}
	};

	/**
	 * dispatchMessage first calls super, which hands the message to handleMessage, and then
	 * switches on msg.what. 1 ends loading, 2 re-adds the loading layout, 3 and 4 open the
	 * see-through setting, and other ids do nothing here.
	 */
	public class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what) {
				// Whatever path runs, the case ends by clearing isunitylogo and
				// LoadingUtils.shouldFinish, so the back key and onPause stop finishing the
				// activity.
				case 1:
					if (VRConfigUtils.isPhoneHmdMode()){
						QuasavexSDK.isunitylogo = false;
						Log.i("UnityNativeActivityPico", "PauseSurface, LG Platform, do nothing");
					}else {
						if (VRConfigUtils.isVR9()) {
							Log.d("UnityNativeActivityPico", "VR9 handle message 1, animation is " + frameAnimation);
							QuasavexSDK.isunitylogo = false;
							if (frameAnimation != null) {
								frameAnimation.stop();
								rootLayout.removeView(loadingLayout);
								frameAnimation.bgrecyle();
								frameAnimation = null;
								System.gc();
							}else {
								Log.d("UnityNativeActivityPico", "VR9 handle message 1, animation is null!");
							}
							// Enables the device that onResume deferred while the loading layout
							// was up.
							if (loadingActive) {
								QuasavexSDK.nativeEnableDevice();
								loadingActive = false;
							}

						} else {
							// Non-VR9 builds with loading enabled get the same feature writes as
							// onResume: feature 0 with "1," plus the title, feature 1 with the
							// angle, then feature 0 with "1,SurfaceView--" plus the title.
							if ((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading()) || loadingUtils.isUserLoading()) {
								Log.i("UnityNativeActivityPico", " start setting vrmode VR ");
								QuasavexSDK.isunitylogo = false;
								PvrManager pvrManager = PvrManager.getInstance(UnityPlayerNativeActivityPico.this);
								pvrManager.setSystemFeatures(0,
										"1" + "," + getWindow().getAttributes().getTitle().toString());
								int tmp_angle = 0;
								boolean use_render_angle = VRConfigUtils.isUseRenderAngle();
								if (!use_render_angle) {
									// Only 180 gives 180. Any other setup direction gives 0.
									int setupDirection = VRConfigUtils.getScreenSetupDirection();
									switch (setupDirection) {
										default:
										case 0:
											tmp_angle = 0;
											break;
										case 180:
											tmp_angle = 180;
											break;
									}
								} else {
									// render angle index 0..3 maps to 0, 90, 180, 270 degrees
									int render_angle = VRConfigUtils.getRenderAngle();
									switch (render_angle) {
										default:
										case 0:
											tmp_angle = 0;
											break;
										case 1:
											tmp_angle = 90;
											break;
										case 2:
											tmp_angle = 180;
											break;
										case 3:
											tmp_angle = 270;
											break;
									}
								}

								Log.i("UnityNativeActivityPico", "start seting  ORIENTATION  " + tmp_angle);
								pvrManager.setSystemFeatures(1,
										tmp_angle + ",SurfaceView--" + getWindow().getAttributes().getTitle().toString());
								pvrManager.setSystemFeatures(0,
										"1" + ",SurfaceView--" + getWindow().getAttributes().getTitle().toString());
								Log.i("UnityNativeActivityPico", " end setting vrmode VR and ORIENTATION " + tmp_angle);
							} else {
								Log.i("berton", "finish .....");
							}

							if (frameAnimation != null) {
								frameAnimation.stop();
								rootLayout.removeView(loadingLayout);
								frameAnimation.bgrecyle();
								frameAnimation = null;

								System.gc();
							} else {
								Log.e("UnityNativeActivityPico", "msg 1 received, but animation is null.");
							}
						}
					}

					QuasavexSDK.isunitylogo = false;
					LoadingUtils.shouldFinish = false;
					break;
				case 2:
					// Re-adds the loading layout only when a loading mode is on.
					if ((loadingUtils.isLoadingEnable() && loadingUtils.isPicoLoading())||loadingUtils.isUserLoading()) {
						rootLayout.addView(loadingLayout);
					}
					break;
				case 3:
					if(seeThroughExists){
						// Opens the see-through setting through the first stored activity, using
						// the overload without an extra type.
						VRDataUtils.Pvr_callSeeThroughSetting(activitypico);
					}
					break;
				case 4:
					if(seeThroughExists){
						// Same call as message 3 but with extra type 2, the value onKeyUp uses for
						// its third key.
						VRDataUtils.Pvr_callSeeThroughSetting(activitypico, 2);
					}
					break;
			}
		}
	}
	/**
	 * Listener registered in QuasaVexInit and onResume and unregistered in onPause. Added displays
	 * may get a virtual presentation, and removing the last added display dismisses presentations.
	 */
	public DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
		@Override
		public void onDisplayAdded(int displayId) {
			Log.i("UnityNativeActivityPico", "onDisplayAdded displayId = " + displayId);
			currentDisplayId = displayId;
			Pvr_setMonoPresentation();
		}

		@Override
		public void onDisplayChanged(int displayId) {
			Log.i("UnityNativeActivityPico", "onDisplayChanged displayId = " + displayId);
		}

		@Override
		public void onDisplayRemoved(int displayId) {
			Log.i("UnityNativeActivityPico", "onDisplayRemoved displayId = " + displayId);
			if(currentDisplayId != displayId){
				Log.i("UnityNativeActivityPico", "onDisplayRemoved Failed cur_displayID = " + currentDisplayId);
			}else {
				try{
					// Waits 10 ms on the listener's thread before dismissing. An interrupt is
					// printed and the dismiss still happens.
					Thread.sleep(10);
				}catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				DismissPresentation();
			}
		}
	};

	public static int bypass_presentation = -1;
	/**
	 * True from onResume until onPause.
	 */
	public static boolean isActivated = false;

	/**
	 * Static but replaced on every QuasaVexInit call, so it holds the handler of the latest
	 * instance.
	 */
	public static MyHandler mhandler = null;
	public static UnityPlayerNativeActivityPico activitypico = null;

	/**
	 * These wrappers pass straight through to VRDataUtils. onResume starts the toast with four
	 * null texts while the overlay permission is missing.
	 */
	public static void finishToastActivity(Activity activity){VRDataUtils.finishToastActivity(activity);}
	public static void startToastActivity(Activity activity, String firstText, String secondText, String thirdText, String fourthText){VRDataUtils.startToastActivity(activity, firstText, secondText, thirdText, fourthText);}

	/**
	 * Null until the verify service connects and again after it disconnects.
	 */
	public static IVerify getVerifyService() {
		return verifyService;
	}

	/**
	 * Attached to presentation surfaces shown by CreatePresentation. Only surfaceCreated acts, by
	 * calling nativeDisplayAdded.
	 */
	public SurfaceHolder.Callback surfaceCB = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i("UnityNativeActivityPico", "surfaceChanged");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("UnityNativeActivityPico", "surfaceCreated");
			QuasavexSDK.nativeDisplayAdded();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("UnityNativeActivityPico", "surfaceDestroyed");
		}
	};
}
