package com.vellelia.myerp.common.intf;

/**
 * A dictionary item held by an IDicCacheManager.
 */
public interface IDicCacheItem {
}
