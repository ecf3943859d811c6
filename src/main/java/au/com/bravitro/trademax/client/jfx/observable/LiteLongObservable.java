/*
 * Holds one long that JavaFX bindings and listeners can read, write and observe, with no owning
 * bean. Listener registration goes through ExpressionHelper, whose returned helper replaces the
 * field on every call. Set fires the listeners only when the stored value changes, and the Number
 * views convert that value with Java casts.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import com.sun.javafx.binding.ExpressionHelper;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableLongValue;
import javafx.beans.value.WritableLongValue;

/**
 * <b>LiteLongObservable</b> is a class for snooping on long changes.
 *
 */
public class LiteLongObservable implements ObservableLongValue, WritableLongValue, ReadOnlyProperty<Number> {

    private long value;
    private ExpressionHelper<Number> helper = null;


    public LiteLongObservable() {}

    public LiteLongObservable(long value) {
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


    public long get() {
        return value;
    }

    /**
     * Setting the current value is ignored, so listeners see only real changes; while no listener
     * is registered the helper is null and firing does nothing.
     */
    public void set(long newValue) {
        if (this.value != newValue) {
            this.value = newValue;
            ExpressionHelper.fireValueChangedEvent(helper);
        }
    }

    @Override
    public Long getValue() {
        return get();
    }

    /**
     * A null Number is stored as 0; other Number types go through longValue, so a Double of 2.7 is
     * stored as 2.
     */
    @Override
    public void setValue(Number newValue) {
        set(newValue != null ? newValue.longValue() : 0);
    }


    /**
     * The cast keeps only the low 32 bits, e.g. 4294967297L gives 1.
     */
    @Override public int intValue() { return (int)get(); }

    @Override public long longValue() { return get(); }

    /**
     * Float and double cannot hold every long exactly, e.g. 9007199254740993L reads back from
     * doubleValue as 9007199254740992.0.
     */
    @Override public float floatValue() { return get(); }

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
