/*
 * IOException subtype adding no state or methods.
 */
package prirono;

import java.io.IOException;

public class TransferException extends IOException {

}
