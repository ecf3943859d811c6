/*
 * Holds one int that JavaFX bindings and listeners can read, write and observe, with no owning
 * bean. Listener registration goes through ExpressionHelper, whose returned helper replaces the
 * field on every call. Set fires the listeners only when the stored value changes, and the Number
 * views widen the int.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import com.sun.javafx.binding.ExpressionHelper;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableIntegerValue;
import javafx.beans.value.WritableIntegerValue;

/**
 * <b>LiteIntegerObservable</b> is a class for snooping on int changes.
 *
 */
public class LiteIntegerObservable implements ObservableIntegerValue, WritableIntegerValue, ReadOnlyProperty<Number> {

    private int value;
    private ExpressionHelper<Number> helper = null;


    public LiteIntegerObservable() {}

    public LiteIntegerObservable(int value) {
        this.value = value;
    }

    public void addListener(InvalidationListener listener) {
        helper = ExpressionHelper.addListener(helper, this, listener);
    }

    public void removeListener(InvalidationListener listener) {
        helper = ExpressionHelper.removeListener(helper, listener);
    }

    public void addListener(ChangeListener<? super Number> listener) {
        helper = ExpressionHelper.addListener(helper, this, listener);
    }

    public void removeListener(ChangeListener<? super Number> listener) {
        helper = ExpressionHelper.removeListener(helper, listener);
    }


    public int get() {
        return value;
    }

    /**
     * Setting the current value is ignored, so listeners see only real changes; while no listener
     * is registered the helper is null and firing does nothing.
     */
    public void set(int newValue) {
        if (this.value != newValue) {
            this.value = newValue;
            ExpressionHelper.fireValueChangedEvent(helper);
        }
    }

    @Override
    public Integer getValue() {
        return get();
    }

    /**
     * A null Number is stored as 0; other Number types go through intValue, so a Double of 2.7 is
     * stored as 2.
     */
    @Override
    public void setValue(Number newValue) {
        set(newValue != null ? newValue.intValue() : 0);
    }

    @Override public int intValue()  { return get(); }

    @Override public long longValue() { return get(); }

    /**
     * A float keeps 24 bits of precision, so larger ints may round, e.g. 16777217 gives
     * 16777216.0f.
     */
    @Override public float floatValue() { return get(); }

    @Override public double doubleValue() {return get(); }

    @Override
    public Object getBean() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }
}
