/*
 * Drives the macOS status-bar item. Static setters store the image index, the menu provider and
 * the tooltip provider. The private constructor, reached only through create, applies whichever of
 * these are already set before native code creates the item. The static initializer queues
 * IconInitializer on the Swing event thread, so the native image table is filled after the class
 * loads rather than during it. Later calls rebuild the menu from the provider's current PairList,
 * change the image or tooltip, or pass level changes to the provider. destroy removes the native
 * item and clears the shared instance.
 */
package prirono.p.osx.cjava;

import javax.swing.SwingUtilities;

import prirono.Connection2;
import prirono.Described;
import prirono.FormattedMessage;
import prirono.LogFacade;
import prirono.PairList;
import prirono.platform.osx.LevelListener;
import prirono.platform.osx.MacPlatform;

public class OctoStatusItem implements LevelListener {

  private OctoStatusItem(MacPlatform owner) {
    super();
    ownerCallback = owner;
    if(menuProvider != null)
      rebuildMenu();
    if(tooltipProvider != null) {
      setToolTip(tooltipProvider.getName());
    }
    // imageIndex is 0 when setImageIndex was never called.
    setImage(imageIndex);
    createStatusItem();
  }

  public static LevelListener create(MacPlatform owner) {
    // Each call replaces the shared instance; a previous object is not destroyed here.
    return instance = new OctoStatusItem(owner);
  }

  private native void createStatusItem();
  private native void destroyStatusItem();
  private native void setImage(int index);

  private native void setMenuItem(String label, int tag);

  private native void setToolTip(String toolTip);

  public native void enableAllMenuItems(boolean enable);

  // object implementation
  public void destroy() {
    LogFacade.log("{%]8VX", null, 15, "{%]zg7");
    destroyStatusItem();
    instance = null;
  }

  public void updateImage(int index) {
    setImage(index);
  }

  /**
   * Precondition: setTooltipProvider must have been called, because the provider is used here
   * without the null check the constructor makes.
   */
  public void refreshMenu() {
    rebuildMenu();
    setToolTip(tooltipProvider.getName());
  }

  public void updateTooltip(Described tooltip) {
    setToolTip(tooltip.getName());
  }

  /**
   * Pairs the PairList's parallel arrays so that items[i] is added with tag tags[i]. For example,
   * numbers {3,7} with items "Open" and "Exit" add ("Open",3) and (MacExit text,7). With a
   * provider whose current list is null, the menu is only cleared back to its default items. With
   * no provider, nothing changes.
   */
  public void rebuildMenu() {
    if(menuProvider != null) {
      clearMenu(true); // clear but leave default items
      PairList main = menuProvider.getCurrent();
      if(main != null) {
        LogFacade.log(new StringBuffer().append("{%]RcZ").append(main.getNumbers().length).append("{%]WuY").toString(), null, 15, "{%]zg7");
        Integer[] tags = main.getNumbers();
        Described[] items = main.getItems();
        for(int i = 0; i < tags.length; i++) {
          String label = items[i].getName();
          // Only an exact "Exit" label is swapped for the localized "MacExit" message.
          if(label.equals("Exit"))
            label = new FormattedMessage("MacExit").getName();
          setMenuItem(label, tags[i]);
        }
      }
    }
  }

  /**
   * Precondition: a menu provider must be set.
   */
  public void setLevel(int level) {
    menuProvider.setLevel(level);
  }

  // statics

  private native static void loadImage(final String path, final int index);
  private native static void setupImageArray(final int length);

  private native void clearMenu(boolean items);

  static {
    SwingUtilities.invokeLater(new IconInitializer());
  }

  public static void setImageIndex(int p) {
    imageIndex = p;
  }

  public static void setMenuProvider(Connection2 p) {
    menuProvider = p;
  }

  public static void setTooltipProvider(Described p) {
    tooltipProvider = p;
  }

  static void addImage(final String path, final int index) {
    loadImage(path, index);
  }

  static void initImages(final int entries) {
    setupImageArray(entries);
  }

  /**
   * Shared by every instance and read only when one is constructed.
   */
  private static int imageIndex;

  // attributes
  private MacPlatform ownerCallback;

  private static Connection2 menuProvider;
  private static Described tooltipProvider;
  public static OctoStatusItem instance;
  public static boolean busy = false;
}
