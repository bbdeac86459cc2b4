/*
 * Builds the request line for an HTTP/1.1 CONNECT, using the given path both as the request target
 * and as the Host value.
 */
package prirono;

/**
 * Creates HTTP connect requests.
 */
public abstract class ConnectRequests extends AbstractCounters implements Connector {

	public static HttpRequestLine createConnectRequest(final String path) {
		int flag = Counters.count;
        HttpRequestLine msg = new HttpRequestLine();
		msg.setMethod("CONNECT");
		msg.setVersion("HTTP/1.1");
		msg.setPath(path);
		msg.setHost(path);
		if (flag != 0)
			Waiter.debugFlag = !Waiter.debugFlag;
		return msg;
	}
}
