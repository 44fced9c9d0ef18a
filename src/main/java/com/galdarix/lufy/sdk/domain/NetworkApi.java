/*
 * The Lufy server's calls, each a relocated-Retrofit Call of the Result envelope, against the
 * base address in the SDK's settings (server_url); rebuilt when that address changes. As on
 * Android, callbacks run on the main thread. A call made while there is no network fails with
 * NoNetworkException. Every call but auth carries the current SDK token.
 */
package com.galdarix.lufy.sdk.domain;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.app.AppContextHelper;
import com.galdarix.lufy.sdk.domain.pojo.OrderInfo;
import com.galdarix.lufy.sdk.domain.pojo.Result;
import com.galdarix.lufy.sdk.domain.pojo.User;
import com.galdarix.lufy.sdk.pay.PayInfo;
import com.galdarix.lufy.sdk.retrofit2.Call;
import com.galdarix.lufy.sdk.retrofit2.Retrofit;
import com.galdarix.lufy.sdk.retrofit2.converter.gson.GsonConverterFactory;
import com.galdarix.lufy.sdk.retrofit2.http.Field;
import com.galdarix.lufy.sdk.retrofit2.http.FormUrlEncoded;
import com.galdarix.lufy.sdk.retrofit2.http.POST;
import com.galdarix.lufy.sdk.retrofit2.http.Path;
import com.galdarix.lufy.sdk.user.LufyToken;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class NetworkApi {

    /**
     * Retrofit builds this interface's implementation in the constructor below. Each method is a
     * form-encoded POST whose path is resolved against the base address. role fills {action} from
     * its first argument: the callers below pass create, login or levelup.
     */
    interface Service {
        @FormUrlEncoded
        @POST("auth")
        Call<Result<User>> auth(@Field("token") String channelToken);

        /**
         * serverId is a separate field. getOrderId fills it from the session's game server, not
         * from the PayInfo.
         */
        @FormUrlEncoded
        @POST("order")
        Call<Result<OrderInfo>> order(@Field("token") String sdkToken, @Field("productId") String productId,
                                      @Field("amount") float amount, @Field("roleId") String roleId,
                                      @Field("roleName") String roleName, @Field("serverId") int serverId);

        @FormUrlEncoded
        @POST("logout")
        Call<Result<Object>> logout(@Field("token") String sdkToken);

        @FormUrlEncoded
        @POST("role/{action}")
        Call<Result<Object>> role(@Path("action") String action, @Field("token") String sdkToken,
                                  @Field("roleId") String roleId, @Field("roleName") String roleName,
                                  @Field("roleLevel") String roleLevel, @Field("serverId") int serverId);

        @FormUrlEncoded
        @POST("online")
        Call<Result<Object>> online(@Field("token") String sdkToken, @Field("roleId") String roleId,
                                    @Field("serverId") int serverId);
    }

    /**
     * The one shared instance. getInstance replaces it whenever server_url no longer matches the
     * address it was built with.
     */
    private static NetworkApi instance;

    /**
     * server_url is read on every call, so a changed address takes effect at the next call. For
     * example, if the address changes from A to B, the instance built for A is dropped and a new
     * client is built for B. The method is synchronized, so concurrent callers never build two
     * instances. It needs LufySDK.init to have run first, because getSDKParams is null before
     * then.
     */
    public static synchronized NetworkApi getInstance() {
        String baseUrl = LufySDK.getInstance().getSDKParams().getString("server_url");
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new NetworkApi(baseUrl);
        }
        return instance;
    }

    private final String baseUrl;
    private final Service service;

    private NetworkApi(String baseUrl) {
        this.baseUrl = baseUrl;
        // The interceptor runs before every request and checks connectivity through
        // AppContextHelper's Context, so AppContextHelper must be initialized first.
        // NoNetworkException is an IOException, so the call fails without reaching the network.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                ConnectivityManager connectivity = (ConnectivityManager) AppContextHelper.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    throw new NoNetworkException();
                }
                return chain.proceed(chain.request());
            }
        }).build();
        // The executor posts every callback through LufySDK.runOnMainThread. Gson turns the JSON
        // reply into the Result envelope.
        service = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        LufySDK.getInstance().runOnMainThread(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Service.class);
    }

    /**
     * With no signed-in session this gives null for the token field.
     */
    private static String sdkToken() {
        LufyToken token = LufySDK.getInstance().getSdkToken();
        return token == null ? null : token.getToken();
    }

    /**
     * This is the id last given to LufySDK.setGameServerInfo, or 0 if it was never set.
     */
    private static int serverId() {
        return LufySDK.getInstance().getGameServerId();
    }

    public Call<Result<User>> getInfoByToken(String channelToken) {
        return service.auth(channelToken);
    }

    public Call<Result<OrderInfo>> getOrderId(PayInfo payInfo) {
        return service.order(sdkToken(), payInfo.getProductId(), payInfo.getAmount(), payInfo.getRoleId(),
                payInfo.getRoleName(), serverId());
    }

    public Call<Result<Object>> logout() {
        return service.logout(sdkToken());
    }

    /**
     * No level exists at creation, so roleLevel is passed as null.
     */
    public Call<Result<Object>> createRole(String roleId, String roleName) {
        return service.role("create", sdkToken(), roleId, roleName, null, serverId());
    }

    public Call<Result<Object>> serverLogin(String roleId, String roleName, String roleLevel) {
        return service.role("login", sdkToken(), roleId, roleName, roleLevel, serverId());
    }

    public Call<Result<Object>> roleLevelUp(String roleId, String roleName, String roleLevel) {
        return service.role("levelup", sdkToken(), roleId, roleName, roleLevel, serverId());
    }

    /**
     * The role id comes from LufySDK's session (setRoleId), not from an argument.
     */
    public Call<Result<Object>> online() {
        return service.online(sdkToken(), LufySDK.getInstance().getRoleId(), serverId());
    }
}
