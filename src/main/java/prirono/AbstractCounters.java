/*
 * Declares an abstract Counters subclass that adds no members.
 */
package prirono;

public abstract class AbstractCounters extends Counters {

}
