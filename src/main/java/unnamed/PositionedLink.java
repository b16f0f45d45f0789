/*
 * Graph link between two nodes that reports link type 1 and empty facade text. It starts with
 * three properties: TrgNode and Position as empty strings and BrokenLine as false.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;

public final class PositionedLink extends BaseLink {
	public PositionedLink(BaseAbstractNode src, BaseAbstractNode trg) {
		super(src, trg);
		initProperties(new Object[][] { { "TrgNode", "" }, { "BrokenLine", false }, { "Position", "" } });
	}

	@Override
	public final int getLinkType() {
		return 1;
	}

	@Override
	public final String getFacadeInfo() {
		return "";
	}
}
