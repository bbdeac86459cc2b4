/*
 * Echoes listener events to standard output: after the LoggingListener base handles each one, the
 * subject's name is printed with an "Info  :" prefix on offer and close, and with an "Error :"
 * prefix on open.
 */
package prirono.sysinfo;

import prirono.Described;
import prirono.LoggingListener;
import prirono.Waiter;

final class ConsoleLogger extends LoggingListener {
  final ConsoleStatusListener owner;

  ConsoleLogger( final ConsoleStatusListener owner ) {
    this.owner = owner;
  }

  public boolean offer( final Described subj, final int token ) {
    super.offer( subj, token );
    if( subj != null ) {
      System.out.println( "Info  : " + subj.getName() );
    }
    return false;
  }

  public void onClose( final Described subj ) {
    super.onClose( subj );
    System.out.println( "Info  : " + subj.getName() );
  }

  public void onOpen( final Described subj ) {
    boolean flag = DesktopPlatform.swapFlag;
    super.onOpen( subj );
    System.out.println( "Error : " + subj.getName() );
    if(Waiter.debugFlag) {
      DesktopPlatform.swapFlag = !flag;
    }

  }

}
