/*
 * Exposes thirteen formula-bearing properties of one BillMetaField as numbered slots, so generic
 * formula code can read and write them without knowing the field's layout. formulaIterator lists
 * the slot numbers 0 to 12. getFormulaObject and setFormulaObject map each number to the same
 * property, which lives either on the wrapped field or on its ControlObj control. Multi-part
 * values such as key-enter actions, triggers and check rules are stored as delimited strings but
 * handed out as split arrays, and the setter expects arrays back and joins them.
 * getWrapperMetaData returns the wrapped field itself.
 */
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

public final class BillMetaFieldFormulaContainer implements IMetaDataFormulaContainer {
    /**
     * The wrapped field; the setter assigns straight onto it or its control, so every write shows
     * up on the caller's BillMetaField.
     */
    private BillMetaField metaField = null;

    public BillMetaFieldFormulaContainer(BillMetaField billMetaField) {
        this.metaField = billMetaField;
    }

    @Override // com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer
    public final Iterator formulaIterator() {
        // Slot numbers 0 through 12 in order, and each has a case in getFormulaObject and
        // setFormulaObject; a fresh list is built on each call.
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
    public final Object getFormulaObject(int index) {
        // Captured once so the control-specific slots (9, 10, 12) can test its runtime type.
        IBillMetaUIElement iBillMetaUIElement = this.metaField.ControlObj;
        // Stays the empty string whenever a slot doesn't apply, e.g. slot 8 when getUICommon() is
        // null, or slot 10 when the control is neither a button nor a hyperlink.
        Object formula = "";
        switch (index) {
            case 0:
                formula = this.metaField.getEnabledWhen();
                break;
            case 1:
                formula = this.metaField.getVisibleWhen();
                break;
            case 2:
                // Strings are split on ';' into arrays, so setFormulaObject must receive an array
                // for the same slot.
                formula = ExpressionFormula.split(this.metaField.KeyEnter, ";");
                break;
            case 3:
                // Triggers are first turned into a string by BillHelper, then split like the other
                // ';' lists.
                formula = ExpressionFormula.split(BillHelper.GetTBillFieldtriggerArrayStr(this.metaField.Triggers), ";");
                break;
            case 4:
                // Split on ':' so the "key:value:key:value" text written by setFormulaObject comes
                // back as a flat key, value, key, value array.
                formula = ExpressionFormula.split(this.metaField.ExtraTriggers, ":");
                break;
            case 5:
                formula = ExpressionFormula.split(this.metaField.CheckRule, ";");
                break;
            case 6:
                formula = this.metaField.DefaultFormulaValue;
                break;
            case 7:
                // Slot 7 hands out the BillMetaFilters reference rather than a string.
                formula = this.metaField.Filters;
                break;
            case 8:
                if (this.metaField.getUICommon() != null) {
                    formula = this.metaField.getUICommon().AdvancedSearchWhen;
                }
                break;
            case 9:
                if (iBillMetaUIElement instanceof BillMetaUIComboBox) {
                    formula = ((BillMetaUIComboBox) iBillMetaUIElement).InitFormula;
                }
            case 12:
                if (iBillMetaUIElement instanceof BillMetaUIGridCell) {
                    formula = ((BillMetaUIGridCell) iBillMetaUIElement).Icon;
                    break;
                }
                break;
            case 10:
                if (iBillMetaUIElement instanceof BillMetaUIButton) {
                    formula = ExpressionFormula.split(((BillMetaUIButton) iBillMetaUIElement).ButtonClickTrg, ";");
                    break;
                } else if (iBillMetaUIElement instanceof BillMetaUIHyperLink) {
                    formula = ExpressionFormula.split(((BillMetaUIHyperLink) iBillMetaUIElement).ButtonClickTrg, ";");
                    break;
                }
                break;
            case 11:
                formula = this.metaField.LevelValue;
                break;
        }
        return formula;
    }

    @Override // com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer
    public final Object getWrapperMetaData() {
        return this.metaField;
    }

    @Override // com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer
    public final void setFormulaObject(int index, Object formula) {
        IBillMetaUIElement iBillMetaUIElement = this.metaField.ControlObj;
        switch (index) {
            case 0:
                // For grid controls the condition is written onto the grid cell, which requires
                // ControlObj to be a BillMetaUIGridCell. Other controls write to getUICommon(),
                // which must then be non-null.
                if (this.metaField.ControlType == EControlType.etGRID) {
                    ((BillMetaUIGridCell) iBillMetaUIElement).EnabledWhen = VariantConvertor.toString(formula);
                    return;
                } else {
                    this.metaField.getUICommon().EnabledWhen = VariantConvertor.toString(formula);
                    return;
                }
            case 1:
                if (this.metaField.ControlType == EControlType.etGRID) {
                    ((BillMetaUIGridCell) iBillMetaUIElement).VisibleWhen = VariantConvertor.toString(formula);
                    return;
                } else {
                    this.metaField.getUICommon().VisibleWhen = VariantConvertor.toString(formula);
                    return;
                }
            case 2:
                // Slots 2, 3, 5 and 10 cast formula to String[] and join it with ';', mirroring
                // the split in getFormulaObject; any other type throws ClassCastException.
                this.metaField.KeyEnter = ExpressionFormula.join((String[]) formula, ";");
                return;
            case 3:
                // Triggers go through setTriggers rather than a direct field write.
                this.metaField.setTriggers(ExpressionFormula.join((String[]) formula, ";"));
                return;
            case 4:
                // formula is a flat array of key/value pairs and must have even length, or the value
                // index runs past the end. Each pair with a non-blank value becomes "key:value",
                // and pairs are joined by ':'. Example: {"a","x","b","","c","y"} gives "a:x:c:y".
                String[] pairs = (String[]) formula;
                String joined = "";
                int i = 0;
                while (i < pairs.length) {
                    if (!StringUtil.isBlankOrNull(pairs[i + 1])) {
                        joined = joined + ":" + pairs[i] + ":" + pairs[i + 1];
                    }
                    i += 2;
                }
                if (joined.length() > 0) {
                    joined = joined.substring(1);
                }
                this.metaField.ExtraTriggers = joined;
                return;
            case 5:
                this.metaField.CheckRule = ExpressionFormula.join((String[]) formula, ";");
                return;
            case 6:
                // Scalar slots accept any value and store its VariantConvertor string form.
                this.metaField.DefaultFormulaValue = VariantConvertor.toString(formula);
                return;
            case 7:
                // Must be a BillMetaFilters or null, otherwise the cast throws ClassCastException.
                this.metaField.Filters = (BillMetaFilters) formula;
                return;
            case 8:
                // Without a UI common block the value is dropped without any error.
                if (this.metaField.getUICommon() != null) {
                    this.metaField.getUICommon().AdvancedSearchWhen = VariantConvertor.toString(formula);
                    return;
                }
                return;
            case 9:
                if (iBillMetaUIElement instanceof BillMetaUIComboBox) {
                    ((BillMetaUIComboBox) iBillMetaUIElement).InitFormula = VariantConvertor.toString(formula);
                }
            case 12:
                if (iBillMetaUIElement instanceof BillMetaUIGridCell) {
                    ((BillMetaUIGridCell) iBillMetaUIElement).Icon = VariantConvertor.toString(formula);
                    return;
                }
                return;
            case 10:
                if (iBillMetaUIElement instanceof BillMetaUIButton) {
                    ((BillMetaUIButton) iBillMetaUIElement).ButtonClickTrg = ExpressionFormula.join((String[]) formula, ";");
                    return;
                } else if (iBillMetaUIElement instanceof BillMetaUIHyperLink) {
                    ((BillMetaUIHyperLink) iBillMetaUIElement).ButtonClickTrg = ExpressionFormula.join((String[]) formula, ";");
                    return;
                } else {
                    return;
                }
            case 11:
                this.metaField.LevelValue = VariantConvertor.toString(formula);
                return;
            // Slot numbers outside 0 to 12 are ignored.
            default:
                return;
        }
    }
}
