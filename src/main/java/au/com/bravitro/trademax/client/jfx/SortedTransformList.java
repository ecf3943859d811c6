/*
 * Keeps its own copy of the source's elements in comparator order and updates it step by step as
 * the source changes, passing each step on to its own listeners. Setting the comparator re-sorts
 * the copy and fires one change that replaces the whole list. A source change that replaces the
 * whole list rebuilds the copy; other changes are applied one element at a time inside a single
 * notify block, using binary search to find positions. Pre- and post-update changes from
 * SortedObservableList record the element whose key is about to change, so its old slot can be
 * found once its key has moved.
 */
package au.com.bravitro.trademax.client.jfx;

import com.sun.javafx.collections.NonIterableChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.Property;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class SortedTransformList<E> extends SimpleEventList<E, E>
{
	/**
	 * invalidated re-sorts on each comparator change, including the first set in the constructor.
	 */
	private final ObjectProperty<Comparator<? super E>> comparator = new ObjectPropertyBase<Comparator<? super E>>()
	{

		public Object getBean()
		{
			return SortedTransformList.this;
		}

		public String getName()
		{
			return "comparator";
		}

		protected void invalidated()
		{
			reSort();
		}
	};

	/**
	 * Backing store for the view: the source's elements, the same references, kept in comparator
	 * order.
	 */
	private final List<E> sortedList = new ArrayList<E>();

	/**
	 * Set between a PreUpdateChange and its PostUpdateChange: the element whose key is changing,
	 * and its slot under the old key.
	 */
	private E preUpdateElement = null;

	private int preUpdateIndex = -1;

	public SortedTransformList(ObservableList<? extends E> source, Comparator<? super E> comparator)
	{
		super(source);
		// Copied before the comparator is set, because that set runs invalidated and reSort, which
		// sorts this copy.
		sortedList.addAll(source);
		this.comparator.set(comparator);
	}

	private void reSort()
	{
		// Zero or one element cannot be out of order, so there is no sort and no event.
		if (sortedList.size() > 1)
		{
			final boolean hasListeners = hasListeners();
			List<E> removed = null;
			if (hasListeners)
			{
				// The old order is copied only when someone listens, as it is needed only as the
				// change's removed list.
				removed = new ArrayList<E>(sortedList);
			}

			sortedList.sort(comparator.get());
		
			if (hasListeners)
				fireChange(new NonIterableChange.GenericAddRemoveChange<E>(0,sortedList.size(), removed, this));
		}
	}

	private void rebuild()
	{
		final boolean hasListeners = hasListeners();
		List<E> removed = null;
		// The old contents are reported as removed, or as an empty list when the copy was already
		// empty.
		final boolean empty = sortedList.isEmpty();
		if (hasListeners)
			removed = empty?Collections.<E>emptyList():new ArrayList<E>(sortedList);
		
		if (!empty)
			sortedList.clear();
		
		sortedList.addAll(getSource());
		if (!sortedList.isEmpty())
			sortedList.sort(comparator.get());

		if (hasListeners)
			fireChange(new NonIterableChange.GenericAddRemoveChange<E>(0,sortedList.size(), removed, this));
	}

	@SuppressWarnings("unchecked")
	protected void sourceChanged(ListChangeListener.Change<? extends E> c)
	{
		final boolean hasListeners = hasListeners();
		// Pre- and post-update changes are handled whole, without next(), since each carries one
		// element.
		if (c instanceof SortedObservableList.PreUpdateChange)
		{
			SortedObservableList.PreUpdateChange<E> preUpdateChange = (SortedObservableList.PreUpdateChange<E>) c;
			preUpdate(preUpdateChange.getPreUpdateElement(), preUpdateChange.getFrom(), hasListeners);
		}
		else if (c instanceof SortedObservableList.PostUpdateChange)
		{
			SortedObservableList.PostUpdateChange<E> postUpdateChange = (SortedObservableList.PostUpdateChange<E>) c;
			postUpdate(postUpdateChange.getPostUpdateElement(), hasListeners);
		}
		else
		{
			boolean requiresRebuild = false;
			// First pass: a step that replaces the entire source, from 0 to its new size, leads to
			// a rebuild, for example a setAll of 3 elements over 5 gives from 0, to 3 and a list
			// size of 3.
			while (c.next())
			{
				if (c.wasReplaced() && c.getFrom() == 0 && c.getTo() == c.getList().size())
				{
					requiresRebuild = true;
					break;
				}
			}
			if (requiresRebuild)
			{
				rebuild();
				return;
			}

			if (hasListeners)
				beginNotify();

			// Rewinds the change for the second pass, which applies the steps one by one.
			c.reset();
			while (c.next())
			{
				if (c.wasPermutated())
				{
					// Reordering the source leaves the comparator order unchanged, so a
					// permutation needs no work.
					continue;
				}
				else if (c.wasUpdated())
				{
					ObservableList<? extends E> sourceList = c.getList();
					for (int i = c.getFrom(); i < c.getTo(); i++)
					{
						internalUpdate(sourceList.get(i), hasListeners);
					}
				}
				else 
				{
					// For a replace step both branches run, with the old elements taken out before
					// the new ones go in.
					if (c.wasRemoved())
					{
						for (E e : c.getRemoved())
						{
							internalRemove(e, hasListeners);
						}
					}
					if (c.wasAdded())
					{
						ObservableList<? extends E> sourceList = c.getList();
						for (int i = c.getFrom(); i < c.getTo(); i++)
						{
							internalAdd(sourceList.get(i), hasListeners);
						}
					}
				}
			}
			if (hasListeners)
				endNotify();
		}
	}

	public Property<Comparator<? super E>> comparatorProperty()
	{
		return comparator;
	}

	/**
	 * Returns a comparator used to compare elements of this {@code SortedTransformList}.
	 * 
	 * @return a comparator used to compare elements of this {@code SortedTransformList}
	 * @see #comparatorProperty()
	 */
	public final Comparator<? super E> getComparator()
	{
		return comparator.get();
	}

	/**
	 * Sets a comparator used to compare elements of this {@code SortedTransformList}.
	 * 
	 * @param comparator
	 *            a comparator that will be used to compare elements of this {@code SortedTransformList}
	 * @see #comparatorProperty()
	 */
	public final void setComparator(Comparator<? super E> comparator)
	{
		this.comparator.set(comparator);
	}

	public E get(int index)
	{
		return sortedList.get(index);
	}

	public int size()
	{
		return sortedList.size();
	}

	public int getSourceIndex(int index)
	{
		// Uses the source's equals-based indexOf, so equal duplicates all map to the first match.
		return getSource().indexOf(get(index));
	}

	private void preUpdate(E e, int hintIndex, boolean hasListeners)
	{
		preUpdateElement = e;
		// The position is found by indexOfWithHint while the element still has its old key, so the
		// binary search can still locate it.
		preUpdateIndex = indexOfWithHint(e, hintIndex);
		if (hasListeners)
			fireChange(new SortedObservableList.PreUpdateChange<E>(preUpdateElement, preUpdateIndex, this));
	}

	private void postUpdate(E e, boolean hasListeners)
	{
		// Compares references: a post-update for any element other than the pending pre-update
		// element throws.
		if (preUpdateElement != e)
			throw new IllegalStateException("Previous postUpdate not called to preUpdate coalesced.");

		preUpdateElement = null;
		preUpdateIndex = -1;
		
		if (hasListeners)
			fireChange(new SortedObservableList.PostUpdateChange<E>(e, this));
	}

	private int indexOfWithHint(E e, int hintIndex)
	{
		if (sortedList.isEmpty())
		{
			return -1;
		}

		// The hint is used only when it is in range and holds the same reference; otherwise lookup
		// falls back to indexOf.
		if (hintIndex >= 0 && hintIndex < sortedList.size() && sortedList.get(hintIndex) == e)
		{
			return hintIndex;
		}
		return indexOf(e);
	}

	private void internalUpdate(E e, boolean hasListeners)
	{
		// If both neighbours are still in order, the element stays and an update is reported;
		// otherwise it is moved. Example: in [1,5,9], 5 becomes 10: 1 ≤ 10 holds but 10 ≤ 9 fails,
		// so it is removed from 1, giving [1,9], and the search for 10 returns -3, so it is added
		// back at 2 as [1,9,10].
		int currentIndex = indexOfForRemove(e);
		if (currentIndex < 0)
		{
			throw new IllegalStateException("Updated element not found");
		}
		Comparator<? super E> comparator = this.comparator.get();
		boolean leftOk = true;
		if (currentIndex > 0)
		{
			E left = sortedList.get(currentIndex - 1);
			leftOk = comparator.compare(left, e) <= 0;
		}
		boolean rightOk = true;
		if (currentIndex + 1 < sortedList.size())
		{
			E right = sortedList.get(currentIndex + 1);
			rightOk = comparator.compare(e, right) <= 0;
		}
		if (leftOk && rightOk)
		{
			if (hasListeners)
				notifyUpdate(currentIndex);
		}
		else
		{
			E removed = sortedList.remove(currentIndex);
			if (removed != e)
				throw new IllegalStateException(String.format("Remove at index %d expected to remove '%s' but found '%s'", currentIndex, e, removed));
			
			if (hasListeners)
				notifyRemove(currentIndex, e);

			// After the element is removed, the binary search must not find it; its insertion point
			// ~pos is where the element now belongs (for example, pos = -3 gives index 2), or pos
			// itself when the new key ties with another element.
			int pos = Collections.binarySearch(sortedList, e, comparator);
			if (pos >= 0 && sortedList.get(pos) == e)
				throw new IllegalStateException(String.format("Element '%s' was not expected in list but was found at index %d", e, pos));

			int expectedIndex = pos >= 0 ? pos : ~pos;
			sortedList.add(expectedIndex, e);
			if (hasListeners)
				notifyAdd(expectedIndex, e);
		}
	}

	private void internalAdd(E e, boolean hasListeners)
	{
		int size = sortedList.size();

		if (size > 0)
		{
			{
				E currentTail = sortedList.get(size - 1);
				Comparator<? super E> comparator = this.comparator.get();
				int comp = comparator.compare(e, currentTail);
				// Fast path: an element not below the tail is appended without a search; ties go
				// after the existing equal elements.
				if (comp >= 0)
				{
					sortedList.add(size, e);
					if (hasListeners)
						notifyAdd(size, e);
					return;
				}
			}
			// Example: in [2,4,6], adding 5 is below the tail 6, the search returns -3 and it is
			// inserted at 2, giving [2,4,5,6].
			int pos = Collections.binarySearch(sortedList, e, comparator.get());
			if (pos < 0)
			{
				pos = ~pos;
			}
			sortedList.add(pos, e);
			if (hasListeners)
				notifyAdd(pos, e);
		}
		else
		{
			sortedList.add(0, e);
			if (hasListeners)
				notifyAdd(0, e);
		}
	}

	private void internalRemove(E e, boolean hasListeners)
	{
		{
			int i = indexOfForRemove(e);
			// Removal matches by reference; a slot holding a different object throws rather than
			// removing the wrong element.
			if (i >= 0)
			{
				E removed = sortedList.remove(i);
				if (removed != e)
					throw new IllegalStateException(String.format("Remove at index %d expected to remove '%s' but found '%s'", i, e, removed));
				
				if (hasListeners)
					notifyRemove(i, e);
				return;
			}
		}

		final Comparator<? super E> comparator = this.comparator.get();
		// pos and found serve only the exception message.
		int pos = Collections.binarySearch(sortedList, e, comparator);

		int found = sortedList.indexOf(e);

		throw new IllegalStateException(String.format("Failed to find element for remove '%s'. expected = %d, indexOf(e) = %d", e, pos, found));
	}

	private int indexOfForRemove(E e)
	{
		// While the element's key has changed, a binary search with the new key may miss its old
		// slot, so the recorded pre-update slot is used when it still holds this reference.
		if (preUpdateElement == e && preUpdateIndex >= 0 && preUpdateIndex < sortedList.size() && sortedList.get(preUpdateIndex) == e)
		{
			return preUpdateIndex;
		}
		else
		{
			Comparator<? super E> comparator = this.comparator.get();
			int pos = Collections.binarySearch(sortedList, e, comparator);
			if (pos >= 0)
			{
				// The search may land anywhere in a run of elements that tie with e: moves left to
				// the start of the run, then returns the run's slot that holds e itself.
				for (int left = pos - 1; left >= 0 && comparator.compare(get(left), e) == 0; left--)
				{
					pos = left;
				}
				for (int size = size(); pos < size && comparator.compare(get(pos), e) == 0; pos++)
				{
					if (get(pos) == e)
					{
						return pos;
					}
				}
			}
			// Linear equals-based fallback; the callers' reference checks then reject a match that
			// is a different but equal object.
			return sortedList.indexOf(e);
		}
	}

	/**
	 * Uses binary search, so it only finds elements the comparator places correctly; o must be
	 * castable to E for the comparator. Of the elements that tie with o, only one that equals it
	 * is taken.
	 */
	@SuppressWarnings("unchecked")
	public int indexOf(Object o)
	{
		Comparator<? super E> comparator = this.comparator.get();
		int pos = Collections.binarySearch(sortedList, (E) o, comparator);
		if (pos >= 0)
		{
			// The search may land anywhere in a run of elements that tie with o: moves left to the
			// start of the run, then returns the first element of the run that equals o.
			for (int left = pos - 1; left >= 0 && comparator.compare(get(left), (E) o) == 0; left--)
			{
				pos = left;
			}
			for (int size = size(); pos < size && comparator.compare(get(pos), (E) o) == 0; pos++)
			{
				if (o.equals(get(pos)))
				{
					return pos;
				}
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	public int lastIndexOf(Object o)
	{
		// Mirrors indexOf: moves to the end of the run of ties, then scans back for the last
		// element equal to o.
		Comparator<? super E> comparator = this.comparator.get();
		int pos = Collections.binarySearch(sortedList, (E) o, comparator);
		if (pos >= 0)
		{
			int size = size();
			for (int right = pos + 1; right < size && comparator.compare(get(right), (E) o) == 0; right++)
			{
				pos = right;
			}
			for (; pos >= 0 && comparator.compare(get(pos), (E) o) == 0; pos--)
			{
				if (o.equals(get(pos)))
				{
					return pos;
				}
			}
		}
		return -1;
	}

	public boolean contains(Object o)
	{
		// Relies on indexOf, so o is found only where the comparator places it.
		return indexOf(o) >= 0;
	}
}
