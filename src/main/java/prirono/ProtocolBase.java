/*
 * An abstract base class that declares no members.
 */
package prirono;

public abstract class ProtocolBase {

}
