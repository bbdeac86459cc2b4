package prirono.p.windows.cjava.noobfs;

import java.net.SocketException;

/**
 * A failed WinSock call, thrown by the WinSockApi natives. errorNumber is the WSAGetLastError code.
 * The natives look up this class and its errorNumber field by name, so neither may be renamed.
 */
public class WSException extends Exception {

	/**
	 * Left at 0 when the exception is built from a message only.
	 */
	public int errorNumber;

	/**
	 * errorNumber stays 0 here, so getErrorDesc gives "WinSock error (0)" followed by the message.
	 */
	public WSException(String msg) {
		super(msg);
	}

	/**
	 * With no message, getErrorDesc returns the name and code alone.
	 */
	public WSException(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public WSException(int errorNumber, String msg) {
		super(msg);
		this.errorNumber = errorNumber;
	}

	/**
	 * The symbolic error name and code, followed by the native message when there is one.
	 */
	public String getErrorDesc() {
		String desc = errorToString(errorNumber);
		return (getMessage() == null) ? desc : desc + ": " + getMessage();
	}

	/**
	 * Any code not listed falls back to a generic name, so the result is never null. For example,
	 * 10061 gives "WSAECONNREFUSED (10061)" and 12345 gives "WinSock error (12345)".
	 */
	public static String errorToString(int error) {
		String name;
		switch (error) {
		case 6: name = "WSA_INVALID_HANDLE"; break;
		case 8: name = "WSA_NOT_ENOUGH_MEMORY"; break;
		case 87: name = "WSA_INVALID_PARAMETER"; break;
		case 995: name = "WSA_OPERATION_ABORTED"; break;
		case 10004: name = "WSAEINTR"; break;
		case 10009: name = "WSAEBADF"; break;
		case 10013: name = "WSAEACCES"; break;
		case 10014: name = "WSAEFAULT"; break;
		case 10022: name = "WSAEINVAL"; break;
		case 10024: name = "WSAEMFILE"; break;
		case 10035: name = "WSAEWOULDBLOCK"; break;
		case 10036: name = "WSAEINPROGRESS"; break;
		case 10037: name = "WSAEALREADY"; break;
		case 10038: name = "WSAENOTSOCK"; break;
		case 10039: name = "WSAEDESTADDRREQ"; break;
		case 10040: name = "WSAEMSGSIZE"; break;
		case 10041: name = "WSAEPROTOTYPE"; break;
		case 10042: name = "WSAENOPROTOOPT"; break;
		case 10043: name = "WSAEPROTONOSUPPORT"; break;
		case 10044: name = "WSAESOCKTNOSUPPORT"; break;
		case 10045: name = "WSAEOPNOTSUPP"; break;
		case 10046: name = "WSAEPFNOSUPPORT"; break;
		case 10047: name = "WSAEAFNOSUPPORT"; break;
		case 10048: name = "WSAEADDRINUSE"; break;
		case 10049: name = "WSAEADDRNOTAVAIL"; break;
		case 10050: name = "WSAENETDOWN"; break;
		case 10051: name = "WSAENETUNREACH"; break;
		case 10052: name = "WSAENETRESET"; break;
		case 10053: name = "WSAECONNABORTED"; break;
		case 10054: name = "WSAECONNRESET"; break;
		case 10055: name = "WSAENOBUFS"; break;
		case 10056: name = "WSAEISCONN"; break;
		case 10057: name = "WSAENOTCONN"; break;
		case 10058: name = "WSAESHUTDOWN"; break;
		case 10060: name = "WSAETIMEDOUT"; break;
		case 10061: name = "WSAECONNREFUSED"; break;
		case 10064: name = "WSAEHOSTDOWN"; break;
		case 10065: name = "WSAEHOSTUNREACH"; break;
		case 10067: name = "WSAEPROCLIM"; break;
		case 10091: name = "WSASYSNOTREADY"; break;
		case 10092: name = "WSAVERNOTSUPPORTED"; break;
		case 10093: name = "WSANOTINITIALISED"; break;
		case 10101: name = "WSAEDISCON"; break;
		case 11001: name = "WSAHOST_NOT_FOUND"; break;
		case 11002: name = "WSATRY_AGAIN"; break;
		case 11003: name = "WSANO_RECOVERY"; break;
		case 11004: name = "WSANO_DATA"; break;
		default: name = "WinSock error"; break;
		}
		return name + " (" + error + ")";
	}

	/**
	 * Returns, for the caller to throw, a SocketException carrying the context (may be null), the
	 * error description and this exception as its cause.
	 */
	public SocketException examineSE(String context) {
		// A null context leaves the description alone, with no leading ": ".
		SocketException se = new SocketException((context == null) ? getErrorDesc() : context + ": " + getErrorDesc());
		se.initCause(this);
		return se;
	}

	/**
	 * Throws an unchecked exception for a failure the caller cannot report otherwise; it never
	 * returns normally.
	 */
	public RuntimeException examineRE(String context) {
		// The return type only lets a caller write "throw e.examineRE(...)" so the compiler sees
		// that path end. The throw here always happens first.
		throw new RuntimeException((context == null) ? getErrorDesc() : context + ": " + getErrorDesc(), this);
	}

	public String toString() {
		return "WSException: " + getErrorDesc();
	}
}
