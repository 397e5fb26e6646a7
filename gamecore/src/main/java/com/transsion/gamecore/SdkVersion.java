/*
 * An immutable triple of module name, key and version string, which SdkManager indexes by module.
 */
package com.transsion.gamecore;

/**
 * One module's SDK version, e.g. ("pay", "game_pay_version", "2.0.3.0").
 */
public class SdkVersion {
    public final String module;
    public final String key;
    public final String version;

    public SdkVersion(String module, String key, String version) {
        this.module = module;
        this.key = key;
        this.version = version;
    }
}
