package com.vellelia.myerp.uicontroldesign.opt;

public interface IOptConfig {

	/**
	 * 重设操作属性页.
	 */
	public void reset();

	/**
	 * 加载操作
	 */
	public void load(String key);

	/**
	 * 得到操作对应的key
	 * 
	 * @return 操作的Key值.
	 */
	public String getOptKey();

	/**
	 * 得到实际操作对应的对象.
	 * 
	 * @return 操作对象.
	 */
	public Object getOpt();

	/**
	 * 如果存在编辑模式，停止编辑模式.
	 */
	public void stopEditing();
}
