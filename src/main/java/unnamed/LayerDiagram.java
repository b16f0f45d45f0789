package unnamed;

import com.vellelia.myerp.billform.classicgraph.DefaultElementFacade;
import com.vellelia.myerp.billform.classicgraph.diagram.BaseDiagram;

public final class LayerDiagram extends BaseDiagram {
	static LayerDiagram instance;

	/**
	 * One entry: type 29, the layer item node of a multi-level dictionary, with a 24-pixel icon.
	 */
	LayerDiagram() {
		this.vTypeEntry = new Object[][] { { Integer.valueOf(29), "LayerItem",
				"多层字典项",
				DefaultElementFacade.getInstance().getElementIcon(29, 24) } };
	}
}
