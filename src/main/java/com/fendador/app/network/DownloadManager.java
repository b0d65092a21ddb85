/*
 * Runs a DownloadRequest as a GET through the shared client from AsyncHttpHelper and returns the
 * result through the request itself. The body goes into request.response, and then the request's
 * own callback runs. Success and failure both fill the response, so either callback can read data.
 */
package com.fendador.app.network;

import android.os.Looper;

import com.fendador.api.AsyncHttpHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Downloads Weex bundles with the app's HTTP client: the GET runs on the client's threads, the
 * callback on the main thread.
 */
public class DownloadManager {
    /**
     * Built eagerly and holding no fields, so every caller shares one instance.
     */
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void enqueue(final DownloadRequest request) {
        AsyncHttpHelper.getHttpClient().get(request.url, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                request.response = new DownloadRequest.Response();
                request.response.data = responseBody;
                request.callback.onSuccess(request);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure responseBody can be null when no response arrived, so onError
                // handlers should not rely on data.
                request.response = new DownloadRequest.Response();
                request.response.data = responseBody;
                request.callback.onError(request);
            }
        });
    }
}
