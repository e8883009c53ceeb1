/*
 * A single shared instance coordinates the USB bulk connection. init() records the current USB
 * functions, registers the tethering receiver, takes the shared thread pool, creates the detection
 * runnable and reads the sticky USB state. updateUSBState starts detection when USB is connected
 * and stops it otherwise; the runnable calls initUsbBulk, which runs native init on the
 * StreamingService and, on result 0, sends one keep-alive and sets bulkInitialed. That flag skips
 * later attempts until stopUsbBulkDetect, NotifySessionStopped or setBulkInitState(false) clears
 * it.
 */
package quasavex.previewtools.network.usb;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

import quasavex.previewtools.PicoStreamApplication;
import quasavex.previewtools.StreamingService;
import quasavex.previewtools.executor.RunnableExecutor;
import quasavex.previewtools.receiver.USBTetheringReceiver;
import quasavex.previewtools.util.AppUtils;
import quasavex.previewtools.util.DeviceUtils;
import quasavex.previewtools.util.PicoLogUtils;

public class USBBulkManager
{


    private static USBBulkManager instance = null ;
    private StreamingService streamingService;
    private USBTetheringReceiver mUSBTetheringReceiver;

    private ExecutorService executorService;
    private long defaultUsbFunctions ;
    private boolean needResetUsb ;
    /**
     * Volatile because initUsbBulk writes it on the detection thread while executeUsbBulkDetect
     * reads it on the caller's thread.
     */
    private volatile boolean bulkInitialed;
    private USBBulkDetectRunnable usbBulkDetectRunnable ;
    private boolean usbConnected ;
    private boolean foreground ;

    public static USBBulkManager getInstance(){
        if(instance==null){
            synchronized(USBBulkManager.class){
                if(instance==null){
                    instance = new USBBulkManager() ;
                }
            }
        }
        return instance ;
    }

    /**
     * A value of -1 from getCurrentFunctions means the reflective call failed, and then
     * needResetUsb stays false. The receiver and runnable are created only when missing.
     */
    public void init(){

        if(!AppUtils.isInAccessoryMode()){
            defaultUsbFunctions = getCurrentFunctions();
            PicoLogUtils.i("defaultUsbFunctions  = " + defaultUsbFunctions);
            if(defaultUsbFunctions>=0){
                needResetUsb = true ;
            }
        }

        if(mUSBTetheringReceiver == null){
            mUSBTetheringReceiver = new USBTetheringReceiver();
            mUSBTetheringReceiver.registerUSBEventReceiver(PicoStreamApplication.getAppContext());
        }

        if(executorService == null){
            executorService = RunnableExecutor.getInstance().getExecutorService() ;
        }

        if(usbBulkDetectRunnable == null){
            usbBulkDetectRunnable = new USBBulkDetectRunnable(PicoStreamApplication.getAppContext());
        }

        initUsbState();
    }


    /**
     * init() must have run first, since the runnable and executorService are used without null
     * checks. Nothing is submitted while the runnable reports running or once the bulk link is
     * already initialized.
     */
    public void executeUsbBulkDetect(){

        if(usbBulkDetectRunnable.isRunning()){
            return ;
        }
        if(!bulkInitialed) {
            PicoLogUtils.i("executeUsbBulkDetect");
            executorService.execute(usbBulkDetectRunnable);
        }
    }

    /**
     * Only the flag is cleared; the runnable sees it at its next loop check, after any sleep or
     * native call in progress. Clearing bulkInitialed makes the next detection call native init
     * again.
     */
    public void stopUsbBulkDetect(){
        if(usbBulkDetectRunnable!=null &&usbBulkDetectRunnable.isRunning()){
            PicoLogUtils.i("stopUsbBulkDetect");
            usbBulkDetectRunnable.stop();
        }
        bulkInitialed = false;
    }

    /**
     * setStreamingService must have been called first. The receiver and the runnable are set to
     * null here, so detection cannot start again until init() registers and creates them anew.
     */
    public void release(){
        PicoLogUtils.i("release");
        if(mUSBTetheringReceiver!=null){
            mUSBTetheringReceiver.unregisterReceiver(PicoStreamApplication.getAppContext());
            mUSBTetheringReceiver = null;
        }
        stopUsbBulkDetect();
        usbBulkDetectRunnable = null ;
        streamingService.stopSelf();
    }

    /**
     * Returns true at once when already initialized. Without a streaming service, or when native
     * init returns nonzero, it returns false and leaves the flag clear so the next detection
     * retries; on 0 the keep-alive goes out once and later calls skip the native call.
     */
    public boolean initUsbBulk(){
        if(bulkInitialed){
            return true ;
        }
        if(streamingService!=null) {
            int initResult = streamingService.nativeInitBulk(DeviceUtils.getConnectionInfo());
            if (initResult == 0) {
                streamingService.sendKeepAliveOnce();
                bulkInitialed = true ;
                return true;
            }
        }
        return false ;
    }

    public void setStreamingService(StreamingService streamingService){
        this.streamingService = streamingService ;
    }

    public void setBulkInitState(boolean bulkInitState){
        this.bulkInitialed = bulkInitState ;
    }

    /**
     * Example: initUsbState reading connected true and configured false passes false, so detection
     * is stopped rather than started.
     */
    public void updateUSBState(boolean usbState){
        usbConnected = usbState ;
        if(usbConnected){
            executeUsbBulkDetect();
        }else{
            stopUsbBulkDetect();
        }
    }

    /**
     * Only the flag is cleared; a new attempt waits for the next updateUSBState(true) or
     * executeUsbBulkDetect call.
     */
    public void NotifySessionStopped(){

        PicoLogUtils.i("NotifySessionStopped");
        setBulkInitState(false);
    }

    /**
     * Registering a null receiver returns the last sticky USB_STATE intent without registering
     * anything; missing extras default to false.
     */
    public void initUsbState(){

        IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        Intent intent = PicoStreamApplication.getAppContext().registerReceiver(null,filter);
        boolean connected = intent.getBooleanExtra("connected",false);
        boolean configured = intent.getBooleanExtra("configured",false);
        PicoLogUtils.i("initUsbState connected = " + connected + " configured = " + configured);

        updateUSBState(connected && configured);
    }

    /**
     * getCurrentFunctions is reached by reflection; any exception, including a null result failing
     * to unbox, is caught and leaves the -1 sentinel.
     */
    public long getCurrentFunctions(){
        long functions = -1 ;
        UsbManager usbManager = (UsbManager) PicoStreamApplication.getAppContext().getSystemService(Context.USB_SERVICE);
        try{
            Class<?> cl = Class.forName("android.hardware.usb.UsbManager");
            Method m = cl.getDeclaredMethod("getCurrentFunctions");
            functions = (Long) m.invoke(usbManager);
        }catch(Exception e){
            e.printStackTrace();
        }

        return functions ;
    }
}
