package au.com.bravitro.trademax.client.jfx;

import au.com.bravitro.trademax.client.jfx.observable.LiteIntegerObservable;

import java.util.Comparator;

import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A named element whose sort key can change; a list made by list() reports a key change as an
 * update.
 */
final class Item {

    /**
     * Ties on key are broken by name, so only items with the same key and name tie.
     */
    static final Comparator<Item> BY_KEY = Comparator.comparingInt((Item i) -> i.key.get()).thenComparing(i -> i.name);

    /**
     * Ignores the key, so items with the same name tie.
     */
    static final Comparator<Item> BY_NAME = Comparator.comparing(i -> i.name);

    final String name;

    final LiteIntegerObservable key;

    Item(String name, int key) {
        this.name = name;
        this.key = new LiteIntegerObservable(key);
    }

    static ObservableList<Item> list(Item... items) {
        // The extractor makes a key set fire an update for that item; without it, key changes go
        // unheard by the lists.
        ObservableList<Item> list = FXCollections.observableArrayList(i -> new Observable[] {i.key});
        list.addAll(items);
        return list;
    }

    /**
     * Gives the name alone, so ChangeLog entries read as names.
     */
    @Override
    public String toString() {
        return name;
    }
}
