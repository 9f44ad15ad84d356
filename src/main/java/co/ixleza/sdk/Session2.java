/*
 * Contract with just two operations, start and stop, for a session.
 */
package co.ixleza.sdk;

public interface Session2 {
    void start();

    void stop();
}
