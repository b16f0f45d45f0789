package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIBillContainer;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billui.bpm.UnitModelDiagram;
import com.vellelia.myerp.billui.container.IUnitBillContainer;
import com.vellelia.myerp.billui.container.UnitBillContainer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

import unnamed.DateUnitType;
import unnamed.LabelUnitType;
import unnamed.PlainUnitType;
import unnamed.MultiTextUnitType;
import unnamed.XmlEditorUnitType;
import unnamed.ChartControlType;
import unnamed.MultiColumnLabelType;
import unnamed.ButtonUnitType;
import unnamed.ProgressBarUnitType;
import unnamed.AutoSearchComboBoxType;
import unnamed.HtmlEditorUnitType;
import unnamed.JavaSourceUnitType;
import unnamed.RichTextUnitType;
import unnamed.CheckBoxUnitType;
import unnamed.RadioButtonUnitType;
import unnamed.HyperLinkUnitType;
import unnamed.MaskEditType;
import unnamed.CheckListComboType;
import unnamed.MapUnitType;

/**
 * Maps a control type code to a new IUnitType. Codes without a case throw RuntimeException.
 */
public class UnitFactory implements IUnitFactory
{
	/**
	 * Can be replaced through setInstance. getInstance creates a default UnitFactory only when
	 * none has been set.
	 */
	private static IUnitFactory instance = null;

	@Override
	public IUnitType newUnitType(EControlType controlType, EBillFieldType etype, boolean currentPanelItemGrid, boolean isRadio, Object controlObj)
	{
		IUnitType ut = null;

		switch (controlType.get())
		{
		case -1:
			ut = new PlainUnitType();
			break;
		case 0:
		{
			// Numeric field types get a number editor even though the control code is plain text.
			if (etype == EBillFieldType.ebftMoney || etype == EBillFieldType.ebftDecimal || etype == EBillFieldType.ebftPrice || etype == EBillFieldType.ebftAmount
					|| etype == EBillFieldType.ebftInt)
			{
				UnitNumText numText = UnitNumText.newInstance();
				ut = numText;
			}
			else
			{
				UnitText text = UnitText.newInstance();
				ut = text;
				// Only BillMetaField input configures the text unit. Its ControlObj must then be a
				// BillMetaUITextBox, or the cast fails.
				if (controlObj != null && controlObj instanceof BillMetaField)
				{

					BillMetaField billMetaField = (BillMetaField) controlObj;
					boolean multiLang = billMetaField.EnableMultiLang;
					
					BillMetaUITextBox textBox = (BillMetaUITextBox) (billMetaField.ControlObj);
					boolean isMultiLine = textBox.MultiLine;
					text.setMultiLine(isMultiLine);
					// Multi-line text boxes are never shown in lite mode.
					text.setLite(!isMultiLine);
					text.setMultiLang(multiLang);
				}
			}
			break;
		}
		case 2:
			ut = new ButtonUnitType();
			break;
		case 3:
			// Code 3 covers both check box and radio button here. newUnitType2 uses a separate
			// code 4 for radio and ignores isRadio.
			if (isRadio == false)
			{
				ut = new CheckBoxUnitType();
			}
			else
			{
				ut = new RadioButtonUnitType();
			}
			break;
		case 5:
			ut = UnitComboBox.newInstance();
			break;
		case 11:
			// Date fields stored as integers get DateUnitType instead of UnitDate.
			if (etype == EBillFieldType.ebftDateInt)
			{
				ut = new DateUnitType();
			}
			else
			{
				ut = UnitDate.newInstance();
			}

			break;
		case 7:
			ut = new LabelUnitType();
			break;
		case 19:
			ut = UnitTextButton.newInstance();
			break;
		case 20:
			ut = new CheckListComboType();
			break;
		case 18:
			ut = UnitNumText.newInstance();
			break;
		case 12:
			ut = new MultiColumnLabelType();
			break;
		case 23:
			ut = new ProgressBarUnitType();
			break;
		case 26:
			ut = new HtmlEditorUnitType();
			break;
		case 27:
			ut = new ChartControlType();
			break;
		case 8:
			ut = UnitDict.newInstance();
			break;
		case 15:
			ut = new AutoSearchComboBoxType();
			break;
		case 35:
			ut = new MaskEditType();
			break;
		case 28:
			ut = new HyperLinkUnitType();
			break;
		case 36:
			ut = new RichTextUnitType();
			break;
		case 37:
			ut = new JavaSourceUnitType();
			break;
		case 38:
			ut = new XmlEditorUnitType();
			break;
		case 14:
			ut = new MultiTextUnitType();
			break;
		case 39:
			ut = new MapUnitType();
			break;
		case 33:
			ut = UnitMultiDict.newInstance();
			break;
		case 32:
			// controlObj must be a BillMetaUIBillContainer here. null or any other type fails.
			ut = new UnitBillContainer();
			((IUnitBillContainer) ut).setStyle(((BillMetaUIBillContainer) controlObj).Style);
			break;
		case 17:
			ut = UnitPictureButton.newInstance();
			break;
		case 40:
			ut = UnitModelDiagram.newInstance();
			break;

		default:
			throw new RuntimeException("控件创建错误,非法控件类型:" + controlType);
		}
		return ut;
	}

