package unnamed;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.mid.dispatch.TransUtil;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Base of the contexts that run without a servlet request: connections handed over by addConn are
 * closed with the context, parameters and output have nowhere to go.
 */
public abstract class BaseContext implements IContext {
	private ArrayList<Connection> conns = null;
	private int connectionCount = 0;

	public void addConn(Connection conn) {
		if (conn == null) {
			return;
		}
		if (this.conns == null) {
			this.conns = new ArrayList<Connection>();
		}
		this.conns.add(conn);
	}

	public boolean isCloseImmd() {
		return false;
	}

	/**
	 * Closes the connections handed over by addConn; a failing close is printed and the rest are
	 * still closed.
	 */
	public void close() {
		if (this.conns != null) {
			for (int i = 0; i < this.conns.size(); ++i) {
				try {
					this.conns.get(i).close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			this.conns = null;
		}
	}

	public void cleanState() {
	}

	public void setParameter(String name, Object value) {
	}

	public String getURLParams() {
		return null;
	}

	public void write(final byte[] data) throws Throwable {
	}

	public void write(final Object data) throws Throwable {
	}

	public String T(String key) {
		return TransUtil.T(this.getEnv(), key);
	}

	/**
	 * Adds step to the count of connections opened for this context and returns the new count;
	 * step 0 only reads it.
	 */
	public synchronized int countConnection(int step) {
		this.connectionCount += step;
		return this.connectionCount;
	}
}
