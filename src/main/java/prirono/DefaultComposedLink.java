/*
 * Provides a stopped LifecycleGate as the link and the default HTTP route as the session resolver.
 */
package prirono;

public class DefaultComposedLink extends ManagedResource implements ComposedLink {

  public Subscribable getLink() {
    LifecycleGate gate = new LifecycleGate();
    gate.stop();
    return gate;
  }
  
  public Resolver getSession() {
    return HttpRoute.createDefault();
  }
}
