/*
 * Models a plain checkbox field for bill forms. It paints the value with shared RendererCheckBox
 * instances, creates the in-place editor and the unit data that holds the boolean, normalises
 * incoming values and renders the field as HTML. Alignment is kept twice, as Swing constants and
 * as EnumAlignment values: the enum setters update both, while the int setters change only the
 * Swing value. cloneType copies the settings into a fresh instance, so the copy can be changed on
 * its own. Most other members return fixed answers to the unit-type contract or are empty hooks.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitCheckbox;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererCheckBox;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * 单纯的CheckBox类型, 就是复选框.
 *
 */

public final class CheckBoxUnitType implements IUnitCheckbox, IUnitType {
    /**
     * A Swing constant used for grid rendering. setEnumHorizontalAlignment overwrites it, while
     * setHorizontalAlignment changes it without touching enumHorizontalAlignment.
     */
    private int horizontalAlignment = SwingConstants.LEFT;
    private int verticalAlignment = SwingConstants.CENTER;
    /**
     * Only stored, returned by isLite and carried over by cloneType.
     */
    private boolean lite = true;

    private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
    private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

    /**
     * Read only by isSharedType and carried over by cloneType.
     */
    private boolean sharedType = false;

    public CheckBoxUnitType() {
        super();
        // Nothing
    }

    @Override
    public final Color getDefaultForeColor() {
        return RendererCheckBox.defaultForeground;
    }

    @Override
    public final Color getDefaultBackColor() {
        return RendererCheckBox.defaultBackground;
    }

    @Override
    public final Font getDefaultFont() {
        return RendererCheckBox.DEFAULT_FONT;
    }

    @Override
    public final boolean isVerticalText() {
        return false;
    }


    @Override
    public final void setVerticalText(boolean has) {
    }

    @Override
    public final boolean isAutoDropDown() {
        return false;
    }

