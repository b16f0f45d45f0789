package com.vellelia.myerp.io;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.util.Collection;

/**
 * A session that writes imported bill forms into a data source: open, write, commit, close.
 */
public interface BKSession {
	public void openSession(Env productEnv);

	public void write(IBillViewer billViewer, int recordNo, Collection billForms);

	public void commit();

	public void closeSession();
}
