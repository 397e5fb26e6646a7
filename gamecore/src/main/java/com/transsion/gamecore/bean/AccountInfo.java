/*
 * Holds one account's device identifiers, hardware details and uid, token and time values as
 * public mutable fields. clone makes a shallow copy, and toString renders every field except
 * appKey on one line.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Stored as Gson JSON under one preferences key. Renaming a field changes its JSON key, so records
 * already saved would no longer fill it.
 */
public class AccountInfo implements Cloneable {
    public String uid;
    public String appKey;
    public String gAID;
    public String androidId;
    public String wlan0;
    public String p2p0;
    public String uuid;
    public String token;
    public String brand;
    public String model;
    public String hardware;
    public String fingerprint;
    public String host;
    public String product;
    public int sdkInt;
    /**
     * May be null, and toString then prints supportedAbis=null through Arrays.toString.
     */
    public String[] supportedAbis;
    public String user;
    public long time;

    @NonNull
    @Override
    public AccountInfo clone() {
        try {
            // Object.clone copies field by field, so the copy shares the same supportedAbis array,
            // and changing an element in one changes it in the other.
            return (AccountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable, so it is rethrown unchecked
            // instead of being declared.
            throw new AssertionError(e);
        }
    }

    /**
     * Null strings print inside the quotes, so a null uid gives uid='null'.
     */
    @NonNull
    @Override
    public String toString() {
        // appKey is not included here.
        return "AccountInfo{" +
                "uid='" + uid + '\'' +
                ", gAID='" + gAID + '\'' +
                ", androidId='" + androidId + '\'' +
                ", wlan0='" + wlan0 + '\'' +
                ", p2p0='" + p2p0 + '\'' +
                ", uuid='" + uuid + '\'' +
                ", token='" + token + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", hardware='" + hardware + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", host='" + host + '\'' +
                ", product='" + product + '\'' +
                ", sdkInt=" + sdkInt +
                ", supportedAbis=" + Arrays.toString(supportedAbis) +
                ", user='" + user + '\'' +
                ", time=" + time +
                '}';
    }
}
