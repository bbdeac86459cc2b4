/*
 * Declares an unchecked Error subtype that adds no fields or behavior.
 */
package prirono;

public class StreamError
extends Error {
}
