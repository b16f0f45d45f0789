/*
 * Concurrent map holding the provider's WebClient entries keyed by client ID.
 */
package com.vellelia.myerp.mid.web.billui;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：WebClient的缓存管理<br>
 */
class WebClientCache extends ConcurrentHashMap {
	public WebClientCache(int i, float f) {
		super(i, f);
	}
}
