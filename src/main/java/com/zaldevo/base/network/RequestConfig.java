/*
 * Request settings; getTimeout is in milliseconds, and 0 selects the 30-second default.
 */
package com.zaldevo.base.network;

import android.content.Context;

public interface RequestConfig {
    String getChannel();

    String getLoginType(Context context);

    String getToken(Context context, String url);

    int getTimeout();
}
