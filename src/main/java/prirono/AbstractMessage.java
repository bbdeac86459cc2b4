/*
 * Abstract subclass of ProtocolBase that adds no members of its own.
 */
package prirono;

abstract class AbstractMessage extends ProtocolBase {
}
