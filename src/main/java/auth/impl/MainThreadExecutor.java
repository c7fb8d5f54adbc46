/*
 * A single shared Executor that runs each task on the Android main thread.
 */
package auth.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final MainThreadExecutor instance = new MainThreadExecutor();

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return instance;
    }

    @Override
    public final void execute(Runnable runnable) {
        // post queues the task on the main Looper, so tasks run later in post order and never on
        // the calling thread.
        this.handler.post(runnable);
    }
}
