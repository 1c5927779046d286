/*
 * Resolves a per-install device identifier and caches it in three places: the static field, shared
 * preferences, and a text file in the public Documents area under a folder named after the
 * package. getUniqueID checks memory first, then preferences, then the file, and only if all are
 * empty generates a new value, which it writes back to the file and preferences so later lookups
 * stop earlier. A real account's preference hit also rewrites the file to keep it in step. The
 * Android ID getter is a separate lazy cache.
 */
package com.cytelix.piaoquanvideoplus.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cytelix.module.common.PackageUtil;
import com.cytelix.module.common.PrefUtils;
import com.cytelix.piaoquanvideoplus.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 生成并缓存设备唯一ID（SP与外部存储文件）
 */

public class MidUtils {

    public static final String TAG = "UniqueIDUtils";
    /**
     * Starts empty so the first getAndroidId call queries the system; if the query throws or
     * returns empty, the next call tries again.
     */
    private static String androidID = "";

    /**
     * Shared by getUniqueID and the file helpers: readUniqueFile sets it and saveUniqueFile writes
     * it out. TextUtils.isEmpty treats its initial null the same as an empty string.
     */
    private static String uniqueID;
    private static String uniqueIDFile = "unique.txt";
    private static String uniqueKey = "unique_id";

    private static String getUniqueIDDirPath() {
        String idPath;
        // KitKat and newer use the public Documents directory; older releases take the path from
        // FileUtils instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            idPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        } else {
            idPath = FileUtils.INSTANCE.getDoc();
        }

        return idPath;
    }

    public static synchronized String getAndroidId() {
        if (TextUtils.isEmpty(androidID)) {
            try {
                androidID = Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return androidID;
    }

    /**
     * Only the in-memory copy is emptied, so the next getUniqueID call reads preferences again
     * rather than generating a new value.
     */
    public static void clearMemoryMid() {
        uniqueID = "";
    }

    public static synchronized String getUniqueID(Context context) {
        if (!TextUtils.isEmpty(uniqueID))
            return uniqueID;
        Log.e("LoginUtil", "getUniqueID MidUtil  = " + PrefUtils.getBoolean(context, "IS_FAKE_ACCOUNT", false));

        // With the fake-account flag set, the identifier comes from the FAKE_ACCOUNT_MID key
        // instead of uniqueKey.
        if (PrefUtils.getBoolean(context, "IS_FAKE_ACCOUNT", false)) {
            uniqueID = PrefUtils.getString(context, "FAKE_ACCOUNT_MID", "");
        } else{
            uniqueID = PrefUtils.getString(context, uniqueKey, "");
        }
        // 如果sp中有
        if (!TextUtils.isEmpty(uniqueID)) {
            Log.e(TAG, "getUniqueID: SP中获取" + uniqueID);
            // 保存到本地
            if (!PrefUtils.getBoolean(context, "IS_FAKE_ACCOUNT", false)) {
                saveUniqueFile(context);
            }
            return uniqueID;
        }

        // Leaves uniqueID unchanged when the file is missing or cannot be read, so the empty check
        // below falls through to generation.
        readUniqueFile(context);

        // 如果外部存储中有
        if (!TextUtils.isEmpty(uniqueID)) {
            Log.e(TAG, "getUniqueID: 外部存储中获取" + uniqueID);
            // 保存到SP中
            PrefUtils.putString(context, uniqueKey, uniqueID);
            return uniqueID;
        }

        // 外部存储也没有
        uniqueID = generateUniqueID(context);
        Log.e(TAG, "generateMid: UUID生成成功" + uniqueID);

        // 保存到文件
        saveUniqueFile(context);
        // 保存到SP
        PrefUtils.putString(context, uniqueKey, uniqueID);
        return uniqueID;
    }

    /**
     * With READ_PHONE_STATE granted, the IMEI (Android O and later) or device ID becomes a
     * name-based MD5 UUID, so the same hardware always yields the same string. Without it, or on a
     * null, empty or "unknown" value, a random UUID is used instead.
     */
    private static String generateUniqueID(Context context) {
        String unique = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (PackageUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    unique = tm != null ? tm.getImei() : null;
                }else {
                    unique = tm != null ? tm.getDeviceId() : null;
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        if (TextUtils.isEmpty(unique) || "unknown".equals(unique))
            unique = UUID.randomUUID().toString();
        else
            unique = UUID.nameUUIDFromBytes(unique.getBytes()).toString();
        return unique;

    }


    /**
     * Writes the current uniqueID, creating the package folder if needed and replacing any
     * existing file, so a caller must set uniqueID first.
     */
    private static void saveUniqueFile(Context context) {


        File path = new File(getUniqueIDDirPath() + File.separator + context.getApplicationContext().getPackageName());
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path, uniqueIDFile);
        Log.e(TAG, "save saveUniqueFile to " + file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(uniqueID.getBytes());
            Log.e(TAG, "save saveUniqueFile success ,  " + uniqueID);

        } catch (Exception e) {
            Log.e(TAG, "save saveUniqueFile fail ,  " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads the whole file with a single read into a buffer sized from file.length(). It decodes
     * with the platform default charset, the same one saveUniqueFile encodes with.
     */
    private static void readUniqueFile(Context context) {


        File path = new File(getUniqueIDDirPath() + File.separator + context.getApplicationContext().getPackageName());
        File file = new File(path, uniqueIDFile);
        Log.e(TAG, "readUniqueFile path = " + file.getAbsolutePath() + " , file exist = " + file.exists());
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] bys = new byte[(int) file.length()];
                fis.read(bys);
                uniqueID = new String(bys);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.e(TAG, "readUniqueFile uniqueID = " + uniqueID);
    }

    /**
     * Only regular files are deleted because deleteFile recurses into directories without removing
     * them. The folder structure stays in place.
     */
    public static void clearUniqueFile(Context context) {

        File path = new File(getUniqueIDDirPath() + File.separator + context.getApplicationContext().getPackageName());
        deleteFile(path);
    }

    /**
     * Writes the in-memory uniqueID when the folder or the file is missing and leaves an existing
     * file untouched. Any exception is printed and swallowed.
     */
    public static void saveUniqueFileIfNecessary(Context context) {

        try {
            File dir = new File(getUniqueIDDirPath() + File.separator + context.getApplicationContext().getPackageName());
            if (dir.exists()) {
                File midFile = new File(dir, uniqueIDFile);
                if (!midFile.exists()) {
                    Log.e(TAG, "unique file not exist , create it");
                    saveUniqueFile(context);
                }
            } else {
                Log.e(TAG, "unique directory not exist , create it");
                saveUniqueFile(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void deleteFile(File file) {
        if (file.isDirectory()) {//是文件夹
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be listed, so that branch ends
            // quietly.
            if (files == null) {
                return;
            }

            for (File file1 : files) {
                deleteFile(file1);//递归
            }

        } else {
            file.delete();
        }
    }

}
