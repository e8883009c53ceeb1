/*
 * Turns integer event codes passed to onCallBackFromNative into calls on a single registered
 * listener. Codes 0 to 3 each select one of the four listener methods. Any other code, or a call
 * made while no listener is set, is logged and dropped.
 */
package quasavex.previewtools;

import quasavex.previewtools.util.PicoLogUtils;

public class CallBack {
  private static final short EVENT_CONTROLLER_BACK_LONG = 0;
  private static final short EVENT_CONTROLLER_BACK_DOUBLE = 1;
  private static final short EVENT_NATIVE_INITIALIZED = 2;
  private static final short EVENT_NATIVE_IMAGE_AVAILABLE = 3;
  /**
   * Volatile so a listener set or cleared on one thread is seen by the thread delivering events;
   * null means events are dropped.
   */
  private volatile OnEventFromNativeListener eventFromNativeListener;
  public interface OnEventFromNativeListener {
    void onControllerBackLongEvent();
    void onControllerBackDoubleEvent();
    void onNativeInitializedEvent();
    void onNativeImageAvailableEvent();
  }
  /**
   * Example: eventCode 3 calls onNativeImageAvailableEvent, while eventCode 7 falls to default and
   * only the log line runs.
   */
  public void onCallBackFromNative(int eventCode) {
    PicoLogUtils.d("CallBack onCallBackFromNative, eventCode == " + eventCode);
    switch (eventCode){
      case EVENT_CONTROLLER_BACK_LONG:
        if (eventFromNativeListener != null) {
          eventFromNativeListener.onControllerBackLongEvent();
        }
        break;
      case EVENT_CONTROLLER_BACK_DOUBLE:
        if (eventFromNativeListener != null) {
          eventFromNativeListener.onControllerBackDoubleEvent();
        }
        break;
      case EVENT_NATIVE_INITIALIZED:
        if (eventFromNativeListener != null) {
          eventFromNativeListener.onNativeInitializedEvent();
        }
        break;
      case EVENT_NATIVE_IMAGE_AVAILABLE:
        if (eventFromNativeListener != null) {
          eventFromNativeListener.onNativeImageAvailableEvent();
        }
        break;
      default:
        break;
    }
  }
  public void setEventFromNativeListener(OnEventFromNativeListener eventFromNativeListener) {
    this.eventFromNativeListener = eventFromNativeListener;
  }
}
