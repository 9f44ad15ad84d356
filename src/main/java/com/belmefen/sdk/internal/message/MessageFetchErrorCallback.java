/*
 * Error callback for fetching a message in MessageActivity. It logs the HTTP status code and error
 * text at error level under the activity's tag, then has the activity show its error state.
 */
package com.belmefen.sdk.internal.message;

import android.util.Log;

import com.belmefen.sdk.HttpError;
import com.belmefen.sdk.MessageActivity;
import com.belmefen.sdk.internal.tasks.ErrorCallback;

import kotlin.Unit;

public final class MessageFetchErrorCallback implements ErrorCallback {

    public final MessageActivity activity;

    public MessageFetchErrorCallback(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit onError(HttpError httpError) {
        String tag = MessageActivity.TAG;
        String errorMessage = httpError.getMessage();
        String text = "Failed to fetch Message for MessageActivity: " + httpError.statusCode + " " + errorMessage;
        Log.e(tag, text);
        MessageActivity._access$showError(activity);
        return Unit.INSTANCE;
    }
}
