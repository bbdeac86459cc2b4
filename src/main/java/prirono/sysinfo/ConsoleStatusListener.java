/*
 * A DefaultService that prints "Status: " and the name of each registered item to standard output,
 * gives out a new ConsoleLogger as its stats handler, and builds tasks as message loops over the
 * given output.
 */
package prirono.sysinfo;

import prirono.DefaultService;
import prirono.Described;
import prirono.Handler;
import prirono.Output;

public class ConsoleStatusListener extends DefaultService {

  public ConsoleStatusListener() {
    // empty
  }

  public Runnable makeTask( final Described described, final Output output, final String group, final String appName ) {
    return prirono.unix.LoopFactory.createMessageLoop( output );
  }

  public void register( final Described described ) {
    super.register( described );
    System.out.println( "Status: " + described.getName() );
  }

  public Handler getStats() {
    return new ConsoleLogger( this );
  }

}
