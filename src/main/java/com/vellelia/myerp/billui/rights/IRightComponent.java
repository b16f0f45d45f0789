package com.vellelia.myerp.billui.rights;

/**
 * 权限设置界面
 *
 */
public interface IRightComponent {
	
}
