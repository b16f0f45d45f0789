/*
 * Keeps a single, file-loaded set of template meta fields and uses them to create new form and
 * grid fields. init builds the instance and reads Bill_ControlT.xml into MetaFields, and
 * getInstance returns null until init has run. newMetaField and newGridMetaField each map a
 * control or cell type to a template key. If a template exists under that key, it is deep-cloned
 * and renamed. Otherwise a field with built-in defaults is created, and then a post-init step runs
 * on the result.
 */
package com.vellelia.myerp.billui.bpm.workflow;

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

public class ControlInitSetting extends XMLPropertyBagObject {
	private static final long serialVersionUID = 1L;

	private static final String META_NAME = "ControlInitSetting";

	@Override
	public String getMetaName() {
		return ControlInitSetting.META_NAME;
	}

	/**
	 * Templates keyed by the *_KEY strings below. Read and written as the
	 * "BillMetaFieldCollection" child element.
	 */
	public BillMetaFieldCollection MetaFields = null;

	/**
	 * Template keys for form controls, used only by newMetaField.
	 */
	public static final String LABEL_KEY = "Label";
	public static final String BUTTON_KEY = "Button";
	public static final String TEXT_KEY = "Text";
	public static final String TEXT_BUTTON_KEY = "TextButton";
	public static final String NUMBER_KEY = "Number";
	public static final String COMBOBOX_KEY = "ComboBox";
	public static final String CHECKLIST_KEY = "CheckList";
	public static final String DATE_KEY = "Date";
	public static final String DICT_KEY = "Dict";
	public static final String PICTURE_BUTTON_KEY = "PictureButton";
	public static final String PROGRESS_KEY = "Progress";
	public static final String CHECKBOX_KEY = "CheckBox";
	public static final String HYPERLINK_KEY = "HyperLink";
	public static final String RADIO_KEY = "Radio";
	public static final String MASK_TEXT_KEY = "Mask";

	/**
	 * Template keys for grid cells, used only by newGridMetaField.
	 */
	public static final String CELL_LABEL_KEY = "CellLabel";
	public static final String CELL_BUTTON_KEY = "CellButton";
	public static final String CELL_TEXT_KEY = "CellText";
	public static final String CELL_TEXT_BUTTON_KEY = "CellTextButton";
	public static final String CELL_NUMBER_KEY = "CellNumber";
	public static final String CELL_COMBOBOX_KEY = "CellComboBox";
	public static final String CELL_CHECKLIST_KEY = "CellCheckList";
	public static final String CELL_DATE_KEY = "CellDate";
	public static final String CELL_DICT_KEY = "CellDict";
	public static final String CELL_PICTURE_BUTTON_KEY = "CellPictureButton";
	public static final String CELL_CHECKBOX_KEY = "CellCheckBox";
	public static final String CELL_HYPERLINK_KEY = "CellHyperLink";
	public static final String CELL_SELECT_KEY = "CellSelect";
	public static final String CELL_SEQUENCE_KEY = "CellSequence";

	/**
	 * Private, so instances come only from init.
	 */
	private ControlInitSetting() {
		this.MetaFields = new BillMetaFieldCollection(this);
	}

	@Override
	public void ReadProperties(Document doc, Element root, int version) {
		XMLPropertyBag.readProperties(doc, "BillMetaFieldCollection", root, this.MetaFields, version);
	}

	@Override
	public void WriteProperties(Document doc, Element root, int version) {
		XMLPropertyBag.writeProperties(doc, "BillMetaFieldCollection", root, this.MetaFields, version);
	}

