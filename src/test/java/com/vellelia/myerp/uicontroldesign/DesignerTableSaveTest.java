package com.vellelia.myerp.uicontroldesign;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.XmlUtil;
import com.vellelia.myerp.core.BillDesignerLocalConfigResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * A bill edited in the designer is written as DesignerConfigUtil.saveTableConfig writes an existing
 * bill: the table the designer builds is compared with the shipped file through the metadata
 * schemas, and the file keeps what it had with the designer's changes merged in.
 */
class DesignerTableSaveTest {

	private static final String BILL_DIR = new File("src/main/webapp/WEB-INF/config/Module/SCM/Bill").getAbsolutePath();

	@Test
	void editedCaptionAndNewFieldAreMergedIntoTheBillFile() throws Throwable {
		BillDesignerLocalConfigResolver resolver = new BillDesignerLocalConfigResolver(BILL_DIR);
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		metaData.layerMetaData = LayerMetaData.newInstance();
		BillMetaData.setInstance(metaData);
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Bill_SaleOrder.xml");

		table.MetaFields.Item("No").Caption = "OrderNo";
		BillMetaField remark = new BillMetaField();
		remark.Key = "Remark";
		remark.Caption = "Remark";
		remark.ControlType = EControlType.etTEXTBOX;
		remark.createControlObject();
		table.MetaFields.Add(remark);

		XmlNode built = XmlUtil.genXmlNodeByElement(DesignerConfigUtil.toTablePropertyElement(table));
		XmlNode file;
		try (InputStream in = new FileInputStream(BILL_DIR + "/Bill_SaleOrder.xml")) {
			file = new XmlSaxReader().getRootXmlNode(in);
		}
		XmlUtil.compareDiff(file.getSubNode("BillMetaTable"), built.getSubNode("BillMetaTable"));
		String saved = file.getStream();

		assertTrue(saved.contains("Caption=\"OrderNo\""), saved);
		assertTrue(saved.contains("Key=\"Remark\""), saved);
		assertTrue(saved.contains("_FormInitialize"), saved);
		assertTrue(saved.contains("T_SALEORDERDTL"), saved);
	}
}
