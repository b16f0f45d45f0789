/*
 * Keeps one shared set of template fields, read from "Bill_ControlT.xml", and uses it to build new
 * BillMetaField objects for form controls and grid cells. load must run before getInstance, which
 * returns null until then. Each create method maps the control or cell type to a template key. If
 * the collection holds that key, the template is deep-cloned and renamed; otherwise a field is
 * built from defaults. ReadProperties and WriteProperties move the collection in and out of XML
 * under "BillMetaFieldCollection".
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.IFileResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ControlInitSettings extends XMLPropertyBagObject {
	private BillMetaFieldCollection fieldCollection;
	/**
	 * Assigned only by load; each call replaces the previous instance.
	 */
	private static ControlInitSettings instance;

	private ControlInitSettings() {
		fieldCollection = null;
		// The collection is created with this object passed as its constructor argument.
		fieldCollection = new BillMetaFieldCollection(this);
	}

	@Override
	public final String getMetaName() {
		return "ControlInitSetting";
	}

	@Override
	public final void ReadProperties(Document doc, Element root, int ver) {
		XMLPropertyBag.readProperties(doc, "BillMetaFieldCollection", root, fieldCollection, ver);
	}

	@Override
	public final void WriteProperties(Document doc, Element root, int ver) {
		XMLPropertyBag.writeProperties(doc, "BillMetaFieldCollection", root, fieldCollection, ver);
	}

	/**
	 * Control types without a case keep the initial key, and the result then depends on what Item
	 * returns for it.
	 */
	public final BillMetaField createControlField(String controlKey, EControlType controlType) {
		String key = "";
		switch (controlType.get()) {
		case EControlType.etConstTEXTBOX:
			key = "Text";
			break;

		case EControlType.etConstBUTTON:
			key = "Button";
			break;

		case EControlType.etConstCHECKLISTBOX:
			key = "CheckList";
			break;

		case EControlType.etConstDATETIME:
			key = "Date";
			break;

		case EControlType.etConstDICTIONARY:
			key = "Dict";
			break;

		case EControlType.etConstPROGRESS:
			key = "Progress";
			break;

		case EControlType.etConstCHECKBOX:
			key = "CheckBox";
			break;

		case EControlType.etConstRADIO:
			key = "Radio";
			break;

		case EControlType.etConstCOMBOBOX:
			key = "ComboBox";
			break;

		case EControlType.etConstPICTUREBUTTON:
			key = "PictureButton";
			break;

		case EControlType.etConstHYPERLINK:
			key = "HyperLink";
			break;

		case EControlType.etConstLABEL:
			key = "Label";
			break;

		case EControlType.etConstNUMTEXTBOX:
			key = "Number";
			break;

		case EControlType.etConstMASKEDIT:
			key = "Mask";
			break;

		case EControlType.etConstTEXTBTN:
			key = "TextButton";
			break;
		}

		BillMetaField field = fieldCollection.Item(key);

		// With no template, a field is built from scratch; with one, the else branch clones it.
		if (field == null) {
			field = new BillMetaField();
			field.Key = controlKey;
			field.ControlType = controlType;

			// Only the stored ControlType is narrowed. FieldType and the decimal check still use
			// the original controlType, so a number text box becomes a TEXTBOX control with
			// precision 16 and scale 2.
			if (field.ControlType == EControlType.etNUMTEXTBOX) {
				field.ControlType = EControlType.etTEXTBOX;
			} else if (field.ControlType == EControlType.etRADIO) {
				field.ControlType = EControlType.etCHECKBOX;
			}

			field.createControlObject();
			field.FieldType = EControlFieldType.getDefaultFieldType(controlType);
			field.CharLen = 100;
			if (controlType == EControlType.etNUMTEXTBOX) {
				field.DecPrecision = 16;
				field.DecScale = 2;
			} else if (controlType == EControlType.etCHART) {
				// The cast is valid only if createControlObject builds a BillMetaUIChart for chart
				// fields.
				BillMetaUIChart metaControl = (BillMetaUIChart) field.ControlObj;
				metaControl.BindingType = 1;
			}

			// The same enabled expression goes on the control object and, when present, on the UI
			// common settings.
			field.ControlObj.setEnabledWhen("Not(ReadOnly())");
			if (field.getUICommon() != null) {
				field.getUICommon().EnabledWhen = "Not(ReadOnly())";
			}

			// Switches on the narrowed type, so a number text box also gets the text box
			// alignment.
			switch (field.ControlType.get()) {
			case EControlType.etConstCHECKLISTBOX:
				field.getMetaUICheckListBox().Alignment = EnumAlignment.eaLEFTORTOP;
				break;

			case EControlType.etConstTEXTBOX:
				field.getMetaUITextBox().Alignment = EnumAlignment.eaLEFTORTOP;
				break;

			default:
				break;
			}
		} else {
			// Cloning keeps the shared template from being changed through the returned field;
			// only Key is replaced.
			field = (BillMetaField) field.deepClone();
			field.Key = controlKey;
		}

		return field;
	}

	/**
	 * Codes 10000 and 10001 pick the sequence and select templates; other codes without a case
	 * keep the initial key.
	 */
	public final BillMetaField createCellField(String controlKey, EWrapperCellType cellType) {
		String key = "";
		switch (cellType.get()) {
		case 0:
			key = "CellLabel";
			break;

		case 1:
			key = "CellButton";
			break;

		case 6:
			key = "CellComboBox";
			break;

		case 8:
			key = "CellDate";
			break;

		case 2:
			key = "CellCheckBox";
			break;

		case 3:
			key = "CellText";
			break;

		case 11:
			key = "CellPictureButton";
			break;

		case 24:
			key = "CellHyperLink";
			break;

		case 4:
			key = "CellTextButton";
			break;

		case 5:
			key = "CellNumber";
			break;

		case 9:
			key = "CellDict";
			break;

		case 10000:
			key = "CellSequence";
			break;

		case 10001:
			key = "CellSelect";
			break;
		}

		BillMetaField field = fieldCollection.Item(key);

		if (field == null) {
			field = new BillMetaField();
			field.Key = controlKey;
			field.setDBLocation(2);
			// Every cell field is a grid control, whose control object is cast to
			// BillMetaUIGridCell just below.
			field.ControlType = EControlType.etGRID;
			field.createControlObject();
			BillMetaUIGridCell metaCell = (BillMetaUIGridCell) field.ControlObj;
			metaCell.CellType = cellType.getGridColType();
			// The default field type comes from turning the grid column type into a control type
			// first.
			field.FieldType = EControlFieldType.getDefaultFieldType(EGridColType.getEControlTypeFromEGridColType(cellType.getGridColType()));
			field.CharLen = 100;
			metaCell.setEnabledWhen("Not(ReadOnly())");
			if (cellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC) {
				field.DecPrecision = 16;
				field.DecScale = 2;
			}
		} else {
			// Unlike control fields, a cloned cell template also has its caption cleared.
			field = (BillMetaField) field.deepClone();
			field.Key = controlKey;
			field.Caption = "";
		}

		EBillFieldType ftype;
		// Runs on both paths, so a field type carried by the cell type overrides the template's or
		// the default one.
		if ((ftype = cellType.getFieldType()) != null) {
			field.FieldType = ftype;
		}
		// Row-number cells always get scale 0 and an emptied column name, whether cloned or built.
		if (cellType == EWrapperCellType.etRowNo) {
			field.DecScale = 0;
			field.DBColumnName = "";
		}
		return field;
	}

	public static ControlInitSettings getInstance() {
		return instance;
	}

	public static final void load(IFileResolver formResolver) {
		instance = new ControlInitSettings();
		// Reads the file through the supplied resolver into the new instance.
		XMLPropertyBag.readProperties(formResolver, "Bill_ControlT.xml", "PropertyBag", "ControlInitSetting", instance, 0, -1);
	}
}
