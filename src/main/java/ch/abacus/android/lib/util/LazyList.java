package ch.abacus.android.lib.util;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.AbstractList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An abstract java.util.List, typically to be used for large lists or lists that require a great deal of computation to be fetched
 * from a data source (for example over network). A subclass has to implement the abstract load method, which maps
 * an integer position to an object of type T.
 */

public abstract class LazyList<T> extends AbstractList<T> {

	/**
	 * Null when initialCapacity is not positive; then every get calls load directly with no
	 * caching.
	 */
	private final LoadingCache<Integer, T> cache;

	/**
	 * cacheExpirationTimeInHours is read in cacheTimeUnit, not necessarily hours.
	 */
	public LazyList(int initialCapacity, int maxSize, int concurrencyLevel, int cacheExpirationTimeInHours, TimeUnit cacheTimeUnit) {
		if(initialCapacity > 0) {
			cache = CacheBuilder.newBuilder()
					.initialCapacity(initialCapacity)
					.maximumSize(maxSize)
					.concurrencyLevel(concurrencyLevel)
					.expireAfterWrite(cacheExpirationTimeInHours, cacheTimeUnit)
					.build(new CacheLoader<Integer, T>() {
						@Override
						public T load(Integer key) {
							return LazyList.this.load(key);
						}
					});
		}
		else {
			cache = null;
		}
	}

	/**
	 * Maps the index position in the list to the corresponding object implementation of T.
	 *
	 * @param index zero based item position that should be fetched
	 * @return object implementation of T
	 */
	protected abstract T load(int index);

	@Override
	public T get(int index) {
		try {
			// Cached values expire after write and may be dropped at maxSize, so load can run
			// again for the same index.
			return cache != null ? cache.get(index) : load(index);
		} catch (ExecutionException e) {
			// Wraps the loader failure in an unchecked exception.
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Drops all cached items so the next get reloads from load.
	 */
	public void evict() {
		if(cache != null) {
			cache.invalidateAll();
		}
	}

}