	public BillMetaField newMetaField(String key, EControlType controlType) {
		BillMetaField metaField = null;

		// Control types with no case below, such as etCHART, which doInit handles specially, keep
		// this empty key.
		String metaKey = "";
		int constControlType = controlType.get();

		switch (constControlType) {
		case EControlType.etConstBUTTON:
			metaKey = BUTTON_KEY;
			break;
		case EControlType.etConstTEXTBOX:
			metaKey = TEXT_KEY;
			break;
		case EControlType.etConstNUMTEXTBOX:
			metaKey = NUMBER_KEY;
			break;
		case EControlType.etConstCOMBOBOX:
			metaKey = COMBOBOX_KEY;
			break;
		case EControlType.etConstCHECKLISTBOX:
			metaKey = CHECKLIST_KEY;
			break;
		case EControlType.etConstDATETIME:
			metaKey = DATE_KEY;
			break;
		case EControlType.etConstDICTIONARY:
			metaKey = DICT_KEY;
			break;
		case EControlType.etConstPICTUREBUTTON:
			metaKey = PICTURE_BUTTON_KEY;
			break;
		case EControlType.etConstPROGRESS:
			metaKey = PROGRESS_KEY;
			break;
		case EControlType.etConstCHECKBOX:
			metaKey = CHECKBOX_KEY;
			break;
		case EControlType.etConstHYPERLINK:
			metaKey = HYPERLINK_KEY;
			break;
		case EControlType.etConstTEXTBTN:
			metaKey = TEXT_BUTTON_KEY;
			break;
		case EControlType.etConstRADIO:
			metaKey = RADIO_KEY;
			break;
		case EControlType.etConstMASKEDIT:
			metaKey = MASK_TEXT_KEY;
			break;
		case EControlType.etConstLABEL:
			metaKey = LABEL_KEY;
			break;
		}

		// A stored template wins over the built-in defaults. Only its Key is replaced, so its
		// control type, field type and sizes all carry over.
		metaField = this.MetaFields.Item(metaKey);
		if (metaField == null) {
			metaField = new BillMetaField();
			metaField.Key = key;
			this.doInit(metaField, controlType);
		} else {
			// Cloning keeps the caller's edits away from the shared template, which later calls
			// clone again.
			metaField = (BillMetaField) metaField.deepClone();
			metaField.Key = key;
		}
		this.doPostInit(metaField);
		return metaField;
	}

	private void doInit(BillMetaField metaField, EControlType controlType) {
		metaField.ControlType = controlType;
		// Numeric text boxes are stored as plain text boxes and radios as check boxes. The field
		// type and precision below still use the original type. For example, etNUMTEXTBOX ends up
		// as ControlType etTEXTBOX with the numeric default field type, precision 16 and scale 2.
		if (controlType == EControlType.etNUMTEXTBOX) {
			metaField.ControlType = EControlType.etTEXTBOX;
		} else if (controlType == EControlType.etRADIO) {
			metaField.ControlType = EControlType.etCHECKBOX;
		}

		metaField.createControlObject();
		metaField.FieldType = EControlFieldType.getDefaultFieldType(controlType);
		metaField.CharLen = 100;

		if (controlType == EControlType.etNUMTEXTBOX) {
			metaField.DecPrecision = 16;
			metaField.DecScale = 2;
		} else if (controlType == EControlType.etCHART) {
			BillMetaUIChart chart = (BillMetaUIChart) metaField.ControlObj;
			chart.BindingType = 1;
		}

		// Every new control is editable only when the form is not read-only. The rule is set on
		// the control object and also on the common UI part when there is one.
		metaField.ControlObj.setEnabledWhen("Not(ReadOnly())");
		if (metaField.getUICommon() != null) {
			metaField.getUICommon().EnabledWhen = "Not(ReadOnly())";
		}

		// This switches on the adjusted type, so a numeric text box, now a TEXTBOX, also gets left
		// alignment.
		switch (metaField.ControlType.get()) {
		case EControlType.etConstTEXTBOX:
			metaField.getMetaUITextBox().Alignment = EnumAlignment.eaLEFTORTOP;
			break;
		case EControlType.etConstCHECKLISTBOX:
			metaField.getMetaUICheckListBox().Alignment = EnumAlignment.eaLEFTORTOP;
			break;
		}
	}

	/**
	 * Empty hook that runs after both the template branch and the default branch.
	 */
	private void doPostInit(BillMetaField metaField) {
	}

