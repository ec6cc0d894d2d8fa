// Stand-in for Google Play services: com.google.android.gms.common.api.PendingResult. The stand-in
// APIs answer at once, so the result is already there when it is awaited or a callback is set.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
