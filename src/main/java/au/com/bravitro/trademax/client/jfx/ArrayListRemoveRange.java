package au.com.bravitro.trademax.client.jfx;

import java.util.ArrayList;

/**
 * An ArrayList whose removeRange is public, so the lists here can drop a run of elements in one
 * call.
 */
public class ArrayListRemoveRange<E> extends ArrayList<E> {

    public ArrayListRemoveRange() {
    }

    public ArrayListRemoveRange(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * The range is half-open: fromIndex is removed, toIndex is not.
     */
    @Override
    public void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }
}
