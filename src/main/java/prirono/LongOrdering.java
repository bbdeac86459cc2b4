/*
 * Compares two Long values numerically, returning -1, 0 or 1.
 */
package prirono;

final class LongOrdering
implements Comparison {
    @Override
    public int compare(Object a, Object b) {
        long o1 = (Long)a;
        long o2 = (Long)b;
        return o1 == o2 ? 0 : (o1 < o2 ? -1 : 1);
    }
}
