/*
 * Display-only unit type for a label split into several columns. Rendering reuses the single
 * RendererMultiColumnLabel instance, loading it on each call with the column ratios held here and
 * the String array in the unit data that newUnitData creates. Every editor and host-component
 * factory returns null, and the type reports itself as disabled and not focusable. Column ratios
 * come either directly through setColumns or from an angle string split by DiagonalUtil. Alignment
 * is kept both as a Swing constant and as an EnumAlignment.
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
import com.vellelia.myerp.billform.intf.IUnitMultiColumnLabel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererMultiColumnLabel;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.common.DiagonalUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class MultiColumnLabelType implements IUnitMultiColumnLabel, IUnitType {

	private boolean sharedType;
	/**
	 * The enum setters keep these Swing constants in step. The int setters leave the enum fields
	 * unchanged, so after setHorizontalAlignment alone the two can disagree.
	 */
	private int horizontalAlignment;
	private int verticalAlignment;
	private EnumAlignment enumHorizontalAlignment;
	private EnumAlignment enumVerticalAlignment;
	private boolean lite;
	/**
	 * Column ratios handed to the renderer; null until set and again after clearRef.
	 */
	private Double[] columns;

	public MultiColumnLabelType() {
		this.horizontalAlignment = SwingConstants.LEFT;
		this.verticalAlignment = SwingConstants.CENTER;
		this.enumHorizontalAlignment = EnumAlignment.eaLEFTORTOP;
		this.enumVerticalAlignment = EnumAlignment.eaCENTER;
		this.columns = null;
		// Lite starts on; in this class it is only read by isLite and copied by cloneType.
		this.lite = true;
		this.sharedType = false;
	}

	public void setLite(boolean lite) {
		this.lite = lite;
	}

	public boolean isLite() {
		return this.lite;
	}

	public void prepareEnv(IUnitListener listener) {
	}

	public JComponent getRendererComponent(IUnitData unitData,
			IRendererContext context, ISkin skin) {
		// The renderer is one shared instance, so each call overwrites its ratios and texts. The
		// returned component reflects only the latest call.
		RendererMultiColumnLabel label = RendererMultiColumnLabel.INSTANCE;
		label.setColumnRatios(this.columns);
		// Expects unit data made by newUnitData. Any other IUnitData fails with
		// ClassCastException, as does data that is not a String array.
		label.setColumnTexts((String[]) ((StringArrayUnitData) unitData).getData());
		return label;
	}

	public IInplaceComponent newInplaceEditor(String source_text,
			IUnitData unitData, IRendererContext context,
			IUnitListener listener, JComponent main_component,
			IUnitFocusListener focus_listener, boolean enableAC,
			boolean insertMode) {
		return null;
	}

	public IInplaceComponent newModelInplaceEditor(String source_text,
			IUnitData unitData, IRendererContext context,
			IUnitListener listener, JComponent main_component,
			IUnitFocusListener focus_listener, boolean enableAC,
			boolean insertMode) {
		return null;
	}

	public IHostComponent newHeavyComponent(String source_text,
			IUnitData unitData, IUnitListener listener,
			IUnitFocusListener focus_listener, JComponent main_component) {
		return null;
	}

	public IHostComponent newModelComponent(String source_text,
			IUnitData unitData, IUnitListener listener,
			IUnitFocusListener focus_listener, JComponent main_component) {
		return null;
	}

	public IUnitData newUnitData() {
		return new StringArrayUnitData();
	}

	public void rebuildData(IUnitData unitData) {
	}

	public void rebuild(IUnitData unitData) {
	}

	public void clearRef() {
		// After this the renderer receives null ratios until setColumns or setColumnAngles runs
		// again.
		this.columns = null;
	}

	public int getTypeEnumValue() {
		return 24;
	}

	public int getFitWidth(JComponent component, String caption, boolean fOverQuota) {
		return CommonFitWidth.getFitWidth(component, caption, fOverQuota);
	}

	public boolean isEmptyData(Object data) {
		// Only null and the empty string count as empty, so any String array, even one of length
		// zero, is not empty data.
		return (data == null) || ("".equals(data));
	}

	public EControlType getControlType() {
		return EControlType.etMULTICOLUMNLABEL;
	}

	public void setFocusPolicy(int focus) {
	}

	public boolean isDisableType() {
		return true;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	public void setEnumHorizontalAlignment(EnumAlignment enumAlignment) {
		this.enumHorizontalAlignment = enumAlignment;
		// Derives the Swing constant from the enum so both fields agree.
		this.horizontalAlignment = enumAlignment.getSwingHorizontalAlignment();
	}

	public EnumAlignment getEnumHorizontalAlignment() {
		return this.enumHorizontalAlignment;
	}

	public void setEnumVerticalAlignment(EnumAlignment enumAlignment) {
		this.enumVerticalAlignment = enumAlignment;
		this.verticalAlignment = enumAlignment.getSwingVerticalAlignment();
	}

	public EnumAlignment getEnumVerticalAlignment() {
		return this.enumVerticalAlignment;
	}

	public boolean isTooltipDisabled() {
		return false;
	}

	public boolean isSharedType() {
		return this.sharedType;
	}

	public void setSharedType(boolean sharedType) {
		this.sharedType = sharedType;
	}

	public boolean isIgnoreEnable() {
		return false;
	}

	public boolean checkAndSetData(IUnitListener listener, Object control,
			String fieldKey, IUnitData unitData, boolean emptyCtrl,
			JComponent component, Object data) {
		return false;
	}

	public boolean isFocusInDisable() {
		return false;
	}

	public boolean isDynamic4Cell() {
		return false;
	}

	public boolean isOnceEditType() {
		return false;
	}

	public void setVerticalText(boolean vertical) {
	}

	public void flushSetting(JComponent jc, IRendererContext context,
			IUnitData unitData) {
	}

	public boolean isAutoDropDown() {
		return false;
	}

	public String toHTML(IBillViewer viewer, IBillFormControl control,
			boolean raw_data) {
		return null;
	}

	public Color getDefaultBackColor() {
		return null;
	}

	public Color getDefaultForeColor() {
		return null;
	}

	public Font getDefaultFont() {
		return null;
	}

	public boolean isFocusableType() {
		return false;
	}

	public void setInitCaption(String caption, IUnitData unitData,
			JComponent parent) {
		// Only the initial caption is stored, on the unit data; setCaption ignores its arguments.
		unitData.setCaption(caption);
	}

	public Color getPrefForeColor(IUnitData unitData) {
		return null;
	}

	public void setColumnAngles(String builtAngles) {
		// Replaces the ratios with DiagonalUtil's split of the angle string.
		this.columns = DiagonalUtil.splitAngles(builtAngles);
	}

	public void setColumns(Double[] columns) {
		this.columns = columns;
	}

	public boolean isLabel() {
		return true;
	}

	public boolean isVerticalText() {
		return false;
	}

	public void setCaption(String caption, IUnitData unitData,
			JComponent parent) {
	}

	public void setUnderline(JComponent component, boolean underline) {
	}

	public boolean isWantRecall() {
		return false;
	}

	public IUnitType cloneType() {
		// Copies lite, both alignments and sharedType. The final assignment makes the clone hold
		// the same Double[] as this instance, so changing an element through either shows in both.
		MultiColumnLabelType result = new MultiColumnLabelType();
		result.setLite(this.lite);
		result.setHorizontalAlignment(this.enumHorizontalAlignment
				.getSwingHorizontalAlignment());
		result.setVerticalAlignment(this.enumVerticalAlignment
				.getSwingVerticalAlignment());
		result.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
		result.setEnumVerticalAlignment(this.enumVerticalAlignment);
		result.setSharedType(this.sharedType);
		result.setColumnAngles(DiagonalUtil.builtAngles(this.columns));
		result.columns = this.columns;
		return result;
	}

	public boolean isSupportInnerLabel() {
		return false;
	}

	public ArrayList getControlProperties(boolean forGantt,
			boolean emptyCapion) {
		// Both arguments are ignored, and the same shared list is returned every time.
		return EControlProperty.rowAngleCaptionPropertyList;
	}

	public ArrayList getControlFieldType() {
		return EControlFieldType.buttonFieldTypes;
	}

	public String getDesignInitCaption() {
		return null;
	}

}
