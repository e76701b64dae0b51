/*
 * Tests the LorneniaUtils file and media helpers, with Robolectric shadows supplying media,
 * storage and volume state. Each test prepares inputs in the cache directory and calls a helper
 * through call, which blocks until the promise settles. It then checks the resolved value or the
 * rejection code, which for three of the helpers is the method's own name.
 */
package com.lornenia.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.lornenia.mobile.HostTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class LorneniaUtilsModuleTest extends HostTestBase {
    private LorneniaUtilsModule utils;
    private File dir;

    @Before
    public void setUp() {
        utils = module("LorneniaUtils");
        dir = context.getCacheDir();
    }

    private Result call(Consumer<Result> call) {
        Result result = new Result();
        call.accept(result);
        // Returns only once the promise has settled, so each check below sees the final value or
        // code.
        return result.await();
    }

    @Test
    public void unzipExtractsEveryFileAndRejectsAMissingArchive() throws Exception {
        File archive = new File(dir, "a.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // The directory entry is not counted, so two files give a resolved count of 2.
            zip.putNextEntry(new ZipEntry("docs/"));
            for (String name : new String[]{"docs/one.txt", "docs/two.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File out = new File(dir, "out");
        assertEquals(2, call(p -> utils.unzip(archive.getPath(), out.getPath(), p)).value);
        // Each file holds its own entry name, so reading one back confirms both its path and its
        // content.
        assertEquals("docs/two.txt", Files.readString(new File(out, "docs/two.txt").toPath()));

        assertEquals("unzip", call(p -> utils.unzip(new File(dir, "none.zip").getPath(), out.getPath(), p)).code);
    }

    @Test
    public void cropVideoCopiesTheSamplesIntoANewMp4() throws Exception {
        String video = new File(dir, "in.mp4").getPath();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 48);
        // Registers one track with 100 sample bytes for this path, so an output of exactly 100
        // bytes shows the samples were copied.
        ShadowMediaExtractor.addTrack(toDataSource(video), format, new byte[100]);
        ReadableMap cropped = (ReadableMap) call(p -> utils.cropVideo("file://" + video, 0, 10, p)).value;
        File output = new File(cropped.getString("path"));
        assertEquals(dir, output.getParentFile());
        assertTrue(output.getName().endsWith(".mp4"));
        assertEquals(100, output.length());

        String unreadable = new File(dir, "bad.mp4").getPath();
        ShadowMediaMetadataRetriever.addException(toDataSource(unreadable), new IllegalArgumentException("unreadable"));
        assertEquals("cropVideo", call(p -> utils.cropVideo(unreadable, 0, 0, p)).code);
    }

    @Test
    public void stripForVideoDrawsOneFramePerIntervalSideBySide() {
        String video = new File(dir, "in.mp4").getPath();
        // A 4000 ms duration split into 2 frames gives one frame every 2000 ms, which is why
        // frames are registered at 0 and 2,000,000 microseconds.
        ShadowMediaMetadataRetriever.addMetadata(toDataSource(video), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        for (long time : new long[]{0, 2_000_000}) {
            Bitmap frame = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            ShadowMediaMetadataRetriever.addScaledFrame(toDataSource(video), time, 60, 40, frame);
        }
        ReadableMap strip = (ReadableMap) call(p -> utils.stripForVideo(video, 2, 60, 40, p)).value;
        // Two 60-pixel-wide frames placed side by side give a strip 120 wide and 40 high.
        assertEquals(120, strip.getDouble("width"), 0);
        assertEquals(40, strip.getDouble("height"), 0);
        assertTrue(new File(strip.getString("path")).length() > 0);

        // A path with no registered metadata or frames rejects with the generic code error.
        assertEquals("error", call(p -> utils.stripForVideo(new File(dir, "in.mov").getPath(), 2, 60, 40, p)).code);
    }

    @Test
    public void generateThumbnailScalesAnImageAndRejectsAVideoWithoutThatFrame() throws Exception {
        File image = new File(dir, "photo.png");
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", image);
        ReadableMap thumbnail = (ReadableMap) call(p -> utils.generateThumbnail(image.getPath(), 0, 100, p)).value;
        assertEquals(100, thumbnail.getDouble("width"), 0);
        // Scaled to width 100, the 200 by 100 image keeps its 2:1 ratio, so the height is 50, and
        // it is saved as a .jpg.
        assertEquals(50, thumbnail.getDouble("height"), 0);
        assertTrue(thumbnail.getString("path").endsWith(".jpg"));
        thumbnail = (ReadableMap) call(p -> utils.generateThumbnail("file://" + image.getPath(), 0, 100, p)).value;
        assertEquals(50, thumbnail.getDouble("height"), 0);

        String video = new File(dir, "clip.mp4").getPath();
        // A video with no frame for the requested time 3 rejects with the code generateThumbnail.
        assertEquals("generateThumbnail", call(p -> utils.generateThumbnail(video, 3, 100, p)).code);
    }

    @Test
    public void getSDCardsListsRemovableVolumesWithTheirFreeMegabytes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File volume = context.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(volume, true);
        // Registers 512 available blocks for the volume, so the expected free size is 512 times
        // the shadow's block size, divided by 1024 squared.
        ShadowStatFs.registerStats(volume, 1000, 100, 512);
        WritableArray cards = (WritableArray) call(utils::getSDCards).value;
        assertEquals(1, cards.size());
        assertEquals(volume.getAbsolutePath(), cards.getMap(0).getString("path"));
        assertEquals(512 * ShadowStatFs.BLOCK_SIZE / (1024 * 1024), cards.getMap(0).getDouble("sizeInMB"), 0);

        // Once the volume is also marked emulated, it is no longer listed, even though it is still
        // removable.
        ShadowEnvironment.setExternalStorageEmulated(volume, true);
        assertEquals(0, ((WritableArray) call(utils::getSDCards).value).size());
    }
}
