/*
 * Adapts one bill field's formula-bearing properties to IMetaDataFormulaContainer by numbering
 * them 0 to 12. formulaIterator hands out those numbers, and getFormulaObject and setFormulaObject
 * read and write the matching property on the field itself, on its UI common settings, or on its
 * control object. List-like properties (KeyEnter, Triggers, CheckRule, button clicks) travel as
 * arrays split from and joined back into ";"-separated strings. ExtraTriggers travels as
 * alternating key and formula entries of a ":"-separated string, and the rest travel as strings or
 * a filters object.
 */
package unnamed;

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
import com.vellelia.myerp.uicontroldesign.bill.formula.IMetaDataFormulaContainer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 单据字段公式容器
 */
public final class BillFieldFormulaContainer implements IMetaDataFormulaContainer {

	/**
	 * The wrapped field; every get and set goes through it, so it must be non-null before any
	 * formula call.
	 */
	private BillMetaField billField = null;// 对应的单据字段

	public BillFieldFormulaContainer(BillMetaField billField) {
		this.billField = billField;
	}

	/**
	 * Yields 0 through 12 in order; each number is a formulaType understood by getFormulaObject
	 * and setFormulaObject.
	 */
	@Override
	public final Iterator formulaIterator() {
		ArrayList list = new ArrayList();
		list.add(0); // Enabled
		list.add(1); // Visible
		list.add(2); // KeyEnter
		list.add(3); // Trigger
		list.add(4); // ExtraTrigger
		list.add(5); // CheckRule
		list.add(6); // DefaultValue
		list.add(7); // Filter
		list.add(8); // Advanced Search
		list.add(9); // InitFormula
		list.add(10); // Button
		list.add(11); // LevelValue
		list.add(12); // Icon
		return list.iterator();
	}

	@Override
	public final Object getFormulaObject(int formulaType) {
		IBillMetaUIElement controlObj = this.billField.ControlObj;

		// Stays "" for an unknown type, for a missing UI common object, or when controlObj is not
		// the control kind a case needs.
		Object filterfomulaArray = "";
		switch (formulaType) {
		case 0: // Enabled
			filterfomulaArray = this.billField.getEnabledWhen();
			break;
		case 1: // Visible
			filterfomulaArray = this.billField.getVisibleWhen();
			break;
		case 2: // KeyEnter
			filterfomulaArray = FormulaChangeHandler.splitText(this.billField.KeyEnter, ";");
			break;
		case 3: // Triggers[I]
			filterfomulaArray = FormulaChangeHandler.splitText(BillHelper.GetTBillFieldtriggerArrayStr(this.billField.Triggers),
					";");
			break;
		case 4: // ExtraTriggers
			// Split on ":" so the array alternates key and formula, the same layout
			// setFormulaObject rebuilds pairwise in case 4.
			filterfomulaArray = FormulaChangeHandler.splitText(this.billField.ExtraTriggers, ":");
			break;
		case 5: // CheckRule
			filterfomulaArray = FormulaChangeHandler.splitText(this.billField.CheckRule, ";");
			break;
		case 6: // DefaultFormula
			filterfomulaArray = this.billField.DefaultFormulaValue;
			break;
		case 7: // Filters
			filterfomulaArray = this.billField.Filters;
			break;
		case 8: // AdvancedSearchWhen
			if (this.billField.getUICommon() != null) {
				filterfomulaArray = this.billField.getUICommon().AdvancedSearchWhen;
			}
			break;
		case 9: // InitFormula 下拉列表
			// With no break, case 9 continues into the grid-cell check of case 12; for a control
			// that is not a BillMetaUIGridCell, the InitFormula read here is what gets returned.
			if (controlObj instanceof BillMetaUIComboBox) {
				BillMetaUIComboBox cmb = (BillMetaUIComboBox) controlObj;
				filterfomulaArray = cmb.InitFormula;
			}
		//纳入9的case 
		case 12: //Icon 表格单元格 图像
			if(controlObj instanceof BillMetaUIGridCell){
				BillMetaUIGridCell gridCell = (BillMetaUIGridCell)controlObj;
				filterfomulaArray = gridCell.Icon;
			}
			break;
		case 10:
			// Buttons and hyperlinks both carry ButtonClickTrg; any other control kind leaves the
			// result "".
			if (controlObj instanceof BillMetaUIButton) {
				BillMetaUIButton btn = (BillMetaUIButton) controlObj;
				filterfomulaArray = FormulaChangeHandler.splitText(btn.ButtonClickTrg, ";");
			} else if (controlObj instanceof BillMetaUIHyperLink) {
				BillMetaUIHyperLink btn = (BillMetaUIHyperLink) controlObj;
				filterfomulaArray = FormulaChangeHandler.splitText(btn.ButtonClickTrg, ";");
			}
			break;
		case 11: // LevelValue
			filterfomulaArray = this.billField.LevelValue;
			break;
		default:
		}
		return filterfomulaArray;
	}

