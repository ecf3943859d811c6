/*
 * Checks that FilteredTransformList keeps the source elements that match the predicate, ordered by
 * its comparator rather than by source position. It also checks that the list follows key updates
 * and source edits, filters again when given a new predicate, and makes no comparisons when the
 * source is already in the comparator's order.
 */
package au.com.bravitro.trademax.client.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

class FilteredTransformListTest {

    @Test
    void keepsTheMatchingElementsInComparatorOrder() {
        Item a = new Item("a", 1), b = new Item("b", 2), c = new Item("c", 3), d = new Item("d", 4);
        // Keys are d 4, b 2, c 3, a 1, so key < 3 keeps b and a, which read a, b by name.
        ObservableList<Item> source = Item.list(d, b, c, a);
        FilteredTransformList<Item> filtered = new FilteredTransformList<>(source, Item.BY_NAME, i -> i.key.get() < 3);
        assertEquals(List.of(a, b), filtered);

        // Trace: c drops to 0 and joins after a and b at index 2. a rises to 7 and leaves index 0.
        // b stays in and only updates. e is added by name after c. b is removed at 0.
        List<String> log = ChangeLog.of(filtered);
        c.key.set(0);
        a.key.set(7);
        b.key.set(-1);
        Item e = new Item("e", 0);
        source.add(e);
        source.remove(b);
        assertEquals(List.of(c, e), filtered);
        assertEquals(List.of("[] -> [c] at 2", "[a] -> [] at 0", "update 0 to 1", "[] -> [e] at 2", "[b] -> [] at 0"), log);
        // View index 1 is e, and the source is now d, c, a, e, so e is at source index 3.
        assertEquals(3, filtered.getSourceIndex(1));
        assertEquals(1, filtered.getViewIndex(3));
    }

    @Test
    void elementsThatTieUnderTheComparatorAreTakenOnlyForThemselves() {
        // All three share the name "a", so BY_NAME ties them. Item has no equals, so lookups must
        // match by identity: y is found at 1, and a new tying item is not found.
        Item x = new Item("a", 1), y = new Item("a", 2), z = new Item("a", 9);
        ObservableList<Item> source = Item.list(x, y, z);
        FilteredTransformList<Item> filtered = new FilteredTransformList<>(source, Item.BY_NAME, i -> i.key.get() < 3);
        assertEquals(1, filtered.indexOf(y));
        assertFalse(filtered.contains(new Item("a", 0)));

        z.key.set(0);
        assertEquals(List.of(z, x, y), filtered);
        assertEquals(0, filtered.lastIndexOf(z));
        y.key.set(7);
        assertEquals(List.of(z, x), filtered);
    }

    @Test
    void aNewPredicateFiltersAgain() {
        ObservableList<String> source = FXCollections.observableArrayList("pear", "fig", "apple", "kiwi");
        FilteredTransformList<String> filtered = new FilteredTransformList<>(source, Comparator.naturalOrder(), s -> s.length() == 4);
        List<String> log = ChangeLog.of(filtered);
        // Length 4 kept kiwi and pear, while "p" keeps pear and apple. The new predicate reaches
        // listeners as a single replace of the whole view.
        filtered.setPredicate(s -> s.contains("p"));
        assertEquals(List.of("apple", "pear"), filtered);
        assertEquals(List.of("[kiwi, pear] -> [apple, pear] at 0"), log);
    }

    @Test
    void aSourceInTheSameOrderIsNotSortedAgain() {
        // An array, so the lambda can count into it.
        int[] compares = new int[1];
        Comparator<String> counting = (x, y) -> {
            compares[0]++;
            return x.compareTo(y);
        };
        ObservableList<String> source = FXCollections.observableArrayList("pear", "fig", "apple", "kiwi");
        FilteredTransformList<String> inner = new FilteredTransformList<>(source, counting, s -> true);

        // The count is reset after inner is built, which sorts it to apple, fig, kiwi, pear.
        compares[0] = 0;
        FilteredTransformList<String> same = new FilteredTransformList<>(inner, counting, s -> s.length() > 3);
        same.setPredicate(s -> s.length() < 5);
        assertEquals(0, compares[0]);
        assertEquals(List.of("fig", "kiwi", "pear"), same);

        // A reversed comparator can't reuse inner's order, so this list must sort.
        FilteredTransformList<String> reversed = new FilteredTransformList<>(inner, counting.reversed(), s -> true);
        assertEquals(List.of("pear", "kiwi", "fig", "apple"), reversed);
    }
}
