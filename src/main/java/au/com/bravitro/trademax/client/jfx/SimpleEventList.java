/*
 * Collects change records while a notify block is open and delivers them to listeners as one list
 * change when the outermost block closes. Subclasses call beginNotify, then any of the notify
 * methods, then endNotify; a notify method called outside a block throws. Each notify call appends
 * one fixed-kind record (add, remove, replace, update or permutation) to a pending list shared by
 * nested blocks. endNotify detaches that list and wraps it in an IterableChange, which listeners
 * step through with next().
 */
package au.com.bravitro.trademax.client.jfx;

import com.sun.javafx.collections.ChangeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.TransformationList;

public abstract class SimpleEventList<E, F> extends TransformationList<E, F>
{
	/**
	 * Pending records for the open block; null while none have been added, so endNotify fires
	 * nothing for a block that recorded no change.
	 */
	private List<SubChange<E>> changes;

	/**
	 * Nesting depth of beginNotify calls; records are delivered only when it falls back to zero.
	 */
	private int changeLock;

	protected SimpleEventList(ObservableList<? extends F> source)
	{
		super(source);
	}

	private void checkState()
	{
		// A record made outside a block would never be delivered, so the call fails at once.
		if (changeLock == 0)
		{
			throw new IllegalStateException("beginNotify was not called");
		}
	}

	private void ensureChanges()
	{
		// Created lazily, so a block that ends without a record leaves the field null and no event
		// is fired.
		if (changes == null)
		{
			changes = new ArrayList<SubChange<E>>();
		}
	}

	/**
	 * The record spans pos to pos + 1 and is reported as an in-place update, not as a remove and
	 * add.
	 */
	protected final void notifyUpdate(int pos)
	{
		checkState();
		ensureChanges();
		changes.add(new SingleUpdateChange<E>(pos));
	}

	protected final void notifyUpdate(int from, int to)
	{
		checkState();
		ensureChanges();
		changes.add(new RangeUpdateChange<E>(from, to));
	}

	/**
	 * Reports one element replaced at idx, covering idx to idx + 1, with added and removed each
	 * wrapped as a one-element list.
	 */
	protected final void notifySet(int idx, E added, E removed)
	{
		checkState();
		ensureChanges();
		changes.add(new SingleReplaceChange<E>(idx, added, removed));
	}

	/**
	 * from and to bound the new elements in the view; the removed list is reported as given and
	 * can hold a different count.
	 */
	protected final void notifyReplace(int from, int to, List<E> added, List<E> removed)
	{
		checkState();
		ensureChanges();
		changes.add(new RangeReplaceChange<E>(from, to, added, removed));
	}

	/**
	 * Removals take no view slots afterwards, so the record reports idx as both its from and its
	 * to.
	 */
	protected final void notifyRemove(int idx, List<E> removed)
	{
		checkState();
		ensureChanges();
		changes.add(new RangeRemoveChange<E>(idx, removed));
	}

	protected final void notifyRemove(int idx, E removed)
	{
		checkState();
		ensureChanges();
		changes.add(new SingleRemoveChange<E>(idx, removed));
	}

	/**
	 * perm is handed to listeners through getPermutation as given; only a non-empty array makes
	 * the record read as a permutation.
	 */
	protected final void notifyPermutation(int from, int to, int[] perm)
	{
		checkState();
		ensureChanges();
		changes.add(new PermutationChange<E>(from, to, perm));
	}

	protected final void notifyAdd(int idx, E added)
	{

		checkState();
		ensureChanges();
		changes.add(new SingleAddChange<E>(idx, added));

	}

	/**
	 * The added list is reported as given for the range from to to.
	 */
	protected final void notifyAdd(int from, int to, List<E> added)
	{
		checkState();
		ensureChanges();
		changes.add(new RangeAddChange<E>(from, to, added));
	}

	/**
	 * The view index whose getSourceIndex is the given source index, or -1 when no element of the
	 * view comes from it.
	 */
	@Override
	public int getViewIndex(int index)
	{
		// Linear scan that calls getSourceIndex once per view element and returns the first match;
		// for example, if view element 2 came from source index 5, getViewIndex(5) returns 2.
		for (int i = 0; i < size(); i++)
		{
			if (getSourceIndex(i) == index)
			{
				return i;
			}
		}
		return -1;
	}

