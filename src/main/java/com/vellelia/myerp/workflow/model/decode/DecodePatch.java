/*
 * Optional correction to a decoded workflow; DefaultDecode calls doPatch only when needPatch
 * returns true.
 */
package com.vellelia.myerp.workflow.model.decode;

import com.vellelia.myerp.workflow.model.WorkFlow;

import org.w3c.dom.Element;

public interface DecodePatch {
	public void doPatch(Element element, WorkFlow workflow);
	public boolean needPatch(Element element, WorkFlow workflow);

}
