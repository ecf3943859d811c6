/*
 * Chains four views over an observable list of 1 to 30: even numbers only, sorted largest first,
 * cut to pages of four, then turned into text. After that, only the source, the page and the
 * filter's predicate are changed, and each step prints the text view with the page's description.
 */
import au.com.bravitro.trademax.client.jfx.FilteredTransformList;
import au.com.bravitro.trademax.client.jfx.PagingTransformList;
import au.com.bravitro.trademax.client.jfx.SortedTransformList;
import au.com.bravitro.trademax.client.jfx.TypeTransformList;

import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Pages through the even numbers of a list, largest first, shown as text, while the list and the
 * page change.
 */
public class PagedNumbers {

    public static void main(String[] args) {
        ObservableList<Integer> source = FXCollections.observableArrayList();
        for (int i = 1; i <= 30; i++) {
            source.add(i);
        }
        FilteredTransformList<Integer> even = new FilteredTransformList<>(source, Comparator.naturalOrder(), i -> i % 2 == 0);
        SortedTransformList<Integer> largestFirst = new SortedTransformList<>(even, Comparator.reverseOrder());
        // Page 0 of 30, 28, ... 2 holds 30, 28, 26, 24.
        PagingTransformList<Integer> page = new PagingTransformList<>(largestFirst, 0, 4);
        TypeTransformList<String, Integer> shown = new TypeTransformList<>(page, i -> "#" + i);

        print("first page", page, shown);
        page.nextPage();
        print("next page", page, shown);
        source.add(40);
        print("40 added", page, shown);
        // Ten even numbers are left, 2 to 20, so there are three pages.
        source.removeIf(i -> i > 20);
        print("above 20 removed", page, shown);
        page.lastPage();
        print("last page", page, shown);
        // The predicate is replaced, not combined, so 18, 15, 12, 9, 6, 3 match and there are two
        // pages.
        even.setPredicate(i -> i % 3 == 0);
        print("multiples of 3", page, shown);
    }

    private static void print(String step, PagingTransformList<?> page, List<String> shown) {
        System.out.println(step + ": " + shown + " (" + page.pageDescriptionProperty().get() + ")");
    }
}
