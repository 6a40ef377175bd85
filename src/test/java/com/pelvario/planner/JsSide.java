/*
 * Plays the JavaScript caller in tests. An instance is passed to PlannerModule methods as their
 * Promise and records whether, and with what, it was settled. The static helpers start
 * MainActivity under Robolectric, reach the current React context, its PlannerModule and its
 * emitted events, and poll for asynchronous results.
 */
package com.pelvario.planner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.pelvario.planner.module.PlannerModule;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

// What the JS side does with the bridge, for the tests and Launch.
public class JsSide implements Promise {
    public boolean settled;
    public Object value;
    public String error;

    @Override
    public void resolve(Object value) {
        settled = true;
        // ReadableMap results are copied to a plain HashMap, so assertions can compare them with
        // equals.
        this.value = value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value;
    }

    @Override
    public void reject(Throwable throwable) {
        // Only the message is kept and the code is empty; a null message is recorded as the string
        // "null" by String.valueOf.
        reject("", String.valueOf(throwable.getMessage()));
    }

    @Override
    public void reject(String code, String message) {
        settled = true;
        error = message;
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        // setup drives the activity through create, start and resume, so MainActivity's onCreate
        // and onResume hooks have run when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static ReactContext reactContext() {
        return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    public static PlannerModule module() {
        return reactContext().getNativeModule(PlannerModule.class);
    }

    public static List<Object[]> events() {
        return reactContext().getEmittedEvents();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds. Each round it runs pending
        // main-looper tasks, so callbacks posted from background threads get delivered. On timeout
        // it returns silently, so the caller must assert the condition itself.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
