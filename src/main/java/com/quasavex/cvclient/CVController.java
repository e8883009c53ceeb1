/*
 * Wraps one controller, chosen by serialNum, and caches its state from ControllerClient so callers
 * can poll its buttons, touchpad, trigger, battery and pose. updateConnectState refreshes the
 * device type, connection state and ability. updateData then reads the sensor and key arrays,
 * handles long and short home presses and held volume keys, and computes orientation and position.
 * It returns early while the controller is disconnected. A pose is read straight from the sensor
 * only when ability is not 1 and the hand sensor state is nonzero; otherwise the QuasavexSDK arm
 * model computes it. getDataPredict and set2sdk read predicted or fixed sensor state on demand.
 */
package com.quasavex.cvclient;

import android.content.Context;
import android.util.Log;

import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.brilerel.vrlib.QuasavexSDK;

public class CVController 
{
    private final String TAG = "CVController";

    /**
     * These connection states are compared with the result of
     * ControllerClient.getControllerConnectionState, and every check tests only for DISCONNECT, so
     * any other value lets the getters and updateData work.
     */
    public static final int DISCONNECT = 0;
    public static final int CONNECT = 1;
    /**
     * Hold time in milliseconds that separates a long home press (recenter) from a short one
     * (launcher).
     */
    private final long recenterDelay = 500 ;//ms
	
	/**
	 * getDataPredict sets this false and does not restore it; while it is false, updateData skips
	 * the sensor query and uses an all-zero pose.
	 */
	public boolean autoUpdate = true;
	/**
	 * Chooses whether updateData passes the head pose to getControllerSensorState.
	 */
	public boolean useHeadSensor = true;
	protected int serialNum ;
	private boolean homeButton;
	private boolean appButton;
	private boolean clickButton;
	private boolean volumeUpButton;
	private boolean volumeDownButton;
	private boolean buttonAXState;
	private boolean buttonBYState;
	private boolean buttonLGState;
	private boolean buttonRGState;
	private int triggerNum ;
    private boolean lastHomeButton;
    private boolean homeHandled;

	private int touchPadX;
	private int touchPadY;
	private int deviceType;
	private int batteryLevel;
	/**
	 * updateData replaces this with QuasavexSDK.GetMainSensor on each call, so it may become null;
	 * its indices 4 to 6 are added to the arm-model position.
	 */
	protected float[] headSensor = new float[]{0,0,0,0,0,0,0};
	private float[] controllerSensor;
	private float[] acceleration;
	private float[] angularVelocity;
	private int[] keyEvents;
	private int[] cv2KeyEvents;
	private float neckOffset;
	protected int state = DISCONNECT;
	/**
	 * Read only when the controller connects; the value 1 forces the arm-model path in updateData.
	 */
	protected int ability;
	private int handness;
	/**
	 * Zero forces the arm-model path even when ability is not 1.
	 */
	private int handSensorState = 0;

	/**
	 * The getters return these arrays themselves, not copies.
	 */
	private float [] orientation = new float[]{0,0,0,0};
	private float [] position = new float[]{0,0,0};
	
	private Context context;
	
    // 音量的手柄按压计数
	private final int VOLUMEHOLDCOUNT = 10;
	private int volumeUpHoldCount = 0;
	private int volumeDownHoldCount = 0;

    /**
     * Time in milliseconds of the last home press or release, used to measure how long the key is
     * held.
     */
    private long lastHomeTime = 0;
    private long currentTime = 0;
    private boolean homeKeyEnabled;
	/**
	 * Gates only the launcher start on a short press; a long press still recenters when this is
	 * false.
	 */
	public void CVControllerSetIsEnbleHomeKey(boolean value){
		this.homeKeyEnabled = value;
	}
	/**
	 * These arm-model inputs go to QuasavexSDK.setArmModelParameter on the arm-model path of
	 * updateData.
	 */
	private int gazeType = 1;
	private float armModelD = 0;
	private float armModelE = 0;
	private float armModelF = 15;
	private int armJoint = 0;      //0:POINTER, 1:WRIST, 2:ELBOW, 3:SHOULDER

	public int GetArmJoint(){
		return this.armJoint;
	}
	/**
	 * Builds a new array of d, e, f on each call, so editing it leaves the model unchanged.
	 */
	public float[] GetArmModelParm(){
		return new float[]{this.armModelD,this.armModelE,this.armModelF};
	}
	public int GetGazeType(){
		return this.gazeType;
	}
	public void SetArmJoint(int armJoint){
		this.armJoint = armJoint;
	}
	public void SetArmModelParm(float d, float e, float f){
		this.armModelD = d;
		this.armModelE = e;
		this.armModelF = f;
	}
	public void SetGazeType(int gazeType){
		this.gazeType = gazeType;
	}
	/**
	 * The context is used only for volume changes; with a null context those are skipped.
	 */
	public CVController(Context context){
		this.context = context;
		this.homeKeyEnabled = true;  //defualt is true
	}

