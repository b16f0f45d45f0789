/*
 * Applet entry point that hosts a BillDesignMgrPane in remote mode. Of its IRootListener, IStartup
 * and IHistory methods, only init, fireClose and setHistoryInfo do any work. The others do nothing
 * or return null, false, 0 or an empty string.
 */
package com.vellelia.myerp.billdesignapp;

import com.vellelia.myerp.common.intf.IStartup;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.designer.HistoryInfo;
import com.vellelia.myerp.designer.IHistory;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JApplet;

public class BillDesignMgrApplet extends JApplet implements IRootListener, IStartup, IHistory {

	private static final long serialVersionUID = 1L;
	private BillDesignMgrPane _pane = null;
	private HistoryInfo _historyInfo;

	@Override
	public void init() {
		// App is initialised with this applet before the pane is built. The pane gets this object
		// for two of its constructor roles and is switched to remote mode before it becomes the
		// content pane.
		App.init( this );
		_pane = new BillDesignMgrPane( null,this, this);
		_pane.startRemote();
		
		setContentPane( _pane );
		
		setSize( 800, 600 );
	}

	@Override
	public void fireChangeClose( boolean changed ) {
		
	}

	@Override
	public void setDocumentTitle( String title ) {
		
	}

	/**
	 * Closing pops the current pane instead of ending the applet.
	 */
	@Override
	public void fireClose() {
		_pane.popPane();
	}

	@Override
	public Object eval( String exp, String des ) {
		
		return null;
	}

	@Override
	public Object evalJS( String js ) {
		
		return null;
	}

	@Override
	public boolean existBillUIForm( String tableKey ) {
		
		return false;
	}

	@Override
	public void exit() {
		
	}

	@Override
	public Object getBillUIForm( String tableKey ) {
		
		return null;
	}

	@Override
	public Container getContainer() {
		
		return null;
	}

	@Override
	public boolean getDividerAutoscrolls() {
		
		return false;
	}

	@Override
	public boolean getDividerReSize() {
		
		return false;
	}

	@Override
	public int getDividerSize() {
		
		return 0;
	}

	/**
	 * Returns an empty string rather than null for any section and name.
	 */
	@Override
	public String getLoginUIIni( String section, String name ) {
		
		return "";
	}

	@Override
	public IBillViewer getSelectedBillViewer() {
		
		return null;
	}

	@Override
	public String getServer() {
		
		return null;
	}

	@Override
	public String getService() {
		
		return null;
	}
	
	@Override
	public void handleSubsysEntry( String text, String entryName ) throws Throwable {
		
		
	}

	@Override
	public void refreshAllMenu() throws Throwable {
		
		
	}

	public void repaintAllMenu() throws Throwable {
		
		
	}

	@Override
	public void showMessage( String message ) {
		
		
	}

	@Override
	public void showProgress( int value ) {
		
		
	}

	@Override
	public Component toComponent() {
		
		return null;
	}

	/**
	 * No stored history is offered: loading yields null, and saveHistory discards what it is
	 * given.
	 */
	@Override
	public HistoryInfo loadHistory() {
		
		return null;
	}

	@Override
	public void saveHistory( HistoryInfo info ) {
		
		
	}

	@Override
	public void setHistoryInfo( HistoryInfo info ) {
		_historyInfo = info;
		
	}

	@Override
	public void setStatusBarText( String text ) {
		
		
	}

	
}
