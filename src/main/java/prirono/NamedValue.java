/*
 * Wraps one string that is returned as both its name and its description.
 */
package prirono;

public class NamedValue implements Described {
   private final String value;

   public String getName() {
      return value;
   }

   public String getDescription() {
      return value;
   }

   public NamedValue(String value) {
      this.value = value;
   }
}
