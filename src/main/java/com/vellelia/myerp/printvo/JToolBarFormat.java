/*
 * Builds a fixed, non-floating formatting toolbar for a print template. It holds font name and
 * size combos, three style toggles, two groups of alignment toggles, foreground and background
 * color buttons, and a section chooser. The constructor gets the pane, table and command invoker
 * from the designer and hands this toolbar to every listener, which then reach those objects and
 * the controls through its public fields. Painting and UI updates are skipped whenever
 * App.canPaint() returns false.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import unnamed.BackgroundColorListener;
import unnamed.FontColorListener;
import unnamed.FontListProvider;
import unnamed.FontNameListener;
import unnamed.FontSizeListener2;
import unnamed.FormatApplyTwoListener;
import unnamed.FormatResetListener;
import unnamed.FormatToggleListener;
import unnamed.ImageUtil;
import unnamed.ItalicToggleListener2;
import unnamed.ToolBarSecondaryStyleAction;
import unnamed.ToolBarSelectAction;
import unnamed.ToolBarStyleOneAction;
import unnamed.ToolBarStyleTwoAction;
import unnamed.ToolBarStyleZeroAction;
import unnamed.UnderlineToggleListener;

/**
 * &#x81ea;&#x5b9a;&#x4e49;&#x7684;&#x5de5;&#x5177;&#x6761;&#xff0c;&#x7528;&#x4ee5;&#x8fdb;&#x884c;&#x6a21;&#x7248;&#x7684;&#x683c;&#x5f0f;&#x8bbe;&#x7f6e;
 * */
public class JToolBarFormat extends JToolBar {
	/**
	 * Set once by the constructor along the chain designer, pane, table, invoker; they are public,
	 * so the listeners given this toolbar can read them.
	 */
	public IPrintDesigner designer = null;
	public PrintDesignPane designPane = null;
	public PrintCmdInvoker cmdInvoker = null;
	public PrintTable table = null;
	
	/**
	 * Arrays from FontListProvider that supply the items of the two combos.
	 */
	private String fontNames[];
  	private Integer fontSizes[];
  	/**
  	 * These start out null, because nothing in this class assigns them.
  	 */
  	public String fontName;
  	public Integer fontSize;
  	public Integer lineSpacing;
  	public Integer leftMargin;
  	public Integer rightMargin;      		          
  	public Color foreColor;
  	public Color backColor;
  	
