/*
 * Loads the stream configuration through FileUtil and stores the given uri in its serverIp field.
 */
package quasavex.previewtools;

import android.content.Context;

import quasavex.previewtools.util.FileUtil;

public class DpAudioJniInterface {
    public static void startAudioStream(Context context, String uri) {
        StreamConfig streamConfig = FileUtil.getStreamConfig(context);
        streamConfig.serverIp = uri;
    }
}
