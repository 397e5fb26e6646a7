/*
 * Holds a game's appeal status and page URL, and the no-argument constructor leaves status 0 and
 * webUrl null until the fields are filled in.
 */
package com.transsion.gamepay.core.bean;

import androidx.annotation.Keep;

/**
 * The game's appeal settings, kept as JSON in the secure prefs. Status 1 with a web URL shows the
 * appeal button.
 */
@Keep
public class RepresentationInfo {

    public int status;

    public String webUrl;

    public RepresentationInfo() {
    }

    public RepresentationInfo(int appealStatus, String appealUrl) {
        this.status = appealStatus;
        this.webUrl = appealUrl;
    }
}
