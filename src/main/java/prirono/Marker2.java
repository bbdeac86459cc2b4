/*
 * Empty marker interface that adds only a type tag.
 */
package prirono;

public interface Marker2 {
	/* empty */
}
