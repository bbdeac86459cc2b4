/*
 * Records number and item pairs in two parallel linked lists that each add call appends to
 * together, so position i in getNumbers and in getItems comes from the same add call.
 */
package prirono;

public class PairList {
    private final LinkedObjectList items;
    private final LinkedObjectList numbers;


    public PairList() {
        boolean flag = FileTokenizer.debugFlag;
        items=new LinkedObjectList();
        numbers=new LinkedObjectList();
        if (Waiter.debugFlag) {
            FileTokenizer.debugFlag = !flag;
        }
    }


    /** Add another pair. */
    public void add(int number, Described item) {
        boolean flag = FileTokenizer.debugFlag;
        // Both lists grow by one on every add, which keeps their lengths equal.
        numbers.addLast(new Integer(number));
        items.addLast(item);
        if (flag) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }
    }


    /** Return the array of numbers. */
    public Integer[] getNumbers() {
        return (Integer[]) ArrayUtils.newTypedArray(Integer.class, numbers.toArray());
    }


    /** Return the array of items. */
    public Described[] getItems() {
        return (Described[]) ArrayUtils.newTypedArray(Described.class, items.toArray());
    }
}
