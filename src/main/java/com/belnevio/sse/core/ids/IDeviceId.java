package com.belnevio.sse.core.ids;

/** One device identifier: read fresh, or from the cache that the last read filled. */
public interface IDeviceId {
    /** The key under which the identifier is stored. */
    String getStorageKey();

    String id();

    String idOrNull();

    String idFromCache();

    String idFromCacheOrNull();
}
