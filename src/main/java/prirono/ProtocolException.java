/*
 * IOException subclass that only passes its message to the superclass.
 */
package prirono;

import java.io.IOException;

public class ProtocolException extends IOException {

    public ProtocolException(String msg) {
        super(msg);
    }

}
