/*
 * Declares the behaviour of one kind of form control. It builds renderer components for display,
 * and inplace editors and host components for input. It also holds settings such as alignment,
 * lite mode, vertical text and focus policy. Values pass as IUnitData; checkAndSetData takes the
 * listener, the old data and caption and the target data together. checkAndSetData, rebuild,
 * rebuildData, toHTML and prepareEnv all declare Throwable, so callers must catch every error.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.skin.ISkin;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

public interface IUnitType {
	// ----与渲染相关的

	public JComponent getRendererComponent(IUnitData data, IRendererContext rContext, ISkin skin);

	// ----与输入相关的

	public IInplaceComponent newModelInplaceEditor(String key, IUnitData data, IRendererContext rContext, IUnitListener listener, JComponent component,
			IUnitFocusListener focusListener, boolean forGrid, boolean enabled);

	/**
	 * This shares newModelInplaceEditor's parameters. forGrid and enabled are adjacent booleans, so
	 * swapping them still compiles.
	 */
	public IInplaceComponent newInplaceEditor(String key, IUnitData data, IRendererContext rContext, IUnitListener listener, JComponent component,
			IUnitFocusListener focusListener, boolean forGrid, boolean enabled);

	// ----控件的属性

	public void setLite(boolean isLite);

	public boolean isLite();

	public IUnitData newUnitData();

	/**
	 * Unlike the inplace editor factories, newHeavyComponent and newModelComponent take no
	 * IRendererContext and no forGrid or enabled flags.
	 */
	public IHostComponent newHeavyComponent(String key, IUnitData data, IUnitListener listener, IUnitFocusListener focusListener, JComponent component);

	public IHostComponent newModelComponent(String key, IUnitData data, IUnitListener unitListener, IUnitFocusListener focusListener, JComponent component);

	public void clearRef();

	public EControlType getControlType();

	public int getTypeEnumValue();

	/** 该UnitType是否永远显示为disable */
	public boolean isDisableType();

	/**
	 * The beforeCheck flag and both the old data and old display data are passed in, so one call
	 * covers the check and the setting of data.
	 */
	public boolean checkAndSetData(IUnitListener unitListener, Object oldData, String caption, IUnitData data, boolean beforeCheck,
			JComponent component, Object oldDispData) throws Throwable;

	/**
	 * Alignment is kept in two forms, an int and an EnumAlignment, each with its own setter.
	 */
	public void setHorizontalAlignment(int alignment);

	public int getHorizontalAlignment();

	public void setVerticalAlignment(int alignment);

	public int getVerticalAlignment();

	public void setEnumHorizontalAlignment(EnumAlignment alignment);

	public EnumAlignment getEnumHorizontalAlignment();

	public void setEnumVerticalAlignment(EnumAlignment alignment);

	/** 只有Label类的控件才有垂直对齐，其他控件这个为null */
	public EnumAlignment getEnumVerticalAlignment();

	public boolean isSharedType();

	public void setSharedType(boolean isSharedType);

	/**
	 * setInitCaption and setCaption take the same arguments; callers must choose the one that
	 * matches the stage.
	 */
	public void setInitCaption(String caption, IUnitData data, JComponent component);

	public void setCaption(String caption, IUnitData data, JComponent component);

	public boolean isOnceEditType();

	public boolean isAutoDropDown();

	public boolean isFocusableType();

	public Color getDefaultBackColor();

	public Color getDefaultForeColor();

	public Font getDefaultFont();

	public boolean isLabel();

	public void setVerticalText(boolean isVerticalText);

	public boolean isVerticalText();

	public void setUnderline(JComponent component, boolean underline);

	public boolean isWantRecall();

	/**
	 * Returns an IUnitType, so a copy can be used wherever the original is.
	 */
	public IUnitType cloneType();

	/** 获得该控件特有的属性 */
	public ArrayList<EControlProperty> getControlProperties(boolean containImpropriety, boolean containDisplay);

	/** 判断一个控件是否支持Inplace标签 */
	public boolean isSupportInnerLabel();

	public ArrayList<EBillFieldType> getControlFieldType();

	public String getDesignInitCaption();

	public void flushSetting(JComponent component, IRendererContext rContext, IUnitData data);

	/**
	 * rebuild and rebuildData both take an IUnitData and may throw any Throwable.
	 */
	public void rebuild(IUnitData data) throws Throwable;

	public void rebuildData(IUnitData data) throws Throwable;

	public Color getPrefForeColor(IUnitData data);

	public boolean isIgnoreEnable();

	public boolean isFocusInDisable();

	public boolean isDynamic4Cell();

	/**
	 * Takes a raw Object rather than an IUnitData, so it tests the value itself.
	 */
	public boolean isEmptyData(Object data);

	public boolean isTooltipDisabled();

	public void setFocusPolicy(int policy);

	/**
	 * Width depends on the current text and on whether a drop button takes space.
	 */
	public int getFitWidth(JComponent component, String curVal, boolean hasDropButton);

	/**
	 * The escapeHtml flag decides whether the output is escaped for HTML.
	 */
	public String toHTML(IBillViewer billViewer, IBillFormControl billFormControl, boolean escapeHtml) throws Throwable;

	/**
	 * Declared without public, but interface methods are public anyway, so it is called like the
	 * others.
	 */
	void prepareEnv(IUnitListener listener) throws Throwable;
}
