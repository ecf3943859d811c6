/*
 * Checks that PagingTransformList shows one page of its source and keeps that page full as the
 * source changes. It covers the page description and the navigation flags, the translation of
 * source changes into page indices, the pull-back of a page past the last, and the passing of
 * updates but not key markers.
 */
package au.com.bravitro.trademax.client.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

class PagingTransformListTest {

    private static ObservableList<Integer> numbers(int from, int to) {
        return FXCollections.observableArrayList(IntStream.range(from, to).boxed().collect(Collectors.toList()));
    }

    @Test
    void showsOnePageAndFollowsTheSource() {
        // With 25 numbers and pages of 10, the pages are 1-10, 11-20 and 21-25.
        ObservableList<Integer> source = numbers(1, 26);
        PagingTransformList<Integer> paging = new PagingTransformList<>(source, 0, 10);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), paging);
        assertEquals("1 to 10 of 25", paging.pageDescriptionProperty().get());
        // The flags say whether a move is possible, so both are false on page 0.
        assertFalse(paging.hasFirstPageProperty().get());
        assertFalse(paging.hasPreviousPageProperty().get());

        paging.nextPage();
        assertEquals(List.of(11, 12, 13, 14, 15, 16, 17, 18, 19, 20), paging);
        assertEquals("11 to 20 of 25", paging.pageDescriptionProperty().get());
        assertTrue(paging.hasFirstPageProperty().get());
        assertTrue(paging.hasPreviousPageProperty().get());
        assertTrue(paging.hasNextPageProperty().get());
        assertTrue(paging.hasLastPageProperty().get());
        // Page 1 covers source indices 10 to 19, so index 12 maps to 2, and index 3 is off the
        // page.
        assertEquals(2, paging.getViewIndex(12));
        assertEquals(-1, paging.getViewIndex(3));

        List<String> log = ChangeLog.of(paging);
        // The inserted 0 shifts the page: 10 enters at 0 and 20 is pushed out at 10. Removing 15
        // at page index 5 lets 20 back in at 9.
        source.add(0, 0);
        source.remove(Integer.valueOf(15));
        assertEquals(List.of(10, 11, 12, 13, 14, 16, 17, 18, 19, 20), paging);
        assertEquals(List.of("[] -> [10] at 0", "[20] -> [] at 10", "[15] -> [] at 5", "[] -> [20] at 9"), log);
        assertEquals(25, paging.sourceListSizeProperty().get());

        // The source is 0 to 25 without 15, so indices 20 to 24 hold 21 to 25.
        paging.lastPage();
        assertEquals(List.of(21, 22, 23, 24, 25), paging);
        assertFalse(paging.hasNextPageProperty().get());
        assertFalse(paging.hasLastPageProperty().get());
        paging.previousPage();
        assertEquals(1, paging.pageProperty().get());
        paging.firstPage();
        assertEquals(0, paging.pageProperty().get());
    }

    @Test
    void aPagePastTheLastIsRewound() {
        ObservableList<Integer> source = numbers(1, 26);
        PagingTransformList<Integer> paging = new PagingTransformList<>(source, 0, 10);
        // 25 elements make pages 0 to 2, so 9 is pulled back to 2, and nextPage stays there.
        paging.pageProperty().set(9);
        assertEquals(2, paging.pageProperty().get());
        paging.nextPage();
        assertEquals(2, paging.pageProperty().get());
        assertEquals("21 to 25 of 25", paging.pageDescriptionProperty().get());

        // The source shrinks to 20, so the last page becomes 1.
        source.remove(20, 25);
        assertEquals(1, paging.pageProperty().get());
        assertEquals(List.of(11, 12, 13, 14, 15, 16, 17, 18, 19, 20), paging);

        source.clear();
        assertEquals(0, paging.pageProperty().get());
        assertTrue(paging.isEmpty());
        assertEquals("Empty", paging.pageDescriptionProperty().get());
    }

    @Test
    void theConstructorKeepsTheInitialPage() {
        // 19 elements in pages of 5 give page 1 as 6 to 10 and a last page of 3.
        PagingTransformList<Integer> second = new PagingTransformList<>(numbers(1, 20), 1, 5);
        assertEquals(1, second.pageProperty().get());
        assertEquals("6 to 10 of 19", second.pageDescriptionProperty().get());

        PagingTransformList<Integer> past = new PagingTransformList<>(numbers(1, 20), 9, 5);
        assertEquals(3, past.pageProperty().get());
        assertEquals(List.of(16, 17, 18, 19), past);
    }

    @Test
    void aPermutationInsideThePageKeepsItsOrder() {
        ObservableList<Integer> source = FXCollections.observableArrayList(3, 1, 2, 6, 5, 4);
        PagingTransformList<Integer> paging = new PagingTransformList<>(source, 0, 10);
        List<String> log = ChangeLog.of(paging);
        // Each entry is the new index of an old element: 3 at 0 goes to 2, 1 to 0, 2 to 1, 6 to 5,
        // 5 to 4, 4 to 3.
        FXCollections.sort(source);
        assertEquals(List.of(1, 2, 3, 4, 5, 6), paging);
        assertEquals(List.of("perm [2, 0, 1, 5, 4, 3] at 0"), log);

        // Two elements swapped, the smallest permutation.
        ObservableList<Integer> pair = FXCollections.observableArrayList(2, 1);
        PagingTransformList<Integer> pairPage = new PagingTransformList<>(pair, 0, 10);
        FXCollections.sort(pair);
        assertEquals(List.of(1, 2), pairPage);
    }

    @Test
    void aPermutationOnALaterPageIsReportedInPageIndices() {
        TestSource<Integer> source = new TestSource<>(IntStream.range(0, 25).boxed().toArray(Integer[]::new));
        PagingTransformList<Integer> paging = new PagingTransformList<>(source, 1, 10);
        TypeTransformList<String, Integer> names = new TypeTransformList<>(paging, String::valueOf);
        List<String> log = ChangeLog.of(paging);
        // Source indices 12 to 14 fall at page 1 indices 2 to 4, so the permutation is reported
        // there. The mapped list follows the new order.
        source.reverse(12, 15);
        assertEquals(List.of(10, 11, 14, 13, 12, 15, 16, 17, 18, 19), paging);
        assertEquals(List.of("perm [4, 3, 2] at 2"), log);
        assertEquals(List.of("10", "11", "14", "13", "12", "15", "16", "17", "18", "19"), names);
    }

    @Test
    void updatesOnThePageAreForwardedAndKeyMarkersPassedOver() {
        TestSource<Integer> source = new TestSource<>(IntStream.range(0, 25).boxed().toArray(Integer[]::new));
        PagingTransformList<Integer> paging = new PagingTransformList<>(source, 1, 10);
        List<String> log = ChangeLog.of(paging);
        // Index 12 is on page 1 and gives one update at 2, while index 3 is off the page and gives
        // nothing. The log has no pre or post lines, so the markers are not passed on.
        source.changeKey(12, () -> { });
        source.changeKey(3, () -> { });
        assertEquals(List.of("update 2 to 3"), log);
    }
}
