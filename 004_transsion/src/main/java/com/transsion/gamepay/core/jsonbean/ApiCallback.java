/*
 * Retrofit callback that turns an ApiResponse into a typed result. On an HTTP 2xx reply it
 * decrypts the non-blank result string into T with the given key and IV, then passes T to
 * handleResult along with whether the body code equals CODE_SUCCESS. On any other HTTP status it
 * reads the error body and calls onError, and on a transport failure it calls onCallFailure. Every
 * path ends with onFinished, which receives one of the three STATE_ constants.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.transsion.gamepay.core.util.RequestSigner;

public abstract class ApiCallback<T> implements Callback<ApiResponse> {

    public static final int STATE_SUCCESSFUL = 1;
    public static final int STATE_UNSUCCESSFUL = 2;
    public static final int STATE_FAILURE = 3;

    public static final int CODE_SUCCESS = 1000;

    /**
     * Stored by reference, not copied, so zeroing them below also clears the caller's arrays.
     */
    private final byte[] clearKey, clearIv;

    public ApiCallback(@NonNull byte[] clearKey, @NonNull byte[] clearIv) {
        this.clearKey = clearKey;
        this.clearIv = clearIv;
    }

    @Override
    public final void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
        boolean success = response.isSuccessful();
        boolean result = false;
        final int httpCode = response.code();
        if (success) {
            ApiResponse apiResponse = response.body();
            // A missing body gives code 0, so result stays false.
            final int code = (apiResponse == null ? 0 : apiResponse.code);
            T data = null;
            if (apiResponse != null && apiResponse.result != null && apiResponse.result.trim().length() > 0) {
                // getGenericSuperclass is a ParameterizedType only when the callback subclasses
                // ApiCallback with a type argument, such as new ApiCallback<Foo>(key, iv) {...}; a
                // raw subclass makes this cast throw ClassCastException.
                ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
                Objects.requireNonNull(type);
                data = (T) RequestSigner.decrypt(type.getActualTypeArguments()[0], apiResponse.result, clearKey, clearIv);
                // Key and IV are zeroed only after a non-blank result was decrypted; a blank or
                // missing result leaves them intact.
                Arrays.fill(clearKey, (byte) 0);
                Arrays.fill(clearIv, (byte) 0);
            }
            result = (CODE_SUCCESS == code);
            handleResult(result, code, data);
        } else {
            ResponseBody errorBody = response.errorBody();
            String message = response.message();
            String errorString = null;
            if (errorBody != null) {
                try {
                    errorString = errorBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            onError(httpCode, message, errorString);
        }

        // An HTTP 2xx reply reports STATE_SUCCESSFUL even when the body code is not 1000; result
        // carries that difference and stays false for other HTTP statuses.
        onFinished((success ? STATE_SUCCESSFUL : STATE_UNSUCCESSFUL), result);
    }

    @Override
    public final void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
        onCallFailure(call, t);
        onFinished(STATE_FAILURE, false);
    }

    public abstract void handleResult(boolean result, int code, @Nullable T data);

    /**
     * @param code         http 状态码
     * @param message      message
     * @param errorContent errorBody
     */
    public void onError(int code, String message, String errorContent) {

    }

    public void onCallFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {

    }

    /**
     * @param state  响应状态（STATE_SUCCESSFUL / STATE_UNSUCCESSFUL / STATE_FAILURE），
     *               在所有请求结束的时候回调，一般是最后回调
     * @param result api 调用是否成功
     */
    public void onFinished(int state, boolean result) {

    }

}
