/*
 * A diagram palette for workflow links, created on the first getInstance call. It registers one
 * entry type: id 1, "Transition", with the 24-size link icon for that id.
 */
package com.vellelia.myerp.billui.bpm.workflow;

import com.vellelia.myerp.billform.classicgraph.DefaultElementFacade;
import com.vellelia.myerp.billform.classicgraph.diagram.BaseDiagram;

public class WFLinkDiagram extends BaseDiagram {
	private static WFLinkDiagram INSTANCE;

	private WFLinkDiagram() {
		vTypeEntry = new Object[][] { new Object[] { Integer.valueOf(1), "Transition", "工作流程图连接线",
				DefaultElementFacade.getInstance().getLinkIcon(1, 24) } };
	}

	public static WFLinkDiagram getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new WFLinkDiagram();
		}
		return INSTANCE;
	}
}
