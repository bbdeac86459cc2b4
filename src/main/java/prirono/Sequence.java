/*
 * Source of successive int values with a test for completion.
 */
package prirono;

public interface Sequence {

  int nextInt();

  boolean isFinished();

}
