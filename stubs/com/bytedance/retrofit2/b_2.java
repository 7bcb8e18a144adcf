// Stand-in for the maker's Retrofit fork: a call made with OkHttp whose JSON body Gson converts to the
// declared type; a streaming body (b.f) is handed on as a stream.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.b.f;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class b_2<T> {
    // A Void body (no payload) is skipped: Gson cannot build Void reflectively.
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
        @Override
        public void write(JsonWriter out, Void value) throws IOException {
            out.nullValue();
        }

        @Override
        public Void read(JsonReader in) throws IOException {
            in.skipValue();
            return null;
        }
    }).create();
    private final Call call;
    private final Type type;

    public b_2(Call call, Type type) {
        this.call = call;
        this.type = type;
    }

    /** Executes the call on this thread. */
    public s<T> a() throws IOException {
        return convert(call.execute());
    }

    /** Enqueues the call; the callback runs on the main thread. */
    public void a(final d<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                try {
                    final s<T> result = convert(response);
                    main.post(() -> callback.a(b_2.this, result));
                } catch (final Throwable t) {
                    onFailure(c, t instanceof IOException ? (IOException) t : new IOException(t));
                }
            }

            @Override
            public void onFailure(Call c, final IOException e) {
                main.post(() -> callback.a(b_2.this, e));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private s<T> convert(Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            return new s<>(response, null);
        }
        if (type == f.class) {
            return new s<>(response, (T) new f(response.body().byteStream()));
        }
        try {
            return new s<>(response, (T) GSON.fromJson(response.body().string(), type));
        } catch (RuntimeException e) {
            throw new IOException("cannot convert the body of " + response.request().url(), e);
        }
    }
}
