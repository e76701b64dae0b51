package com.lornenia.mobile;

import android.app.Application;

import com.lornenia.mobile.sync.UploadRequestObserver;

import net.gotev.uploadservice.observer.request.GlobalRequestObserver;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Upload events of the whole app reach JS through this one observer.
        new GlobalRequestObserver(this, UploadRequestObserver.getInstance());
    }
}
