package app.wifi.sort;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public final class ScanLevelComparator implements Comparator<ScanResult> {

    @Override
    public int compare(ScanResult scanResult1, ScanResult scanResult2) {
        // Strongest first: a higher level sorts earlier.
        return scanResult2.level - scanResult1.level;
    }
}
