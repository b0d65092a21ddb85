/*
 * Supplies a fixed fallback URL, with no state, so every call returns the same string.
 */
package com.fendador.app.config;

/**
 * The page WXPageActivity shows when it is started with no URL.
 */
public class DefaultUrlProvider {

    /**
     * A file URL whose path is asset-relative: WXPageActivity loads file:///index.js from the asset
     * index.js.
     */
    public static String getDefaultUrl() {
        return "file:///index.js";
    }
}
