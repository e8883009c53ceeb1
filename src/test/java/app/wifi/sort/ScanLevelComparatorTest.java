/*
 * Robolectric test checking that ScanLevelComparator orders Wi-Fi scan results by signal level,
 * strongest first.
 */
package app.wifi.sort;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanLevelComparatorTest {
    @Test
    public void sortsStrongestFirst() {
        List<ScanResult> results = new ArrayList<>();
        for (int level : new int[]{-70, -40, -60}) {
            ScanResult result = new ScanResult();
            result.level = level;
            results.add(result);
        }
        // Levels are in dBm, so -40 is the strongest and -70 the weakest; after sorting they must
        // sit first and last, with -60 between them.
        results.sort(new ScanLevelComparator());
        assertEquals(-40, results.get(0).level);
        assertEquals(-70, results.get(2).level);
    }
}
