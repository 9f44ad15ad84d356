package co.ixleza.sdk;

/**
 * Marker interface with no methods.
 */
public interface Sink {}
