/*
 * Holds a key, a value and a control type as public mutable fields, set together by the
 * constructor and read directly.
 */
package unnamed;

import com.vellelia.myerp.common.EControlType;

/**
 * 元素信息
 * 
 */
public final class ControlInfo
{
	public String key = null;

	public String value = null;

	public EControlType controlType = null;

	/**
	 * 构造函数
	 */
	public ControlInfo(String key, String value, EControlType controlType)
	{
		this.key = key;
		this.value = value;
		this.controlType = controlType;
	}
}