    /**
     * Returns one of two static renderer instances, so every call reconfigures the same object,
     * and the caller must paint with it before asking again. Grid cells get the cell instance,
     * opaque with a flat border; other contexts get a transparent instance.
     */
    @Override
    public final JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin) {
        RendererCheckBox render;
        if (context.isGridRenderer()) {
            render = RendererCheckBox.INSTANCE_CELL;
            render.setOpaque(true);
            render.setBorderPaintedFlat(true);
            // The context alignment set further down replaces this value before the component is
            // returned.
            render.setHorizontalAlignment(horizontalAlignment);
        } else {
            render = RendererCheckBox.INSTANCE;
            render.setOpaque(false);
        }

        //set data
        render.setText(data.getCaption());
        // The data must be a BooleanUnitData, as made by newUnitData; any other implementation
        // fails here with a ClassCastException.
        BooleanUnitData booleanUnitData = (BooleanUnitData) data;
        render.setSelected(booleanUnitData.value);

        // set context
        render.setHighlight(context.hasError(), context.getErrorType());
        render.setForeground(context.getForeColor());
        render.setFont(context.getFont());
        render.setHorizontalAlignment(context.getHorizontalAlignment());

        // An explicit context background wins whether the field is enabled or not. Without one, an
        // enabled field uses the context default and a disabled field uses the skin's checkbox
        // disable colour.
        if (context.isEnable()) {
            if (context.getBackColor() != null) {
                render.setBackground(context.getBackColor());
            } else { // the skin's cell background
                render.setBackground(context.getDefaultBackColor());
            }
        } else {
            if (context.getBackColor() != null) {
                render.setBackground(context.getBackColor());
            } else { // the skin's disable background
                render.setBackground(skin.getCheckBoxDisablebackground());
            }
        }

        // Grid cells take the grid-wide enable flag instead of the field's own flag; in that case
        // the field flag only decides the background colour above.
        if (context.isGridRenderer()) {
            render.setEnabled(context.isGridEnable());
        } else {
            render.setEnabled(context.isEnable());
        }

        return render;
    }

    @Override
    public final void setLite(boolean isLite) {
        lite = isLite;
    }

    @Override
    public final boolean isLite() {
        return lite;
    }


    @Override
    public final IUnitData newUnitData() {
        return new BooleanUnitData();
    }

    /**
     * Creation is split into two calls, in this order: newInstance gets the placement arguments,
     * then prepare gets the data and the listener.
     */
    @Override
    public final IInplaceComponent newInplaceEditor(
        String key, IUnitData data, IRendererContext context, IUnitListener listener,
        JComponent parent, IUnitFocusListener focus, boolean autoDropDown, boolean noTextLimit) {
        // CHECKSTYLE:OFF
        CheckBoxInplaceComponent2 component = new CheckBoxInplaceComponent2();
        // CHECKSTYLE:ON
        component.newInstance(key, parent, context, focus, autoDropDown);
        component.prepare(context, data, listener, noTextLimit);
        return component;
    }

    /**
     * Returns null, so callers must handle checkboxes having no heavy component; newModelComponent
     * below behaves the same way.
     */
    @Override
    public final IHostComponent newHeavyComponent(String key, IUnitData data,
                                                  IUnitListener listener, IUnitFocusListener focus, JComponent parent) {
        // not used
        return null;
    }

    @Override
    public final IHostComponent newModelComponent(String key, IUnitData data,
                                                  IUnitListener listener, IUnitFocusListener focus, JComponent parent) {
        // not used
        return null;
    }

    @Override
    public final void clearRef() {
    }

    @Override
    public final int getTypeEnumValue() {
        return 3;
    }

    @Override
    public final EControlType getControlType() {

        return EControlType.etCHECKBOX;
    }

    @Override
    public final void prepareEnv(IUnitListener listener) {
        // Do nothing

    }

    @Override
    public final boolean isIgnoreEnable() {

        return false;
    }

    @Override
    public final boolean isFocusInDisable() {

        return false;
    }

    @Override
    public final boolean isDynamic4Cell() {

        return false;
    }

    @Override
    public final boolean isDisableType() {

        return false;
    }

    @Override
    public final boolean isTooltipDisabled() {

        return false;
    }

    @Override
    public final void setFocusPolicy(int policy) {
        // Do nothing

    }

    @Override
    public final void setHorizontalAlignment(int hAlign) {
        horizontalAlignment = hAlign;
    }

    @Override
    public final int getHorizontalAlignment() {
        return horizontalAlignment;
    }


    @Override
    public final void setVerticalAlignment(int vAlign) {
        verticalAlignment = vAlign;

    }


    @Override
    public final int getVerticalAlignment() {

        return verticalAlignment;
    }


    /**
     * Updates the enum and the Swing value together, so the two agree until setHorizontalAlignment
     * is called; the vertical pair below works the same way.
     */
    @Override
    public final void setEnumHorizontalAlignment(EnumAlignment enumHorizontalAlignment) {
        this.enumHorizontalAlignment = enumHorizontalAlignment;
        horizontalAlignment = enumHorizontalAlignment.getSwingHorizontalAlignment();
    }

    @Override
    public final EnumAlignment getEnumHorizontalAlignment() {

        return enumHorizontalAlignment;
    }


    @Override
    public final void setEnumVerticalAlignment(EnumAlignment enumTVerticalAlignment) {
        this.enumVerticalAlignment = enumTVerticalAlignment;
        verticalAlignment = enumTVerticalAlignment.getSwingVerticalAlignment();
    }


    @Override
    public final EnumAlignment getEnumVerticalAlignment() {

        return enumVerticalAlignment;
    }


    @Override
    public final boolean isOnceEditType() {
        return true;
    }


    @Override
    public final boolean isFocusableType() {
        return true;
    }


    @Override
    public final int getFitWidth(JComponent parent, String caption, boolean hasReference) {
        return CommonFitWidth.getFitWidth(parent, caption, hasReference);
    }


    /**
     * Only null counts as empty; Boolean.FALSE, 0 and an empty string are all reported as data.
     */
    @Override
    public final boolean isEmptyData(Object data) {
        if (data == null) {
            return true;
        }
        return false;
    }


    @Override
    public final Color getPrefForeColor(IUnitData data) {

        return null;
    }


    @Override
    public final void setUnderline(JComponent parent, boolean show) {
    }


    /**
     * Does nothing. setInitCaption below instead stores the caption in the unit data, which the
     * renderer then shows as its text.
     */
    @Override
    public final void setCaption(String caption, IUnitData data, JComponent parent) {
    }


    @Override
    public final void setInitCaption(String caption, IUnitData data, JComponent parent) {
        data.setCaption(caption);
    }

    @Override
    public final void rebuild(IUnitData data) {
    }


    @Override
    public final void rebuildData(IUnitData data) {
        // not used
    }


    @Override
    public final IInplaceComponent newModelInplaceEditor(String key, IUnitData data,
                                                         IRendererContext context, IUnitListener listener, JComponent parent, IUnitFocusListener focus,
                                                         boolean autoDropDown, boolean noTextLimit) {
        return null;
    }
    
    /**
     * Any value whose string form is exactly "1", such as the String "1" or a Long 1, is replaced
     * by the Integer 1 before storing; other values, null included, pass through unchanged. The
     * method returns what setData returns. When an editor component exists and is still editing,
     * it gets the same value, so it shows what was stored. listener must not be null, because it
     * is dereferenced unconditionally.
     */
    @Override
	public final boolean checkAndSetData(IUnitListener listener, Object data,
			String fullKey, IUnitData unitData, boolean ifCheckOnly,
			JComponent comp, Object parent) {
		if (data != null && data.toString().equals("1")) {
			data = 1;
		}
		boolean res = unitData.setData(data);
		if (listener.getEditorComponent() != null && !listener.getEditorComponent().isEditingStopped()) {
			listener.getEditorComponent().setData(data);
		}
		return res;
	}
    
    @Override
	public boolean isSharedType() {
		return sharedType;
	}

	@Override
	public void setSharedType(boolean sharedType) {
		this.sharedType = sharedType;
	}
	
	@Override
	public boolean isLabel() {
		return false;
	}

    @Override
    public boolean isWantRecall() {
        return false;
    }

    /**
     * The value is read as a boolean through VarUtil. In a grid, a true value yields only the
     * escaped caption. A false grid value, or any non-grid call, yields a checkbox input that
     * carries the escaped key, plus a checked attribute when the value is true. Example: a
     * non-grid call with caption "A&B" and a true value gives an input with checked='checked'
     * followed by "A&amp;B ".
     */
    @Override
    public String toHTML(IBillViewer viewer, IBillFormControl control, boolean isGrid) throws Throwable {
        String key = control.getKey();
        if (isGrid && VarUtil.toBoolean(viewer.getValue(key))) {
            return escapeHtml(control.getCaption());
        } else {
            return "<div><input yigoid='" + escapeHtml(control.getKey()) + "' type='checkbox'" + (VarUtil.toBoolean(viewer.getValue(key)) ? " checked='checked'" : "") + ">" + escapeHtml(control.getCaption()) + " </input></div>";
        }
    }

    /**
     * String.valueOf turns null into the text "null". The five characters that are special in HTML
     * text and attributes become entities and everything else is copied, so "a<'b'" becomes
     * "a&lt;&#39;b&#39;".
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

	/**
	 * Builds an independent copy. The Swing alignments are taken from the enums, so an alignment
	 * set only through setHorizontalAlignment or setVerticalAlignment is not carried over. The two
	 * enum setters then assign the same Swing values again, along with the enum fields.
	 */
	@Override
	public IUnitType cloneType() {
		CheckBoxUnitType boxUnitType= new CheckBoxUnitType();
		boxUnitType.lite = this.lite;
		boxUnitType.horizontalAlignment = this.enumHorizontalAlignment .getSwingHorizontalAlignment();
		boxUnitType.verticalAlignment = this.enumVerticalAlignment.getSwingVerticalAlignment();
		boxUnitType.setEnumHorizontalAlignment(enumHorizontalAlignment);
		boxUnitType.setEnumVerticalAlignment(enumVerticalAlignment);
		boxUnitType.sharedType = sharedType;
	    return boxUnitType;
	}
	
	@Override
    public boolean isSupportInnerLabel() {
        return false;
    }

    /**
     * Bill designs get the alignment property list and other designs get the value-type list; the
     * shared static lists are returned directly.
     */
    @Override
    public ArrayList getControlProperties(boolean isListEditor, boolean isBill) {
        if (isBill) {
            return EControlProperty.alignmentPropertyList;
        } else {
            return EControlProperty.valueTypePropertyList;
        }
    }

    @Override
    public ArrayList getControlFieldType() {
        return EControlFieldType.intSelectFieldTypes;
    }

    @Override
    public String getDesignInitCaption() {
        return "复选框";
    }

    @Override
    public void flushSetting(JComponent comp, IRendererContext context, IUnitData data) {
    }
}
