/*
 * Checks that NoOpSharedPreferences returns the caller's default for both string reads and
 * string-set reads.
 */
package com.transsion.game.datastore.sp;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void fallbackPreferencesGiveTheCallersDefaults() {
        // EncryptedSpUtil hands these out when the encrypted file can't be opened.
        SharedPreferences preferences = new NoOpSharedPreferences();
        Set<String> channels = Collections.singleton("coda");

        assertEquals("none", preferences.getString("pay_channel", "none"));
        // assertEquals compares set contents, so an equal copy would pass as well as the same
        // instance.
        assertEquals(channels, preferences.getStringSet("pay_channels", channels));
    }
}
