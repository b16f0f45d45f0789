/*
 * Describes a bill-form field shown as a text box with a button. It hands out shared components to
 * paint the value, builds a fresh in-place text editor when the field is edited, writes caption
 * text into the unit data when a value is set, and renders an HTML button for web output. Grid
 * cells paint with one shared text field and form cells with a shared text-field-with-button
 * prototype, so each call resets text, colours and font before returning it. cloneType copies the
 * alignment, lite, shared, owner-data and editable settings, which are held in fields, to a new
 * instance.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import unnamed.TextFieldWithButton;
import unnamed.GuardedTextField;
import unnamed.InplaceTextComponent3;

public class UnitTextButton implements IUnitType
{

	/**
	 * Swing alignment constant. setEnumHorizontalAlignment keeps it in step with
	 * enumHorizontalAlign, but setHorizontalAlignment alone changes only this value.
	 */
	private int horizontalAlign = SwingConstants.LEFT;

	private int verticalAlign = SwingConstants.CENTER;

	private EnumAlignment enumHorizontalAlign = EnumAlignment.eaLEFTORTOP;

	private EnumAlignment enumVerticalAlign = EnumAlignment.eaCENTER;

	/**
	 * When true, checkAndSetData asks the listener for the caption text instead of using the
	 * value's toString.
	 */
	private boolean ownerDataFlag = false;

	/**
	 * Combined with the read-only flag in newInplaceEditor: the editor's text is editable only
	 * when this is true and the editor is not read-only.
	 */
	private boolean textEditableFlag = true;

	public void setOwnerData(boolean flag)
	{
		this.ownerDataFlag = flag;
	}

	public void setTextEditabled(boolean textEditable)
	{
		this.textEditableFlag = textEditable;
	}

	@Override
	public JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin)
	{
		// Both branches return a single static instance, so each call overwrites the text, colours
		// and font set by the previous call.
		if (context.isGridRenderer())
		{
			GuardedTextField guardedTextField = GuardedTextField.instance;
			guardedTextField.setText(data.getCaption());
			guardedTextField.setForeground(context.getForeColor());
			guardedTextField.setFont(context.getFont());
			// A disabled cell takes the skin's disabled background whatever the context colour is.
			// An enabled cell falls back to the context default when no back colour is set.
			if (context.isEnable())
			{
				if (context.getBackColor() != null)
				{
					guardedTextField.setBackground(context.getBackColor());
				}
				else
				{
					guardedTextField.setBackground(context.getDefaultBackColor());
				}
			}
			else
			{
				guardedTextField.setBackground(skin.getTextDisableBackground());
			}

			return guardedTextField;
		}
		else
		{
			TextFieldWithButton textFieldWithButton = TextFieldWithButton.PROTOTYPE;
			textFieldWithButton.setText(data.getCaption());
			textFieldWithButton.setForeground(context.getForeColor());
			textFieldWithButton.setFont(context.getFont());
			if (context.isEnable())
			{
				if (context.getBackColor() != null)
				{
					textFieldWithButton.setBackground(context.getBackColor());
				}
				else
				{
					textFieldWithButton.setBackground(context.getDefaultBackColor());
				}
			}
			else
			{
				textFieldWithButton.setBackground(skin.getTextDisableBackground());
			}

			return textFieldWithButton;
		}
	}

	@Override
	public void setLite(boolean flag)
	{
		this.liteFlag = flag;
	}

	/**
	 * Starts as true. It is read and written only through setLite and isLite, and cloneType copies
	 * it.
	 */
	private boolean liteFlag = true;

	@Override
	public boolean isLite()
	{
		return liteFlag;
	}

	@Override
	public IInplaceComponent newInplaceEditor(String caption, IUnitData data, IRendererContext context,
			IUnitListener listener, JComponent parent, IUnitFocusListener focusListener, boolean forGrid, boolean isReadOnly)
	{
		// A new editor is built on every call, unlike the shared renderers, so editing state is
		// not shared between cells.
		InplaceTextComponent3 inplaceComp = new InplaceTextComponent3();

		inplaceComp.newInstance(caption, parent, context, focusListener, forGrid);
		inplaceComp.prepare(context, data, listener, isReadOnly);
		// Example: textEditableFlag true with isReadOnly true gives false. The editor still exists
		// but its text is locked. This is applied after prepare, as the last step before
		// returning.
		boolean rendererEditable = textEditableFlag && !isReadOnly;
		inplaceComp.hostComponent.editor.setEditable(rendererEditable);

		return inplaceComp;
	}

	@Override
	public IUnitData newUnitData()
	{
		return new UnitDataString();
	}

	@Override
	public void clearRef()
	{

	}

	@Override
	public int getTypeEnumValue()
	{
		return 19;
	}

	@Override
	public EControlType getControlType()
	{
		return EControlType.etTEXTBTN;
	}

	@Override
	public int getFitWidth(JComponent comp, String s, boolean forGrid)
	{
		return CommonFitWidth.getFitWidth(comp, s, forGrid);
	}

	@Override
	public boolean isDisableType()
	{
		return false;
	}

	@Override
	public void setHorizontalAlignment(int alignment)
	{
		horizontalAlign = alignment;
	}

	@Override
	public int getHorizontalAlignment()
	{
		return horizontalAlign;
	}

	@Override
	public void setVerticalAlignment(int alignment)
	{
		verticalAlign = alignment;
	}

	@Override
	public int getVerticalAlignment()
	{
		return verticalAlign;
	}

	@Override
	public void setEnumHorizontalAlignment(EnumAlignment alignment)
	{
		this.enumHorizontalAlign = alignment;
		// The enum is converted to its Swing constant so the int alignment matches the enum.
		setHorizontalAlignment(this.enumHorizontalAlign.getSwingHorizontalAlignment());
	}

	@Override
	public EnumAlignment getEnumHorizontalAlignment()
	{
		return enumHorizontalAlign;
	}

	@Override
	public void setEnumVerticalAlignment(EnumAlignment alignment)
	{
		this.enumVerticalAlign = alignment;
		setVerticalAlignment(this.enumVerticalAlign.getSwingVerticalAlignment());
	}

	@Override
	public EnumAlignment getEnumVerticalAlignment()
	{
		return enumVerticalAlign;
	}

	private boolean sharedFlag = false;

	@Override
	public boolean isSharedType()
	{
		return sharedFlag;
	}

	@Override
	public void setSharedType(boolean isSharedType)
	{
		this.sharedFlag = isSharedType;
	}

	@Override
	public boolean checkAndSetData(IUnitListener listener, Object newData, String newCaption, IUnitData data, boolean hasOldData,
			JComponent comp, Object oldData)
	{
		// The caption is set only when setData accepts the value. Otherwise the caption is left as
		// is and false is returned.
		if (data.setData(newData))
		{
			String lstrCaption = "";
			if (ownerDataFlag)
			{
				RefParameter<String> reValue = new RefParameter<String>();
				// The caption is whatever the listener leaves in reValue.refValue after this call.
				listener.needOwnerData(newData, reValue);
				lstrCaption = reValue.refValue;
			}
			else
			{
				// toString is called directly, so this branch expects a non-null value.
				lstrCaption = newData.toString();
			}
			data.setCaption(lstrCaption);
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isOnceEditType()
	{
		return false;
	}

	@Override
	public void setVerticalText(boolean flag)
	{
	}

	@Override
	public boolean isAutoDropDown()
	{
		return false;
	}

	@Override
	public Color getDefaultBackColor()
	{
		// Default colours and font come from the grid text field's statics, so grid and form cells
		// report the same defaults.
		return GuardedTextField.defaultBackColor;
	}

	@Override
	public Color getDefaultForeColor()
	{
		return GuardedTextField.defaultForeColor;
	}

	@Override
	public Font getDefaultFont()
	{
		return GuardedTextField.defaultFont;
	}

	@Override
	public boolean isFocusableType()
	{
		return true;
	}

	@Override
	public IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener,
			JComponent component)
	{
		// This type supplies no heavy component; callers get null.
		return null;
	}

	@Override
	public void setInitCaption(String caption, IUnitData data, JComponent component)
	{
	}

	@Override
	public boolean isLabel()
	{
		return false;
	}

	@Override
	public boolean isVerticalText()
	{
		return false;
	}

	@Override
	public void setCaption(String caption, IUnitData data, JComponent component)
	{
	}

	@Override
	public void setUnderline(JComponent component, boolean underline)
	{
	}

	@Override
	public boolean isWantRecall()
	{
		return false;
	}

	@Override
	public IUnitType cloneType()
	{
		// The int alignments are taken from the enums, so a value set only through
		// setHorizontalAlignment or setVerticalAlignment is not carried to the copy. The enum
		// setters then set the same ints again.
		UnitTextButton newType = new UnitTextButton();
		newType.setLite(liteFlag);
		newType.setHorizontalAlignment(this.enumHorizontalAlign.getSwingHorizontalAlignment());
		newType.setVerticalAlignment(this.enumVerticalAlign.getSwingVerticalAlignment());
		newType.setEnumHorizontalAlignment(this.enumHorizontalAlign);
		newType.setEnumVerticalAlignment(this.enumVerticalAlign);
		newType.setSharedType(this.sharedFlag);
		newType.setOwnerData(this.ownerDataFlag);
		newType.setTextEditabled(this.textEditableFlag);
		return newType;
	}

	@Override
	public boolean isSupportInnerLabel()
	{
		return true;
	}

	public static UnitTextButton newInstance()
	{
		return new UnitTextButton();
	}

	@Override
	public ArrayList getControlProperties(boolean containImpropriety, boolean containDisplay)
	{
		// Returns the shared static list, ignoring both flags.
		return EControlProperty.buttonEventPropertyList;
	}

	@Override
	public ArrayList getControlFieldType()
	{
		return EControlFieldType.memoFieldTypes;
	}

	@Override
	public String getDesignInitCaption()
	{
		return "带按钮的文本编辑框";
	}

	@Override
	public void flushSetting(JComponent component, IRendererContext rContext, IUnitData data)
	{
	}

	@Override
	public void rebuild(IUnitData data)
	{

	}

	@Override
	public void rebuildData(IUnitData data)
	{

	}

	@Override
	public Color getPrefForeColor(IUnitData data)
	{
		return null;
	}

	@Override
	public boolean isIgnoreEnable()
	{
		return false;
	}

	@Override
	public boolean isFocusInDisable()
	{
		return true;
	}

	@Override
	public boolean isDynamic4Cell()
	{
		return false;
	}

	@Override
	public boolean isEmptyData(Object data)
	{
		// Only null and the empty string count as empty. A string holding a single space counts as
		// data.
		if (data == null || "".equals(data))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isTooltipDisabled()
	{
		return false;
	}

	@Override
	public void prepareEnv(IUnitListener listener)
	{

	}

	@Override
	public void setFocusPolicy(int policy)
	{

	}

	@Override
	public String toHTML(IBillViewer viewer, IBillFormControl control, boolean forGrid)
	{
		// Grid output is the bare caption. Otherwise a div wraps a button whose id attribute and
		// click-handler argument both carry the control key, with the caption as the button text.
		if (forGrid)
		{
			return control.getCaption();
		}
		else
		{
			StringBuilder contentSB = new StringBuilder();
			contentSB.append("<div>");
			contentSB.append("<button");
			contentSB.append(" ").append("yigoid='").append(control.getKey()).append("'");
			contentSB.append(" ").append("onclick='YIGO_BillContext.appendHeadButtonClicked(\"").append(control.getKey())
					.append("\")'>");
			contentSB.append(control.getCaption()).append("</button>");
			contentSB.append("</div>");
			String content = contentSB.toString();
			return content;
		}
	}

	@Override
	public IInplaceComponent newModelInplaceEditor(String caption, IUnitData unitData, IRendererContext context,
			IUnitListener listener, JComponent parent, IUnitFocusListener fl, boolean forGrid, boolean isReadOnly)
	{
		// This type has no model editor or model component; both factory methods return null.
		return null;
	}

	@Override
	public IHostComponent newModelComponent(String caption, IUnitData unitData, IUnitListener listener,
			IUnitFocusListener fl, JComponent parent)
	{
		return null;
	}
}
