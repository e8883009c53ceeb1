/*
 * Loads one JSON resource dictionary and answers lookups into it by dot-separated key paths.
 * loadRes uses the first existing file from a fixed list of device paths. It reads the bundled
 * asset res.json instead when none of those files exist, or when storage permission is missing.
 * The parsed result goes into static state that every getter shares. The path getters walk nested
 * objects down to the last segment, then convert that value by a TYPE_ code, going through the
 * top-level color, font, drawable, config and per-language tables. Language tables follow the
 * default locale and are refreshed by onConfigChanged; getters called before loadRes return 0, -1
 * or null instead of throwing.
 */
package com.brilerel.vrlib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

public class VRResUtils {
    public static final String TAG = "VRResUtils";
    /**
     * Type codes choose how a looked-up value is converted: getIntValue handles TEXTSIZE, COLOR,
     * FONT, VALUE and CHARSPACE, getStringValue handles COLOR, TEXT, FONT, VALUE and DRAWABLE, and
     * getObjectArray handles OBJECT and OBJECTARRAY.
     */
    public static final int TYPE_TEXTSIZE = 0;
    public static final int TYPE_COLOR = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_FONT = 3;
    public static final int TYPE_VALUE = 4;
    public static final int TYPE_DRAWABLE = 5;
    public static final int TYPE_OBJECT = 6;
    public static final int TYPE_OBJECTARRAY = 7;
    public static final int TYPE_CHARSPACE = 8;

    /**
     * Full key paths for the path getters, each built as a section prefix plus one of the shared
     * suffixes below, e.g. ID_LGP_PERMISSION_TOAST.ID_TEXT is
     * "config.lg_hmd_permission_toast.text".
     */
    public static class ResID {

        public static class ID_LGP_PERMISSION_TOAST {

            public static String PREFIX = "config.lg_hmd_permission_toast.";
            // 打开或关闭提示
            public static String ID_ENABLE = PREFIX + VRResUtils.ID_ENABLE;
            // 文本
            public static String ID_TEXT = PREFIX + VRResUtils.ID_TEXT;
            // 文本大小
            public static String ID_TEXTSIZE = PREFIX + VRResUtils.ID_TEXTSIZE;
            // 文本颜色
            public static String ID_TEXTCOLOR = PREFIX + VRResUtils.ID_TEXTCOLOR;
            // 背景颜色
            public static String ID_BACKGROUND = PREFIX + VRResUtils.ID_BACKGROUND;

        }

        public static class ID_BOUNDARY_DIALOG {
            public static String PREFIX = "config.boundary_dialog.";
        }

        public static class ID_LGP_MAIN_SCREEN {
            /**
             * Private, so it is exposed only through ID_TYPE and the nested TEXT and IMAGE
             * prefixes; TEXT.ID_TEXT resolves to "config.lg_phone_main_screen.text.text".
             */
            private static String MAIN_SCREEN_PREFIX = "config.lg_phone_main_screen.";
            // 主界面分类型
            public static String ID_TYPE = MAIN_SCREEN_PREFIX + "type";

            public static class TEXT {
                public static String PREFIX = MAIN_SCREEN_PREFIX + "text.";
                // 文本
                public static String ID_TEXT = PREFIX + VRResUtils.ID_TEXT;
                // 宽
                public static String ID_WIDTH = PREFIX + VRResUtils.ID_WIDTH;
                //高
                public static String ID_HEIHGT = PREFIX + ID_HEIGHT;
                // 文本颜色
                public static String ID_TEXTCOLOR = PREFIX + VRResUtils.ID_TEXTCOLOR;
                // 文本大小
                public static String ID_TEXTSIZE = PREFIX + VRResUtils.ID_TEXTSIZE;
                // 文本字体
                public static String ID_TEXTFONT = PREFIX + VRResUtils.ID_TEXTFONT;
                // 背景drawable
                public static String ID_DRAWABLE = PREFIX + VRResUtils.ID_DRAWABLE;
                // 背景颜色
                public static String ID_BACKGROUND = PREFIX + VRResUtils.ID_BACKGROUND;
            }

            public static class IMAGE {
                public static String PREFIX = MAIN_SCREEN_PREFIX + "image.";
                // 背景drawable
                public static String ID_DRAWABLE = PREFIX + VRResUtils.ID_DRAWABLE;
            }
        }
    }

