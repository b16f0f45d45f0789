/*
 * Builds a fixed, non-floating toolbar of nine icon buttons for file and edit actions on a print
 * template. The buttons run from new, open, save and save-as through undo, redo, page setup and
 * cell setup to quit. The constructor gets the pane, table and command invoker from the designer
 * and passes this toolbar to each button's listener, which reaches them through its public fields.
 * Painting and UI updates depend on App.canPaint().
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.core.App;

import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import unnamed.ClearAllActionListener;
import unnamed.ImageUtil;
import unnamed.OpenXmlActionListener;
import unnamed.PrintBindingAction;
import unnamed.PrintCloseAction;
import unnamed.PrintCmdNextAction;
import unnamed.PrintResizeAction;
import unnamed.SaveActionListener2;
import unnamed.SaveAsActionListener;
import unnamed.UndoActionListener;

/**
 * &#x81ea;&#x5b9a;&#x4e49;&#x7684;&#x5de5;&#x5177;&#x6761;&#xff0c;&#x7528;&#x4ee5;&#x8fdb;&#x884c;&#x6a21;&#x7248;&#x7684;&#x5e38;&#x89c4;&#x64cd;&#x4f5c;
 * */
public class JToolBarGeneral extends JToolBar {
	
	/**
	 * Set once in the constructor; each listener reads them through the toolbar reference it is
	 * given.
	 */
	public IPrintDesigner designer = null;
	public PrintDesignPane designPane = null;
	public PrintTable table = null;
	public PrintCmdInvoker cmdInvoker = null;
	
	/**
	 * The designer, pane and table must each be non-null, since each is used to fetch the next; a
	 * null at any step throws NullPointerException before any button is built.
	 */
	public JToolBarGeneral(final IPrintDesigner designer){
		this.designer = designer;
		this.designPane = this.designer.getDesignPane();
		this.table = this.designPane.getTable();
		this.cmdInvoker = this.table.getCmdInvoker();
		
		Icon btnImg = ImageUtil.getGifIcon("new");
      // The buttons are locals, not fields, so after construction they are reachable only as
      // children of this toolbar; btnImg is reused for each icon.
      JButton button = new JButton(btnImg);
      button.setOpaque(false);
      button.setToolTipText(App.t("\u65b0\u5efa"));
      button.addActionListener(new ClearAllActionListener(this));
      
      btnImg = ImageUtil.getGifIcon("open");
      final JButton openButton = new JButton(btnImg);
      openButton.setOpaque(false);
      openButton.setToolTipText(App.t("\u6253\u5f00"));
      openButton.addActionListener(new OpenXmlActionListener( this ));
      
      btnImg = ImageUtil.getGifIcon("save");
      final JButton saveButton = new JButton(btnImg);
      saveButton.setToolTipText(App.t("\u4fdd\u5b58"));
      saveButton.setOpaque(false);
      saveButton.addActionListener(new SaveActionListener2(this) );   

      btnImg = ImageUtil.getGifIcon("saveas");
      final JButton saveas = new JButton(btnImg);
      saveas.setToolTipText(App.t("\u53e6\u5b58\u4e3a"));
      saveas.setOpaque(false);
      saveas.addActionListener(new SaveAsActionListener(this) );   
      
      btnImg = ImageUtil.getGifIcon("undo");
      final JButton undoButton = new JButton(btnImg);
      undoButton.setToolTipText(App.t("\u64a4\u9500"));
      undoButton.setOpaque(false);
      undoButton.addActionListener(new UndoActionListener(this));

      btnImg = ImageUtil.getGifIcon("redo");
      final JButton redoButton = new JButton(btnImg);
      redoButton.setToolTipText(App.t("\u91cd\u65b0\u6267\u884c"));
      redoButton.setOpaque(false);
      redoButton.addActionListener(new PrintCmdNextAction(this));

      btnImg = ImageUtil.getGifIcon("setPage");
      final JButton SetPaperButton = new JButton(btnImg);
      SetPaperButton.setToolTipText(App.t("\u8bbe\u7f6e\u9875\u9762"));
      SetPaperButton.setOpaque(false);
      SetPaperButton.addActionListener(new PrintResizeAction(this) );
    
      btnImg = ImageUtil.getGifIcon("setCell");
      final JButton propButton = new JButton(btnImg);
      propButton.setToolTipText(App.t("\u8bbe\u7f6e\u5355\u5143\u683c"));
      propButton.setOpaque(false);
      propButton.addActionListener(new PrintBindingAction(this));
      
      btnImg = ImageUtil.getGifIcon("quit");
      final JButton quitButton = new JButton(btnImg);
      quitButton.setToolTipText(App.t("\u9000\u51fa"));
      quitButton.setOpaque(false);
      quitButton.addActionListener(new PrintCloseAction(this));

	    // Buttons appear left to right in the order they are added below, which matches the order
	    // they were created, and wrap to a new row if the bar is too narrow.
	    this.setLayout(new FlowLayout(FlowLayout.LEFT));
	    this.setFloatable(false);
	
	    this.add(button);
		this.add(openButton);
		this.add(saveButton);
		this.add(saveas);
		this.add(undoButton);
		this.add(redoButton);
		this.add(SetPaperButton);
		this.add(propButton);
		this.add(quitButton);
	}

	/**
	 * JToolBar's constructor calls updateUI, so if App.canPaint() is false at that moment,
	 * installing the look-and-feel delegate is skipped.
	 */
	@Override
	public void updateUI() {
		if (App.canPaint()) {
			super.updateUI();
		} else {
			return;
		}
	}

	/**
	 * While App.canPaint() is false, all drawing is skipped, children included.
	 */
	@Override
	public void paint(Graphics g) {
		if (App.canPaint()) {
			super.paint(g);
		} else {
			return;
		}
	}

	/**
	 * Repaint requests made while App.canPaint() is false are dropped, not deferred.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (App.canPaint()) {
			super.repaint(tm, x, y, width, height);
		} else {
			return;
		}
	}
}
