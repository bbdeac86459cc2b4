/*
 * Unchecked error type, so methods may throw it without declaring it; WinApi.destroyWindowQuietly
 * catches it and logs it.
 */
package prirono.win32_src.noobfs;

public class WindowsError extends Error {
    public WindowsError() {
        super();
    }

    public WindowsError(String msg) {
        super(msg);
    }

}
