/*
 * Holds one float that JavaFX bindings and listeners can read, write and observe, with no owning
 * bean. Listener registration goes through ExpressionHelper, whose returned helper replaces the
 * field on every call. Set fires the listeners only when the stored value changes, and the Number
 * views convert that value with Java casts.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import com.sun.javafx.binding.ExpressionHelper;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableFloatValue;
import javafx.beans.value.WritableFloatValue;

/**
 * <b>LiteFloatObservable</b> is a class for snooping on float changes.
 *
 */
public class LiteFloatObservable implements ObservableFloatValue, WritableFloatValue, ReadOnlyProperty<Number> {

    private float value;
    private ExpressionHelper<Number> helper = null;


    public LiteFloatObservable() {}

    public LiteFloatObservable(float value) {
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


    public float get() {
        return value;
    }

    /**
     * Compares with != on primitives: changing 0.0f to -0.0f fires nothing because they compare
     * equal, while setting NaN over NaN fires every time because NaN never equals itself.
     */
    public void set(float newValue) {
        if (this.value != newValue) {
            this.value = newValue;
            ExpressionHelper.fireValueChangedEvent(helper);
        }
    }

    @Override
    public Float getValue() {
        return get();
    }

    /**
     * A null Number is stored as 0; a Double argument is rounded to the nearest float.
     */
    @Override
    public void setValue(Number newValue) {
        set(newValue != null ? newValue.floatValue() : 0);
    }

    /**
     * Narrowing casts truncate toward zero, e.g. 2.9f gives 2; NaN gives 0, and values out of
     * range clamp to the int or long limits.
     */
    @Override public int intValue() { return (int) get(); }

    @Override public long longValue() { return (long) get(); }

    @Override public float floatValue() { return get(); }

    /**
     * Widening is exact but exposes the float's binary value, e.g. 0.1f reads as
     * 0.10000000149011612.
     */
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