	// 包装类型
	@Override
	public final Object getWrapperMetaData() {
		return this.billField;
	}

	@Override
	public final void setFormulaObject(int formulaType, Object filterfomula) {

		// Inverse of getFormulaObject. Cases 2, 3, 5 and 10 need a String[], case 4 needs a
		// key/formula pair array, case 7 needs a BillMetaFilters, and the remaining cases convert
		// the value to a string.
		IBillMetaUIElement controlObj = this.billField.ControlObj;

		switch (formulaType) {
		case 0: // Enabled
			// For grid-type fields the Enabled formula is stored on the grid-cell control, so
			// controlObj must then be a BillMetaUIGridCell or the cast fails; other fields use
			// getUICommon(), which is not null-checked here.
			if (this.billField.ControlType == EControlType.etGRID) {
				((BillMetaUIGridCell) controlObj).EnabledWhen = VariantConvertor.toString(filterfomula);
			} else {
				this.billField.getUICommon().EnabledWhen = VariantConvertor.toString(filterfomula);
			}
			break;
		case 1: // Visible
			if (this.billField.ControlType == EControlType.etGRID) {
				((BillMetaUIGridCell) controlObj).VisibleWhen = VariantConvertor.toString(filterfomula);
			} else {
				this.billField.getUICommon().VisibleWhen = VariantConvertor.toString(filterfomula);
			}

			break;
		case 2: // KeyEnter
			this.billField.KeyEnter = FormulaChangeHandler.joinText((String[]) filterfomula, ";");
			break;
		case 3: // Triggers[I]
			this.billField.setTriggers(FormulaChangeHandler.joinText((String[]) filterfomula, ";"));
			break;
		case 4: // ExtraTriggers
			// Rebuilds "key:formula" pairs and drops pairs whose formula is blank; index i+1 is
			// read, so the array needs an even length. Example: {"A","f1","B",""} gives ":A:f1",
			// which becomes "A:f1".
			String fomula = "";
			for (int i = 0; i < ((String[]) filterfomula).length; i = i + 2) {
				if (StringUtil.isBlankOrNull(((String[]) filterfomula)[i + 1])) {
					continue;
				}

				fomula += ":" + ((String[]) filterfomula)[i] + ":" + ((String[]) filterfomula)[i + 1];
			}
			// Removes the leading ":" added before the first pair; if every pair was blank the
			// result stays "".
			if (fomula.length() > 0) {
				fomula = fomula.substring(1);
			}
			this.billField.ExtraTriggers = fomula;
			break;
		case 5: // CheckRule
			this.billField.CheckRule = FormulaChangeHandler.joinText((String[]) filterfomula, ";");
			break;
		case 6: // DefaultValue
			this.billField.DefaultFormulaValue = VariantConvertor.toString(filterfomula);
			break;
		case 7: // Filters
			this.billField.Filters = (BillMetaFilters) filterfomula;
			break;
		case 8: // AdvancedSearchWhen
			if (this.billField.getUICommon() != null) {
				this.billField.getUICommon().AdvancedSearchWhen = VariantConvertor.toString(filterfomula);
			}
			break;
		case 9: // InitFormula
			// Falls through like the getter: a combo box gets InitFormula, and a grid-cell control
			// also gets its Icon set from the same value.
			if (controlObj instanceof BillMetaUIComboBox) {
				((BillMetaUIComboBox) controlObj).InitFormula = VariantConvertor.toString(filterfomula);
			}
		//纳入了9的case 
		case 12: //Icon 表格单元格 图像
			if(controlObj instanceof BillMetaUIGridCell){
				BillMetaUIGridCell gridCell = (BillMetaUIGridCell)controlObj;
				gridCell.Icon = VariantConvertor.toString(filterfomula);
			}
			break;
		case 10: // 按钮单击
			if (controlObj instanceof BillMetaUIButton) {
				BillMetaUIButton btn = (BillMetaUIButton) controlObj;
				btn.ButtonClickTrg = FormulaChangeHandler.joinText((String[]) filterfomula, ";");
			} else if (controlObj instanceof BillMetaUIHyperLink) {
				BillMetaUIHyperLink btn = (BillMetaUIHyperLink) controlObj;
				btn.ButtonClickTrg = FormulaChangeHandler.joinText((String[]) filterfomula, ";");
			}
			break;
		case 11: // LevelValue
			this.billField.LevelValue = VariantConvertor.toString(filterfomula);
			break;
		default:
		}
	}
}
