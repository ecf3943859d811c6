/*
 * Checks that TypeTransformList maps each source element with its function and follows adds,
 * removes, updates and permutations in the same indices. It also checks how a whole-source replace
 * and a single set reach listeners.
 */
package au.com.bravitro.trademax.client.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

class TypeTransformListTest {

    @Test
    void mapsEachElementAndFollowsTheSource() {
        Item a = new Item("a", 3), b = new Item("b", 1), c = new Item("c", 2);
        ObservableList<Item> source = Item.list(a, b);
        TypeTransformList<String, Item> names = new TypeTransformList<>(source, i -> i.name + i.key.get());
        assertEquals(List.of("a3", "b1"), names);

        List<String> log = ChangeLog.of(names);
        source.add(c);
        source.remove(a);
        // The update is passed on, yet b still reads "b1" at the end, so the expected text is the
        // one mapped before the key changed.
        b.key.set(5);
        // Reversed names turn b, c into c, b, which is "perm [1, 0]".
        FXCollections.sort(source, Item.BY_NAME.reversed());
        assertEquals(List.of("c2", "b1"), names);
        assertEquals(List.of("[] -> [c2] at 2", "[a3] -> [] at 0", "update 0 to 1", "perm [1, 0] at 0"), log);
        assertEquals(1, names.getViewIndex(1));
    }

    @Test
    void aReplaceOfTheWholeSourceRebuilds() {
        ObservableList<Integer> source = FXCollections.observableArrayList(1, 2, 3);
        TypeTransformList<String, Integer> names = new TypeTransformList<>(source, i -> "#" + i);
        List<String> log = ChangeLog.of(names);
        source.setAll(7, 8);
        // One set is expected to reach listeners as a removal and then an addition at index 1.
        source.set(1, 9);
        assertEquals(List.of("#7", "#9"), names);
        assertEquals(List.of("[#1, #2, #3] -> [#7, #8] at 0", "[#8] -> [] at 1", "[] -> [#9] at 1"), log);
    }
}
