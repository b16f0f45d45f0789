/*
 * Maps the numeric property codes of an EBillProperty onto the fields of a BillMetaLinkedTable, so
 * a generic property editor can read and write a linked table's settings without knowing its
 * fields. getProperty returns each field either as stored or as a string made by VariantConvertor.
 * setProperty uses the same converter to turn an incoming value back into the field's type. Both
 * switch on the same codes, except that code 0 (the key) is only readable. Codes 16 and 17 share
 * the popSize Dimension as its height and width.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EBillProperty;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Dimension;

/**
 * BillMetaLinkedTable属性访问器
 */
public final class BillMetaLinkedTableAccessor {

    /**
     * Returns null for any code outside the switch, and for codes 16 and 17 when no popSize is
     * set, so callers must handle null rather than an empty string.
     */
    public static Object getProperty(BillMetaLinkedTable object, EBillProperty property) {
        Object value = null;
        // Read once before the switch; only codes 16 and 17 use it.
        Dimension dim = object.popSize;

        switch (property.get()) {
            case 0:
                value = object.Key;
                break;
            case 1:
                value = object.Caption;
                break;
            case 2:
                value = object.CaptionFormula;
                break;
            case 3:
                value = object.DictShowCaption;
                break;
            case 4:
                // A missing rule list is reported as an empty string instead of null; otherwise
                // BillHelper joins the list into one string, which is the form that setProperty
                // parses back in code 4.
                if (object.CheckRules == null) {
                    value = "";
                } else {
                    value = BillHelper.GetStringArrayStr(object.getCheckRules());
                }
                break;
            case 5:
                value = object.EntryUIOptKey;
                break;
            case 6:
                value = object.CloseUIOptKey;
                break;
            case 7:
                value = object.SaveUIOptKey;
                break;
            case 8:
                value = object.DictBlurFields;
                break;
            case 9:
                value = object.getDBRightsFilter();
                break;
            case 10:
                value = VariantConvertor.toString(object.WithoutFilter);
                break;
            case 11:
                value = object.DicGroupFilter;
                break;
            case 12:
                value = VariantConvertor.toString(object.DicCacheAll);
                break;
            case 13:
                value = VariantConvertor.toString(object.DicChainDataItem);
                break;
            case 14:
                // The primitive flags are boxed so they go through the same
                // VariantConvertor.toString path as the object flags in codes 10, 12 and 13.
                value = VariantConvertor.toString(Boolean.valueOf(object.SingleNodeRight));
                break;
            case 15:
                value = VariantConvertor.toString(Boolean.valueOf(object.bTotal));
                break;
            case 16:
                if (dim != null) {
                    value = VariantConvertor.toString(Integer.valueOf(dim.height));
                }
                break;
            case 17:
                if (dim != null) {
                    value = VariantConvertor.toString(Integer.valueOf(dim.width));
                }
                break;
            case 18:
                value = object.getDSN();
                break;
            // The codes jump from 18 to 109 and 110, then to 131 through 134; each must match the
            // value EBillProperty.get() returns for that property.
            case 109:
                value = object.Notes;
                break;
            case 110:
                // Unlike the other flags, EnableTabOrder is returned as stored, not turned into a
                // string.
                value = object.EnableTabOrder;
                break;
            case 131:
                value = object.DictAutoMatchKeys;
                break;
            case 132:
                value = object.PostDataShowAction;
                break;
            case 133:
                // The scene size is returned as stored, while the popup size in codes 16 and 17
                // goes out as a string.
                value = object.SceneWidth;
                break;
            case 134:
                value = object.SceneHeight;
                break;
        }
        return value;
    }

    /**
     * Code 0 has no case here, so the key cannot be changed through this method; an unknown code
     * matches no case and leaves the object unchanged.
     */
    public static void setProperty(BillMetaLinkedTable object, EBillProperty property, Object value) {
        Dimension dim = object.popSize;

        switch (property.get()) {
            case 1:
                object.Caption = VariantConvertor.toString(value);
                break;
            case 2:
                object.CaptionFormula = VariantConvertor.toString(value);
                break;
            case 3:
                object.DictShowCaption = VariantConvertor.toString(value);
                break;
            case 4:
                // Parses the string form produced by getProperty code 4 back into the rule list.
                object.CheckRules = BillHelper.GetStringArrayListFromStr(VariantConvertor.toString(value));
                break;
            case 5:
                object.EntryUIOptKey = VariantConvertor.toString(value);
                break;
            case 6:
                object.CloseUIOptKey = VariantConvertor.toString(value);
                break;
            case 7:
                object.SaveUIOptKey = VariantConvertor.toString(value);
                break;
            case 8:
                object.DictBlurFields = VariantConvertor.toString(value);
                break;
            case 9:
                object.setDBRightsFilter(VariantConvertor.toString(value));
                break;
            case 10:
                object.WithoutFilter = VariantConvertor.toBool(value);
                break;
            case 11:
                object.DicGroupFilter = VariantConvertor.toString(value);
                break;
            case 12:
                object.DicCacheAll = VariantConvertor.toBool(value);
                break;
            case 13:
                object.DicChainDataItem = VariantConvertor.toBool(value);
                break;
            case 14:
                object.SingleNodeRight = VariantConvertor.toBool(value);
                break;
            case 15:
                object.bTotal = VariantConvertor.toBool(value);
                break;
            case 16:
                // A popSize is created only when a positive size arrives, so writing 0 or a
                // negative height to a table without one leaves popSize null. Example: with
                // popSize null, setting 120 creates a 0 by 0 Dimension and then sets its height to
                // 120, leaving the width at 0.
                if (dim == null) {
                    if (VariantConvertor.toInt(value) > 0) {
                        object.popSize = new java.awt.Dimension(0, 0);
                        dim = object.popSize;
                    }
                }
                // When a popSize already exists, any value, including 0 or a negative number, is
                // stored as it is.
                if (dim != null) {
                    dim.height = VariantConvertor.toInt(value);
                }
                break;
            case 17:
                // Same rule as code 16 but for the width; a newly created Dimension keeps a height
                // of 0.
                if (dim == null) {
                    if (VariantConvertor.toInt(value) > 0) {
                        object.popSize = new java.awt.Dimension(0, 0);
                        dim = object.popSize;
                    }
                }
                if (dim != null) {
                    dim.width = VariantConvertor.toInt(value);
                }
                break;
            case 18:
                object.setDSN(VariantConvertor.toString(value));
                break;
            case 109:
                object.Notes = VariantConvertor.toString(value);
                break;
            case 110:
                object.EnableTabOrder = VariantConvertor.toBool(value);
                break;
            case 131:
                object.DictAutoMatchKeys = VariantConvertor.toString(value);
                break;
            case 132:
                object.PostDataShowAction = VariantConvertor.toString(value);
                break;
            case 133:
                object.SceneWidth = VariantConvertor.toInt(value);
                break;
            case 134:
                object.SceneHeight = VariantConvertor.toInt(value);
                break;
        }
    }
}
