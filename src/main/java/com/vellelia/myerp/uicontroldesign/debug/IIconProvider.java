/*
 * Supplies an icon through one getter.
 */
package com.vellelia.myerp.uicontroldesign.debug;

import javax.swing.Icon;

/**
 * 获取图标的接口
 * 
 */
public interface IIconProvider {

	public Icon getIcon();
	
}
