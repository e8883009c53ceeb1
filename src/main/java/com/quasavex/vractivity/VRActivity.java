/*
 * Shows a full-screen surface whose rendering is done in native code, reached through a handle
 * that onCreate fetches once. Each lifecycle callback and each surface callback passes that handle
 * to its matching native method. None of them can run usefully before onCreate stores the handle.
 * System bars are hidden on create and again on every resume. setRt decodes a bitmap from a fixed
 * path and uploads it into the texture currently bound in GL.
 */
package com.quasavex.vractivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import javax.microedition.khronos.opengles.GL10;

import com.brilerel.vrlib.QuasavexSDK;

public class VRActivity extends Activity implements SurfaceHolder.Callback{
	/**
	 * Set once in onCreate and passed unchanged to every native method in this class.
	 */
	public long nativePtr; 
	protected SurfaceView MySurfaceView;
	static String bitmapPath = "/sdcard/input.bmp";
	public Bitmap bt;
	
	/**
	 * The log lines before and after the native call bracket it. If only the first line appears,
	 * the push did not return.
	 */
	public void RenderEventPush(int event){
		Log.d("VRActivity","UER_EVENT1 "+event);
		nativeRenderEventPush(this.nativePtr, event);
		Log.d("VRActivity","UER_EVENT2 "+event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("VRActivity", "  onCreate begin! "+ QuasavexSDK.getSDKVersion());
		LinearLayout mainLayout = new LinearLayout(this);
		LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainLayout.setBackgroundColor(Color.WHITE);		
		MySurfaceView = new SurfaceView(this);
		// Registering this activity as the holder's callback makes the three surface methods below
		// run when the surface is created, resized and destroyed.
		MySurfaceView.getHolder().addCallback(this);
		LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainLayout.addView(MySurfaceView,params2);
		setContentView(mainLayout,mainLayoutParams);
        MySurfaceView.requestFocus();
        // Fetched after the view is attached, and before any surface callback can forward it.
        this.nativePtr = getNativePtr();
		hideBottomUIMenu();
		Log.i("VRActivity", "  onCreate end!");
	}
	
    @Override  
    protected void onDestroy() {  
        Log.i("VRActivity", "  onDestroy begin!");  
        nativeDestroy(this.nativePtr);  
        Log.i("VRActivity", "  onDestroy end!");  
        super.onDestroy();  
    }  
	
	@Override
	protected void onPause() {
        Log.i("VRActivity", "  onPause begin!");
        // Native pausing runs before the platform's own pause. On resume the order is reversed:
        // the platform runs first, then the native side.
        nativePause(nativePtr);
        Log.i("VRActivity", "  onPause end!");
        super.onPause();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
        Log.i("VRActivity", "  onResume begin!");
        nativeResume(this.nativePtr);
		// Re-applied on every resume, not only at create, so the bars are hidden again each time
		// the activity comes back.
		hideBottomUIMenu();
        Log.i("VRActivity", "  onResume end!");
	}
		
	@SuppressLint("NewApi")
	protected void hideBottomUIMenu() {
        // API 12 to 18 hide the navigation and status bars. API 19 and above use immersive sticky,
        // so bars swiped into view hide again. API 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
  		          | View.SYSTEM_UI_FLAG_FULLSCREEN
  		          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("VRActivity", "  surfaceChanged begin!");
		nativesurfaceChanged(this.nativePtr);
		Log.i("VRActivity", "  surfaceChanged end!");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("VRActivity", "  surfaceCreated begin!");
		nativesurfaceCreated(this.nativePtr);
		Log.i("VRActivity", "  surfaceCreated end!");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("VRActivity", "  surfaceDestroyed begin!");
		nativesurfaceDestroyed(this.nativePtr);
		Log.i("VRActivity", "  surfaceDestroyed end!");
	}

	public void setRt(){
		// The decoded bitmap stays in bt after the upload.
		bt = BitmapFactory.decodeFile(bitmapPath);
        if (bt == null) {
            Log.d("xx", " " + bitmapPath + " open failed");
            // Nothing to upload: the texture keeps what it held.
            return;
        }
        else {
            Log.d("xx", " " + bitmapPath + " open succussed");
        }
        // Uploads into mip level 0 of the currently bound 2D texture, with border 0. The caller's
        // thread must have a current GL context and a bound texture.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D , 0, bt, 0);
	
	}
	
	public native String stringFromJNI();
	public native long getNativePtr();
	public native void nativeDestroy(long nativePtr);
	public native void nativePause(long nativePtr);
    public native void nativeResume(long nativePtr);
	public native void nativesurfaceCreated(long nativePtr);
	public native void nativesurfaceDestroyed(long nativePtr);
	public native void nativesurfaceChanged(long nativePtr);
	public native void nativesurTouchEvent(long nativePtr);
	public native void nativeSetMultisamples(long nativePtr, int multisamples);
	public native void nativeRenderEventPush(long nativePtr, int event);
}
