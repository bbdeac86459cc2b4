/*
 * Presents message boxes and tray balloons for a peer. The constructor queues creation of the
 * native window on the MainWindow thread. onOpen, onClose and poll show a message box through
 * invokeAndWait, block until it closes and return its result. offer queues a balloon, and stop
 * queues destruction of the window. The static accessors give the queued tasks access to this
 * object's private state.
 */
package prirono.platform.windows;

import prirono.Base;
import prirono.Countable;
import prirono.Described;
import prirono.Handler;
import prirono.LogFacade;
import prirono.LifecycleGate;
import prirono.win32_src.noobfs.Window;

/**
 * Shows message boxes and balloons for the tray icon, running them on the
 * window thread.
 */
public class PeerRouter extends Base implements Handler
{
   /**
    * The Window object exists from construction, but its native window is created later by the
    * queued task on the window thread.
    */
   private Window window;
   private Described peerInfo;
   private MainWindow dispatcher;
   private TrayIcon trayIcon;
   
   PeerRouter(MainWindow dispatcher, TrayIcon trayIcon, Described peerInfo)
   {
      super();
      window = new Window();
      this.dispatcher = dispatcher;
      this.peerInfo = peerInfo;
      this.trayIcon = trayIcon;      
      // The native window is created on the window thread.
      dispatcher.runOnWindowThread(new CreateWindowRunnable(this, dispatcher));    
   }

   public void onOpen(Described info)
   {
      poll(info, 16); // MB_ICONERROR
   }

   public void onClose(Described info)
   {
      poll(info, 64); // MB_ICONINFORMATION
   }

   public int poll(Described info)
   {
      return poll(info, 4); // MB_YESNO
   }

   /**
    * A null descriptor gives a null message and title; the int returned is whatever the window
    * thread's task produces.
    */
   private int poll(Described d, int format)
   {
      String msg = (d == null) ? null : d.getName();
      String title = (d == null) ? null : d.getDescription();
      LogFacade.log("{%]x3p" + title + "{%]D6N" + msg, null, 15, "{%]AED");
      return runSourceQuery(new MessageBoxTask(this, msg, format, title));
   }
   
   /**
    * Wraps the source in a ShutdownAwareTask and blocks until the window thread has run it.
    */
   private int runSourceQuery(Countable source) {
	      return dispatcher.invokeAndWait(new ShutdownAwareTask(this, source));
   }   

   public boolean offer(Described peer, int flags)
   {
	  // The one-element array lets the queued balloon task write a result back to this call.
	  boolean[] success = { true };	      
      dispatcher.runOnWindowThread(new ShowBalloonRunnable(this, peer, flags, success));      
      return success[0];    
   }
   
   public void stop()
   {
      dispatcher.runOnWindowThread(new DestroyWindowRunnable(this)); 
   }   
   
   final static Window getWindow(PeerRouter peerRouter)
   {
      return peerRouter.window;
   }
   final static Described getPeerInfo(PeerRouter peerRouter)
   {
      return peerRouter.peerInfo;
   }
   final static LifecycleGate getCore(PeerRouter peerRouter)
   {
      return peerRouter.state;
   }   
   final static TrayIcon getTrayIcon(PeerRouter peerRouter)
   {
      return peerRouter.trayIcon;
   }   
}
