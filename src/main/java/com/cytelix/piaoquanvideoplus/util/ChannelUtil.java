/*
 * Works out the APK's distribution channel name. getWalleChannel asks Walle and falls back to
 * "piaoquan", and isToVideoCreateChannel tests that name against fixed store-number ranges.
 * getChannel asks Umeng first, then scans the APK's zip entries for a META-INF/channel_ marker,
 * and finally falls back to "piaoquan". getChannel also writes the shared static fields channel
 * and isFirstChannel.
 */
package com.cytelix.piaoquanvideoplus.util;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取渠道号工具
 */
public class ChannelUtil {

    /**
     * Suffix on a channel marker that sets isFirstChannel; it is removed before the name is
     * returned.
     */
    public static final String CHANNEL_FIRST_TAG = "_first";

    //当为首发渠道的时候为true
    public static boolean isFirstChannel;

    /**
     * Overwritten on every getChannel call.
     */
    private static String channel;

    public static final String DEFAULT_CHANNEL = "piaoquan";

    /**
     * 获取Walle包当前渠道
     */
    public static String getWalleChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context, ChannelUtil.DEFAULT_CHANNEL);
        return channel;
    }

    /**
     * 判断是否包含指定的渠道
     */
    public static Boolean isToVideoCreateChannel(Context context) {
        try {
            String metaValue = ChannelUtil.getWalleChannel(context);
            // For example, "store12" gives 12, which is in range, so the result is true. "store9"
            // is false. "storeX" throws NumberFormatException, which is caught, so the result is
            // false.
            if (metaValue.startsWith("store")) {
                String channelNo = metaValue.replace("store", "");
                int channel = Integer.parseInt(channelNo);
                if ((channel >= 3 && channel <= 8) || (channel >= 10 && channel <= 30)) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    // 当前版本渠道
    public static String getChannel(Context context) {
        //友盟获取渠道号
        channel = AnalyticsConfig.getChannel(context);
        // Any non-null Umeng value is returned as is, even an empty one, and skips the APK scan.
        if (channel != null) return channel;

        //本地获取channel_xx
        String apkPath = context.getApplicationInfo().sourceDir;//得到当前应用的APK路径
        ZipFile zipFile = null; //使用IO流获取META-INF下的channel_{channel}文件
        try {
            zipFile = new ZipFile(apkPath);//通过ZIP压缩文件来读取APK文件
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();//遍历文件条目，得到以channel_XXXXXX结尾的值
                String entryName = entry.getName();
                // Matches any entry path containing the marker, and the first match wins. For
                // example, "META-INF/channel_huawei_first" yields "huawei" and sets
                // isFirstChannel.
                if (entryName.contains("META-INF/channel_")) {
                    channel = entryName.replace("META-INF/channel_", "");
                    if (channel.endsWith(CHANNEL_FIRST_TAG)) {
                        isFirstChannel = true;
                        channel = channel.replace(CHANNEL_FIRST_TAG, "");
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Applies when the scan found nothing, failed, or left an empty name; the literal equals
        // DEFAULT_CHANNEL.
        if (channel == null || channel.length() <= 0) {
            channel = "piaoquan";
        }
        return channel;
    }

}
