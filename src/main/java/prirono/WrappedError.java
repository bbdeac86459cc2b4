package prirono;

/**
 * a wrapped error, it is only used to throw it.
 */
class WrappedError extends Exception {

	/**
	 * The connector carried out to whoever catches this error.
	 */
	final HttpTunnelConnector connector;

	WrappedError(HttpTunnelConnector connector) {
		this.connector = connector;
	}

}
