/*
 * Checked I/O exception for native failures that stores the numeric code.
 */
package prirono.p.cjava.noobfs;

import java.io.IOException;

import prirono.Waiter;

public class NativeIOException extends IOException {

    private int errorcode;

    public NativeIOException(int errorcode, String msg) {
        // With code 5 and message "denied", getMessage returns "Error 5: denied".
        super("Error "+errorcode+": "+msg);
        this.errorcode = errorcode;
		if ( ClientVersion2.instanceCount != 0 ) Waiter.debugFlag = !Waiter.debugFlag;
    }

}
