/*
 * A diagram type that registers a single entry: type 1, "Transition", with a link icon at size 24.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.DefaultElementFacade;
import com.vellelia.myerp.billform.classicgraph.diagram.BaseDiagram;

public final class TransitionDiagram extends BaseDiagram {
	static TransitionDiagram instance;

	TransitionDiagram() {
		this.vTypeEntry = new Object[][] { { Integer.valueOf(1), "Transition",
				"工作流程图连接线",
				DefaultElementFacade.getInstance().getLinkIcon(1, 24) } };
	}
}
