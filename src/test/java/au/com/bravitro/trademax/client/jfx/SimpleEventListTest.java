/*
 * Checks SimpleEventList's batching through Names, a subclass that holds its own strings and
 * ignores its source. Notify calls made between beginNotify and endNotify reach listeners as one
 * change, even when a nested begin/end pair runs inside. A notify with no begin throws
 * IllegalStateException.
 */
package au.com.bravitro.trademax.client.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;

import org.junit.jupiter.api.Test;

class SimpleEventListTest {

    /**
     * A caller's own list of names.
     */
    private static final class Names extends SimpleEventList<String, String> {

        /**
         * This list alone backs get and size. The empty source is never edited, and sourceChanged
         * does nothing, so only notify calls produce changes.
         */
        private final List<String> names = new ArrayList<>();

        Names() {
            super(FXCollections.observableArrayList());
        }

        void append(String name) {
            beginNotify();
            names.add(name);
            // Called after the add, so size() - 1 is the new element's index.
            notifyAdd(names.size() - 1, name);
            endNotify();
        }

        void renameFirst(String name) {
            beginNotify();
            // set returns the old value, which becomes the replaced element, "[ann] replaced by
            // [bob]".
            notifySet(0, name, names.set(0, name));
            // Its own begin/end pair runs inside this one, yet its add joins the same change.
            append(name + "2");
            notifyUpdate(0);
            endNotify();
        }

        void removeLastWithoutBegin() {
            // The argument runs first, so the element is already removed before notifyRemove
            // throws.
            notifyRemove(names.size() - 1, names.remove(names.size() - 1));
        }

        @Override
        protected void sourceChanged(ListChangeListener.Change<? extends String> c) {
        }

        @Override
        public int getSourceIndex(int index) {
            return index;
        }

        @Override
        public String get(int index) {
            return names.get(index);
        }

        @Override
        public int size() {
            return names.size();
        }
    }

    @Test
    void notifyCallsBetweenBeginAndEndFireAsOneChange() {
        Names names = new Names();
        names.append("ann");
        List<String> changes = new ArrayList<>();
        names.addListener((ListChangeListener<String>) c -> changes.add(c.toString()));
        names.renameFirst("bob");
        assertEquals(List.of("bob", "bob2"), names);
        assertEquals(List.of("{ [ann] replaced by [bob] at 0, [bob2] added at 1, updated at range [0, 1) }"), changes);
    }

    @Test
    void aNotifyOutsideBeginAndEndThrows() {
        Names names = new Names();
        names.append("ann");
        assertThrows(IllegalStateException.class, names::removeLastWithoutBegin);
    }
}
