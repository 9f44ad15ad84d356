/*
 * Contract for initialising tracking with an Android Context, reading and setting an enabled flag,
 * and registering Kotlin listeners that take a Boolean and a String id.
 */
package co.ixleza.sdk;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface TrackingController {
    void init(Context context);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setEnabledListener(Function1<? super Boolean, Unit> listener);

    void setIdListener(Function1<? super String, Unit> listener);
}
