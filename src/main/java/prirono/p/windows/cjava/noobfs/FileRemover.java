/*
 * Wraps a native object whose pointer is kept in peer: the constructor creates it, finalization
 * destroys it, and the native methods in between schedule or cancel the deletion of paths at
 * reboot.
 */
package prirono.p.windows.cjava.noobfs;

import prirono.p.cjava.noobfs.NativeIOException;

public class FileRemover {
	private long peer;

	private native void construct();
	private native void destruct();

	public FileRemover() {
		construct();
	}
	@Override
	protected void finalize() throws Throwable {
		destruct();
	}
	
	/**
	 * @throws NativeIOException on error
	 */
	public native void shutdown() throws NativeIOException;

	public native int deleteOnReboot(String fullPath, boolean directory) throws NativeIOException;

	public native void noDeleteOnReboot(String fullPath) throws NativeIOException;
}
