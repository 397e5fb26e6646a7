/*
 * Implements SharedPreferences so that it stores nothing. Every getter returns the caller's
 * default, contains always answers false, getAll returns a fresh empty map, and listener
 * registration is ignored. Its editor accepts writes for chaining but discards them, so values
 * written through edit() are never readable later.
 */
package com.transsion.game.datastore.sp;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;
import java.util.Set;

public class NoOpSharedPreferences implements SharedPreferences {
    @Override
    public Map<String, ?> getAll() {
        // A new empty map on each call, so a caller that changes it does not affect later results.
        return new ArrayMap<>(4);
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return defValue;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return defValue;
    }

    @Override
    public boolean contains(String key) {
        // Matches the getters: nothing is ever stored, so no key exists.
        return false;
    }

    @Override
    public Editor edit() {
        // A new editor each time; it holds no pending changes.
        return new NoOpEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    /**
     * Each put, remove and clear returns this, so chained calls compile and run but have no
     * effect.
     */
    private static class NoOpEditor implements Editor {
        @Override
        public Editor putString(String key, @Nullable String value) {
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return this;
        }

        @Override
        public Editor remove(String key) {
            return this;
        }

        @Override
        public Editor clear() {
            return this;
        }

        @Override
        public boolean commit() {
            // Returns false, which SharedPreferences defines as the values not having been
            // written, so callers checking commit see a failed save.
            return false;
        }

        @Override
        public void apply() {
        }
    }
}
