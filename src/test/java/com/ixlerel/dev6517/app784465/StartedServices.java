package com.ixlerel.dev6517.app784465;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs what the app starts, as the system would: its IntentServices, and the main looper. */
final class StartedServices {

    private StartedServices() {
    }

    /**
     * Each test is a new process of the app: the statics that a process keeps (the local broadcast
     * manager, FileProvider's paths, the registered cache maps) start empty.
     */
    static Application newProcess() {
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        return RuntimeEnvironment.getApplication();
    }

    /** Runs each started IntentService's request, until none is left; other services are passed. */
    @SuppressWarnings("unchecked")
    static void run(Application app) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the service's handling of a request on another thread, as its worker would. That
     * thread is the service's only worker: its own idle one is stopped, so that a request sent to
     * onStartCommand meanwhile waits, as it does behind a busy worker.
     */
    static Thread handleInBackground(IntentService service, Intent intent) {
        ReflectionHelpers.<Looper>getField(service, "mServiceLooper").quit();
        Thread worker = new Thread(() -> {
            try {
                java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        worker.start();
        return worker;
    }

    /** Lets background tasks finish: runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