	protected final void beginNotify()
	{
		// Blocks nest: two beginNotify calls followed by one endNotify deliver nothing yet.
		changeLock++;
	}

	protected final void endNotify()
	{
		changeLock--;
		// Only the outermost endNotify delivers, and only when at least one record was made.
		if (changeLock == 0 && changes != null)
		{
			List<SubChange<E>> localChanges = changes;
			// The field is cleared before firing, so a listener that triggers new notifications
			// starts a fresh list rather than adding to the one being delivered.
			changes = null;
			fireChange(new IterableChange<E>(localChanges, this));
		}
	}

	/**
	 * One recorded step of a change; getTo is the exclusive end of the affected view range, equal
	 * to getFrom for a removal.
	 */
	public static interface SubChange<E>
	{
		/**
		 * Shared zero-length array returned by each record that is not a permutation; a length
		 * other than zero is what IterableChange.toString reads as a permutation.
		 */
		public static final int[] EMPTY_PERM = new int[0];

		public int getFrom();

		public int getTo();

		public int[] getPerm();

		public boolean isUpdated();

		public List<E> getAddedSubList();

		public List<E> getRemoved();
	}

	/**
	 * Returns every value exactly as passed to its constructor, so one record can carry any mix of
	 * range, lists, permutation and update flag.
	 */
	public static final class GenericChange<E> implements SubChange<E>
	{
		private final int from;

		private final int to;

		private final List<E> removed;

		private final List<E> added;

		private final int[] perm;

		private final boolean updated;

		public GenericChange(int from, int to, List<E> added, List<E> removed, int[] perm, boolean updated)
		{
			this.from = from;
			this.to = to;
			this.added = added;
			this.removed = removed;
			this.perm = perm;
			this.updated = updated;
		}

		public int getFrom()
		{
			return from;
		}

		public int getTo()
		{
			return to;
		}

		public int[] getPerm()
		{
			return perm;
		}

		public boolean isUpdated()
		{
			return updated;
		}

		public List<E> getAddedSubList()
		{
			return added;
		}

		public List<E> getRemoved()
		{
			return removed;
		}
	}

	/**
	 * A replacement whose added range and removed list are given separately.
	 */
	public static final class RangeReplaceChange<E> implements SubChange<E>
	{
		private final int from;

		private final int to;

		private final List<E> removed;

		private final List<E> added;

		public RangeReplaceChange(int from, int to, List<E> added, List<E> removed)
		{
			this.from = from;
			this.to = to;
			this.added = added;
			this.removed = removed;
		}

		public int getFrom()
		{
			return from;
		}

		public int getTo()
		{
			return to;
		}

		public int[] getPerm()
		{
			return EMPTY_PERM;
		}

		public boolean isUpdated()
		{
			return false;
		}

		public List<E> getAddedSubList()
		{
			return added;
		}

		public List<E> getRemoved()
		{
			return removed;
		}
	}

	/**
	 * Builds a fresh singleton list on each call to getAddedSubList or getRemoved.
	 */
	public static final class SingleReplaceChange<E> implements SubChange<E>
	{
		private final int index;

		private final E removed;

		private final E added;

		public SingleReplaceChange(int index, E added, E removed)
		{
			this.index = index;
			this.added = added;
			this.removed = removed;
		}

		public int getFrom()
		{
			return index;
		}

		public int getTo()
		{
			return index + 1;
		}

		public int[] getPerm()
		{
			return EMPTY_PERM;
		}

		public boolean isUpdated()
		{
			return false;
		}

		public List<E> getAddedSubList()
		{
			return Collections.singletonList(added);
		}

		public List<E> getRemoved()
		{
			return Collections.singletonList(removed);
		}
	}

	/**
	 * Constructor is private, so within the shown code only notifyAdd creates it; it covers index
	 * to index + 1.
	 */
	public static final class SingleAddChange<E> implements SubChange<E>
	{
		private final int index;

		private final E e;

		private SingleAddChange(int index, E e)
		{
			this.index = index;
			this.e = e;
		}

