/*
 * Subscribable subtype declaring no further methods.
 */
package prirono;

public interface Session extends Subscribable {

}
