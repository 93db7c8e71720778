// Stand-in for OkGo (com.lzy.okgo), which no registry serves: a request, sent by okhttp off the main
// thread and answered on it.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class Request<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final okhttp3.Request.Builder builder;
    private final String method;
    private RequestBody body;

    public Request(String method, String url) {
        this.method = method;
        builder = new okhttp3.Request.Builder().url(url);
    }

    public Request<T> headers(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public Request<T> upJson(JSONObject json) {
        body = RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8"));
        return this;
    }

    public void execute(StringCallback callback) {
        if (body == null && method.equals("POST")) {
            body = RequestBody.create(new byte[0]);
        }
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(builder.method(method, body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reaches onError with a null body and the IOException
                // dropped, whereas OkGo's error Response also carries that exception.
                main.post(() -> callback.onError(new Response<>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                boolean ok = response.isSuccessful();
                String text = response.body().string();
                main.post(() -> {
                    if (ok) {
                        callback.onSuccess(new Response<>(text));
                    } else {
                        callback.onError(new Response<>(text));
                    }
                });
            }
        });
    }
}
