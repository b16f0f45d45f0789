/*
 * Edits the XML text of a layer data relation. Saving goes through the designer's diff save on the
 * relation pane's design pane, and validation parses the text and maps it onto a relation object.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

final class LayerRelationEditor extends LayerEditorBase {

	private DataRelationPane layerNode;

	LayerRelationEditor(DataRelationPane layerTreeNode) {
		this.layerNode = layerTreeNode;
	}

	@Override
	protected final void saveDesign() {
		DesignerUtil.saveDesignDiff(this.layerNode.designPanel
				.getDesignPane(), this);
	}

	// 校验编辑内容是否为合法的关系定义 XML
	@Override
	protected final boolean validateInput(boolean b) {
		LayerMetaLinkedRelation layerMetaLinkedRelation = null;
		String s = this.getXmlText();
		Document document = null;
		// If parsing fails, the parser's message is shown in a dialog, focus returns to the editor
		// component and the input is rejected.
		try {
			document = UtilXml.XmlString2Document(s);
		} catch (Throwable e) {
			JOptionPane.showConfirmDialog(null, "不符合xml 语法 \n"
					+ e.getMessage(), "", JOptionPane.DEFAULT_OPTION);
			this.editor.toFocusComponent().requestFocus();
			return false;
		}
		// The stored relation supplies only the parent item for a fresh relation object. The
		// document's properties are read into that object as a check and the object is then
		// dropped, so validation changes no stored relation.
		LayerMetaLinkedRelation storedRelation = null;
		storedRelation = BillUIHelp
				.getLayerRelation(this.layerNode.relationKey);
		layerMetaLinkedRelation = new LayerMetaLinkedRelation(
				storedRelation.getParentItem());
		XMLPropertyBag.readProperties(document, "LayerMetaRelation", document
				.getDocumentElement(), layerMetaLinkedRelation, 0);
		return true;
	}

	/**
	 * Has nothing to release.
	 */
	@Override
	protected final void cleanup() {
	}
}