	public int get6DofAbility()
	{
		return ability;
	}
	/**
	 * Stays null until updateData has run while the controller is connected.
	 */
	public float[] getAcc()
	{
		return acceleration ;
	}
	public float[] getAgl()
	{
		return angularVelocity ;
	}
	public int getBatteryLevel()
	{
		return batteryLevel;
	}
	
	/**
	 * Returns false while disconnected; the AX, BY, LG and RG states are refreshed only for
	 * CV2-type devices.
	 */
	public boolean getButtonState(ButtonNum num)
	{
	    if (state == DISCONNECT)
	        return false;
        
        switch(num)
	    {
	    case home:
	       return homeButton;
        case app:
            return appButton;
        case click:
            return clickButton;
        case volumeUp:
            return volumeUpButton;
        case volumeDown:
            return volumeDownButton;
        case buttonAX:
            return buttonAXState;
        case buttonBY:
            return buttonBYState;
        case buttonLG:
            return buttonLGState;
        case buttonRG:
            return buttonRGState;
        default :
            break;
	    }
	    return false;
	}
	
	public int getConnectState()
	{
		return state;
	}
	//预测controller数据
	public float[] getDataPredict(float time){
		// Side effect: later updateData calls stop querying the sensor until autoUpdate is set
		// true again.
		autoUpdate = false;
		float[] head = QuasavexSDK.GetMainSensor();
		float[] controllerdata = new float[7];
		if (head == null) {
			PLOG.I(TAG, "getDataPredict head sensor is null");
			return controllerdata;
		}
		switch (deviceType) {
		case CVControllerManager.CV2_TYPE:
			// CV2 devices take the head pose and time through a separate setter and are then
			// queried by serial number.
			ControllerClient.SetHeadDataAndPreTime(head, time);
			controllerdata = ControllerClient.getControllerSensorStateWithHeadDataAndPreTime(serialNum);
			break;
		default:
			// Other devices get the head position components negated before the prediction call;
			// this changes the head array itself.
			head[4] = -head[4];
			head[5] = -head[5];
			head[6] = -head[6];
			controllerdata = ControllerClient.getControllerSensorStatePredict(serialNum,head,time);
			break;
		}
		PLOG.D(TAG, controllerdata[0] + " " + controllerdata[1] + " " + controllerdata[2] + " " + controllerdata[3] + " " + controllerdata[4] + " " +controllerdata[5] + " " + controllerdata[6]);
    	// Scales the position by 1/1000, so 250 becomes 0.25; the log line above prints the
    	// unscaled values.
    	controllerdata[4] = controllerdata[4]/1000.0f;
    	controllerdata[5] = controllerdata[5]/1000.0f;
    	controllerdata[6] = controllerdata[6]/1000.0f;
		return controllerdata;
	}

	public int getDeviceType() {
		return deviceType;
	}
	
	public int getHandness()
	{
		return handness;
	}
	
	public float[] getOrientation()
	{
	    return orientation;
	}
	
	public float[] getPosition()
	{
	    return position;
	}
	
	public int  getSerialNum()
	{
		return this.serialNum;
	}
	
	public int[] getTouchPad()
	{
		return new int[]{touchPadX,touchPadY};
	}
	
	/**
	 * Reports 0 while disconnected, whatever was last read.
	 */
	public int getTriggerNum()
	{
	    if (state == DISCONNECT)
	        return 0;
		return triggerNum;
	}	
	
	public void  resetSensor()
	{
	    if (state == DISCONNECT)
	        return;
	    
	    PLOG.I(TAG, "controller" + serialNum + " resetSensor");
		// Resets the headset sensor with fixed options, then the controller's own sensor state.
		QuasavexSDK.resetSensorWithOption(0, 1, 1);
		ControllerClient.resetControllerSensorState(serialNum);
	}
	
