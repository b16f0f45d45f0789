/*
 * Form control type for a rights-setting editor. It implements IUnitType mostly with fixed
 * defaults and forwards its rights actions to the current IBillRightComponent. validate chooses
 * that component, either a group variant or a default variant that depends on desktop or web mode,
 * and places it in the root panel. newHeavyComponent, newRightComponent and setUseGroup all go
 * through validate. The rights methods therefore need one of those three to have run first,
 * because compCurr is null until then.
 */
package com.vellelia.myerp.billui.rights;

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
import com.vellelia.myerp.billform.tool.EditorLabel;
import com.vellelia.myerp.billform.tool.UnitDecorator;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.billui.rights2.JBillRightModules2;
import com.vellelia.myerp.billui.rights2.RightPanel;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.ISkin;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class UnitRightModules implements IUnitType {

	/**
	 * Handed to whichever right component validate constructs, so every variant built here shares
	 * it.
	 */
	private UnitDecorator _decorator = new UnitDecorator();
	private IBillRightComponent compDefault = null;
	private IBillRightComponent compGroup = null;
	/**
	 * The variant that validate selected last, either compDefault or compGroup; it stays null
	 * until validate runs.
	 */
	private IBillRightComponent compCurr = null;
	private IUnitFocusListener _unitFocusListener = null;
	/**
	 * A UnitRootPanel2 in web mode and a UnitRootPanel otherwise. validate and newHeavyComponent
	 * cast it using the same App.isWebMid test, so the type chosen here and those casts have to
	 * agree.
	 */
	private Object root;

	/**
	 * Web-mode root; enabling or disabling it is passed on to the current right component instead
	 * of to the panel.
	 */
	private class UnitRootPanel2 extends RightPanel {

		@Override
		public void setEnabled(boolean b) {
			compCurr.setEnabled(b);
		}
	}

	/**
	 * Desktop root that holds the current right component in its centre and serves as the
	 * IHostComponent handed to the form; most of its host callbacks do nothing.
	 */
	private class UnitRootPanel extends JYIGOPanel implements IHostComponent {
		private static final long serialVersionUID = 1L;

		UnitRootPanel() {
			setLayout(new BorderLayout());
		}

		/**
		 * Marks the panel as a container that is not used inside a grid.
		 */
		public boolean isContainer() {
			return true;
		}

		public boolean isForGrid() {
			return false;
		}

		public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
			return false;
		}

		public void release() {

		}

		public void selectAllContext() {

		}

		public void setError(String error) {

		}

		public void setShouldIgnoreFocus(boolean b) {

		}

		public boolean shouldIgnoreFocus() {
			return true;
		}

		/**
		 * Reports no top parent and uses the panel itself as both the focus component and the host
		 * component.
		 */
		@Override
		public JComponent getTopParent() {
			return null;
		}

		@Override
		public JComponent toFocusComponent() {
			return this;
		}

		@Override
		public JComponent toHostComponent() {
			return this;
		}

		/**
		 * Forwards to the right component rather than to the panel itself; it dereferences
		 * compCurr, so validate must have run first.
		 */
		@Override
		public void setEnabled(boolean b) {
			compCurr.setEnabled(b);
		}

		@Override
		public void setEditorEnable(boolean enable) {

		}

		@Override
		public void setEditorCaption(String caption) {

		}

		/**
		 * Overload that takes the interface so validate can add the component without a cast here;
		 * the component still has to be an AWT Component for this cast to succeed.
		 */
		public void add(IBillRightComponent compCurr, String center) {
			this.add((Component) compCurr, center);
		}
	}

	/**
	 * Chooses the root panel type once, by App.isWebMid; no right component exists until validate
	 * runs.
	 */
	public UnitRightModules(IUnitFocusListener unitFocusListener) {
		_unitFocusListener = unitFocusListener;
		if (App.isWebMid())
			root = new UnitRootPanel2();
		else
			root = new UnitRootPanel();
	}

	@Override
	public boolean checkAndSetData(IUnitListener unitListener, Object valueObj, String factor, IUnitData unitData, boolean isOnceEdit, JComponent renderer,
			Object cellEditor) throws Throwable {
		return true;
	}

	/**
	 * Drops every reference held here; after this, any delegating method runs into a null
	 * compCurr.
	 */
	@Override
	public void clearRef() {
		_decorator = null;
		compDefault = null;
		compGroup = null;
		compCurr = null;
		_unitFocusListener = null;
		root = null;
		this.listener = null;
	}

	@Override
	public EControlType getControlType() {
		return EControlType.etRIGHTMODULES;
	}

	@Override
	public Color getDefaultBackColor() {
		return null;
	}

	@Override
	public Font getDefaultFont() {
		return null;
	}

	@Override
	public Color getDefaultForeColor() {
		return null;
	}

	@Override
	public EnumAlignment getEnumHorizontalAlignment() {
		return null;
	}

	@Override
	public EnumAlignment getEnumVerticalAlignment() {
		return null;
	}

	@Override
	public int getHorizontalAlignment() {

		return 0;
	}

	@Override
	public JComponent getRendererComponent(IUnitData unitData, IRendererContext context, ISkin skin) {
		// The renderer is a fixed label rather than the rights tree, whatever the unit data holds.
		JLabel renderer = new JLabel("权限树");
		return renderer;
	}

	@Override
	public int getTypeEnumValue() {
		return 25;
	}

	@Override
	public int getVerticalAlignment() {
		return 0;
	}

	@Override
	public boolean isAutoDropDown() {
		return false;
	}

	@Override
	public boolean isDisableType() {
		return false;
	}

	@Override
	public boolean isFocusableType() {
		return false;
	}

	@Override
	public boolean isLabel() {
		return false;
	}

	@Override
	public boolean isOnceEditType() {
		return false;
	}

	// 这个组件能够共享吗？共享了，权限设置怎么破？
	@Override
	public boolean isSharedType() {
		return false;
	}

	@Override
	public boolean isVerticalText() {
		return false;
	}

	public IBillRightComponent getRightModels() {
		return compCurr;
	}

	@Override
	public void setCaption(String caption, IUnitData unitData, JComponent renderer) {

	}

	@Override
	public void setEnumHorizontalAlignment(EnumAlignment alignment) {

	}

	@Override
	public void setEnumVerticalAlignment(EnumAlignment alignment) {

	}

	@Override
	public void setHorizontalAlignment(int alignment) {

	}

	@Override
	public void setInitCaption(String caption, IUnitData unitData, JComponent renderer) {

	}

	@Override
	public void setSharedType(boolean b) {

	}

	@Override
	public void setVerticalAlignment(int alignment) {

	}

	@Override
	public void setVerticalText(boolean b) {

	}

	/**
	 * From here to flushDataRight, calls are passed to compCurr, so they act on whichever variant
	 * validate chose last and fail if none has been chosen yet.
	 */
	public void rightNew(int toID) throws Throwable {
		compCurr.rightNew(toID);
	}

	public void rightLoad(int nid) throws Throwable {
		compCurr.rightLoad(nid);
	}

	public void rightSave(int RoleID) throws Throwable {
		compCurr.rightSave(RoleID);
	}

	public void rightSave() throws Throwable {
		compCurr.rightSave();
	}

	public void rightCopy() throws Throwable {
		compCurr.rightCopy();
	}

	public void rightPaste() throws Throwable {
		compCurr.rightPaste();
	}

	public void rightCancel() throws Throwable {
		compCurr.rightCancel();
	}

	public void rightModify() throws Throwable {
		compCurr.rightModify();
	}

	public void rightModeChange() throws Throwable {
		compCurr.rightModeChange();
	}

	public void refreshDicTree() throws Throwable {
		compCurr.refreshDicTree();
	}

	public boolean isDefaultMode() {
		return compCurr.isDefaultMode();
	}

	// 这种内部嵌套的接口和对象能随着组件本身的增减而存在吗？
	public IRightNavListener getNavListener() {
		return compCurr.getNavListener();
	}

	public void setNavListener(IRightNavListener listener) {
		compCurr.setNavListener(listener);
	}

	public void removeRoleID(int roleID) {
		compCurr.removeRoleID(roleID);
	}

	public void addRoleID(int roleID) {
		compCurr.addRoleID(roleID);
	}

	public int getRoleID() {
		return compCurr.getRoleID();
	}

	//下面的方法没必要有UnitRightModules管理
	public IUnitFocusListener getUnitFocusListener() {
		return _unitFocusListener;
	}

	public void setEnv(Env env) {
		compCurr.setEnv(env);
	}

	public void setRightDicFilter(String rightDicFilter) throws Throwable {
		compCurr.setRightDicFilter(rightDicFilter);
	}

	public String getRightBillKey() {
		return compCurr.getRightBillKey();
	}

	public void rightSelectAll(int roleID) {
		compCurr.rightSelectAll(roleID);
	}

	public void flushDataRight() {
		compCurr.flushDataRight();
	}

	/**
	 * Only stored and reported back through isLite; nothing else in this class reads it.
	 */
	private boolean lite = false;

	@Override
	public void setLite(boolean isLite) {
		lite = isLite;
	}

	@Override
	public boolean isLite() {
		return lite;
	}

	public boolean containtsTextEditor() {
		return false;
	}

	@Override
	public boolean isFocusInDisable() {
		return false;
	}

	/**
	 * useGroup selects the group variant in validate; listener is the unit listener handed to
	 * whichever component validate selects.
	 */
	private boolean useGroup = false;
	private IUnitListener listener;

	//校验下，防止多次新建
	private void validate() {
		// Each variant is created at most once and then reused, so switching useGroup back and
		// forth keeps each variant's state. In web mode with useGroup set, no group component is
		// made and the default component is used.
		//webmid不支持权限设置组界面
		if (useGroup && !App.isWebMid()) {
			if (compGroup == null) {
				compCurr = compGroup = new JBillRightModulesEx(_decorator);
			}
			else {
				compCurr = compGroup;
			}
		}
		else {
			if (compDefault == null) {
				// The default variant depends on the mode: JBillRightModules2 for web and
				// JBillRightModules for desktop.
				if (App.isWebMid())
					compCurr = compDefault = new JBillRightModules2(_decorator);
				else
					compCurr = compDefault = new JBillRightModules(_decorator);
			}
			else {
				compCurr = compDefault;
			}
		}
		// Set again on every call, so a reused variant receives the latest listener.
		compCurr.setUnitListener(listener);
		// In web mode the component is added as a child of the RightPanel. On desktop the panel is
		// cleared first so only the current variant is shown, then it is laid out again and
		// repainted.
		if (App.isWebMid())
			((UnitRootPanel2) root).addChild(compCurr);
		else {
			((UnitRootPanel) root).removeAll();
			((UnitRootPanel) root).add(compCurr, BorderLayout.CENTER);
			((UnitRootPanel) root).validate();
			((UnitRootPanel) root).updateUI();
		}
	}

	public void setEnabled(boolean b) {
		compCurr.setEnabled(b);
	}

	/**
	 * Switches the variant at once; if this runs before any listener is set, the component
	 * receives a null listener.
	 */
	public void setUseGroup(boolean b) {
		useGroup = b;
		validate();
	}

	/**
	 * Stores the listener and selects a component even in web mode, where the form receives a
	 * placeholder label instead of the root.
	 */
	@Override
	public IHostComponent newHeavyComponent(String key, IUnitData unitData, IUnitListener unitListener, IUnitFocusListener unitFocusListener, JComponent root) {
		this.listener = unitListener;
		validate();
		if (App.isWebMid()) {
			EditorLabel label = new EditorLabel();
			label.setText("Web版调试不支持权限设置");
			return label;
		}
		else
			return (IHostComponent) this.root;
	}

	@Override
	public void setUnderline(JComponent renderer, boolean doUnderline) {

	}

	@Override
	public IInplaceComponent newInplaceEditor(String key, IUnitData unitData, IRendererContext context, IUnitListener unitListener, JComponent topComponent,
			IUnitFocusListener unitFocusListener, boolean isForGrid, boolean disableEdit) {
		return null;
	}

	/**
	 * Values for this control are held as UnitDataString.
	 */
	@Override
	public IUnitData newUnitData() {
		return new UnitDataString();
	}

	@Override
	public boolean isWantRecall() {
		return false;
	}

	@Override
	public IUnitType cloneType() {
		return null;
	}

	@Override
	public boolean isSupportInnerLabel() {
		return false;
	}

	@Override
	public String getDesignInitCaption() {
		return null;
	}

	@Override
	public void flushSetting(JComponent renderer, IRendererContext context, IUnitData unitData) {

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

	/**
	 * Performs the same setup as newHeavyComponent, but returns the root cast to IRightComponent
	 * in either mode.
	 */
	public IRightComponent newRightComponent(String _key, IUnitData _unitData, IUnitListener unitListener) {
		this.listener = unitListener;
		validate();
		return (IRightComponent) this.root;
	}

	/**
	 * Ignores forMobile and forGrid and returns the shared RightModulesProperties list itself, so
	 * any change made to the returned list affects every caller.
	 */
	@Override
	public ArrayList<EControlProperty> getControlProperties(boolean forMobile, boolean forGrid) {
		ArrayList<EControlProperty> propList = null;
		propList = EControlProperty.RightModulesProperties;
		return propList;
	}

	@Override
	public ArrayList<EBillFieldType> getControlFieldType() {
		return EControlFieldType.RightModulesFieldType;
	}

	@Override
	public boolean isDynamic4Cell() {
		return false;
	}

	/**
	 * Only null counts as empty; an empty string does not.
	 */
	@Override
	public boolean isEmptyData(Object val) {
		return val == null;
	}

	@Override
	public boolean isTooltipDisabled() {
		return false;
	}

	@Override
	public void setFocusPolicy(int focusPolicy) {

	}

	/**
	 * Width comes from the shared CommonFitWidth helper, not from the right component.
	 */
	@Override
	public int getFitWidth(JComponent editor, String displayValue, boolean enableEdit) {
		return CommonFitWidth.getFitWidth(editor, displayValue, enableEdit);
	}

	@Override
	public void rebuildData(IUnitData unitData) throws Throwable {

	}

	@Override
	public String toHTML(IBillViewer ui, IBillFormControl control, boolean is4Search) throws Throwable {
		return null;
	}

	@Override
	public IInplaceComponent newModelInplaceEditor(String key, IUnitData unitData, IRendererContext context, IUnitListener unitListener, JComponent topComponent,
			IUnitFocusListener unitFocusListener, boolean isForGrid, boolean disableEdit) {
		return null;
	}

	@Override
	public void prepareEnv(IUnitListener listener) throws Throwable {

	}

	@Override
	public IHostComponent newModelComponent(String key, IUnitData unitData, IUnitListener unitListener, IUnitFocusListener unitFocusListener, JComponent root) {
		return null;
	}
}
