/*
 * Exposes a cursor's rows as a lazily loaded list: size is the cursor's row count, and each
 * element is built by moving the cursor to its index and passing it to the subclass's
 * load(Cursor). close() closes the cursor once, and afterwards size is 0.
 */
package ch.abacus.android.lib.util.android;

import android.database.Cursor;

import ch.abacus.android.lib.util.LazyList;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

public abstract class LazyCursorList<T>
		extends LazyList<T>
		implements Closeable
{
	protected Cursor cursor;

	public LazyCursorList(Cursor cursor)
	{
		super(0, 0, 0, 0, null);
		this.cursor = cursor;
	}
	
	public LazyCursorList(	Cursor cursor,
							int CachSize1,
							int CachSize2,
							int CachSize3,
							int threshold,
							TimeUnit keepAliveTimeUnit)
	{
		super(	CachSize1,
				CachSize2,
				CachSize3,
				threshold,
				keepAliveTimeUnit);
		this.cursor = cursor;
	}

	@Override
	public int size()
	{
		return (cursor != null) ? cursor.getCount() : 0;
	}

	@Override
	protected T load(int index)
	{
		cursor.moveToPosition(index);
		return load(cursor);
	}

	protected abstract T load(Cursor cursor);

	@Override
	public void close()
	{
		// Nulling the field makes a second close a no-op.
		if (cursor != null)
		{
			cursor.close();
			cursor = null;
		}
	}
}
