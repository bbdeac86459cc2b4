package prirono;

/**
 * Marker interface.
 */
public interface Marker5 {}
