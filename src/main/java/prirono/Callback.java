/*
 * A one-method callback that receives a single value of any type.
 */
package prirono;

public interface Callback {

   void accept(Object value);
}
