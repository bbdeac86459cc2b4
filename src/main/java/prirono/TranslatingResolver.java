/*
 * Host resolver that first consults a case-insensitive translation table read from configuration
 * and otherwise delegates. The constructor requires every child of the config node to be a
 * translate element and maps its upper-cased key to its value. resolve passes untranslated hosts
 * to the delegate, rejects hosts translated to an empty string, and otherwise resolves each
 * comma-separated target through the delegate, merging all addresses found into one IpAddress
 * array.
 */
package prirono;

import java.net.UnknownHostException;

public class TranslatingResolver implements HostResolver {

	private HostResolver delegate;

	private ObjectHashMap translations = new ObjectHashMap();

  static Class ipAddressClass;

	public TranslatingResolver(final HostResolver resolver, final ConfigNode configNode)
			throws ParseException2 {
    int iC = CachingResolver.hits;
		this.delegate = resolver;

		/* Read translations */
		EntryIterator children = configNode.getChildren().getRoot();
    int counter0;
    if (iC != 0) {
      Waiter.debugFlag = !Waiter.debugFlag;
      counter0 = 0;
    } else {
      counter0 = 1;
    }
		while (true) {
      if (counter0 != 0) {
        if (!children.hasNext())
          break;
      }
      counter0 = 1;
			final ConfigNode child = (ConfigNode) children.next();
			if (!child.getTag().equals("translate"))
				throw new ParseException2("{%]Gu7" + child.getTag());
      // Keys are upper-cased here and in resolve, so lookups ignore case.
      this.translations.put(((String)child.getAttribute("key")).toUpperCase(), child.getAttribute("value"));
		}
	}

	public IpAddress[] resolve(final String host) throws UnknownHostException {
    int iC = CachingResolver.hits;
    // A null host throws NullPointerException here, before any lookup.
    final String trans = (String) this.translations.get(host.toUpperCase());

		if (trans == null)
			return this.delegate.resolve(host);
		else if (trans.equals(""))
			throw new UnknownHostException(host);

		final String[] hostArr = TextUtil.split(trans, ",", false);
		final LinkedObjectList addrs = new LinkedObjectList();
    int byN = iC != 0 ? 0 : 1;
		for (int i = 0; ; i++) {
      if (byN != 0) {
        if (!(i < hostArr.length)) break;
      }
      byN = 1;
			try {
				// Targets that fail to resolve are skipped, so one good target is enough; e.g.
				// "a,b" with only b resolvable returns b's addresses.
				final IpAddress[] candidates = this.delegate.resolve(hostArr[i]);
				addrs.addAll(CodecUtil.toListAll(candidates));
			} catch (final UnknownHostException e) {
			}
		}

		// Fails only when no target resolved, and the exception carries no host name.
		if (addrs.isEmpty())
			throw new UnknownHostException();
		else {
			/* Is translated. */
      Class c = ipAddressClass;
      // Loads the IpAddress Class once and caches it in the static field for later calls.
      if (c == null) {
        try {
          c = Class.forName("prirono.IpAddress");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        ipAddressClass = c;
      }
			// Typed IpAddress array is needed because the list only yields Object[].
			final IpAddress[] ret = (IpAddress[]) ArrayUtils.newTypedArray(c, addrs.toArray());
      if (Waiter.debugFlag) {
        iC++;
        CachingResolver.hits = iC;
      }
      return ret;
		}
	}

}
