/*
 * Orders two Integer objects numerically, returning -1, 0 or 1. Non-Integer arguments fail the
 * cast.
 */
package prirono;

final class IntegerComparator implements Comparison {
	public int compare(Object a, Object b) {
		int ia = ((Integer) a).intValue();
		int ib = ((Integer) b).intValue();
		if (ia == ib) {
			return 0;
		} else if (ia < ib) {
			return -1;
		} else {
			return 1;
		}
	}
}
