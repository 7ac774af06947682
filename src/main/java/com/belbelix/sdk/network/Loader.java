/*
 * Runs blocking work on a single thread with the given name, so loadables given to startLoading
 * run strictly in the order they were submitted, never two at once. Each result is posted to the
 * main looper, where the released flag decides the outcome. Once the loader is released, every
 * result delivered afterwards becomes onLoadCanceled, whether the work succeeded or failed.
 * release() also shuts the executor down, so calling startLoading after it throws
 * RejectedExecutionException.
 */
package com.belbelix.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs loadables one after another on its own named thread and reports each on the UI thread.
 * After release, a load still running is reported as canceled.
 */
public class Loader {

    /**
     * A piece of work that blocks, such as a network call.
     */
    public interface Loadable {
        void load() throws IOException;
    }

    public interface Callback {
        void onLoadCompleted(@NonNull Loadable loadable);

        void onLoadCanceled(@NonNull Loadable loadable);

        void onLoadError(@NonNull Loadable loadable, @NonNull IOException error);
    }

    /**
     * Shared by every Loader; all three callbacks run on the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @NonNull
    private final ExecutorService executor;
    /**
     * Read only when a result is delivered, not before load(), so releasing never interrupts a
     * loadable that is already running.
     */
    private volatile boolean released;

    public Loader(@NonNull final String threadName) {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                // Every thread the executor creates gets the same name.
                return new Thread(runnable, threadName);
            }
        });
    }

    public void startLoading(@NonNull final Loadable loadable, @NonNull final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    loadable.load();
                } catch (IOException e) {
                    error = e;
                }
                final IOException failure = error;
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the posted runnable runs, so a result already queued on the
                        // main thread when release() is called is still reported as canceled.
                        if (released) {
                            callback.onLoadCanceled(loadable);
                        } else if (failure != null) {
                            callback.onLoadError(loadable, failure);
                        } else {
                            callback.onLoadCompleted(loadable);
                        }
                    }
                });
            }
        });
    }

    public void release() {
        released = true;
        // shutdown() does not interrupt anything: loadables already queued still run, and their
        // results arrive as canceled.
        executor.shutdown();
    }
}
