package com.lornenia.mobile.sync;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.UUID;

import net.gotev.uploadservice.protocols.binary.BinaryUploadRequest;

/**
 * React Native module registered as "LorneniaSync". Uploads run in the upload service, and their
 * progress and results reach JS as device events through UploadRequestObserver, not through the
 * promise.
 */
public class LorneniaSyncModule extends ReactContextBaseJavaModule {
    private static final String TAG = "LorneniaSync";

    public LorneniaSyncModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Requires non-empty "url" and "path" and rejects with IllegalArgumentException otherwise.
     * "method" (defaults to POST), "uploadId" and a "headers" map are optional.
     */
    @ReactMethod
    public void upload(final ReadableMap data, final Promise p) {
        // get url and check validity of request
        String url = data.hasKey("url") ? data.getString("url") : null;
        if (url == null || url.length() == 0) {
            p.reject(new IllegalArgumentException("Missing url field"));
            return;
        }

        // get path to file and check validity of request
        String path = data.hasKey("path") ? data.getString("path") : null;
        if (path == null || path.length() == 0) {
            p.reject(new IllegalArgumentException("Missing path field"));
            return;
        }

        // if request is missing method type, use POST
        String method = data.hasKey("method") ? data.getString("method") : null;

        String uploadId = data.hasKey("uploadId") ? data.getString("uploadId") : null;

        try {
            BinaryUploadRequest request = new BinaryUploadRequest(getReactApplicationContext(), url);
            // The promise resolves with this id, whether it was passed in or generated, so JS can
            // match it against the uploadId in later events.
            String id = uploadId != null ? uploadId : UUID.randomUUID().toString();
            request.setUploadID(id);
            request.setFileToUpload(path);
            request.setMethod(method == null ? "POST" : method);
            request.setMaxRetries(1);
            // if header is specified, set some key-value pairs on upload request
            // it is expected that headers will be of type {'' : '',...}
            // if there are no headers, just dont worry about it
            if (data.hasKey("headers") && data.getType("headers") == ReadableType.Map) {
                ReadableMap headers = data.getMap("headers");
                if (headers != null) {
                    ReadableMapKeySetIterator iterator = headers.keySetIterator();
                    while (iterator.hasNextKey()) {
                        String key = iterator.nextKey();
                        String value = headers.getString(key);
                        // Headers whose value is null or empty are left off the request.
                        if (value != null && value.length() > 0)
                            request.addHeader(key, value);
                    }
                }
            }
            // setup delegate for sending progress, success and error events
            UploadRequestObserver.getInstance().emitter = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            // start uploading
            request.startUpload();
            // Resolving only means the upload was queued. Completion and failure come later as
            // "uploadCompleted" events.
            Log.d(TAG, "Upload requested with id " + id);
            p.resolve(id);
        } catch (Exception e) {
            Log.d(TAG, "Upload failed", e);
            // Any failure while building or starting the request rejects with the original
            // exception.
            p.reject(e);
        }
    }

    @Override
    public String getName() {
        return TAG;
    }
}
