/*
 * A singly linked list with a head, a tail and a count, where items are matched by Objects.equals,
 * so null items can be stored and found. add appends at the tail in constant time, while remove
 * and nextOf scan from the head and act on the first equal item, so duplicates are handled one at
 * a time. nextOf treats the list as a ring.
 */
package core.collections;

import java.util.Objects;

import org.apache.log4j.Logger;

public class LinkedList<T> {

    private static Logger log = Logger.getLogger(LinkedList.class.getName());

    private Node<T> head;
    /**
     * Last node, null only when the list is empty; add relies on it being non-null whenever head
     * is.
     */
    private Node<T> tail;
    private int size;

    public void add(T item) {
        Node<T> node = new Node<>(item);
        if (head == null) {
            head = node;
        } else {
            tail.next = node;
        }
        tail = node;
        size++;
    }

    /**
     * Removes only the first equal item and does nothing when none matches.
     */
    public void remove(T item) {
        Node<T> previous = null;
        for (Node<T> node = head; node != null; previous = node, node = node.next) {
            if (!Objects.equals(node.value, item)) {
                continue;
            }
            if (previous == null) {
                head = node.next;
            } else {
                previous.next = node.next;
            }
            // Removing the last node moves tail back to its predecessor, which is null when the
            // list held one item, leaving head and tail both null.
            if (node == tail) {
                tail = previous;
            }
            size--;
            return;
        }
    }

    /**
     * The item after the given one, the first after the last; null when the item is not in the list.
     */
    public T nextOf(T item) {
        Node<T> node = find(item);
        if (node == null) {
            return null;
        }
        // Example: in [a, b, c], nextOf(b) is c and nextOf(c) wraps to a; in a one-item list
        // nextOf returns that same item.
        return node.next != null ? node.next.value : head.value;
    }

    public int size() {
        return size;
    }

    private Node<T> find(T item) {
        for (Node<T> node = head; node != null; node = node.next) {
            if (Objects.equals(node.value, item)) {
                return node;
            }
        }
        return null;
    }

    private static class Node<T> {
        private final T value;
        private Node<T> next;

        private Node(T value) {
            this.value = value;
        }
    }
}
