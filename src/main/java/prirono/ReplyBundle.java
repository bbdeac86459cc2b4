package prirono;

/** A reply to a request, consisting of a header and a data list.
 */
public interface ReplyBundle
extends Container {

    /** Get the reply header.
     */
    ExtendedIterator getHeader();

    /** Get the reply data.
     */
    Object[] getValues();
}