    // config
    public static String ID_ENABLE = "enable";
    /**
     * These suffixes are mutable statics that are concatenated when a ResID class is first
     * initialized, so changing one afterwards does not alter keys already built there.
     */
    public static String ID_TEXT = "text";
    public static String ID_WIDTH = "width";
    public static String ID_HEIGHT = "height";
    public static String ID_TEXTCOLOR = "text_color";
    public static String ID_TEXTSIZE = "text_size";
    public static String ID_TEXTFONT = "text_font";
    public static String ID_BACKGROUND = "background_color";
    public static String ID_DRAWABLE = "drawable";

    /**
     * Checked only when the first, external-storage path is the one found, and only on API 23 and
     * later.
     */
    public static final String PERMISSIONS_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Root of the parsed dictionary; null until loadRes parses a file, and every getter either
     * checks it or lets the resulting exception fall into its catch.
     */
    private static JSONObject resJson = null;

    public static Context context = null;

    // 按顺序查找资源文件，都不存在时读取资产中的res.json
    private static String[] resPaths = {
            "/sdcard/brilerel/phoenix/res.json",        // 预览版路径
            "/system/etc/pvr/res.json",               // 内置路径
            "/system/product/etc/res.json"            // 其他内置路径
    };

    /**
     * Table for the resolved language; loadRes sets it, onConfigChanged replaces it, and
     * getLangInt and getLangString fill it lazily while it is still null.
     */
    private static JSONObject langJson = null;

    /**
     * The "default_lang" table, which getLangString uses when the language table lacks a key;
     * onConfigChanged leaves it unchanged.
     */
    private static JSONObject defaultLangJson = null;

