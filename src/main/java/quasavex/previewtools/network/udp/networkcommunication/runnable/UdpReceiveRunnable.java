/*
 * Runs a loop at maximum thread priority that spins without blocking until setStopReceiving(true)
 * is called or the thread is interrupted, logging once at the start and, through finally, on every
 * exit.
 */
package quasavex.previewtools.network.udp.networkcommunication.runnable;

import java.io.IOException;
import java.net.SocketException;

import quasavex.previewtools.util.PicoLogUtils;

public class UdpReceiveRunnable implements Runnable{

    // Volatile, so a stop set by another thread is seen by the loop in run().
    private volatile boolean isStopReceiving;

    @Override
    public void run() {
        PicoLogUtils.d("start receiver Socket ");
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        try{

            initialize();
            // There is no sleep, so both checks repeat continuously; an interrupt such as
            // shutdownNow returns at once and still runs the finally block.
            while(!isStopReceiving) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

            }

        }catch(IOException e){
            e.printStackTrace();

        }finally{
            PicoLogUtils.e("release udp receiver socket");

        }
    }


    private void initialize() throws SocketException {
        // The flag is reset to false here, so a setStopReceiving(true) made before run() starts is
        // overwritten.
        isStopReceiving = false ;
    }

    public void setStopReceiving(boolean stopReceiving){
        isStopReceiving = stopReceiving ;
    }
}
