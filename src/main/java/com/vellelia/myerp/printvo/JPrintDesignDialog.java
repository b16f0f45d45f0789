/*
 * Wraps a PrintDesignerPanel in a modal, resizable dialog almost the size of the screen, owned by
 * either a Frame or a JDialog. Both constructors build the panel first and then call initLayout to
 * install it. A window listener handles close requests, and confirm disposes the dialog.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.core.App;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;

import unnamed.DialogAction;
import unnamed.PrintDesignerPanel;
import unnamed.WindowCloseListener;

public class JPrintDesignDialog extends JDialog implements DialogAction{
	
	/**
	 * &#x6840;&#x683c;&#x7684;&#x9762;&#x677f;
	 * <br/>
	 * */
	public PrintDesignerPanel contentPane = null;

	/**
	 * &#x521d;&#x59cb;&#x5316;&#x6837;&#x5f0f;
	 * <br/>
	 * */
	private void initLayout(){
		// contentPane must already exist, because JRootPane rejects a null content pane with an
		// IllegalComponentStateException; each constructor therefore creates the panel before
		// calling initLayout.
		this.setContentPane(contentPane);
		// The close button does nothing by itself, leaving the close request to the
		// WindowCloseListener added below.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setResizable(true);
	  Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	  // Full screen width with the height reduced by 20 pixels; for example, a 1920 x 1080 screen
	  // gives a 1920 x 1060 dialog.
	  dim.height -= 20;
	  this.setSize(dim);
	  
		this.addWindowListener(new WindowCloseListener(this));
	}
	
	/**
	 * &#x521b;&#x5efa;&#x4e00;&#x4e2a;&#x6253;&#x5370;&#x8bbe;&#x8ba1;&#x5668;&#x9762;&#x677f;
	 * @param dialog &#x5bf9;&#x8bdd;&#x6846;
	 * @param fileName &#x6a21;&#x7248;&#x6587;&#x4ef6;&#x5730;&#x5740;
	 * */
	public JPrintDesignDialog(Frame dialog , String fileName , IFileResolver fileResolver , IPrintDataBindingInfo bindingInfo) {
		// The third argument, true, makes the dialog modal, so showing it blocks the caller until
		// it is hidden or disposed.
		super(dialog , App.t("\u6253\u5370\u6a21\u677f\u8bbe\u8ba1") , true);
		contentPane = new PrintDesignerPanel(this , this , fileName , fileResolver , bindingInfo);
		initLayout();
	}
	/**
	 * &#x521b;&#x5efa;&#x4e00;&#x4e2a;&#x6253;&#x5370;&#x8bbe;&#x8ba1;&#x5668;&#x9762;&#x677f;
	 * @param jDialog &#x5bf9;&#x8bdd;&#x6846;
	 * @param fileName &#x6a21;&#x7248;&#x6587;&#x4ef6;&#x5730;&#x5740;
	 * */
	public JPrintDesignDialog(JDialog jDialog , String fileName , IFileResolver fileResolver , IPrintDataBindingInfo bindingInfo) {
		super(jDialog , App.t("\u6253\u5370\u6a21\u677f\u8bbe\u8ba1") , true);
		contentPane = new PrintDesignerPanel(this , this , fileName , fileResolver , bindingInfo);
		initLayout();
	}

	@Override
	public final void confirm(){
		// Disposing releases the window; for a shown modal dialog it also lets the blocked
		// setVisible call return.
		this.dispose();
	}

	/**
	 * Returns true in every case, without consulting the panel.
	 */
	public boolean isSaved() {
		return true;
	}

}
