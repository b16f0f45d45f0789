/*
 * Holds one process-wide set of field templates read from Bill_ControlT.xml and builds new
 * BillMetaField objects for designer controls and grid cells. init must run before getInstance
 * returns anything. It creates the single instance, and ReadProperties fills that instance's field
 * collection. createControlField and createCellField map a control or cell type to a template key
 * and copy the template when one is configured. Without a template they assemble a field from
 * defaults: a field type derived from the control, a length of 100, numeric precision, left
 * alignment and a rule that enables the control when the bill is not read-only.
 */
package com.vellelia.myerp.billdesign.bill;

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
    private BillMetaFieldCollection fieldCollection = null;
    /**
     * Stays null until init runs, and each call to init replaces it.
     */
    private static ControlInitSetting instance = null;

    private ControlInitSetting() {
        // The collection is created with this object as its owner, and the XML methods below read
        // and write it.
        this.fieldCollection = new BillMetaFieldCollection(this);
    }

    @Override
    public String getMetaName() {
        return "ControlInitSetting";
    }

    @Override
    public void ReadProperties(Document document, Element element, int mode) {
        XMLPropertyBag.readProperties(document, "BillMetaFieldCollection", element, this.fieldCollection, mode);
    }

    @Override
    public void WriteProperties(Document document, Element element, int mode) {
        XMLPropertyBag.writeProperties(document, "BillMetaFieldCollection", element, this.fieldCollection, mode);
    }

    /**
     * Each listed control type has its own template name. A type with no case, such as etCHART,
     * leaves templateKey empty, and the lookup below then decides which path is taken.
     */
    public final BillMetaField createControlField(String key, EControlType controlType) {
        BillMetaField field;
        String templateKey = "";
        int typeValue;
        switch (typeValue = controlType.get()) {
            case EControlType.etConstTEXTBOX:
                templateKey = "Text";
                break;
            case EControlType.etConstBUTTON:
                templateKey = "Button";
                break;
            case EControlType.etConstCHECKBOX:
                templateKey = "CheckBox";
                break;
            case EControlType.etConstRADIO:
                templateKey = "Radio";
                break;
            case EControlType.etConstCOMBOBOX:
                templateKey = "ComboBox";
                break;
            case EControlType.etConstLABEL:
                templateKey = "Label";
                break;
            case EControlType.etConstDICTIONARY:
                templateKey = "Dict";
                break;
            case EControlType.etConstDATETIME:
                templateKey = "Date";
                break;
            case EControlType.etConstPICTUREBUTTON:
                templateKey = "PictureButton";
                break;
            case EControlType.etConstNUMTEXTBOX:
                templateKey = "Number";
                break;
            case EControlType.etConstTEXTBTN:
                templateKey = "TextButton";
                break;
            case EControlType.etConstCHECKLISTBOX:
                templateKey = "CheckList";
                break;
            case EControlType.etConstPROGRESS:
                templateKey = "Progress";
                break;
            case EControlType.etConstHYPERLINK:
                templateKey = "HyperLink";
                break;

            case EControlType.etConstMASKEDIT:
                templateKey = "Mask";
        }

        // Without a configured template, build a field with default settings
        BillMetaField template;
        if ((template = this.fieldCollection.Item(templateKey)) == null) {
            (field = new BillMetaField()).Key = key;
            field.ControlType = controlType;
            // A numeric text box is stored as a text box, and a radio is stored as a check box.
            // The requested type still drives FieldType and the numeric precision below.
            if (controlType == EControlType.etNUMTEXTBOX) {
                field.ControlType = EControlType.etTEXTBOX;
            } else if (controlType == EControlType.etRADIO) {
                field.ControlType = EControlType.etCHECKBOX;
            }

            // Runs only after ControlType has its final value, so the control object is built for
            // the adjusted type.
            field.createControlObject();
            field.FieldType = EControlFieldType.getDefaultFieldType(controlType);
            field.CharLen = 100;
            // This tests the requested type, not the stored one. A numeric text box is stored as
            // etTEXTBOX but still gets a precision of 16 and a scale of 2.
            if (controlType == EControlType.etNUMTEXTBOX) {
                field.DecPrecision = 16;
                field.DecScale = 2;
            } else if (controlType == EControlType.etCHART) {
                BillMetaUIChart chart;
                (chart = (BillMetaUIChart) field.ControlObj).BindingType = 1;
            }

            field.ControlObj.setEnabledWhen("Not(ReadOnly())");
            // Only some control objects expose a common UI part. When one does, its own
            // EnabledWhen is set as well.
            if (field.getUICommon() != null) {
                field.getUICommon().EnabledWhen = "Not(ReadOnly())";
            }

            // This switch uses the adjusted type. A requested etNUMTEXTBOX is now etTEXTBOX, so it
            // also gets left-or-top alignment.
            switch (field.ControlType.get()) {
                case EControlType.etConstTEXTBOX:
                    field.getMetaUITextBox().Alignment = EnumAlignment.eaLEFTORTOP;
                    break;
                case EControlType.etConstCHECKLISTBOX:
                    field.getMetaUICheckListBox().Alignment = EnumAlignment.eaLEFTORTOP;
            }
        } else {
            (field = (BillMetaField) template.deepClone()).Key = key;
        }

        return field;
    }

    /**
     * Maps the wrapper cell's numeric code to a template name. Codes without a case, such as 7 or
     * 10, leave templateKey empty.
     */
    public final BillMetaField createCellField(String key, EWrapperCellType wrapperCellType) {
        BillMetaField field;
        String templateKey = "";
        switch (wrapperCellType.get()) {
            case 0:
                templateKey = "CellLabel";
                break;
            case 1:
                templateKey = "CellButton";
                break;
            case 2:
                templateKey = "CellCheckBox";
                break;
            case 3:
                templateKey = "CellText";
                break;
            case 4:
                templateKey = "CellTextButton";
                break;
            case 5:
                templateKey = "CellNumber";
                break;
            case 6:
                templateKey = "CellComboBox";
                break;

            case 8:
                templateKey = "CellDate";
                break;
            case 9:
                templateKey = "CellDict";
                break;

            case 11:
                templateKey = "CellPictureButton";
                break;

            case 24:
                templateKey = "CellHyperLink";
                break;

            case 10000:
                templateKey = "CellSequence";
                break;
            case 10001:
                templateKey = "CellSelect";
                break;
        }

        BillMetaField template;
        if ((template = this.fieldCollection.Item(templateKey)) == null) {
            (field = new BillMetaField()).Key = key;
            // A cell field is always a grid control. The cell's column type comes from the
            // wrapper, and FieldType is derived by converting that column type back to a control
            // type.
            field.ControlType = EControlType.etGRID;
            field.createControlObject();
            BillMetaUIGridCell cell;
            (cell = (BillMetaUIGridCell) field.ControlObj).CellType = wrapperCellType.getGridColType();
            field.FieldType = EControlFieldType.getDefaultFieldType(EGridColType.getEControlTypeFromEGridColType(wrapperCellType.getGridColType()));
            field.CharLen = 100;
            cell.setEnabledWhen("Not(ReadOnly())");
            // Numeric edit columns get a precision of 16 and a scale of 2, as numeric text boxes
            // do.
            if (wrapperCellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC) {
                field.DecPrecision = 16;
                field.DecScale = 2;
            }
        } else {
            (field = (BillMetaField) template.deepClone()).Key = key;
            // Unlike control fields, a cell copied from a template has its caption cleared.
            field.Caption = "";
        }

        EBillFieldType fieldType;
        // A field type fixed by the wrapper overrides both the template's type and the derived
        // default.
        if ((fieldType = wrapperCellType.getFieldType()) != null) {
            field.FieldType = fieldType;
        }

        // Row-number cells are forced to a scale of 0 and an empty database column, whichever path
        // built the field.
        if (wrapperCellType == EWrapperCellType.etRowNo) {
            field.DecScale = 0;
            field.DBColumnName = "";
        }

        return field;
    }

    public static ControlInitSetting getInstance() {
        return instance;
    }

    /**
     * Builds a fresh instance before reading into it, so repeated calls reload the templates
     * instead of merging them.
     */
    public static final void init(IFileResolver resolver) {
        instance = new ControlInitSetting();
        XMLPropertyBag.readProperties(resolver, "Bill_ControlT.xml", "PropertyBag", "ControlInitSetting", instance, 0, -1);
    }
}
