package com.vellelia.myerp.billmeta.rfc;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Bills exchanged through RFC and their XML text:
 * <pre>
 * &lt;RfcBills WhereClause="..."&gt;
 *   &lt;RfcBill Key="..." Filter="..."&gt;
 *     &lt;RfcData TableKey="1" TableFilter="..."&gt;
 *       &lt;Row&gt;&lt;Field Key="No" Value="..."/&gt;...&lt;/Row&gt;
 * </pre>
 */
public class MRfcBills {

	private String whereClause = "";

	private ArrayList<MRfcBill> bills = new ArrayList<MRfcBill>();

	public MRfcBills() {
	}

	public void addBill(MRfcBill bill) {
		bills.add(bill);
	}

	public ArrayList<MRfcBill> getBills() {
		return bills;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause == null ? "" : whereClause;
	}

	/**
	 * Replaces the bills with those of the XML text.
	 */
	public void loadFromXml(String xml) {
		bills.clear();
		Document doc = DomHelper.readDocumentFromStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		if (doc == null) {
			throw new BKException("RFC数据格式不正确.");
		}
		Element root = doc.getDocumentElement();
		whereClause = DomHelper.readAttribute(root, "WhereClause", "");
		for (Element billElement : DomHelper.getChildNodes(root, "RfcBill")) {
			MRfcBill bill = new MRfcBill();
			bill.setKey(DomHelper.readAttribute(billElement, "Key", ""));
			bill.setFilter(DomHelper.readAttribute(billElement, "Filter", ""));
			for (Element dataElement : DomHelper.getChildNodes(billElement, "RfcData")) {
				MRfcData data = new MRfcData();
				data.setTableKey(DomHelper.readAttribute(dataElement, "TableKey", ""));
				data.setTableFilter(DomHelper.readAttribute(dataElement, "TableFilter", ""));
				for (Element rowElement : DomHelper.getChildNodes(dataElement, "Row")) {
					MRfcRow row = new MRfcRow();
					for (Element field : DomHelper.getChildNodes(rowElement, "Field")) {
						row.setValue(field.getAttribute("Key"), field.getAttribute("Value"));
					}
					data.addRow(row);
				}
				bill.addRfcData(data);
			}
			bills.add(bill);
		}
	}

	public String toXml() {
		Document doc = DomHelper.createDocument();
		Element root = doc.createElement("RfcBills");
		doc.appendChild(root);
		if (whereClause.length() > 0) {
			root.setAttribute("WhereClause", whereClause);
		}
		for (MRfcBill bill : bills) {
			Element billElement = doc.createElement("RfcBill");
			root.appendChild(billElement);
			billElement.setAttribute("Key", bill.getKey());
			if (bill.getFilter().length() > 0) {
				billElement.setAttribute("Filter", bill.getFilter());
			}
			for (MRfcData data : bill.getDatas().values()) {
				Element dataElement = doc.createElement("RfcData");
				billElement.appendChild(dataElement);
				dataElement.setAttribute("TableKey", data.getTableKey());
				if (data.getTableFilter().length() > 0) {
					dataElement.setAttribute("TableFilter", data.getTableFilter());
				}
				for (MRfcRow row : data.getRows()) {
					Element rowElement = doc.createElement("Row");
					dataElement.appendChild(rowElement);
					for (Map.Entry<String, String> entry : row.getValues().entrySet()) {
						Element field = doc.createElement("Field");
						rowElement.appendChild(field);
						field.setAttribute("Key", entry.getKey());
						field.setAttribute("Value", entry.getValue() == null ? "" : entry.getValue());
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DomHelper.writeDocumentToStream(doc, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
