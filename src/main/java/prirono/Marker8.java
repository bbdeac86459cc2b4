/*
 * Empty marker interface with no methods.
 */
package prirono;

public interface Marker8 {}
