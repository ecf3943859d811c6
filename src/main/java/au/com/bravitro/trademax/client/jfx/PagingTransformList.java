package au.com.bravitro.trademax.client.jfx;

import com.sun.javafx.collections.NonIterableChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.IntegerPropertyBase;
import javafx.beans.property.StringProperty;
import javafx.beans.property.StringPropertyBase;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableIntegerValue;
import javafx.beans.value.ObservableStringValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * A transformation list that exposes a single page of its source list.
 *
 * <p>
 * The elements of the current page are copied into a backing list, which serves all reads on this list.
 * Changes to the source list are mapped onto the current page and fired as changes of this list.
 *
 * <p>
 * The page and page size are properties; further properties tell whether the first, previous, next and
 * last pages can be navigated to, and describe the visible range. The initial page defaults to 0.
 *
 * @param <E>
 *     The list's type.
 */
public class PagingTransformList<E> extends SimpleEventList<E, E> {

    private final IntegerProperty page = new IntegerPropertyBase() {
        @Override
        protected void invalidated() {
            // The property invalidates only when its value actually changes, so setting the same
            // page again does not rebuild.
            rebuild();
        }

        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "page";
        }
    };

    private final IntegerProperty pageSize = new IntegerPropertyBase() {
        @Override
        protected void invalidated() {
            rebuild();
        }

        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "pageSize";
        }
    };

    private final IntegerProperty sourceListSize = new IntegerPropertyBase(0) {
        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "sourceListSize";
        }
    };

    private final IntegerProperty currentPageListSize = new IntegerPropertyBase(0) {
        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "currentPageListSize";
        }
    };

    private final BooleanProperty hasFirstPage = new BooleanPropertyBase(false) {

        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "hasFirstPage";
        }
    };

    private final BooleanProperty hasPreviousPage = new BooleanPropertyBase(false) {

        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "hasPreviousPage";
        }
    };

    private final BooleanProperty hasNextPage = new BooleanPropertyBase(false) {

        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "hasNextPage";
        }
    };

    private final BooleanProperty hasLastPage = new BooleanPropertyBase(false) {

        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "hasLastPage";
        }
    };

    private final StringProperty pageDescription = new StringPropertyBase() {

        @Override
        public Object getBean() {
            return PagingTransformList.this;
        }

        @Override
        public String getName() {
            return "pageDescription";
        }
    };

    private final ArrayListRemoveRange<E> currentPageList;

    /**
     * Creates a default {@code PagingTransformList} with a given source.
     * Default page size is 100.
     *
     * @param source
     *     The source list.
     */
    public PagingTransformList(ObservableList<? extends E> source) {
        this(source, 0, 100);
    }

    /**
     * Creates a {@code PagingTransformList} with the given source, page and size.
     *
     * @param source
     *     The source list.
     * @param page
     *     The initial page.
     * @param pageSize
     *     The page size.
     */
    public PagingTransformList(ObservableList<? extends E> source, int page, int pageSize) {
        super(source);
        // The backing list must exist before page and pageSize are set, because setting either one
        // fires invalidated(), which calls rebuild() and reads this list.
        this.currentPageList = new ArrayListRemoveRange<>(pageSize);
        // pageSize is set first, so that rebuild() for the page knows the real last page and
        // rewinds only a page past it.
        this.pageSize.set(pageSize);
        this.page.set(page);

        // The bindings are created after the first rebuild, so their first computed values already
        // reflect the populated page.
        this.sourceListSize.bind(new SourceListSizeBinding());
        this.currentPageListSize.bind(new CurrentPageListSizeBinding());
        this.hasFirstPage.bind(new HasFirstPageBinding());
        this.hasPreviousPage.bind(new HasPreviousPageBinding());
        this.hasNextPage.bind(new HasNextPageBinding());
        this.hasLastPage.bind(new HasLastPageBinding());
        this.pageDescription.bind(new PageDescriptionBinding());
    }

    /**
     * The current page number property.
     *
     * @return The current page number property.
     */
    public IntegerProperty pageProperty() {
        return this.page;
    }

    /**
     * The page size property.
     *
     * @return The page size property.
     */
    public IntegerProperty pageSizeProperty() {
        return this.pageSize;
    }

    /**
     * The size of the source list.
     *
     * @return The size of the source list.
     */
    public ObservableIntegerValue sourceListSizeProperty() {
        return this.sourceListSize;
    }

    /**
     * Indicates whether the first page can be navigated to, i.e. the current page is not the first.
     *
     * @return {@code true} if the current page is after the first page; {@code false} otherwise.
     */
    public ObservableBooleanValue hasFirstPageProperty() {
        return this.hasFirstPage;
    }

    /**
     * Indicates whether there is a previous page.
     *
     * @return {@code true} if there is a previous page; {@code false} otherwise.
     */
    public ObservableBooleanValue hasPreviousPageProperty() {
        return this.hasPreviousPage;
    }

    /**
     * Indicates whether there is a next page.
     *
     * @return {@code true} if there is a next page; {@code false} otherwise.
     */
    public ObservableBooleanValue hasNextPageProperty() {
        return this.hasNextPage;
    }

    /**
     * Indicates whether the last page can be navigated to, i.e. the current page is not the last.
     *
     * @return {@code true} if the current page is before the last page; {@code false} otherwise.
     */
    public ObservableBooleanValue hasLastPageProperty() {
        return this.hasLastPage;
    }

    /**
     * The page description property.
     *
     * @return The page description property.
     */
    public ObservableStringValue pageDescriptionProperty() {
        return this.pageDescription;
    }

    /**
     * Sets page to the first page.
     *
     * @see #hasFirstPageProperty()
     */
    public void firstPage() {
        this.page.set(0);
    }

    /**
     * Sets page to the previous page, if possible.
     * <p>
     * If current page is 0 this method does nothing.
     *
     * @see #hasPreviousPageProperty()
     */
    public void previousPage() {
        final int currentPage = this.page.get();

        if (currentPage > 0) {
            this.page.set(currentPage - 1);
        }
    }

    /**
     * Sets page to the next page; a page past the last one is rewound to the last valid page.
     *
     * @see #hasNextPageProperty()
     */
    public void nextPage() {
        this.page.set(this.page.get() + 1);
    }

    /**
     * Sets page to the last page.
     *
     * @see #hasLastPageProperty()
     */
    public void lastPage() {
        this.page.set(computeLastPage(this.sourceListSize.get(), this.pageSize.get()));
    }

    // Rebuilds the current page list (when page size or page number changes)
    // This method is called from the invalidation on the "page" and "pageSize" properties.
    private void rebuild() {
        final int page = this.page.get();
        final int pageSize = this.pageSize.get();
        final ObservableList<? extends E> sourceList = getSource();
        final int sourceListSize = sourceList.size();
        // Clamps the page against the current source size. A rewind sets the page property, which
        // fires invalidated() again and re-enters rebuild() with a valid page.
        final int lastPage = computeLastPage(sourceListSize, pageSize);

        if (page > lastPage) {
            rewindToLastValidPage(pageSize, sourceListSize);
        }
        else {
            final int startOfPage = page * pageSize;
            final int startOfNextPage = startOfPage + pageSize;
            final boolean hasListeners = hasListeners();
            List<E> removed = null;
            // Read before clearing, so removed is a snapshot of the old page contents.
            boolean empty = this.currentPageList.isEmpty();

            if (hasListeners) {
                if (empty) {
                    removed = Collections.emptyList();
                }
                else {
                    // Copy of the current page list (elements to be removed)
                    removed = new ArrayList<>(this.currentPageList);
                }
            }

            if (!empty) {
                // Clears the current page list
                this.currentPageList.clear();
            }

            // A page that starts at or beyond the end of the source is left empty, for example
            // when the source is empty and the page is 0.
            if (sourceListSize > startOfPage) {
                // New elements to be added on the current page list
                this.currentPageList.addAll(sourceList.subList(startOfPage, Math.min(startOfNextPage, sourceListSize)));
            }

            // Listeners see one replace of the whole page: the old elements are reported as
            // removed, and the range 0 to the new size as added.
            if (hasListeners) {
                // Fires only a single event
                fireChange(new NonIterableChange.GenericAddRemoveChange<>(0, this.currentPageList.size(), removed, this));
            }
        }
    }

    // Rewinds the page to the last valid page
    private void rewindToLastValidPage(int pageSize, int sourceListSize) {
        // An empty source has no last page to go back to, so page 0 is the only valid page.
        if (sourceListSize == 0) {
            this.page.set(0); // no more pages
        }
        else {
            this.page.set(computeLastPage(sourceListSize, pageSize));
        }
    }

    /**
     * This returns the zero-based index of the last page, i.e. ceil(size / pageSize) - 1. For
     * example, 250 elements with a page size of 100 give 3 pages, so the last page is 2. If the
     * page size is 0 or negative, or the size fits on one page, the result is 0.
     */
    private int computeLastPage(int sourceListSize, int pageSize) {
        if (pageSize > 0 && sourceListSize > pageSize) {
            int numPages = sourceListSize / pageSize;

            if (sourceListSize % pageSize > 0) {
                numPages += 1;
            }

            return numPages - 1;
        }
        else {
            return 0;
        }
    }

    // Maps changes of the source list onto the current page
    @Override
    protected void sourceChanged(ListChangeListener.Change<? extends E> c) {
        int addCount = 0;
        int removeCount = 0;
        int updateCount = 0;
        int permutationCount = 0;

        // The first pass only counts the kinds of sub-changes. This decides whether one of the
        // cheaper single-range paths can handle the whole change.
        while (c.next()) {
            if (c.wasPermutated()) {
                ++permutationCount;
            }
            else if (c.wasUpdated()) {
                ++updateCount;
            }
            else {
                if (c.wasRemoved()) {
                    ++removeCount;
                }

                if (c.wasAdded()) {
                    ++addCount;
                }
            }
        }

        // The cursor must be rewound, because each handler below iterates the change again from
        // the start.
        c.reset();

        // A replace reports both removed and added, so it counts as neither a single add nor a
        // single remove and goes to the generic path.
        boolean singleAdd = addCount == 1 && removeCount == 0 && updateCount == 0 && permutationCount == 0;
        boolean singleRemove = addCount == 0 && removeCount == 1 && updateCount == 0 && permutationCount == 0;

        if (singleAdd) {
            sourceChangeSingleAdd(c);
        }
        else if (singleRemove) {
            sourceChangeSingleRemove(c);
        }
        else {
            sourceChangedGeneric(c);
        }

        // Rewind for the last valid page (in case elements were removed causing the last page
        // to become invalid)
        final int page = this.page.get();
        final int pageSize = this.pageSize.get();
        final int sourceListSize = getSource().size();
        final int lastPage = computeLastPage(sourceListSize, pageSize);

        if (page > lastPage) {
            rewindToLastValidPage(pageSize, sourceListSize);
        }
    }

    // Optimized handling of a single added range in the source list.
    // Preconditions: only one addition at a known index.
    private void sourceChangeSingleAdd(ListChangeListener.Change<? extends E> c) {
        final int page = this.page.get();
        final int pageSize = this.pageSize.get();
        final int startOfPage = page * pageSize;
        final int startOfNextPage = startOfPage + pageSize;
        final boolean hasListeners = hasListeners();

        c.next(); // advance the cursor

        final int from = c.getFrom();

        // An addition at or after the start of the next page does not affect this page, so it is
        // ignored.
        if (from < startOfNextPage) {

            if (hasListeners) {
                beginNotify();
            }

            // An insertion before this page shifts elements forward into it. c.getList() is the
            // source after the change, so this reads the elements now at the page positions. For
            // example, with page 1 and size 10, inserting 3 at index 5 takes source[10..13), which
            // were old indices 7 to 9, and puts them at page index 0.
            final int ourIndex = Math.max(startOfPage, from);
            // The elements are copied before insertion, so the page list and the add event hold
            // elements independent of the source view.
            final List<E> ourAdded = new ArrayList<>(c.getList().subList(ourIndex, ourIndex + c.getAddedSize()));

            this.currentPageList.addAll(ourIndex - startOfPage, ourAdded);

            if (hasListeners) {
                notifyAdd(ourIndex - startOfPage, ourIndex - startOfPage + c.getAddedSize(), ourAdded);
            }

            final int actualSize = this.currentPageList.size();

            // Inserting can push the page past pageSize. The overflow at the tail now belongs to
            // the next page, so it is removed and reported as a remove.
            if (actualSize > pageSize) {
                List<E> removed = null;

                if (hasListeners) {
                    removed = new ArrayList<>(this.currentPageList.subList(pageSize, actualSize));
                }

                this.currentPageList.removeRange(pageSize, actualSize);

                if (hasListeners) {
                    notifyRemove(pageSize, removed);
                }
            }

            if (hasListeners) {
                endNotify();
            }
        }
    }

    // Optimized handling of a single removed range from the source list.
    // Preconditions: only one removal at a known index.
    private void sourceChangeSingleRemove(ListChangeListener.Change<? extends E> c) {
        final int page = this.page.get();
        final int pageSize = this.pageSize.get();
        final int startOfPage = page * pageSize;
        final int startOfNextPage = startOfPage + pageSize;
        final boolean hasListeners = hasListeners();

        c.next(); // advance the cursor

        // A removal that starts at or after the next page leaves this page untouched.
        final int from = c.getFrom();

        if (from < startOfNextPage) {

            if (hasListeners) {
                beginNotify();
            }

            final int ourFrom = Math.max(startOfPage, from);
            // The removed range is clipped to the page window and to what the page actually holds.
            // For example, with page 1 and size 10, removing 4 at index 18 from a 25-element
            // source gives ourFrom 18 and ourTo 20, which is page indices 8 to 9. A removal before
            // the page gives ourFrom = startOfPage, so the elements at the head of the page are
            // dropped.
            final int ourTo = Math.min(Math.min(startOfNextPage, ourFrom + c.getRemovedSize()), startOfPage + this.currentPageList.size());
            List<E> ourRemoved = null;

            if (hasListeners) {
                ourRemoved = new ArrayList<>(this.currentPageList.subList(ourFrom - startOfPage, ourTo - startOfPage));
            }

            this.currentPageList.removeRange(ourFrom - startOfPage, ourTo - startOfPage);

            if (hasListeners) {
                notifyRemove(ourFrom - startOfPage, ourRemoved);
            }

            // If there are more source elements add each source element to the
            // end of the current page list
            final int expectedSize = Math.min(pageSize, c.getList().size() - startOfPage);
            final int actualSize = this.currentPageList.size();

            if (actualSize < expectedSize) {
                // The elements that slid into the page from the following positions are appended
                // at its tail.
                final List<E> added = new ArrayList<>(c.getList().subList(actualSize + startOfPage, expectedSize + startOfPage));

                this.currentPageList.addAll(actualSize, added);

                if (hasListeners) {
                    notifyAdd(actualSize, expectedSize, added);
                }
            }

            if (hasListeners) {
                endNotify();
            }
        }
    }

    /**
     * General mapping of a change with several sub-changes. A first pass decides between a full
     * rebuild and in-place edits, and a second pass applies the edits inside one
     * beginNotify/endNotify bracket.
     */
    private void sourceChangedGeneric(ListChangeListener.Change<? extends E> c) {
        final int page = this.page.get();
        final int pageSize = this.pageSize.get();
        final int startOfPage = page * pageSize;
        final int startOfNextPage = startOfPage + pageSize;
        final boolean hasListeners = hasListeners();
        boolean requiresRebuild = false;
        boolean requiresAddUpdateOrPerm = false;

        while (c.next()) {
            if (c.wasPermutated()) {

                // Permutation occurs somewhere within the current page
                final int from = c.getFrom();
                final int to = c.getTo();

                // A permutation contained in the page can be applied within the page. One
                // that straddles a page boundary moves elements in or out of the page, so it needs
                // a rebuild.
                if (from >= startOfPage && to <= startOfNextPage) {
                    requiresAddUpdateOrPerm = true;
                }

                // Permutation occurred entirely outside the current page... ignore
                else if (from >= startOfNextPage || to <= startOfPage) {
                }

                // Permutation occurred such that it shifted an item out of the current page
                else {
                    requiresRebuild = true;
                    break;
                }
            }
            else if (c.wasUpdated()) {

                // Updates only matter when there are listeners and they
                // intersect the current page
                if (hasListeners) {
                    final int from = c.getFrom();
                    final int to = c.getTo();
                    final int impactedFrom = Math.max(startOfPage, from);
                    final int impactedTo = Math.min(startOfNextPage, to);

                    // The changed elements intersects the current page
                    if (impactedTo > impactedFrom) {
                        requiresAddUpdateOrPerm = true;
                    }
                }
            }
            else if (c.wasReplaced() && c.getFrom() == 0 && c.getTo() == c.getList().size()) {
                requiresRebuild = true;
                break;
            }
            else {
                if (c.wasRemoved()) {
                    final int from = c.getFrom();

                    // The replacement/removal would cause the current page to roll-over
                    // to the next or previous page
                    if (from < startOfNextPage) {
                        requiresRebuild = true;
                        break;
                    }
                }

                // There were additions to the list
                if (c.wasAdded()) {
                    final int from = c.getFrom();

                    // Addition occurred on previous page... then the current page must
                    // be rebuilt
                    if (from < startOfPage) {
                        requiresRebuild = true;
                        break;
                    }

                    // Addition occurred within the current page boundary
                    else if (from < startOfNextPage) {
                        requiresAddUpdateOrPerm = true;
                    }
                }
            }
        }

        // The rebuild fires its own single replace event, so the notify bracket is only opened on
        // the in-place path.
        if (requiresRebuild) {
            rebuild();
        }
        else if (requiresAddUpdateOrPerm) {
            if (hasListeners) {
                beginNotify();
            }

            // Resets the cursor
            c.reset();

            while (c.next()) {
                if (c.wasPermutated()) {

                    // The permutation occurred within the current page boundary
                    final int from = c.getFrom();
                    final int to = c.getTo();
                    int[] perm = null;

                    if (hasListeners) {
                        perm = new int[to - from];
                    }

                    // The affected range is copied first because the set calls below overwrite slots
                    // that later iterations still need to read.
                    final List<E> permuted = new ArrayList<>(this.currentPageList.subList(from - startOfPage, to - startOfPage));

                    for (int oldIndex = from; oldIndex < to; ++oldIndex) {
                        final int newIndex = c.getPermutation(oldIndex);

                        // Only stores the permutations if there are change listeners, as page indices
                        if (hasListeners) {
                            perm[oldIndex - from] = newIndex - startOfPage;
                        }

                        // Sync the current page list
                        this.currentPageList.set(newIndex - startOfPage, permuted.get(oldIndex - from));
                    }

                    if (hasListeners) {
                        notifyPermutation(from - startOfPage, to - startOfPage, perm);
                    }
                }

                // Updated elements are propagated as an update of the
                // intersecting part of the current page
                else if (c.wasUpdated()) {
                    if (hasListeners) {
                        final int from = c.getFrom();
                        final int to = c.getTo();
                        final int impactedFrom = Math.max(startOfPage, from);
                        final int impactedTo = Math.min(startOfNextPage, to);

                        // The changed elements intersects the current page
                        if (impactedTo > impactedFrom) {
                            notifyUpdate(impactedFrom - startOfPage, impactedTo - startOfPage);
                        }
                    }
                }
                else if (c.wasAdded()) {
                    final int from = c.getFrom();
                    final int to = c.getTo();

                    // The addition occurs within the current page boundaries
                    if (from < startOfNextPage) {
                        // The first pass only reaches this point when the addition starts inside
                        // the page, so from - startOfPage is a valid insertion index.
                        this.currentPageList.addAll(from - startOfPage, c.getAddedSubList());

                        if (hasListeners) {
                            final List<E> added = new ArrayList<>(c.getAddedSubList());

                            notifyAdd(from - startOfPage, to - startOfPage, added);
                        }

                        // Trim the current page back to the page size
                        final int actualSize = this.currentPageList.size();

                        // Anything pushed beyond pageSize belongs to the next page and is trimmed
                        // and reported as removed.
                        if (actualSize > pageSize) {
                            List<E> removed = null;

                            if (hasListeners) {
                                removed = new ArrayList<>(this.currentPageList.subList(pageSize, actualSize));
                            }

                            this.currentPageList.removeRange(pageSize, actualSize);

                            if (hasListeners) {
                                notifyRemove(pageSize, removed);
                            }
                        }
                    }
                }
            }

            if (hasListeners) {
                endNotify();
            }
        }
    }

    /**
     * Maps this index (current page) to the position on the original source list.
     *
     * @param index
     *     The index on the current page.
     *
     * @return The index position on the source list or {@code -1} if page or page size are
     *     negative.
     */
    public int getSourceIndex(int index) {
        int page = this.page.get();
        int pageSize = this.pageSize.get();

        // The index is not checked against the page size. For example, with page 2 and size 100,
        // index 5 maps to 205.
        return page >= 0 && pageSize >= 0 ? page * pageSize + index : -1;
    }

    // Accessing the current page...
    @Override
    public E get(int index) {
        return this.currentPageList.get(index);
    }

    @Override
    public int size() {
        return this.currentPageList.size();
    }

    // Internal classes
    private class SourceListSizeBinding extends IntegerBinding {

        /**
         * The binding invalidates on every source invalidation and recomputes the size lazily on
         * the next get().
         */
        private final InvalidationListener listener = x -> invalidate();

        public SourceListSizeBinding() {
            getSource().addListener(this.listener);
        }

        @Override
        public void dispose() {
            super.dispose();
            getSource().removeListener(this.listener);
        }

        @Override
        protected int computeValue() {
            return getSource().size();
        }
    }

    private class CurrentPageListSizeBinding extends IntegerBinding {

        private final InvalidationListener listener = x -> invalidate();

        public CurrentPageListSizeBinding() {
            // Listens to this list itself, so it tracks the page size after each fired change,
            // including rebuilds.
            PagingTransformList.this.addListener(this.listener);
        }

        @Override
        public void dispose() {
            super.dispose();
            PagingTransformList.this.removeListener(this.listener);
        }

        @Override
        protected int computeValue() {
            return PagingTransformList.this.size();
        }
    }

    private class HasFirstPageBinding extends BooleanBinding {

        {
            bind(PagingTransformList.this.page);
        }

        @Override
        public void dispose() {
            super.dispose();
            unbind(PagingTransformList.this.page);
        }

        @Override
        protected boolean computeValue() {
            // hasFirstPage uses the same test as hasPreviousPage: any page after 0 can go back.
            return PagingTransformList.this.page.get() > 0;
        }
    }

    private class HasPreviousPageBinding extends BooleanBinding {

        {
            bind(PagingTransformList.this.page);
        }

        @Override
        public void dispose() {
            super.dispose();
            unbind(PagingTransformList.this.page);
        }

        @Override
        protected boolean computeValue() {
            return PagingTransformList.this.page.get() > 0;
        }
    }

    private class HasNextPageBinding extends BooleanBinding {

        {
            bind(PagingTransformList.this.page);
            bind(PagingTransformList.this.pageSize);
            bind(PagingTransformList.this.sourceListSize);
        }

        @Override
        public void dispose() {
            super.dispose();
            unbind(PagingTransformList.this.page);
            unbind(PagingTransformList.this.pageSize);
            unbind(PagingTransformList.this.sourceListSize);
        }

        @Override
        protected boolean computeValue() {
            // Next page exists when elements remain beyond the current page. For example, with
            // page 1 and size 100, 201 or more elements are needed.
            int startOfNextPage = (PagingTransformList.this.page.get() + 1) * PagingTransformList.this.pageSize.get();

            return PagingTransformList.this.sourceListSize.get() > startOfNextPage;
        }
    }

    private class HasLastPageBinding extends BooleanBinding {

        {
            bind(PagingTransformList.this.page);
            bind(PagingTransformList.this.pageSize);
            bind(PagingTransformList.this.sourceListSize);
        }

        @Override
        public void dispose() {
            super.dispose();
            unbind(PagingTransformList.this.page);
            unbind(PagingTransformList.this.pageSize);
            unbind(PagingTransformList.this.sourceListSize);
        }

        @Override
        protected boolean computeValue() {
            int pageSize = PagingTransformList.this.pageSize.get();
            int sourceListSize = PagingTransformList.this.sourceListSize.get();
            int page = PagingTransformList.this.page.get();
            int lastPage = computeLastPage(sourceListSize, pageSize);

            // With sourceListSize <= pageSize, computeLastPage returns 0, so this is false on a
            // single-page source.
            return sourceListSize > pageSize && page < lastPage;
        }
    }

    private class PageDescriptionBinding extends StringBinding {

        public PageDescriptionBinding() {
            bind(PagingTransformList.this.page);
            bind(PagingTransformList.this.pageSize);
            bind(PagingTransformList.this.currentPageListSize);
            bind(PagingTransformList.this.sourceListSize);
        }

        @Override
        public void dispose() {
            super.dispose();
            unbind(PagingTransformList.this.page);
            unbind(PagingTransformList.this.pageSize);
            unbind(PagingTransformList.this.currentPageListSize);
            unbind(PagingTransformList.this.sourceListSize);
        }

        @Override
        protected String computeValue() {
            int page = PagingTransformList.this.page.get();
            int pageSize = PagingTransformList.this.pageSize.get();
            int viewItems = PagingTransformList.this.currentPageListSize.get();

            // A negative page, a non-positive page size, or an empty page shows "Empty" instead of
            // a range.
            if (page < 0 || pageSize <= 0 || viewItems <= 0) {
                return "Empty";
            }
            else {
                int totalItems = PagingTransformList.this.sourceListSize.get();
                int startOfPage = page * pageSize;

                // The range is one-based and inclusive. For example, page 2 with size 100 and 50
                // visible items out of 250 gives "201 to 250 of 250".
                return String.format("%d to %d of %d", startOfPage + 1, startOfPage + viewItems, totalItems);
            }
        }
    }
}
