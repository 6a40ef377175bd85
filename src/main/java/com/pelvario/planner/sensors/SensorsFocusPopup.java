/*
 * Immutable holder for a plan id, an action type and a value. toMap copies them into a new React
 * Native WritableMap under the keys planId, actionType and value, so they can cross the bridge; a
 * null field becomes a null entry.
 */
package com.pelvario.planner.sensors;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class SensorsFocusPopup {
    private final String planId;
    private final String actionType;
    private final String value;

    public SensorsFocusPopup(String planId, String actionType, String value) {
        this.planId = planId;
        this.actionType = actionType;
        this.value = value;
    }

    public WritableMap toMap() {
        WritableMap map = Arguments.createMap();
        map.putString("planId", planId);
        map.putString("actionType", actionType);
        map.putString("value", value);
        return map;
    }
}
