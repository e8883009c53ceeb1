package quasavex.previewtools.network.udp.networkcommunication.runnable;

import java.net.DatagramSocket;
import java.net.SocketAddress;

import quasavex.previewtools.util.Constants;
import quasavex.previewtools.util.PicoLogUtils;

public class HmdHeartbeatRunnable implements Runnable{

    private SocketAddress mSocketAddress;
    private DatagramSocket mDatagramSocket;
    private volatile boolean mRunning = false;//use this to control whether the thred runs or not;
    private boolean needStartSteamVr = false;

    @Override
    public void run() {

        // The flag is set when run() starts, so a stop() called before the thread starts is
        // overwritten.
        mRunning = true;
        init();

        // The flag is checked every 300 ms. stop() or an interrupt, such as a pool's shutdownNow,
        // ends the loop.
        while(mRunning){

            try {
                Thread.sleep(Constants.PC_HEARTBEAT_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
                mRunning = false;
            }
        }

    }

    public HmdHeartbeatRunnable() {
    }

    private void init(){
        needStartSteamVr = true ;
    }

    public void stop(){

        mRunning = false;
    }

    /**
     * The start-stream log is printed only on the first send after init(). The flag is cleared
     * after every send.
     */
    private void sendData(byte[] bytes){
        if(needStartSteamVr){
            PicoLogUtils.i("send startStream cmd");
        }
        needStartSteamVr = false ;


    }

    public boolean isRunning(){
        return mRunning;
    }
}
