/*
 * Contract for a peer link holding local and remote ClientVersion2 values and names, a listener
 * and an id.
 */
package prirono;

import prirono.p.cjava.noobfs.ClientVersion2;

public interface PeerLink
	{
	public void setListener( Described callback);
	public void connect(ClientVersion2 lclVersion, String lclName, ClientVersion2 rmtVersion, String rmtName);
	public ClientVersion2 getLocal();
	public String getId();
	public ClientVersion2 getRemote();
	}
