/*
 * Logs two broadcasts, boot completion and a custom start-stream action, and does nothing else
 * with them.
 */
package quasavex.previewtools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quasavex.previewtools.util.PicoLogUtils;

/**
 * receiver for the boot-completed and start-stream-service broadcasts, which only logs them
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged as an error and dropped before its action is read.
        if (intent == null) {
            PicoLogUtils.e("intent is null return");
            return;
        }
        // Any other action matches neither branch and is ignored without a log line.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            PicoLogUtils.i("onReceive ACTION_BOOT_COMPLETE ");
        } else if (intent.getAction().equals("action.quasavex.start_stream_service")) {
            PicoLogUtils.i("onReceive action.quasavex.start_stream_service");
        }
    }
}
