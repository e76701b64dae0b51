/*
 * Forwards the upload service's callbacks to JS as device events, through one shared instance
 * whose emitter LorneniaSyncModule.upload sets before it starts a request. onProgress sends
 * "uploadProgress". onSuccess and onError both send "uploadCompleted", and JS tells them apart by
 * whether the payload holds statusCode or error. onCompleted and onCompletedWhileNotObserving only
 * log. All payloads are built by sendEvent.
 */
package com.lornenia.mobile.sync;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

public class UploadRequestObserver implements RequestObserverDelegate {
    private static final String TAG = "UploadRequestObserver";

    /**
     * Created lazily by getInstance, so the emitter the module sets is seen by the callbacks of
     * every later upload.
     */
    private static UploadRequestObserver instance;

    /**
     * Assigned by LorneniaSyncModule.upload before each upload starts. While it is null, sendEvent
     * drops every event.
     */
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter;

    /**
     * Makes the instance on the first call and returns that same object on every later call.
     */
    public static UploadRequestObserver getInstance() {
        if (instance == null)
            instance = new UploadRequestObserver();
        return instance;
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo) {
        // onSuccess or onError has already sent this upload's "uploadCompleted" event.
        Log.d(TAG, "onCompleted: " + uploadInfo.getUploadId());
    }

    @Override
    public void onCompletedWhileNotObserving() {
        Log.d(TAG, "onCompletedWhileNotObserving");
    }

    /**
     * The failure event carries the exception's localized message under "error" and has no
     * statusCode.
     */
    @Override
    public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
        Log.e(TAG, "onError: " + uploadInfo.getUploadId());
        exception.printStackTrace();
        sendEvent("uploadCompleted", uploadInfo, null, exception);
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        sendEvent("uploadProgress", uploadInfo, null, null);
    }

    /**
     * The success event carries the HTTP status code and no error field.
     */
    @Override
    public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        Log.d(TAG, "onSuccess: " + uploadInfo.getUploadId() + ", " + serverResponse.toString());
        sendEvent("uploadCompleted", uploadInfo, serverResponse, null);
    }

    private void sendEvent(String type, UploadInfo uploadInfo, ServerResponse serverResponse, Throwable error) {
        if (emitter == null) {
            return;
        }
        WritableMap map = Arguments.createMap();
        map.putString("uploadId", uploadInfo.getUploadId());
        // Progress fields appear only once something has been reported, so an event at 0% with 0
        // bytes sent holds just uploadId plus any status or error. Byte counts are put as doubles
        // because the bridge map has no long type.
        if (uploadInfo.getProgressPercent() > 0 || uploadInfo.getUploadedBytes() > 0) {
            map.putInt("percentage", uploadInfo.getProgressPercent());
            map.putDouble("totalBytes", uploadInfo.getTotalBytes());
            map.putDouble("uploadedBytes", uploadInfo.getUploadedBytes());
        }
        if (serverResponse != null) {
            map.putInt("statusCode", serverResponse.getCode());
        }
        if (error != null) {
            map.putString("error", error.getLocalizedMessage());
        }
        emitter.emit(type, map);
    }
}
