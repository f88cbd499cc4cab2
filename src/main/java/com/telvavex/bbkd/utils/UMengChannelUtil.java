/*
 * Resolves the app's distribution channel name in three steps: a cached value in the default
 * SharedPreferences, then the name of a marker entry under META-INF/ch/ inside the installed APK,
 * then a fallback. getChannel drives the flow. getCachedChannel accepts the stored name only when
 * the stored version code matches the running one and the name was saved within the last 24 hours.
 * Every outcome is written back through saveChannel, so the three preference keys stay in step.
 */
package com.telvavex.bbkd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UMengChannelUtil {

    // 默认渠道
    public static final String defaultChannel = "guanwang";

    /**
     * 从apk中读取渠道名
     *
     * @param context 上下文
     * @param key     未使用
     * @return 渠道名，读取失败返回空字符串
     */
    public static String readChannelFromApk(Context context,
                                            String key) {
        // Stays empty unless a matching entry is found, so the later lastIndexOf gives -1 and the
        // method returns "".
        String channel = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile apkZipFile = null ;
        // 从apk中查找以META-INF/ch/开头的文件
        try {
            apkZipFile = new ZipFile(apkPath) ;
            Enumeration<? extends ZipEntry> entries = apkZipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                String fileName = ze.getName();
                // Only the first entry with this prefix, in zip entry order, is used; later ones
                // are ignored.
                if (!fileName.startsWith("META-INF/ch/")) {
                    continue;
                }
                channel = fileName;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != apkZipFile) {
                    apkZipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 获取最后一个“/”的下标，得到渠道名
        try {
            // Keeps the text after the last slash, e.g. "META-INF/ch/abc" gives "abc", while a
            // bare "META-INF/ch/" entry gives "".
            int start = channel.lastIndexOf("/");
            if (start != -1) {
                channel = channel.substring(start + 1);
            } else {
                channel = "";
            }
        } catch (Exception e) {
            channel = "";
        }
        return channel;
    }

    /**
     * 保存时间和渠道到缓存
     */
    public static void saveChannel(Context context, String channel) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putString("channel_key", channel);
        editor.putInt("channel_app_version_code", getAppVersionCode(context));
        editor.putLong("channel_get_time", System.currentTimeMillis());
        // commit writes synchronously, so the values are stored before getChannel returns.
        editor.commit();
    }

    /**
     * 获取渠道信息
     *
     * @param context
     */
    public static String getChannel(Context context) {
        return getChannel(context, defaultChannel);
    }

    public static String getChannel(Context context, String defaultChannel) {
        String channel = getCachedChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // Reached when the cache is empty, stale or from another version code; a name found here
        // is cached for the next 24 hours.
        channel = readChannelFromApk(context, "channel_key");
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }

        // The fallback is cached too, so for 24 hours further calls return it without scanning the
        // APK again.
        saveChannel(context, defaultChannel);
        return defaultChannel;
    }

    /**
     * 获取app的版本号
     *
     * @param context
     * @return -1，获取失败
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 is the sentinel that getCachedChannel checks to skip the cache.
            return -1;
        }
    }

    /**
     * 获取缓存的渠道名称
     *
     * @param context
     */
    public static String getCachedChannel(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersionCode = getAppVersionCode(context);
        // 版本号，获取失败，则不使用缓存
        if (appVersionCode == -1) {
            return "";
        }
        int cachedAppVersionCode = pre.getInt("channel_app_version_code", -1);
        if (cachedAppVersionCode == -1) {
            return "";
        }
        // 比较当前版本和缓存中的版本
        if (appVersionCode != cachedAppVersionCode) {
            return "";
        }
        // 获取更新时间
        long getTime = pre.getLong("channel_get_time", -1);
        if (getTime == -1) {
            return "";
        }
        // 间隔时间，大于一天则忽略
        boolean isExpired = isExpired(getTime, 24);
        if (isExpired) {
            return "";
        }

        return pre.getString("channel_key", "");
    }

    /**
     * 判断是否过期
     *
     * @param time              比较的时间，单位：毫秒
     * @param expirationTimeout 过期的时间，单位：h
     * @return 是否过期
     */
    public static boolean isExpired(long time, int expirationTimeout) {
        // Milliseconds are first cut to whole seconds by long division, then turned into hours;
        // e.g. a save 90,000,000 ms ago gives 90000 / 3600.0 = 25.0, which is > 24, so it is
        // expired. Math.abs makes a stored time in the future, as after a clock change, expire the
        // same way.
        return ((Math.abs(System.currentTimeMillis() - time) / 1000) / 60.0 / 60.0) > expirationTimeout;
    }
}
