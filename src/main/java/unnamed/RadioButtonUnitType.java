/*
 * Describes a radio-button cell type for bill forms that renders, edits and holds a boolean value
 * per unit. Painting reuses one shared renderer component. Editing goes through an in-place
 * checkbox editor or through a heavyweight HostRadioButton that this object creates and keeps,
 * with its unit listener, until clearRef. In lite mode the caption lives in the unit data rather
 * than in the component. Alignment is kept both as Swing constants and as EnumAlignment values.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitRadioButton;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererRadioButton;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**单选框*/
public final class RadioButtonUnitType implements IUnitRadioButton, IUnitType
{
	/**
	 * The int alignments are what Swing uses; the enum setters keep them in step, but the int
	 * setters do not update the enum fields.
	 */
	private int horizontalAlignment = SwingConstants.LEFT,verticalAlignment = SwingConstants.CENTER;
	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP, enumVerticalAlignment = EnumAlignment.eaCENTER;
	/**
	 * When lite is true, the caption goes to the unit data instead of the Swing component, and
	 * checkAndSetData leaves the component untouched.
	 */
	private boolean lite = false, sharedType = false;
	/**
	 * Set by newHeavyComponent and cleared by clearRef; the change and key listeners reach this
	 * component through this object.
	 */
	HostRadioButton radioButton = null;
	IUnitListener unitListener = null;
	/**
	 * Each call reconfigures the single shared RendererRadioButton.INSTANCE, so the returned
	 * component must be painted before the next call. The data must be a BooleanUnitData, as made
	 * by newUnitData, or the cast fails. A disabled context uses the skin's disabled checkbox
	 * background instead of the context colour.
	 */
	public final JComponent getRendererComponent(IUnitData data, final IRendererContext rendererContext, ISkin theSkin)
	{
		RendererRadioButton comp = RendererRadioButton.INSTANCE;
		comp.setOpaque(false);
		comp.setText(data.getCaption());
		comp.setSelected(((BooleanUnitData)data).value);
		comp.setPaintOptions(rendererContext.hasError(), rendererContext.getErrorType());
		comp.setForeground(rendererContext.getForeColor());
		comp.setFont(rendererContext.getFont());
		if (rendererContext.isEnable())
		{
			comp.setBackground(rendererContext.getBackColor());
		}
		else
		{
			comp.setBackground(theSkin.getCheckBoxDisablebackground());
		}
		comp.setEnabled(rendererContext.isEnable());
		return comp;
	}
	public final void setLite(boolean aIsLite)
	{
		lite = aIsLite;
	}
	public final boolean isLite()
	{
		return lite;
	}
	/**
	 * The returned data is the type that getRendererComponent casts to.
	 */
	public final IUnitData newUnitData()
	{
		return new BooleanUnitData();
	}
	/**
	 * The editor is a CheckBoxInplaceComponent; newInstance builds it inside the container before
	 * prepare binds the data and listener.
	 */
	public final IInplaceComponent newInplaceEditor(String aLastString, IUnitData theData,
	IRendererContext context, IUnitListener listener, JComponent aEditorContainer,
	IUnitFocusListener aFocusListener, boolean enableEvent, boolean lostFocusCommit)
	{
		CheckBoxInplaceComponent comp = new CheckBoxInplaceComponent();
		comp.newInstance(aLastString, aEditorContainer, context, aFocusListener, enableEvent);
		comp.prepare(context, theData, listener, lostFocusCommit);
		return comp;
	}
	/**
	 * Drops the references kept by newHeavyComponent so the button and listener are no longer held
	 * here.
	 */
	public final void clearRef()
	{
		radioButton = null;
		unitListener = null;
	}
	public final int getTypeEnumValue()
	{
		return 4;
	}
	public final EControlType getControlType()
	{
		return EControlType.etRADIO;
	}
	public final boolean isDisableType()
	{
		return false;
	}
	public final void setHorizontalAlignment(int horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
	}
	public final int getHorizontalAlignment()
	{
		return horizontalAlignment;
	}
	public final void setVerticalAlignment(int verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
	}
	public final int getVerticalAlignment()
	{
		return verticalAlignment;
	}
	/**
	 * Also sets the Swing value; for example, passing eaCENTER stores both the enum and its Swing
	 * mapping.
	 */
	public final void setEnumHorizontalAlignment(EnumAlignment anEnumHorizontalAlignment)
	{
		this.enumHorizontalAlignment = anEnumHorizontalAlignment;
		this.horizontalAlignment = anEnumHorizontalAlignment.getSwingHorizontalAlignment();
	}
	public final EnumAlignment getEnumHorizontalAlignment()
	{
		return this.enumHorizontalAlignment;
	}
	public final void setEnumVerticalAlignment(EnumAlignment anEnumVerticalAlignment)
	{
		this.enumVerticalAlignment = anEnumVerticalAlignment;
		this.verticalAlignment = anEnumVerticalAlignment.getSwingVerticalAlignment();
	}
	public final EnumAlignment getEnumVerticalAlignment()
	{
		return this.enumVerticalAlignment;
	}
	public final boolean isSharedType()
	{
		return this.sharedType;
	}
	public final void setSharedType(boolean aIsShared)
	{
		this.sharedType = aIsShared;
	}
	/**
	 * The caption, enableBer and control arguments are unused. The component is updated only when
	 * setData reports true, the type is not lite and comp is not null. In that case comp must be a
	 * HostRadioButton and the stored data a Boolean. The result of setData is returned as is.
	 */
	public final boolean checkAndSetData(IUnitListener listener, Object newValue, String caption, IUnitData data, boolean enableBer,
	javax.swing.JComponent comp, Object control)
	{
		boolean b = data.setData(newValue);
		if (b && !lite && comp != null)
		{
			HostRadioButton cx = ((HostRadioButton)comp);
			cx.setSelected(((Boolean)data.getData()).booleanValue());
		}
		return b;
	}
	public final boolean isOnceEditType()
	{
		return true;
	}
	public final void setVerticalText(boolean b)
	{
	}
	public final boolean isAutoDropDown()
	{
		return false;
	}
	public final java.awt.Color getDefaultBackColor()
	{
		return RendererRadioButton.DEFAULT_BACKGROUND;
	}
	public final java.awt.Color getDefaultForeColor()
	{
		return RendererRadioButton.DEFAULT_FOREGROUND;
	}
	public final java.awt.Font getDefaultFont()
	{
		return RendererRadioButton.DEFAULT_FONT;
	}
	public final boolean isFocusableType()
	{
		return true;
	}
	/**
	 * Unlike setCaption, a null component also sends the caption to the unit data.
	 */
	public final void setInitCaption(String theCaption, IUnitData data, JComponent comp)
	{
		if (this.isLite() || comp == null)
		{
			data.setCaption(theCaption);
		}
		else
		{
			((javax.swing.JRadioButton)comp).setText(theCaption);
		}
	}
	/**
	 * The created button is stored in radioButton and its listeners are given this object. A
	 * second call replaces the stored button and listener with the new ones.
	 */
	public final com.vellelia.myerp.billform.intf.IHostComponent newHeavyComponent(String innerLastString,
	IUnitData unitData, IUnitListener anUnitListener, IUnitFocusListener aFocusListener, JComponent aContainer)
	{
		radioButton = HostRadioButton.create(aContainer, aFocusListener, false);
		radioButton.addFocusListener(aFocusListener);
		unitListener = anUnitListener;
		radioButton.addChangeListener(new CheckBoxChangeListener(this));
		radioButton.addKeyListener(new EnterKeyListener11(this));
		radioButton.setBorder(null);
		radioButton.setOpaque(false);
		return radioButton;
	}
	public final boolean isLabel()
	{
		return false;
	}
	public final boolean isVerticalText()
	{
		return false;
	}
	/**
	 * When not lite, comp must be a JRadioButton and must not be null.
	 */
	public final void setCaption(final String theCaption, IUnitData data, JComponent comp)
	{
		if (this.isLite())
		{
			data.setCaption(theCaption);
		}
		else
		{
			((javax.swing.JRadioButton)(comp)).setText(theCaption);
		}
	}
	public final boolean isWantRecall()
	{
		return false;
	}
	public final void setUnderline(JComponent comp, boolean isRequired)
	{
	}
	/**
	 * The Swing alignments of the clone come from the enum fields. A value set only through
	 * setHorizontalAlignment, such as SwingConstants.RIGHT over the default eaLEFTORTOP, is not
	 * carried over. Neither the live button nor the listener is copied.
	 */
	public final IUnitType cloneType()
	{
		RadioButtonUnitType newType = new RadioButtonUnitType();
		newType.lite = this.lite;
		newType.horizontalAlignment = this.enumHorizontalAlignment.getSwingHorizontalAlignment();
		newType.verticalAlignment = this.enumVerticalAlignment.getSwingVerticalAlignment();
		newType.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		newType.setEnumVerticalAlignment(this.enumVerticalAlignment);
		newType.setSharedType(this.sharedType);
		return newType;
	}
	public final boolean isSupportInnerLabel()
	{
		return false;
	}
	/**
	 * b4dyn is unused; useForedColor picks the colour list over the item key list.
	 */
	public final java.util.ArrayList getControlProperties(boolean b4dyn, boolean useForedColor)
	{
		return (useForedColor ? EControlProperty.colorPropertyList : EControlProperty.itemKeyPropertyList);
	}
	public final java.util.ArrayList getControlFieldType()
	{
		return EControlFieldType.intFieldTypes;
	}
	public final String getDesignInitCaption()
	{
		return "单选框";
	}
	public final void flushSetting(JComponent comp, IRendererContext ctx, IUnitData data)
	{
	}
	public final void rebuild(IUnitData unitData)
	{
	}
	public final com.vellelia.myerp.billform.intf.IInplaceComponent newModelInplaceEditor(String aLastString,
	IUnitData theData, IRendererContext context, IUnitListener listener, JComponent aEditorContainer,
	IUnitFocusListener aFocusListener, boolean enableEvent, boolean lostFocusCommit)
	{
		return null;
	}
	public final Color getPrefForeColor(IUnitData data)
	{
		return null;
	}
	public final boolean isIgnoreEnable()
	{
		return false;
	}
	public final void prepareEnv(IUnitListener anUnitListener)
	{
	}
	public final boolean isFocusInDisable()
	{
		return false;
	}
	public final boolean isDynamic4Cell()
	{
		return false;
	}
	public final com.vellelia.myerp.billform.intf.IHostComponent newModelComponent(String innerLastString,
	IUnitData unitData, IUnitListener anUnitListener, IUnitFocusListener aFocusListener, JComponent aContainer)
	{
		return null;
	}
	/**
	 * Only null counts as empty, so Boolean.FALSE is a value.
	 */
	public final boolean isEmptyData(Object aValue)
	{
		return (aValue == null ? true : false);
	}
	public final boolean isTooltipDisabled()
	{
		return false;
	}
	public final void setFocusPolicy(int aFocusPolicy)
	{
	}
	public final int getFitWidth(JComponent aHostComp, String caption, boolean includeCaption)
	{
		return CommonFitWidth.getFitWidth(aHostComp, caption, includeCaption);
	}
	public final void rebuildData(IUnitData unitData)
	{
	}
	/**
	 * When valueEmbeded is true and the stored value converts to true, only the caption is
	 * returned. Every other case, a false value included, gives a div holding an unchecked radio
	 * input whose id is the control key, followed by the caption.
	 */
	public final String toHTML(IBillViewer billViewerUI, IBillFormControl formControl, boolean valueEmbeded) throws Throwable
	{
		String id = formControl.getKey();
		if (valueEmbeded && VarUtil.toBoolean(billViewerUI.getValue(id)))
		{
			return formControl.getCaption();
		}
		else
		{
			return "<div><input id='" + formControl.getKey() + "' type='radio'></input>" + formControl.getCaption() + "</div>";
		}
	}
}
