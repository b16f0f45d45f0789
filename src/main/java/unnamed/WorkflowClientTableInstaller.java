/*
 * Creates metadata for a bill table keyed WorkflowClient and adds it to the designer
 * configuration. It builds the table description as an in-memory XML document, reads that into a
 * BillMetaLinkedTable and saves it. It then wraps the table in a BillMetaTable added to the loaded
 * metadata and writes the table config and the metadata. Nothing is written when
 * checkConfigUnmodified reports false.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.workflow.model.decode.WorkFlowXMLHelper;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WorkflowClientTableInstaller {
	public static final void installWorkflowClientTable() throws Throwable {
		String configKey = "";
		BillMetaData metaData = DesignerConfigUtil.getMetaDataForSave(configKey);
		if (!DesignerConfigUtil.checkConfigUnmodified(configKey)) {
			return;
		} else {
			// A fresh ID is drawn before the document is built and written into the ID attribute.
			int nextId = BillKey2ID.getNextKey2ID();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			// The root PropertyBag holds one BillMetaTable with an empty field collection, a
			// one-column, one-row UI panel and an empty ascends element.
			Element root = WorkFlowXMLHelper.addElement(document, document, "PropertyBag");
			Element tableElement = WorkFlowXMLHelper.addElement(document, root, "BillMetaTable");
			tableElement.setAttribute("Key", "" + "WorkflowClient");
			tableElement.setAttribute("Caption", "" + "工作流客户端工作项管理");
			tableElement.setAttribute("TableType", "" + "Bill");
			tableElement.setAttribute("ID", nextId + "");
			tableElement.setAttribute("LockVersion", "" + "1");
			tableElement.setAttribute("PrintTemplate", "" + "");
			tableElement.setAttribute("TableCount", "" + "0");
			tableElement.setAttribute("TableTypeExtend", "" + "WorkflowClient");
			tableElement.setAttribute("Version", "" + "0.519");
			tableElement.setAttribute("bTotal", "" + "False");
			tableElement.setAttribute("m_lGridCount", "" + "0");
			tableElement.setAttribute("sUIoptKey", "" + "");
			WorkFlowXMLHelper.addElement(document, tableElement, "BillMetaFieldCollection");
			Element panelElement = WorkFlowXMLHelper.addElement(document, tableElement, "BillMetaUIPanel");
			panelElement.setAttribute("Width", "" + "0.0");
			panelElement.setAttribute("Cols", "" + "1");
			panelElement.setAttribute("Rows", "" + "1");
			panelElement.setAttribute("ColWidth", "" + "");
			panelElement.setAttribute("RowHeight", "" + "");
			WorkFlowXMLHelper.addElement(document, tableElement, "BillMetaAscends");
			BillMetaLinkedTable linkedTable = new BillMetaLinkedTable();
			linkedTable.ReadProperties(document, tableElement, 1);
			// Key2ID is set to 0 after reading and before saving, and metaTable copies that 0
			// below.
			linkedTable.Key2ID = 0;
			IMetaResourceResolver resolver = BillDesignSetting.getAllmenuResourceResolver();
			linkedTable.save(resolver, true);
			// metaTable is not read from the XML; it takes key, caption, type and Key2ID from the
			// linked table and shares its resolver.
			BillMetaTable metaTable = new BillMetaTable();
			metaTable.setLinkedTable(linkedTable);
			metaTable.Key = linkedTable.Key;
			metaTable.Caption = linkedTable.Caption;
			metaTable.TableType = linkedTable.TableType;
			metaTable.Key2ID = linkedTable.Key2ID;
			metaTable.setFileResolver(resolver);
			metaData.addMetaTable(metaTable);
			// The linked table's config is saved before the metadata that now lists it.
			DesignerConfigUtil.saveTableConfig(linkedTable, true);
			DesignerConfigUtil.saveBillMeta(configKey, metaData);
			return;
		}
	}
}
