package prirono;

import java.net.MalformedURLException;

public class UrlHandler implements Codec
{

	static Class urlClass;


	/**
	 * value must be a Url, otherwise the cast throws ClassCastException.
	 */
	public String encode(Object value) { return ((Url)value).toString(); } // no escaping

	public Object decode(String text) throws ParseException2
	{
		try { return new Url(text); } // no escaping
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
				result = Class.forName("prirono.Url");
			}
			catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } // should never happen
			urlClass = result;
		}
		return result;
	}
}
