package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.common.TripleDES;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class WebCreateIdFunction implements IMidFunctionImpl {
	private WebCreateIdFunction(WebFormula formula) {
	}

	public final Object eval(MBillContext context, String name, Object[] args)
			throws Throwable {
		BillDocument billDoc = context.getBillDoc();
		BillMetaFieldCollection fields = billDoc.getMetaTable().MetaFields;

		// Bills without a P_WEBID field are left unchanged. The function always returns null.
		if (fields.exists("P_WEBID")) {
			BillMetaField webIdField = fields.Item("P_WEBID");
			int location = webIdField.getDBLocation();
			// The field's DB location names a property item, and that item's TableName is the
			// physical table that gets updated.
			String table = billDoc.getMetaTable().PropItems.Item(location).TableName;

			TripleDES des = TripleDES.getInstance();
			// The bill ID is encrypted as its decimal string and written to P_WEBID of the row
			// with that billid.
			String encrypted = des.getEncString("" + billDoc.getBillID());
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE ").append(table).append(" SET ").append("P_WEBID").append(" = ")
					.append("'").append(encrypted).append("'").append(" WHERE billid = ").append(billDoc.getBillID());
			context.getDBM().executeUpdate(sql.toString());
		}

		return null;
	}

	public WebCreateIdFunction(WebFormula formula, byte unused) {
		this(formula);
	}
}
