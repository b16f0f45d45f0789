package com.vellelia.myerp.billmeta;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The shipped forms as the client gets them (read from their XML, then through the compiled .bmc
 * form): what a form needs to open and show its page, its grid header and its cells when the
 * configuration leaves the attribute out.
 */
class ShippedFormsTest {

	private static BillMetaLinkedTable compiled(String file) throws Throwable {
		BillMetaRoundTripTest.MemoryResolver resolver = new BillMetaRoundTripTest.MemoryResolver();
		resolver.files.put(file, Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/config/Module/SCM/Bill/" + file)));
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		metaData.layerMetaData = com.vellelia.myerp.billmeta.layer.LayerMetaData.newInstance();
		BillMetaData.setInstance(metaData);
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, file);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			table.writeExternal(out);
		}
		BillMetaLinkedTable read = new BillMetaLinkedTable(metaData.MetaTables);
		read.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return read;
	}

	@Test
	void pagesHeadersAndCellsOfTheShippedFormsAreShownAndUsable() throws Throwable {
		BillMetaLinkedTable order = compiled("Bill_SaleOrder.xml");
		BillMetaUITab page = order.Panel.Tabs.Item(0);
		assertEquals("True", page.VisibleWhen, "a page without VisibleWhen is shown");
		assertEquals("True", page.EnabledWhen);
		assertEquals("True", order.getUIGrid(0).rows.getFixRowByRow(1).getVisibleWhen(), "the grid's header row is shown");
		BillMetaUIGridCell material = order.MetaFields.Item("Material").getMetaUIGridCell();
		assertSame(EnumAlignment.eaLEFTORTOP, material.Alignment);
		assertTrue(material.ThreeState, "a dictionary cell can be edited");
		assertNotNull(material.DictStyle);
		assertEquals(2, ((BillMetaUIComboBox) order.MetaFields.Item("Status").ControlObj).Style.get(), "the combo box keeps its style");

		BillMetaLinkedTable dictionary = compiled("Dictionary_Material.xml");
		assertEquals("", dictionary.MetaFields.Item("DicTree").getMetaUIGridCell().Icon, "the tree's icon is read as text");
	}

	@Test
	void billsSavedWithSaveObjectShowTheSavedBillAndNewOnesStartTodayAndEmpty() throws Throwable {
		for (String file : new String[] {"Bill_Voucher.xml", "Bill_AssetCard.xml", "Bill_WageInput.xml", "Bill_SaleDelivery.xml",
				"Bill_StockTakingList.xml", "Bill_MRPData.xml", "Bill_MailConfig.xml"}) {
			BillMetaLinkedTable bill = compiled(file);
			String save = String.join(";", bill.getUIOpt("Save").GetSubOptKeys());
			assertTrue(save.endsWith("SaveObject;EditBill-R;ShowBill"), file + ": 保存 takes the saved bill back into the form: " + save);
			assertEquals("DeleteObject;ShowBill", String.join(";", bill.getUIOpt("Delete").GetSubOptKeys()), file);
			BillMetaUIOpt create = bill.getUIOpt("New");
			String steps = create.runAsExp == null || create.runAsExp.isEmpty() ? String.join(";", create.GetSubOptKeys()) : create.runAsExp;
			assertTrue(steps.contains("EditBill") && steps.contains("ShowBill"), file + ": 新增 shows the new bill: " + steps);
			for (BillMetaField field : bill.MetaFields.values()) {
				if (field.ControlType == EControlType.etDATETIME) {
					assertEquals("ServerDate()", field.DefaultFormulaValue, file + ": " + field.Key + " left as shown is saved");
				}
			}
		}
	}

	/** The new designer opens the sale order only when its Select column is on no table; 按边下推 still finds it in the grid. */
	@Test
	void saleOrderSelectColumnIsOnNoTable() throws Throwable {
		DataConstant.isNewDesigner = true;
		try {
			BillMetaLinkedTable order = compiled("Bill_SaleOrder.xml");
			assertEquals(0, order.MetaFields.Item("Selected").getDBLocation());
			assertSame(order.MetaFields.Item("Selected"), order.getDtlSelect(0));
		} finally {
			DataConstant.isNewDesigner = false;
		}
	}

	/** A dictionary tree on panel Dic gets no header row, so its row 1 is the root (ID 0) that 删除 refreshes and focuses. */
	@Test
	void dictionaryTreesStartAtTheRoot() throws Throwable {
		for (String name : new String[] {"Material", "Currency", "Period", "Account", "AssetAddMinus", "BankAccount", "BillType",
				"CashItem", "Dealer", "Department", "Employee", "Item", "ItemType", "SettleMode", "SysInfo", "Unit", "VoucherType",
				"WareHouse", "WageItem"}) {
			String file = "Dictionary_" + name + ".xml";
			assertEquals(0, compiled(file).getUIGrid(0).rows.preFixRowCount(), file);
		}
	}
}
