// Stand-in for the maker's Retrofit fork: a call made with OkHttp whose JSON body Gson converts to the
// declared type; a streaming body (TypedInput) is handed on as a stream.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.mime.TypedInput;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class Call<T> {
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
    private final okhttp3.Call call;
    private final Type type;

    public Call(okhttp3.Call call, Type type) {
        this.call = call;
        this.type = type;
    }

    /** Executes the call on this thread. */
    public Response<T> execute() throws IOException {
        return convert(call.execute());
    }

    /** Enqueues the call; the callback runs on the main thread. */
    public void enqueue(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) {
                try {
                    final Response<T> result = convert(response);
                    main.post(() -> callback.onResponse(Call.this, result));
                } catch (final Throwable t) {
                    onFailure(c, t instanceof IOException ? (IOException) t : new IOException(t));
                }
            }

            @Override
            public void onFailure(okhttp3.Call c, final IOException e) {
                main.post(() -> callback.onFailure(Call.this, e));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Response<T> convert(okhttp3.Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            return new Response<>(response, null);
        }
        if (type == TypedInput.class) {
            return new Response<>(response, (T) new TypedInput(response.body().byteStream()));
        }
        try {
            return new Response<>(response, (T) GSON.fromJson(response.body().string(), type));
        } catch (RuntimeException e) {
            throw new IOException("cannot convert the body of " + response.request().url(), e);
        }
    }
}
