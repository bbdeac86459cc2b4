package prirono;

/**
 * Node of a doubly linked list; links are managed by the owning list.
 */
final class ListNode2 {
    Object value;
    ListNode2 next;
    ListNode2 prev;

    public ListNode2(Object value) {
        this.value = value;
    }
}
