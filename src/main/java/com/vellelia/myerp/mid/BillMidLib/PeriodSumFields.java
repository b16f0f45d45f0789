/*
 * Turns one bill-management definition into the pieces needed to build period-sum SQL. The
 * constructor resolves the source table and the period-sum target table, and sorts each mapped
 * field into the period, group, period-group, data or balance role. It also gives a table alias to
 * each source table a field reads from. A second pass collects the data and balance fields defined
 * on the target table itself. The getter methods then join the target or source column names of
 * these lists into comma- or "Or"-separated fragments.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;

class PeriodSumFields {
    public BillMetaLinkedTable srcTable;
    public BillMetaLinkedTable periodSumTable;
    public BillMetaBillMgt billMgt;
    public BillMetaField conditionField;
    public int conditionFieldValue;
    public String conditionOperator;
    public MBillMigrateField period;
    public ArrayList<MBillMigrateField> periodGroupField = new ArrayList<MBillMigrateField>();

    public ArrayList<MBillMigrateField> groupField = new ArrayList<MBillMigrateField>();

    public ArrayList<MBillMigrateDataField> dataMgtField = new ArrayList<MBillMigrateDataField>();
    public ArrayList<MBillMigrateField> dataDefinedField = new ArrayList<MBillMigrateField>();

    public ArrayList<MBillMigrateDataField> balanceMgtField = new ArrayList<MBillMigrateDataField>();
    public ArrayList<MBillMigrateField> balanceDefinedField = new ArrayList<MBillMigrateField>();
    public String[] tableNameAlias;

    
    public PeriodSumFields(BillMetaBillMgt billMgt) {
        // The source table is found among the parent metadata's tables by the definition's source
        // bill key.
        srcTable = billMgt.getParentMetaData().MetaTables
                .Item(billMgt.SrcBillKey).getLinkedTable();

        periodSumTable = billMgt.getParentLinkedTable();

        // Only a period-sum target is accepted, and any other table type aborts construction.
        if (periodSumTable.TableType != EBillTableType.ebttPeriodSum) {
            throw new RuntimeException("表类型不对");
        }

        this.billMgt = billMgt;

        // With a blank condition key, `conditionField` and `conditionOperator` stay null and
        // `conditionFieldValue` stays 0.
        if (!StringUtil.isBlankOrNull(billMgt.conditionFieldKey)) {
            this.conditionField = this.srcTable.MetaFields
                    .Item(billMgt.conditionFieldKey);
            this.conditionFieldValue = billMgt.conditionFieldValue;
            this.conditionOperator = billMgt.conditionOperator;
        }

        // The array has one slot per source table plus one and is indexed by DB location. Slots
        // that no field references stay null.
        tableNameAlias = new String[srcTable.GetTableCount() + 1];

        ArrayList<BillMetaMgtField> mgtFields = billMgt.getTgtMgtFld();
        ArrayList<BillMetaField> srcFields = billMgt.getSrcFld();
        ArrayList<String> sources = billMgt.FieldKeys;
        ArrayList<BillMetaField> tgtFields = billMgt.getTgtFld();
        int primeTableIndex=billMgt.PrimeTableIndex;
        
        int count = mgtFields.size();
        
        // The prime table is always aliased "d". It is never overwritten below, because a slot is
        // only filled while still null.
        tableNameAlias[primeTableIndex] ="d";

        // The management, source, key and target field lists are walked in parallel by index, so
        // each must hold at least `count` entries.
        for (int i = 0; i < count; i++) {
            BillMetaMgtField metaMgtField = mgtFields.get(i);
            BillMetaField srcField = srcFields.get(i);
            String source;
            // A resolved source field contributes its DB column name and gets its table an alias
            // such as "h2" for location 2. Otherwise the raw field key is used as the source.
            if(srcField!=null)
            {
                int tableIndex = srcField.getDBLocation();
                if(tableNameAlias[tableIndex]==null)
                    tableNameAlias[tableIndex]= "h"+tableIndex;
                
                source=srcField.DBColumnName;
            }
            else
                {
                  source= sources.get(i);
                }
            
            BillMetaField tgtField = tgtFields.get(i);
            String target = tgtField.DBColumnName;
            
            MBillMigrateField mgtField = new MBillMigrateField(metaMgtField, srcField, source, tgtField, target, billMgt.isNegativeData(i));

            // The flags are checked in a fixed order, so a field flagged for several roles lands
            // only in the first match. If several fields are period fields, the last one wins.
            if (metaMgtField.IsPeriodField) {
                period = mgtField;
            } else if (metaMgtField.IsBalanceField) {
                MBillMigrateDataField dataField = new MBillMigrateDataField(metaMgtField, tgtField, target, billMgt.isNegativeData(i), sources.get(i),srcTable);
                // Aliases are numbered by position within their own list, so the first balance
                // field is "balanceField__0" and the second is "balanceField__1".
                dataField.setFieldAlias("balanceField__"+balanceMgtField.size());
                
                balanceMgtField.add(dataField);
            } else if (metaMgtField.IsDataField) {
                MBillMigrateDataField dataField = new MBillMigrateDataField(metaMgtField, tgtField, target, billMgt.isNegativeData(i), sources.get(i),srcTable);
                dataField.setFieldAlias("dataField__"+dataMgtField.size());
               
                dataMgtField.add(dataField);
            } else if (metaMgtField.IsGroupField) {
                groupField.add(mgtField);
            } else if (metaMgtField.IsPeriodGroupField) {
                // Period-group fields are also added to `groupField`, so they appear in every
                // group-column list.
                periodGroupField.add(mgtField);
                groupField.add(mgtField);
            } else {
                // A field with none of the role flags set aborts construction.
                throw new RuntimeException("不应该出现的类型");
            }
        }

        // Only data and balance fields of the target table are kept here, with no source. Other
        // roles are ignored.
        for (BillMetaMgtField metaMgtField : periodSumTable.MgtFields
                .values()) {
            BillMetaField tgtField = periodSumTable.MetaFields.Item(metaMgtField.Key);
            MBillMigrateField mgtField = new MBillMigrateField(metaMgtField, null, null, tgtField, tgtField.DBColumnName, false);

            if (metaMgtField.IsDataField) {
                dataDefinedField.add(mgtField);
            } else if (metaMgtField.IsBalanceField) {
                balanceDefinedField.add(mgtField);
            }
        }

    }

    public String getTgtGroupField() {
        // Starts null, so the result is null when there are no group fields.
        String result = null;
        for (MBillMigrateField field : this.groupField) {
            result = StringUtil.join(result, field.Target, ",");
        }
        return result;
    }

    public String getTgtDefinedDataField() {
        String result = null;
        for (MBillMigrateField field : this.dataDefinedField) {
            result = StringUtil.join(result, field.Target, ",");
        }
        return result;
    }

    public String getTgtDefinedBalanceField() {
        String result = null;
        for (MBillMigrateField field : this.balanceDefinedField) {
            // Each balance field contributes two columns. For example, target "amt" gives
            // "amt_c,amt_e".
            result = StringUtil.join(result,  field.Target + "_c" + ","+field.Target+"_e" , ",");
        }
        return result;
    }
    
    public String getTgtEndNotEqualZero() {
        String result = null;
        for (MBillMigrateField field : this.balanceDefinedField) {
            // Builds a condition such as "amt_e<>0 Or qty_e<>0", with one term per defined balance
            // field.
            result = StringUtil.join(result,  field.Target +"_e" +"<>0" , " Or ");
        }
        return result;
    }

    /**
     * Walks the same `groupField` list as `getTgtGroupField`, so source and target columns line up
     * by position.
     */
    public String getSrcGroupField() {
        String result = null;

        for (MBillMigrateField field : this.groupField) {
            result = StringUtil.join(result, field.Source, ",");
        }

        return result;
    }
}
