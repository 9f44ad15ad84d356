package com.belmefen.sdk.internal.notification;

import android.util.Log;

import androidx.appcompat.R;
import androidx.media3.common.Rating;

import com.belmefen.sdk.HttpError;
import com.belmefen.sdk.internal.tasks.ErrorCallback;

import kotlin.Unit;

/**
 * Stateless singleton that logs registration failures under the "Marigold" tag and does nothing
 * else.
 */
public final class RegistrationErrorLogger implements ErrorCallback {

  public static final RegistrationErrorLogger INSTANCE = new RegistrationErrorLogger();

  @Override
  public final Unit onError(HttpError httpError) {
    R.string logger = Rating.b();
    // The status code is left out here, unlike in the message error callbacks.
    String text = "Marigold Registration Error " + httpError.getMessage();
    String tag = "Marigold";
    logger.getClass();
    Log.e(tag, text);
    return Unit.INSTANCE;
  }
}
