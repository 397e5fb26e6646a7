/*
 * Carries immutable initialization settings that are only created through the nested Builder. The
 * settings are a Context, an environment code checked against the three ENV constants, and
 * optional MCC, MNC, custom app key and extra strings. Callers create a Builder with the context
 * and environment, chain the optional setters, then call build. newBuilder does the reverse and
 * returns a pre-filled builder, so a changed copy can be made without touching the original.
 * Equality, hash and string form use all six fields.
 */
package com.transsion.gamepay.ipay;

import android.content.Context;

import java.util.Objects;

public class InitInfo {
    
    public static final int ENV_TEST = 1; // 测试环境
    public static final int ENV_PRE = 2; // 预上线环境
    public static final int ENV_RELEASE = 3; // 正式环境
    
    public final Context context;
    public final int env;
    public final String mockMcc;
    public final String mockMnc;
    public final String customAppKey;
    public final String extra;
    
    /**
     * Private, so the only way to get an instance is Builder.build; it copies every builder value
     * as-is, so optional strings that were never set stay null.
     */
    private InitInfo(Builder builder) {
        this.context = builder.context;
        this.env = builder.env;
        this.mockMcc = builder.mockMcc;
        this.mockMnc = builder.mockMnc;
        this.customAppKey = builder.customAppKey;
        this.extra = builder.extra;
    }
    
    /**
     * Seeds a new builder with every current field, so building it without changes gives an
     * instance equal to this one; the env check in the Builder constructor runs again but always
     * passes, because env was already validated.
     */
    public Builder newBuilder() {
        return new Builder(context, env)
                .setMockMcc(mockMcc)
                .setMockMnc(mockMnc)
                .setCustomAppKey(customAppKey)
                .setExtra(extra);
    }

    public static class Builder {
        private final Context context;
        private final int env;
        private String mockMcc;
        private String mockMnc;
        private String customAppKey;
        private String extra;

        /**
         * Rejects any env other than ENV_TEST, ENV_PRE or ENV_RELEASE; for example env = 0 throws
         * IllegalArgumentException with the message "env = 0". The context is stored without a
         * null check.
         */
        public Builder(Context context, int env) {
            this.context = context;
            if (env != ENV_TEST && env != ENV_PRE && env != ENV_RELEASE) {
                throw new IllegalArgumentException("env = " + env);
            }
            this.env = env;
        }

        public Builder setMockMcc(String mockMcc) {
            this.mockMcc = mockMcc;
            return this;
        }

        public Builder setMockMnc(String mockMnc) {
            this.mockMnc = mockMnc;
            return this;
        }

        public Builder setCustomAppKey(String customAppKey) {
            this.customAppKey = customAppKey;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public InitInfo build() {
            return new InitInfo(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InitInfo initInfo = (InitInfo) o;
        return env == initInfo.env &&
                Objects.equals(context, initInfo.context) &&
                Objects.equals(mockMcc, initInfo.mockMcc) &&
                Objects.equals(mockMnc, initInfo.mockMnc) &&
                Objects.equals(customAppKey, initInfo.customAppKey) &&
                Objects.equals(extra, initInfo.extra);
    }

    @Override
    public int hashCode() {
        return Objects.hash(context, env, mockMcc, mockMnc, customAppKey, extra);
    }

    @Override
    public String toString() {
        return "InitInfo{" +
                "context=" + context +
                ", env=" + env +
                ", mockMcc='" + mockMcc + '\'' +
                ", mockMnc='" + mockMnc + '\'' +
                ", customAppKey='" + customAppKey + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