	public BillMetaField newGridMetaField(String key, EWrapperCellType cellType) {
		String metaKey = "";
		// Cell codes with no case keep the empty key, like unmapped types in newMetaField. The two
		// large codes map to the selection and sequence columns.
		switch (cellType.get()) {
		case 0:
			metaKey = CELL_LABEL_KEY;
			break;
		case 1:
			metaKey = CELL_BUTTON_KEY;
			break;
		case 2:
			metaKey = CELL_CHECKBOX_KEY;
			break;
		case 3:
			metaKey = CELL_TEXT_KEY;
			break;
		case 4:
			metaKey = CELL_TEXT_BUTTON_KEY;
			break;
		case 5:
			metaKey = CELL_NUMBER_KEY;
			break;
		case 6:
			metaKey = CELL_COMBOBOX_KEY;
			break;
		case 8:
			metaKey = CELL_DATE_KEY;
			break;
		case 9:
			metaKey = CELL_DICT_KEY;
			break;
		case 11:
			metaKey = CELL_PICTURE_BUTTON_KEY;
			break;
		case 24:
			metaKey = CELL_HYPERLINK_KEY;
			break;
		case 10001:
			metaKey = CELL_SELECT_KEY;
			break;
		case 10000:
			metaKey = CELL_SEQUENCE_KEY;
			break;
		}

		BillMetaField metaField = this.MetaFields.Item(metaKey);
		if (metaField == null) {
			metaField = new BillMetaField();
			metaField.Key = key;
			// The DB location is set only on freshly built cells. Cloned templates keep the
			// location they were saved with.
			metaField.setDBLocation(2);
			this.doCellInit(metaField, cellType);
		} else {
			metaField = (BillMetaField) metaField.deepClone();
			metaField.Key = key;
			// Unlike newMetaField, a cloned cell template also has its caption cleared.
			metaField.Caption = "";
		}
		this.doCellPostInit(metaField, cellType);
		return metaField;
	}

	private void doCellInit(BillMetaField metaField, EWrapperCellType cellType) {
		metaField.ControlType = EControlType.etGRID;
		metaField.createControlObject();

		BillMetaUIGridCell metaCell = (BillMetaUIGridCell) metaField.ControlObj;
		metaCell.CellType = cellType.getGridColType();

		// The grid column type is converted back to a control type only to pick the default field
		// type.
		EControlType controlType = EGridColType.getEControlTypeFromEGridColType(cellType.getGridColType());
		metaField.FieldType = EControlFieldType.getDefaultFieldType(controlType);
		metaField.CharLen = 100;
		metaCell.setEnabledWhen("Not(ReadOnly())");

		// Numeric edit cells get precision 16 and scale 2, the same as numeric text boxes.
		if (cellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC) {
			metaField.DecPrecision = 16;
			metaField.DecScale = 2;
		}
	}

	private void doCellPostInit(BillMetaField metaField, EWrapperCellType cellType) {
		// A non-null field type from the wrapper overrides both the template value and the default
		// value.
		EBillFieldType fieldType = cellType.getFieldType();
		if (fieldType != null) {
			metaField.FieldType = fieldType;
		}

		// Row-number cells are forced to scale 0 and get no database column, whatever the template
		// held.
		if (cellType == EWrapperCellType.etRowNo) {
			metaField.DecScale = 0;
			metaField.DBColumnName = "";
		}
	}

	private static ControlInitSetting INSTANCE = null;

	public static ControlInitSetting getInstance() {
		return INSTANCE;
	}

	/**
	 * Each call replaces the instance with a fresh one, then fills MetaFields from
	 * Bill_ControlT.xml through the given file resolver, under the PropertyBag root.
	 */
	public static final void init(IFileResolver fileResolver) {
		INSTANCE = new ControlInitSetting();
		XMLPropertyBag.readProperties(fileResolver, "Bill_ControlT.xml", "PropertyBag",
				ControlInitSetting.META_NAME, INSTANCE, 0, -1);
	}
}
