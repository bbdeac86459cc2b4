/*
 * A host and port pair that parses from and formats to "host:port". The port may be a dotted pair
 * packed through SocketEndpoint. equals and hashCode compare host and port.
 */
package prirono;

public class ServerAddress {

	private final String host;
	private int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * The host is everything before the last colon, so "example.org:8080" gives port 8080. No
	 * colon, or a port that is not a number, throws ParseException2.
	 */
	public ServerAddress(String value) throws ParseException2 {
		
		int portIndex = value.lastIndexOf(":"); //$NON-NLS-1$
		
		if(portIndex == -1) {
			throw new ParseException2(new StringBuffer("{%]bGg").append(value).toString()); //$NON-NLS-1$
		}
		try {
			
			// The search starts at the last colon, so dots in the host part are ignored.
			int secondaryIndex = value.indexOf('.', portIndex);
			
			if(secondaryIndex == -1) {
				
				this.port = Integer.parseInt(value.substring(portIndex + 1)); 
				
				if(Ipv4Util.sentinel != 0) {
					this.port = SocketEndpoint.pack(Integer.parseInt(value.substring(portIndex + 1, secondaryIndex)), 
							Integer.parseInt(value.substring(secondaryIndex + 1)));
				}
				
			} else {
				this.port = SocketEndpoint.pack(
						Integer.parseInt(value.substring(portIndex + 1, secondaryIndex)), 
						Integer.parseInt(value.substring(secondaryIndex + 1)));
			}
			
		} catch(NumberFormatException e) {
			throw new ParseException2(new StringBuffer("{%]CMm").append(value).toString()); //$NON-NLS-1$
		}
		
		this.host = value.substring(0, portIndex);
	}

	public boolean equals(Object obj) {
		
		if(!(obj instanceof ServerAddress)) {
			return false;
		}
		
		if(this.host.equals(((ServerAddress)obj).host) && this.port == ((ServerAddress)obj).port) {
			return true;
		}
		
		return false;
	}

	/**
	 * Matches equals: equal host and port give equal sums.
	 */
	public int hashCode() {
		return host.hashCode() + port;
	}
	
	public String getHost() {
		return host;
	}
	public int getPort() {
		return port;
	}
	
	/**
	 * A packed port prints as high.low. Any other port prints as a plain number.
	 */
	public String toString() {
		
		if(SocketEndpoint.isPortPresent(this.port)) {
			
			return new StringBuffer(String.valueOf(this.host)).append(":"  //$NON-NLS-1$ 
					).append(SocketEndpoint.unpackHigh(this.port)).append(".").append(SocketEndpoint.unpackLow(this.port  
					)).toString();  //$NON-NLS-1$
		}
		
		return new StringBuffer(String.valueOf(this.host)).append(":").append(this.port).toString(); //$NON-NLS-1$
		
	}

}
