package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.EnumAlignment;

import java.util.Map;

/**
 * Base of the control objects of a bill field (BillMetaField.ControlObj): a text box, combo box,
 * grid cell and so on, each read from and written to the child element named getMetaName().
 */
public abstract class IBillMetaUIElement extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	public abstract String getPanelKey();

	public abstract int left();

	public abstract int top();

	public abstract int width();

	public abstract int height();

	public abstract String getVisibleWhen();

	public abstract void setVisibleWhen(String VisibleWhen);

	public abstract String getEnabledWhen();

	public abstract void setEnabledWhen(String EnabledWhen);

	public abstract boolean isHeadControl();

	public abstract EnumAlignment getHAlignment();

	public abstract void setHAlignment(EnumAlignment HAlignment);

	public abstract EnumAlignment getVAlignment();

	public abstract void setVAlignment(EnumAlignment VAlignment);

	public abstract BillMetaUIFont getUIFont();

	public abstract void setUIFont(BillMetaUIFont UIFont);

	public abstract Map<String, Object> toAttributeMap();

	public abstract void setAttributeByMap(Map<String, String> map);
}
