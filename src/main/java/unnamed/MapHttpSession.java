/*
 * HttpSession backed by a plain Map, with attribute get, set and remove going straight to the map.
 * The session id is the current thread's name, so the same object reports different ids on
 * different threads. Every other member returns null, zero or false, or does nothing; attribute
 * names cannot be listed and invalidate has no effect.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public final class MapHttpSession implements HttpSession {
    /**
     * The map is held as given, so writes through this session are visible to whoever else holds
     * it.
     */
    private Map attributes;

    public MapHttpSession(Map attributes) {
        this.attributes = attributes;
    }

    @Override
    public final String getId() {
        return Thread.currentThread().getName();
    }

    @Override
    public final Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    @Override
    public final void removeAttribute(String name) {
        this.attributes.remove(name);
    }

    @Override
    public final void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    public final Enumeration getAttributeNames() {
        return null;
    }

    public final long getCreationTime() {
        return 0L;
    }

    public final long getLastAccessedTime() {
        return 0L;
    }

    /**
     * Always reports zero, and setMaxInactiveInterval ignores its argument.
     */
    @Override
    public final int getMaxInactiveInterval() {
        return 0;
    }

    public final ServletContext getServletContext() {
        return null;
    }

    public final HttpSessionContext getSessionContext() {
        return null;
    }

    public final void invalidate() {
    }

    public final boolean isNew() {
        return false;
    }

    /**
     * The value methods never touch the attribute map, so getValue does not see what setAttribute
     * stored.
     */
    public final Object getValue(String name) {
        return null;
    }

    public final String[] getValueNames() {
        return null;
    }

    public final void putValue(String name, Object value) {
    }

    public final void removeValue(String name) {
    }

    @Override
    public final void setMaxInactiveInterval(int interval) {
    }
}
