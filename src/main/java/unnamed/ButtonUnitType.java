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
import com.vellelia.myerp.billform.tool.RendererButton;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 按钮类型. The caption is the unit data; a '&amp;' in it marks the mnemonic and is not shown.
 * A click is passed to the unit listener as unitButtonClick.
 */
public final class ButtonUnitType implements IUnitType {
	private int horizontalAlignment = SwingConstants.CENTER;
	private int verticalAlignment = SwingConstants.CENTER;
	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaCENTER;
	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

	private boolean lite = false;
	private boolean sharedType = false;

	/** Background image of the button, set from the field's BackImage. */
	public ImageIcon icon = null;

	/** Listener of the last heavy button made, told of its clicks. */
	IUnitListener listener = null;

	@Override
	public final void setLite(boolean lite) {
		this.lite = lite;
	}

	@Override
	public final boolean isLite() {
		return this.lite;
	}

	@Override
	public final JComponent getRendererComponent(IUnitData data, IRendererContext context, ISkin skin) {
		// The renderer is shared, so every property shown is set on each call.
		RendererButton render = context.isGridRenderer() ? RendererButton.INSTANCE_CELL : RendererButton.INSTANCE;
		render.setText(StringUtil.replace(data.getCaption(), "&", ""));
		ImageIcon image = context.getImageIcon() != null ? context.getImageIcon() : this.icon;
		render.setIcon(image);
		render.setHighlight(context.hasError(), context.getErrorType());
		render.setFont(context.getFont());
		render.setHorizontalAlignment(context.getHorizontalAlignment());
		render.setForeground(context.getForeColor() != null ? context.getForeColor() : RendererButton.defaultForeground);
		render.setBackground(context.getBackColor() != null ? context.getBackColor() : RendererButton.defaultBackground);
		render.setEnabled(context.isGridRenderer() ? context.isGridEnable() : context.isEnable());
		return render;
	}

	@Override
	public final IUnitData newUnitData() {
		return new UnitDataString();
	}

	@Override
	public final IInplaceComponent newInplaceEditor(String key, IUnitData data, IRendererContext context,
			IUnitListener listener, JComponent parent, IUnitFocusListener focus, boolean forGrid, boolean lite) {
		InplaceCheckBoxComponent editor = new InplaceCheckBoxComponent();
		editor.newInstance(key, parent, context, focus, forGrid);
		editor.prepare(context, data, listener, lite);
		return editor;
	}

