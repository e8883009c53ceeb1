/*
 * Tries to bring up the USB bulk link through USBBulkManager on a worker thread. running is set on
 * entry, so USBBulkManager.executeUsbBulkDetect skips resubmitting it while it runs.
 */
package quasavex.previewtools.network.usb;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import quasavex.previewtools.util.Constants;
import quasavex.previewtools.util.PicoLogUtils;

public class USBBulkDetectRunnable implements Runnable
{
    private AtomicBoolean running = new AtomicBoolean(false);
    private Context context ;

    public USBBulkDetectRunnable(Context context){
        this.context = context ;
    }
    @Override
    public void run() {
        running.set(true);
        PicoLogUtils.i("USBBulkDetectRunnable init");
        // Each pass ends with stop(), so one initUsbBulk attempt is made per execution; a failed
        // attempt first sleeps for USB_BULK_DETECT_INTERVAL, and an interrupt during that sleep
        // ends it the same way.
        while(isRunning()){
            boolean hasInited = USBBulkManager.getInstance().initUsbBulk();
            PicoLogUtils.i("usbBulkInited " + hasInited);
            if(!hasInited){
                try{
                    Thread.sleep(Constants.USB_BULK_DETECT_INTERVAL);
                }catch (InterruptedException e){
                    e.printStackTrace();
                    stop();
                }
            }
            stop();
        }

    }

    public boolean isRunning(){
        return running.get();
    }

    public void stop(){
        running.set(false);
    }

}
