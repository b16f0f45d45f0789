/*
 * Request adapter backed by two maps. The session-data map is wrapped once into an HttpSession by
 * SessionUtil in the constructor, and the other map holds request attributes. Parameters are read
 * from that same attribute map, so setAttribute also decides what getParameter returns.
 */
package unnamed;

import com.vellelia.myerp.com.web.SessionUtil;
import com.vellelia.myerp.mid.web.util.RequestAdapter;

import java.util.Map;

import javax.servlet.http.HttpSession;

public final class MapRequest extends RequestAdapter {
    private HttpSession session;
    private Map sessionData;
    private Map attributes;

    public MapRequest(Map sessionData, Map attributes) {
        this.sessionData = sessionData;
        this.attributes = attributes;
        this.session = SessionUtil.createHttpSession(this.sessionData);
    }

    @Override
    public final HttpSession getSession() {
        return this.session;
    }

    @Override
    public final void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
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
    public final String getParameter(String name) {
        Object value;
        // Non-string values are converted with toString, and a missing key gives null.
        return (value = this.attributes.get(name)) == null ? null : value.toString();
    }

    @Override
    public final String getCharacterEncoding() {
        // Encoding and protocol are fixed strings, independent of any input.
        return "UTF-8";
    }

    @Override
    public final String getProtocol() {
        return "yigo:///";
    }
}
