package app.wifi.sort;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public final class ScanLevelComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be ScanResult, or the cast throws ClassCastException.
        ScanResult scanResult00  = (ScanResult)o1;
        ScanResult scanResult11  = (ScanResult)o2;

        // Strongest first: a higher level sorts earlier.
        return scanResult11.level - scanResult00.level;
    }
}
