/*
 * Static helpers: one opens a fixed private preferences file, and the other appends a property's
 * text and then a name to a builder, with no separator between them.
 */
package com.google.android.gms.internal.cloudmessaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.UI.UIProperty.b0;

public final class zzc {
  public static SharedPreferences a(Context context) {
    return context.getSharedPreferences("com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", Context.MODE_PRIVATE);
  }

  public static void a(b0 textProperty, StringBuilder builder, String name) {
    builder.append(textProperty.toString());
    builder.append(name);
  }
}
