/*
 * Seeds system settings, the telephony shadow and a system property with known values, then checks
 * that each device-parameter provider reports them. Every provider except the system-property one
 * is built with the application; that one is a singleton. invoke() returns an object whose
 * getValue holds the reading.
 */
package com.adyen.threeds2.internal.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceParameterProvidersTest {
  @Test
  public void eachProviderReadsItsParameterFromTheDevice() {
    Application app = RuntimeEnvironment.getApplication();
    // These settings are stored as ints but read back as strings, so the providers return their
    // values as text.
    Settings.System.putInt(app.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, 166);
    Settings.System.putInt(app.getContentResolver(), Settings.System.MUTE_STREAMS_AFFECTED, 111);
    Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/7");
    Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
    // override gives the property a value that the singleton provider can read under Robolectric.
    ShadowSystemProperties.override("sys.settings_secure_version", "42");

    assertEquals("166", new ModeRingerStreamsProvider(app).invoke().getValue());
    assertEquals("111", new MuteStreamsParameterProvider(app).invoke().getValue());
    assertEquals("content://media/internal/audio/media/7", new NotificationSoundProvider(app).invoke().getValue());
    assertEquals("120", new ScreenBrightnessProvider(app).invoke().getValue());
    // The SIM state is the only value compared as the int constant itself.
    assertEquals(TelephonyManager.SIM_STATE_READY, new SimStateProvider(app).invoke().getValue());
    assertEquals("42", SysPropSettingVersionProvider.INSTANCE.invoke().getValue());
  }
}
