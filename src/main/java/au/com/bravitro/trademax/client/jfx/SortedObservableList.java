package au.com.bravitro.trademax.client.jfx;

import java.util.Collections;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Holds the two changes that bracket a change of an element's sort key: a source fires
 * PreUpdateChange before the key changes, then its update, then PostUpdateChange. Neither has a
 * step of its own (next() answers false), so listeners that don't know them pass them over.
 */
public final class SortedObservableList {

    /**
     * A marker has no step: while (c.next()) never runs for it, and getFrom() and getTo() both
     * answer the one index it was given.
     */
    private abstract static class MarkerChange<E> extends ListChangeListener.Change<E> {

        private final int index;

        private MarkerChange(int index, ObservableList<E> list) {
            super(list);
            this.index = index;
        }

        @Override
        public boolean next() {
            return false;
        }

        /**
         * There is no step position, so there is nothing to rewind.
         */
        @Override
        public void reset() {
        }

        @Override
        public int getFrom() {
            return index;
        }

        @Override
        public int getTo() {
            return index;
        }

        @Override
        public List<E> getRemoved() {
            return Collections.emptyList();
        }

        @Override
        protected int[] getPermutation() {
            return SimpleEventList.SubChange.EMPTY_PERM;
        }
    }

    /**
     * Fired before the element's sort key changes; getFrom() is its index in the firing list.
     */
    public static final class PreUpdateChange<E> extends MarkerChange<E> {

        private final E element;

        /**
         * A list that forwards the marker for an element it does not hold passes -1 as the index.
         */
        public PreUpdateChange(E element, int index, ObservableList<E> list) {
            super(index, list);
            this.element = element;
        }

        public E getPreUpdateElement() {
            return element;
        }
    }

    /**
     * Fired after the element's update; it carries no index.
     */
    public static final class PostUpdateChange<E> extends MarkerChange<E> {

        private final E element;

        public PostUpdateChange(E element, ObservableList<E> list) {
            // Both getFrom() and getTo() answer -1, since by now the element may sit anywhere.
            super(-1, list);
            this.element = element;
        }

        public E getPostUpdateElement() {
            return element;
        }
    }
}
