/*
 * Contract for an ad that can be shown at once or once loaded, and destroyed.
 */
package com.transsion.gamepay.core.ad;

import androidx.annotation.Nullable;

public interface AdController {

    void destroy();

    void showWhenLoaded(@Nullable GameAdDisplayCallback displayCallback);

    void show(@Nullable GameAdDisplayCallback displayCallback);
}
