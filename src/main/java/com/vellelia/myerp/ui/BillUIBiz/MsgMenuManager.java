/*
 * Keeps one shared manager that ties a Swing menu to a message client. The menu shows the
 * new-message count and, when pressed, opens the message-management bill. setContainer must come
 * first: it stores the environment and viewer manager, binds the given container as the menu,
 * attaches a press listener, resets the count to zero and starts the client. refreshMenu then
 * updates the menu text and visibility from the client's count. A login-ini flag turns both
 * methods into early returns.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenu;

public class MsgMenuManager {

	JMenu menu = null;
	private static MsgMenuManager INSTANCE  = null;
	
	private MsgMenuManager(){}
	
	/**
	 * Lazy creation with no synchronization; the first caller creates the instance every later
	 * call receives.
	 */
	public static MsgMenuManager getInstance(){
		if(INSTANCE  == null){
			INSTANCE = new MsgMenuManager();
		}
		return INSTANCE;
	}
	
	/**
	 * Before setContainer, or after resetMenu, menu is null; the resulting exception is swallowed
	 * by the empty catch, so the call changes nothing.
	 */
	public void refreshMenu(Env env) {
		if(needHideNewMsg()){
			return;
		}
		try{
			int newCount = ClsMsgClient.getInstance(env).getNewMsgCount();
			 if (newCount > 0) {
		          menu.setIcon(ImageLoader.MSG());
		          menu.setText("新消息(" + newCount + ")");
		     }
			 // At zero the menu is hidden but keeps its last icon and text until the count is
			 // positive again.
			 menu.setVisible(newCount > 0);
		} catch(Exception ex) {}
		
	}
	
	/**
	 * Clearing the menu lets the next setContainer bind a new container and attach a new listener.
	 */
	public void resetMenu(){
		menu = null;
	}
	
	public void clear(Env env) {
		 ClsMsgClient.getInstance(env).clear();
	}
	
	private Env _env = null;
	private IBillViewerMgr _viewerMgr = null;
	public void setContainer(final Env env,IBillViewerMgr viewerMgr, Container c) {
		// These are stored before the hide check. The listener reads these fields rather than the
		// arguments, so a later call with other values redirects an existing listener.
		_env = env;
		_viewerMgr = viewerMgr;
		if(needHideNewMsg()){
			return;
		}
		
		// Only the first container is bound, and c must be a JMenu or the cast throws; later calls
		// keep the existing menu and listener.
		if (menu == null){
			menu = (JMenu)c;
			menu.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
					
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					
				}

				@Override
				public void mouseExited(MouseEvent e) {
					
				}

				@Override
				public void mousePressed(MouseEvent e) {
					try {
						showMsgManage(_env,_viewerMgr);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					
				}
				
			});
		}
		  if (menu != null) {
	          // Runs on every call, so each setContainer resets the count to zero and calls start
	          // on the client again.
	          ClsMsgClient.getInstance(env).setNewMsgCount(env,0);
	          ClsMsgClient.getInstance(env).start();
	     }
	}
	

	
	private void showMsgManage(Env env,IBillViewerMgr viewerMgr) throws Throwable{
		BillMetaLinkedTable oMetaTable = BillUIHelp.getMetaTable("MsgManage");
		// Nothing opens if no meta table named MsgManage exists.
		if(oMetaTable != null){
			BillDocument oDoc = new BillDocument(env,oMetaTable);
			BillViewer oViewer = new BillViewer(viewerMgr,oDoc);
			oViewer.execEntryuiOperation(null, oDoc);
		}
	}
	
	private boolean needHideNewMsg(){
		return VariantConvertor.toBoolean(App.getLoginUIIni("ShowTest", "HideNewMsg"));
	}
}
