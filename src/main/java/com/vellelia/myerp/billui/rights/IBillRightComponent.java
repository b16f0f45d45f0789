/*
 * Declares what a role-rights editing component offers its host: edit-state control, listeners,
 * environment, the role IDs it works on, and the new, load, save, copy, paste, cancel and modify
 * operations.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.common.midproxy.Env;

/**
 * 权限设置界面
 *
 */
public interface IBillRightComponent extends IRightComponent {
	/**
	 * 设置是否处于可以编辑状态
	 * @param isEditable：true处于可以编辑状态
	 */
	void setEnabled(boolean isEditable);
	void setUnitListener(IUnitListener listener);
	
	/**
	 * 获取权限表的单据键。
	 * @return 权限表的单据键
	 */
	String getRightBillKey();

	void rightSelectAll(int kind);

	/**
	 * 完成对权限控制界面的第一次初始化，以及对资料权限控制界面的刷新。
	 * @warning 注意，设置该界面是否可编辑之后，需要调用该方法
	 */
	void flushDataRight();
	
	void setRightDicFilter(String rightDicFilter) throws Throwable;

	void setEnv(Env _env);
	
	int getRoleID();
	
	void addRoleID(int addRoleID);
	
	void removeRoleID(int removeRoleID);
	
	void setNavListener(IRightNavListener navListener);
	
	IRightNavListener getNavListener();
	
	boolean isDefaultMode();
	
	void rightModeChange() throws Throwable;
	
	/**
	 * These operations declare Throwable, so failures reach the caller rather than the boolean
	 * status the data sets return.
	 */
	void rightNew(int rightKey) throws Throwable;

	void rightLoad(int roleID) throws Throwable;
	
	void rightSave(int rightKey) throws Throwable;
	
	void rightSave() throws Throwable;

	void rightCopy()  throws Throwable;
	
	void rightPaste()  throws Throwable;

	void rightCancel() throws Throwable;
	
	void rightModify()  throws Throwable;
	
	void refreshDicTree()  throws Throwable;

}
