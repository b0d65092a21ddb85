/*
 * DownloadManager calls one of these per response, after it has filled request.response.
 */
package com.fendador.app.network;

/**
 * Outcome of a DownloadRequest, called on the main thread.
 */
public interface DownloadCallback {
    void onError(DownloadRequest request);

    void onSuccess(DownloadRequest request);
}
