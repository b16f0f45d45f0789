/*
 * Defines a period-sum table in the shared metadata for tests, with one physical table named
 * MT_PS_ plus the table name. addFieldWithPrefix adds a typed field and a management field for
 * each word, and the management field's role is read from the word's remainder. addMgt records how
 * a source linked table's fields, such as one from BillNoUI.getTable, feed this table's fields
 * under a >= condition on one source field. UtilTest4Mid later rolls and drops this table through
 * the same metadata.
 */
package com.vellelia.myerp.mid.test;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;

import unnamed.BillFieldDef;
import unnamed.DateField;

public class PeriodSum {
	
	private BillMetaTable table = null;
	private BillMetaLinkedTable linkedTable = null;

	public BillMetaLinkedTable getTable() {
		return this.linkedTable;
	}

	public PeriodSum(BillMetaData metaData, String tableName) {
		BillMetaTableCollection billMetaTableCollection = metaData.MetaTables;

		table = new BillMetaTable(billMetaTableCollection);
		table.Key = tableName;
		table.Caption = tableName;
		table.TableType = EBillTableType.ebttPeriodSum;
		billMetaTableCollection.Add(table);

		linkedTable = new BillMetaLinkedTable(billMetaTableCollection);
		linkedTable.Key = tableName;
		linkedTable.Caption = tableName;
		linkedTable.TableType = EBillTableType.ebttPeriodSum;
		table.setLinkedTable(linkedTable);

		// There is exactly one physical table, index 1, and every field below goes to it; e.g.
		// name Stock gives MT_PS_Stock.
		linkedTable.SetTableCount(1);
		linkedTable.PropItems.Item(1).TableName = "MT_PS_"+tableName;
		linkedTable.MgtFields = new BillMetaMgtFieldCollection(linkedTable);
		linkedTable.MetaBillMgts = new BillMetaBillMgtCollection(linkedTable);
		linkedTable.setMigrateStatusValue(0);
	}

	/**
	 * 字段类型由首字母决定, 其余部分决定管理字段的角色
	 * @param fields 以空格分隔的字段名
	 */
	public void addFieldWithPrefix(String fields) {
		String[] words = fields.split(" ");
		for (String word : words) {
			word = word.toLowerCase();
			if (word.startsWith("i")) {
				this.addField(word, 1);
			} else if (word.startsWith("t")) {
				this.addField(word, 1);
			} else if (word.startsWith("d")) {
				linkedTable.MetaFields.Add(new DateField(word, 1));
			} else if (word.startsWith("s")) {
				linkedTable.MetaFields.Add(new BillFieldDef(word, 30, 1));
			} else if (word.startsWith("n")) {
				linkedTable.MetaFields.Add(new BillFieldDef(word, 16, 4, 1));
			}

			// Drops the type letter so the role comes from the rest: iperiodgroupyear gives
			// periodgroupyear, a period-group field. periodgroup is tested before period because
			// both prefixes match it. Each word needs at least one character for substring(1).
			String lowerWord = word.substring(1);
			BillMetaMgtField mgtField = new BillMetaMgtField(linkedTable.MgtFields);
			// A management field is added for every word, even one with no matching role or type
			// letter, and its Key is the lower-cased word.
			mgtField.Key=word;
			if (lowerWord.startsWith("periodgroup")){
				mgtField.IsPeriodGroupField=true;
			}else if (lowerWord.startsWith("period")){
				mgtField.IsPeriodField=true;
			}else if (lowerWord.startsWith("group")){
				mgtField.IsGroupField=true;
			}else if (lowerWord.startsWith("data")){
				mgtField.IsDataField=true;
			}else if (lowerWord.startsWith("balance")){
				mgtField.IsBalanceField=true;
			}
			linkedTable.MgtFields.Add(mgtField);
		}
	}

	public void addMgt(BillMetaLinkedTable srcTable, String srcFieldKeys, String tgtFileldkeys, String conditionFieldKey, int conditionFieldValue){
		BillMetaBillMgt metaBillMgt=new BillMetaBillMgt(linkedTable.MetaBillMgts);
		// The key starts as the source key and takes the first free numeric suffix; if A and A1
		// exist, it becomes A2.
		String key=srcTable.Key;
		metaBillMgt.SrcBillKey=key;
		if (linkedTable.MetaBillMgts.exists(key)){
			int index=1;
			while (linkedTable.MetaBillMgts.exists(key+index)){
				index++;
			}
			key=key+index;
		}
		metaBillMgt.Key=key;
		String[] srcFields=srcFieldKeys.split(" ");
		String[] tgtFields=tgtFileldkeys.split(" ");
		int i=0;
		// Holds one flag per source word, in the same order as FieldKeys.
		metaBillMgt.NegativeDatas=new Boolean[srcFields.length];
		for (String srcField:srcFields){
			// A leading minus marks a negated source field: -nqty adds key nqty with flag true.
			if (srcField.startsWith("-")){
				metaBillMgt.NegativeDatas[i]=true;
				metaBillMgt.FieldKeys.add(srcField.substring(1));
			}else{
				metaBillMgt.NegativeDatas[i]=false;
				metaBillMgt.FieldKeys.add(srcField);
			}
			// Target words pair with source words by position, so tgtFileldkeys needs at least as
			// many words as srcFieldKeys.
			metaBillMgt.TgtFieldKeys.add(tgtFields[i]);
			i++;
		}
		metaBillMgt.conditionFieldKey=conditionFieldKey;
		// The condition is always conditionFieldKey >= conditionFieldValue.
		metaBillMgt.conditionOperator=">=";
		metaBillMgt.conditionFieldValue=conditionFieldValue;
		linkedTable.MetaBillMgts.Add(metaBillMgt);
	}
	
	private void addField(String fieldName, int tableIndex) {
		linkedTable.MetaFields.Add(new BillFieldDef(fieldName, tableIndex));
	}

}
