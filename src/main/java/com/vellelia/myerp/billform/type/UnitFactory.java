/*
 * Builds the IUnitType for a bill control by switching on its control type. newUnitType also looks
 * at the field type, the radio flag and the control metadata, while newUnitType2 uses the control
 * type alone and covers a slightly different set of cases. Any unlisted type throws a
 * RuntimeException. Each family has an overload that applies the lite setting after creation, but
 * only when hasLite is true. One shared factory is reached through getInstance and can be swapped
 * with setInstance.
 */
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

public class UnitFactory implements IUnitFactory
{
	/**
	 * Created lazily by getInstance; setInstance can replace it at any time.
	 */
	private static IUnitFactory instance = null;

	@Override
	public IUnitType newUnitType(EControlType controlType, EBillFieldType etype, boolean currentPanelItemGrid, boolean isRadio, Object controlObj)
	{
		IUnitType ut = null;

		// Radio buttons are chosen here through isRadio on the checkbox case, not by a separate
		// radio constant.
		switch (controlType.get())
		{
		case EControlType.etConstUNKNOWN:
			ut = new PlainUnitType();
			break;
		case EControlType.etConstTEXTBOX:
		{
			// Money, decimal, price, amount and integer fields get a numeric text box; every other
			// field type gets a plain text unit.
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
				// When metadata is given as a BillMetaField, its ControlObj must be a
				// BillMetaUITextBox or the cast throws. A multi-line box is made non-lite, and the
				// field's multi-language flag is passed through.
				if (controlObj != null && controlObj instanceof BillMetaField)
				{

					BillMetaField billMetaField = (BillMetaField) controlObj;
					boolean multiLang = billMetaField.EnableMultiLang;
					
					BillMetaUITextBox textBox = (BillMetaUITextBox) (billMetaField.ControlObj);
					boolean isMultiLine = textBox.MultiLine;
					text.setMultiLine(isMultiLine);
					text.setLite(!isMultiLine);
					text.setMultiLang(multiLang);
				}
			}
			break;
		}
		case EControlType.etConstBUTTON:
			ut = new ButtonUnitType();
			break;
		case EControlType.etConstCHECKBOX:
			if (isRadio == false)
			{
				ut = new CheckBoxUnitType();
			}
			else
			{
				ut = new RadioButtonUnitType();
			}
			break;
		case EControlType.etConstCOMBOBOX:
			ut = UnitComboBox.newInstance();
			break;
		case EControlType.etConstDATETIME:
			// Date fields stored as integers get DateUnitType; every other date field gets
			// UnitDate.
			if (etype == EBillFieldType.ebftDateInt)
			{
				ut = new DateUnitType();
			}
			else
			{
				ut = UnitDate.newInstance();
			}

			break;
		case EControlType.etConstLABEL:
			ut = new LabelUnitType();
			break;
		case EControlType.etConstTEXTBTN:
			ut = UnitTextButton.newInstance();
			break;
		case EControlType.etConstCHECKLISTBOX:
			ut = new CheckListComboType();
			break;
		case EControlType.etConstNUMTEXTBOX:
			ut = UnitNumText.newInstance();
			break;
		case EControlType.etConstMULTICOLUMNLABEL:
			ut = new MultiColumnLabelType();
			break;
		case EControlType.etConstPROGRESS:
			ut = new ProgressBarUnitType();
			break;
		case EControlType.etConstHTMLPAGE:
			ut = new HtmlEditorUnitType();
			break;
		case EControlType.etConstCHART:
			ut = new ChartControlType();
			break;
		case EControlType.etConstDICTIONARY:
			ut = UnitDict.newInstance();
			break;
		case EControlType.etConstSEARCHCOMBO:
			ut = new AutoSearchComboBoxType();
			break;
		case EControlType.etConstMASKEDIT:
			ut = new MaskEditType();
			break;
		case EControlType.etConstHYPERLINK:
			ut = new HyperLinkUnitType();
			break;
		case EControlType.etConstRICHTEXT:
			ut = new RichTextUnitType();
			break;
		case EControlType.etConstJAVASOURCEEDITOR:
			ut = new JavaSourceUnitType();
			break;
		case EControlType.etConstXMLEDITOR:
			ut = new XmlEditorUnitType();
			break;
		case EControlType.etConstMULTITEXTBOX:
			ut = new MultiTextUnitType();
			break;
		case EControlType.etConstMAP:
			ut = new MapUnitType();
			break;
		case EControlType.etConstMULTIDICTIONARY:
			ut = UnitMultiDict.newInstance();
			break;
		case EControlType.etConstBILLCONTAINER:
			// Here controlObj must be the container metadata itself, not a BillMetaField. A null
			// or other object makes the cast or field access throw.
			ut = new UnitBillContainer();
			((IUnitBillContainer) ut).setStyle(((BillMetaUIBillContainer) controlObj).Style);
			break;
		case EControlType.etConstPICTUREBUTTON:
			ut = UnitPictureButton.newInstance();
			break;
		case EControlType.etConstMODELDESIGN:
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
		// The lite value is applied only when hasLite is set, so the type keeps its own default
		// otherwise. Because this runs after creation, it overrides the lite choice made for
		// multi-line text boxes.
		IUnitType ut = newUnitType(controlType, etype, currentPanelItemGrid, isRadio, controlObj);
		if (ut != null)
		{
			if (hasLite)
			{
				ut.setLite(isLite);
			}
		}
		return ut;
	}

