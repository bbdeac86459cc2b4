/*
 * Unchecked error for native failures that keeps a numeric code beside the message.
 */
package prirono.p.cjava.noobfs;

public class NativeError extends Error {

    private int errorcode;

    public NativeError(int errorcode, String msg) {
        super(msg);
        this.errorcode = errorcode;
    }

}
