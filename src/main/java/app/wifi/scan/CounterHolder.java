/*
 * Holds one shared atomic integer counter that starts at -1.
 */
package app.wifi.scan;

import java.util.concurrent.atomic.AtomicInteger;

public class CounterHolder {
    public AtomicInteger value = new AtomicInteger(-1);
}
