/*
 * Presents an observable source list of F as a list of E by mapping each source element once
 * through a function and keeping the results in a backing list at the same indices. The
 * constructor maps the whole source. After that, sourceChanged applies each source change to the
 * backing list and forwards matching change events, while get and size read only the backing list.
 * A change that replaces the whole source goes to rebuild instead, which remaps every element and
 * reports a single change.
 */
package au.com.bravitro.trademax.client.jfx;

import com.sun.javafx.collections.NonIterableChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class TypeTransformList<E, F> extends SimpleEventList<E, F> {

    private final Function<F, E> mappingFunction;
    /**
     * Slot i holds the mapped form of source element i; every branch of sourceChanged edits it at
     * the source's own indices so the two stay aligned.
     */
    private final ArrayListRemoveRange<E> backingList;

    public TypeTransformList(ObservableList<? extends F> sourceList, Function<F, E> mappingFunction) {
        super(sourceList);

        backingList = new ArrayListRemoveRange<>();
        this.mappingFunction = mappingFunction;

        for (F f : getSource()) {
            backingList.add(mappingFunction.apply(f));
        }
    }


    @Override protected void sourceChanged(ListChangeListener.Change<? extends F> c) {
        // Read once, so old elements are copied and notifications are built only when something is
        // listening.
        boolean hasListeners = hasListeners();

        // A replacement of the whole source list is handled by a full rebuild
        boolean requiresRebuild = false;
        // Example: setAll of five items on a three-item source gives a replaced change from 0 to 5
        // with list size 5, so the whole list is remapped.
        while (c.next()) {
            if (c.wasReplaced()
                    && c.getFrom() == 0
                    && c.getTo() == c.getList().size()) {
                requiresRebuild = true;
                break;
            }
        }

        if (requiresRebuild) {
            rebuild();
            return;
        }

        if (hasListeners) {
            beginNotify();
        }

        // The scan above moved the change cursor forward, so it must be rewound before the
        // sub-changes are applied.
        c.reset();

        while (c.next()) {
            if (c.wasPermutated()) {
                int from = c.getFrom(), to = c.getTo();
                int n = to - from;
                int[] perm = null;

                if (hasListeners) {
                    perm = new int[n];
                }

                // Copied first because set below overwrites slots in this same range; the element
                // at from + i moves to its new index, e.g. with from 0 and permutation [2, 0, 1]
                // the element at 0 moves to slot 2.
                List<E> permuted = new ArrayList<>(backingList.subList(from, to));

                for (int i = 0; i < n; ++i) {
                    int newIndex = c.getPermutation(from + i);
                    if (hasListeners) {
                        perm[i] = newIndex;
                    }

                    backingList.set(newIndex, permuted.get(i));
                }

                if (hasListeners) {
                    this.notifyPermutation(from, to, perm);
                }
                continue;
            }

            // The mapped element is not recomputed for an update; only listeners are told that the
            // range changed.
            if (c.wasUpdated()) {
                if (hasListeners) {
                    this.notifyUpdate(c.getFrom(), c.getTo());
                }
                continue;
            }

            // A replacement reports both a removal and an addition. Removal runs first so the
            // insert below lands at the same from index, e.g. replacing two items at index 2 with
            // one item removes slots 2 and 3, then inserts at 2.
            if (c.wasRemoved()){
                List<E> removed = null;
                int from = c.getFrom();
                int to = from + c.getRemovedSize();

                if (hasListeners) {
                    removed = new ArrayList<>(backingList.subList(from, to));
                }

                backingList.removeRange(from, to);
                if (hasListeners) {
                    this.notifyRemove(from, removed);
                }
            }
            if (c.wasAdded()) {
                int from = c.getFrom();
                int to = c.getTo();

                List<E> addedMapped = new ArrayList<>(c.getAddedSize());

                for (F added : c.getAddedSubList()) {
                    addedMapped.add(mappingFunction.apply(added));
                }

                backingList.addAll(from, addedMapped);
                if (hasListeners) {
                    this.notifyAdd(from, to, addedMapped);
                }
            }
        }

        if (hasListeners) {
            endNotify();
        }
    }

    /**
     * Clears and remaps the whole backing list, then fires one change that removes all old
     * elements and adds indices 0 to the new size; an empty old list is reported as an empty
     * removed list rather than a copy.
     */
    private void rebuild() {
        ObservableList<? extends F> sourceList = getSource();
        boolean hasListeners = hasListeners();

        List<E> removed = null;

        boolean empty = backingList.isEmpty();

        if (hasListeners) {
            removed = empty ? Collections.emptyList() : new ArrayList<>(backingList);
        }

        if (!empty) {
            backingList.clear();
        }

        backingList.ensureCapacity(sourceList.size());

        for (F f : sourceList) {
            backingList.add(mappingFunction.apply(f));
        }

        if (hasListeners) {
            fireChange(new NonIterableChange.GenericAddRemoveChange<>
                    (0, backingList.size(), removed, this));
        }
    }

    /**
     * Mapping is one to one, so each index equals its source index.
     */
    @Override public int getSourceIndex(int index) { return index; }

    @Override public E get(int index) {
        return backingList.get(index);
    }

    @Override public int size() {
        return backingList.size();
    }
}
