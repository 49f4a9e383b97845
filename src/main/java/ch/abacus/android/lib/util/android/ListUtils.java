/*
 * Helpers for list widgets that refresh visible rows in place, read and set checked items, and
 * choose a selection with fallbacks. The refresh helpers re-run the adapter's getView on the row's
 * existing child view, so only rows currently on screen are touched.
 */
package ch.abacus.android.lib.util.android;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.abacus.android.lib.widget.ItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class ListUtils
{
	private static final String TAG = ListUtils.class.getName();

	public interface ListViewItemFilter
	{
		public boolean accept(int position, Object item);
	}

	/**
	 * Rebinds one row if it is visible and returns whether it was. The child index is relative to
	 * the first visible row, e.g. first visible 10 and position 12 use child 2.
	 */
	public static boolean updateListViewPosition(ListView listView, int position)
	{
		int firstPos = listView.getFirstVisiblePosition();
		int lastPos = listView.getLastVisiblePosition();
		if (firstPos <= position && position <= lastPos)
		{
			View view = listView.getChildAt(position - firstPos);
			listView.getAdapter().getView(position, view, listView);
			return true;
		}
		return false;
	}

	/**
	 * Matches the item by identity (==), not equals, among visible rows only, and rebinds the
	 * first match.
	 */
	public static boolean updateListViewItem(ListView listView, Object item)
	{
		int firstPos = listView.getFirstVisiblePosition();
		int firstTest = listView.getFirstVisiblePosition();
		int lastTest = listView.getLastVisiblePosition();
		for (int i = firstTest; i <= lastTest; ++i)
		{
			if (item == listView.getItemAtPosition(i))
			{
				View view = listView.getChildAt(i - firstPos);
				listView.getAdapter().getView(i, view, listView);
				return true;
			}
		}
		return false;
	}

	public static List<Object> getCheckedItems(ListView listView)
	{
		ArrayList<Object> result = new ArrayList<Object>();
		SparseBooleanArray resultTest = listView.getCheckedItemPositions();
		result.ensureCapacity(resultTest.size());
		// The checked-positions array can hold false entries and positions past the current count;
		// both are skipped.
		for (int i = 0; i < resultTest.size(); ++i)
		{
			int pos = resultTest.keyAt(i);
			if (resultTest.valueAt(i) && pos < listView.getCount())
			{
				result.add(listView.getItemAtPosition(pos));
			}
		}
		return result;
	}

	public static <T> void setCheckedItems(	ListView listView,
											Collection<? extends T> items,
											Comparator<T> cmp)
	{
		ListAdapter adapter = listView.getAdapter();
		// Every row is set, so rows not in items are unchecked. With a comparator a row matches on
		// identity or compare == 0, with the item cast to T unchecked; without one,
		// Collection.contains decides.
		if (cmp != null)
		{
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				Object item = adapter.getItem(i);
				boolean checked = false;
				for (T stored : items)
				{
					if (item == stored || cmp.compare((T) item, stored) == 0)
					{
						checked = true;
						break;
					}
				}
				listView.setItemChecked(i, checked);
			}
		}
		else
		{
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				listView.setItemChecked(i, items.contains(adapter.getItem(i)));
			}
		}
	}

	// Selects the item, else the default item, else the first null entry, else the first entry
	public static <T> void setCheckedItem(	AdapterView listView,
											T item,
											T defaultItem,
											Comparator<T> cmp)
	{
		Adapter adapter = listView.getAdapter();
		if (adapter == null)
		{
			Log.e(TAG, "Adapter is null");
			return;
		}
		// First indices of the item, the default item and a null entry, each -1 until found. The
		// loop stops at the first item match, which wins over both fallbacks.
		int select = -1;
		int select2 = -1;
		int selectnull = -1;
		if (cmp != null)
		{
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				Object test = adapter.getItem(i);
				if (selectnull < 0 && test == null)
				{
					selectnull = i;
				}
				if (select2 < 0 && (test == defaultItem || cmp.compare((T) test, defaultItem) == 0))
				{
					select2 = i;
				}
				if (test == item || cmp.compare((T) test, item) == 0)
				{
					select = i;
					break;
				}
			}
		}
		else
		{
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				Object test = adapter.getItem(i);
				if (selectnull < 0 && test == null)
				{
					selectnull = i;
				}
				if (select2 < 0 &&
						(test == defaultItem || (test != null && test.equals(defaultItem))))
				{
					select2 = i;
				}
				if (test == item || (test != null && test.equals(item)))
				{
					select = i;
					break;
				}
			}
		}
		if (select >= 0)
		{
			listView.setSelection(select);
		}
		else if (select2 >= 0)
		{
			listView.setSelection(select2);
		}
		else if (selectnull >= 0)
		{
			listView.setSelection(selectnull);
		}
		else if (listView.getCount() > 0)
		{
			listView.setSelection(0);
		}
	}

	/**
	 * A null item is replaced by defaultItem before it reaches the adapter.
	 */
	public static <Item> void setItem(ItemView.Adapter<Item> adapter,
										Item item,
										Item defaultItem)
	{
		adapter.setItem((item == null) ? defaultItem : item);
	}

	/**
	 * Rebinds each visible row the filter accepts and returns how many were rebound, 0 when none.
	 */
	public static int updateListViewConditional(ListView listView, ListViewItemFilter filter)
	{
		int firstPos = listView.getFirstVisiblePosition();
		int firstTest = listView.getFirstVisiblePosition();
		int lastTest = listView.getLastVisiblePosition();
		int update = 0;
		for (int i = firstTest; i <= lastTest; ++i)
		{
			if (filter.accept(i, listView.getItemAtPosition(i)))
			{
				View view = listView.getChildAt(i - firstPos);
				listView.getAdapter().getView(i, view, listView);
				update++;
			}
		}
		return update;
	}
}
