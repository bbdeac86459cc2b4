/*
 * Unchecked exception with no message or fields of its own.
 */
package prirono;

public class ParseFailure extends RuntimeException
{

}
