/*
 * Holds a process-wide, thread-safe registry of SdkVersion records keyed by module name;
 * registering the same module again replaces the earlier record.
 */
package com.transsion.gamecore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The versions of the SDK modules in this app, by module.
 */
public class SdkManager {
    private static final Map<String, SdkVersion> versions = new ConcurrentHashMap<>();

    public static void addSdkVersion(SdkVersion version) {
        // A null module throws NullPointerException, because ConcurrentHashMap rejects null keys.
        versions.put(version.module, version);
    }
}
