/*
 * Receives button clicks as a group ID and item code pair.
 */
package com.vellelia.myerp.billform.exgraph.tool;

public interface IToogleButtonCallback {

	public void fireButtonClick(int pGroupID, int pCode);

}
