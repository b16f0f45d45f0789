/*
 * Cell type for hyperlink controls. It paints cells through one shared hyperlink renderer, builds
 * editors and hosted components with InplaceTextComponent2, stores values as strings and renders
 * them to HTML anchors. Alignment is kept both as a Swing int and as an EnumAlignment: the enum
 * setters update both, the int setters only the int. When not lite, caption changes are pushed
 * straight onto the given component, which must be a HostComponent. Many members return fixed
 * answers, such as not focusable and no model components.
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
import com.vellelia.myerp.billform.tool.RendererHyperLink;
import com.vellelia.myerp.billform.tool.RendererLabel;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

import org.apache.commons.lang.StringEscapeUtils;

public final class HyperLinkUnitType implements IUnitType
{
	private int horizontalAlign = 2;
	private int verticalAlign = 0;
	private EnumAlignment enumHorizontalAlign = EnumAlignment.eaLEFTORTOP;
	private EnumAlignment enumVerticalAlign = EnumAlignment.eaCENTER;

	/**
	 * When true, caption changes update only the unit data and not the component.
	 */
	private boolean lite = false;

	private boolean shared = false;

	/**
	 * Stored by setVerticalText and copied by cloneType.
	 */
	private boolean verticalText = false;

	@Override
	public final void setLite(boolean lite) {
		this.lite = lite;
	}

	@Override
	public final boolean isLite() {
		return this.lite;
	}

	@Override
	public final JComponent getRendererComponent(IUnitData data, IRendererContext rContext, ISkin skin)
	{
		// RendererHyperLink.INSTANCE is one shared object reconfigured on every call, so the
		// returned component reflects only the latest call's data and context.
		RendererHyperLink rhyperlink = RendererHyperLink.INSTANCE;
		rhyperlink.setText(data.getCaption());
		// Underline comes from the render context on each call, not from setUnderline, which
		// changes a given HostComponent instead.
		rhyperlink.underlineText = rContext.isUnderLine();

		rhyperlink.setPaintOptions(rContext.hasError(), rContext.getErrorType());
		rhyperlink.setForeground(rContext.getForeColor());

		rhyperlink.setFont(rContext.getFont());
		rhyperlink.setEnabled(rContext.isEnable());

		rhyperlink.setHorizontalAlignment(rContext.getHorizontalAlignment());

		// Background is set only when the context has one; otherwise the shared renderer keeps the
		// background from an earlier call.
		if (rContext.getBackColor() != null) {
			rhyperlink.setBackground(rContext.getBackColor());
		}

		if (rContext.getForeColor() != null) {
			rhyperlink.setForeground(rContext.getForeColor());
		}

		return rhyperlink;
	}

	@Override
	public final IUnitData newUnitData()
	{
		return new UnitDataString();
	}

	@Override
	public final IInplaceComponent newInplaceEditor(String key, IUnitData data, IRendererContext rContext,
			IUnitListener listener, JComponent component, IUnitFocusListener focusListener, boolean forGrid,
			boolean readOnly)
	{
		// Same two-step set-up as newHeavyComponent, but with the real render context, focus
		// listener, grid flag and read-only flag.
		InplaceTextComponent2 editor = new InplaceTextComponent2();
		editor.newInstance(key, component, rContext, focusListener, forGrid);
		editor.prepare(rContext, data, listener, readOnly);
		return editor;
	}

	@Override
	public final void clearRef() {
	}

	@Override
	public final int getTypeEnumValue() {
		return 28;
	}

	@Override
	public final EControlType getControlType() {
		return EControlType.etHYPERLINK;
	}

	@Override
	public final void setHorizontalAlignment(int alignment) {
		// Changes only the int value; the enum alignment is left as it was.
		this.horizontalAlign = alignment;
	}

	@Override
	public final int getHorizontalAlignment() {
		return this.horizontalAlign;
	}

	@Override
	public final void setVerticalAlignment(int alignment) {
		this.verticalAlign = alignment;
	}

	@Override
	public final int getVerticalAlignment() {
		return this.verticalAlign;
	}

	@Override
	public final void setEnumHorizontalAlignment(EnumAlignment alignment) {
		this.enumHorizontalAlign = alignment;
		// Derives the Swing value from the enum so the two stay paired.
		this.horizontalAlign = this.enumHorizontalAlign.getSwingHorizontalAlignment();
	}

	@Override
	public final EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlign;
	}

	@Override
	public final void setEnumVerticalAlignment(EnumAlignment alignment) {
		this.enumVerticalAlign = alignment;
		this.verticalAlign = this.enumVerticalAlign.getSwingVerticalAlignment();
	}

	@Override
	public final EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlign;
	}

	@Override
	public final boolean isDisableType() {
		return false;
	}

	@Override
	public final boolean isSharedType() {
		return this.shared;
	}

	@Override
	public final void setSharedType(boolean isSharedType) {
		this.shared = isSharedType;
	}

	@Override
	public final boolean checkAndSetData(IUnitListener unitListener, Object newData, String newCaption, IUnitData data,
			boolean hasOldData, JComponent component, Object oldData)
	{
		// A null newData leaves the stored data and caption untouched, but the current caption is
		// still pushed to the component below. Otherwise the caption becomes the translated text
		// of the new value. The method always returns false.
		if (newData != null) {
			data.setData(newData);
			data.setCaption(App.translate(newData.toString()));
		}

		if (!isLite())
		{
			if (component != null) {
				((HostComponent) component).setText(data.getCaption());
			}
		}
		return false;
	}

	@Override
	public final boolean isOnceEditType() {
		return true;
	}

	@Override
	public final void setVerticalText(boolean isVerticalText) {
		this.verticalText = isVerticalText;
	}

	@Override
	public final boolean isAutoDropDown() {
		return false;
	}

	@Override
	public final Color getDefaultBackColor() {
		return RendererLabel.DEFAULT_BACKGROUND;
	}

	@Override
	public final Color getDefaultForeColor() {
		return RendererLabel.DEFAULT_FOREGROUND;
	}

	@Override
	public final Font getDefaultFont() {
		return RendererLabel.DEFAULT_FONT;
	}

	@Override
	public final boolean isFocusableType() {
		return false;
	}

	@Override
	public final void setInitCaption(String caption, IUnitData data, JComponent component) {
		data.setCaption(caption);
		if (!isLite()) {
			// The component, when given, must be a HostComponent or the cast fails.
			if (component != null) {
				((HostComponent) component).setText(caption);
			}
		}
	}

	@Override
	public final IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent component) {
		InplaceTextComponent2 editor = new InplaceTextComponent2();
		// Builds the editor with no render context, no focus listener, no grid flag and not
		// read-only, then returns its host component.
		editor.newInstance(key, component, null, null, false);
		editor.prepare(null, data, listener, false);
		return editor.toComponent();
	}

	@Override
	public final IHostComponent newModelComponent(String key, IUnitData data, IUnitListener unitListener,
			IUnitFocusListener focusListener, JComponent component) {
		// No model component or model editor is offered; both methods return null.
		return null;
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String key, IUnitData data, IRendererContext rContext,
			IUnitListener listener, JComponent component, IUnitFocusListener focusListener, boolean forGrid,
			boolean readOnly) {
		return null;
	}

	@Override
	public final void prepareEnv(IUnitListener listener) {
	}

	@Override
	public final boolean isLabel()
	{
		return false;
	}

	@Override
	public final boolean isVerticalText() {
		return false;
	}

	@Override
	public final void setCaption(String caption, IUnitData data, JComponent component) {
		// Same as setInitCaption: sets the data caption and, when not lite, the component text.
		setInitCaption(caption, data, component);
	}

	@Override
	public final void setUnderline(JComponent component, boolean underline) {
		if (component != null) {
			((HostComponent) component).underlineText = underline;
		}
	}

	@Override
	public final boolean isWantRecall() {
		return false;
	}

	@Override
	public final IUnitType cloneType()
	{
		HyperLinkUnitType copy = new HyperLinkUnitType();
		copy.lite = this.lite;
		// The copy's int alignments are recomputed from the enums, so an int set only through
		// setHorizontalAlignment or setVerticalAlignment is not carried over. The setters below
		// then store the same values again.
		copy.horizontalAlign = this.enumHorizontalAlign.getSwingHorizontalAlignment();
		copy.verticalAlign = this.enumVerticalAlign.getSwingVerticalAlignment();
		copy.setEnumHorizontalAlignment(this.enumHorizontalAlign);
		copy.setEnumVerticalAlignment(this.enumVerticalAlign);

		copy.shared = this.shared;
		copy.verticalText = this.verticalText;
		return copy;
	}

	@Override
	public final boolean isSupportInnerLabel() {
		return false;
	}

	@Override
	public final ArrayList getControlProperties(boolean containImpropriety, boolean containDisplay) {
		// Returns the shared static list itself, the same for every flag combination.
		ArrayList list = EControlProperty.buttonTextPropertyList;
		return list;
	}

	@Override
	public final ArrayList getControlFieldType() {
		return EControlFieldType.dictFieldTypes;
	}

	@Override
	public final String getDesignInitCaption() {
		return "超链接";
	}

	@Override
	public final void flushSetting(JComponent component, IRendererContext rContext, IUnitData data) {
	}

	@Override
	public final void rebuild(IUnitData data) {
	}

	@Override
	public final Color getPrefForeColor(IUnitData data) {
		return null;
	}

	@Override
	public final boolean isIgnoreEnable() {
		return true;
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
	public final boolean isEmptyData(Object data) {
		// Only null and the empty string count as empty; a single space or any non-String object
		// does not.
		if ((data != null) && (!("".equals(data)))) {
			return false;
		}
		return true;
	}

	@Override
	public final boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public final void setFocusPolicy(int policy) {
	}

	@Override
	public final int getFitWidth(JComponent component, String curVal, boolean hasDropButton) {
		return CommonFitWidth.getFitWidth(component, curVal, hasDropButton);
	}

	@Override
	public final void rebuildData(IUnitData data) {
	}

	/**
	 * With autoRefresh the raw value text is returned without escaping, and a null value becomes
	 * "null". Otherwise, key "K" with value "a&b" gives <div><a yigoid='K'>a&amp;b </a></div>,
	 * with the trailing space inside the anchor.
	 */
	@Override
	public final String toHTML(IBillViewer viewer, IBillFormControl control, boolean autoRefresh)
			throws Throwable {
		// The key is used both to look up the value in the viewer and as the anchor's yigoid
		// attribute.
		String key = control.getKey();
		if (autoRefresh) {
			return viewer.getValue(key) + "";
		}
		return "<div><a yigoid='" + key + "'>" + StringEscapeUtils.escapeHtml("" + viewer.getValue(key))
				+ " </a></div>";
	}

}
