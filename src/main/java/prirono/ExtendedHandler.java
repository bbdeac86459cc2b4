/*
 * Adds nothing to Endpoint and only gives it another type name.
 */
package prirono;

public interface ExtendedHandler extends Endpoint {}
