/*
 * Holds one double that JavaFX bindings and listeners can read, write and observe, with no owning
 * bean. Listener registration goes through ExpressionHelper, whose returned helper replaces the
 * field on every call. Set fires the listeners only when the stored value changes, and the Number
 * views convert that value with Java casts.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import com.sun.javafx.binding.ExpressionHelper;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableDoubleValue;
import javafx.beans.value.WritableDoubleValue;

/**
 * <b>LiteDoubleObservable</b> is a class for snooping on double changes.
 *
 */
public class LiteDoubleObservable implements ObservableDoubleValue, WritableDoubleValue, ReadOnlyProperty<Number> {

    private double value;
    private ExpressionHelper<Number> helper = null;


    public LiteDoubleObservable() {}

    public LiteDoubleObservable(double value) {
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


    public double get() {
        return value;
    }

    /**
     * Compares with != on primitives: changing 0.0 to -0.0 fires nothing because they compare
     * equal, while setting NaN over NaN fires every time because NaN never equals itself.
     */
    public void set(double newValue) {
        if (this.value != newValue) {
            this.value = newValue;
            ExpressionHelper.fireValueChangedEvent(helper);
        }
    }

    @Override
    public Double getValue() {
        return get();
    }

    /**
     * A null Number is stored as 0.
     */
    @Override
    public void setValue(Number newValue) {
        set(newValue != null ? newValue.doubleValue() : 0);
    }

    /**
     * Narrowing casts truncate toward zero, e.g. 2.9 gives 2 and -2.9 gives -2; NaN gives 0, and
     * values out of range clamp to the int or long limits.
     */
    @Override public int intValue() { return (int) get(); }

    @Override public long longValue() { return (long) get(); }

    @Override public float floatValue() { return (float) get(); }

    @Override public double doubleValue() { return get(); }

    @Override
    public Object getBean() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }
}
