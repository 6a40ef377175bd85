/*
 * Plays the JS side against the running PlannerModule by reflection. Each call is matched to
 * public @ReactMethod methods by name, and promise methods are awaited through JsSide before their
 * outcome is printed. The collected events are printed only after all calls, so output does not
 * show how they interleave with the answers.
 */
package com.pelvario.planner;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvario.planner.module.PlannerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

// The README's start command: starts the app under Robolectric, makes the JS side's calls given in
// -Dcalls (a JSON list of [method, {arguments}]) and prints each answer and each event.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        JsSide.start(null);
        PlannerModule module = JsSide.module();
        // Gson reads each JSON object as a map and every number as a Double, so an argument of 1
        // reaches the module as 1.0; with no calls property the list is empty and nothing runs.
        List<List<Object>> calls = new Gson().fromJson(System.getProperty("calls", "[]"), new TypeToken<List<List<Object>>>() {
        }.getType());
        for (List<Object> call : calls) {
            ReadableMap arguments = Arguments.makeNativeMap((Map<String, Object>) call.get(1));
            for (Method method : PlannerModule.class.getMethods()) {
                // Every public @ReactMethod with that name is called, overloads included, while a
                // name that matches nothing is skipped with nothing printed.
                if (!method.getName().equals(call.get(0)) || !method.isAnnotationPresent(ReactMethod.class)) {
                    continue;
                }
                JsSide promise = new JsSide();
                if (method.getParameterCount() == 2) {
                    method.invoke(module, arguments, promise);
                    JsSide.waitFor(() -> promise.settled);
                    System.out.println(call.get(0) + " -> " + (promise.error != null ? "rejected: " + promise.error : "resolved: " + promise.value));
                } else {
                    method.invoke(module, arguments);
                    System.out.println(call.get(0) + " -> done");
                }
            }
        }
        for (Object[] event : JsSide.events()) {
            // Map payloads are copied into HashMaps so println shows their entries.
            System.out.println("event " + event[0] + ": " + (event[1] instanceof ReadableMap ? ((ReadableMap) event[1]).toHashMap() : event[1]));
        }
    }
}
