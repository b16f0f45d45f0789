/*
 * Rich-text control type for bill forms. It renders through one shared RichTextLabel, edits
 * through a RichTextHostPanel, keeps its value as string unit data and writes it out as HTML. Most
 * of the remaining interface methods return fixed defaults or do nothing.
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
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public final class RichTextUnitType implements IUnitType{
    /**
     * Read and written only by its accessors; cloneType returns a fresh instance with lite false
     * whatever this one holds.
     */
    private boolean lite = false;
    
	/**
	 * Every cell gets the same label instance, whatever the data, context or skin, so any state a
	 * caller sets on it is shared.
	 */
	public final JComponent getRendererComponent(IUnitData data, IRendererContext ctx, ISkin skin){
		return RichTextLabel.INSTANCE;
	}
	
	public final boolean isLite() {
        return this.lite;
    }

    public final void setLite(boolean lite) {
        this.lite = lite;
    }
	
	/**
	 * The panel wraps the supplied richText component, receives the focus listener both through
	 * its constructor and through addFocusListener, and starts with the data's toString text.
	 */
	public final IHostComponent newHeavyComponent(String parentkey,IUnitData unitData,IUnitListener unitListener,IUnitFocusListener focusListener,JComponent richText) {
		RichTextHostPanel comp = new RichTextHostPanel(richText, focusListener);
		comp.addFocusListener(focusListener);
		comp.setText(unitData.getData().toString());
		return comp;
	}
	
	public final EControlType getControlType(){
        return EControlType.etRICHTEXT;
    }
	
	public final boolean isOnceEditType() {
		return false;
	}

	public final int getTypeEnumValue() {
		return 36;
	}

	public final boolean isDisableType() {
		return false;
	}

	public final IUnitData newUnitData() {
		// New data starts as an empty string.
		return new StringUnitData("");
	}

	public final ArrayList getControlFieldType() {
		return EControlFieldType.tabFieldTypes;
	}

	public final String getDesignInitCaption() {
		return "富文本编辑器";
	}

	public final ArrayList getControlProperties(boolean containImpropriety, boolean containDisplay) {
		return EControlProperty.reservedPropertyListA;
	}

	/**
	 * Only String values are accepted; anything else returns false and leaves the data unchanged.
	 * When the component is a RichTextHostPanel, its listener is replaced and its text refreshed
	 * from the stored data.
	 */
	public final boolean checkAndSetData(IUnitListener unitListener, Object astVal,String astValString, IUnitData unitData,boolean getASTSucceed, JComponent jComponent, Object oldDispData) {
		if(astVal != null && astVal instanceof String){
			unitData.setData(astVal);
			if(jComponent != null && jComponent instanceof RichTextHostPanel){
				RichTextHostPanel  comp = (RichTextHostPanel) jComponent;
				comp.setUnitListener(unitListener);
				comp.setText(unitData.getData().toString());
			}
			return true;
		}
		return false;
	}

	public final IUnitType cloneType() {
		// Returns a fresh default instance; no field of this one is copied.
		return new RichTextUnitType();
	}

	public final boolean isFocusableType() {
		return false;
	}

	/**
	 * Print mode returns the raw value as text, so a null value becomes "null"; otherwise the
	 * value is escaped into a text input element tagged with the control key.
	 */
	public final String toHTML(IBillViewer viewer, IBillFormControl ctrl, boolean isPrint) throws Throwable {
		String data = null, key = ctrl.getKey();
		if(isPrint){
			data = viewer.getValue(key) + "";
		}else{
			data = "<div><input yigoid='" + key + "' type='text' value='" + escapeAttribute(String.valueOf(viewer.getValue(key))) + "'></input></div>";
		}
		return data;
	}

	/**
	 * Both quote kinds are escaped, because the value is placed inside a single-quoted attribute.
	 * Example: a'b<c becomes a&#39;b&amp;lt;c.
	 */
	private static String escapeAttribute(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				// The ampersand is replaced first in effect for each character, so an existing
				// entity such as &lt; in the input becomes &amp;lt; and displays literally.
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
	 * Alignment setters ignore their argument and the getters return null, so alignment cannot be
	 * configured on this type.
	 */
	public final void setEnumHorizontalAlignment(EnumAlignment alignment) {}

	public final void setEnumVerticalAlignment(EnumAlignment alignment) {}

	public final EnumAlignment getEnumHorizontalAlignment() {
		return null;
	}

	public final EnumAlignment getEnumVerticalAlignment() {
		return null;
	}

	public final boolean isIgnoreEnable() {
		return false;
	}

	public final boolean isTooltipDisabled() {
		return false;
	}

	public final Color getDefaultForeColor() {
		return null;
	}

	public final Color getDefaultBackColor() {
		return null;
	}

	public final Font getDefaultFont() {
		return null;
	}

	public final int getVerticalAlignment() {
		return 0;
	}

	public final int getHorizontalAlignment() {
		return 0;
	}

	public final void setSharedType(boolean isSharedType) {}

	public final boolean isSharedType() {
		return false;
	}

	public final boolean isVerticalText() {
		return false;
	}

	/**
	 * No value counts as empty, not even an empty string.
	 */
	public final boolean isEmptyData(Object data) {
		return false;
	}

	public final boolean isSupportInnerLabel() {
		return true;
	}

	public final boolean isWantRecall() {
		return false;
	}

	public final boolean isLabel() {
		return false;
	}

	public final void rebuildData(IUnitData unitData) {}

	public final void flushSetting(JComponent comp, IRendererContext ctx, IUnitData unitData) {}

	public final void setFocusPolicy(int a) {}

	public final void setVerticalText(boolean verticalText) {}

	public final void clearRef() {}

	public final void rebuild(IUnitData unitData) {}

	public final void setUnderline(JComponent target, boolean underline) {}

	/**
	 * Width fitting is delegated to the shared helper unchanged.
	 */
	public final int getFitWidth(JComponent jComponent, String text, boolean hasDropButton) {
		return CommonFitWidth.getFitWidth(jComponent, text, hasDropButton);
	}

	public final boolean isAutoDropDown() {
		return false;
	}

    public final boolean isDynamic4Cell() {
        return false;
    }

	public final void setCaption(String caption, IUnitData unitData, JComponent targetControl) {}

	public final void setInitCaption(String caption, IUnitData unitData, JComponent targetControl) {}

	public final Color getPrefForeColor(IUnitData unitData) {
		return null;
	}

	public final boolean isFocusInDisable() {
		return false;
	}

	public final void setHorizontalAlignment(int horizontalAlignment) {}

	public final void setVerticalAlignment(int verticalAlignment) {}

	/**
	 * Both inplace editor factories return null, so cells of this type are not edited in place.
	 */
	public final IInplaceComponent newInplaceEditor(String parentkey, IUnitData unitData, IRendererContext context, IUnitListener unitListener, JComponent targetControl, IUnitFocusListener focusListener, boolean needResize, boolean isSimple) {
		return null;
	}

	public final IInplaceComponent newModelInplaceEditor(String parentkey, IUnitData unitData, IRendererContext context, IUnitListener unitListener, JComponent targetControl, IUnitFocusListener focusListener, boolean needResize, boolean isSimple) {
		return null;
	}

	public final void prepareEnv(IUnitListener unitListener) {}

	/**
	 * No model component is offered; only newHeavyComponent builds an editor.
	 */
	public final IHostComponent newModelComponent(String parentkey,IUnitData unitData,IUnitListener unitListener,IUnitFocusListener focusListener,JComponent richText) {
		return null;
	}
	
}
