/*
 * Declares the SDK server's endpoints for Retrofit and builds one shared client in Holder. Each
 * call returns an rx Observable that sends nothing until it is subscribed. The subscriber, usually
 * a JsonSubscriber, then gets the answer. Most endpoints return the raw body so that
 * JsonSubscriber can read its code field; only getPayChoices is parsed by Gson into ApiResponse.
 */
package com.lormebex.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ServerConfig;
import com.lormebex.sdk.bean.PayChoice;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The SDK server's API. Every request carries the app's id and key; requests run off the main
 * thread and their results are delivered on it.
 */
public interface ApiService {

    /**
     * Paths are relative, so Retrofit resolves them against the base URL, which must end in "/".
     */
    @GET("init.do")
    Observable<ResponseBody> fetchInitParams();

    /**
     * Retrofit leaves out a query parameter whose value is null instead of sending an empty one.
     */
    @GET("content_display_switch.do")
    Observable<ResponseBody> fetchContentDisplaySwitch(@Query("packageName") String packageName,
            @Query("version") String version, @Query("device") String device);

    @GET("pay_window_switch.do")
    Observable<ResponseBody> fetchPayWindowSwitch(@Query("gameId") String gameId, @Query("userId") String userId,
            @Query("version") String version, @Query("packageName") String packageName);

    @GET("pay_choices.do")
    Observable<ApiResponse<List<PayChoice>>> getPayChoices(@Query("gameId") String gameId,
            @Query("packageName") String packageName, @Query("product") String product);

    @GET("pay_mode.do")
    Observable<ResponseBody> fetchPayMode(@Query("packageName") String packageName);

    @GET("v1/init_google.do")
    Observable<ResponseBody> initGoogle();

    /**
     * Form-encoded POST: the fields go in the body, while appId and appKey still go in the URL's
     * query, because the interceptor only edits the URL.
     */
    @FormUrlEncoded
    @POST("telco_order.do")
    Observable<ResponseBody> createTelcoOrder(@Field("gameId") String gameId, @Field("choiceId") String choiceId,
            @Field("extraInfo") String extraInfo, @Field("product") String product,
            @Field("serverId") String serverId, @Field("roleId") String roleId);

    @FormUrlEncoded
    @POST("login.do")
    Observable<ResponseBody> login(@Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("check_session.do")
    Observable<ResponseBody> checkSession(@Field("uid") String uid, @Field("session") String session);

    /**
     * type is the login type number, such as 7, 8 or 10 from LoginProgressDialog.
     */
    @FormUrlEncoded
    @POST("third_login.do")
    Observable<ResponseBody> thirdLogin(@Field("type") int type, @Field("userId") String userId,
            @Field("token") String token);

    /**
     * A null session leaves out the session field, since Retrofit skips null fields.
     */
    @FormUrlEncoded
    @POST("logout.do")
    Observable<ResponseBody> logout(@Field("session") String session);

    /**
     * The first call here runs Holder's static initializers, so the client and its base URL are
     * fixed at that moment; class initialization runs them only once, even when threads call at
     * the same time.
     */
    static ApiService getInstance() {
        return Holder.INSTANCE;
    }

    final class Holder {
        /**
         * Scheduler that posts each action to the main looper, so anything observed on it runs on
         * the main thread.
         */
        static final Scheduler MAIN = Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r));

        /**
         * Built once per process with the base URL of that moment; GumpSDK.appId and appSecret, by
         * contrast, are read on every request.
         */
        static final ApiService INSTANCE = new Retrofit.Builder()
                .baseUrl(ServerConfig.getBaseUrl())
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    // Every request is rebuilt with appId and appKey added to its URL's query,
                    // POSTs included.
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                            .addQueryParameter("appId", GumpSDK.appId)
                            .addQueryParameter("appKey", GumpSDK.appSecret).build()).build());
                }).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    // Calls subscribe on the io scheduler, so the network work runs off the thread
                    // that subscribes.
                    final CallAdapter.Factory rx = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

                    @Override
                    @SuppressWarnings("unchecked")
                    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
                        // The RxJava factory still does the type handling; the cast holds because
                        // every method of this interface returns an Observable.
                        final CallAdapter<Object, Observable<?>> adapter =
                                (CallAdapter<Object, Observable<?>>) rx.get(type, annotations, retrofit);
                        return new CallAdapter<Object, Observable<?>>() {
                            @Override
                            public Type responseType() {
                                return adapter.responseType();
                            }

                            @Override
                            public Observable<?> adapt(Call<Object> call) {
                                // This is the only change to RxJava's adapter: results switch to
                                // the main thread before they reach the subscriber, so subscribers
                                // may touch views and activities.
                                return adapter.adapt(call).observeOn(MAIN);
                            }
                        };
                    }
                })
                .build().create(ApiService.class);
    }
}
