/*
 * Contract for turning a bill viewer's state into JSON for the web client. It covers a full
 * snapshot, a diff against JSON sent earlier, and a diff between two rights-tree arrays. It also
 * gives the raw or display text of one cell, addressed by table, row and column index.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public abstract interface IBillViewer2JsonImpl {
	public abstract JSONObject billViewer2Json(IContext context, IBillViewer billViewer);

	public abstract JSONObject getDiff(IContext context, IBillViewer billViewer,
			JSONObject json);

	public abstract JSONArray getDiff4RightTree(IContext context, JSONArray oldTree,
			JSONArray newTree);

	public abstract String getCellValue(IBillViewer billViewer, int tableIndex, int rowIndex, int columnIndex,
			ArrayList list);

	public abstract String getCellDisplayValue(IBillViewer billViewer, int tableIndex, int rowIndex,
			int columnIndex, ArrayList list);
}
