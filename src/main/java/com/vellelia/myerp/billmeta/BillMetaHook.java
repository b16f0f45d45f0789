package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.exception.BKException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A hook (勾稽) between left and right bills. Its management table (MgtKey) holds the focus and
 * result fields; every hook made is recorded in HookHeadTableName (one row per hook) and
 * HookDetailTableName (one row per pair of bill lines). The sub hooks name the bills on each side.
 */
public class BillMetaHook extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaHook() {
		SubHooks = new BillMetaSubHookCollection();
		SubHooks.setParentItem(this);
	}

	public BillMetaHook(XMLPropertyBagBaseObject parent) {
		this();
		setParentItem(parent);
	}

	public String Caption = "";
	/**
	 * Key of the management table that holds the hook fields.
	 */
	public String MgtKey = "";
	public String HookDetailTableName = "";
	public String HookHeadTableName = "";
	public String LeftFocusFieldKey = "";
	public String RightFocusFieldKey = "";
	public String LeftUsingFocusFieldKey = "";
	public String RightUsingFocusFieldKey = "";
	public String ResultFieldKey = "";
	public String SignFieldKey = "";
	public String UsingResultFieldKey = "";
	public BillMetaSubHookCollection SubHooks;

	/**
	 * The head table: one row per hook with the sub hook's ID as TypeID.
	 */
	public String GenerateCreateHeadTableSQL(EnumDBType dbType, int decScale) {
		return "create table " + HookHeadTableName + " (HookID integer not null, TypeID integer, Operator integer, OperationTime "
				+ timestampType(dbType) + ", primary key (HookID))";
	}

	/**
	 * The detail table: the two hooked bill lines with their focus amounts and the result, the
	 * amounts with decScale decimals.
	 */
	public String GenerateCreateDetailTableSQL(EnumDBType dbType, int decScale) {
		String amount = decimalType(dbType) + "(18," + decScale + ")";
		return "create table " + HookDetailTableName + " (HookID integer not null"
				+ ", LeftBillType integer, LeftBillID integer, LeftBillDtlID integer"
				+ ", RightBillType integer, RightBillID integer, RightBillDtlID integer"
				+ ", LeftFocus " + amount + ", RightFocus " + amount + ", Result " + amount + ")";
	}

	private static String timestampType(EnumDBType dbType) {
		if (dbType == EnumDBType.edbtSQLServer || dbType == EnumDBType.edbtSybase || dbType == EnumDBType.edbtMySQL) {
			return "datetime";
		}
		return "timestamp";
	}

	private static String decimalType(EnumDBType dbType) {
		return dbType == EnumDBType.edbtOracle ? "number" : "decimal";
	}

	/**
	 * The management table named by MgtKey.
	 */
	public BillMetaLinkedTable GetMetaMgt() {
		BillMetaData metaData = getParentMetaData();
		if (metaData == null || metaData.MetaTables == null || !metaData.MetaTables.exists(MgtKey)) {
			throw new BKException("勾稽" + Key + "的管理表" + MgtKey + "不存在.");
		}
		return metaData.MetaTables.Item(MgtKey).getLinkedTable();
	}

	/**
	 * An empty row set shaped like the detail table, which the hook fills before it is saved.
	 */
	public BKRowSet generateHookDtlRst() {
		int scale = 2;
		if (ResultFieldKey.length() > 0) {
			BillMetaField field = GetMetaMgt().MetaFields.Item(ResultFieldKey);
			if (field != null) {
				scale = field.DecScale;
			}
		}
		Integer intType = Integer.valueOf(Types.INTEGER);
		Integer decType = Integer.valueOf(Types.DECIMAL);
		Integer zero = Integer.valueOf(0);
		Integer precision = Integer.valueOf(18);
		Integer decScale = Integer.valueOf(scale);
		try {
			return BKRowSetUtil.createBKRowSetFromDef(new Object[][] {
					{ "HookID", intType, zero, zero },
					{ "LeftBillType", intType, zero, zero },
					{ "LeftBillID", intType, zero, zero },
					{ "LeftBillDtlID", intType, zero, zero },
					{ "RightBillType", intType, zero, zero },
					{ "RightBillID", intType, zero, zero },
					{ "RightBillDtlID", intType, zero, zero },
					{ "LeftFocus", decType, precision, decScale },
					{ "RightFocus", decType, precision, decScale },
					{ "Result", decType, precision, decScale } });
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public String getLeftFocusFieldKey() {
		return LeftFocusFieldKey;
	}

	public String getLeftUsingFocusFieldKey() {
		return LeftUsingFocusFieldKey;
	}

	public String getRightFocusFieldKey() {
		return RightFocusFieldKey;
	}

	public String getRightUsingFocusFieldKey() {
		return RightUsingFocusFieldKey;
	}

	@Override
	public String getMetaName() {
		return "BillMetaHook";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.MgtKey = XMLPropertyBag.readAttribute(element, "MgtKey", "");
		this.HookDetailTableName = XMLPropertyBag.readAttribute(element, "HookDetailTableName", "");
		this.HookHeadTableName = XMLPropertyBag.readAttribute(element, "HookHeadTableName", "");
		this.LeftFocusFieldKey = XMLPropertyBag.readAttribute(element, "LeftFocusFieldKey", "");
		this.RightFocusFieldKey = XMLPropertyBag.readAttribute(element, "RightFocusFieldKey", "");
		this.LeftUsingFocusFieldKey = XMLPropertyBag.readAttribute(element, "LeftUsingFocusFieldKey", "");
		this.RightUsingFocusFieldKey = XMLPropertyBag.readAttribute(element, "RightUsingFocusFieldKey", "");
		this.ResultFieldKey = XMLPropertyBag.readAttribute(element, "ResultFieldKey", "");
		this.SignFieldKey = XMLPropertyBag.readAttribute(element, "SignFieldKey", "");
		this.UsingResultFieldKey = XMLPropertyBag.readAttribute(element, "UsingResultFieldKey", "");
		XMLPropertyBag.readProperties(doc, "BillMetaSubHookCollection", element, this.SubHooks, flag);
		for (BillMetaSubHook subHook : this.SubHooks.values()) {
			subHook.ParentHook = this;
		}
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, "");
		XMLPropertyBag.writeAttribute(element, "MgtKey", this.MgtKey, "");
		XMLPropertyBag.writeAttribute(element, "HookDetailTableName", this.HookDetailTableName, "");
		XMLPropertyBag.writeAttribute(element, "HookHeadTableName", this.HookHeadTableName, "");
		XMLPropertyBag.writeAttribute(element, "LeftFocusFieldKey", this.LeftFocusFieldKey, "");
		XMLPropertyBag.writeAttribute(element, "RightFocusFieldKey", this.RightFocusFieldKey, "");
		XMLPropertyBag.writeAttribute(element, "LeftUsingFocusFieldKey", this.LeftUsingFocusFieldKey, "");
		XMLPropertyBag.writeAttribute(element, "RightUsingFocusFieldKey", this.RightUsingFocusFieldKey, "");
		XMLPropertyBag.writeAttribute(element, "ResultFieldKey", this.ResultFieldKey, "");
		XMLPropertyBag.writeAttribute(element, "SignFieldKey", this.SignFieldKey, "");
		XMLPropertyBag.writeAttribute(element, "UsingResultFieldKey", this.UsingResultFieldKey, "");
		XMLPropertyBag.writeProperties(doc, "BillMetaSubHookCollection", element, this.SubHooks, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.Caption = StringUtil.readUTF(in);
		this.MgtKey = StringUtil.readUTF(in);
		this.HookDetailTableName = StringUtil.readUTF(in);
		this.HookHeadTableName = StringUtil.readUTF(in);
		this.LeftFocusFieldKey = StringUtil.readUTF(in);
		this.RightFocusFieldKey = StringUtil.readUTF(in);
		this.LeftUsingFocusFieldKey = StringUtil.readUTF(in);
		this.RightUsingFocusFieldKey = StringUtil.readUTF(in);
		this.ResultFieldKey = StringUtil.readUTF(in);
		this.SignFieldKey = StringUtil.readUTF(in);
		this.UsingResultFieldKey = StringUtil.readUTF(in);
		this.SubHooks.readExternal(in);
		for (BillMetaSubHook subHook : this.SubHooks.values()) {
			subHook.ParentHook = this;
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.MgtKey);
		StringUtil.writeUTF(out, this.HookDetailTableName);
		StringUtil.writeUTF(out, this.HookHeadTableName);
		StringUtil.writeUTF(out, this.LeftFocusFieldKey);
		StringUtil.writeUTF(out, this.RightFocusFieldKey);
		StringUtil.writeUTF(out, this.LeftUsingFocusFieldKey);
		StringUtil.writeUTF(out, this.RightUsingFocusFieldKey);
		StringUtil.writeUTF(out, this.ResultFieldKey);
		StringUtil.writeUTF(out, this.SignFieldKey);
		StringUtil.writeUTF(out, this.UsingResultFieldKey);
		this.SubHooks.writeExternal(out);
	}
}