	/**
	 * Pushes this controller's fixed sensor pose and a button mask to setReinPosition; while
	 * disconnected it pushes rotation (0,0,0,1) at the origin with the flag false and no buttons.
	 */
	public void set2sdk()
	{
	    if (state == DISCONNECT)
	    {
	        QuasavexSDK.setReinPosition(
            0 ,
            0 ,
            0 ,
            1 ,
            0, 
            0, 
            0, 
            serialNum, 
            false, 0x0);
	        return;
	    }
	            
		float [] data = ControllerClient.getControllerFixedSensorState(serialNum); 
		// Bit 0x4 marks app and bit 0x8 marks click; with both pressed the mask is 0xC.
		int buttonState = 0x0;
		if (appButton)
		    buttonState |= 0x4;
		if (clickButton)
            buttonState |= 0x8;
		PLOG.D(TAG, "set2sdk  "+ serialNum + " : " + data[4] +"  "+data[5] +"  "+data[6]);
       
		QuasavexSDK.setReinPosition(
				data[0] ,
				data[1] ,
				data[2] ,
				data[3] ,
				data[4] , 
				data[5] , 
				data[6] , 
				serialNum, 
				true, buttonState);
        
	}
	
	public void	setHandness(int handness)
	{
		this.handness = handness; 
	}
	
	public void setHandSensorState(int state)
	{
		this.handSensorState = state;
	}
	
	public void setHeadSensor(float x, float y, float z,
			float w, float px, float py, float pz) {
		// The next updateData overwrites this with the pose from QuasavexSDK.
		this.headSensor = new float[]{x,y,z,w,px,py,pz};
	}
	
	public void setVibrateStrength(int i) {
	    if (state == DISCONNECT)
	        return;
	    
		ControllerClient.vibrateControllerStrength(serialNum, i);
	}
	
	/**
	 * state starts as DISCONNECT, so this must run before updateData returns any data; when the
	 * controller is not connected, ability keeps its previous value.
	 */
	public void	updateConnectState()
	{
		deviceType = ControllerClient.getType();
		Log.d(TAG, "deviceType = "+ deviceType);
		this.state = ControllerClient.getControllerConnectionState(serialNum);
		Log.d(TAG, "serialNum = " + serialNum + " state " + this.state);
		if (this.state == CONNECT)
		{
			this.ability = ControllerClient.getControllerAbility(serialNum);
			PLOG.D(TAG , "controller "+ serialNum+ " ability " + this.ability);
		}	
	}
	
