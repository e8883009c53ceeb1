/*
 * Holds one process-wide WifiAdapter, created lazily from the application context; the nested
 * holder class builds the singleton on the first getInstance call.
 */
package quasavex.previewtools.util;

import android.content.Context;

import com.bytedance.connectivity.wifi.WifiAdapter;

public class WifiSDKUtil{
    private WifiAdapter wifiAdapter;

    private WifiSDKUtil(){}

    private static class InstanceHolder{
        private static final WifiSDKUtil INSTANCE = new WifiSDKUtil();
    }

    public static WifiSDKUtil getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null for a null context. Otherwise the first call creates the adapter, and later
     * calls return that adapter whatever context is passed.
     */
    public WifiAdapter getWifiAdapter(Context context){
        if(context == null){
            return null;
        }
        if(wifiAdapter == null){
            wifiAdapter = new WifiAdapter(context.getApplicationContext());
        }
        return wifiAdapter;
    }

    public void registerWifiStateListener(Context context){
        if(context == null){
            return;
        }
        if(wifiAdapter == null){
            wifiAdapter = new WifiAdapter(context.getApplicationContext());
        }
    }

}
