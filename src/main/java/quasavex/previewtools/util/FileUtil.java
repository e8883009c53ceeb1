/*
 * Reads two text configuration files line by line into the values the app uses for streaming, and
 * writes strings to files. getStreamConfig fills a StreamConfig from KEY:value lines in the app's
 * private files directory, while bigPicMode scans a key=value file on external storage for a
 * single flag. The two writeToFile overloads differ: one replaces a file's whole contents as
 * UTF-8, the other overwrites bytes from offset zero through RandomAccessFile, calling createFile
 * first when the target is absent. Each reader closes its streams in a finally block and turns a
 * missing file into a default result rather than an exception.
 */
package quasavex.previewtools.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

import quasavex.previewtools.StreamConfig;

public class FileUtil {

    /**
     * read the streaming configuration from config/config.txt in the app files directory
     * 
     * @return the streaming configuration, or null if context is null
     */
    public static StreamConfig getStreamConfig(Context context) {
        // A null context yields null, the only case in which this method returns null instead of a
        // StreamConfig.
        if (context == null) {
            return null;
        }
        FileReader is = null;
        BufferedReader isBufferedReader = null;
        // Created before any reading so that keys parsed before a failure are kept and handed back
        // by the catch or the final return.
        StreamConfig streamConfig = new StreamConfig();
        try {
            File internal_file = new File(context.getFilesDir() + "/config");
            // Only the directory is made here; config.txt itself is not created, so on a fresh
            // install the FileReader below throws FileNotFoundException and the untouched config
            // is returned.
            if (!internal_file.exists()) {
                internal_file.mkdir();
            }

            String path = context.getFilesDir() + "/config/config.txt";

            is = new FileReader(path);
            isBufferedReader = new BufferedReader(is);
            String sString = null;
            // Each trimmed line is matched against the keys by prefix in this order, and only the
            // first matching branch runs. A line matching no key is ignored, and a repeated key
            // overwrites the earlier value.
            while ((sString = isBufferedReader.readLine()) != null) {
                sString = sString.trim();
                if (sString.startsWith("SERVER_IP")) {
                    // split keeps the text after a single colon: "SERVER_IP:myhost" gives two
                    // parts and stores myhost, while a line with no colon or with a second colon
                    // stores an empty string.
                    String[] result = sString.split(":");
                    String ip = "";
                    if (result.length == 2) {
                        ip = result[1];
                    }
                    streamConfig.setServerIp(ip);
                }
                else if (sString.startsWith("SRC_EYE_WIDTH")) {
                    String[] result = sString.split(":");
                    int width = 0;
                    if (result.length == 2) {
                        // The value is parsed untrimmed: "SRC_EYE_WIDTH:1920" gives 1920, but a
                        // space after the colon or any non-digit throws NumberFormatException.
                        // That ends the read like an IO error below. The same applies to every
                        // numeric key below.
                        width = Integer.parseInt(result[1]);
                    }
                    streamConfig.setSrcEyeWidth(width);
                }
                else if (sString.startsWith("SRC_EYE_HEIGHT")) {
                    String[] result = sString.split(":");
                    int height = 0;
                    if (result.length == 2) {
                        height = Integer.parseInt(result[1]);
                    }
                    streamConfig.setSrcEyeHeight(height);
                }
                else if (sString.startsWith("CUT_TAG")) {
                    String[] result = sString.split(":");
                    int tag = 0;
                    if (result.length == 2) {
                        tag = Integer.parseInt(result[1]);
                    }
                    streamConfig.setCutTag(tag);
                }
                else if (sString.startsWith("CUT_X")) {
                    String[] result = sString.split(":");
                    int cut_x = 0;
                    if (result.length == 2) {
                        cut_x = Integer.parseInt(result[1]);
                    }
                    streamConfig.setCutX(cut_x);
                }
                else if (sString.startsWith("CUT_Y")) {
                    String[] result = sString.split(":");
                    int cut_y = 0;
                    if (result.length == 2) {
                        cut_y = Integer.parseInt(result[1]);
                    }
                    streamConfig.setCutY(cut_y);
                }
                else if (sString.startsWith("DEST_EYE_WIDTH")) {
                    String[] result = sString.split(":");
                    int width = 0;
                    if (result.length == 2) {
                        width = Integer.parseInt(result[1]);
                    }
                    streamConfig.setDestEyeWidth(width);
                }
                else if (sString.startsWith("DEST_EYE_HEIGHT")) {
                    String[] result = sString.split(":");
                    int height = 0;
                    if (result.length == 2) {
                        height = Integer.parseInt(result[1]);
                    }
                    streamConfig.setDestEyeHeight(height);
                }
                else if (sString.startsWith("H_265")) {
                    String[] result = sString.split(":");
                    int h264_h265 = 0;
                    if (result.length == 2) {
                        h264_h265 = Integer.parseInt(result[1]);
                    }

                    // Any nonzero number selects H.265: "H_265:1" gives true, and "H_265:0" or a
                    // line without exactly one colon gives false.
                    boolean useH265 =
                            h264_h265 == 0 ? false : true;
                    streamConfig.setH265(useH265);
                }
                else if (sString.startsWith("BIT_RATE")) {
                    String[] result = sString.split(":");
                    int bitrate = 0;
                    if (result.length == 2) {
                        bitrate = Integer.parseInt(result[1]);
                    }
                    streamConfig.setBitRate(bitrate);
                }
                else if (sString.startsWith("VIDEO_SOURCE_L")) {
                    String[] result = sString.split(":");
                    int videoSourceIndex0 = 0;
                    if (result.length == 2) {
                        videoSourceIndex0 = Integer.parseInt(result[1]);
                    }
                    streamConfig.setVideoPort0(videoSourceIndex0);
                }
                else if (sString.startsWith("VIDEO_SOURCE_R")) {
                    String[] result = sString.split(":");
                    int videoSourceIndex1 = 0;
                    if (result.length == 2) {
                        videoSourceIndex1 = Integer.parseInt(result[1]);
                    }
                    streamConfig.setVideoPort1(videoSourceIndex1);
                }
                else if (sString.startsWith("MAIN_POSE_PORT")) {
                    String[] result = sString.split(":");
                    int posePort = 0;
                    if (result.length == 2) {
                        posePort = Integer.parseInt(result[1]);
                    }
                    streamConfig.setPosePort(posePort);
                }else if (sString.startsWith("AUDIO_PORT")) {
                    String[] result = sString.split(":");
                    int audioPort = 0;
                    if (result.length == 2) {
                        audioPort = Integer.parseInt(result[1]);
                    }
                    streamConfig.setAudioPort(audioPort);
                }else if (sString.startsWith("MIC_ECHO_PORT")) {
                    String[] result = sString.split(":");
                    int micEchoPort = 0;
                    if (result.length == 2) {
                        micEchoPort = Integer.parseInt(result[1]);
                    }
                    streamConfig.setMicEchoPort(micEchoPort);
                }else if (sString.startsWith("EVENT_PORT")) {
                    String[] result = sString.split(":");
                    int eventPort = 0;
                    if (result.length == 2) {
                        eventPort = Integer.parseInt(result[1]);
                    }
                    streamConfig.setEventPort(eventPort);
                } else if (sString.startsWith("CONTROLLER_POSE_PORT_L")) {
                    String[] result = sString.split(":");
                    int controllerPort0 = 0;
                    if (result.length == 2) {
                        controllerPort0 = Integer.parseInt(result[1]);
                    }
                    streamConfig.setControllerPort0(controllerPort0);
                }
                else if (sString.startsWith("CONTROLLER_POSE_PORT_R")) {
                    String[] result = sString.split(":");
                    int controllerPort1 = 0;
                    if (result.length == 2) {
                        controllerPort1 = Integer.parseInt(result[1]);
                    }
                    streamConfig.setControllerPort1(controllerPort1);
                }

            }
        }
        catch (IOException | NumberFormatException e) {
            // A missing file, any other read error and a value that is not a number all end in
            // returning what was parsed up to that point.
            e.printStackTrace();
            // Only a missing file returns from here; the finally block still runs and closes
            // whatever was opened before the method exits.
            if (e instanceof FileNotFoundException) {
                return streamConfig;
            }
        }
        finally {
            // Each stream is closed separately with its own catch, so a failure closing one does
            // not skip closing the other.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isBufferedReader != null) {
                try {
                    isBufferedReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return streamConfig;

    }

    /**
     * read the use_big_picture flag from streaming_config.txt on external storage
     * 
     * @return true if the flag is set to 1
     */
    public static boolean bigPicMode(Context context) {
        if (context == null) {
            return false;
        }
        FileReader is = null;
        BufferedReader isBufferedReader = null;
        try {

            // Unlike getStreamConfig, this file sits at the root of external storage rather than
            // in app-private storage, and its lines use '=' rather than ':'.
            String path =
                    Environment.getExternalStorageDirectory().getPath()
                            + "/streaming_config.txt";

            is = new FileReader(path);
            isBufferedReader = new BufferedReader(is);
            String sString = null;
            while ((sString = isBufferedReader.readLine()) != null) {
                sString = sString.trim();
                // Only the first use_big_picture line decides the result; lines after it are never
                // read.
                if (sString.startsWith("use_big_picture")) {
                    String[] result = sString.split("=");
                    int use_big_picture = 0;
                    if (result.length == 2) {
                        // Here the value is trimmed, so "use_big_picture = 1" splits into
                        // "use_big_picture " and " 1" and parses to 1, giving true. Any other
                        // number, or a line without exactly one '=', gives false.
                        use_big_picture = Integer.parseInt(result[1].trim());
                    }
                    if (use_big_picture == 1) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            }
        }
        catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            // Returning false here and falling through to the final return give the same result;
            // the finally block runs either way.
            if (e instanceof FileNotFoundException) {
                return false;
            }
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isBufferedReader != null) {
                try {
                    isBufferedReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the file has no use_big_picture line, its value is not a number, or a
        // non-missing-file read error occurred.
        return false;

    }

    /**
     * write content to a file as UTF-8, replacing its contents
     * 
     * @param filePath file path
     * @throws IOException
     */
    public static void writeToFile(String filePath, String content)
            throws IOException {
        File file = new File(filePath);
        // createNewFile throws IOException when the parent directory does not exist, and that
        // exception reaches the caller because this overload declares it.
        if (!file.exists()) {
            file.createNewFile();
        }
        if (file.exists()) {
            // FileOutputStream opened without append truncates the file, so the new content
            // replaces all old bytes; an empty content leaves an empty file.
            OutputStream fos = new FileOutputStream(file);
            BufferedWriter bw =
                    new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
            try {
                bw.write(content);

                bw.flush();
            }
            finally {
                // Closing the writer also closes fos through the wrapped OutputStreamWriter; the
                // explicit fos.close() afterwards acts on a stream that is already closed.
                bw.close();
                fos.close();
            }
        }
        else {
            System.out.println("文件不存在");
        }
    }

    /**
     * write content at the start of a file
     */
    public static void writeToFile(String path_content, String logPath,
            String logName) {
        // The two parts are joined with no separator, so logPath must end with a slash for this to
        // name the same file that createFile builds with its own "/".
        File file = new File(logPath + logName);
        if (!file.exists()) {
            createFile(logPath, logName);
        }
        try {
            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
            // Writing from offset 0 in "rw" mode does not truncate: writing "abc" over a file
            // holding "123456" leaves "abc456".
            randomFile.seek(0);

            try {
                // getBytes() without a charset encodes with the platform default charset, unlike
                // the explicit UTF-8 of the other overload.
                randomFile.write(path_content.getBytes());
            }
            finally {
                randomFile.close();
            }

        }
        catch (FileNotFoundException e1) {
            // Failures are printed and swallowed, so callers get no signal that the write did not
            // happen.
            e1.printStackTrace();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * create a file; returns true if it did not exist before
     */
    public static boolean createFile(String path, String fileName) {

        boolean flag = false;
        File file = new File(path + "/" + fileName);

        // true reports only that the file was absent at this check; if createNewFile then throws,
        // the error is printed and true is still returned. An existing file is left untouched and
        // yields false.
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            flag = true;
        }

        return flag;

    }
}
