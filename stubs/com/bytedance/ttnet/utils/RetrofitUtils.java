// Stand-in for the maker's network stack (TTNet's RetrofitUtils): builds a service from an interface
// annotated with the Retrofit fork's annotations as a dynamic proxy whose methods make real HTTP calls
// with OkHttp. The system property "eyeu.backend" (a base URL such as http://127.0.0.1:8080) points the
// placeholder hosts (*.example) at that server; without it they stay as written. Each request goes through
// the app's network hooks set with com.bytedance.ttnet.TTNetInit (device-init wait, common parameters, request
// monitor).
package com.bytedance.ttnet.utils;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.retrofit2.mime.MultipartTypedOutput;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ttnet.http.HttpRequestInfo;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RetrofitUtils {
    public static final String BACKEND_PROPERTY = "eyeu.backend";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(RetrofitUtils::hooks).build();

    /** The URL with a placeholder host (*.example) moved to the server the setting names; others unchanged. */
    public static String mapUrl(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (backend == null || backend.isEmpty() || parsed == null || !parsed.host().endsWith(".example")) {
            return url;
        }
        HttpUrl target = HttpUrl.get(backend);
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    /** The base URL a service is built on: the URL itself, mapped by the setting. */
    public static HttpUrl createBaseUrl(String baseUrl) {
        return HttpUrl.get(mapUrl(baseUrl));
    }

    /** The service whose methods return calls to the paths their annotations give under the base URL. */
    @SuppressWarnings("unchecked")
    public static <T> T createService(final HttpUrl baseUrl, Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(baseUrl, args);
            }
            Request request = request(baseUrl, method, args == null ? new Object[0] : args);
            return new Call<>(CLIENT.newCall(request),
                    ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]);
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Response hooks(Interceptor.Chain chain) throws IOException {
        NetworkParams.ApiCallbacks callbacks = NetworkParams.callbacks;
        NetworkParams.ApiMonitorListener monitor = NetworkParams.monitor;
        Request request = chain.request();
        if (callbacks != null) {
            callbacks.onTryInit();
            request = request.newBuilder().url(callbacks.addCommonParams(request.url().toString(), request.isHttps())).build();
        }
        String url = request.url().toString();
        HttpRequestInfo timing = new HttpRequestInfo();
        timing.requestStart = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            timing.requestEnd = System.currentTimeMillis();
            timing.totalTime = timing.requestEnd - timing.requestStart;
            if (callbacks != null) {
                callbacks.onApiOk(url, timing.totalTime, timing);
            }
            if (monitor != null) {
                monitor.monitorApiOk(timing.requestStart, timing.requestStart, url, "api_all", timing);
            }
            return response;
        } catch (IOException e) {
            timing.requestEnd = System.currentTimeMillis();
            timing.totalTime = timing.requestEnd - timing.requestStart;
            if (callbacks != null) {
                callbacks.onApiError(url, e, timing.totalTime, timing);
            }
            if (monitor != null) {
                monitor.monitorApiError(timing.requestStart, timing.requestStart, url, "api_error", timing, e);
            }
            throw e;
        }
    }

    private static Request request(HttpUrl baseUrl, Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        HttpUrl.Builder url = baseUrl.resolve(get != null ? get.value() : post.value()).newBuilder();
        FormBody.Builder form = null;
        RequestBody body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Query && args[i] != null) {
                    url.addQueryParameter(((Query) annotation).value(), String.valueOf(args[i]));
                } else if (annotation instanceof Field && args[i] != null) {
                    form = form != null ? form : new FormBody.Builder();
                    for (Object value : args[i] instanceof Iterable ? (Iterable<?>) args[i]
                            : java.util.Collections.singletonList(args[i])) {
                        form.add(((Field) annotation).value(), String.valueOf(value));
                    }
                } else if (annotation instanceof Body) {
                    body = ((MultipartTypedOutput) args[i]).body();
                }
            }
        }
        if (get != null) {
            return new Request.Builder().url(url.build()).get().build();
        }
        if (body == null) {
            body = form != null ? form.build() : RequestBody.create(null, new byte[0]);
        }
        return new Request.Builder().url(url.build()).post(body).build();
    }
}
