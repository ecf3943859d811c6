/*
 * Checks that SortedTransformList keeps the source in comparator order and moves an element whose
 * key changes. It also checks that tied elements are found only as themselves, and that a new
 * comparator or a whole-source replace reaches listeners as one replace.
 */
package au.com.bravitro.trademax.client.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Comparator;
import java.util.List;

import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

class SortedTransformListTest {

    private final Item a = new Item("a", 1), b = new Item("b", 2), c = new Item("c", 3), d = new Item("d", 0);

    @Test
    void keepsTheSourceSortedAndMovesAnUpdatedElement() {
        // Keys are a 1, b 2, c 3, d 0.
        ObservableList<Item> source = Item.list(c, a, b);
        SortedTransformList<Item> sorted = new SortedTransformList<>(source, Item.BY_KEY);
        assertEquals(List.of(a, b, c), sorted);

        // Trace: d (0) enters at 0. b leaves at 2. c falls to -1 and moves from 2 to 0. a rises to
        // 2 but stays last, so it only updates.
        List<String> log = ChangeLog.of(sorted);
        source.add(d);
        source.remove(b);
        c.key.set(-1);
        a.key.set(2);
        assertEquals(List.of(c, d, a), sorted);
        assertEquals(List.of("[] -> [d] at 0", "[b] -> [] at 2", "[c] -> [] at 2", "[] -> [c] at 0", "update 2 to 3"), log);
        // View index 2 is a, and the source is now c, a, d.
        assertEquals(1, sorted.getSourceIndex(2));
        assertEquals(2, sorted.getViewIndex(1));
    }

    @Test
    void elementsThatTieUnderTheComparatorAreTakenOnlyForThemselves() {
        Item e = new Item("e", 1), f = new Item("f", 1);
        ObservableList<Item> source = Item.list(a, e, f, c, b);
        // Keys only, so a, e and f tie at 1. Item has no equals, so indexOf finds a itself, and a
        // new tying item is not found.
        SortedTransformList<Item> sorted = new SortedTransformList<>(source, Comparator.comparingInt(i -> i.key.get()));
        assertEquals(0, sorted.indexOf(a));
        assertEquals(0, sorted.lastIndexOf(a));
        assertFalse(sorted.contains(new Item("x", 1)));

        source.remove(a);
        e.key.set(3);
        assertEquals(List.of(f, b, e, c), sorted);
    }

    @Test
    void aNewComparatorSortsAgain() {
        SortedTransformList<Item> sorted = new SortedTransformList<>(Item.list(c, a, d), Item.BY_KEY);
        List<String> log = ChangeLog.of(sorted);
        // Keys gave d, a, c. Names give a, c, d, in one replace at 0.
        sorted.setComparator(Item.BY_NAME);
        assertEquals(List.of(a, c, d), sorted);
        assertEquals(List.of("[d, a, c] -> [a, c, d] at 0"), log);
    }

    @Test
    void aReplaceOfTheWholeSourceRebuilds() {
        ObservableList<Item> source = Item.list(c, a);
        SortedTransformList<Item> sorted = new SortedTransformList<>(source, Item.BY_KEY);
        List<String> log = ChangeLog.of(sorted);
        // setAll replaces everything, giving d (0) then b (2) in one change.
        source.setAll(b, d);
        assertEquals(List.of(d, b), sorted);
        assertEquals(List.of("[a, c] -> [d, b] at 0"), log);
    }
}
