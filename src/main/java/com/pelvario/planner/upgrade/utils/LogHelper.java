/*
 * Logs the message at info level under the tag; passing it through "%s" keeps any % in the message
 * literal.
 */
package com.pelvario.planner.upgrade.utils;

import com.orhanobut.logger.Logger;

public class LogHelper {

    public static void trace(String tag, String message) {
        Logger.t(tag).i("%s", message);
    }
}
