/*
 * Keeps the source elements that pass a predicate in a private array sorted by a comparator, and
 * serves reads from that array. Setting the predicate, including once in the constructor, rebuilds
 * the whole array and fires one change that replaces everything. Later source changes go through
 * sourceChanged, which applies adds, removes and updates one element at a time inside one
 * notification batch. Pre- and post-update changes from a SortedObservableList bracket an element
 * whose key is about to change: preUpdate stores its current slot so the update or remove that
 * follows can find it, and postUpdate clears that slot. Lookups use binary search by comparator
 * and then equals, so the array must stay in comparator order.
 */
package au.com.bravitro.trademax.client.jfx;

import com.sun.javafx.collections.NonIterableChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.Property;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Reports its comparator through FixedSortOrder, so a FilteredTransformList built on top of this
 * one with the same comparator instance skips its own sort.
 */
public class FilteredTransformList<E> extends SimpleEventList<E, E> implements FixedSortOrder<E> {

    /**
     * A set with a different predicate invalidates the property, which rebuilds the list through
     * reFilter.
     */
    private final ObjectProperty<Predicate<? super E>> predicate = new ObjectPropertyBase<Predicate<? super E>>() {

        @Override
        public Object getBean() {
            return FilteredTransformList.this;
        }

        @Override
        public String getName() {
            return "predicate";
        }

        @Override
        protected void invalidated() {
            FilteredTransformList.this.reFilter();
        }
    };

    private final Comparator<? super E> comparator;
    /**
     * Backing storage for get, size and the lookups, kept in comparator order.
     */
    private final List<E> filteredList = new ArrayList<E>();
    private final boolean sourceIsSorted;
    /**
     * Set by preUpdate and cleared by postUpdate; null and -1 mean no update is pending.
     */
    private E preUpdateElement = null;
    private int preUpdateIndex = -1;

    public FilteredTransformList(ObservableList<? extends E> source, Comparator<? super E> comparator, Predicate<? super E> predicate) {
        super(source);
        this.comparator = comparator;

        // Identity comparison: the source counts as already in our order only when it reports this
        // very comparator instance, and then the post-filter sort is skipped, from the first
        // filter on.
        sourceIsSorted = source instanceof FixedSortOrder && ((FixedSortOrder<E>) source).getComparator() == this.comparator;
        // This triggers reFilter, so sourceIsSorted and comparator must already be assigned here.
        this.predicate.set(predicate);
    }

    private void reFilter() {
        // With no listeners the old contents are not copied and nothing fires.
        final boolean shouldNotify = hasListeners();
        List<E> removed = null;
        boolean wasEmpty = filteredList.isEmpty();
        if (shouldNotify) {
            // A snapshot of the old contents becomes the change's removed list.
            removed = wasEmpty ? Collections.<E>emptyList() : new ArrayList<E>(filteredList);
        }
        final Predicate<? super E> predicate = this.predicate.get();
        if (!wasEmpty) {
            filteredList.clear();
        }
        for (E e : getSource()) {
            if (predicate.test(e)) {
                filteredList.add(e);
            }
        }
        // Source iteration order is kept, so the sort is skipped when the source already uses this
        // comparator.
        if (!filteredList.isEmpty() && !sourceIsSorted) {
            filteredList.sort(comparator);
        }
        if (shouldNotify) {
            // Replaces the whole range: for example, old [a,b,c] and new [b] report removed
            // [a,b,c] and added from 0 to 1.
            fireChange(new NonIterableChange.GenericAddRemoveChange<E>(0, filteredList.size(), removed, this));
        }
    }

