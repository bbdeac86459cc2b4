/*
 * Orders objects by comparing their String.valueOf texts; the same reference compares as 0.
 */
package prirono;

/**
 * Default comparator that compares strings.
 */
final class ObjectComparator implements Comparison {

 
	public int compare(Object first, Object second) {
		int result;
		if (first != second)
			result = String.valueOf(first).compareTo(String.valueOf(second));
		else
			result = 0;
		return (result);
	}

}
