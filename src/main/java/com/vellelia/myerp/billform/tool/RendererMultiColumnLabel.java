/*
 * Paints a header cell split into wedges that fan out from the top-left corner, where each
 * columnRatios entry is an angle span. A black line marks every wedge boundary except the last,
 * and each column's text is drawn rotated to its wedge's start angle. Only the border, lines and
 * texts are drawn, not the label's own painting. setColumnRatios must be called first, because it
 * allocates the array that setColumnTexts fills.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;

@SuppressWarnings("serial")
public class RendererMultiColumnLabel extends JYIGOLabel {
	
	private CornerMarkerPainter painter = null; 
	private String[] columnTexts = null; //各列显示的文本
	private Double[] columnRatios = null; //各列对应的角度跨度（度）
	
	/**
	 * Position of each text in the rotated coordinate space, measured from the top-left corner.
	 */
	private static int textOffsetX = 25;
	private static int textOffsetY = 12;
	
	public static final RendererMultiColumnLabel INSTANCE = new RendererMultiColumnLabel();
	
	public static Font DEFAULT_FONT;
	
	static {
		INSTANCE.getBackground();
		INSTANCE.getForeground();
		DEFAULT_FONT = INSTANCE.getFont();
	}
    
	public RendererMultiColumnLabel() {
		this.setText("test");
	}
	
	@Override
	public void paint(Graphics g) {
		if (App.canPaint() == false) {
			return;
		}
		Dimension renderDize = this.getSize();
		Border border = this.getBorder();
		//先绘制边框
		if(border != null){
			border.paintBorder(this, g, 0, 0,renderDize.width, renderDize.height);
		}
		
		if(this.columnRatios != null){
			Graphics2D g2D = (Graphics2D)g;
			int fragmentCount = this.columnRatios.length;
			int height = renderDize.height;
			int width = renderDize.width;
			double currentAngle = 0.0d;
			double oldAngle = 0.0d;
			Double temp = 0.0d;
			for(int i = 0;i < fragmentCount;i++){
				oldAngle = this.degreesToRadians(currentAngle);
				currentAngle += this.columnRatios[i];
				int endWith = 0;
				int endHeight = 0; 
				double newAngle = this.degreesToRadians(currentAngle);
				if(i != fragmentCount - 1){ //最后一个不再绘制
					// The line first aims at the bottom edge, at x = height / tan(a); height 40
					// and a = 45 give x 40. If x passes the width, the end moves to the right edge
					// at y = width / tan(90 - a). For example, width 100, height 40 and a = 20
					// give x near 110, so the line ends at (100, 36).
					temp = height/Math.tan(newAngle); //当前点与y轴垂直线交点，与宽度度比较
					if(temp > width){  //超出宽度，终点落在右边框上
						endWith = width;
						temp = width/Math.tan(this.degreesToRadians(90.0d - currentAngle));
						endHeight = temp.intValue();
					}else{
						endWith = temp.intValue();
						endHeight = height;
					}
					
					g.setColor(Color.black);
					g.drawLine(0, 0, endWith, endHeight);	
				}
				
				if(this.columnTexts != null && i < this.columnTexts.length){
					String text = this.columnTexts[i];
					if(!StringUtil.isBlankOrNull(text)){
						// Rotating by the start angle lays the text along the wedge's first
						// boundary. The rotation is undone at once so later lines and texts use
						// unrotated coordinates.
						g2D.rotate(oldAngle);
						g2D.drawString(text, textOffsetX, textOffsetY);
						g2D.rotate(-oldAngle);
					}					
				}
			}
		}
	}
	
	private static double degreesToRadians(double degrees){
		return degrees / 180 * Math.PI;
	}
	
	public final void setColumnTexts(String[] columnTexts){
		if(this.columnRatios == null || this.columnRatios.length == 0){
			return;
		}
		
		int ratiosLength = this.columnRatios.length;
		// Copies up to the shorter of the two lengths; extra texts are dropped and missing ones
		// stay null.
		for(int i = 0; i < ratiosLength && i < columnTexts.length; i++){
			this.columnTexts[i] = columnTexts[i];
		}
	}
	
	public final void setColumnRatios(Double[] columnRatios){
		this.columnRatios = columnRatios;
		// The fresh array discards any texts set for earlier ratios.
		this.columnTexts = new String[this.columnRatios.length];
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
	public void doLayout(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.doLayout();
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
}