	/**
	 * Reads sensor, IMU and key data first, because the home, volume and pose logic below all
	 * depend on them.
	 */
	public void	updateData()
	{
	    if (state == DISCONNECT)
	        return;
	        
		PLOG.D( TAG  , "controller"+serialNum+" updateData");
		
		headSensor = QuasavexSDK.GetMainSensor();
		
		if (autoUpdate)
		{   
		    if (useHeadSensor)
		    {
		        PLOG.D(TAG, "useHeadSensor");
		        controllerSensor = ControllerClient.getControllerSensorState(serialNum,headSensor);
		    }
			else
			    controllerSensor = ControllerClient.getControllerSensorState(serialNum);
		}
		else
		{
		    // With no sensor query, the direct path yields a zero pose and the arm model receives
		    // a zero rotation.
		    controllerSensor = new float[]{0,0,0,0,0,0,0};
		}
		
		acceleration = ControllerClient.getControllerAcceleration(serialNum) ;
		angularVelocity = ControllerClient.getControllerAngularVelocity(serialNum) ;
		
	
		// Key array layout: 0 and 1 are touchpad X and Y; 2 to 6 are home, app, click, volume up
		// and volume down, where 1 means pressed; 7 is the trigger; 8 is the battery.
		keyEvents = ControllerClient.getControllerKeyEvent(serialNum);
		
		
		currentTime = System.currentTimeMillis();
		
		// Saved before being overwritten so the branches below can detect press and release edges.
		lastHomeButton = homeButton;
		touchPadX = keyEvents[0];
		touchPadY = keyEvents[1];
		homeButton = keyEvents[2] == 1? true : false;
		appButton = keyEvents[3] == 1? true : false;
		clickButton = keyEvents[4] == 1? true : false;
		volumeUpButton = keyEvents[5] == 1? true : false;
		volumeDownButton = keyEvents[6] == 1? true : false;
		triggerNum = keyEvents[7];
		batteryLevel = keyEvents[8];
		
		// home按键长短按判断：长按重置传感器，短按启动launcher
        // 开始按压：记录时间
        // 持续按压：超过recenterDelay则重置传感器（只处理一次）
        // 抬起：按压时间短于recenterDelay则启动launcher
        PLOG.D(TAG, "controller"+serialNum+" checkHomeButton");
        // Press edge: start timing and re-arm the long-press action.
        if (!lastHomeButton && homeButton)
        {
            lastHomeTime = currentTime;
            homeHandled = false;
        }
        else if (homeButton && lastHomeButton)
        {
            // Long press: if the key is pressed at t=1000 and still held at t=1500, resetSensor
            // runs; homeHandled keeps it to once per press.
            if ((currentTime - lastHomeTime) >= recenterDelay && !homeHandled)
            {
                resetSensor();
                homeHandled = true;
            }
        }
        else if (!homeButton && lastHomeButton)
        {
            // A release before 500 ms counts as a short press; a release after a long press does
            // nothing beyond resetting the timer.
            if ((currentTime - lastHomeTime) < recenterDelay)
            {
            	if(this.homeKeyEnabled){
            		ControllerClient.startLauncher();
            	}
               
            }
            lastHomeTime = currentTime;
            homeHandled = false;
        }
				
		PLOG.D(TAG, "controller"+serialNum+" checkVolumeButton");
		// 按住音量键则改变音量
		if (volumeUpButton)
			volumeUpHoldCount++;
		else
			volumeUpHoldCount = 0;
		if (volumeDownButton)
			volumeDownHoldCount++;
		else
			volumeDownHoldCount = 0;
		// While a key is held, the counter reaches 10 on the tenth consecutive call, changes the
		// volume once and restarts at 0, so the next step comes ten calls later.
		if (volumeUpHoldCount >= VOLUMEHOLDCOUNT)
		{
			if (context != null)
				ControllerClient.turnUpVolume(context);
			volumeUpHoldCount = 0;
		}
		if (volumeDownHoldCount >= VOLUMEHOLDCOUNT)
		{
			if (context != null)
				ControllerClient.turnDownVolume(context);
			volumeDownHoldCount = 0;
		}
		// CV2 key array: 0 is AX, 1 is BY, 2 is LG, 3 is RG; for other device types these flags
		// keep their previous values.
		if (deviceType == CVControllerManager.CV2_TYPE){
			cv2KeyEvents = ControllerClient.getCV2ControllerKeyEvent(serialNum);
			buttonAXState = cv2KeyEvents[0] == 1? true : false;
            buttonBYState = cv2KeyEvents[1] == 1? true : false;
            buttonLGState = cv2KeyEvents[2] == 1? true : false;
            buttonRGState = cv2KeyEvents[3] == 1? true : false;
		}
		float[] tempOrientation = {
				controllerSensor[0],
				controllerSensor[1],
				controllerSensor[2],
				controllerSensor[3],
		};		
		// Position is scaled by 1/1000, as in getDataPredict.
		float[] TempPosition = new float[]{
				controllerSensor[4] /1000,
				controllerSensor[5] /1000,
				controllerSensor[6] /1000,
		};
		
		// The sensor pose is used directly only if ability is not 1 and the hand sensor state is
		// nonzero; otherwise the arm model derives the pose from rotation, IMU and key data.
		if((this.ability != 1) && this.handSensorState != 0){
			orientation = tempOrientation;
			position = TempPosition;
		}else{
			PLOG.D(TAG, "3Dof , get rotation from armModel");
			//设置controller的数据
			QuasavexSDK.setControllerData(tempOrientation, acceleration, angularVelocity, this.keyEvents);
			QuasavexSDK.setArmModelParameter(handness, gazeType, armModelD, armModelE, armModelF);
			QuasavexSDK.calcArmModelParameters();
			// armJoint picks which joint's pose is read; values outside 0 to 3 fall back to the
			// pointer.
			switch (armJoint){
			case 0:
				QuasavexSDK.getPointerPose(orientation, position);
				break;
			case 1:
				QuasavexSDK.getWristPose(orientation, position);
				break;
			case 2:
				QuasavexSDK.getElbowPose(orientation, position);
				break;
			case 3:
				QuasavexSDK.getShoulderPose(orientation, position);
				break;
			default:
				QuasavexSDK.getPointerPose(orientation, position);
				break;
			}
			position[2] = -position[2]; //翻转z轴方向
			// 6DoF head: the arm-model pose is offset by the head position, when the head sensor
			// has data. 3DoF with neck: only Y is raised by the neck height.
			if(CVControllerManager.headSensorState == 1 && CVControllerManager.is6dof){
				if (headSensor != null) {
					position[0] += headSensor[4];
					position[1] += headSensor[5];
					position[2] += headSensor[6];
				}
			} else if (!CVControllerManager.is6dof && CVControllerManager.isNeck){
				// Read again from QuasavexSDK on every call.
				neckOffset = QuasavexSDK.getUE3DofTrackingOriginPy();
				position[1] += neckOffset;
			}


		}
	
	}

}
