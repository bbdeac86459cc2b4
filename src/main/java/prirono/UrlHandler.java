package prirono;

import java.net.MalformedURLException;

public class UrlHandler implements Codec
{

	static Class urlClass;


	/**
	 * value must be a jh, otherwise the cast throws ClassCastException.
	 */
	public String encode(Object value) { return ((jh)value).toString(); } // no escaping

	public Object decode(String text) throws ParseException2
	{
		try { return new jh(text); } // no escaping
		catch (MalformedURLException e) { throw new ParseException2("{%]UIP"); }
	}

	/**
	 * Looks up the class once and caches it in urlClass afterwards.
	 */
	public Class getValueClass()
	{
		Class result = urlClass;
		if (result == null)
		{
			try
			{
				result = Class.forName("prirono.jh");
			}
			catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } // should never happen
			urlClass = result;
		}
		return result;
	}
}
