/*
 * Gathers four shared Comparison instances under public constants so callers reuse one object
 * each.
 */
package prirono;

public class Comparators {
	public static final Comparison intComparator = new IntegerComparator();

	public static final Comparison longComparator = new LongOrdering();

	public static final Comparison stringComparator = new ObjectComparator();

	public static final Comparison caseInsensitiveComparator = new CaseInsensitiveComparator();
}
