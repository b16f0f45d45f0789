/*
 * Design pane for one data relation, named by the resource key with a fixed prefix removed. It
 * builds a relation designer, loaded either from the stored relation or from the RelationParams
 * passed as source. It also builds an editor that shows the relation as XML text. The XML is taken
 * from the designer when BillTableActions holds the key, and from the config file otherwise. The
 * same membership test also makes the pane report itself as modified.
 */
package unnamed;

import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.XmlUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

import org.w3c.dom.Element;

public final class DataRelationPane extends AbstractDesignPane {

	String relationKey = "";
	private String caption = "";
	Object source = null;

	public DataRelationPane(String resourceKey, Object source) {
		String prefix = "#DataRelation#";
		// The prefix is removed by its length only, so "#DataRelation#Order" gives "Order". A key
		// shorter than the prefix throws StringIndexOutOfBoundsException.
		this.relationKey = resourceKey.substring(prefix.length());
		this.source = source;
		this.mode = 1;
		refreshDesignerConfig();
		this.modeOrder = new int[] { 1, 2 };
		this.initPanel();
	}

	@Override
	public boolean canSave() {
		IDesignPane pane = designPanel.getDesignPane();
		// Saving is handed to the designer pane, and success is always reported.
		pane.save();

		return true;
	}

	@Override
	public DesignPaneWrapper createDesignPanel() {
		// Source must be null or a RelationParams; any other type makes this cast throw
		// ClassCastException.
		RelationParams src = (RelationParams) this.source;
		if (src == null)
			this.caption = LayerMetaHolder.getMetaData().getLayerRelations()
					.Item(this.relationKey).Caption;
		else
			this.caption = src.captionSrc;

		LayerRelationDesignerPane pane = new LayerRelationDesignerPane(this.relationKey, this.caption);
		refreshDesignerConfig();
		if (src == null) {
			pane.loadRelation(this.relationKey);
		} else {
			// Only mode 1 loads a relation, from src.key; every other mode leaves the designer
			// unloaded.
			int mode = src.mode;
			if (mode != 0)
				if (mode == 1)
					pane.loadRelation(src.key);
		}

		pane.initModelDesignerPaneListener();
		return new DesignCheckAction(this, pane);
	}

	@Override
	public BillBlurLayer createRunPanel() {
		return null;
	}

	@Override
	public BaseValueItem createDescPanel() {
		LayerRelationEditor editor = new LayerRelationEditor(this);
		// The editor text comes from loadXmlText; a blank key gives an empty editor.
		String value = loadXmlText(this.relationKey);
		editor.setValue(value);
		return editor;
	}

	@Override
	protected void resetState() {
	}

	@Override
	public String getCaption() {
		return this.caption;
	}

	// A relation open in the designer is serialized from the designer, otherwise its config file is read.
	private String loadXmlText(String key) {
		if (StringUtil.isBlankOrNull(key))
			return "";

		boolean containsTableKey = BillTableActions.instance.containsTableKey(key);
		String xmlText = "";

		try {
			if (containsTableKey) {
				LayerRelationDesignerPane entityRelationDesignPane = (LayerRelationDesignerPane) PerspectiveManager
						.instance.getCurrentDesignPane();

				LayerMetaLinkedRelation rel = entityRelationDesignPane.buildRelation();

				// The deep clone, not the relation being serialized below, becomes the designer's
				// linkedRelation.
				LayerMetaLinkedRelation copy = (LayerMetaLinkedRelation) rel.deepClone();

				entityRelationDesignPane.linkedRelation = copy;

				Element ele = DesignerConfigUtil.toRelationPropertyElement(rel);
				XmlNode root = XmlUtil.genXmlNodeByElement(ele);
				XmlNode root2 = XmlUtil.genNewXmlNodeAtt(root);
				xmlText = root2.getStream();
			} else {
				String path = DesignerConfigUtil.getBillConfigFilePath(this.relationKey);
				XmlSaxReader rdr = new XmlSaxReader();
				xmlText = rdr.xml2Str(FilePathIngoreCase.getPath(path));
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return xmlText;
	}

	@Override
	public boolean isModified() {
		boolean containsTableKey = BillTableActions.instance.containsTableKey(this.relationKey);
		// A key held by BillTableActions counts as modified whatever the superclass reports.
		if (containsTableKey || super.isModified())
			return true;
		return false;
	}

	private void refreshDesignerConfig() {
		DesignerConfigUtil.getConfigLastModified(this.relationKey);
		DesignerConfigUtil.getConfigFileSize(this.relationKey);
	}
}
