/*
 * A JDialog that centres itself on the screen on every setVisible call and can hand showing over
 * to one manager shared by all instances.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.billui.IBillViewerMgr;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;

public class JCentererDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public JCentererDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// Only this constructor sets DISPOSE_ON_CLOSE; the others keep JDialog's HIDE_ON_CLOSE
		// default.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public JCentererDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public JCentererDialog() {
		super();
	}

	@Override
	public void setVisible(boolean b) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = this.getWidth();
		int h = this.getHeight();
		// Centring uses the current size, so size the dialog first; for example, a 400x300 dialog
		// on a 1920x1080 screen lands at (760, 390).
		this.setBounds(dim.width / 2 - w / 2, dim.height / 2 - h / 2, w, h);
		
		// With a registered manager, showing goes through showDialog; hiding goes to JDialog.
		if(viewermgr!=null && b){
			viewermgr.showDialog(this);
		}
		else{
			super.setVisible(b);
		}
	}
	
	protected static IBillViewerManager viewermgr = null;
	public static void setViewerMgr(IBillViewerMgr  viewerMgr){
		viewermgr = viewerMgr;
	}
}
