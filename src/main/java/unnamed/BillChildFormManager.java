/*
 * Keeps one shared manager that shows bill forms embedded in a host rather than as modal windows,
 * and remembers the form last shown in the inherited selectedChildForm holder. showTabForm and
 * showChildForm both switch the form's viewer to non-modal, inner-parent display and record the
 * form as selected; closeChildForm clears that record only when it points at the form being
 * closed. showContainerForm gives the viewer a context ID built from its parent's ID or from a
 * fresh random UUID. findNeedShowViewer climbs the parent chain to choose a viewer that can be
 * shown, using the caller's list to stop on cycles.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;

import java.awt.Component;
import java.util.List;
import java.util.UUID;

public final class BillChildFormManager extends WebBillViewerManager {
	
	private static final BillChildFormManager INSTANCE = new BillChildFormManager();
	
	/**
	 * @return 获取唯一的单据窗口管理器实例
	 */
	public static BillChildFormManager getInstance2(){ 
		return INSTANCE; 
	}
	
	/**
	 * 查找需要显示的单据浏览器
	 * @param viewer 查找起始点
	 * @param usingViewers 已使用的单据浏览器列表，用以检测回路引用
	 * @return 找到的单据浏览器
	 */
	@Override
	protected final IBillViewer findNeedShowViewer(IBillViewer viewer, List usingViewers){
		// Each pass moves one level up. It first prefers a showable descendant of the parent's
		// child, other than the viewer it came from, following getBillChild past viewers that
		// cannot show, and then tries the parent itself. Example: A's child B cannot show and B's
		// child C can; starting from D under A, the search adds B to the list and returns C.
		while ( true ) {
			IBillViewer parent = viewer.getBillParent();
			if ( null  == parent ) {
				break ;
			}
			//检测回路引用
			if ( usingViewers.contains(parent) ) {
				// A parent already in the list means the chain loops back on itself, so no viewer
				// is chosen.
				return null ;
			}
			usingViewers.add(parent);
			IBillViewer child = parent.getBillChild();
			if ( null   != child && child != viewer ) {
				while ( !child.isCanShow() && null  != child.getBillChild() ) {
					//检测回路引用
					if ( usingViewers.contains(child) ) {
						// Clearing child ends the descent and skips the child check below, so the
						// search falls through to test the parent.
						child = null ;
						break ;
					}
					usingViewers.add(child);
					child = child.getBillChild();
				}
				if ( null  != child && child.isCanShow() ) {
					return child;
				}
			}
			if ( parent.isCanShow() ) {
				return parent;
			}
			viewer = parent;
		}
		// Reached only when the top of the chain has no parent; that viewer is returned whether or
		// not it can show.
		return viewer;
	}
	
	@Override
	public final boolean closeChildForm(IChildForm childForm){
		if ( null  == childForm ) {
			return false;
		}
		// Only the form currently recorded as selected is forgotten; closing any other non-null
		// form still returns true without touching the record.
		Object aObject = selectedChildForm.get();
		if(aObject == childForm){
			selectedChildForm.remove();
		}
		return true;
	}
	
	@Override
	public final void showTabForm(IChildForm childFrom){
		if ( null  == childFrom ) {
			return;
		}
		// The cast requires every form passed here to be a BillUIForm; any other type fails with
		// ClassCastException.
		BillUIForm billForm = (BillUIForm)childFrom;
		BillViewer viewer = billForm.getBillViewer();
		viewer.setMbModal(false);
		viewer.setMbShowInnerParent(true);
		selectedChildForm.set(billForm);
	}
	
	@Override
	public final Component showChildForm(IChildForm childFrom, boolean fold){
		if ( null  == childFrom ) {
			return null ;
		}
		BillUIForm billForm = (BillUIForm)childFrom;
		BillViewer viewer = billForm.getBillViewer();
		viewer.setMbModal(false);
		viewer.setMbShowInnerParent(true);
		selectedChildForm.set(billForm);
		return billForm.toHostComponent();
	}
	
	@Override
	public final Component showContainerForm(IChildForm childForm, boolean fold){
		if ( null  == childForm ) {
			return null ;
		}
		BillUIForm billForm = (BillUIForm)childForm;
		BillViewer viewer = billForm.getBillViewer();
		BillViewer parent = viewer.getBillParent();
		// A nested viewer's ID extends its parent's by appending "$0$", so for a parent ID "abc"
		// the child gets "abc$0$" and a grandchild gets "abc$0$$0$"; a top-level viewer gets a new
		// random UUID instead.
		if ( null  != parent ) { //大于1级
			viewer.setContextID(parent.getContextID() + "$0$", true);
		}else{ //第一级单据浏览器
			viewer.setContextID(UUID.randomUUID().toString(), true);
		}
		return billForm.toHostComponent();
	}
	
}
