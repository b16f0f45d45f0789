/*
 * Sets the "checked" flag on a JSON tree node from the state of a rights tree node. When excludeWF
 * is set, the flag carries the node's exclude state and is written only for nodes that would
 * otherwise be checked. Without excludeWF, the flag is the checked state itself.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billui.rights2.RightDicTreeModules2;
import com.vellelia.myerp.billui.rights2.RightTreeModules;
import com.vellelia.myerp.billui.rights2.RightTreeNodeModules;

import net.sf.json.JSONObject;

public class WebRightUtil {
	public static void rightTreeNodeCheckedJson(RightTreeModules rightTM, RightTreeNodeModules rightTNM, JSONObject node, boolean excludeWF) {
		final boolean subYWQX = RightTreeModules.isSubYWQX(rightTNM);
		// Sub-YWQX nodes and nodes without a check get no flag at all, so the JSON node keeps
		// whatever it had.
		if(!subYWQX && RightTreeModules.hasCheck(rightTNM))
		{
			if(excludeWF)
			{
				if(rightTNM.isHasRight())
				{
					node.put("checked", rightTNM.isExclude());
				}
			}
			else
			{
				node.put("checked", rightTNM.isHasRight());
			}
		}
	}

	public static void dicTreeNodeCheckedJson(RightDicTreeModules2 rightTM, RightTreeNodeModules rightTNM, JSONObject node, boolean excludeWF) {
		rightTM.expandPath(rightTNM.getPath());
		State state = rightTM.getNodeSelectionState(rightTNM);
		
		// A node that is not selected itself but has a selected child still counts as checked.
		final boolean checked = state == State.SELECTED || state == State.NOT_SELECTED_CHILD_SELECTED;
		if(excludeWF)
		{
			if(checked)
			{
				node.put("checked", rightTNM.isExclude());
			}
		}
		else
		{
			node.put("checked", checked);
		}
	}
}
