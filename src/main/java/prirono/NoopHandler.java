/*
 * Final empty implementation of the Marker8 marker interface.
 */
package prirono;

final class NoopHandler implements Marker8 {}