    protected void sourceChanged(final ListChangeListener.Change<? extends E> c) {
        final boolean shouldNotify = hasListeners();

        // These change types are handled directly and are not walked with next().
        if (c instanceof SortedObservableList.PreUpdateChange) {
            SortedObservableList.PreUpdateChange<E> preUpdateChange = (SortedObservableList.PreUpdateChange<E>) c;
            preUpdate(preUpdateChange.getPreUpdateElement(), preUpdateChange.getFrom(), shouldNotify);
        } else if (c instanceof SortedObservableList.PostUpdateChange) {
            SortedObservableList.PostUpdateChange<E> postUpdateChange = (SortedObservableList.PostUpdateChange<E>) c;
            postUpdate(postUpdateChange.getPostUpdateElement(), shouldNotify);
        } else {

            final Predicate<? super E> predicate = this.predicate.get();
            if (shouldNotify) {
                beginNotify();
            }

            while (c.next()) {
                // Order here depends only on the comparator, so source permutations change
                // nothing.
                if (c.wasPermutated()) {
                    continue;
                } else if (c.wasUpdated()) {
                    final ObservableList<? extends E> sourceList = c.getList();
                    for (int i = c.getFrom(); i < c.getTo(); i++) {
                        internalUpdate(sourceList.get(i), predicate, shouldNotify);
                    }
                } else {
                    // Removes run before adds, so a replace takes the old element out before the
                    // new one is placed.
                    if (c.wasRemoved()) {
                        for (E e : c.getRemoved()) {
                            internalRemove(e, shouldNotify);
                        }
                    }
                    if (c.wasAdded()) {
                        final ObservableList<? extends E> sourceList = c.getList();
                        for (int i = c.getFrom(); i < c.getTo(); i++) {
                            internalAdd(sourceList.get(i), predicate, shouldNotify);
                        }
                    }
                }
            }
            if (shouldNotify) {
                endNotify();
            }
        }
    }

    public Property<Predicate<? super E>> predicateProperty() {
        return predicate;
    }

    public final Predicate<? super E> getPredicate() {
        return predicate.get();
    }

    public final void setPredicate(Predicate<? super E> predicate) {
        this.predicate.set(predicate);
    }

    @Override
    public Comparator<? super E> getComparator() {
        return comparator;
    }

    @Override
    public E get(int index) {
        return filteredList.get(index);
    }

    @Override
    public int size() {
        return filteredList.size();
    }

    /**
     * Finds the first source element equal to the one at index, by a linear search of the source.
     */
    public int getSourceIndex(int index) {
        return getSource().indexOf(get(index));
    }

    /**
     * The hint is a source index, so it is used only when e sits at that same slot here; otherwise
     * indexOf is used. Listeners get this list's index, which is -1 when e is filtered out.
     */
    private void preUpdate(E e, int hintIndex, boolean fire) {
        preUpdateElement = e;
        preUpdateIndex = indexOfWithHint(e, hintIndex);

        if (fire) {
            fireChange(new SortedObservableList.PreUpdateChange<E>(preUpdateElement, preUpdateIndex, this));
        }
    }

    private void postUpdate(E e, boolean fire) {
        // Compared by identity: the post-update must name the same instance as the last preUpdate.
        if (preUpdateElement != e) {
            throw new IllegalStateException("Previous postUpdate not called to preUpdate coalesced.");
        }
        preUpdateElement = null;
        preUpdateIndex = -1;

        if (fire) {
            fireChange(new SortedObservableList.PostUpdateChange<E>(e, this));
        }
    }

    private int indexOfWithHint(E e, int hintIndex) {
        if (filteredList.isEmpty()) {
            return -1;
        }
        if (hintIndex >= 0 && hintIndex < filteredList.size() && filteredList.get(hintIndex) == e) {
            return hintIndex;
        }
        return indexOf(e);
    }

    private void internalUpdate(E e, Predicate<? super E> predicate, boolean fire) {
        int fromIndex;
        int toIndex;

        // Takes the fast path only when e is the instance stored by preUpdate and still sits at
        // that slot. Its key may have changed since then, and a binary search by the new key may
        // not find it.
        if (preUpdateElement == e
                && preUpdateIndex >= 0 && preUpdateIndex < filteredList.size()
                && filteredList.get(preUpdateIndex) == e) {
            fromIndex = preUpdateIndex;
            toIndex = predicate.test(e) ? preUpdateIndex : -1;
        } else {
            // indexOf finds e itself, not another element that ties with it.
            final int index = indexOf(e);
            if (index >= 0) {
                fromIndex = index;
                toIndex = predicate.test(e) ? index : -1;
            } else {
                fromIndex = -1;
                // Here e is absent, so only a newly matching element gets a slot.
                int pos = Collections.binarySearch(filteredList, e, comparator);
                // Not yet present: ~pos is binarySearch's insertion point, e.g. -3 gives 2; a tie
                // found at pos is a place in order too.
                toIndex = predicate.test(e) ? (pos >= 0 ? pos : ~pos) : -1;
            }
        }

        // fromIndex < 0 and toIndex >= 0 means it now matches and is added; fromIndex >= 0 and
        // toIndex < 0 means it stopped matching and is removed; both >= 0 means it stays where it
        // is and is reported as updated, unless its key changed inside a pre/post update pair and
        // took it out of order: then it is removed and added at its new place.
        if (fromIndex >= 0 || toIndex >= 0) {
            if (fromIndex < 0) {
                filteredList.add(toIndex, e);
                if (fire) {
                    notifyAdd(toIndex, e);
                }
            } else if (toIndex < 0) {
                E removed = filteredList.remove(fromIndex);
                if (!removed.equals(e)) {
                    throw new IllegalStateException(String.format("Remove at index %d expected to remove '%s' but found '%s'", fromIndex, e, removed));
                }
                if (fire) {
                    notifyRemove(fromIndex, e);
                }
            } else if ((fromIndex > 0 && comparator.compare(filteredList.get(fromIndex - 1), e) > 0)
                    || (fromIndex + 1 < filteredList.size() && comparator.compare(e, filteredList.get(fromIndex + 1)) > 0)) {
                filteredList.remove(fromIndex);
                if (fire) {
                    notifyRemove(fromIndex, e);
                }
                // internalAdd tests the predicate again, which passes here, and searches for the
                // new slot.
                internalAdd(e, predicate, fire);
            } else {
                if (fire) {
                    notifyUpdate(toIndex);
                }
            }
        }
    }

