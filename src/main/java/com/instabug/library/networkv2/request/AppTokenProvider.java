/*
 * When a request has one, NetworkManager uses its token, even a null one, instead of the default.
 */
package com.instabug.library.networkv2.request;

import androidx.annotation.Nullable;

/** Hands a request the application token it is sent with. */
public interface AppTokenProvider {
    @Nullable
    String getAppToken();
}