		public int getFrom()
		{
			return index;
		}

		public int getTo()
		{
			return index + 1;
		}

		public int[] getPerm()
		{
			return EMPTY_PERM;
		}

		public boolean isUpdated()
		{
			return false;
		}

		public List<E> getAddedSubList()
		{
			return Collections.singletonList(e);
		}

		public List<E> getRemoved()
		{
			return Collections.emptyList();
		}
	}

	/**
	 * Covers from to to, with addedSubList reported as the new elements of that range.
	 */
	public static final class RangeAddChange<E> implements SubChange<E>
	{

		private final int from;

		private final int to;

		private final List<E> addedSubList;

		private RangeAddChange(int from, int to, List<E> addedSubList)
		{
			this.from = from;
			this.to = to;
			this.addedSubList = addedSubList;
		}

		public int getFrom()
		{
			return from;
		}

		public int getTo()
		{
			return to;
		}

		public int[] getPerm()
		{
			return EMPTY_PERM;
		}

		public boolean isUpdated()
		{
			return false;
		}

		public List<E> getAddedSubList()
		{
			return addedSubList;
		}

		public List<E> getRemoved()
		{
			return Collections.emptyList();
		}
	}

	/**
	 * A single removal: from and to are both index and getRemoved wraps the element.
	 */
	public static final class SingleRemoveChange<E> implements SubChange<E>
	{

		private final int index;

		private final E e;

		private SingleRemoveChange(int index, E e)
		{
			this.index = index;
			this.e = e;
		}

		public int getFrom()
		{
			return index;
		}

		public int getTo()
		{
			return index;
		}

		public int[] getPerm()
		{
			return EMPTY_PERM;
		}

		public boolean isUpdated()
		{
			return false;
		}

		public List<E> getAddedSubList()
		{
			return Collections.emptyList();
		}

		public List<E> getRemoved()
		{
			return Collections.singletonList(e);
		}
	}

	/**
	 * A removal of several elements starting at index; the range is empty and the list holds them
	 * all.
	 */
	public static final class RangeRemoveChange<E> implements SubChange<E>
	{

		private final int index;

		private final List<E> removed;

		private RangeRemoveChange(int index, List<E> removed)
		{
			this.index = index;
			this.removed = removed;
		}

		public int getFrom()
		{
			return index;
		}

		public int getTo()
		{
			return index;
		}

		public int[] getPerm()
		{
			return EMPTY_PERM;
		}

		public boolean isUpdated()
		{
			return false;
		}

		public List<E> getAddedSubList()
		{
			return Collections.emptyList();
		}

		public List<E> getRemoved()
		{
			return removed;
		}
	}

	/**
	 * Marks from to to as updated in place, with no elements added or removed.
	 */
	public static final class RangeUpdateChange<E> implements SubChange<E>
	{

		private final int from;

		private final int to;

		private RangeUpdateChange(int from, int to)
		{
			this.from = from;
			this.to = to;
		}

		public int getFrom()
		{
			return from;
		}

		public int getTo()
		{
			return to;
		}

		public int[] getPerm()
		{
			return EMPTY_PERM;
		}

		public boolean isUpdated()
		{
			return true;
		}

		public List<E> getAddedSubList()
		{
			return Collections.emptyList();
		}

		public List<E> getRemoved()
		{
			return Collections.emptyList();
		}
	}

	/**
	 * Update of the single element at index, covering index to index + 1.
	 */
	public static final class SingleUpdateChange<E> implements SubChange<E>
	{

		private final int index;

		private SingleUpdateChange(int index)
		{
			this.index = index;
		}

		public int getFrom()
		{
			return index;
		}

		public int getTo()
		{
			return index + 1;
		}

		public int[] getPerm()
		{
			return EMPTY_PERM;
		}

		public boolean isUpdated()
		{
			return true;
		}

		public List<E> getAddedSubList()
		{
			return Collections.emptyList();
		}

		public List<E> getRemoved()
		{
			return Collections.emptyList();
		}
	}

	/**
	 * The only record kind that returns a non-empty permutation.
	 */
	public static final class PermutationChange<E> implements SubChange<E>
	{

		private final int from;

		private final int to;

		private final int[] perm;

