package com.lornenia.mobile.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowManager;

import com.chilkatsoft.CkZip;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.lornenia.mobile.utils.threadpool.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * React Native module registered as "LorneniaUtils". Long-running work goes to ThreadManager's
 * long pool and reports back through the promise.
 */
public class LorneniaUtilsModule extends ReactContextBaseJavaModule {
    /**
     * Serves both as the log tag and, through getName, as the module's JS name.
     */
    private static final String TAG = "LorneniaUtils";

    static {
        // Runs once when the class is initialized, before any instance creates its CkZip field,
        // because that object needs the native library.
        System.loadLibrary("chilkat");
    }

    /**
     * One CkZip per module instance. Every unzip task opens its archive in this object and reads
     * its lastErrorText on failure.
     */
    private CkZip zip = new CkZip();

    public LorneniaUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Runs once per instance, before any unzip task can use the zip object.
        zip.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
    }

    /**
     * Hides the splash screen of the current activity.
     */
    @ReactMethod
    public void hideSplashScreen() {
        SplashScreen.hide(getCurrentActivity());
    }

    /**
     * Unzips the archive at fromPath into the directory at toPath.
     */
    @ReactMethod
    public void unzip(final String fromPath, final String toPath, final Promise promise) {
        // The work runs on a pool thread, and the promise is settled from there.
        ThreadManager.getLongPool().execute(() -> {
            // If the archive cannot be opened, the promise is rejected with code "unzip" and the
            // library's error text, and no extraction is tried.
            boolean success = zip.OpenZip(fromPath);
            if (!success) {
                promise.reject("unzip", zip.lastErrorText());
                return;
            }

            // A negative result is treated as failure. Any other value, including 0, is resolved
            // to JS unchanged.
            int result = zip.Unzip(toPath);
            if (result < 0) {
                promise.reject("unzip", zip.lastErrorText());
            } else {
                promise.resolve(result);
            }
        });
    }

    /**
     * Trims a video without re-encoding. Compressed samples are copied from the sync point nearest
     * start until the first sample past end, with both times in seconds. A start of 0 or less
     * means from the beginning, and an end of 0 or less means to the end. Resolves {path} of a new
     * MP4.
     */
    @ReactMethod
    public void cropVideo(final String path, final float start, final float end, final Promise promise) {
        ThreadManager.getLongPool().execute(() -> {
            MediaExtractor extractor = new MediaExtractor();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            MediaMuxer muxer = null;
            try {
                String cacheDir = getReactApplicationContext().getCacheDir().getAbsolutePath();
                // A random name keeps crops that run at the same time from writing to one file.
                String segpath = cacheDir + "/" + UUID.randomUUID().toString() + ".mp4";
                Log.d(TAG, "cropping with path " + path + " and storing in " +  segpath);

                extractor.setDataSource(path.replace("file://", ""));
                int trackNum = extractor.getTrackCount();

                // Set up the tracks.
                SparseIntArray indexMap = new SparseIntArray(trackNum);
                muxer = new MediaMuxer(segpath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // -1 marks "no size found yet". The loop keeps the largest KEY_MAX_INPUT_SIZE
                // among the selected tracks.
                int maxBufSize = -1;
                for (int i = 0; i < trackNum; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    // Every track format is given a frame rate of 30 before it is added to the
                    // muxer.
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);

                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // Only audio and video tracks are selected, so readSampleData never returns
                    // samples from other tracks and each sample read has a muxer track.
                    boolean selectCurrentTrack = mime.startsWith("audio/") || mime.startsWith("video/");
                    if (selectCurrentTrack) {
                        extractor.selectTrack(i);
                        int dstIndex = muxer.addTrack(format);
                        // Maps the source track index to the muxer track index, for use when each
                        // sample is written.
                        indexMap.put(i, dstIndex);

                        // Set up the max input size
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                            // For example, a video track reporting 200000 and an audio track
                            // reporting 8192 leave maxBufSize at 200000.
                            maxBufSize = newSize > maxBufSize ? newSize : maxBufSize;
                        }
                    }
                }

                // Set max buffer size to 1MB in case it was not found in the track formats
                if (maxBufSize < 0) {
                    maxBufSize = 1024 * 1024;
                }

                // A second reader is opened only for the rotation tag. Its value is copied to the
                // output through setOrientationHint, which has to happen before muxer.start().
                retriever.setDataSource(path.replace("file://", ""));
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    // A non-numeric tag makes parseInt throw, and the outer catch rejects the
                    // promise.
                    int rotationDegrees = Integer.parseInt(rotation);
                    if (rotationDegrees >= 0) {
                        muxer.setOrientationHint(rotationDegrees);
                    }
                }

                // Copy the samples.
                if (start > 0.0f) {
                    // Seconds become microseconds, so start 2.5 seeks near 2,500,000 µs. The
                    // closest sync sample may lie before or after start, so the output can begin
                    // slightly off the requested time.
                    extractor.seekTo((long) (start * 1000 * 1000), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                try {
                    // One heap buffer, sized for the largest sample, is reused for every read.
                    ByteBuffer dstBuf = ByteBuffer.allocate(maxBufSize);
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    muxer.start();
                    while (true) {
                        bufferInfo.offset = 0;
                        // A negative size marks the end of the stream.
                        bufferInfo.size = extractor.readSampleData(dstBuf, 0);
                        if (bufferInfo.size < 0) {
                            Log.d(TAG, "Saw input EOS.");
                            bufferInfo.size = 0;
                            break;
                        } else {
                            bufferInfo.presentationTimeUs = extractor.getSampleTime();
                            // end is compared in microseconds, so end 10 stops at the first sample
                            // stamped after 10,000,000 µs. Samples from all tracks are
                            // interleaved, so the first track to pass end stops the copy for every
                            // track.
                            if (end > 0.0f && bufferInfo.presentationTimeUs > (end * 1000) * 1000) {
                                Log.d(TAG, "The current sample is over the trim end time.");
                                break;
                            } else {
                                bufferInfo.flags = extractor.getSampleFlags();
                                int trackIndex = extractor.getSampleTrackIndex();
                                muxer.writeSampleData(indexMap.get(trackIndex), dstBuf,
                                        bufferInfo);
                                extractor.advance();
                            }
                        }
                    }

                    // Finishes the MP4 file; without it the output is not a complete file.
                    muxer.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage() != null ? e.getMessage() : "The source video file is malformed");
                    promise.reject("cropVideo", e);
                    return;
                } finally {
                    muxer.release();
                }

                WritableMap result = Arguments.createMap();
                result.putString("path", segpath);
                promise.resolve(result);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage() != null ? ex.getMessage() : "Failed to crop video");
                promise.reject("cropVideo", ex);
            } finally {
                // Runs on every path, including the early return after a copy error.
                extractor.release();
                release(retriever);
                if (muxer != null)
                    muxer.release();
            }
        });
    }

    /**
     * Builds one horizontal strip of frames, one every stripInterval seconds. Each frame is scaled
     * to the target size and drawn side by side. The strip is saved as a cache JPEG, and the
     * promise resolves {path, width, height}.
     */
    @ReactMethod
    public void stripForVideo(final String videoPath, final float stripInterval, final float targetFrameWidth, final float targetFrameHeight, final Promise promise) {
        ThreadManager.getLongPool().execute(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Only names ending in ".mp4", in any letter case, are accepted. A null path is
                // rejected too.
                if (videoPath == null || !videoPath.toLowerCase().endsWith(".mp4"))
                    promise.reject("error", "only able to generate strip from mp4 videos");
                else {
                    retriever.setDataSource(videoPath.replace("file://", ""));
                    int durationInMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // find size and create a bitmap for all the images
                    int durationInSecs = durationInMs / 1000;
                    // Integer division drops the fractional second, so 65,400 ms gives 65 s. With
                    // an interval of 2, 65 / 2 = 32.5 rounds to 33 frames, and a frame width of 80
                    // makes the strip 2640 px wide.
                    int count = Math.round(durationInSecs / stripInterval);
                    Bitmap outputBitmap = Bitmap.createBitmap(Math.round(count * targetFrameWidth), Math.round(targetFrameHeight), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(outputBitmap);
                    // grab frames and put them in the bitmap
                    for (int i = 0; i < count; i++) {
                        // Frame time in microseconds. For example, i = 3 with interval 2 gives
                        // 6,000,000.
                        long time = Math.round(i * stripInterval * 1000 * 1000);
                        // getScaledFrameAtTime is only available from API 27
                        Bitmap frame = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ? retriever.getScaledFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, Math.round(targetFrameWidth), Math.round(targetFrameHeight)) : Bitmap.createScaledBitmap(retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC), Math.round(targetFrameWidth), Math.round(targetFrameHeight), false);
                        // Frame i is drawn at x = i × targetFrameWidth, along the top edge.
                        canvas.drawBitmap(frame, i * targetFrameWidth, 0, null);
                    }
                    String tmpPath = getReactApplicationContext().getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg";
                    FileOutputStream out = new FileOutputStream(tmpPath);
                    // JPEG quality 80. The same setting is used by generateThumbnail.
                    outputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();
                    // resolve the image
                    WritableMap map = Arguments.createMap();
                    map.putString("path", tmpPath);
                    map.putDouble("width", outputBitmap.getWidth());
                    map.putDouble("height", outputBitmap.getHeight());
                    promise.resolve(map);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage() != null ? ex.getMessage() : "Failed to generate strip for video");
                promise.reject("stripForVideo", ex);
            } finally {
                release(retriever);
            }
        });
    }
    
    /**
     * An .mp4 path yields the video frame nearest the given second. Any other path is decoded as
     * an image file. The result is scaled to maxWidth with its aspect ratio kept and saved as a
     * cache JPEG, and the promise resolves {path, width, height}.
     */
    @ReactMethod
    public void generateThumbnail(final String path, final float seconds, final float maxWidth, final Promise promise) {
        ThreadManager.getLongPool().execute(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                Bitmap thumbnail;
                if (path.toLowerCase().endsWith(".mp4")) {
                    retriever.setDataSource(path.replace("file://", ""));
                    // Seconds become microseconds, and the nearest sync frame is taken.
                    thumbnail = retriever.getFrameAtTime(Math.round(seconds * 1000 * 1000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } else {
                    // decodeFile returns null for a file it cannot decode, which leads to the
                    // reject below.
                    thumbnail = BitmapFactory.decodeFile(path.replace("file://", ""));
                }
                // if could not find the frame, reject
                if (thumbnail == null)
                    promise.reject("generateThumbnail", "Failed to grab frame for video");
                else {
                    String filePath = getReactApplicationContext().getCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg";
                    // Height over width, times maxWidth. For example, a 1920×1080 image with
                    // maxWidth 320 gives 0.5625 × 320 = 180.
                    int targetHeight = Math.round(thumbnail.getHeight() / (float) thumbnail.getWidth() * maxWidth);
                    // when the target height rounds to 0, fall back to a 0.5625 ratio
                    if (targetHeight == 0)
                        targetHeight = Math.round(maxWidth * 0.5625f);
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(thumbnail, Math.round(maxWidth), targetHeight, false);
                    FileOutputStream outStream = new FileOutputStream(filePath);
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                    outStream.flush();
                    outStream.close();
                    // resolve
                    WritableMap map = Arguments.createMap();
                    map.putString("path", filePath);
                    map.putDouble("width", resizedBitmap.getWidth());
                    map.putDouble("height", resizedBitmap.getHeight());
                    promise.resolve(map);
                }
            } catch (Exception ex) {
                // This method uses its own log tag and error code instead of TAG.
                Log.e("E_RNThumnail_ERROR", ex.getMessage() != null ? ex.getMessage() : "Failed to generate thumbnail");
                promise.reject("E_RNThumnail_ERROR", ex);
            } finally {
                release(retriever);
            }
        });
    }

    /**
     * Frees the retriever's native resources. From API 29 release() declares an IOException, which
     * is only logged.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e(TAG, "Failed to release the retriever", e);
        }
    }

    /**
     * true sets FLAG_KEEP_SCREEN_ON on the current window and false clears it. The change is made
     * on the UI thread, and nothing happens when no activity is attached.
     */
    @ReactMethod
    public void setIdleTimerDisabled(final boolean disabled) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (disabled)
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            });
        }
    }

    /**
     * Get list of external storage paths, that are removable
     * @param promise
     */
    @ReactMethod
    public void getSDCards(final Promise promise){
        //First, ensure there's an external storage to begin with.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            promise.resolve(Arguments.createArray());
        else{
            // One app-specific directory per storage volume. An entry can be null when its volume
            // is unavailable, which is why nulls are skipped below.
            File[] paths = getReactApplicationContext().getExternalFilesDirs(null);
            WritableArray result = Arguments.createArray();
            for (File path : paths){
                if (path != null){
                    try {
                        // Both checks throw for a path that is not on a storage device. Such an
                        // entry is logged and left out of the result.
                        boolean isEmulated = Environment.isExternalStorageEmulated(path);
                        boolean removable = Environment.isExternalStorageRemovable(path);
                        // if we only want to touch removable and non emulated locations
                        if(!isEmulated && removable){
                            WritableMap map = Arguments.createMap();
                            map.putString("path", path.getAbsolutePath());
                            // Free space on that volume, in whole megabytes, sent as a double.
                            map.putDouble("sizeInMB", getFreeSpaceInMB(path));
                            result.pushMap(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Resolves an empty array when no volume is both removable and not emulated.
            promise.resolve(result);
        }
    }

    /**
     * Clears focus from the focused view on the UI thread. Resolves true only if a view had focus,
     * and false when none had focus or no activity is attached.
     */
    @ReactMethod
    public void dismissKeyboard(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                View currentView = activity.getCurrentFocus();
                if (currentView != null) {
                    currentView.clearFocus();
                    promise.resolve(true);
                } else {
                    promise.resolve(false);
                }
            });
        } else {
            promise.resolve(false);
        }
    }

    @Override
    @Nonnull
    public String getName() {
        return TAG;
    }

    private long getFreeSpaceInMB(File file) {
        StatFs stat = new StatFs(file.getAbsolutePath());
        // Computed in long, so a large volume cannot overflow. For example, 3,000,000 blocks ×
        // 4096 bytes = 12,288,000,000 bytes, and dividing by 1,048,576 gives 11718 MB.
        return ((stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / (1024*1024));
    }
}
