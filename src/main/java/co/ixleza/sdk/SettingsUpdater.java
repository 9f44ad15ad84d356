/*
 * Declares setters for a MetricsReport completion listener, an enabled flag, sample size, an error
 * Sink, a timeout and the current ProcessEvent.
 */
package co.ixleza.sdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface SettingsUpdater {
    void setCompletionListener(@NotNull Function1<? super MetricsReport, Unit> listener);
    void setEnabled(boolean isEnabled);
    void setSampleSize(int sampleSize);
    void setMessageHandler(Sink messageHandler);
    void setTimeout(long timeout);
    void setCurrentEvent(@NotNull ProcessEvent currentEvent);
}