  	/**
  	 * Controls kept as public fields, unlike the two color buttons, which are locals and
  	 * afterwards reachable only as children of this toolbar.
  	 */
  	public JComboBox fontNameCombo = null;
	public JComboBox fontSizeCombo = null;
	public JToggleButton boldButton = null;
	public JToggleButton italicButton = null;
	public JToggleButton underlineButton = null;
	public JToggleButton alignLeftButton = null;
	public JToggleButton alignRightButton = null;
	public JToggleButton alignCenterButton = null;
	public JToggleButton alignTopButton = null;
	public JToggleButton alignVCenterButton = null;
	public JToggleButton alignBottomButton = null;
	public JComboBox sectionCombo = null;
	
	
	/**
	 * Builds every control and its listener before adding any of them to the toolbar. Each lookup
	 * uses the result of the one before, so a null designer pane, table or invoker throws
	 * NullPointerException here.
	 */
	public JToolBarFormat(final IPrintDesigner designer){
		this.designer = designer;
		this.designPane = this.designer.getDesignPane();
		this.table = this.designPane.getTable();
		this.cmdInvoker = this.table.getCmdInvoker();
		
	  new FontListProvider();
	  fontNames = FontListProvider.getFontNames();
	
	  fontNameCombo = new JComboBox(fontNames);
	  fontNameCombo.setToolTipText(App.t("\u5b57\u4f53\u540d\u79f0"));
	  // The cap is the preferred size measured after the font names are loaded, so it depends on
	  // the longest name in the list.
	  fontNameCombo.setMaximumSize(fontNameCombo.getPreferredSize());
	  fontNameCombo.addActionListener(new FontNameListener(this));

      fontSizes = FontListProvider.getFontSizes();
      fontSizeCombo = new JComboBox(fontSizes);
      fontSizeCombo.setToolTipText(App.t("\u5b57\u4f53\u5927\u5c0f"));
      // The size combo's maximum and minimum are both pinned at 50 x 60; its preferred size is
      // left to Swing.
      fontSizeCombo.setMaximumSize(new Dimension(50,60));
      fontSizeCombo.setMinimumSize(new Dimension(50,60));
      fontSizeCombo.addActionListener(new FontSizeListener2(this));
      
      Icon btnImg = ImageUtil.getGifIcon("bold");
      // The three style toggles join no ButtonGroup, so each one turns on and off on its own.
      boldButton = new JToggleButton(btnImg);
      boldButton.setToolTipText(App.t("\u52a0\u7c97"));
      boldButton.setOpaque(false);
      boldButton.addActionListener( new UnderlineToggleListener(this));
      
      btnImg = ImageUtil.getGifIcon("italic");
      italicButton = new JToggleButton(btnImg);
      italicButton.setToolTipText(App.t("\u659c\u4f53"));
      italicButton.setOpaque(false);
      italicButton.addActionListener( new FormatToggleListener(this));
      
      btnImg = ImageUtil.getGifIcon("underline");
      underlineButton = new JToggleButton(btnImg);
      underlineButton.setToolTipText(App.t("\u4e0b\u5212\u7ebf"));
      underlineButton.setOpaque(false);
      underlineButton.addActionListener(new ItalicToggleListener2(this));
      

      btnImg = ImageUtil.getGifIcon("fore_color");
      final JButton foreButton = new JButton(btnImg);
      foreButton.setToolTipText(App.t("\u5b57\u4f53\u989c\u8272"));
      foreButton.setOpaque(false);
      foreButton.addActionListener(new FontColorListener(this));
      
      btnImg = ImageUtil.getGifIcon("back_color");
      final JButton backButton = new JButton(btnImg);
      backButton.setToolTipText(App.t("\u80cc\u666f\u989c\u8272"));
      backButton.setOpaque(false);
      backButton.addActionListener(new BackgroundColorListener(this));
                  
      // alignBG makes left, right and center mutually exclusive: selecting one clears whichever of
      // the three was on, and the group starts with none selected.
      ButtonGroup alignBG = new ButtonGroup();
	  btnImg = ImageUtil.getGifIcon("left_align");
	  alignLeftButton = new JToggleButton(btnImg );  
	  
      btnImg = ImageUtil.getGifIcon("right_align");
	  alignRightButton = new JToggleButton(btnImg ); 
	
      btnImg = ImageUtil.getGifIcon("center_align");
      alignCenterButton = new JToggleButton(btnImg ); 
      
      
      alignBG.add(alignLeftButton);
      alignLeftButton.setToolTipText(App.t("\u6587\u5b57\u9760\u5de6"));
      alignLeftButton.setOpaque(false);
      alignBG.add(alignRightButton);
      alignRightButton.setToolTipText(App.t("\u6587\u5b57\u9760\u53f3"));
      alignRightButton.setOpaque(false);
      alignBG.add(alignCenterButton);
      alignCenterButton.setToolTipText(App.t("\u6c34\u5e73\u5c45\u4e2d"));
      alignCenterButton.setOpaque(false);


      alignLeftButton.addActionListener(new FormatResetListener(this) );	 
	  alignRightButton.addActionListener(new FormatApplyTwoListener(this) ); 	  	
	  alignCenterButton.addActionListener(new ToolBarSecondaryStyleAction(this) );
      
      // bg does the same for top, bottom and vertical center, separately from the horizontal
      // group, so one button from each group can be on at once.
      ButtonGroup bg = new ButtonGroup();
      btnImg = ImageUtil.getGifIcon("top_align");
      alignTopButton = new JToggleButton(btnImg ); 
    
      btnImg = ImageUtil.getGifIcon("bottom_align");
      alignBottomButton = new JToggleButton(btnImg ); 
      
      btnImg = ImageUtil.getGifIcon("vcenter_align");
      alignVCenterButton = new JToggleButton(btnImg ); 
      
      bg.add(alignTopButton);
      alignTopButton.setToolTipText(App.t("\u6587\u5b57\u9760\u9876"));
      alignTopButton.setOpaque(false);
      bg.add(alignBottomButton);
      alignBottomButton.setToolTipText(App.t("\u6587\u5b57\u9760\u5e95"));
      alignBottomButton.setOpaque(false);
      bg.add(alignVCenterButton);
      alignVCenterButton.setToolTipText(App.t("\u5782\u76f4\u5c45\u4e2d"));
      alignVCenterButton.setOpaque(false);
      
      alignTopButton.addActionListener(new ToolBarStyleZeroAction(this) );   
      alignBottomButton.addActionListener(new ToolBarStyleTwoAction(this) );   
      alignVCenterButton.addActionListener(new ToolBarStyleOneAction(this) );   
      
      // Thirteen entries are added in this order, so each entry's index, from 0 for the first to
      // 12 for the last, depends on its place here. The listener is attached after the items, so
      // the selection made by the first addItem fires no action to it.
      sectionCombo = new JComboBox();
      sectionCombo.addItem(App.t("\u9875\u7709"));
      sectionCombo.addItem(App.t("\u6807\u9898\u5934"));
      sectionCombo.addItem(App.t("\u5355\u636e\u5934"));
      sectionCombo.addItem(App.t("\u627f\u4e0a"));
      sectionCombo.addItem(App.t("\u8868\u5934"));
      sectionCombo.addItem(App.t("\u8868\u4f53"));
      sectionCombo.addItem(App.t("\u8868\u5c3e"));
      sectionCombo.addItem(App.t("\u8868\u5206\u9694\u7b26"));
      sectionCombo.addItem(App.t("\u542f\u4e0b"));
      sectionCombo.addItem(App.t("\u5355\u636e\u5c3e"));
      sectionCombo.addItem(App.t("\u6807\u9898\u5c3e"));
      sectionCombo.addItem(App.t("\u9875\u811a"));
      sectionCombo.addItem(App.t("\u6b63\u6587"));
      sectionCombo.addActionListener(new ToolBarSelectAction(this));
    
      // FlowLayout.LEFT places controls left to right in the order they are added and wraps them
      // to a new row when the bar is too narrow; setFloatable(false) stops the bar from being
      // dragged off.
      this.setLayout(new FlowLayout(FlowLayout.LEFT));
      this.setFloatable(false);
      
	    this.add(fontNameCombo);
	    this.add(fontSizeCombo);
	    this.add(boldButton);
	    this.add(italicButton);
	    this.add(underlineButton);
	    // The add order differs from creation order: vertical alignment comes first as top, center
	    // and bottom, then horizontal as left, center and right, then the color buttons and the
	    // section combo.
	    this.add(alignTopButton);
	    this.add(alignVCenterButton);
	    this.add(alignBottomButton);
	    this.add(alignLeftButton);  
		this.add(alignCenterButton);	
		this.add(alignRightButton);    
		this.add(foreButton);
		this.add(backButton);
		this.add(sectionCombo);

	}
	
	/**
	 * JToolBar's own constructor calls updateUI, so if App.canPaint() is false at that moment,
	 * that call installs no look-and-feel delegate; later look-and-feel changes pass through the
	 * same gate.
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
	 * While App.canPaint() is false nothing is drawn, children included, because JComponent.paint
	 * is what paints them.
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
	 * Repaint requests made while App.canPaint() is false are dropped, not queued for later; paint
	 * also checks, which covers paints the system starts on its own.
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
