/*
 * Holds one LRU cache per kind of guide request, shared through a lazily made singleton. Each
 * cache maps a string key to any object and is handed out as is, so every caller reads and puts
 * into the same instance. Sizes are counts of entries, because LruCache's default sizeOf counts
 * each entry as 1.
 */
package com.fenrovex.urc.epg;

import android.util.LruCache;

/**
 * The caches of the guide's requests, one per kind of request.
 */
public class EpgUrls {

	private static EpgUrls instance_ = null;

	protected final LruCache<String, Object> guideCache_ = new LruCache<String, Object>(16);
	protected final LruCache<String, Object> channelLogoCache_ = new LruCache<String, Object>(64);
	/**
	 * Holds one entry, so a put with a new key evicts the previous one; the genre cache works the
	 * same way.
	 */
	protected final LruCache<String, Object> dateRangeCache_ = new LruCache<String, Object>(1);
	protected final LruCache<String, Object> showcardCache_ = new LruCache<String, Object>(32);
	protected final LruCache<String, Object> showcardImageCache_ = new LruCache<String, Object>(32);
	protected final LruCache<String, Object> genreCache_ = new LruCache<String, Object>(1);
	protected final LruCache<String, Object> genreImageCache_ = new LruCache<String, Object>(32);
	protected final LruCache<String, Object> searchCache_ = new LruCache<String, Object>(16);

	/**
	 * synchronized so two first calls cannot make two instances.
	 */
	public static synchronized EpgUrls getInstance() {
		if (instance_ == null) {
			instance_ = new EpgUrls();
		}
		return instance_;
	}

	public LruCache<String, Object> getGuideCache() {
		return guideCache_;
	}

	public LruCache<String, Object> getChannelLogoCache() {
		return channelLogoCache_;
	}

	public LruCache<String, Object> getDateRangeCache() {
		return dateRangeCache_;
	}

	public LruCache<String, Object> getShowcardCache() {
		return showcardCache_;
	}

	public LruCache<String, Object> getShowcardImageCache() {
		return showcardImageCache_;
	}

	public LruCache<String, Object> getGenreCache() {
		return genreCache_;
	}

	public LruCache<String, Object> getGenreImageCache() {
		return genreImageCache_;
	}

	public LruCache<String, Object> getSearchCache() {
		return searchCache_;
	}
}
