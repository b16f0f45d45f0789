package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaCreateSql extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public BillMetaCreateSql() {
	}

	public String IndexSql;
	public String TableSQL;
	public String TableSQL_DB2;
	public String TableSQL_MSQ;
	public String TableSQL_ORA;
	public String TableSQL_SRV;

	/**
	 * The create statement for the database: its own text when one is given, else TableSQL.
	 */
	public String TableSQL(EnumDBType dbType) {
		String sql = null;
		if (dbType == EnumDBType.edbtDB2) {
			sql = TableSQL_DB2;
		} else if (dbType == EnumDBType.edbtMySQL) {
			sql = TableSQL_MSQ;
		} else if (dbType == EnumDBType.edbtOracle) {
			sql = TableSQL_ORA;
		} else if (dbType == EnumDBType.edbtSQLServer) {
			sql = TableSQL_SRV;
		}
		return StringUtil.isBlankOrNull(sql) ? TableSQL : sql;
	}

	@Override
	public String getMetaName() {
		return "BillMetaCreateSql";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		this.IndexSql = XMLPropertyBag.readAttribute(element, "IndexSql", (String) null);
		this.TableSQL = XMLPropertyBag.readAttribute(element, "TableSQL", (String) null);
		this.TableSQL_DB2 = XMLPropertyBag.readAttribute(element, "TableSQL_DB2", (String) null);
		this.TableSQL_MSQ = XMLPropertyBag.readAttribute(element, "TableSQL_MSQ", (String) null);
		this.TableSQL_ORA = XMLPropertyBag.readAttribute(element, "TableSQL_ORA", (String) null);
		this.TableSQL_SRV = XMLPropertyBag.readAttribute(element, "TableSQL_SRV", (String) null);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, (String) null);
		XMLPropertyBag.writeAttribute(element, "IndexSql", this.IndexSql, (String) null);
		XMLPropertyBag.writeAttribute(element, "TableSQL", this.TableSQL, (String) null);
		XMLPropertyBag.writeAttribute(element, "TableSQL_DB2", this.TableSQL_DB2, (String) null);
		XMLPropertyBag.writeAttribute(element, "TableSQL_MSQ", this.TableSQL_MSQ, (String) null);
		XMLPropertyBag.writeAttribute(element, "TableSQL_ORA", this.TableSQL_ORA, (String) null);
		XMLPropertyBag.writeAttribute(element, "TableSQL_SRV", this.TableSQL_SRV, (String) null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.IndexSql = StringUtil.readUTF(in);
		this.TableSQL = StringUtil.readUTF(in);
		this.TableSQL_DB2 = StringUtil.readUTF(in);
		this.TableSQL_MSQ = StringUtil.readUTF(in);
		this.TableSQL_ORA = StringUtil.readUTF(in);
		this.TableSQL_SRV = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.IndexSql);
		StringUtil.writeUTF(out, this.TableSQL);
		StringUtil.writeUTF(out, this.TableSQL_DB2);
		StringUtil.writeUTF(out, this.TableSQL_MSQ);
		StringUtil.writeUTF(out, this.TableSQL_ORA);
		StringUtil.writeUTF(out, this.TableSQL_SRV);
	}
}
