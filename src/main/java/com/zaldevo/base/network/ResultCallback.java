/*
 * Receives a request's result code together with its body or error message.
 */
package com.zaldevo.base.network;

import com.zaldevo.base.model.Response;

public interface ResultCallback {
    void onResult(Response resultCode, String data);
}
