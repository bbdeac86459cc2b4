/*
 * Hands out the Unix message loop as a plain Runnable, so callers depend only on Runnable and
 * Output.
 */
package prirono.unix;

import prirono.Output;

public class LoopFactory
{
  public static Runnable createMessageLoop(Output listener)
  {
    return new MessageLoop(listener);
  }
}
