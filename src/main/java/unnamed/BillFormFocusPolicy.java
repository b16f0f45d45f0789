/*
 * Manages keyboard focus for a bill form; the constructor installs this object as the form's
 * traversal policy and makes the form a focus cycle root. Moves walk the form's tab-order list
 * from the current control held in elementContainer and pick the next visible, focusable control,
 * wrapping around at either end. focusControl then ends editing on the control being left, records
 * the new one and returns the Swing component to focus. Embedded host components are redirected to
 * their top parent or host component instead.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IHostComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JComponent;

public final class BillFormFocusPolicy extends FocusTraversalPolicy {
	public BillForm billForm = null;
	public ElementContainer elementContainer = null;

	public BillFormFocusPolicy(BillForm billForm) {
		this.billForm = billForm;
		billForm.getPanelContainer();
		this.elementContainer = billForm.getElementContainer();
		this.billForm.setFocusTraversalPolicy(this);
		this.billForm.setFocusCycleRoot(true);
	}

	/**
	 * 按Tab顺序向前查找可见且可聚焦的控件，找不到时回绕到列表末尾的可聚焦控件
	 */
	public static IBillFormControl findPreviousFocusable(IBillFormControl currItem,
			LinkedList tabList) {
		IBillFormControl alterItem = null;
		boolean isPreviousComp = currItem == null;
		// Example with [A, B, C], all eligible: current B returns A. Current A finds nothing
		// before it, so the fallback C, the last eligible control, is returned. A null current
		// returns C at once.
		ListIterator it = tabList.listIterator(tabList.size());
		while (it.hasPrevious()) {
			IBillFormControl comp = (IBillFormControl) it.previous();
			if (comp.isVisible() && comp.isFocusable()) {
				if (alterItem == null)
					alterItem = comp;
				if (isPreviousComp)
					return comp;
			}
			if (!isPreviousComp)
				isPreviousComp = (comp == currItem);
		}
		return alterItem;
	}

	/**
	 * 按Tab顺序向后查找可见且可聚焦的控件，找不到时回绕到列表开头的可聚焦控件
	 */
	private static IBillFormControl findNextFocusable(IBillFormControl currItem,
			LinkedList tabList) {
		IBillFormControl alterItem = null;
		// A null current item, or one not in the list, yields the first visible, focusable
		// control.
		boolean isNextComp = currItem == null;
		ListIterator it = tabList.listIterator();
		while (it.hasNext()) {
			IBillFormControl comp = (IBillFormControl) it.next();
			if (comp.isVisible() && comp.isFocusable()) {
				if (alterItem == null)
					alterItem = comp;
				if (isNextComp)
					return comp;
			}
			if (!isNextComp)
				isNextComp = (comp == currItem);
		}
		return alterItem;
	}

	public Component focusControl(IBillFormControl currItem, IBillFormControl restComp) {
		JComponent focusComponent = null;
		boolean bIsNeedUpdateComp = false;

		// Editing is ended only when leaving a different lite control. flushEndEdit below runs
		// only in that case, after the new focus component exists.
		if ((currItem != null) && (currItem != restComp) && (currItem.isLiteComponent())) {
			// 切换到其他控件前结束当前轻量控件的编辑
			currItem.endEdit(true, true, null);
			bIsNeedUpdateComp = true;
		}

		if (restComp != null) {
			restComp.setInitFocusMark(true);
		}
	    	      

		// restComp is dereferenced here, so it must be non-null; every caller in this class checks
		// that first.
		IBillFormPanel panel = restComp.getOwnerPanel();
		this.elementContainer.setCurrentControl(restComp);
		
		if (restComp.isLiteComponent()) 
			focusComponent = panel.editComponent(restComp, true, null);
		else {
			focusComponent = restComp.toFocusComponent();
		}

		if (bIsNeedUpdateComp) {
			currItem.flushEndEdit(true);
		}
		
		return focusComponent;
	}

	public Component getComponentAfter(Container comp, Component currComp) {
		Component toFocusComp = null;
		boolean needFindComp =  false;
		// A non-null component that is not a host component leaves needFindComp false and gets
		// null. A host component that ignores focus goes to its top parent and a grid one to its
		// host component; the rest fall through to the tab-order search.
		if(currComp == null) {
			toFocusComp = null;
			needFindComp = true;
		}else if(currComp instanceof IHostComponent) {
			needFindComp = true;
			IHostComponent hostComp = (IHostComponent)currComp;
			if(hostComp.shouldIgnoreFocus())
				toFocusComp =  hostComp.getTopParent();
			else if(hostComp.isForGrid()) {
				toFocusComp = hostComp.toHostComponent();
			}
		}
		if((toFocusComp == null) && (needFindComp)) {
			IBillFormControl formComp = this.elementContainer.getCurrentControl();
			IBillFormControl restComp = findNextFocusable(formComp,this.billForm.getListTabOrderControl());
			if(restComp != null) {
				toFocusComp = focusControl(formComp,restComp);
			}
			return toFocusComp;
		}
		return toFocusComp;
	}

	
	public Component getComponentBefore(Container container, Component currComp) {
		Component toFocusComp;
		// Unlike getComponentAfter, any non-host component walks the tab order. A host component
		// that does not ignore focus maps to toHostComponent whether or not it is for a grid.
		if(currComp == null || !(currComp instanceof IHostComponent)) {
			IBillFormControl formCompt = this.elementContainer.getCurrentControl();
			IBillFormControl restComp = findPreviousFocusable(formCompt,this.billForm.getListTabOrderControl());
			toFocusComp = null;
			if(restComp != null)
				toFocusComp = this.focusControl(formCompt, restComp);
			return toFocusComp;
		}else {
			IHostComponent hostComp = (IHostComponent)currComp;
			if(hostComp.shouldIgnoreFocus())
				return hostComp.getTopParent();
			else
				return hostComp.toHostComponent();
		}
		
	}

	@Override
	public Component getDefaultComponent(Container container) {
		return this.defaultFocus(container, false);
	}

	private Component defaultFocus(Container container, boolean findNext) {
		IBillFormControl currItem = this.elementContainer.getCurrentControl();
		Object focusComp;
		// Passing the current control as both arguments keeps focusControl from ending its edit.
		// Only resetFocus passes findNext as true; the other callers fall back to the form's top
		// focus component.
		if(currItem != null && currItem.isFocusable())
			focusComp = this.focusControl(currItem, currItem);
		else if(findNext)
			focusComp = this.getComponentAfter(container, (Component)null);
		else
			focusComp = this.billForm.getTopFocusComponent();

		return (Component)focusComp;
	}

	@Override
	public Component getFirstComponent(Container container) {
		return this.defaultFocus(container, false);
	}

	public Component getLastComponent(Container container) {
		return this.defaultFocus(container, false);
	}
	
	/**
	 * 重置焦点：结束当前控件的编辑，清除当前控件并重新计算Tab顺序后聚焦第一个可聚焦控件
	 */
	public final void resetFocus() {
		IBillFormControl currItem = this.elementContainer.getCurrentControl();
		if(currItem != null)
			currItem.endEdit(true, false, null);
		
		// With no current control, defaultFocus reaches getComponentAfter(null), which focuses the
		// first visible, focusable control in the tab list.
		this.elementContainer.setCurrentControl(null);
		this.elementContainer.setNeedReCalcTabOrder(true);
		Component c = this.defaultFocus((Container)null, true);
		if(c != null)
			c.requestFocus();
	}
	
	
}
