/*
 * Builds a compound display: a text field, a drop-down arrow button in the left section and a
 * "..." button in the right section, arranged by a ThreeSectionLayout. Callers set text, colours,
 * font, dictionary style and corner-marker options on one of the two shared instances, then size
 * and paint it. When App.canPaint() is false, only the text field is created. Every method that
 * touches the buttons or the layout checks App.canPaint() first, because those fields stay null in
 * that case.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.windows.WindowsArrowButton;
import com.vellelia.myerp.ui.override.JYIGOComponent;
import com.vellelia.myerp.ui.override.JYIGOTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

import unnamed.ThreeSectionLayout;
import unnamed.CornerMarkerPainter;

@SuppressWarnings("serial")
public class RendererDict extends JYIGOComponent {
	/**
	 * Both are set together by setPaintOptions. When paintEnabled is true, paint passes paintMode
	 * to CornerMarkerPainter after the normal painting.
	 */
	private boolean paintEnabled = false;
	private int paintMode = 0;
	
	private JYIGOTextField textField = null;
	private JButton arrowButton = null;
	private JButton dialogButton = null;	
	private ThreeSectionLayout layout = null;
	
	/* 以下为static实现 */
	public static final RendererDict INSTANCE = new RendererDict(false);
	/**
	 * Built with minSize true, so its layout uses 2-pixel margins on every side. INSTANCE is built
	 * with false and keeps the layout's own margins.
	 */
	public static final RendererDict INSTANCE_CELL = new RendererDict(true);
	
	/**
	 * Static fields are assigned in textual order, so these run only after both instances exist.
	 * DEFAULT_FONT is read from the inner text field, not from the component.
	 */
	public static Color DEFAULT_BACKGROUND = INSTANCE.getBackground();
	public static Color DEFAULT_FOREGROUND = INSTANCE.getForeground();
	public static Font DEFAULT_FONT = INSTANCE.textField.getFont();
	
	/**
	 * The text field is created and added before the App.canPaint() check. When the check fails,
	 * arrowButton, dialogButton and layout all stay null.
	 */
	private RendererDict(boolean minSize){
		super();
		
		textField = new JYIGOTextField();
		add(this.textField);
		
		if (App.canPaint() == false) {
			return;
		}
		
		arrowButton = new WindowsArrowButton(SwingConstants.SOUTH);
		arrowButton.setName("ComboBox.arrowButton");
		arrowButton.setRequestFocusEnabled(false);
		arrowButton.setBorderPainted(false);
		arrowButton.setContentAreaFilled(true);
		arrowButton.resetKeyboardActions();
		arrowButton.setInheritsPopupMenu(true);
		add(this.arrowButton);		
		//------------------------------------------------
		this.dialogButton = new JButton("...");
		// Gives the "..." button the arrow button's current preferred size, so both side sections
		// ask for the same size.
		this.dialogButton.setPreferredSize(this.arrowButton.getPreferredSize());
		add(this.dialogButton);
		
		this.layout = new ThreeSectionLayout(this, true,true);		
		
		if (minSize){
			this.layout.leftMargin = 2;
			this.layout.topMargin = 2;
			this.layout.rightMargin = 2;
			this.layout.bottomMargin = 2;
		}
		
		// The left section holds the arrow and the right section holds the dialog button.
		// leftEnabled and rightEnabled switch these two sections.
		this.layout.setMainComponent(this.textField);
		this.layout.setLeftComponent(this.arrowButton);
		this.layout.setRightComponent(this.dialogButton);
		
		this.setLayout(layout);
	}
	
	@Override
	public void setBorder(Border border) {
		super.setBorder(border);
		this.doLayout();
	}
	
	@Override
	public void setBackground(Color value){
		super.setBackground(value);
		// textField is still null while the superclass constructor runs, so a colour set then
		// reaches only the component itself.
		if(this.textField!=null){
			this.textField.setBackground(value);
		}
	}
	
	@Override
	public void setFont(Font value){
		super.setFont(value);
		// A null font is applied to the component but not to the text field, which keeps its
		// previous font.
		if (value != null) {
			this.textField.setFont(value);
		}
	}
	
	public final void setDictStyle(EDictionaryStyle style)
	{
		if (App.canPaint() == false) {
			return;
		}
		// BrowseArrowVisible shows both buttons, BrowseVisible shows only the dialog button and
		// ArrowVisible shows only the arrow. Any other value leaves both flags unchanged.
		int value = style.get();
		 if(value == EDictionaryStyle.vtConstBrowseArrowVisible){
			this.layout.rightEnabled = true;
			this.layout.leftEnabled = true;
		}else if(value == EDictionaryStyle.vtConstBrowseVisible){
			this.layout.rightEnabled = true;
			this.layout.leftEnabled = false;
		}else if (value == EDictionaryStyle.vtConstArrowVisible)
		{
			this.layout.rightEnabled = false;
			this.layout.leftEnabled = true;
		}		
	}

	@Override
	public void setForeground(Color value){
		super.setForeground(value);
		if(this.textField!=null){
			this.textField.setForeground(value);
		}
	}
	
	@Override
	public Color getForeground() {		
		// Until the constructor assigns textField, the default foreground is returned
		if (this.textField == null) {
			return DEFAULT_FOREGROUND;
		}
		
		return this.textField.getForeground();
	}
	
	/**
	 * Sets only the arrow section's flag, as setEditable does for the dialog section. Neither
	 * method lays the component out again; setBounds and setBorder are the calls here that run
	 * doLayout.
	 */
	public final void setPopupEnabled(boolean value){
		if (App.canPaint() == false) {
			return;
		}
		
		if(this.layout != null){
			this.layout.leftEnabled = value;
		}		
	}
	
	public final void setEditable(boolean value){
		if (App.canPaint() == false) {
			return;
		}
		
		if(this.layout != null){
			this.layout.rightEnabled = value;
		}		
	}
	
	@Override
	public void doLayout(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.doLayout();
	}
	
	@Override
	public void setUI(ComponentUI ui){
		if (App.canPaint() == false) {
			return;
		}
		
		super.setUI(ui);
	}
	
	@Override
	public void updateUI(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.updateUI();
	}
	@Override
	public void validate(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.validate();
	}
	
	@Override
	public void repaint(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.repaint();
	}
	
	@Override
	public void paint(Graphics g){
		if (App.canPaint() == false) {
			return;
		}
		super.paint(g);
		if (this.paintEnabled) {
			CornerMarkerPainter.instance.paintCorner(g, this.getBounds(),
					this.paintMode);
		}
	}
	
	@Override
	public void setBounds(int x,int y,int width,int height){
		super.setBounds(x, y ,width ,height);    
		// Lays the sections out right after every resize, without waiting for validation.
		this.doLayout();
	}
	
	public final void setPaintOptions(boolean paintEnabled,int paintMode){
		this.paintEnabled = paintEnabled;
		this.paintMode = paintMode;
	}
	
	public final void setDisplayText(String value){
		this.textField.setText(value);
	}
	
	public final JTextField getTextField(){
		return this.textField;
	}

	public final int  getPreferredWidth(){
		if (App.canPaint() == false) {
			return 0;
		}
		
		// Counts the two button sections only, not the text field. Because the dialog button
		// copied the arrow's preferred size, an arrow 17 pixels wide gives 34. The method returns
		// 0 when the buttons were never created.
		return this.arrowButton.getPreferredSize().width + this.dialogButton.getPreferredSize().width;
	}
}
