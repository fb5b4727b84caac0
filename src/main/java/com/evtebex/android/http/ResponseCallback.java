package com.evtebex.android.http;

import com.evtebex.android.model.ApiResult;

/**
 * Called on the main thread (HttpPoster posts it there); onFailure receives the body or the HTTP status as text.
 */
public interface ResponseCallback {
    void onSuccess(ApiResult result);
    void onFailure(String flag);
}
