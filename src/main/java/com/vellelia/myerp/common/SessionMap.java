package com.vellelia.myerp.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that records when each key was last read or written (in sessions, key to milliseconds)
 * and, at most once a minute when a value is put, removes the keys a subclass judges overtime.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class SessionMap extends HashMap {
	private static final long serialVersionUID = 1L;

	private static final long CLOSE_INTERVAL = 60 * 1000;

	protected Map<String, Long> sessions = new HashMap<String, Long>();

	private long lastClose = System.currentTimeMillis();

	protected abstract boolean isOverTime(String key);

	protected long getLastVisit(String key) {
		synchronized (sessions) {
			Long time = sessions.get(key);
			return time == null ? 0 : time.longValue();
		}
	}

	private void visit(Object key) {
		synchronized (sessions) {
			sessions.put("" + key, Long.valueOf(System.currentTimeMillis()));
		}
	}

	/**
	 * Removes every key whose isOverTime is true, through remove.
	 */
	protected void closeOvertime() {
		List<String> keys;
		synchronized (sessions) {
			keys = new ArrayList<String>(sessions.keySet());
		}
		for (String key : keys) {
			if (isOverTime(key)) {
				remove(key);
			}
		}
	}

	@Override
	public Object get(Object key) {
		Object value = super.get(key);
		if (value != null) {
			visit(key);
		}
		return value;
	}

	@Override
	public Object put(Object key, Object value) {
		long now = System.currentTimeMillis();
		if (now - lastClose > CLOSE_INTERVAL) {
			lastClose = now;
			closeOvertime();
		}
		Object old = super.put(key, value);
		visit(key);
		return old;
	}

	@Override
	public Object remove(Object key) {
		Object value = super.remove(key);
		synchronized (sessions) {
			sessions.remove("" + key);
		}
		return value;
	}

	@Override
	public void clear() {
		super.clear();
		synchronized (sessions) {
			sessions.clear();
		}
	}
}
