/*
 * Declares a single native init hook with no Java logic or state.
 */
package prirono.p.windows.cjava;

public class WinSetup {

	public static native void init();

}