	@Override
	public IUnitType newUnitType2(EControlType controlType, boolean currentPanelItemGrid, boolean isRadio)
	{
		// Unlike newUnitType, this switch ignores isRadio for checkboxes and has its own radio
		// case. It also has no cases for the Java source editor, the XML editor or the bill
		// container, so those types throw here.
		IUnitType unitType = null;

		switch (controlType.get())
		{
		case EControlType.etConstUNKNOWN:
			unitType = new PlainUnitType();
			break;
		case EControlType.etConstTEXTBOX:
			// Always a plain text unit, even for numeric fields, because no field type is passed
			// in.
			unitType = UnitText.newInstance();
			break;
		case EControlType.etConstBUTTON:
			unitType = new ButtonUnitType();
			break;
		case EControlType.etConstCHECKBOX:
			unitType = new CheckBoxUnitType();
			break;
		case EControlType.etConstRADIO:
			unitType = new RadioButtonUnitType();
			break;
		case EControlType.etConstCOMBOBOX:
			unitType = UnitComboBox.newInstance();
			break;
		case EControlType.etConstDATETIME:
			unitType = UnitDate.newInstance();
			break;
		case EControlType.etConstLABEL:
			unitType = new LabelUnitType();
			break;
		case EControlType.etConstPICTUREBUTTON:
			unitType = UnitPictureButton.newInstance();
			break;
		case EControlType.etConstTEXTBTN:
			unitType = UnitTextButton.newInstance();
			break;
		case EControlType.etConstCHECKLISTBOX:
			unitType = new CheckListComboType();
			break;
		case EControlType.etConstNUMTEXTBOX:
			unitType = UnitNumText.newInstance();
			break;
		case EControlType.etConstMULTICOLUMNLABEL:
			unitType = new MultiColumnLabelType();
			break;
		case EControlType.etConstPROGRESS:
			unitType = new ProgressBarUnitType();
			break;
		case EControlType.etConstHTMLPAGE:
			unitType = new HtmlEditorUnitType();
			break;
		case EControlType.etConstCHART:
			unitType = new ChartControlType();
			break;
		case EControlType.etConstDICTIONARY:
			unitType = UnitDict.newInstance();
			break;

		case EControlType.etConstSEARCHCOMBO:
			unitType = new AutoSearchComboBoxType();
			break;

		case EControlType.etConstMASKEDIT:
			unitType = new MaskEditType();
			break;

		case EControlType.etConstHYPERLINK:
			unitType = new HyperLinkUnitType();
			break;

		case EControlType.etConstRICHTEXT:
			unitType = new RichTextUnitType();
			break;

		case EControlType.etConstMULTITEXTBOX:
			unitType = new MultiTextUnitType();
			break;

		case EControlType.etConstMAP:
			unitType = new MapUnitType();
			break;
		case EControlType.etConstMULTIDICTIONARY:
			unitType = UnitMultiDict.newInstance();
			break;

		case EControlType.etConstMODELDESIGN:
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
		// Same lite handling as the other overload: the value is applied only when hasLite is set.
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
		// Installs a default UnitFactory on the first call when none has been set.
		if (instance == null)
		{
			UnitFactory.setInstance(new UnitFactory());
		}

		return UnitFactory.instance;
	}

}
