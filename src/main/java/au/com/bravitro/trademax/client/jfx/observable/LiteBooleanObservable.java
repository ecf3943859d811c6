/*
 * Holds one boolean that JavaFX bindings and listeners can read, write and observe, with no owning
 * bean. Listener registration goes through ExpressionHelper, whose returned helper replaces the
 * field on every call, and set fires the listeners only when the stored value actually changes.
 */
package au.com.bravitro.trademax.client.jfx.observable;

import com.sun.javafx.binding.ExpressionHelper;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.WritableBooleanValue;

/**
 * <b>LiteBooleanObservable</b> is a class for snooping on boolean changes.
 *
 */
public class LiteBooleanObservable implements ObservableBooleanValue, WritableBooleanValue, ReadOnlyProperty<Boolean> {

    private boolean value;
    /**
     * Null until the first listener is added; each add or remove may return a different helper
     * object, which is why every call stores its result.
     */
    private ExpressionHelper<Boolean> helper = null;


    public LiteBooleanObservable() {}

    public LiteBooleanObservable(boolean value) {
        this.value = value;
    }

    public void addListener(InvalidationListener listener) {
        helper = ExpressionHelper.addListener(helper, this, listener);
    }

    public void removeListener(InvalidationListener listener) {
        helper = ExpressionHelper.removeListener(helper, listener);
    }

    public void addListener(ChangeListener<? super Boolean> listener) {
        helper = ExpressionHelper.addListener(helper, this, listener);
    }

    public void removeListener(ChangeListener<? super Boolean> listener) {
        helper = ExpressionHelper.removeListener(helper, listener);
    }


    public boolean get() {
        return value;
    }

    /**
     * Setting the current value is ignored, so listeners see only real changes; while no listener
     * is registered the helper is null and firing does nothing.
     */
    public void set(boolean newValue) {
        if (this.value != newValue) {
            this.value = newValue;
            ExpressionHelper.fireValueChangedEvent(helper);
        }
    }

    @Override
    public Boolean getValue() {
        return get();
    }

    /**
     * A null Boolean is stored as false, so it fires only if the value was true.
     */
    @Override
    public void setValue(Boolean newValue) {
        set(newValue != null ? newValue : false);
    }

    /**
     * Not tied to any bean, so there is no owner to report.
     */
    @Override
    public Object getBean() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }
}
