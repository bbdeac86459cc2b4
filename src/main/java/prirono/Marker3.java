/*
 * Empty public interface; implementing it adds a type but no members.
 */
package prirono;

public interface Marker3 {}
