package unnamed;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseCreateNodeCmd;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.billmeta.layer.type.ELayerSourceType;

import java.awt.Point;

/**
 * Creates a layer item in the swim lane under the drop point. The dictionary chosen in
 * DictionarySelectDialog fills nodeCode (its caption), typeCode (its key) and nodeKind (the show
 * type) before the command runs.
 */
final class CreateSwimLaneNodeCmd extends BaseCreateNodeCmd {
	String nodeCode = "";

	String typeCode = "";

	String nodeKind = "NORMAL";

	CreateSwimLaneNodeCmd(ModelMainDrawPane mainDrawPane, IDiagramType type, int index, int x, int y) {
		super(mainDrawPane, type, index, x, y);
	}

	@Override
	public final BaseAbstractNode createNodeInstance() {
		BaseSwimLineUnit unit = this.mainDrawPane.getModel().getSwimLineUnitAt(new Point(this.x, this.y));
		// Outside every lane no node is made.
		if (unit == null) {
			return null;
		}

		int newElementType = this.type.getID(this.index);
		String key = this.mainDrawPane.getDesignPane().applyNewNodeName(this.type, this.index, newElementType);
		LayerItemNode node = LayerItemNode.create(unit.getIndex(), key, this.nodeCode, ELayerSourceType.DICT.toString(),
				this.typeCode, this.nodeKind, this.mainDrawPane.getModel().orientation, false, false, "");
		node.setID(this.mainDrawPane.getDesignPane().applyNewID(false));
		node.setStartX(this.x - 20);
		node.setStartY(this.y - 20);
		return node;
	}
}
