/*
 * Draws an ellipse shape for a diagram editor, with a progress-style filled arc, multi-line label
 * text placed by alignment codes, an optional description and selection markers. draw normalizes
 * the start and end points into a bounding rectangle kept in fields. getHandleRectangles and
 * getHandle read those fields, so the handles match the last painted geometry. setFillColor
 * switches the arc between a full fill and a partial one.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import sun.font.FontDesignMetrics;

public final class CircleShape extends BaseShape
{
  private int rectx;
  private int recty;
  private int rectwidth;
  private int rectheight;
  private int textx;
  private int texty;
  private int countChinese;
  private boolean flagInner;
  
  public CircleShape(Color columnNameColor, Color fillColor, Color lineColor, Stroke stroke, int startx, int starty)
  {
    // The label loop below reads this.text, so it must be non-null once the base constructor
    // returns.
    super(columnNameColor, fillColor, lineColor, stroke, startx, starty);
    this.countChinese = 0;
    this.flagInner = false;
    
    settype("圆形");
    
    // count the CJK ideographs of the label
    for (int i = 0; i < this.text.length(); i++) {
      if ((this.text.charAt(i) >= 19968) && (this.text.charAt(i) <= 40869)) {
        this.countChinese += 1;
      }
    }
  }
  
  public CircleShape(Color columnNameColor, Color fillColor, Color lineColor, Stroke stroke, int startx, int starty, int endx, int endy)
  {
    super(columnNameColor, fillColor, lineColor, stroke, startx, starty, endx, endy);
    this.countChinese = 0;
    this.flagInner = false;
    
    settype("圆形");
    
    // count the CJK ideographs of the label
    for (int i = 0; i < this.text.length(); i++) {
      if ((this.text.charAt(i) >= 19968) && (this.text.charAt(i) <= 40869)) {
        this.countChinese += 1;
      }
    }
  }
  
  public CircleShape() {}
  
  @Override
  public final void draw(Graphics2D g)
  {
    if (this.flagG) {
      return;
    }
    
    // Start and end may come in any order. The smaller coordinate becomes the corner and the
    // difference the size, so dragging up or left still gives a non-negative width and height.
    if (this.startX > this.endX)
    {
      this.rectx = this.endX;
      this.rectwidth = (this.startX - this.endX);
    }
    else
    {
      this.rectx = this.startX;
      this.rectwidth = (this.endX - this.startX);
    }
    if (this.startY > this.endY)
    {
      this.recty = this.endY;
      this.rectheight = (this.startY - this.endY);
    }
    else
    {
      this.recty = this.startY;
      this.rectheight = (this.endY - this.startY);
    }
    
    // Later colors override earlier ones: a hover color wins over a shadow color, which wins over
    // the fill color.
    g.setColor(this.fillColor);
    
    if (this.shadowColor != null) {
      g.setColor(this.shadowColor);
    }
    
    if (this.hoverColor != null) {
      g.setColor(this.hoverColor);
    }
    
    g.fillOval(this.rectx, this.recty, this.rectwidth, this.rectheight);
    if ((this.hidden) || (this.flagH))
    {
      g.setColor(this.textColor);
      if (this.flagInner) {
        g.fillArc(this.rectx, this.recty, this.rectwidth, this.rectheight, 90, -360);
      } else {
        // The arc starts at 12 o'clock, and a negative extent runs clockwise. With mode 25 the
        // extent is -90, a quarter of the ellipse.
        g.fillArc(this.rectx, this.recty, this.rectwidth, this.rectheight, 90, -360 * mode / 100);
      }
    }
    
    g.setColor(this.borderColor);
    g.setStroke(this.stroke);
    
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    
    g.drawOval(this.rectx, this.recty, this.rectwidth, this.rectheight);
    
    g.setColor(this.lineColor);
    g.setFont(this.font);
    
    String[] strTemp = this.text.split("\n");
    // split drops trailing empty strings, so text made only of newlines yields an empty array. The
    // single empty line keeps strTemp[0] valid below.
    if (strTemp.length == 0) {
      strTemp = new String[] { "" };
    }
    int maxlen = 0;
    
    FontMetrics fm = FontDesignMetrics.getMetrics(this.font);
    
    maxlen = fm.stringWidth(strTemp[0]);
    for (int i = 0; i < strTemp.length; i++) {
      if (fm.stringWidth(strTemp[i]) > maxlen) {
        maxlen = fm.stringWidth(strTemp[i]);
      }
    }
    int fontheight = fm.getHeight();
    double center = strTemp.length / 2.0D;
    // Horizontal code: 0 centers the widest line, 1 and 2 align to the left and right edges inside
    // the box, 4 starts right of the box and 3 ends left of it. Any other value keeps the position
    // from the previous draw.
    switch (this.minX)
    {
    case 0: 
      this.textx = (this.rectx + this.rectwidth / 2 - maxlen / 2);
      
      break;
    case 1: 
      this.textx = this.rectx;
      
      break;
    case 2: 
      this.textx = (this.rectx + this.rectwidth - maxlen);
      
      break;
    case 4: 
      this.textx = (this.rectx + this.rectwidth);
      
      break;
    case 3: 
      this.textx = (this.rectx - maxlen);
    }
    
    // Vertical code: 1 and 2 put the baseline near the top and bottom inside the box, 0 near the
    // middle, 4 one line below the box and 3 half a line above it.
    switch (this.minY)
    {
    case 1: 
      this.texty = (this.recty + this.font.getSize());
      
      break;
    case 2: 
      this.texty = (this.recty + this.rectheight - this.font.getSize() / 3);
      
      break;
    case 0: 
      this.texty = (this.recty + this.rectheight / 2 + this.font.getSize() / 3);
      
      break;
    case 4: 
      this.texty = (this.recty + this.rectheight + fontheight);
      
      break;
    case 3: 
      this.texty = (this.recty - fontheight / 2);
    }
    
    for (int i = 0; i < strTemp.length; i++)
    {
      int dy = 0;
      if (this.minY == 0) {
        // Centered block: with three lines center is 1.5, so the lines sit -1, 0 and +1 line
        // heights from texty.
        dy = this.texty + (int)((i - center + 0.5D) * fontheight);
      } else if ((this.minY == 1) || (this.minY == 4)) {
        dy = this.texty + i * fontheight;
      } else {
        // The bottom and above-box codes stack upward so the last line sits on texty. Two lines
        // get offsets -1 and 0.
        dy = this.texty + (i - strTemp.length + 1) * fontheight;
      }
      g.drawString(strTemp[i], this.textx, dy);
    }
    if (this.description != null)
    {
      int len = fm.stringWidth(this.description);
      
      g.setColor(this.lineColor);
      g.setFont(this.font);
      

      // The description is centered horizontally on the bottom baseline, and this overwrites
      // texty.
      this.texty = (this.recty + this.rectheight - this.font.getSize() / 3);
      
      g.drawString(this.description, this.rectx + this.rectwidth / 2 - len / 2, this.texty);
    }
    
    // The current-row value picks the selection style: 1 shows the eight resize squares, 0 a
    // dashed ellipse 3 pixels outside the shape.
    if ((this.selected) && (GeometryUtil.currentRow == 1))
    {
      Rectangle[] b = getHandleRectangles();
      for (int i = 0; i < b.length; i++)
      {
        g.setColor(Color.black);
        g.setStroke(new BasicStroke(1.0F));
        g.drawRect(b[i].x, b[i].y, b[i].width, b[i].height);
      }
    }
    
    if ((this.selected) && (GeometryUtil.currentRow == 0))
    {
      g.setColor(Color.black);
      
      float[] dash = new float[1];
      dash[0] = 5.0F;
      


      g.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, dash, 0.0F));
      
      g.drawOval(this.rectx - 3, this.recty - 3, this.rectwidth + 6, this.rectheight + 6);
    }
  }
  
  @Override
  public final Rectangle[] getHandleRectangles()
  {
    // Eight 6x6 squares inside the last drawn bounding rectangle. Indices 0 to 2 run along the top
    // from left to right, 3 and 4 sit at mid-height on the left and right, and 5 to 7 run along
    // the bottom.
    Rectangle[] b = new Rectangle[8];
    


    b[0] = new Rectangle(this.rectx, this.recty, 6, 6);
    


    b[1] = new Rectangle(this.rectx + (this.rectwidth / 2 - 3), this.recty, 6, 6);
    


    b[2] = new Rectangle(this.rectx + (this.rectwidth - 6), this.recty, 6, 6);
    


    b[3] = new Rectangle(this.rectx, this.recty + (this.rectheight / 2 - 3), 6, 6);
    


    b[4] = new Rectangle(this.rectx + (this.rectwidth - 6), this.recty + (this.rectheight / 2 - 3), 6, 6);
    


    b[5] = new Rectangle(this.rectx, this.recty + (this.rectheight - 6), 6, 6);
    


    b[6] = new Rectangle(this.rectx + (this.rectwidth / 2 - 3), this.recty + (this.rectheight - 6), 6, 6);
    


    b[7] = new Rectangle(this.rectx + (this.rectwidth - 6), this.recty + (this.rectheight - 6), 6, 6);
    


    return b;
  }
  
  @Override
  public final int getHandle(Point p)
  {
    // Returns the lowest index whose square contains the point, or -1 when none does.
    Rectangle[] b = getHandleRectangles();
    for (int i = 0; i < b.length; i++) {
      if (b[i].contains(p)) {
        return i;
      }
    }
    return -1;
  }
  
  @Override
  public final void setFillColor(boolean inner)
  {
    this.flagInner = inner;
  }
}
