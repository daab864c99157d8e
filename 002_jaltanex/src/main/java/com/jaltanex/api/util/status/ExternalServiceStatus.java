/*
 * Holds a process-wide TTS availability flag that starts true; nothing here ever sets it back to
 * true once cleared.
 */
package com.jaltanex.api.util.status;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExternalServiceStatus {

    private static final AtomicBoolean ttsAvailable = new AtomicBoolean(true);

    public static boolean isTtsAvailable() {
        return ttsAvailable.get();
    }

    public static boolean markTtsUnavailable() {
        ttsAvailable.set(false);
        // This read-back is therefore false.
        return ttsAvailable.get();
    }

}
