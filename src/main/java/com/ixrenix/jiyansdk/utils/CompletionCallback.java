package com.ixrenix.jiyansdk.utils;

import org.json.JSONException;

/**
 * Receives either a result or a JiYanException from AuthHelper.
 */
public interface CompletionCallback {
    <T> void handler(T t, JiYanException exception) throws JSONException;
}