		private PermutationChange(int from, int to, int[] perm)
		{
			this.from = from;
			this.to = to;
			this.perm = perm;
		}

		public int getFrom()
		{
			return from;
		}

		public int getTo()
		{
			return to;
		}

		public int[] getPerm()
		{
			return perm;
		}

		public boolean isUpdated()
		{
			return false;
		}

		public List<E> getAddedSubList()
		{
			return Collections.emptyList();
		}

		public List<E> getRemoved()
		{
			return Collections.emptyList();
		}
	}

	/**
	 * Exposes the record list through the JavaFX Change API: a cursor picks the current record and
	 * every accessor reads from it.
	 */
	public static class IterableChange<E> extends ListChangeListener.Change<E>
	{

		private final List<SubChange<E>> changes;

		/**
		 * Stays at -1 until the first next() call; accessors throw while it is there.
		 */
		private int cursor = -1;

		public IterableChange(List<SubChange<E>> changes, ObservableList<E> list)
		{
			super(list);
			this.changes = changes;
		}

		@Override
		public boolean next()
		{
			// The cursor moves only when another record exists; with two records, next returns
			// true, true, false and the cursor stays at 1.
			if (cursor + 1 < changes.size())
			{
				cursor++;
				return true;
			}
			return false;
		}

		@Override
		public void reset()
		{
			// Moves back to the start so listeners can make a second pass over the same records.
			cursor = -1;
		}

		@Override
		public int getFrom()
		{
			checkState();
			return changes.get(cursor).getFrom();
		}

		@Override
		public int getTo()
		{
			checkState();
			return changes.get(cursor).getTo();
		}

		@Override
		public List<E> getRemoved()
		{
			checkState();
			return changes.get(cursor).getRemoved();
		}

		@Override
		protected int[] getPermutation()
		{
			// An empty array here makes the standard wasPermutated report false for the record.
			checkState();
			return changes.get(cursor).getPerm();
		}

		@Override
		public boolean wasUpdated()
		{
			checkState();
			return changes.get(cursor).isUpdated();
		}

		@Override
		public List<E> getAddedSubList()
		{
			checkState();
			return changes.get(cursor).getAddedSubList();
		}

		private void checkState()
		{
			if (cursor == -1)
			{
				throw new IllegalStateException("Invalid Change state: next() must be called before inspecting the Change.");
			}
		}

		@Override
		public String toString()
		{
			StringBuilder b = new StringBuilder();
			b.append("{ ");
			for (int c = 0; c < changes.size(); c++)
			{
				// Tests are ordered permutation, then update, then add/remove, so a record is
				// printed as only one of these kinds.
				if (changes.get(c).getPerm().length != 0)
				{
					b.append(ChangeHelper.permChangeToString(changes.get(c).getPerm()));
				}
				else if (changes.get(c).isUpdated())
				{
					b.append(ChangeHelper.updateChangeToString(changes.get(c).getFrom(), changes.get(c).getTo()));
				}
				else
				{
					b.append(addRemoveChangeToString2(changes.get(c).getFrom(), changes.get(c).getTo(), changes.get(c)
							.getAddedSubList(), changes.get(c).getRemoved()));
				}
				// Separator goes between records only, never after the last.
				if (c != changes.size() - 1)
				{
					b.append(", ");
				}
			}
			b.append(" }");
			return b.toString();
		}

		/**
		 * Formats one add/remove record. Examples: removed empty, added [b], from 3 gives "[b]
		 * added at 3"; removed [a], from 3 and to 3 gives "[a] removed at 3"; removed [a], added
		 * [b], from 3 and to 4 gives "[a] replaced by [b] at 3".
		 */
		public static String addRemoveChangeToString2(int from, int to, List<?> added, List<?> removed)
		{
			StringBuilder b = new StringBuilder();
			if (removed.isEmpty())
			{
				b.append(added);
				b.append(" added at ").append(from);
			}
			else
			{
				b.append(removed);
				if (from == to)
				{
					b.append(" removed at ").append(from);
				}
				else
				{
					b.append(" replaced by ");
					b.append(added);
					b.append(" at ").append(from);
				}
			}
			return b.toString();
		}
	}
}
