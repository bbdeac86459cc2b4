/*
 * Countable whose count() returns the wrapped source's count, kept together with its owning
 * MainWindow.
 */
package prirono.platform.windows;

import prirono.Countable;

final class ForwardingSource implements Countable {
    final MainWindow outer;
   private final Countable source;

   ForwardingSource(MainWindow window, Countable source) {
      outer = window;
      this.source = source;
   }

   public int count() {
      return source.count();
   }
}
