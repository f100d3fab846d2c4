// Stand-in for okhttputils (com.lzy, not served by any registry here): a GET with query parameters
// and headers, sent through okhttp3 without blocking, answered on the main thread.
package com.lzy.okhttputils;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static class GetRequest {
        private final HttpUrl.Builder url;
        private final Request.Builder request = new Request.Builder();

        GetRequest(String url) {
            this.url = HttpUrl.get(url).newBuilder();
        }

        /**
         * isReplace is ignored here, so a repeated key is appended as another query parameter
         * instead of replacing the earlier value as okhttputils does by default.
         */
        public GetRequest params(String key, String value, boolean... isReplace) {
            url.addQueryParameter(key, value);
            return this;
        }

        public GetRequest headers(String key, String value) {
            request.header(key, value);
            return this;
        }

        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request.url(url.build()).build()).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(() -> callback.onError(call, null, e));
                }

                @Override
                public void onResponse(final Call call, final Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final String body = response.body().string();
                        main.post(() -> callback.onSuccess(body, call, response));
                    } catch (final IOException e) {
                        main.post(() -> callback.onError(call, response, e));
                    }
                }
            });
        }
    }
}
