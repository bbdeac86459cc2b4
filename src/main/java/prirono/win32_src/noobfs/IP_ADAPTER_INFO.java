/*
 * Plain holder for one network adapter's address, index, type, IP strings and name.
 */
package prirono.win32_src.noobfs;

public class IP_ADAPTER_INFO {
	public byte[] address;
	public int index;
	public int type;
	public String[] ipAddress;
	public String adaptername;
}
