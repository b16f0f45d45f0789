/*
 * Draws one data field as a rectangular node on a designer canvas, with the field text, selection
 * shading, a lock icon when the field is not modifiable, and an optional hint. setDataField sets
 * the display text that both getTextWidth and paint use, so the width reported for layout matches
 * the drawn string. Incoming and outgoing EntityConnection edges are kept in two lists without
 * duplicates. The FieldModify property exists only for a node built with index 1; any other index
 * reads as modifiable.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.datamap.designer.IEntityDrawAspect;
import com.vellelia.myerp.datamap.designer.data.IEntityDataField;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import sun.font.FontDesignMetrics;

public final class BillFieldNode extends FormControl {
	/**
	 * Stays empty until a non-null data field is set, and an empty value is what makes paint show
	 * the hint.
	 */
	private String displayText = "";

	public IEntityDataField dataField;
	
	public boolean showHint = false;

	public ArrayList inLinks = null;

	public ArrayList outLinks = null;

	public boolean highlighted = false;

	/**
	 * The index is set first because only index 1 gets the FieldModify property, which starts as
	 * true.
	 */
	public BillFieldNode(IEntityDataField dataField, int index) {
		this.setIndex(index);
		this.inLinks = new ArrayList();
		this.outLinks = new ArrayList();		
		this.setDataField(dataField);
		if(index ==1){
			this.initProperties(new Object[][] {{"FieldModify", true}});					
		}
	}

	/**
	 * A null field leaves key, caption and text unchanged. Otherwise a null caption gives the key
	 * alone, and a caption gives caption, space, key: caption Amount with key amt gives "Amount
	 * amt".
	 */
	public final void setDataField(IEntityDataField ed) {
		this.dataField = ed;
		if (ed != null) {
			this.setKey(ed.getKey());
			this.setCaption(ed.getCaption());
			if (ed.getCaption()==null){
				this.displayText = ed.getKey();
			}else{		
				this.displayText = ed.getCaption() + " " + ed.getKey();
			}
		}
	}
	
	public final void setFieldModify(boolean fieldModify){
		if(this.index == 1){
			this.setPropertyValue("FieldModify",fieldModify);
		}
	}
	
	/**
	 * Any index other than 1 returns true. For index 1 the stored property goes through
	 * VariantConvertor.toBoolean.
	 */
	public final boolean getFieldModify(){
		boolean fielModify = true;
		if(this.index == 1){
			Object value = this.getPropertyValue("FieldModify");
			fielModify = VariantConvertor.toBoolean(value);
		}
		return fielModify;
	}

	/**
	 * Null edges are skipped, and so are edges equal to one already in the list.
	 */
	public final void addInLink(EntityConnection edge) {
		if (edge != null && !this.inLinks.contains(edge)) {
			this.inLinks.add(edge);
		}
	}

	public final void addOutLink(EntityConnection edge) {
		if (edge != null && !this.outLinks.contains(edge)) {
			this.outLinks.add(edge);
		}
	}

	/**
	 * The extra 10 pixels leave room for the 5-pixel left inset used in paint. For example, text
	 * 60 pixels wide gives 70.
	 */
	public final int getTextWidth() {
		FontDesignMetrics fm = FontDesignMetrics
				.getMetrics(this.textFont);
		return fm.stringWidth(this.displayText) + 10;
	}

	public final void paint(Graphics2D g2d, IEntityDrawAspect drawAspect,
			boolean selected) {
		Font oldFont = g2d.getFont();
		g2d.setFont(this.textFont);

		Color oldColor = g2d.getColor();
		g2d.setColor(defaultColor);
		// The fills are layered in order: base colour, then the shade for the globally selected
		// control, then the selection shade. When more than one applies, the last one covers the
		// others.
		g2d.fillRect(x, y, width, height);
		if (FormControl.selectedControl == this) {
			g2d.setColor(ColorUtil.parseColor("bb,ae,e0"));
			g2d.fillRect(x, y, width, height);
		}
		if (selected) {
			g2d.setColor(ColorUtil.parseColor("88,ad,df"));
			g2d.fillRect(x, y, width, height);
		}
		g2d.setColor(oldColor);
		g2d.drawRect(x, y, width, height);
		
		FontDesignMetrics fm = FontDesignMetrics.getMetrics(g2d.getFont());
		// The text band starts at the top edge and is one line height plus 10 tall, not the full
		// node height.
		int textHeight = fm.getHeight() + 10;
		// A field flagged as not existing is drawn in red. The entry colour is restored right
		// after the text.
		if (this.dataField != null && this.dataField.isNotExist()) {
			g2d.setColor(Color.red);
		}
		TextRendererHelper.drawTextWithEllipsis(g2d, g2d.getFont(), this.displayText, this.x + 5, this.y, this.width, textHeight, 1, 3);		
		g2d.setColor(oldColor);
		g2d.setFont(oldFont);
		

		try {
			// The lock icon is read from resources on every paint and placed 15 pixels left of the
			// right edge. If the read fails, a stack trace is printed and painting goes on.
			if(!getFieldModify()){
				g2d.drawImage(ImageIO.read(ResourceUtil.class.getResource("lock.png")), this.x + this.width - 15,this.y + 7, null);
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (selected) {
			ResizeHandles2 sizeHandles = drawAspect.getRectTracker();
			sizeHandles.layoutHandles(this.x, this.y, this.width, this.height);
		}
		
		if(this.showHint) {
			Color color = g2d.getColor();
			// The hint text depends on whether the parent is a FeedbackTableNode, and if so
			// whether that parent's index is -1. Index -1 also switches the colour to black. The
			// hint is right-aligned to the node's right edge, one line height below the top.
			if(this.displayText.isEmpty()) {
				String hint = "表内添加字段";
				g2d.setColor(Color.LIGHT_GRAY);
				if(this.getParent() instanceof FeedbackTableNode) {
					hint = "单据内添加字段";
					g2d.setColor(Color.LIGHT_GRAY);
					if(this.getParent().getIndex() == -1) {
						hint = "添加反填表单";
						g2d.setColor(Color.black);
					}
				}
				FontMetrics fm2 = (FontMetrics)FontDesignMetrics.getMetrics(g2d.getFont());
				int width = fm2.stringWidth(hint);
				int h = fm2.getHeight();
				g2d.drawString(hint, this.x + this.width - width, this.y + h);
			}
			g2d.setColor(color);
		}
	}

	@Override
	public final FormControl getChildAt(int x, int y) {
		Point p = new Point(x, y);
		return this.contains(p) ? this : null;		
	}
}
