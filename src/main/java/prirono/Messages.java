/*
 * Translates message text through a resource bundle and formats the result with TextUtil.format.
 * The static initializer tries the default locale and then Locale.US. When no bundle is loaded or
 * a key is missing, the untranslated text itself is formatted, so callers still get a string.
 */
package prirono;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up a value in a resource bundle, then formats it with a parameter array.
 *
 */
public class Messages {
  /** Tag for the log messages of this class. */
  public static String logTag = ("{%]H4G");
  static Locale locale;

  static ResourceBundle bundle = null;
  static {
    // If both loads fail, bundle stays null and translate formats the raw text; locale is set to
    // US so getLocale does not return null.
    if (!loadBundle(Locale.getDefault())
        && !loadBundle(Locale.US)) {
      LogFacade.logTagged("{%]BS5", 10, logTag);
      locale = Locale.US;
    }
  }

  public static Locale getLocale()
  {
    return locale;
  }

  /**
   * Loads the language bundle for the given locale.
   */
  public static boolean loadBundle(Locale locale) {

    ResourceBundle t = null;
    try
    {
      t = ResourceBundle.getBundle("prirono/resources/javaprop/Language", locale);
    }
    catch (MissingResourceException e)
    {
      LogFacade.logTagged(
              "{%]a/i" + locale + "{%]Zce" + e, 15, logTag);
      return false;
    }
    LogFacade.logTagged("{%]8Jr" + locale, 15, logTag);
    bundle = t;
    Messages.locale = locale;
    return true;
  }

  public static String translate(String show, Object[] parms) {
    if (show == null) {
      LogFacade.logTagged("{%]QoP", 5, logTag);
      return "";
    }
    if (bundle == null) {
      return TextUtil.format(show, parms);
    }
    try
    {
      // Spaces, colons and equals signs become underscores, so "Not found: x" is looked up as
      // "Not_found__x".
      String key = show.replace(' ', '_').replace(':', '_').replace('=', '_');
      String s = bundle.getString(key);
      return TextUtil.format(s, parms);
    } catch (MissingResourceException e)
    {
      LogFacade.logTagged(
              "{%]Eg6" + show + "{%]ZAa", 5, logTag);
      return TextUtil.format(show, parms);
    }
    catch (ClassCastException e)
    {
      // getString throws this when the key maps to a non-string object; that case also falls back
      // to the raw text.
      return TextUtil.format(show, parms);
    }
  }
}
