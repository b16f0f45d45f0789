/*
 * Provides an undoable command that replaces the relation shown in the active relation designer
 * with one parsed from the XML in the description panel. The relation displayed before the change
 * is kept so that undo can redraw it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import org.w3c.dom.Document;

public final class LinkedRelationCmd implements IBaseCmd {
	private LayerMetaLinkedRelation oldRelation;

	@Override
	public boolean doCmd() throws Throwable {
		DataRelationPane dataRelationPane = (DataRelationPane) PerspectiveManager.instance
				.getActivePane();
		LayerRelationDesignerPane relationDesignerPane = (LayerRelationDesignerPane) dataRelationPane
				.getDesignPanel().getDesignPane();
		// The snapshot must be taken before the redraw, because undoCmd has no other way to
		// restore the earlier relation.
		this.oldRelation = relationDesignerPane.buildRelation();

		Document document = UtilXml.XmlString2Document(dataRelationPane
				.getDescPanel().getValue());
		// The new relation reuses the old key and caption, and its other properties come from the
		// "LayerMetaRelation" XML.
		LayerMetaLinkedRelation relation = new LayerMetaLinkedRelation(
				this.oldRelation.getKey(), this.oldRelation.Caption);
		XMLPropertyBag.readProperties(document, "LayerMetaRelation",
				document.getDocumentElement(), relation, 0);

		relationDesignerPane.drawRelation(relation);
		return true;
	}

	@Override
	public boolean undoCmd() {
		((LayerRelationDesignerPane) PerspectiveManager.instance
				.getCurrentDesignPane()).drawRelation(this.oldRelation);
		return true;
	}
}
