/*
 * Web-side singleton for managing bill viewers. Desktop-only operations are empty, return fixed
 * values or throw. Viewer state lives in WebBillViewerContainer, keyed by client ID and context
 * ID, while the selected child form is held per thread in selectedChildForm. Closing a viewer
 * removes it, uses findNeedShowViewer to walk the parent/child chain for a replacement to focus,
 * and queues a processdiff command so the browser refreshes the parent bill.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IWebBillViewerMgr;
import com.vellelia.myerp.billui.container.QueueBillContainer;
import com.vellelia.myerp.common.ConfigUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.intf.IWebClient;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.web.billui.IBillViewer2JsonImpl;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;

public class WebBillViewerManager implements IBillViewerMgr, IWebBillViewerMgr {
	private static final WebBillViewerManager instance = new WebBillViewerManager();

	public static WebBillViewerManager getInstance(){
		return instance;
	}

	protected WebBillViewerManager(){}

	@Override
	public void hideSliderForm() {
	}

	@Override
	public void showSliderForm(String formKey) {
	}
	
	/**
	 * Counts the viewers in the current client's view cache whose meta key equals metaKey. It
	 * returns 0 when there is no context, environment or client, and entries with no bill viewer
	 * are skipped.
	 */
	@Override
	public Integer getFormCount(String metaKey) {
		IContext ctx = ContextUtil.get();
		if(ctx==null)
			return 0;
		Env env = ctx.getEnv();
		if(env==null)
			return 0;
		String clientID = env.getClientID();
		IWebBillViewerProvider provider = WebBillViewerContainer.getProvider();
		IWebClient client = provider.getClient(clientID);
		if(client==null)
			return 0;
		Map viewCache = client.getViewCache();
		int cnt = 0;
		for(Object key:viewCache.keySet()){
			IWebBillViewer billViwer = (IWebBillViewer) viewCache.get(key);
			if(billViwer!=null &&billViwer.getBillViewer()!=null ){
				if(metaKey.equals(billViwer.getBillViewer().getMetaKey())){
					cnt++;
				}
			}
		}
		 
		return cnt;
	}
	
	@Override
	public Component getMainFrame() {
		return null;
	}

	@Override
	public void showDialog(JDialog dlg) {
		// Always throws, so desktop dialogs cannot be shown through this manager.
		throw new RuntimeException("Web版不支持JDialog弹出窗口:"+dlg.getTitle());
	}

	@Override
	public boolean needClearUIForm() {
		return true;
	}

	@Override
	public IChildForm getSelectedChildForm() {
		// The value is per thread, so each request thread sees only the form it set itself.
		return (IChildForm)selectedChildForm.get(); 
	}

	@Override
	public void activeChildForm(IChildForm form) {
		selectedChildForm.set(form);
	}

	/**
	 * The first viewer with a matching meta key, in the cache's iteration order, becomes the
	 * context's focus viewer. A show-view command is then queued and its form is stored as the
	 * selected child form. Nothing happens when no context exists or nothing matches.
	 */
	@Override
	public void activeChildForm(String metaKey) {		
		IContext ctx = ContextUtil.get();
		if(ctx==null)
			return;
		Env env = ctx.getEnv();
		String clientID = env.getClientID();
		IWebBillViewerProvider provider = WebBillViewerContainer.getProvider();
		IWebClient client = provider.getClient(clientID);
		Map viewCache = client.getViewCache();
		for(Object key:viewCache.keySet()){
			IWebBillViewer WebBillViewer = (IWebBillViewer) viewCache.get(key);
			if(WebBillViewer.getBillViewer()==null)
				continue;
			if( metaKey.equals(WebBillViewer.getBillViewer().getMetaKey())){
				BillViewer billeViewer = (BillViewer)WebBillViewer.getBillViewer();
				

				String contextID = billeViewer.getContextID();
				WebBillViewerContainer.setFocusViewer(ctx.getEnv().getClientID(), contextID ,billeViewer);
				App.addCommands(ContextUtil.get(), UICommand.showViewJSON(billeViewer,contextID));
				BillUIForm billUIForm = billeViewer.getBillUIForm();
				selectedChildForm.set(billUIForm);
				return;
				
			}
		}
	}

	/**
	 * Holds the selected child form for the current thread. The close methods remove it when it
	 * refers to the form being closed.
	 */
	protected static ThreadLocal selectedChildForm = new ThreadLocal();

	@Override
	public boolean hasChildForm(IChildForm form) {
		return false;
	}

	@Override
	public void hideChildForm(IChildForm form) {
	}

	/**
	 * Returns false only for a null viewer. The closing viewer is placed in the pass list first,
	 * so the search for a replacement never returns it. When the parent exists in another context,
	 * the parent's current focus viewer is serialized and diffed, then sent as a processdiff
	 * command.
	 */
	@Override
	public boolean closeBillViewer(IBillViewer closingViewer){
		if(closingViewer == null)
			return false;
		try{
			String clientID = closingViewer.getClientID();
			String contextID = closingViewer.getContextID();
			WebBillViewerContainer.removeViewer(clientID, closingViewer.getViewID());
			/*
			 * 当前业务单据移除之后，需要寻找一个合适的单据，使之变成上下文的单据
			 */
			List list = new ArrayList();
			list.add(closingViewer); // 将当前待删除的业务单据置入
			IBillViewer showViewer = findNeedShowViewer(closingViewer, list);
			list.clear();
				if(showViewer != null && showViewer != closingViewer){
					WebBillViewerContainer.removeFocusViewer(clientID, contextID); // 先移除当前的焦点业务单据
					WebBillViewerContainer.setActiveViewer(clientID, showViewer.getContextID(), showViewer); // 重新设置焦点业务单据
				}

			IBillViewer billParent = closingViewer.getBillParent();
			String billParentContextID = billParent != null ? billParent.getContextID() : null;

			// No parent context, or a parent in the same context, means no diff needs to be sent.
			if(StringUtil.isEmpty(billParentContextID) || billParentContextID.equals(contextID)){
				return true;
			}

			IContext ctx = ContextUtil.get();
			IBillViewer contextLast = WebBillViewerContainer.getFocusViewer(billParent.getClientID(), billParentContextID);
			if(contextLast != null){
				/*
				 * 子业务单据关闭后切换回父业务单据时，发送一条processdiff命令，
				 * 把父业务单据界面的差异数据发回浏览器端
				 */
				JSONObject processDiffCmd = new JSONObject();
				processDiffCmd.put("cmd", "processdiff");
				processDiffCmd.put("metaKey", contextLast.getMetaKey());
				processDiffCmd.put("contextID", billParentContextID);
				processDiffCmd.put("viewID", contextLast.getViewID());
				IBillViewer2JsonImpl bv2j = BillViewerJsonFactory.getImpl(ctx);
				JSONObject contextLastJson = bv2j.billViewer2Json(ctx, contextLast);
				JSONObject contextLastDiff = bv2j.getDiff(ctx, billParent, contextLastJson);
				processDiffCmd.put("billform", contextLastDiff);
				App.addCommands(ctx, processDiffCmd);
			}
		}
		finally{
			// This runs even when an exception escapes, so the thread never keeps the closed
			// viewer's form as its selection.
			if(selectedChildForm.get() == closingViewer.getBillUIForm()){
				selectedChildForm.remove();
			}
		}

		return true;
	}
	
	@Override
	public boolean closeChildForm(IChildForm form){
		if(form == null)
			return false;
		try{
			// The form reference is compared directly here, in case it differs from the viewer's
			// own form.
			return closeBillViewer(form.getBillViewer());
		}
		finally{
			if(selectedChildForm.get() == form){
				selectedChildForm.remove();
			}
		}
	}

	/**
	 * Finds the viewer to show after pViewer goes away. With a parent, it prefers the parent's
	 * other child, walking down the child chain past viewers that cannot show; it then falls back
	 * to the parent itself, and recurses upward if the parent cannot show either. Without a
	 * parent, it uses the context's focus viewer. pPassList records each visited viewer, so a
	 * cycle yields null rather than endless recursion.
	 */
	protected IBillViewer findNeedShowViewer(IBillViewer pViewer,List pPassList){
		DebugUtil.debugLogger("pFindNeedShowViewer.viewID:" + pViewer.getViewID());
		String clientID = pViewer.getClientID();
		String contextID = pViewer.getContextID();
		IBillViewer billParent = pViewer.getBillParent();
		if (billParent !=null) {
			if (pPassList.contains(billParent)) {
				return null;
			}
			pPassList.add(billParent);
			IBillViewer billChild = billParent.getBillChild();
			if (billChild == null || billChild == pViewer) {
				// do nothing
			} else {
				// For example, if the parent's child D cannot show but D's child E can, E is
				// returned. If the chain ends in a viewer that cannot show, the search falls back
				// to the parent.
				while (!billChild.isCanShow()) {
					if (billChild.getBillChild() == null) {
						break;
					} else {
						if (pPassList.contains(billChild)) {
							billChild = null;
							break;
						}
						pPassList.add(billChild);
						billChild = billChild.getBillChild();
					}
				}
				if (billChild!=null && billChild.isCanShow()) {
					return billChild;
				}
			}
			// 没有子节点可以显示
			if (billParent.isCanShow()) {
				return billParent;
			} else {
				return findNeedShowViewer(billParent,pPassList);
			}
		} else {
			// 没有父亲则就上下文的最后一张来显示
			IBillViewer lastBillViewer = WebBillViewerContainer.getFocusViewer(clientID, contextID);
			if (lastBillViewer!=null) {
				if (pPassList.contains(lastBillViewer)) {
					return null;
				}
				pPassList.add(lastBillViewer);
			}
			// When the viewer being removed is itself the focus viewer, the focus is cleared and
			// null means nothing else is shown.
			if (pViewer == lastBillViewer) {
				WebBillViewerContainer.removeFocusViewer(clientID, contextID);
				return null;
			} else {
				return lastBillViewer;
			}
		}
	}

	/**
	 * Moves the form into a new context ID and links it to the old one in one of three ways. A
	 * static dialog gets a dialog context. A context starting with "WebAllMenuJson" gets a
	 * "_"-prefixed new tab context. Any other context gets a changed tab context.
	 */
	@Override
	public void showTabForm(IChildForm form) {
		if(form == null)
			return;
		BillUIForm childForm = (BillUIForm)form;
		BillViewer billViewer = childForm.getBillViewer();
		String clientID = billViewer.getClientID();
		String contextID = billViewer.getContextID();
		String newContextID;
		if(ConfigUtil.isStaticDialog(billViewer.getMetaKey())){
			newContextID = App.getEnv(billViewer).createContextID();
			billViewer.setContextID(newContextID,true);
			WebBillViewerContainer.setActiveViewer(clientID, newContextID, billViewer);
			WebBillViewerContainer.addNewDialogContext(clientID, contextID, newContextID);
		}else if(contextID!= null && contextID.startsWith("WebAllMenuJson")){
			newContextID = App.getEnv(billViewer).createContextID();
			newContextID = "_"+newContextID;
			billViewer.setContextID(newContextID, true);
			WebBillViewerContainer.setActiveViewer(clientID,newContextID,billViewer);
			WebBillViewerContainer.addNewTabContext(clientID, contextID, newContextID);
		}else{
			newContextID = App.getEnv(billViewer).createContextID();
			billViewer.setContextID(newContextID, true);
			WebBillViewerContainer.setActiveViewer(clientID,newContextID, billViewer);
			WebBillViewerContainer.addChangeTabContext(clientID, contextID, newContextID);
		}
		
		selectedChildForm.set(childForm);
	}

	@Override
	public Component showChildForm(IChildForm form, boolean toLeft) {
		if(form == null)
			return null;
		BillUIForm childForm = (BillUIForm)form;
		BillViewer billViewer = childForm.getBillViewer();
		String clientID = billViewer.getClientID();
		String contextID = billViewer.getContextID();
		String newContextID;
		
		// Only a static dialog without a parent gets its own context; every other form is
		// activated in its current context.
		if((ConfigUtil.isStaticDialog(billViewer.getMetaKey()))&&(billViewer.getBillParent()==null)){
			newContextID = App.getEnv(billViewer).createContextID();
			billViewer.setContextID(newContextID,true);
			WebBillViewerContainer.setActiveViewer(clientID, newContextID, billViewer);
			WebBillViewerContainer.addNewDialogContext(clientID, contextID, newContextID);
		}else{
			WebBillViewerContainer.setActiveViewer(clientID, contextID, billViewer);
		}
		
		selectedChildForm.set(childForm);

		return childForm.toHostComponent();
	}

	/**
	 * The parent must be non-null. The new context is the parent's context plus "$0$", so parent
	 * context "c1" gives "c1$0$". A "_Nest_Inner_Bill" instead appends "$0$" to its own context.
	 */
	@Override
	public Component showContainerForm(IChildForm form, boolean fromLeft) {
		if(form == null)
			return null;
		BillUIForm childForm = (BillUIForm)form;
		BillViewer billViewer = childForm.getBillViewer();
		String clientID = billViewer.getClientID();
		BillViewer billParent = billViewer.getBillParent();
		String newContextID = billParent.getContextID()+"$0$";
		if(billViewer.getBillTypeString().equals("_Nest_Inner_Bill")){
			newContextID = billViewer.getContextID()+"$0$";
		}
		billViewer.setContextID(newContextID,true);
		WebBillViewerContainer.setActiveViewer(clientID, newContextID, billViewer);
		return childForm.toHostComponent();
	}

	@Override
	public void clearAllChild() {
	}

	@Override
	public void showErrorBox(Throwable e) {
		throw BKException.dealEx(e);
	}

	@Override
	public void showProgress(int value) {
		System.out.println("showProgress: "+value);
	}
	@Override
	public void appendNavItem(String pCaption, JComponent pContent, boolean pActive){
	}
	@Override
	public void activeNavItem(int pIndex){
	}
	
	@Override
	public void fireReturn(IChildForm pForm) {	
	}

	@Override
	public void fireEvent(int pEvent) {
	}


	/**
	 * Does nothing when a view ID already exists. A viewer whose inner manager is a
	 * QueueBillContainer is registered alone. Otherwise the walk climbs to the root parent and
	 * registers every viewer down the child chain, so the whole family is registered together.
	 */
	@Override
	public void createViewID(IBillViewer billViewer) {
		if(StringUtil.isBlankOrNull(billViewer.getViewID())==false) {
			return;
		}
		String clientID = billViewer.getClientID();
		if(billViewer.getInnerViewerMgr() instanceof QueueBillContainer) {
			WebBillViewerContainer.registNewViewer(clientID, billViewer);
		} else {
			IBillViewer billParent = billViewer;
			while(billParent.getBillParent()!=null){
				billParent = billParent.getBillParent();
			}
			while(billParent!=null) {
				WebBillViewerContainer.registNewViewer(clientID, billParent);
				billParent = billParent.getBillChild();
			}
		}
	}

	/**
	 * Resolves "parentViewID" from the viewer's original JSON and links it as the parent, ignoring
	 * blank or self-referencing IDs. The modal flag is read before setBillParent and written back
	 * afterwards, so linking leaves it unchanged. A lookup failure is logged and null is returned.
	 */
	@Override
	public IBillViewer getBillParent(IBillViewer billViewer) {
		BillViewer bill = (BillViewer) billViewer;
		IBillViewer parentViewer = null;
		String clientID = bill.getClientID();
		if(bill.getOrgJson()!=null&&bill.getOrgJson().containsKey("parentViewID")) {
			String parentViewID = bill.getOrgJson().getString("parentViewID");
			if(StringUtil.isBlankOrNull(parentViewID)==false && parentViewID.equalsIgnoreCase(bill.getViewID())==false) {
				try{
					parentViewer = WebBillViewerContainer.findViewer(clientID, parentViewID);
					boolean isModal = bill.isMbModal();
					bill.setBillParent((BillViewer)parentViewer);
					bill.setMbModal(isModal);
				}
				catch(Throwable e) {
					DebugUtil.error(e);
				}
			}
		}
		return parentViewer;
	}

	/**
	 * Works like getBillParent but for "childViewID", without the self-reference check. A failure
	 * is logged and null is returned.
	 */
	@Override
	public IBillViewer getBillChild(IBillViewer billViewer) {
		IBillViewer childViewer = null;
		BillViewer bill = (BillViewer) billViewer;
		String clientID = bill.getClientID();
		if(bill.getOrgJson()!=null&&bill.getOrgJson().containsKey("childViewID")) {
			String childViewID = bill.getOrgJson().getString("childViewID");
			if(StringUtil.isBlankOrNull(childViewID)==false) {
				try{
					childViewer = WebBillViewerContainer.findViewer(clientID, childViewID,false);
					bill.setBillChild((BillViewer)childViewer);
				}
				catch(Throwable e) {
					DebugUtil.error(e);
				}
			}
		}
		return childViewer;
	}

	@Override
	public void removeViewer(String clientID, String viewID) {
		WebBillViewerContainer.removeViewer(clientID, viewID);
	}

	@Override
	public IChildForm getViewerByMetaKey(String pMetaKey) {		
		return null;
	}

	@Override
	public boolean isWebMid() {
		return true;
	}

	/**
	 * Returns the distinct meta keys of all cached viewers, in no particular order. The result is
	 * an empty array when none exist and null when there is no context, environment or client.
	 */
	@Override
	public String[] getShowMetaTableKeys() {
		IContext ctx = ContextUtil.get();
		if(ctx==null)
			return null;
		Env env = ctx.getEnv();
		if(env==null)
			return null;
		String clientID = env.getClientID();
		IWebBillViewerProvider provider = WebBillViewerContainer.getProvider();
		IWebClient client = provider.getClient(clientID);
		if(client==null)
			return null;
		Map viewCache = client.getViewCache();
		Set metaKeySet = new HashSet();
		Collection values = viewCache.values();
		for(Object o:values) {
			IWebBillViewer value = (IWebBillViewer) o;
			value.getViewID();
			IBillViewer billViewer = value.getBillViewer();
			if(billViewer!=null) {
				metaKeySet.add(value.getBillViewer().getMetaKey());
			}
		}
		String[] rs = (String[]) metaKeySet.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
		return rs;
	}
}
