/*
 * Passes through the whole download: the caller sets url and callback, and DownloadManager sets
 * response.
 */
package com.fendador.app.network;

/**
 * A GET of url, run by DownloadManager; response is filled in before the callback runs.
 */
public class DownloadRequest {
    public String url;
    public DownloadCallback callback;
    public Response response;

    public static class Response {
        public byte[] data;
    }
}
