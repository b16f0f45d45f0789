/*
 * Turns one bill metadata field into a HostedControlUnit. It picks the unit type from the control
 * and field types, then copies the span, caption, alignment, font and colours onto the unit. When
 * the field has an inner label with a panel key, it also builds a buddy label unit and links the
 * two units. Last, it records the metadata field on the unit. parseColor turns a colour string of
 * comma-separated hexadecimal parts into a Color.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.IUnitLabel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billmeta.BillMetaUILabel;
import com.vellelia.myerp.billmeta.IBillMetaUIElement;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Font;
import java.math.BigInteger;

public final class ControlUnitBuilder {
	
	public static ControlUnit createControlUnit(BillMetaField metaField){
		
		String fieldKey = metaField.Key;
		// 特例：CheckBox关联到BillMetaUICheckBox
		ControlUnit controlUnit = null;
		IUnitFactory factory = UnitFactory.getInstance();
		EControlType controlType = metaField.ControlType;
		EBillFieldType fieldType = metaField.FieldType;
		IUnitType unitType = null;
		
		// 1.构造控件单元
		boolean isradio = false;
		// A checkbox becomes a radio button only when its control object has a non-empty
		// RadioGroupKey; otherwise isradio stays false.
		if (metaField.ControlType == EControlType.etCHECKBOX){ // 设置了单选组的CheckBox作为单选按钮
			if (metaField.ControlObj != null){
				BillMetaUICheckBox checkBox = (BillMetaUICheckBox)metaField.ControlObj;
				if (checkBox.RadioGroupKey != null && !checkBox.RadioGroupKey.isEmpty()){
					isradio = true;
				}
			}
		}
		unitType = factory.newUnitType(controlType,fieldType,false,isradio,true,true,false);
		
		controlUnit = new HostedControlUnit(fieldKey,unitType,null,false);
		
		// 2.行列跨度
		int colS = metaField.ControlObj.width();
		int rowS = metaField.ControlObj.height();
		// The control object's height becomes the row span and its width the column span.
		controlUnit.setRowSpan(rowS);
		controlUnit.setColumnSpan(colS);
		controlUnit.setInitCaption(App.t(metaField.Caption));
		controlUnit.setFieldCaption(App.t(metaField.Caption));
		
		// 3.构造标签单元
		BillMetaUIInnerLabel innerlabel = ModBillFormFunction.getMetaUIInnerLabel(metaField);
		// The buddy label is built only when PanelKey is non-empty. It shares the field key and
		// caption, takes its span from the inner label, and is linked both ways through
		// setInnerLabel and setMajorControl.
		boolean hasLabel = innerlabel != null && innerlabel.PanelKey != null && !innerlabel.PanelKey.isEmpty();
		if (hasLabel){
			EControlType label = EControlType.etLABEL;
			EBillFieldType fieldLabel = EBillFieldType.ebftVarchar;
			// The factory result is cast to LabelUnitType, so for an etLABEL request the factory
			// must return that type or a ClassCastException follows.
			IUnitType labelType = (LabelUnitType)factory.newUnitType(label,fieldLabel,false,false,true,true,null);
			ControlUnit innerControlUnit = new HostedControlUnit(fieldKey,labelType,null,false);
			innerControlUnit.setBuddyControl(true);
			int rows = innerlabel.height;
			int cols = innerlabel.width;
			innerControlUnit.setRowSpan(rows);
			innerControlUnit.setColumnSpan(cols);
			innerControlUnit.setInitCaption(App.t(metaField.Caption));
			innerControlUnit.setCaption(App.t(metaField.Caption));
			controlUnit.setInnerLabel(innerControlUnit);
			innerControlUnit.setMajorControl(controlUnit);
		}
		
		IUnitType type = controlUnit.getType();
		switch (type.getTypeEnumValue()) {
		// Type code 7 is the label unit. Its control object is then cast to BillMetaUILabel, and
		// only a LabelStyle of 1 is copied.
		case 7: // 标签控件
			BillMetaUILabel uiLabel = (BillMetaUILabel)metaField.ControlObj;
			IUnitLabel unitLabel = (IUnitLabel)type;
			if (uiLabel.LabelStyle == 1){
				unitLabel.setLabelStyle(1);
			}

		default:
			break;
		}
		
		// 设置水平对齐
		IBillMetaUIElement uiElement = metaField.ControlObj;
		EnumAlignment HAlignment = uiElement.getHAlignment();
		// A null alignment, a null font or empty colour strings leave those settings of the unit
		// unchanged.
		if (HAlignment != null){
			controlUnit.setEnumHorizontalAlignment(HAlignment);
		}
		
		// 4.字体设置：
		Font font = null;
		BillMetaUIFont metaFieldFont = metaField.getUIFont();
		if (metaFieldFont != null){
			font = metaFieldFont.getFont();
			if (font != null)
				controlUnit.setFont(font);
		}
		
		// 5.前景色、背景色
		BillMetaUICommon uiobject = metaField.getUICommon();
		if (uiobject != null){
			String color = uiobject.color;
			String backGroundColor = uiobject.backGround;
			if (color != null && !color.isEmpty()){
				controlUnit.setForeColor(parseColor(color));
			}
			if (backGroundColor != null && !backGroundColor.isEmpty()){
				controlUnit.setBackColor(parseColor(backGroundColor));
			}
		}
		
		// 6.关联元数据
		controlUnit.setRelationMetaField(metaField);
		
		return controlUnit;
	}
	
	/**
	 * Needs at least three comma-separated hexadecimal parts in red, green, blue order, e.g.
	 * "FF,80,0" gives Color(255,128,0). Fewer parts throw ArrayIndexOutOfBoundsException, non-hex
	 * text throws NumberFormatException, and a part above FF makes Color throw
	 * IllegalArgumentException.
	 */
	public static Color parseColor(String strColor){
		String[] Colors = strColor.split(",");
		BigInteger Red = new BigInteger(Colors[0],16);
		BigInteger Green = new BigInteger(Colors[1],16);
		BigInteger Blue = new BigInteger(Colors[2],16);
		Color color = new Color(Red.intValue(),Green.intValue(),Blue.intValue());
		return color;
	}

}
