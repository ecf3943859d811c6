/*
 * Reports the comparator that a list's elements are ordered by.
 */
package au.com.bravitro.trademax.client.jfx;

import java.util.Comparator;

public interface FixedSortOrder<E> {
    Comparator<? super E> getComparator();
}
