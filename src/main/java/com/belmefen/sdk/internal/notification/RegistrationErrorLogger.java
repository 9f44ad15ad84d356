/*
 * A stateless logger shared through INSTANCE. It logs a registration HTTP error's message at error
 * level under a fixed tag and returns Unit; unlike the message callbacks, it leaves out the status
 * code.
 */
package com.belmefen.sdk.internal.notification;

import android.util.Log;

import com.belmefen.sdk.HttpError;
import com.belmefen.sdk.internal.tasks.ErrorCallback;

import kotlin.Unit;

public final class RegistrationErrorLogger implements ErrorCallback {

  public static final RegistrationErrorLogger INSTANCE = new RegistrationErrorLogger();

  @Override
  public final Unit onError(HttpError httpError) {
    String text = "Marigold Registration Error " + httpError.getMessage();
    String tag = "Marigold";
    Log.e(tag, text);
    return Unit.INSTANCE;
  }
}