    private void internalAdd(E e, Predicate<? super E> predicate, boolean fire) {
        if (predicate.test(e)) {
            // Appending needs no search: with a tail key of 7, a new key of 7 or more goes at
            // index size, so ties go after the existing equal keys.
            int size = filteredList.size();
            if (size > 0) {
                E currentTail = filteredList.get(size - 1);
                int comp = comparator.compare(e, currentTail);
                if (comp >= 0) {
                    filteredList.add(size, e);
                    if (fire) {
                        notifyAdd(size, e);
                    }
                } else {
                    // Among ties the search may land anywhere in the run; any such slot keeps the
                    // order.
                    int pos = Collections.binarySearch(filteredList, e, comparator);
                    if (pos < 0) {
                        pos = ~pos;
                    }
                    filteredList.add(pos, e);
                    if (fire) {
                        notifyAdd(pos, e);
                    }
                }
            } else {
                // An empty list takes the element at 0 without comparing.
                filteredList.add(0, e);
                if (fire) {
                    notifyAdd(0, e);
                }
            }
        }
    }

    private void internalRemove(E e, boolean fire) {
        // The slot stored at preUpdate comes first, as in internalUpdate.
        int i = indexOfWithHint(e, preUpdateIndex);
        // An element that was filtered out gives -1, so nothing is removed and nothing fires.
        if (i >= 0) {
            E removed = filteredList.remove(i);
            if (!removed.equals(e)) {
                throw new IllegalStateException(String.format("Remove at index %d expected to remove '%s' but found '%s'", i, e, removed));
            }
            if (fire) {
                notifyRemove(i, e);
            }
        }
    }

    @Override
    public int indexOf(Object o) {
        // Lookup by comparator first, so o must be comparable with the elements; a result is then
        // taken only when equals also agrees, at the first such position of the run that ties
        // with o.
        int pos = Collections.binarySearch(filteredList, o, (Comparator) comparator);
        if (pos >= 0) {
            // Walks left to the first element of the run that ties with o.
            for (int left = pos - 1; left >= 0 && comparator.compare(get(left), (E) o) == 0; left--) {
                pos = left;
            }
            // Scans the tied run rightwards for an element equal to o. For example, in [a,b1,b2,c]
            // where b1 and b2 tie, looking up b2 checks b1 first and returns 2.
            for (int size = size(); pos < size && comparator.compare(get(pos), (E) o) == 0; pos++) {
                if (o.equals(get(pos))) {
                    return pos;
                }
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        int pos = Collections.binarySearch(filteredList, o, (Comparator) comparator);
        if (pos >= 0) {
            int size = size();
            // Walks right to the end of the run that ties with o, then back to the last element
            // that equals it.
            for (int right = pos + 1; right < size && comparator.compare(get(right), (E) o) == 0; right++) {
                pos = right;
            }
            for (; pos >= 0 && comparator.compare(get(pos), (E) o) == 0; pos--) {
                if (o.equals(get(pos))) {
                    return pos;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean contains(Object o) {
        // Relies on indexOf, so a match needs both comparator order and equals.
        return indexOf(o) >= 0;
    }
}
