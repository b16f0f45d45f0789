/*
 * Defines a bill-form cell type that shows a picture. It renders cell data, accepts new values,
 * and creates inplace editors and a heavy host panel. Rendering goes through the shared
 * RendererPicture.INSTANCE, which each getRendererComponent call reconfigures for the cell being
 * painted. checkAndSetData takes either an Image or a value whose text is passed to loadImage
 * together with configName, and caches the resulting image in UnitDataPicture.image so later
 * renders reuse it. The stretch flag is passed to the renderer, to the last heavy panel created
 * and to clones, and the enum alignment setters keep the Swing int alignments in step.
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
import com.vellelia.myerp.billform.intf.IUnitPictureButton;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererPicture;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import unnamed.InplaceEditorComponent;
import unnamed.ImageHolderPanel;
import unnamed.HostUnitPanel;

public class UnitPictureButton implements IUnitPictureButton, IUnitType {

	/**
	 * Swing alignment constant; setEnumHorizontalAlignment overwrites it, but setting it directly
	 * leaves enumHorizontalAlignment unchanged.
	 */
	private int horizontalAlignment = SwingConstants.LEFT;

	private int verticalAlignment = SwingConstants.CENTER;

	private EnumAlignment enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;

	private EnumAlignment enumVerticalAlignment = EnumAlignment.eaCENTER;

	/**
	 * Passed to loadImage together with the cell's data text; it starts empty and cloneType copies
	 * it.
	 */
	private String configName = "";

	private boolean lite = false;

	private boolean sharedType = false;

	/**
	 * Holds only the panel from the latest newHeavyComponent call, so setStretch reaches that
	 * panel and no earlier one.
	 */
	private HostUnitPanel heavyComponent = null;

	private boolean stretch = true;

	@Override
	public JComponent getRendererComponent(IUnitData unitData,
			IRendererContext context, ISkin skin) {

		// One renderer instance serves every cell, so each property below must be set on every
		// call; anything left unset would keep the value from the previously painted cell.
		RendererPicture renderer = RendererPicture.INSTANCE;

		renderer.setBackground(context.getBackColor());
		renderer.setForeground(context.getForeColor());
		renderer.setFont(context.getFont());
		renderer.setPaintOptions(context.hasError(), context.getErrorType());

		renderer.setOpaque(true);

		renderer.stretch = stretch;
		// unitData must be a UnitDataPicture, or this cast throws ClassCastException.
		UnitDataPicture u = (UnitDataPicture) unitData;
		// A cached image is drawn directly; without one, getData must return a String (or null)
		// for this cast to succeed, and the image is loaded again on each render.
		if (u.image != null) {
			UnitDataPicture unitData1 = (UnitDataPicture) unitData;
			renderer.setImage(unitData1.image);
		} else {
			renderer.loadImage(configName, (String) unitData.getData());
		}
		return renderer;
	}

	@Override
	/**
	 * 设置轻量属性
	 */
	public void setLite(boolean lite) {
		this.lite = lite;
	}

	@Override
	public boolean isLite() {
		return this.lite;
	}

	@Override
	public IUnitData newUnitData() {
		return new UnitDataPicture();
	}

	@Override
	public IInplaceComponent
			newInplaceEditor(String controlTag,
					IUnitData unitData, IRendererContext context,
					IUnitListener unitListener, JComponent parent,
					IUnitFocusListener focusListener, boolean isEmbedValidation, boolean lite) {
		InplaceEditorComponent editor = new InplaceEditorComponent();
		// The editor is initialised with its tag, parent and context before prepare hands it the
		// unit data and listener.
		editor.newInstance(controlTag,
				parent, context, focusListener, isEmbedValidation);

		editor.prepare(context, unitData, unitListener, lite);

		return editor;
	}

	/**
	 * 创建该类对象的实例
	 */
	public static UnitPictureButton newInstance() {

		UnitPictureButton result = null;
		result = new UnitPictureButton();
		return result;
	}

	@Override
	public void clearRef() {
	}

	@Override
	public int getTypeEnumValue() {
		return 17;
	}

	@Override
	public EControlType getControlType() {
		return EControlType.etPICTUREBUTTON;
	}

	@Override
	public boolean isDisableType() {

		return false;
	}

	@Override
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	@Override
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	@Override
	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	@Override
	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	@Override
	public void setEnumHorizontalAlignment(EnumAlignment enumHorizontalAlignment) {
		this.enumHorizontalAlignment = enumHorizontalAlignment;
		// The int field is set through the setter to the Swing value this enum maps to, so both
		// representations match afterwards.
		this.setHorizontalAlignment(enumHorizontalAlignment.getSwingHorizontalAlignment());
	}

	@Override
	public EnumAlignment getEnumHorizontalAlignment() {
		return enumHorizontalAlignment;
	}

	@Override
	public void setEnumVerticalAlignment(EnumAlignment enumVerticalAlignment) {
		this.enumVerticalAlignment = enumVerticalAlignment;
		this.setVerticalAlignment(enumVerticalAlignment.getSwingVerticalAlignment());
	}

	@Override
	public EnumAlignment getEnumVerticalAlignment() {
		return enumVerticalAlignment;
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
	public boolean checkAndSetData(IUnitListener unitListener, Object value,
			String controlTag, IUnitData unitUnitData, boolean stored, JComponent renderer,
			Object data) {

		boolean success = false;

		// a heavy host component paints through its own picture model, otherwise the shared renderer is used
		ImageHolderPanel imagePanel = RendererPicture.INSTANCE;
		if (renderer != null && renderer instanceof HostUnitPanel) {

			HostUnitPanel host = (HostUnitPanel) renderer;
			imagePanel = host.unitModel;
		}

		// For an Image value, the result of setData is not checked: the image becomes both the
		// data and the cache, is pushed to the panel, and the call reports success.
		if (value != null && value instanceof Image) {

			assert unitUnitData instanceof UnitDataPicture;
			UnitDataPicture pictureUnitData = (UnitDataPicture) unitUnitData;
			Image dataImg = (Image) value;
			unitUnitData.setData(value);
			pictureUnitData.image = dataImg;
			imagePanel.setImage(dataImg);
			success = true;
		} else {

			// For any other value, setData decides success; on failure no image is loaded and the
			// cached image stays as it was.
			success = unitUnitData.setData(value);

			if (success) {
				// String concatenation turns the value into text, so non-String values such as
				// numbers are also passed to loadImage.
				imagePanel.loadImage(configName, value + "");

				UnitDataPicture pictureUnitData = (UnitDataPicture) unitUnitData;
				// Caching whatever the panel now holds lets getRendererComponent take the setImage
				// branch later instead of loading again.
				pictureUnitData.image = imagePanel.image;
			}
		}

		if (success && renderer != null && renderer instanceof HostUnitPanel) {

			HostUnitPanel host = (HostUnitPanel) renderer;
			// revalidate marks the scroll pane for a new layout, so its size and scrollbars follow
			// the newly set image.
			host.scrollPane.revalidate();
		}

		return success;

	}

	@Override
	public boolean isOnceEditType() {

		return false;
	}

	@Override
	public void setVerticalText(boolean verticalText) {

	}

	@Override
	public boolean isAutoDropDown() {

		return false;
	}

	@Override
	public Color getDefaultBackColor() {

		return null;
	}

	@Override
	public Color getDefaultForeColor() {

		return null;
	}

	@Override
	public Font getDefaultFont() {

		return null;
	}

	@Override
	public boolean isFocusableType() {

		return false;
	}

	@Override
	public void setInitCaption(String newCaption, IUnitData unitData, JComponent render) {

	}

	@Override
	public IHostComponent newHeavyComponent(String controlTag, IUnitData unitData,
			IUnitListener listener, IUnitFocusListener focus, JComponent init) {
		// Each call creates a new panel and replaces the remembered one.
		heavyComponent = new HostUnitPanel(unitData, listener);
		return heavyComponent;
	}

	@Override
	public boolean getStretch() {

		return this.stretch;
	}

	@Override
	public void setStretch(boolean stretch) {

		this.stretch = stretch;

		// Without a heavy panel only the field changes, and the renderer picks up the new value at
		// the next getRendererComponent call.
		if (heavyComponent != null) {
			heavyComponent.unitModel.stretch = stretch;
		}
	}

	@Override
	public boolean isLabel() {

		return false;
	}

	@Override
	public boolean isVerticalText() {

		return false;
	}

	@Override
	public void setCaption(String caption, IUnitData unitData, JComponent render) {
		System.out.println("setCaption...");
	}

	@Override
	public void setUnderline(JComponent control, boolean hasUnderline) {

	}

	@Override
	public boolean isWantRecall() {
		return false;
	}

	@Override
	public IUnitType cloneType() {

		UnitPictureButton nl = new UnitPictureButton();
		nl.setLite(this.lite);
		// The int alignments are rebuilt from the enums, and the enum setters below set them
		// again, so an int alignment set directly that does not match its enum is not copied.
		nl.setHorizontalAlignment(enumHorizontalAlignment.getSwingHorizontalAlignment());
		nl.setVerticalAlignment(enumVerticalAlignment.getSwingVerticalAlignment());
		nl.setEnumHorizontalAlignment(enumHorizontalAlignment);
		nl.setEnumVerticalAlignment(enumVerticalAlignment);
		nl.setSharedType(sharedType);
		// The clone has no heavy panel yet, so this only sets its field and does not touch this
		// object's panel.
		nl.setStretch(stretch);
		nl.setConfigName(this.configName);
		return nl;
	}

	@Override
	public boolean isSupportInnerLabel() {

		return true;
	}

	@Override
	public ArrayList getControlProperties(boolean rebuildControl, boolean rebuildType) {

		// Rebuilding the type returns the stretch property list; otherwise the stretch range list
		// is returned.
		if (rebuildType) {

			return EControlProperty.stretchPropertyList;
		} else {
			return EControlProperty.stretchRangePropertyList;
		}
	}

	@Override
	public ArrayList getControlFieldType() {

		return EControlFieldType.imageFieldTypes;
	}

	@Override
	public String getDesignInitCaption() {

		return "图片";
	}

	@Override
	public void flushSetting(JComponent rendererObj, IRendererContext context, IUnitData unitData) {
	}

	@Override
	public void rebuild(IUnitData unitData) {
	}

	@Override
	public Color getPrefForeColor(IUnitData unitData) {

		return null;
	}

	@Override
	public boolean isIgnoreEnable() {
		return false;
	}

	@Override
	public boolean isFocusInDisable() {
		return false;
	}

	@Override
	public boolean isDynamic4Cell() {
		return false;
	}

	@Override
	public boolean isEmptyData(Object data) {
		// Only null and the empty string count as empty; an Image or any other non-empty value
		// does not.
		if (data == null || "".equals(data)) {

			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isTooltipDisabled() {

		return false;
	}

	@Override
	public void setFocusPolicy(int focusPolicy) {

	}

	@Override
	public int getFitWidth(JComponent component, String data, boolean isEmpty) {

		// Width fitting is handed to the shared CommonFitWidth helper.
		return CommonFitWidth.getFitWidth(component, data, isEmpty);
	}

	@Override
	public void rebuildData(IUnitData data) {

	}

	@Override
	/**
	 * 设置configName
	 */
	public void setConfigName(String configName) {
		this.configName = configName;
	}

	@Override
	/**
	 * 获取configName
	 */
	public String getConfigName() {
		return this.configName;
	}

	@Override
	public String toHTML(IBillViewer viewer, IBillFormControl control, boolean isReport) {

		return null;
	}

	@Override
	public IInplaceComponent newModelInplaceEditor(String controlTag,
			IUnitData unitData, IRendererContext context, IUnitListener unitListener,
			JComponent parent, IUnitFocusListener focusListener, boolean isEmbedValidation, boolean lite) {
		return null;
	}

	@Override
	public void prepareEnv(IUnitListener unitListener) {
	}

	@Override
	public IHostComponent newModelComponent(String controlTag,
			IUnitData unitData, IUnitListener unitListener, IUnitFocusListener focus,
			JComponent init) {

		return null;
	}

}
