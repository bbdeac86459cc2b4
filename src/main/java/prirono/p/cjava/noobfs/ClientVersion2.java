/*
 * Wraps a native version object whose handle is kept in peer. The constructor gets the handle from
 * construct, and finalize releases it through destruct. Every other operation runs in native code.
 * Methods typed to return ClientVersion2 hand back an instance, and compare, isPrefixOf, copyFrom
 * and findLatest take another instance to work against.
 */
package prirono.p.cjava.noobfs;

import prirono.Waiter;

public class ClientVersion2 {

    /**
     * Native handle; stays zero until construct returns.
     */
    private long peer = 0;
    public static int instanceCount = 0;

    private native long construct(); 
    private native void destruct(); 
    public ClientVersion2() {
        peer = construct();
		// Counted only when Waiter.debugFlag is set at construction. NativeIOException reads this
		// count.
		if ( Waiter.debugFlag ) instanceCount++;
    }
    @Override
    protected void finalize() {
        destruct();
    }
    public native boolean init(String string);
	public native String toString();
	public native String toDir();
    public native int length();
    public native boolean isProgram(boolean orZero);
    public native int compare(ClientVersion2 vers, boolean oper);
    public native int compare(ClientVersion2 vers, int oper1, boolean oper2);
    public native boolean isPrefixOf(ClientVersion2 curr);
    public native ClientVersion2 setLength(int num);
    public native ClientVersion2 set(int comp,String value);
    public native ClientVersion2 select(int mask);
    public native ClientVersion2 selectProgram();
    public native ClientVersion2 copyFrom(ClientVersion2 vers, int mask);
    public native int getComponents();
    public native ClientVersion2 copy();
    public native boolean programExists(String[] filename);
    public native void deleteOtherPrograms(String group);
    public native ClientVersion2 findLatest(int level, int limit, String[] executable);
	public static native long RegisterDLL(String path,boolean create,String executable);
}
