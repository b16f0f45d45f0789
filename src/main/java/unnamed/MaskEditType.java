/*
 * Defines a bill-form control type for masked text entry. Read-only display goes through a shared
 * RendererTextField that getRendererComponent reconfigures from the renderer context on every
 * call. Editing goes through newInplaceEditor, which builds a TextUnitEditor and passes the stored
 * mask to its MaskedTextField. Incoming values reach the unit data through checkAndSetData, which
 * turns them into strings and can trim the caption. Alignment, lite, shared and trim settings live
 * on the type itself, cloneType copies some of them to a fresh instance, and most other interface
 * methods return fixed answers or do nothing.
 */
package unnamed;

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
import com.vellelia.myerp.billform.tool.RendererTextField;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.IUnitMaskEdit;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class MaskEditType implements IUnitType, IUnitMaskEdit{
	/**
	 * Swing constant that setEnumHorizontalAlignment keeps in step with enumHorizontalAlignment;
	 * calling setHorizontalAlignment directly changes only this value, not the enum, and the
	 * vertical pair below follows the same rule.
	 */
	private int horizontalAlignment = SwingConstants.LEFT;
	private int verticalAlignment = SwingConstants.CENTER;
	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;
	
	private boolean onceEdit = false;
	
	private boolean lite = true;
	
	private String mask = "";
	
	private boolean sharedType = false;

    /**
     * When true, checkAndSetData stores a trimmed caption and rewrites the caption even if setData
     * reports no change.
     */
    private boolean trim = false;
	
    /**
     * Chooses the cell instance when a grid is rendering and the plain instance otherwise; both
     * are shared fields, so every call resets text, border, colors, font and alignment instead of
     * relying on values from earlier calls. Alignment comes from the context, not from this type's
     * alignment fields.
     */
    public final JComponent getRendererComponent(final IUnitData value, final IRendererContext context, final ISkin skin) {
        RendererTextField isgre;
        if (context.isGridRenderer()) {
            isgre = RendererTextField.INSTANCE_CELL;
        } else {
            isgre = RendererTextField.INSTANCE;
        }
        
        final RendererTextField textField;
        (textField = isgre).setText(value.getCaption());
        textField.setBorderStyle(context.hasError(), context.getErrorType());
        textField.setForeground(context.getForeColor());
        textField.setFont(context.getFont());
        textField.setHorizontalAlignment(context.getHorizontalAlignment());
        // Enabled uses the context back color, else the context default; disabled uses the context
        // back color, else the skin's disabled-text background.
        if (context.isEnable()) {
            if (context.getBackColor() != null) {
                textField.setBackground(context.getBackColor());
            }
            else {
                textField.setBackground(context.getDefaultBackColor());
            }
        }
        else if (context.getBackColor() != null) {
            textField.setBackground(context.getBackColor());
        }
        else if (skin != null) {
            textField.setBackground(skin.getTextDisableBackground());
        }
        return textField;
    }

	
	public final void setLite(boolean is) {
		this.lite = is;
	}

	public final boolean isLite() {
		return this.lite;
	}
	
    /**
     * Type的newEditor实现中利用了Editor的hostComponent.
     * 从调用关系上看,每个Editor都有一个hostComponent去进行编辑
     */
    public final void setMask(String mask) {
    	// newInplaceEditor reads this field each time it builds an editor, so the new mask applies
    	// to editors created after this call.
    	this.mask = mask;
    }
    
	public IHostComponent newHeavyComponent(String name,IUnitData data,IUnitListener listener,IUnitFocusListener focusListener,JComponent parent){
		return null; 	
	}
	
	/**
	 * Builds a fresh TextUnitEditor on each call, creates its host through newInstance, applies
	 * the mask to the host field, then prepares the editor and returns it.
	 */
	public IInplaceComponent newInplaceEditor(String name, IUnitData value,IRendererContext context, 
			IUnitListener controlListener,JComponent parent,IUnitFocusListener focusListener,boolean selectAll,boolean hostVisible) {
		
		IInplaceComponent iip=null;
		TextUnitEditor impl=new TextUnitEditor();
		impl.newInstance(name, parent, context, focusListener, selectAll);
		IHostComponent c=impl.toComponent();
		// The cast needs TextUnitEditor to host a MaskedTextField and fails at run time otherwise.
		MaskedTextField hostComponent=(MaskedTextField)c.toHostComponent();
		hostComponent.setMask(mask);
		iip=impl;			
		// prepare runs last, after the mask is in place, so the value and listener are handed to
		// an editor whose field already carries the mask.
		iip.prepare(context, value, controlListener,hostVisible);
				
		return iip;
	}
	
	public final IUnitData newUnitData() {
		return new UnitDataString();
	}

	public final void clearRef(){
		
	}

	public final int getTypeEnumValue() {
		return 35;
	}

	public final EControlType getControlType() {
		return EControlType.etMASKEDIT;
	}

	public final boolean isDisableType() {
		return false;
	}

	public final void setHorizontalAlignment(int alignment) {
		this.horizontalAlignment = alignment;
	}

	public final int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	public final void setVerticalAlignment(int alignment) {
		this.verticalAlignment = alignment;
	}

	public final int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	/**
	 * Stores the enum and converts it to the matching Swing constant so both forms agree; a null
	 * type throws at getSwingHorizontalAlignment after the enum field has already been assigned.
	 */
	public final void setEnumHorizontalAlignment(EnumAlignment type) {
		this.enumHorizontalAlignment = type;
		int hAlign = type.getSwingHorizontalAlignment();
		this.setHorizontalAlignment(hAlign);
	}

	public final EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	public final void setEnumVerticalAlignment(EnumAlignment type) {
		this.enumVerticalAlignment = type;
		int vAlign = type.getSwingVerticalAlignment();
		this.setVerticalAlignment(vAlign);
	}

	public final EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlignment;
	}

	public final boolean isSharedType() {
		return this.sharedType;
	}

	public final void setSharedType(final boolean sharedType) {
		this.sharedType = sharedType;
	}
	
    public final void setIsTrim(final boolean isTrim) {
        this.trim = isTrim;
    }
	
    /**
     * Returns exactly what unitData.setData returned; the caption is written only when that call
     * returned true or trim is on.
     */
    public final boolean checkAndSetData(final IUnitListener controlListener, final Object value, final String caption, final IUnitData unitData, final boolean updateSkin, final JComponent editor, final Object customData) {
        String textValue = null;
        // Strings pass through, dates go through DateUtil.format with a null second argument,
        // other objects use toString, and null stays null.
        if (value instanceof String) {
            textValue = (String)value;
        }
        else if (value instanceof Date) {
            textValue = DateUtil.format((Date)value, null);
        }
        else if (value != null) {
            textValue = value.toString();
        }
        
        String newCaption = null;
        if (textValue != null) {
            if (this.trim) {
                newCaption = textValue.trim();
            }
            else {
                newCaption = textValue;
            }
        }
        
        boolean dataChanged;
        // Data is stored untrimmed while the caption may be trimmed: with trim on, "  A1 " is
        // stored as "  A1 " and captioned "A1", and the caption is rewritten even when setData
        // returns false.
        if ((dataChanged = unitData.setData(textValue)) || this.trim) {
            if (textValue != null) {
                unitData.setCaption(newCaption);
            }
            else {
                // A null value clears both the caption and the extended caption to empty strings.
                unitData.setCaption("");
                unitData.setExtendCaption("");
            }
        }
        
        return dataChanged;
    }
	
	public final boolean isOnceEditType() {
		return this.onceEdit;
	}

	public final void setVerticalText(boolean is){
		
	}

	public final boolean isAutoDropDown() {
		return false;
	}

	public final Color getDefaultBackColor() {
		return RendererTextField.defaultBackground;
	}

	public final Color getDefaultForeColor() {
		return RendererTextField.defaultForeground;
	}

	public final Font getDefaultFont() {
		return RendererTextField.DEFAULT_FONT;
	}

	public final boolean isFocusableType() {
		return true;
	}

	public final IInplaceComponent newModelInplaceEditor(String name, IUnitData value,IRendererContext context, 
			IUnitListener controlListener,JComponent parent,IUnitFocusListener focusListener,boolean selectAll,boolean hostVisible) {
		IInplaceComponent iip=null;
		return iip;
	}
	
	public final void setInitCaption(String caption,IUnitData currentData,JComponent component){
		
	}
	
	public final IHostComponent newModelComponent(String name,IUnitData data,IUnitListener listener,IUnitFocusListener focusListener,JComponent parent){
		return null;
		
	}
	
	public final boolean isLabel(){
		return false;
	}
	
	public final boolean isVerticalText(){
		return false;
	}
	
	public final void setCaption(String caption, IUnitData currentData,JComponent component){
		
	}
	
	public final void setUnderline(JComponent comp,boolean is){
		return;
	}
	
	public final boolean isWantRecall(){
		return true;
	}
	
	/**
	 * The copy takes lite, both alignment pairs and the shared flag; mask, trim and onceEdit keep
	 * their field defaults in the new instance.
	 */
	public final IUnitType cloneType() {
		MaskEditType type = new MaskEditType();
		type.lite = this.lite;
		type.setHorizontalAlignment(this.enumHorizontalAlignment.getSwingHorizontalAlignment());
		type.setVerticalAlignment(this.enumVerticalAlignment.getSwingVerticalAlignment());
		type.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		type.setEnumVerticalAlignment(this.enumVerticalAlignment);
		type.setSharedType(this.sharedType);
		return type;
	}
	
	public final boolean isSupportInnerLabel() {
		return true;
	}
	
	/**
	 * checked is not consulted; backgroundColor picks the back-color list, otherwise the
	 * masked-edit list, and the static list itself is returned, so changes a caller makes to it
	 * are seen by every other caller.
	 */
	public final ArrayList getControlProperties(boolean checked,boolean backgroundColor) {
		//maskEdit can't has checked property
		ArrayList propertys = null;
		
		if(backgroundColor){		
			propertys = EControlProperty.backColorPropertyList;
		}else{
			propertys = EControlProperty.maskedPropertyList;
		}		
		return propertys;
	}
	
	public final ArrayList getControlFieldType(){
		return EControlFieldType.keyFieldTypes;
	}
	
	public final boolean isTooltipDisabled() {
		return false;
	}

	public String getDesignInitCaption(){
		return "掩码编辑框";
	}

	public final void prepareEnv(IUnitListener listener){
		
	}

	public final void flushSetting(JComponent comp, IRendererContext context,IUnitData data){
		
	}
	
	public final Color getPrefForeColor(IUnitData value) {
		return null;
	}

	public final void rebuild(IUnitData data) {
		
	}

	public final boolean isIgnoreEnable() {
		return false;
	}

	public final boolean isFocusInDisable() {
		return true;
	}

	public final boolean isDynamic4Cell() {
		return false;
	}

	/**
	 * Only null and the empty string count as empty; a blank "  " or any non-string object is not
	 * empty.
	 */
	public final boolean isEmptyData(final Object obj) {
        if (obj != null && !"".equals(obj)) {
            return false;
        }
        return true;
	}

	@Override
	public void setFocusPolicy(int focusPolicy) {
		
	}

	public int getFitWidth(JComponent comp, String caption, boolean isNumber) {
        return CommonFitWidth.getFitWidth(comp, caption, isNumber);
	}

	@Override
	public String toHTML(IBillViewer viewer, IBillFormControl control, boolean isPrinting) {
		return null;
	}

	@Override
    public void rebuildData(final IUnitData value) {
    }
}