    /**
     * Any exception from the existence check is logged and treated as a missing file.
     */
    private static boolean fileExists(String strFile) {
        try {
            File f = new File(strFile);
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "" + e.toString());
        }
        return false;
    }

    /**
     * Converts the value under key str of an already-navigated object according to type. A missing
     * key, an unhandled type or any exception yields 0, and TEXTSIZE and CHARSPACE can also pass
     * through -1 from their helpers. COLOR and FONT treat the stored string as a name into the
     * top-level color or font table.
     */
    private static int getIntByType(JSONObject jsonObject, String str, int type) {
        int ret = 0;
        try {
            if (jsonObject.has(str)) {
                switch (type) {
                    case TYPE_TEXTSIZE:
                        return getTextSize(jsonObject.getString(str));
                    case TYPE_COLOR:
                        return getColorRes(jsonObject.getString(str));
                    case TYPE_FONT:
                        return resJson.getJSONObject("font").getInt(jsonObject.getString(str));
                    case TYPE_VALUE:
                        return jsonObject.getInt(str);
                    case TYPE_CHARSPACE:
                        return getCharSpace(jsonObject.getString(str));
                    default:
                        Log.d(TAG, "invalid type " + type);
                        break;
                }
            } else {
                Log.d(TAG, "invalid id " + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Builds the key of a language table: "zh" gets "_TW" or "_HK" appended for those countries,
     * so a Taiwan locale gives "zh_TW". When the dictionary is loaded but has no such table, "en"
     * is returned instead, e.g. "fr" with no "fr" object gives "en". Before loading, the raw
     * locale language is returned.
     */
    private static String resolveLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            if (Locale.getDefault().getCountry().equals("TW")) {
                language += "_TW";
            }
            if (Locale.getDefault().getCountry().equals("HK")) {
                language += "_HK";
            }
        }
        if (resJson != null && !resJson.has(language)) {
            return "en";
        }
        return language;
    }

    /**
     * Reads the string under str; for COLOR, FONT and DRAWABLE it uses that string as a name into
     * the matching top-level table, and for TEXT it uses it as a key into the language tables. If
     * that second lookup throws, the catch returns the raw name already held in ret, so a color
     * name "title" absent from the color table comes back as "title" rather than a hex string.
     */
    private static String resolveValue(JSONObject jsonObject, String str, int type) {
        String ret = null;
        try {
            if (jsonObject.has(str)) {
                ret = jsonObject.getString(str);
                switch (type) {
                    case TYPE_COLOR:
                        return resJson.getJSONObject("color").getString(ret);
                    case TYPE_TEXT:
                        ret = getLangString(ret);
                        break;
                    case TYPE_FONT:
                        return resJson.getJSONObject("font").getString(ret);
                    case TYPE_VALUE:
                        break;
                    case TYPE_DRAWABLE:
                        return getDrawableLocation(ret);
                    default:
                        Log.d(TAG, "invalid type " + 0);
                        break;
                }
            } else {
                Log.d(TAG, "invalid id " + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Splits on literal dots, so "config.boundary_dialog.x" becomes three segments; no single key
     * segment can contain a dot.
     */
    private static String[] splitPath(String strPath) {
        String szRegex = "\\.";      //"\\."是分割“."
        return strPath.split(szRegex);
    }

    /**
     * Looks in the language table first, then in config.char_space. A value of -1 stored in the
     * language table also triggers the fallback, and -1 is returned when both lookups fail.
     */
    public static int getCharSpace(String str) {
        int ret = -1;
        ret = getLangInt(str);
        if (ret == -1) {
            try {
                ret = resJson.getJSONObject("config").getJSONObject("char_space").getInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Takes a color name, not a hex string: the name is looked up in the top-level color table and
     * that entry is parsed as hex. Returns 0 when nothing is loaded or the name or hex is invalid,
     * which is the same value a stored "00000000" entry gives.
     */
    public static int getColorRes(String str) {
        if (resJson != null) {
            try {
                String colorStr = resJson.getJSONObject("color").getString(str);
                int ret;
                // The hex string is read as unsigned, so an alpha digit above 7 still fits, e.g.
                // "FF336699" becomes a negative int. Earlier versions than API 26 read it as a long
                // and keep its low 32 bits, which gives the same int.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ret = Integer.parseUnsignedInt(colorStr, 16);
                } else {
                    ret = (int) Long.parseLong(colorStr, 16);
                }
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns 0 when nothing is loaded, the key is missing, or the value is not an int.
     */
    public static int getConfigInt(String str) {
        int ret = 0;
        if (resJson != null) {
            try {
                ret = resJson.getJSONObject("config").getInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns null when nothing is loaded or the key is missing from the config table.
     */
    public static String getConfigString(String str) {
        if (resJson != null) {
            try {
                return resJson.getJSONObject("config").getString(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps a drawable name to the string stored in the top-level drawable table, or to null.
     */
    public static String getDrawableLocation(String str) {
        if (resJson != null) {
            try {
                return resJson.getJSONObject("drawable").getString(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks every segment but the last as a nested object, then reads the last one as a number;
     * type is not consulted. A missing intermediate object throws and gives 0, and a missing final
     * key is logged and also gives 0.
     */
    public static float getFloatValue(String str, int type) {
        float ret = 0;
        String[] pathInfos = splitPath(str);
        try {
            if (resJson != null) {
                JSONObject jsonObject = resJson;
                for (int i = 0; i < pathInfos.length - 1; i++) {
                    jsonObject = jsonObject.getJSONObject(pathInfos[i]);
                }
                if (jsonObject.has(pathInfos[pathInfos.length - 1])) {
                    ret = (float) jsonObject.getDouble(pathInfos[pathInfos.length - 1]);
                } else {
                    Log.d(TAG, "invalid id " + str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Same path walk as getFloatValue, then passes the final key to getIntByType. For example, a
     * path ending in a text-size key with TYPE_TEXTSIZE reads the name stored there and resolves
     * it through getTextSize.
     */
    public static int getIntValue(String str, int type) {
        int ret = 0;
        String[] pathInfos = splitPath(str);
        try {
            if (resJson != null) {
                JSONObject jsonObject = resJson;
                for (int i = 0; i < pathInfos.length - 1; i++) {
                    jsonObject = jsonObject.getJSONObject(pathInfos[i]);
                }
                ret = getIntByType(jsonObject, pathInfos[pathInfos.length - 1], type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Returns -1 when the key is absent or lookup fails. getTextSize and getCharSpace treat -1 as
     * the signal to fall back to the config table. The language table is filled lazily if loadRes
     * did not set it.
     */
    public static int getLangInt(String str) {
        int ret = -1;
        try {
            // If resJson is null here, the lookup throws and -1 is returned, and langJson stays
            // null so a later call tries again.
            if (langJson == null) {
                String lang = resolveLanguage();
                langJson = resJson.getJSONObject(lang);
            }
            if (langJson.has(str)) {
                ret = langJson.getInt(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses langJson when it contains str and defaultLangJson otherwise, including when langJson is
     * null. If the chosen table lacks str or is null, the exception is caught and null is
     * returned, e.g. a key missing from both "de" and "default_lang" gives null.
     */
    public static String getLangString(String str) {
        String language;
        String ret = null;
        language = resolveLanguage();
        if (language == null) {
            return ret;
        }
        try {
            if (langJson == null) {
                langJson = resJson.getJSONObject(language);
            }
            JSONObject jsonObject = defaultLangJson;
            if (langJson != null) {
                if (langJson.has(str)) {
                    jsonObject = langJson;
                } else {
                    jsonObject = defaultLangJson;
                }
            }
            return jsonObject.getString(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the value at the path serialized back to JSON text, as an array for TYPE_OBJECTARRAY
     * or as an object for TYPE_OBJECT. Any other type, a missing key or a value of the wrong kind
     * gives null.
     */
    public static String getObjectArray(String str, int type) {
        String ret = null;
        String[] pathInfos = splitPath(str);
        try {
            if (resJson != null) {
                JSONObject jsonObject = resJson;
                for (int i = 0; i < pathInfos.length - 1; i++) {
                    jsonObject = jsonObject.getJSONObject(pathInfos[i]);
                }
                if (jsonObject.has(pathInfos[pathInfos.length - 1])) {
                    if (type == TYPE_OBJECTARRAY) {
                        return jsonObject.getJSONArray(pathInfos[pathInfos.length - 1]).toString();
                    }
                    if (type == TYPE_OBJECT) {
                        return jsonObject.getJSONObject(pathInfos[pathInfos.length - 1]).toString();
                    }
                } else {
                    Log.d(TAG, "invalid id " + str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same path walk, then resolveValue on the final key; returns null when nothing is loaded or
     * an intermediate object is missing.
     */
    public static String getStringValue(String str, int type) {
        String ret = null;
        String[] pathInfos = splitPath(str);
        try {
            if (resJson != null) {
                JSONObject jsonObject = resJson;
                for (int i = 0; i < pathInfos.length - 1; i++) {
                    jsonObject = jsonObject.getJSONObject(pathInfos[i]);
                }
                ret = resolveValue(jsonObject, pathInfos[pathInfos.length - 1], type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Same two-step lookup as getCharSpace, but in config.text_size, so a language table can
     * override a size for its locale.
     */
    public static int getTextSize(String str) {
        int ret = -1;
        ret = getLangInt(str);
        if (ret == -1) {
            try {
                ret = resJson.getJSONObject("config").getJSONObject("text_size").getInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 解析资源字典文件
     *
     * @param context
     */
    public static void loadRes(Context context) {
        // Stored before parsing, so it is set even when loading fails.
        VRResUtils.context = context;
        try {
            int sdPos = 0;
            String sdPath = "res.json";
            // The first existing path wins; if none exists, sdPos ends at resPaths.length, which
            // later selects the asset.
            while (sdPos < resPaths.length) {
                if (fileExists(resPaths[sdPos])) {
                    sdPath = resPaths[sdPos];
                    break;
                }
                ++sdPos;
            }

            // 无存储权限时改用资产中的res.json
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sdPos == 0) {
                if (context.checkSelfPermission(PERMISSIONS_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    sdPos = resPaths.length;
                    sdPath = "res.json";
                }
            }

            Log.d(TAG, "sdPath " + sdPath);

            InputStream in = null;
            // sdPos equals resPaths.length exactly when no device file is used.
            if (sdPos == resPaths.length) {
                in = context.getAssets().open(sdPath);
            } else {
                in = new FileInputStream(sdPath);
            }

            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
            int size = in.available();

            Log.d(TAG, "size = " + size);

            byte[] buffer = new byte[size];

            in.read(buffer);

            in.close();

            String json = new String(buffer, "utf-8");

            // resJson is assigned before the language lookups, so if those throw, the dictionary
            // is still in place for the getters that do not use language tables.
            resJson = new JSONObject(json);

            String locale = resolveLanguage();

            Log.d(TAG, "locale = " + locale);

            langJson = resJson.getJSONObject(locale);

            defaultLangJson = resJson.getJSONObject("default_lang");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-resolves only the language table against the already loaded dictionary, for example after
     * a locale change. If nothing was loaded yet, it runs the full loadRes instead.
     */
    public static void onConfigChanged(Context context) {
        try {
            if (resJson != null) {
                String localex = resolveLanguage();

                Log.d(TAG, "localex = " + localex);

                langJson = resJson.getJSONObject(localex);
            } else {
                loadRes(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
