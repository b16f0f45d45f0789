/*
 * Helpers for bill metadata in the middle tier. Three builders register fixed tables with no UI
 * (attachments, map tree, map relation) into a BillMetaData through the shared pAddFieldNoUI.
 * Other static helpers split money by quantity, collect upstream feedback settings for bill types
 * found in a map tree rowset, evaluate formula strings, join filters, format SQL values by field
 * type and reverse a transfer direction. getItemBodyPanel builds, registers and serializes a
 * body-only copy of a dictionary, using genContent and the recursive removePanel to cut away the
 * panels beside the body.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaFeedback;
import com.vellelia.myerp.billmeta.BillMetaFeedbackCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EBillTransDirection;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillFormula;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

public class MBillCommon implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Registers the attachment table: the meta table and its linked table share one key, and table
     * slot 2 gets the physical name that the seven fields added by pAddFieldNoUI belong to.
     */
    public static void addAttachMentConfig(BillMetaData oMetaData) {
        BillMetaTable newMetaTable = new BillMetaTable();
        BillMetaLinkedTable newMetaLinkedTable = new BillMetaLinkedTable();
        newMetaTable.Key = "SCM_AttachMent";
        newMetaLinkedTable.Key = "SCM_AttachMent";
        newMetaTable.TableType = EBillTableType.ebttOther;
        newMetaLinkedTable.TableType = EBillTableType.ebttOther;

        newMetaLinkedTable.SetGridCount(1);
        newMetaLinkedTable.SetTableCount(2);
        newMetaLinkedTable.PropItems.Item(2).TableName = "SCM_AttachMent";
        pAddFieldNoUI(newMetaLinkedTable, "BillDtlID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "TblName", EBillFieldType.ebftVarchar, 50, null);
        pAddFieldNoUI(newMetaLinkedTable, "PbillID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "Path", EBillFieldType.ebftVarchar, 200, null);
        pAddFieldNoUI(newMetaLinkedTable, "Notes", EBillFieldType.ebftVarchar, 200, null);
        pAddFieldNoUI(newMetaLinkedTable, "Creater", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "CreateTime", EBillFieldType.ebftTimeStamp, null, null);

        newMetaTable.setLinkedTable(newMetaLinkedTable);

        oMetaData.addInnerMetaTableSelfAndOther(newMetaTable);
    }

    /**
     * lPrecisionOrLen and lScale are read by type: precision and scale for decimals, and length
     * (lPrecisionOrLen) for varchar.
     * Both are ignored for other types. The column name always equals the key.
     */
    private static void pAddFieldNoUI(BillMetaLinkedTable oTable, String sFieldKey, EBillFieldType eFieldType,
            Integer lPrecisionOrLen, Integer lScale) {
        BillMetaField oFld = new BillMetaField();
        oFld.Key = sFieldKey;
        oFld.FieldType = eFieldType;
        // Location 2 is the table slot whose name each caller sets through PropItems.Item(2), so
        // the field lands in that table.
        oFld.setDBLocation(2);
        oFld.DBColumnName = sFieldKey;
        oFld.setUILocation(EBillFieldLocation.ebflNone);
        if (eFieldType == EBillFieldType.ebftDecimal) {
            oFld.DecPrecision = lPrecisionOrLen;
            oFld.DecScale = lScale;
        } else if (eFieldType == EBillFieldType.ebftVarchar) {
            oFld.CharLen = lPrecisionOrLen;
        }
        oTable.MetaFields.Add(oFld);
    }

    /**
     * Same pattern as the attachment table, with twelve fields; only Focus is varchar (length
     * 120), the rest are int.
     */
    public static void addMapTreeConfig(BillMetaData oMetaData) {
        BillMetaTable newMetaTable = new BillMetaTable();
        BillMetaLinkedTable newMetaLinkedTable = new BillMetaLinkedTable();
        newMetaTable.Key = "SCM_MapTree";
        newMetaLinkedTable.Key = "SCM_MapTree";
        newMetaTable.TableType = EBillTableType.ebttOther;
        newMetaLinkedTable.TableType = EBillTableType.ebttOther;

        newMetaLinkedTable.SetGridCount(1);
        newMetaLinkedTable.SetTableCount(2);
        newMetaLinkedTable.PropItems.Item(2).TableName = "SCM_MapTree";
        pAddFieldNoUI(newMetaLinkedTable, "MapDataID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "TreeID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "EdgeID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "BillType", EBillFieldType.ebftInt, null, null);

        pAddFieldNoUI(newMetaLinkedTable, "BillID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "BillDtlID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "Amount", EBillFieldType.ebftInt, null, null);

        pAddFieldNoUI(newMetaLinkedTable, "Money", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "TreeLeft", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "TreeRight", EBillFieldType.ebftInt, null, null);

        pAddFieldNoUI(newMetaLinkedTable, "ParentID", EBillFieldType.ebftInt, null, null);

        pAddFieldNoUI(newMetaLinkedTable, "Focus", EBillFieldType.ebftVarchar, 120, null);

        newMetaTable.setLinkedTable(newMetaLinkedTable);

        oMetaData.addInnerMetaTableSelfAndOther(newMetaTable);
    }

    /**
     * Same pattern with nine fields; FocusValue and SrcFocusValue are decimals of precision 12 and
     * scale 6.
     */
    public static void addMapRelationConfig(BillMetaData oMetaData) {
        BillMetaTable newMetaTable = new BillMetaTable();
        BillMetaLinkedTable newMetaLinkedTable = new BillMetaLinkedTable();
        newMetaTable.Key = "SCM_MapRelation";
        newMetaLinkedTable.Key = "SCM_MapRelation";
        newMetaTable.TableType = EBillTableType.ebttOther;
        newMetaLinkedTable.TableType = EBillTableType.ebttOther;

        newMetaLinkedTable.SetGridCount(1);
        newMetaLinkedTable.SetTableCount(2);
        newMetaLinkedTable.PropItems.Item(2).TableName = "SCM_MapRelation";
        pAddFieldNoUI(newMetaLinkedTable, "RelationID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "SrcID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "TgtID", EBillFieldType.ebftInt, null, null);

        pAddFieldNoUI(newMetaLinkedTable, "SrcBillID", EBillFieldType.ebftInt, null, null);
        pAddFieldNoUI(newMetaLinkedTable, "TgtBillID", EBillFieldType.ebftInt, null, null);

        pAddFieldNoUI(newMetaLinkedTable, "FocusValue", EBillFieldType.ebftDecimal, 12, 6);
        pAddFieldNoUI(newMetaLinkedTable, "SrcFocusValue", EBillFieldType.ebftDecimal, 12, 6);

        pAddFieldNoUI(newMetaLinkedTable, "RelationKey", EBillFieldType.ebftVarchar, 255, null);

        pAddFieldNoUI(newMetaLinkedTable, "NodeType", EBillFieldType.ebftInt, null, null);

        newMetaTable.setLinkedTable(newMetaLinkedTable);

        oMetaData.addInnerMetaTableSelfAndOther(newMetaTable);
    }

    /**
     * Splits cSrcMoney in the ratio cTgtAmount/cSrcAmount. A zero source amount, or a target equal
     * to it by compareTo (so 2.0 equals 2.00), returns cSrcMoney as is, which also keeps the
     * division from running on zero. Otherwise, with source amount 8, money 1 and target 1 at
     * scale 2, 1*1/8 = 0.125 rounds HALF_DOWN to 0.12.
     */
    public static BigDecimal apportionMoney(BigDecimal cSrcAmount, BigDecimal cSrcMoney, BigDecimal cTgtAmount,
            Integer lDecScale) {
        BigDecimal cResult;
        if (cSrcAmount.signum() == 0 || cSrcAmount.compareTo(cTgtAmount) == 0) {
            cResult = cSrcMoney;
            cTgtAmount = cSrcAmount;
        } else {
            cResult = cSrcMoney.multiply(cTgtAmount).divide(cSrcAmount, lDecScale, java.math.RoundingMode.HALF_DOWN);// 按精度舍入
            BigDecimal result = (new BigDecimal(cResult.toString())).setScale(lDecScale, java.math.RoundingMode.HALF_DOWN);

            cResult = result;
        }
        return cResult;
    }

    /*
     * 根据目标单据反馈信息和转换树节点列表，生成转换树涉及的上游转换的单据配置
     */
    public static void getMetaMapFeedBacks(MBillContext oContext, Integer lBillType, BKRowSet rstMapTree,
            BillMetaFeedbackCollection oFeedbacks) throws Throwable {
        // For each feedback set on the bill of lBillType, this scans the map tree rows. The first
        // row whose BillType equals the feedback bill's Key2ID fills in missing detail table and
        // field column names and adds the feedback to oFeedbacks unless its key is already there.
        // It returns at once for an empty tree or a bill without feedbacks.
        if (rstMapTree.bkSize() == 0)
            return;

        BillMetaData oMetaData = oContext.getBillMetaData();
        BillMetaLinkedTable oMetaBill = oMetaData.MetaTables
                .Item(oMetaData.MetaTables.getBillKeyByID(lBillType.intValue())).getLinkedTable();
        if (oMetaBill.MetaFeedbacks == null)
            return;
        for (BillMetaFeedback o : oMetaBill.MetaFeedbacks.values()) {
            BillMetaLinkedTable tgtMetaBill = oMetaData.MetaTables.Item(o.BillKey).getLinkedTable();
            // 判断是否编码在转换树中
            rstMapTree.bkFirst();
            while (!rstMapTree.bkIsAfterLast()) {
                // BillType is read through its string form, so a value that is not an integer
                // string throws NumberFormatException.
                int nBillType = Integer.parseInt(DBManager.getFldValue(rstMapTree, "BillType").toString());
                if (nBillType == tgtMetaBill.Key2ID) {
                    // 填入必要的属性
                    if (o.BillDetailTableName == null || o.BillDetailTableName.length() == 0) {
                        // The detail table comes from table slot 2 of the matched bill, and both
                        // names are filled only while the detail table name is still empty.
                        o.BillDetailTableName = tgtMetaBill.getTableName(2);
                        o.BillFieldColumnName = tgtMetaBill.MetaFields.Item(o.BillFieldKey).DBColumnName;
                    }
                    if (!oFeedbacks.exists(o.Key))
                        oFeedbacks.Add(o);
                    break;
                }
                rstMapTree.bkNext();
            }
        }
        // 将MetaMapTree定义中的MgtFieldKey填入列名属性
        if (oFeedbacks.Count() <= 0 || oMetaBill.MetaFeedbacks.Count() <= 0)
            return;
        // 如果第一个有列名，代表已经预填了，直接返回
        String sMgtFieldColumnName = oMetaBill.MetaFeedbacks.Item(0).MgtFieldColumnName;
        // The first feedback's column name stands for all of them: when it is set, the loop is
        // skipped, and otherwise every feedback of the bill gets MgtFieldColumnName from the
        // column of its MgtFieldKey.
        if (sMgtFieldColumnName != null && sMgtFieldColumnName.length() > 0)
            return;
        for (BillMetaFeedback o : oMetaBill.MetaFeedbacks.values())
            o.MgtFieldColumnName = oMetaBill.MetaFields.Item(o.MgtFieldKey).DBColumnName;
    }

    /**
     * Returns s unchanged when BillNormal.IsFormula rejects it; otherwise it drops the first
     * character and evaluates the rest with the context's MBillFormula. With bGetOriginalValue
     * true, the current bill document must exist (else BKError 12345), and its reverse-value flag
     * is set to true for the evaluation and then set back to its earlier value. Null flags and
     * descriptions default to false and empty.
     */
    public static Object midExpEval(MBillContext oContext, String s, Boolean bGetOriginalValue,
            String sExpDescription) throws Throwable {

        if (bGetOriginalValue == null)
            bGetOriginalValue = false;

        if (sExpDescription == null)
            sExpDescription = "";

        Object ret = null;
        if (BillNormal.IsFormula(s) == false) {
            ret = s;
        } else {
            MBillFormula exp = oContext.getMidExp();
            Boolean oldRerseValue = false;
            BillDocument oCurDoc = null;
            if (bGetOriginalValue) {
                oCurDoc = oContext.getBillDoc();
                if (oCurDoc == null) {
                    throw new BKError(12345, "", "中间层公式运算错误");
                }
                oldRerseValue = oCurDoc.getReverseValue();
                oCurDoc.setReverseValue(true);
            }
            ret = exp.evaluate(s.substring(1), sExpDescription);
            if (bGetOriginalValue)
                oCurDoc.setReverseValue(oldRerseValue);
        }
        return ret;
    }

    /**
     * Empty strings, "0" and "null" in any case count as no filter: ("", "A=1") gives "A=1", and
     * ("A=1", "B=2") gives "A=1 and B=2". Neither argument may be null, since length() is called
     * on it.
     */
    public static String comBineFilter(String sFilter1, String sFilter2) {
        if (sFilter1.length() == 0 || sFilter1.equalsIgnoreCase("0") || sFilter1.equalsIgnoreCase("null"))
            return sFilter2;
        if (sFilter2.length() == 0 || sFilter2.equalsIgnoreCase("0") || sFilter2.equalsIgnoreCase("null"))
            return sFilter1;
        return sFilter1 + " and " + sFilter2;
    }

    /*
     * 根据字段类型，生成取数查询串部分
     */
    public static String getDataByType(Object v, EBillFieldType t, Integer lDBType) {
        // Varchar and timestamp values are wrapped in single quotes as given, so abc becomes
        // 'abc'; other types that reach the final branch use toString, so 5 stays 5.
        if (t == EBillFieldType.ebftVarchar || t == EBillFieldType.ebftTimeStamp) {
            return "'" + v.toString() + "'";
        } else if (t == EBillFieldType.ebftDate) {
            // v must be a java.util.Date here, and the form of the literal depends on lDBType
            // through UtilSQL.Date2SQLstr.
            return UtilSQL.Date2SQLstr(lDBType, (Date) v);
        } else if (t == EBillFieldType.ebftItemProp) {
            // The assert fires only when assertions are enabled; otherwise item-property fields
            // yield an empty string.
            assert false;
            return "";
        } else
            return v.toString();
    }

    /**
     * In and Out swap; any other value, including null, comes back unchanged.
     */
    public static EBillTransDirection GetReverseDirectionValue(EBillTransDirection ebtd) {
        EBillTransDirection ereturn = ebtd;
        if (ebtd == EBillTransDirection.ebtdIn) {
            ereturn = EBillTransDirection.ebtdOut;
        } else if (ebtd == EBillTransDirection.ebtdOut) {
            ereturn = EBillTransDirection.ebtdIn;
        }
        return ereturn;
    }

    /**
     * Only dictionaries qualify. The body-only copy is looked up under the dictionary's item-body
     * key and built by genContent on first use; because genContent registers it in metaData, later
     * calls serialize the stored copy instead of building it again.
     */
    public static byte[] getItemBodyPanel(MBillContext oContext, String itemKey) throws Throwable {
        BillMetaData metaData = oContext.getBillMetaData();
        BillMetaLinkedTable itemMetaTable = metaData.MetaTables.Item(itemKey).getLinkedTable();
        if (itemMetaTable.TableType != EBillTableType.ebttDictionary) {
            throw new RuntimeException("只有字典可以取显示用的马甲.");
        }
        String itemBodyKey = itemMetaTable.getItemBodyPanelKey();
        BillMetaLinkedTable metaTable = null;
        if (!metaData.MetaTables.exists(itemBodyKey)) {
            metaTable = genContent(metaData, itemMetaTable, itemBodyKey);
        } else {
            metaTable = metaData.MetaTables.Item(itemBodyKey).getLinkedTable();
        }
        return SerializeUtil.writeObject(metaTable);
    }

    /**
     * Registers the new dictionary meta table before filling it, then deep-clones the item table
     * as its content, renames it, points it back at the source key and clears its UI option keys.
     * The "body" panel becomes the root panel named main_container, and the fields and grids of
     * its parent's first son panel are removed. _FormInitialize formulas are dropped, and
     * doAfterReadConfig(false) runs on the finished copy.
     */
    private static BillMetaLinkedTable genContent(BillMetaData metaData, BillMetaLinkedTable itemMetaTable, String newKey) throws Throwable {
        BillMetaTable newMetaTable = new BillMetaTable(metaData.MetaTables);
        newMetaTable.Key = newKey;
        newMetaTable.TableType = EBillTableType.ebttDictionary;
        newMetaTable.bAutoGenerate = true;
        metaData.addMetaTable(newMetaTable);
        BillMetaLinkedTable content = (BillMetaLinkedTable) itemMetaTable.deepClone();

        content.setParentItem(newMetaTable);
        newMetaTable.setLinkedTable(content);
        content.Key = newKey;
        content.sourceKey = itemMetaTable.Key;
        content.TableType = EBillTableType.ebttDictionary;
        content.sUIOptKey = null;
        content.EntryUIOptKey = null;
        content.TemplateReplaced = itemMetaTable.TemplateReplaced;

        BillMetaUIPanel body = content.PanelDic.get("body");
        if (body == null) {
            throw new RuntimeException("没有找到body面板,请检查配置.");
        }

        // The sibling is read from body's parent before body is made the root panel.
        BillMetaUIPanel brother = ((BillMetaUIPanel) body.getParentItem()).FirstSonPanel;
        body.Key = "main_container";
        content.Panel = body;

        removePanel(content, brother);

        //删除_FormInitialize
        Iterator<BillMetaExpFormula> it = content.expFunctions.iterator();
        // Removing through the iterator lets the scan go on after each removal.
        while (it.hasNext()) {
            BillMetaExpFormula expFormula = it.next();
            if (expFormula.Key.equals("_FormInitialize")) {
                it.remove();
            }
        }

        content.doAfterReadConfig(false);
        return content;
    }

    /**
     * A leaf panel loses its head fields (panel key matched exactly) and its grids (matched
     * ignoring case), along with every column field of those grids. A tab panel recurses into each
     * tab, and any other panel recurses into both son panels.
     */
    private static void removePanel(BillMetaLinkedTable metaTable, BillMetaUIPanel panel) {
        if (panel.isLeaf()) {
            String panelKey = panel.Key;
            Iterator<BillMetaField> it = metaTable.MetaFields.iterator();
            while (it.hasNext()) {
                BillMetaField field = it.next();
                if (field.getUILocation() == EBillFieldLocation.ebflHead) {
                    if (field.getPanelKey().equals(panelKey)) {
                        it.remove();
                    }
                }
            }
            // Grids are walked from the last index down, so removing one by index does not shift
            // the indices still to be visited.
            for (int gridIndex = metaTable.GetGridCount() - 1; gridIndex >= 0; gridIndex--) {
                BillMetaUIGrid grid = metaTable.getUIGrid(gridIndex);
                if (grid.PanelKey.equalsIgnoreCase(panelKey)) {
                    metaTable.MetaGrids.Remove(gridIndex);
                    for (BillMetaField field : grid.getColFields()) {
                        metaTable.MetaFields.Remove(field.Key);
                    }
                }
            }
        } else if (panel.isTabs()) {
            for (BillMetaUITab tab : panel.Tabs.values()) {
                removePanel(metaTable, tab.Panel);
            }
        } else {
            removePanel(metaTable, panel.FirstSonPanel);
            removePanel(metaTable, panel.SecondSonPanel);
        }
    }

}
