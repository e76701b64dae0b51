/* Stand-in for the upload service (net.gotev.uploadservice, version 4 API; no registry serves it):
 * a small working replacement (see README, "Stand-ins"). */
package net.gotev.uploadservice.observer.request;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Registers, as it is made, a delegate for the uploads of one application. */
public class GlobalRequestObserver {
    private static final List<GlobalRequestObserver> observers = new CopyOnWriteArrayList<>();

    private final Context application;
    private final RequestObserverDelegate delegate;

    public GlobalRequestObserver(Application application, RequestObserverDelegate delegate) {
        this.application = application;
        this.delegate = delegate;
        observers.add(this);
    }

    /** Tells, on the main thread, the delegates registered for the given application. */
    public static void dispatch(Context application, Consumer<RequestObserverDelegate> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GlobalRequestObserver observer : observers) {
                if (observer.application == application) {
                    event.accept(observer.delegate);
                }
            }
        });
    }
}
