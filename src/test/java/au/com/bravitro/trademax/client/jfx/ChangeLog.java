/*
 * Turns each change a list fires into lines of text in the returned list, which keeps growing
 * while the listener stays attached. Key-change markers are read from the change object itself,
 * because their next() answers false. Ordinary changes give one line per step.
 */
package au.com.bravitro.trademax.client.jfx;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Records, as text, each step of every change a list fires, so tests can assert what its
 * listeners received.
 */
final class ChangeLog {

    static List<String> of(ObservableList<?> list) {
        List<String> log = new ArrayList<>();
        list.addListener((ListChangeListener<Object>) c -> {
            // A marker has no steps, so it must be caught before the loop: "pre a at 0" carries an
            // index, and "post a" has none.
            if (c instanceof SortedObservableList.PreUpdateChange) {
                log.add("pre " + ((SortedObservableList.PreUpdateChange<?>) c).getPreUpdateElement() + " at " + c.getFrom());
            } else if (c instanceof SortedObservableList.PostUpdateChange) {
                log.add("post " + ((SortedObservableList.PostUpdateChange<?>) c).getPostUpdateElement());
            }
            while (c.next()) {
                if (c.wasPermutated()) {
                    List<Integer> perm = new ArrayList<>();
                    // Each entry is the new index of the element that was at position i, as in
                    // "perm [2, 0, 1] at 0".
                    for (int i = c.getFrom(); i < c.getTo(); i++) {
                        perm.add(c.getPermutation(i));
                    }
                    log.add("perm " + perm + " at " + c.getFrom());
                } else if (c.wasUpdated()) {
                    log.add("update " + c.getFrom() + " to " + c.getTo());
                } else {
                    // Adds, removes and replaces share one form, so a pure add reads "[] -> [x] at
                    // i".
                    log.add(c.getRemoved() + " -> " + c.getAddedSubList() + " at " + c.getFrom());
                }
            }
        });
        return log;
    }
}
