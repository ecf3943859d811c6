/*
 * Holds one object reference that JavaFX bindings and listeners can read, write and observe, with
 * no owning bean. Listener registration goes through ExpressionHelper, whose returned helper
 * replaces the field on every call. Set decides whether a change happened by equality rather than
 * by identity.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import com.sun.javafx.binding.ExpressionHelper;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.WritableObjectValue;

/**
 * <b>LiteObjectObservable</b> is a class for snooping on object changes.
 *
 */
public class LiteObjectObservable<T> implements ObservableObjectValue<T>, WritableObjectValue<T>, ReadOnlyProperty<T> {

    private T value;
    /**
     * Null until the first listener is added; each add or remove may return a different helper
     * object, which is why every call stores its result.
     */
    private ExpressionHelper<T> helper = null;


    public LiteObjectObservable() {}

    public LiteObjectObservable(T value) {
        this.value = value;
    }

    public void addListener(InvalidationListener listener) {
        helper = ExpressionHelper.addListener(helper, this, listener);
    }

    public void removeListener(InvalidationListener listener) {
        helper = ExpressionHelper.removeListener(helper, listener);
    }

    public void addListener(ChangeListener<? super T> listener) {
        helper = ExpressionHelper.addListener(helper, this, listener);
    }

    public void removeListener(ChangeListener<? super T> listener) {
        helper = ExpressionHelper.removeListener(helper, listener);
    }


    @Override
    public T getValue() {
        return get();
    }

    /**
     * Delegates to set, so the same equality check applies.
     */
    @Override
    public void setValue(T value) {
        set(value);
    }


    public T get() {
        return value;
    }

    public void set(T newValue) {
        // Uses Objects.equals, so setting null over null, or an equal but distinct object, fires
        // nothing and keeps the reference already stored; e.g. a new String "a" set over "a"
        // leaves the original instance in place.
        if (!Objects.equals(this.value, newValue)) {
            this.value = newValue;
            ExpressionHelper.fireValueChangedEvent(helper);
        }
    }


    @Override
    public Object getBean() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

}
