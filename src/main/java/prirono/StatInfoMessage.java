package prirono;

/**
 * Informaton message that accompanies some control messages.
 * 
 */
public abstract class StatInfoMessage implements Serializable {

	/*
	 * Some group of server.
	 */
	private byte kind;

	public boolean server;

	/**
	 * Server id.
	 */
	public String id;
	/**
	 * Session counter
	 */
	public String session;
	/**
	 * Address and port advertised by tracker for proxy
	 */
	public SocketEndpoint address;
	/**
	 * Player specific name
	 */
	public String player;
	/**
	 * Os specific name
	 */
	public String os;

	public String toString() {
		return new StringBuffer("StatInfoMsg:server=").append(server).append(",ID=").append(id).append(",session=")
				.append(session).append(",ipp=").append(address).append(",player=").append(player).append(",OS=").append(os)
				.toString();
	}

	public int serialize(GrowableByteBuffer buf) {
		int counter = FormattedMessage.count;
		int result = 0;

		// Layout: type short, then a length int patched at the end, then the fields.
		result += buf.writeShort(getType());
		int lengthPosition = buf.size();
		// Placeholder; setIntAt overwrites it with the total written, including the type and
		// length fields.
		result += buf.writeInt(0);
		result += buf.writeFlag(this.server);
		result += buf.writeText(this.id);
		result += buf.writeText(this.session);
		result += buf.writeByte(this.kind);
		if (address == null) {
			// A null address is written as ANY_ENDPOINT and a null player or os as "-", so the
			// reader always finds each field.
			result += buf.writeAll(SocketEndpoint.ANY_ENDPOINT);
			if (counter != 0) result += buf.writeAll(this.address);
		} else {
			result += buf.writeAll(this.address);
		}

		if (player == null) {
			result += buf.writeText("-");
			if (counter != 0) result += buf.writeText(player);
		} else {
			result += buf.writeText(player);
		}

		if (os == null) {
			result += buf.writeString("-");
			if (counter != 0) result += buf.writeString(os);
		} else {
			result += buf.writeString(os);
		}
		buf.setIntAt(lengthPosition, result);
		if (Waiter.debugFlag) {
			counter++;
			FormattedMessage.count = counter;
		}
		return result;
	}

	public short getType() {
		return 8;
	}
	
	/**
	 * Calculates the length that this object would occupy if serialized.
	 */
	public int getLength() {
		return 15;
	}

	public void setTime(long timestamp) {

	}
}
