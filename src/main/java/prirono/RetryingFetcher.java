/*
 * Sends an HTTP request over shuffled links and their resolved addresses, returning the first
 * response accepted by inRange(200, 300). Each of up to two rounds walks every link, resolves it,
 * and tries shuffled addresses through fresh connectors from the session's resolver, stopping
 * after three distinct addresses per round; the second round first submits and runs the sink's
 * failover link. Every connector is submitted to queue before use, and report stops the queue and
 * records a code on state.
 */
package prirono;

import java.io.IOException;
import java.net.UnknownHostException;

public class RetryingFetcher extends Base implements Marker9 {

	ContainerOperation queue = new ContainerOperation();

	private static final int MAX_ATTEMPTS = 2;

	private AbstractSession source;

	public RetryingFetcher(final AbstractSession source) {
		this.source = source;
    state.acquire();
    state.attach(queue);
	}

	private void report(final int code) {
		queue.stop();
		state.setState(code);
	}

	public void stop() {
		report(40004);
	}

	public HttpResponse fetch(final HttpRequestLine requestLine, final Url[] linkArray,final boolean[] notFound) {
    int iT = HttpMessage.flowFlag;
		// Shuffles a clone so the caller's array keeps its order.
		final Url[] links = (Url[]) linkArray.clone();

		CodecUtil.shuffle(links);

		int outerCounter = 0;
		for (boolean skipOuterCheck = iT != 0; ; skipOuterCheck = false) {

			if (!skipOuterCheck && outerCounter >= MAX_ATTEMPTS) {
				// After two rounds without success the fetch reports 40015 and returns null.
				report(40015);
				return null;
			}

			/* Second turn, failover. */
			if (outerCounter == 1) {
				final Subscribable supported = this.source.getSink().getLink();
        // If queue refuses the failover link, the fetch returns null without reporting a code.
        if (!queue.submit(supported))
          return null;
				LinkRunner.execute(supported, 0L, true);
			}

			final Resolver resolver = this.source.getSink().getSession();
			final IdentitySet attempts = new IdentitySet();

			/* Connect to individual hosts. */
			boolean skipHostCheck = iT != 0;
			for (int j = 0; skipHostCheck || j < links.length; j++) {
				skipHostCheck = false;
				IpAddress[] addresses;
				try {
					addresses = IpAddress.resolveAll(links[j].getHost());
					CodecUtil.shuffle(addresses);
				} catch (final UnknownHostException e) {
					// Unresolvable hosts are skipped without logging.
					continue;
				}
				boolean skipAddressCheck = iT != 0;
				for (int i=0; skipAddressCheck || (i < addresses.length && attempts.size() < 3); i++) {
					skipAddressCheck = false;
					final HttpTunnelConnector client = resolver.resolve(this.source, new Url[] { links[j] });
					if (!queue.submit(client))
						return null;
					try {

						// addIfAbsent allows one attempt per address within a round; repeats fall
						// through without connecting.
						if (attempts.addIfAbsent(addresses[i])) {
							final HttpResponse httpResponse = client.connect(requestLine, 5000,
									true, addresses[i]);

							// A 404 is flagged through notFound[0] before the range check turns it
							// into an IOException, which is logged before moving on to the next
							// address.
							if (httpResponse.getStatusCode() == 404 && notFound != null) {
								notFound[0] = true;
							}

							if (!httpResponse.inRange(200, 300)) {
								throw new IOException("{%]Xt/"
										+ httpResponse.getStatusText());
							}

							// Success stops the queue and records 40001 before returning.
							report(40001);
							return httpResponse;
						}

					} catch (final IOException e) {
						LogFacade.logSimple("{%]Jzg" + links[j]
								+ "{%]ZYV" + addresses[i] + "{%]Zce"
								+ e.getMessage(), 10);
					}

				}
			}

			outerCounter++;
		}

	}

}
