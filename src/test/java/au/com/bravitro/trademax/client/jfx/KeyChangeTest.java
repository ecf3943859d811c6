/*
 * Drives sorted and filtered lists from TestSource, which wraps each key change in a pre marker,
 * an update and a post marker. The logs check that each list moves or drops the element between
 * the markers, and that it passes the markers on, with the element's index in its own view.
 */
package au.com.bravitro.trademax.client.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class KeyChangeTest {

    private final Item a = new Item("a", 1), b = new Item("b", 2), c = new Item("c", 3);

    private final TestSource<Item> source = new TestSource<>(a, b, c);

    @Test
    void sortedMovesTheElementAndPassesThePairOn() {
        SortedTransformList<Item> sorted = new SortedTransformList<>(source, Item.BY_KEY);
        List<String> log = ChangeLog.of(sorted);
        // The key goes 1 to 5, so a moves from first to last as a remove and an add.
        source.changeKey(0, () -> a.key.set(5));
        assertEquals(List.of(b, c, a), sorted);
        assertEquals(List.of("pre a at 0", "[a] -> [] at 0", "[] -> [a] at 2", "post a"), log);
    }

    @Test
    void filteredKeepsTheSlotAndAddsOrDropsByThePredicate() {
        // Only a (1) and b (2) pass key < 3.
        FilteredTransformList<Item> filtered = new FilteredTransformList<>(source, Item.BY_NAME, i -> i.key.get() < 3);
        List<String> log = ChangeLog.of(filtered);
        // a leaves at 0. c is not in the view, so its pre marker reads -1, and it joins after b. b
        // stays in, so it only updates.
        source.changeKey(0, () -> a.key.set(5));
        source.changeKey(2, () -> c.key.set(0));
        source.changeKey(1, () -> b.key.set(-1));
        assertEquals(List.of(b, c), filtered);
        assertEquals(List.of("pre a at 0", "[a] -> [] at 0", "post a", "pre c at -1", "[] -> [c] at 1", "post c",
                "pre b at 0", "update 0 to 1", "post b"), log);
    }

    @Test
    void filteredMovesAnElementWhoseOwnSortKeyChanged() {
        FilteredTransformList<Item> filtered = new FilteredTransformList<>(source, Item.BY_KEY, i -> true);
        // One list sorts the unsorted source itself, and the other filters an already sorted list.
        // Both must end as b, c, a.
        FilteredTransformList<Item> overSorted = new FilteredTransformList<>(new SortedTransformList<>(source, Item.BY_KEY), Item.BY_KEY, i -> true);
        List<String> log = ChangeLog.of(filtered);
        source.changeKey(0, () -> a.key.set(5));
        assertEquals(List.of(b, c, a), filtered);
        assertEquals(List.of(b, c, a), overSorted);
        assertEquals(List.of("pre a at 0", "[a] -> [] at 0", "[] -> [a] at 2", "post a"), log);
    }

    @Test
    void theListsChainInEitherOrder() {
        FilteredTransformList<Item> filteredOverSorted = new FilteredTransformList<>(new SortedTransformList<>(source, Item.BY_KEY), Item.BY_NAME, i -> i.key.get() < 4);
        SortedTransformList<Item> sortedOverFiltered = new SortedTransformList<>(new FilteredTransformList<>(source, Item.BY_NAME, i -> i.key.get() < 4), Item.BY_KEY);
        List<String> filteredLog = ChangeLog.of(filteredOverSorted);
        List<String> sortedLog = ChangeLog.of(sortedOverFiltered);
        // Over the sorted list, c's remove and add both land at filtered index 2, because name
        // order is unchanged. Sorted over filtered moves c from 2 to 0.
        source.changeKey(2, () -> c.key.set(0));
        // Key 9 fails key < 4, so a is dropped in both lists. Its index is 0 in one view and 1 in
        // the other, where c now leads.
        source.changeKey(0, () -> a.key.set(9));
        assertEquals(List.of(b, c), filteredOverSorted);
        assertEquals(List.of(c, b), sortedOverFiltered);
        assertEquals(List.of("pre c at 2", "[c] -> [] at 2", "[] -> [c] at 2", "post c", "pre a at 0", "[a] -> [] at 0", "post a"), filteredLog);
        assertEquals(List.of("pre c at 2", "[c] -> [] at 2", "[] -> [c] at 0", "post c", "pre a at 1", "[a] -> [] at 1", "post a"), sortedLog);
    }
}