	@Override
	public IUnitType newUnitType(EControlType controlType, EBillFieldType etype, boolean currentPanelItemGrid, boolean isRadio, boolean hasLite, boolean isLite,
			Object controlObj)
	{
		IUnitType ut = newUnitType(controlType, etype, currentPanelItemGrid, isRadio, controlObj);
		if (ut != null)
		{
			// Without hasLite the type keeps its own default lite setting.
			if (hasLite)
			{
				ut.setLite(isLite);
			}
		}
		return ut;
	}

	/**
	 * Looks at neither field type nor control object, so code 0 is always plain text. Codes 32, 37
	 * and 38 fall to the default case and throw.
	 */
	@Override
	public IUnitType newUnitType2(EControlType controlType, boolean currentPanelItemGrid, boolean isRadio)
	{
		IUnitType unitType = null;

		switch (controlType.get())
		{
		case -1:
			unitType = new PlainUnitType();
			break;
		case 0:
			unitType = UnitText.newInstance();
			break;
		case 2:
			unitType = new ButtonUnitType();
			break;
		case 3:
			unitType = new CheckBoxUnitType();
			break;
		case 4:
			unitType = new RadioButtonUnitType();
			break;
		case 5:
			unitType = UnitComboBox.newInstance();
			break;
		case 11:
			unitType = UnitDate.newInstance();
			break;
		case 7:
			unitType = new LabelUnitType();
			break;
		case 17:
			unitType = UnitPictureButton.newInstance();
			break;
		case 19:
			unitType = UnitTextButton.newInstance();
			break;
		case 20:
			unitType = new CheckListComboType();
			break;
		case 18:
			unitType = UnitNumText.newInstance();
			break;
		case 12:
			unitType = new MultiColumnLabelType();
			break;
		case 23:
			unitType = new ProgressBarUnitType();
			break;
		case 26:
			unitType = new HtmlEditorUnitType();
			break;
		case 27:
			unitType = new ChartControlType();
			break;
		case 8:
			unitType = UnitDict.newInstance();
			break;

		case 15:
			unitType = new AutoSearchComboBoxType();
			break;

		case 35:
			unitType = new MaskEditType();
			break;

		case 28:
			unitType = new HyperLinkUnitType();
			break;

		case 36:
			unitType = new RichTextUnitType();
			break;

		case 14:
			unitType = new MultiTextUnitType();
			break;

		case 39:
			unitType = new MapUnitType();
			break;
		case 33:
			unitType = UnitMultiDict.newInstance();
			break;

		case 40:
			unitType = UnitModelDiagram.newInstance();
			break;

		default:
			throw new RuntimeException("控件创建错误,非法控件类型:" + controlType);
		}
		return unitType;
	}

	@Override
	public IUnitType newUnitType2(EControlType controlType, boolean currentPanelItemGrid, boolean isRadio, boolean hasLite, boolean isLite)
	{
		IUnitType ut = newUnitType2(controlType, currentPanelItemGrid, isRadio);
		if (ut != null)
		{
			if (hasLite)
			{
				ut.setLite(isLite);
			}
		}
		return ut;

	}

	public static void setInstance(IUnitFactory obj)
	{
		UnitFactory.instance = obj;
	}

	public static IUnitFactory getInstance()
	{
		if (instance == null)
		{
			UnitFactory.setInstance(new UnitFactory());
		}

		return UnitFactory.instance;
	}

}
