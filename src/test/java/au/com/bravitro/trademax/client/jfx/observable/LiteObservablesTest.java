/*
 * Runs one check on each Lite observable type. A new value must fire exactly one invalidation and
 * one change, an equal value must fire nothing, and null must leave the type's zero, or null in
 * the object case.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;

import org.junit.jupiter.api.Test;

class LiteObservablesTest {

    /**
     * Sets value, an equal value, then null, and checks what the listeners heard and what null
     * left behind.
     */
    private static <T, V extends ObservableValue<T> & WritableValue<T>> void check(V observable, T value, T equal, T afterNull) {
        // Kept so the first change line can name the old value.
        T initial = observable.getValue();
        List<String> heard = new ArrayList<>();
        observable.addListener(o -> heard.add("invalidated"));
        observable.addListener((o, oldValue, newValue) -> heard.add(oldValue + " to " + newValue));

        observable.setValue(value);
        // Equal, not identical, values count as no change; the string case uses a new String("b")
        // to check this.
        observable.setValue(equal);
        assertEquals(value, observable.getValue());
        observable.setValue(null);
        assertEquals(afterNull, observable.getValue());
        // Two invalidations and two changes in all, with nothing from setting the equal value.
        assertEquals(List.of("invalidated", initial + " to " + value, "invalidated", value + " to " + afterNull), heard);
    }

    @Test
    void listenersHearOnlyRealChangesAndNullSetsZero() {
        check(new LiteBooleanObservable(), true, true, false);
        check(new LiteIntegerObservable(4), 7, 7, 0);
        check(new LiteLongObservable(4), 7L, 7L, 0L);
        check(new LiteFloatObservable(4), 7.5f, 7.5f, 0f);
        check(new LiteDoubleObservable(4), 7.5, 7.5, 0.0);
        check(new LiteObjectObservable<>("a"), "b", new String("b"), null);
    }
}
