/*
 * Error callback tied to one specific Message. It logs that message's string form together with
 * the HTTP status and error text, then has the activity show its error state. Unlike the fetch
 * callback, it logs at warning level and includes the message itself.
 */
package com.belmefen.sdk.internal.message;

import android.util.Log;

import com.belmefen.sdk.HttpError;
import com.belmefen.sdk.MessageActivity;
import com.belmefen.sdk.internal.tasks.ErrorCallback;
import com.belmefen.sdk.model.Message;

import kotlin.Unit;

public final class MessageReceivedErrorCallback implements ErrorCallback {

    public final Message message;
    public final MessageActivity activity;

    public MessageReceivedErrorCallback(MessageActivity activity, Message message) {
        this.message = message;
        this.activity = activity;
    }

    @Override
    public final Unit onError(HttpError httpError) {
        String tag = MessageActivity.TAG;
        String errorMessage = httpError.getMessage();
        String text = "Received Error for Message: " + this.message + ", " + httpError.statusCode + " " + errorMessage;
        Log.w(tag, text);
        MessageActivity._access$showError(activity);
        return Unit.INSTANCE;
    }
}
