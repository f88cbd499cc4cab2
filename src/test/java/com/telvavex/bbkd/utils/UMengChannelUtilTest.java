/*
 * Checks how UMengChannelUtil.getChannel picks the app channel. It reads the first META-INF/ch/
 * entry in the APK at sourceDir and falls back to "guanwang" when there is none. A value it has
 * already read is cached in the default SharedPreferences. The tests show that the cached value
 * wins until channel_get_time is over a day old or the stored version code no longer matches.
 */
package com.telvavex.bbkd.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UMengChannelUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs an APK that holds the given entries. */
    private void installApk(String... entries) throws Exception {
        // The entries are written empty because only their names matter to the channel lookup.
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        // Pointing sourceDir at the temporary zip makes it the APK that getChannel reads.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void apkWithoutChannelEntryGivesDefault() throws Exception {
        installApk("AndroidManifest.xml", "META-INF/MANIFEST.MF");
        assertEquals("guanwang", UMengChannelUtil.getChannel(app));
    }

    @Test
    public void firstChannelEntryOfApkGivesChannel() throws Exception {
        // Both channel entries are present and xiaomi is written first, so entry order decides the
        // result.
        installApk("classes.dex", "META-INF/ch/xiaomi", "META-INF/ch/huawei");
        assertEquals("xiaomi", UMengChannelUtil.getChannel(app));
    }

    @Test
    public void cacheOfSameVersionUnderADayWinsOverApk() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        installApk();
        assertEquals("guanwang", UMengChannelUtil.getChannel(app));
        installApk("META-INF/ch/xiaomi");
        // The first read stored "guanwang", so the xiaomi entry now in the APK is not seen yet.
        assertEquals("guanwang", UMengChannelUtil.getChannel(app));

        // The time is set 25 hours back, just past one day, so the cache counts as stale and the
        // APK is read again.
        long dayAndAnHourAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        prefs.edit().putLong("channel_get_time", dayAndAnHourAgo).commit();
        assertEquals("xiaomi", UMengChannelUtil.getChannel(app));

        installApk("META-INF/ch/huawei");
        // A stored version code of 0 no longer matches the app's, so the cache is ignored and the
        // new huawei entry is read.
        prefs.edit().putInt("channel_app_version_code", 0).commit();
        assertEquals("huawei", UMengChannelUtil.getChannel(app));
    }
}
