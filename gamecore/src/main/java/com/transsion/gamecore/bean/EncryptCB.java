/*
 * Adapts a Retrofit callback for the encrypted response envelope into typed callbacks. On an HTTP
 * success, it decrypts the result field into T with the per-request key and iv, then reports the
 * business code through successful. On an HTTP error, it reads the error body and passes it to
 * onHttpError, and on a transport failure it calls onNetworkError. Every path then calls end
 * exactly once, with STATE_SUCCESSFUL, STATE_UNSUCCESSFUL or STATE_FAILURE.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamecore.util.DataParse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * T is read from the generic superclass, so a subclass must name a concrete type argument, as in
 * new EncryptCB<LoginResult>(...) {}.
 */
public abstract class EncryptCB<T> implements retrofit2.Callback<EncryptResponseFormat> {

    public static final int STATE_SUCCESSFUL = 1;
    public static final int STATE_UNSUCCESSFUL = 2;
    public static final int STATE_FAILURE = 3;

    public static final int CODE_SUCCESS = 1000;

    /**
     * The server's message of the last response.
     */
    public String msg;

    /**
     * These arrays are held by reference, not copied, so zeroing them after decryption also clears
     * the arrays the caller passed in. An instance can therefore decrypt only one response.
     */
    private final byte[] clearKey;
    private final byte[] clearIv;

    public EncryptCB(byte[] clearKey, byte[] clearIv) {
        this.clearKey = clearKey;
        this.clearIv = clearIv;
    }

    @Override
    public final void onResponse(@NonNull retrofit2.Call<EncryptResponseFormat> call,
                                 @NonNull Response<EncryptResponseFormat> response) {
        // isSuccessful means an HTTP status from 200 to 299. state reflects HTTP status only,
        // while result carries business success.
        boolean active = response.isSuccessful();
        int state = active ? STATE_SUCCESSFUL : STATE_UNSUCCESSFUL;
        int code = response.code();
        boolean result = false;
        if (active) {
            EncryptResponseFormat bean = response.body();
            int bizCode = bean == null ? 0 : bean.code;
            // msg is overwritten on each response, and set to null when the body is missing.
            msg = bean == null ? null : bean.msg;
            T data = null;
            // A missing or blank result leaves data null and keeps the key and iv intact.
            if (bean != null && bean.result != null && bean.result.trim().length() > 0) {
                // If a subclass extends EncryptCB raw, getGenericSuperclass is a plain Class and
                // this cast throws ClassCastException. Only the direct superclass is inspected.
                Type cls = ((ParameterizedType) Objects.requireNonNull(getClass()
                        .getGenericSuperclass()))
                        .getActualTypeArguments()[0];
                // The cast to T is unchecked, so a type mismatch shows up only where the subclass
                // uses data.
                data = (T) DataParse.decryptAndParse(cls, bean.result, clearKey, clearIv);
                // 解密后清空明文 key/iv
                Arrays.fill(clearKey, (byte) 0);
                Arrays.fill(clearIv, (byte) 0);
            }
            // Business success means code 1000 and is separate from HTTP success. A null body
            // counts as code 0. Data is passed even when the code is not 1000.
            result = CODE_SUCCESS == bizCode;
            successful(result, bizCode, data);
        } else {
            ResponseBody body = response.errorBody();
            String info = response.message();
            String content = null;
            if (body != null) {
                try {
                    // string() reads the whole error body. On an IOException, content stays null
                    // and onHttpError still runs.
                    content = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            onHttpError(code, info, content);
        }
        // Always called last and exactly once per outcome, after successful or onHttpError. Callers
        // rely on this order.
        end(state, result);
    }

    @Override
    public final void onFailure(@NonNull retrofit2.Call<EncryptResponseFormat> call, @NonNull Throwable t) {
        // Transport failures such as no connection end with result false, and successful is never
        // called.
        onNetworkError(call, t);
        end(STATE_FAILURE, false);
    }

    /**
     * onHttpError, onNetworkError and end are optional hooks with empty defaults. Only successful
     * must be implemented.
     */
    public void onHttpError(int code, String message, String errorContent) {
    }

    public abstract void successful(boolean successful, int code, @Nullable T data);

    public void onNetworkError(@NonNull retrofit2.Call<EncryptResponseFormat> call, @NonNull Throwable t) {
    }

    public void end(int state, boolean successful) {
    }
}
