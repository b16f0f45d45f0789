/*
 * Abstract base for drawable diagram shapes, holding the geometry, colours, stroke, font, text
 * fields and state flags that every subclass shares. A shape's box is the two corners (startX,
 * startY) and (endX, endY), which may be in either order, so hit-testing and sizing normalise them
 * with min, max or abs. Mouse editing runs in two steps: beginDrag or processCursorEvent records
 * lastPoint, then each dragCursorEvent call moves coordinates by the offset from lastPoint and
 * advances it. The type string set by settype selects special handling in contain, getWidth and
 * getHeight, which cast this to TemplatePolygonElement, PolygonShape or LineShape2.
 */
package unnamed;

import com.vellelia.myerp.presentation.plan.models.IShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public abstract class BaseShape implements IShape {
   /**
    * Type name compared against fixed strings in contain, getWidth and getHeight; it must match
    * the subclass, because each of those branches casts this to that subclass.
    */
   private String shapeType = "";
   public String text = "";
   public String alias = "";
   public String tag = "";
   public String description = "";
   public String label = "";
   public String note = "";
   public String unit = "";
   private String textFormula = "";
   public Color borderColor;
   public Color fillColor;
   public Color shadowColor;
   public Color hoverColor;
   public Color lineColor;
   public Color textColor;
   public Stroke stroke;
   public int startX;
   public int startY;
   public int endX;
   public int endY;
   public int minX;
   public int minY;
   public int mode;
   public Boolean selected;
   public Boolean hidden;
   public Boolean locked;
   public int zOrder;
   /**
    * Mouse position at the previous drag step; most dragCursorEvent branches read it without a
    * null check, so beginDrag or processCursorEvent must run first.
    */
   public Point lastPoint;
   public Point currentPoint;
   public Font font;
   /**
    * Angle that handle 15 grows by horizontal mouse movement; the running sum itself is not
    * wrapped into 0 to 360.
    */
   public double rotation;
   public int handleIndex;
   public Object[][] data;
   public boolean flagF;
   public boolean flagG;
   public boolean flagH;
   /**
    * Set by beginDrag and starts at -1; handle 17 uses it as the vertex index into basePolygon,
    * and handle 18 treats 0 as the line's start point and 1 as its end point.
    */
   public int dragHandle;

   /**
    * Defaults are assigned first and then the given colours and stroke overwrite them; both
    * corners start at (x, y), so the shape has zero size until it is dragged or resized.
    */
   protected BaseShape(Color borderColor, Color fillColor, Color lineColor, Stroke stroke, int x, int y) {
      this.borderColor = Color.black;
      this.fillColor = Color.white;
      this.shadowColor = null;
      this.hoverColor = null;
      this.lineColor = Color.black;
      this.textColor = new Color(Integer.parseInt("6ea8cd", 16));
      this.stroke = new BasicStroke(2.0F);
      this.mode = 0;
      this.selected = Boolean.FALSE;
      this.hidden = Boolean.FALSE;
      this.locked = Boolean.FALSE;
      this.zOrder = 0;
      this.font = new Font("微软雅黑", Font.PLAIN, 12);
      this.rotation = 0.0D;
      this.handleIndex = -1;
      this.flagF = false;
      this.flagG = false;
      this.flagH = false;
      this.dragHandle = -1;
      this.borderColor = borderColor;
      this.fillColor = fillColor;
      this.lineColor = lineColor;
      this.stroke = stroke;
      this.endX = x;
      this.startX = x;
      this.endY = y;
      this.startY = y;
      this.minX = 0;
      this.minY = 0;
   }

   /**
    * Same defaults, but the end corner is offset from (x, y) by width and height, e.g. x=10, y=20,
    * width=30, height=40 gives corners (10,20) and (40,60).
    */
   protected BaseShape(Color borderColor, Color fillColor, Color lineColor, Stroke stroke, int x, int y, int width, int height) {
      this.borderColor = Color.black;
      this.fillColor = Color.white;
      this.shadowColor = null;
      this.hoverColor = null;
      this.lineColor = Color.black;
      this.textColor = new Color(Integer.parseInt("6ea8cd", 16));
      this.stroke = new BasicStroke(2.0F);
      this.mode = 0;
      this.selected = Boolean.FALSE;
      this.hidden = Boolean.FALSE;
      this.locked = Boolean.FALSE;
      this.zOrder = 0;
      this.font = new Font("微软雅黑", Font.PLAIN, 12);
      this.rotation = 0.0D;
      this.handleIndex = -1;
      this.flagF = false;
      this.flagG = false;
      this.flagH = false;
      this.dragHandle = -1;
      this.borderColor = borderColor;
      this.fillColor = fillColor;
      this.lineColor = lineColor;
      this.stroke = stroke;
      this.startX = x;
      this.startY = y;
      this.endX = x + width;
      this.endY = y + height;
      this.minX = 0;
      this.minY = 0;
   }

   /**
    * Keeps the default black border and line, white fill and 2-pixel stroke, and places both
    * corners at (x, y).
    */
   protected BaseShape(int x, int y) {
      this.borderColor = Color.black;
      this.fillColor = Color.white;
      this.shadowColor = null;
      this.hoverColor = null;
      this.lineColor = Color.black;
      this.textColor = new Color(Integer.parseInt("6ea8cd", 16));
      this.stroke = new BasicStroke(2.0F);
      this.mode = 0;
      this.selected = Boolean.FALSE;
      this.hidden = Boolean.FALSE;
      this.locked = Boolean.FALSE;
      this.zOrder = 0;
      this.font = new Font("微软雅黑", Font.PLAIN, 12);
      this.rotation = 0.0D;
      this.handleIndex = -1;
      this.flagF = false;
      this.flagG = false;
      this.flagH = false;
      this.dragHandle = -1;
      this.endX = x;
      this.startX = x;
      this.endY = y;
      this.startY = y;
   }

   /**
    * Only the defaults are set; all four corner coordinates keep Java's default of 0.
    */
   protected BaseShape() {
      this.borderColor = Color.black;
      this.fillColor = Color.white;
      this.shadowColor = null;
      this.hoverColor = null;
      this.lineColor = Color.black;
      this.textColor = new Color(Integer.parseInt("6ea8cd", 16));
      this.stroke = new BasicStroke(2.0F);
      this.mode = 0;
      this.selected = Boolean.FALSE;
      this.hidden = Boolean.FALSE;
      this.locked = Boolean.FALSE;
      this.zOrder = 0;
      this.font = new Font("微软雅黑", Font.PLAIN, 12);
      this.rotation = 0.0D;
      this.handleIndex = -1;
      this.flagF = false;
      this.flagG = false;
      this.flagH = false;
      this.dragHandle = -1;
   }

   /**
    * Takes red from bits 16 to 23, green from 8 to 15 and blue from 0 to 7 and drops any alpha
    * byte, e.g. 0xFF8000 gives (255, 128, 0); the other three colour setters work the same way.
    */
   public final void setBorderColor(int rgb) {
      this.borderColor = new Color(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
   }

   public final void setFillColor2(int rgb) {
      this.fillColor = new Color(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
   }

   public final void setLineColor(int rgb) {
      this.lineColor = new Color(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
   }

   public final void setTextColor(int rgb) {
      this.textColor = new Color(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
   }

   /**
    * Starts a drag by recording the press point that the first dragCursorEvent step measures from,
    * and the vertex or endpoint index that handles 17 and 18 use.
    */
   public final void beginDrag(MouseEvent event, int handle) {
      this.lastPoint = event.getPoint();
      this.dragHandle = handle;
   }

   /**
    * Only refreshes lastPoint, so the next drag step measures its offset from this position.
    */
   @Override
   public void processCursorEvent(MouseEvent event) {
      this.lastPoint = event.getPoint();
   }

   @Override
   public void setTAG(String tag) {
      this.tag = tag;
   }

   @Override
   public String getTAG() {
      return this.tag;
   }

   public final void setNote(String note) {
      this.note = note;
   }

   public final String getNote() {
      return this.note;
   }

   public final void setZOrder(int zOrder) {
      this.zOrder = zOrder;
   }

   public final int getZOrder() {
      return this.zOrder;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   public final String getLabel() {
      return this.label;
   }

   @Override
   public boolean isSelected() {
      return this.selected;
   }

   public final void setUnit(String unit) {
      this.unit = unit;
   }

   public final String getUnit() {
      return this.unit;
   }

   /**
    * Converts the hidden flag to 1 or 0; getLockedValue does the same for locked.
    */
   public final int getHiddenValue() {
      int value = 0;
      if (this.hidden) {
         value = 1;
      }

      return value;
   }

   public final int getLockedValue() {
      int value = 0;
      if (this.locked) {
         value = 1;
      }

      return value;
   }

   public final boolean setLocked(boolean locked) {
      this.locked = locked;
      return this.locked;
   }

   /**
    * Stores mode and marks the shape hidden, always returning true; unhide clears the flag and
    * returns false.
    */
   public final boolean hideWithMode(boolean flag, int mode) {
      this.mode = mode;
      return this.hidden = true;
   }

   public final boolean setHideWithMode(boolean flag, int mode) {
      return hideWithMode(flag, mode);
   }

   public final boolean unhide(boolean flag) {
      return this.hidden = false;
   }

   @Override
   public boolean setselect(boolean selected) {
      this.selected = selected;
      return this.selected;
   }

   /**
    * Hit-test whose tolerance depends on the type string: box shapes exclude their edges, polygons
    * get a 6-pixel margin and lines a 3-pixel distance.
    */
   @Override
   public boolean contain(Point point) {
      Point topLeft;
      Point bottomRight;
      // Template polygons test strictly inside the bounding box held by topLeft and bottomRight,
      // with no margin.
      if (this.shapeType.equals("模板多边形")) {
         topLeft = ((TemplatePolygonElement)this).topLeft;
         bottomRight = ((TemplatePolygonElement)this).bottomRight;
         if (point.x > topLeft.x && point.x < bottomRight.x && point.y > topLeft.y && point.y < bottomRight.y) {
            return true;
         }

         return false;
      } else if (this.shapeType.equals("多边形")) {
         topLeft = ((PolygonShape)this).topLeft;
         bottomRight = ((PolygonShape)this).bottomRight;
         if (point.x > topLeft.x - 6 && point.x < bottomRight.x + 6 && point.y > topLeft.y - 6 && point.y < bottomRight.y + 6) {
            return true;
         }

         return false;
      } else if (this.shapeType.equals("直线")) {
         return ((LineShape2)this).line.ptSegDist(point) <= 3.0D;
      } else {
         // Other shapes normalise the corners so their order does not matter, and points on the
         // edge are outside, e.g. corners (10,10) and (0,0) contain (5,5) but not (10,5).
         return point.x > Math.min(this.startX, this.endX) && point.x < Math.max(this.startX, this.endX) && point.y > Math.min(this.startY, this.endY) && point.y < Math.max(this.startY, this.endY);
      }
   }

   @Override
   public void settype(String type) {
      this.shapeType = type;
   }

   @Override
   public String gettype() {
      return this.shapeType;
   }

   /**
    * Template polygons use their bounding box when both corners exist, otherwise baseWidth
    * truncated to int; every other shape uses the absolute corner distance. getHeight mirrors this
    * for y.
    */
   @Override
   public int getWidth() {
      return this.gettype().equals("模板多边形") ? (((TemplatePolygonElement)this).topLeft != null && ((TemplatePolygonElement)this).bottomRight != null ? ((TemplatePolygonElement)this).bottomRight.x - ((TemplatePolygonElement)this).topLeft.x : (int)((TemplatePolygonElement)this).baseWidth) : Math.abs(this.startX - this.endX);
   }

   @Override
   public int getHeight() {
      return this.gettype().equals("模板多边形") ? (((TemplatePolygonElement)this).topLeft != null && ((TemplatePolygonElement)this).bottomRight != null ? ((TemplatePolygonElement)this).bottomRight.y - ((TemplatePolygonElement)this).topLeft.y : (int)((TemplatePolygonElement)this).baseHeight) : Math.abs(this.startY - this.endY);
   }

   /**
    * Moves only the end corner relative to the start, so width 20 with startX 5 gives endX 25, and
    * a negative width puts the end left of the start; SetHeigth does the same for y.
    */
   @Override
   public void setWidth(int width) {
      this.endX = this.startX + width;
   }

   @Override
   public void SetHeigth(int height) {
      this.endY = this.startY + height;
   }

   @Override
   public void setTextFormula(String textFormula) {
      this.textFormula = textFormula;
   }

   @Override
   public String getTextFormula() {
      return this.textFormula;
   }

   @Override
   public void setText(String text) {
      this.text = text;
   }

   public final String setDescription(String description) {
      return this.description = description;
   }

   public final void setAlias(String alias) {
      this.alias = alias;
   }

   /**
    * Returns the last width in 1 to 10 whose hash code matches, or 0 if none does, e.g. a stroke
    * made as new BasicStroke(2.0F) yields 2.
    */
   @Override
   public int getStroke() {
      int width = 0;

      // find the stroke width from 1 to 10 whose BasicStroke matches the current stroke
      for(int candidate = 1; candidate <= 10; ++candidate) {
         BasicStroke candidateStroke = new BasicStroke((float)candidate);
         if (this.stroke.hashCode() == candidateStroke.hashCode()) {
            width = candidate;
         }
      }

      return width;
   }

   /**
    * Applies one drag step for the given handle code; most branches add the mouse offset from
    * lastPoint to some coordinates and then move lastPoint forward, so the same movement is never
    * applied twice.
    */
   @Override
   public void dragCursorEvent(MouseEvent event, int handle) {
      // Handle 2 moves the whole shape by shifting both corners by the same offset, and does
      // nothing until lastPoint exists.
      if (handle == 2) {
         if (this.lastPoint != null) {
            this.currentPoint = event.getPoint();
            this.startX += this.currentPoint.x - this.lastPoint.x;
            this.endX += this.currentPoint.x - this.lastPoint.x;
            this.startY += this.currentPoint.y - this.lastPoint.y;
            this.endY += this.currentPoint.y - this.lastPoint.y;
            this.lastPoint = this.currentPoint;
         }
      } else if (handle == 9) {
         this.currentPoint = event.getPoint();
         this.startX += this.currentPoint.x - this.lastPoint.x;
         this.startY += this.currentPoint.y - this.lastPoint.y;
         this.lastPoint = this.currentPoint;
      } else if (handle == 11) {
         this.currentPoint = event.getPoint();
         this.startY += this.currentPoint.y - this.lastPoint.y;
         this.lastPoint = this.currentPoint;
      } else if (handle == 10) {
         this.currentPoint = event.getPoint();
         this.startY += this.currentPoint.y - this.lastPoint.y;
         this.endX += this.currentPoint.x - this.lastPoint.x;
         this.lastPoint = this.currentPoint;
      } else if (handle == 13) {
         this.currentPoint = event.getPoint();
         this.startX += this.currentPoint.x - this.lastPoint.x;
         this.lastPoint = this.currentPoint;
      } else if (handle == 14) {
         this.currentPoint = event.getPoint();
         this.endX += this.currentPoint.x - this.lastPoint.x;
         this.lastPoint = this.currentPoint;
      } else if (handle == 7) {
         this.currentPoint = event.getPoint();
         this.startX += this.currentPoint.x - this.lastPoint.x;
         this.endY += this.currentPoint.y - this.lastPoint.y;
         this.lastPoint = this.currentPoint;
      } else if (handle == 12) {
         this.currentPoint = event.getPoint();
         this.endY += this.currentPoint.y - this.lastPoint.y;
         this.lastPoint = this.currentPoint;
      } else if (handle == 8) {
         this.currentPoint = event.getPoint();
         this.endX += this.currentPoint.x - this.lastPoint.x;
         this.endY += this.currentPoint.y - this.lastPoint.y;
         this.lastPoint = this.currentPoint;
      } else if (handle == 15) {
         // Only horizontal movement rotates: the x offset, reduced modulo 360, is added to
         // rotation, e.g. a jump of 370 pixels adds 10.
         this.currentPoint = event.getPoint();
         double delta = (double)(this.currentPoint.x - this.lastPoint.x);
         this.rotation += delta % 360.0D;
         this.lastPoint = this.currentPoint;
      } else if (handle == 16) {
         this.endX = event.getX();
         this.endY = event.getY();
      } else if (handle == 17) {
         this.currentPoint = event.getPoint();
         ((PolygonShape)this).basePolygon.xpoints[this.dragHandle] = (int)(((PolygonShape)this).basePolygon.xpoints[this.dragHandle] + (this.currentPoint.x - this.lastPoint.x) / ((PolygonShape)this).scaleX);
         ((PolygonShape)this).basePolygon.ypoints[this.dragHandle] = (int)(((PolygonShape)this).basePolygon.ypoints[this.dragHandle] + (this.currentPoint.y - this.lastPoint.y) / ((PolygonShape)this).scaleY);
         this.lastPoint = this.currentPoint;
      } else if (handle == 18) {
         this.currentPoint = event.getPoint();
         switch(this.dragHandle) {
         case 0:
            ((LineShape2)this).startX = ((LineShape2)this).startX + (this.currentPoint.x - this.lastPoint.x);
            ((LineShape2)this).startY = ((LineShape2)this).startY + (this.currentPoint.y - this.lastPoint.y);
            break;
         case 1:
            ((LineShape2)this).endX = ((LineShape2)this).endX + (this.currentPoint.x - this.lastPoint.x);
            ((LineShape2)this).endY = ((LineShape2)this).endY + (this.currentPoint.y - this.lastPoint.y);
         }

         this.lastPoint = this.currentPoint;
      }

   }
}
