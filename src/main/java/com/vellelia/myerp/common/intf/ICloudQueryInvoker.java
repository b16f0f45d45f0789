package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;

/**
 * Query side of the search index service, set with the "intf.ICloudQueryInvoker" key.
 */
public interface ICloudQueryInvoker {

	/**
	 * Runs a search. args holds the query (JSON) and the request id, optionally the path of the
	 * result key. When direct is false the results are fetched later with invokeQueryResults.
	 */
	public String invokeSearchIndex(Env env, Object[] args, boolean direct);

	/** Results of an earlier search started with direct false. */
	public String invokeQueryResults(Env env, String requestId);
}
