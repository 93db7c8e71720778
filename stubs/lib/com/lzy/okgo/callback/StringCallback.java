// Stand-in for OkGo (com.lzy.okgo), which no registry serves: a request's answer as text, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    /** A 2xx answer. */
    public abstract void onSuccess(Response<String> response);

    /** Any other answer, or no answer at all (then the body is null). */
    public void onError(Response<String> response) {
    }
}
