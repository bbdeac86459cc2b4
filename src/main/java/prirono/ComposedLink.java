/*
 * Pairs a subscribable with access to an inner Subscribable and a Resolver.
 */
package prirono;

public interface ComposedLink extends Subscribable
	{
	Subscribable getLink();
	Resolver getSession();
	}
