/*
 * Turns a retrofit2 response carrying a Result envelope into one of two outcomes for subclasses:
 * onSuccess when the HTTP call succeeded and result is 0, otherwise onError. Transport failures
 * and non-2xx responses are folded into a synthetic Result with result -1 and a fixed message, so
 * callers only ever handle these two methods.
 */
package com.galdarix.lufy.sdk.domain;

import com.galdarix.lufy.sdk.app.ToastUtils;
import com.galdarix.lufy.sdk.domain.pojo.Result;
import com.galdarix.lufy.sdk.retrofit2.Call;
import com.galdarix.lufy.sdk.retrofit2.Callback;
import com.galdarix.lufy.sdk.retrofit2.Response;

/**
 * 所有需要与服务器交互回来的的Callback类都继承自它
 */
public abstract class BaseServerCallback<T> implements Callback<Result<T>> {


    public abstract void onSuccess(T data, String message);

    /**
     * The default reaction is a toast of the message; a subclass that overrides this, as LufyPay
     * does, replaces the toast entirely.
     */
    public void onError(Result<T> serverResult, String msg) {
        ToastUtils.show(msg);
    }


    @Override
    public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        if (response.isSuccessful()) {
            Result<T> serverResult = response.body();
            if (serverResult.result == 0) {
                onSuccess(serverResult.data, serverResult.message);
            } else {
                onError(serverResult, serverResult.message);
            }
        } else {
            submitError("格式解析出错，请稍后重试");
        }
    }


    private void submitError(String msg) {
        Result<T> unknownError = new Result<>();
        unknownError.result = -1;
        unknownError.message = msg;
        onError(unknownError, unknownError.message);
    }

    @Override
    public void onFailure(Call<Result<T>> call, Throwable throwable) {
        if (throwable instanceof NoNetworkException) {
            submitError("网络不给力哦，请检查网络设置");
        } else {
            submitError("服务器忙，请稍后重试");
        }
    }
}