	@Override
	public final IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener listener,
			IUnitFocusListener focus, JComponent parent) {
		this.listener = listener;
		HostButton button = HostButton.create(parent, focus, false);
		button.setName(key);
		String caption = data == null ? null : data.getCaption();
		if (caption != null) {
			int mnemonic = caption.indexOf('&');
			caption = caption.replaceAll("&", "");
			button.setText(caption);
			if (mnemonic != -1 && mnemonic < caption.length()) {
				button.setMnemonic(caption.charAt(mnemonic));
			}
		}
		button.setIcon(this.icon);
		button.addActionListener(new UnitButtonClickListener(this));
		return button;
	}

	@Override
	public final IHostComponent newModelComponent(String key, IUnitData data, IUnitListener listener,
			IUnitFocusListener focus, JComponent parent) {
		return null;
	}

	@Override
	public final IInplaceComponent newModelInplaceEditor(String key, IUnitData data, IRendererContext context,
			IUnitListener listener, JComponent parent, IUnitFocusListener focus, boolean autoDropDown,
			boolean noTextLimit) {
		return null;
	}

	@Override
	public final void prepareEnv(IUnitListener listener) {
	}

	@Override
	public final void clearRef() {
		this.listener = null;
	}

	@Override
	public final int getTypeEnumValue() {
		return 2;
	}

	@Override
	public final EControlType getControlType() {
		return EControlType.etBUTTON;
	}

	@Override
	public final void setHorizontalAlignment(int hAlign) {
		this.horizontalAlignment = hAlign;
	}

	@Override
	public final int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	@Override
	public final void setVerticalAlignment(int vAlign) {
		this.verticalAlignment = vAlign;
	}

	@Override
	public final int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	@Override
	public final void setEnumHorizontalAlignment(EnumAlignment alignment) {
		this.enumHorizontalAlignment = alignment;
		this.horizontalAlignment = alignment.getSwingHorizontalAlignment();
	}

	@Override
	public final EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	@Override
	public final void setEnumVerticalAlignment(EnumAlignment alignment) {
		this.enumVerticalAlignment = alignment;
		this.verticalAlignment = alignment.getSwingVerticalAlignment();
	}

	@Override
	public final EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlignment;
	}

	@Override
	public final boolean isDisableType() {
		return false;
	}

	@Override
	public final boolean isSharedType() {
		return this.sharedType;
	}

	@Override
	public final void setSharedType(boolean sharedType) {
		this.sharedType = sharedType;
	}

	/**
	 * The value becomes the caption. A heavy button shows it at once.
	 */
	@Override
	public final boolean checkAndSetData(IUnitListener listener, Object value, String key, IUnitData data,
			boolean checkOnly, JComponent comp, Object parent) {
		boolean res = data.setData(value);
		if (value != null) {
			data.setCaption(value.toString());
		}
		if (comp instanceof HostButton) {
			((HostButton) comp).setText(StringUtil.replace(data.getCaption(), "&", ""));
		}
		return res;
	}

	@Override
	public final boolean isOnceEditType() {
		return true;
	}

	@Override
	public final void setVerticalText(boolean verticalText) {
	}

	@Override
	public final boolean isVerticalText() {
		return false;
	}

	@Override
	public final boolean isAutoDropDown() {
		return false;
	}

	@Override
	public final Color getDefaultBackColor() {
		return RendererButton.defaultBackground;
	}

	@Override
	public final Color getDefaultForeColor() {
		return RendererButton.defaultForeground;
	}

	@Override
	public final Font getDefaultFont() {
		return RendererButton.DEFAULT_FONT;
	}

	@Override
	public final boolean isFocusableType() {
		return true;
	}

	@Override
	public final void setInitCaption(String caption, IUnitData data, JComponent comp) {
		data.setCaption(caption);
		if (comp instanceof HostButton) {
			((HostButton) comp).setText(StringUtil.replace(caption, "&", ""));
		}
	}

	@Override
	public final void setCaption(String caption, IUnitData data, JComponent comp) {
		setInitCaption(caption, data, comp);
	}

	@Override
	public final boolean isLabel() {
		return false;
	}

	@Override
	public final void setUnderline(JComponent comp, boolean underline) {
	}

	@Override
	public final boolean isWantRecall() {
		return false;
	}

	@Override
	public final IUnitType cloneType() {
		ButtonUnitType type = new ButtonUnitType();
		type.lite = this.lite;
		type.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		type.setEnumVerticalAlignment(this.enumVerticalAlignment);
		type.sharedType = this.sharedType;
		type.icon = this.icon;
		return type;
	}

	@Override
	public final boolean isSupportInnerLabel() {
		return false;
	}

	@Override
	public final ArrayList getControlProperties(boolean rebuildControl, boolean rebuildType) {
		return EControlProperty.buttonPropertyList;
	}

	@Override
	public final ArrayList getControlFieldType() {
		return EControlFieldType.buttonFieldTypes;
	}

	@Override
	public final String getDesignInitCaption() {
		return "按钮";
	}

	@Override
	public final void flushSetting(JComponent comp, IRendererContext context, IUnitData data) {
	}

	@Override
	public final void rebuild(IUnitData data) {
	}

	@Override
	public final void rebuildData(IUnitData data) {
	}

	@Override
	public final Color getPrefForeColor(IUnitData data) {
		return null;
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
	public final boolean isEmptyData(Object data) {
		return data == null || "".equals(data);
	}

	@Override
	public final boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public final void setFocusPolicy(int policy) {
	}

	@Override
	public final int getFitWidth(JComponent comp, String caption, boolean hasReference) {
		return CommonFitWidth.getFitWidth(comp, caption, hasReference);
	}

	@Override
	public final String toHTML(IBillViewer viewer, IBillFormControl control, boolean isGrid) throws Throwable {
		String caption = StringUtil.replace(String.valueOf(control.getCaption()), "&", "");
		return "<div><input yigoid='" + StringEscapeUtils.escapeHtml(control.getKey()) + "' type='button' value='"
				+ StringEscapeUtils.escapeHtml(caption) + "'/></div>";
	}
}
