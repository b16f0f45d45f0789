package unnamed;

import com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIHyperLink;
import com.vellelia.myerp.billmeta.IBillMetaUIElement;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Exposes the formula-bearing properties of one BillMetaField as slots 0 to 12. getFormulaObject
 * and setFormulaObject use the same numbering.
 */
public final class BillMetaFieldFormulaContainer implements IMetaDataFormulaContainer {
    private BillMetaField metaField = null;

    public BillMetaFieldFormulaContainer(BillMetaField billMetaField) {
        this.metaField = billMetaField;
    }

    @Override // com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer
    public final Iterator formulaIterator() {
        // Each id here must have a matching case in both switches below.
        ArrayList arrayList = new ArrayList();
        arrayList.add(0);
        arrayList.add(1);
        arrayList.add(2);
        arrayList.add(3);
        arrayList.add(4);
        arrayList.add(5);
        arrayList.add(6);
        arrayList.add(7);
        arrayList.add(8);
        arrayList.add(9);
        arrayList.add(10);
        arrayList.add(11);
        arrayList.add(12);
        return arrayList.iterator();
    }

    @Override // com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer
    public final Object getFormulaObject(int i) {
        IBillMetaUIElement iBillMetaUIElement = this.metaField.ControlObj;
        // Slots that do not apply to the field's control, and unknown ids, return the empty
        // string.
        Object str = "";
        switch (i) {
            case 0:
                str = this.metaField.getEnabledWhen();
                break;
            case 1:
                str = this.metaField.getVisibleWhen();
                break;
            case 2:
                // List-valued slots come back as string arrays. ExtraTriggers is split on ':' and
                // the others on ';'.
                str = ExpressionFormula.split(this.metaField.KeyEnter, ";");
                break;
            case 3:
                str = ExpressionFormula.split(BillHelper.GetTBillFieldtriggerArrayStr(this.metaField.Triggers), ";");
                break;
            case 4:
                str = ExpressionFormula.split(this.metaField.ExtraTriggers, ":");
                break;
            case 5:
                str = ExpressionFormula.split(this.metaField.CheckRule, ";");
                break;
            case 6:
                str = this.metaField.DefaultFormulaValue;
                break;
            case 7:
                str = this.metaField.Filters;
                break;
            case 8:
                if (this.metaField.getUICommon() != null) {
                    str = this.metaField.getUICommon().AdvancedSearchWhen;
                }
                break;
            case 9:
                if (iBillMetaUIElement instanceof BillMetaUIComboBox) {
                    str = ((BillMetaUIComboBox) iBillMetaUIElement).InitFormula;
                }
            // Case 9 has no break, so reading slot 9 also runs this grid-cell check.
            case 12:
                if (iBillMetaUIElement instanceof BillMetaUIGridCell) {
                    str = ((BillMetaUIGridCell) iBillMetaUIElement).Icon;
                    break;
                }
                break;
            case 10:
                if (iBillMetaUIElement instanceof BillMetaUIButton) {
                    str = ExpressionFormula.split(((BillMetaUIButton) iBillMetaUIElement).ButtonClickTrg, ";");
                    break;
                } else if (iBillMetaUIElement instanceof BillMetaUIHyperLink) {
                    str = ExpressionFormula.split(((BillMetaUIHyperLink) iBillMetaUIElement).ButtonClickTrg, ";");
                    break;
                }
                break;
            case 11:
                str = this.metaField.LevelValue;
                break;
        }
        return str;
    }

    @Override // com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer
    public final Object getWrapperMetaData() {
        return this.metaField;
    }

    @Override // com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer
    public final void setFormulaObject(int i, Object obj) {
        IBillMetaUIElement iBillMetaUIElement = this.metaField.ControlObj;
        switch (i) {
            case 0:
                // A grid cell keeps its condition on the cell object. Other controls keep it in
                // getUICommon().
                if (this.metaField.ControlType == EControlType.etGRID) {
                    ((BillMetaUIGridCell) iBillMetaUIElement).EnabledWhen = VariantConvertor.toString(obj);
                    return;
                } else {
                    this.metaField.getUICommon().EnabledWhen = VariantConvertor.toString(obj);
                    return;
                }
            case 1:
                if (this.metaField.ControlType == EControlType.etGRID) {
                    ((BillMetaUIGridCell) iBillMetaUIElement).VisibleWhen = VariantConvertor.toString(obj);
                    return;
                } else {
                    this.metaField.getUICommon().VisibleWhen = VariantConvertor.toString(obj);
                    return;
                }
            case 2:
                this.metaField.KeyEnter = ExpressionFormula.join((String[]) obj, ";");
                return;
            case 3:
                this.metaField.setTriggers(ExpressionFormula.join((String[]) obj, ";"));
                return;
            case 4:
                // obj is a flat array of key/value pairs and must have even length, or the value
                // index runs past the end. Each pair with a non-blank value becomes "key:value",
                // and pairs are joined by ':'. Example: {"a","x","b","","c","y"} gives "a:x:c:y".
                String[] strArr = (String[]) obj;
                String str = "";
                int i2 = 0;
                while (i2 < strArr.length) {
                    if (!StringUtil.isBlankOrNull(strArr[i2 + 1])) {
                        str = str + ":" + strArr[i2] + ":" + strArr[i2 + 1];
                    }
                    i2 += 2;
                }
                if (str.length() > 0) {
                    // Drops the leading ':' left by the first pair.
                    str = str.substring(1);
                }
                this.metaField.ExtraTriggers = str;
                return;
            case 5:
                this.metaField.CheckRule = ExpressionFormula.join((String[]) obj, ";");
                return;
            case 6:
                this.metaField.DefaultFormulaValue = VariantConvertor.toString(obj);
                return;
            case 7:
                // Stores the given object itself.
                this.metaField.Filters = (BillMetaFilters) obj;
                return;
            case 8:
                if (this.metaField.getUICommon() != null) {
                    this.metaField.getUICommon().AdvancedSearchWhen = VariantConvertor.toString(obj);
                    return;
                }
                return;
            case 9:
                if (iBillMetaUIElement instanceof BillMetaUIComboBox) {
                    ((BillMetaUIComboBox) iBillMetaUIElement).InitFormula = VariantConvertor.toString(obj);
                }
            // As in getFormulaObject, case 9 continues into this grid-cell check.
            case 12:
                if (iBillMetaUIElement instanceof BillMetaUIGridCell) {
                    ((BillMetaUIGridCell) iBillMetaUIElement).Icon = VariantConvertor.toString(obj);
                    return;
                }
                return;
            case 10:
                if (iBillMetaUIElement instanceof BillMetaUIButton) {
                    ((BillMetaUIButton) iBillMetaUIElement).ButtonClickTrg = ExpressionFormula.join((String[]) obj, ";");
                    return;
                } else if (iBillMetaUIElement instanceof BillMetaUIHyperLink) {
                    ((BillMetaUIHyperLink) iBillMetaUIElement).ButtonClickTrg = ExpressionFormula.join((String[]) obj, ";");
                    return;
                } else {
                    return;
                }
            case 11:
                this.metaField.LevelValue = VariantConvertor.toString(obj);
                return;
            default:
                return;
        }
    }
}
