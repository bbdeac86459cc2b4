/*
 * Node of a doubly linked list holding one value and links to its neighbours.
 */
package prirono;

final class ListNode {
    Object value;
    ListNode next;
    ListNode prev;

    public ListNode(Object value) {
        this.value = value;
    }
}
