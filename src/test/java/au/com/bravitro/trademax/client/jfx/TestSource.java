/*
 * An ObservableListBase over a private copy of the given items that fires two kinds of change on
 * demand. One is a key-change sequence: a pre marker, a separate update change, then a post
 * marker. The other is a permutation that reverses a range.
 */
package au.com.bravitro.trademax.client.jfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.ObservableListBase;

/**
 * A caller's own source list: it fires the key-change pair around an update, and permutations of
 * a part of itself.
 */
final class TestSource<E> extends ObservableListBase<E> {

    private final List<E> items;

    @SafeVarargs
    TestSource(E... items) {
        this.items = new ArrayList<>(List.of(items));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    void changeKey(int index, Runnable change) {
        E e = items.get(index);
        // The marker is fired before the change runs, so listeners still see the old key, at the
        // element's source index.
        fireChange(new SortedObservableList.PreUpdateChange<>(e, index, this));
        change.run();
        beginChange();
        nextUpdate(index);
        endChange();
        fireChange(new SortedObservableList.PostUpdateChange<>(e, this));
    }

    void reverse(int from, int to) {
        int[] perm = new int[to - from];
        for (int i = 0; i < perm.length; i++) {
            // Each entry is the new list index of the element at from + i. For example,
            // reverse(12, 15) gives 14, 13, 12.
            perm[i] = to - 1 - i;
        }
        // The items are reversed before firing, so get already shows the new order to listeners.
        Collections.reverse(items.subList(from, to));
        beginChange();
        nextPermutation(from, to, perm);
        endChange();
    }
}
