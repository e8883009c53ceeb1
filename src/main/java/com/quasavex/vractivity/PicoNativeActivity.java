/*
 * Hosts a native activity that builds a guardian boundary object in onCreate and hands key
 * presses, resume and some handler messages to it. onCreate runs QuasaVexInit, so the key and
 * resume callbacks rely on it having run first. Key code 1001 is rewritten before normal dispatch.
 * Key down and key up go to the boundary first, and reach the platform only if the boundary does
 * not consume them.
 */
package com.quasavex.vractivity;

import android.app.NativeActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.brilerel.vrlib.QuasavexSDK;
import com.brilerel.vrlib.VRGuardianSystem;
import com.brilerel.vrlib.VRResUtils;

public class PicoNativeActivity extends NativeActivity {
	
	public static MyHandler mHandler = null;
	public static PicoNativeActivity activitypico = null;
	public VRGuardianSystem vrBoundary = null;

	public void QuasaVexInit()
	{
		mHandler = new MyHandler();
		// Only the first instance is stored here, and later instances leave it as it is, but
		// mHandler is replaced on every call.
		if(activitypico == null)
		{
			activitypico = this;
		}
		VRResUtils.loadRes(this);
		vrBoundary = new VRGuardianSystem(this);
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	  int action = event.getAction();
	  // Remap key code 1001 to KEYCODE_BUTTON_A (96)
	  if(event.getKeyCode() == 1001) {
		  // The new event carries only the action and the new code, not the original's timing,
		  // repeat count or meta state.
		  event = new KeyEvent(action, 96);
          return super.dispatchKeyEvent(event);
	  }
      return super.dispatchKeyEvent(event);
  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuasaVexInit();
	 }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK && QuasavexSDK.isunitylogo)
        {
              finish();
        }
        // Returning true here skips the platform's own handling of the key.
        if (vrBoundary.handleKeyDownEvent(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (vrBoundary.handleKeyUpEvent(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        vrBoundary.onResume();
    }
    
    public class MyHandler extends Handler {  
        @Override
        public void dispatchMessage(Message msg) {    
          // Normal handling runs first. Then messages whose what is 3 or 4 are resent as empty
          // messages to the boundary's own handler. Any other value, or a null boundary or
          // handler, sends nothing further.
          super.dispatchMessage(msg);  
          // Forward boundary messages 3 and 4 to the guardian system's handler
          switch (msg.what) {
              case 3:{
                  if(vrBoundary != null && vrBoundary.getmHandler() != null){
                	  vrBoundary.getmHandler().sendEmptyMessage(3);
                      break;
                  }else
                  {
                	  break;
                  }
              }
            case 4:{
                  if(vrBoundary != null && vrBoundary.getmHandler() != null){
                      vrBoundary.getmHandler().sendEmptyMessage(4);
                      break;
                  }else
                  {
                      break; 
                  }
              }
          }
        }  
    }
 }
