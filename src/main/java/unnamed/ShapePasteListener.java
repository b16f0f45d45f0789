/*
 * Copies the diagram's current selection into the design panel's clipboard when its action fires.
 * Each selected shape is matched by its type text (quadrilateral, circle, text label, template
 * polygon, polygon or straight line) and rebuilt as a new shape of the same kind. Geometry, style,
 * text and, for most kinds, alias and the hidden and locked states are copied over. Shapes of any
 * other type are skipped. Afterwards a toolbar button is enabled when anything was copied, and
 * focus moves to the select button.
 */
package unnamed;

import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds only the panel; every call reads the selection at that moment, so one listener serves any
 * number of copies.
 */
final class ShapePasteListener implements ActionListener {
   private PlanModelPanel designPanel;

   ShapePasteListener(PlanModelPanel panel) {
      this.designPanel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      PlanModelPanel panel = this.designPanel;
      // Clearing first makes each run replace the clipboard with the current selection rather than
      // add to it; an empty selection leaves the clipboard empty.
      panel.clipboard.clear();
      PlanDiagramPanel diagram = panel.dependencyTree.getDiagramPanel();
      ArrayList shapes = diagram.selectedShapes;

      for(int i = 0; i < shapes.size(); ++i) {
         if (((BaseShape)shapes.get(i)).gettype() == "四边形") {
            // The constructor gets borderColor in both its first and third places; lineColor is
            // set on its own below.
            RectShape quad = new RectShape(((BaseShape)shapes.get(i)).borderColor, ((BaseShape)shapes.get(i)).fillColor, ((BaseShape)shapes.get(i)).borderColor, ((BaseShape)shapes.get(i)).stroke, ((BaseShape)shapes.get(i)).startX, ((BaseShape)shapes.get(i)).startY);
            // The end corner is rebuilt from start plus size: a shape at (10, 20) that is 30 wide
            // and 40 high gets its end at (40, 60).
            quad.endX = quad.startX + ((BaseShape)shapes.get(i)).getWidth();
            quad.endY = quad.startY + ((BaseShape)shapes.get(i)).getHeight();
            quad.font = ((BaseShape)shapes.get(i)).font;
            quad.lineColor = ((BaseShape)shapes.get(i)).lineColor;
            quad.minX = ((BaseShape)shapes.get(i)).minX;
            quad.minY = ((BaseShape)shapes.get(i)).minY;
            quad.setText(((BaseShape)shapes.get(i)).text);
            quad.alias = ((BaseShape)shapes.get(i)).alias;
            // A hidden source passes its mode to hideWithMode and its text colour is copied; a
            // visible one is explicitly unhidden.
            if (((BaseShape)shapes.get(i)).hidden) {
               quad.hideWithMode(true, ((BaseShape)shapes.get(i)).mode);
               quad.textColor = ((BaseShape)shapes.get(i)).textColor;
            } else {
               quad.unhide(false);
            }

            if (((BaseShape)shapes.get(i)).locked) {
               quad.setLocked(true);
               // The description is built from the copy's own mode, which came from the source
               // only through hideWithMode on a hidden shape; a mode of 50 gives "50%".
               quad.description = quad.mode + "%";
            } else {
               quad.setLocked(false);
            }

            panel.clipboard.add(quad);
         } else if (((BaseShape)shapes.get(i)).gettype() == "圆形") {
            CircleShape circle = new CircleShape(((BaseShape)shapes.get(i)).borderColor, ((BaseShape)shapes.get(i)).fillColor, ((BaseShape)shapes.get(i)).borderColor, ((BaseShape)shapes.get(i)).stroke, ((BaseShape)shapes.get(i)).startX, ((BaseShape)shapes.get(i)).startY);
            circle.endX = circle.startX + ((BaseShape)shapes.get(i)).getWidth();
            circle.endY = circle.startY + ((BaseShape)shapes.get(i)).getHeight();
            circle.font = ((BaseShape)shapes.get(i)).font;
            circle.lineColor = ((BaseShape)shapes.get(i)).lineColor;
            circle.minX = ((BaseShape)shapes.get(i)).minX;
            circle.minY = ((BaseShape)shapes.get(i)).minY;
            circle.setText(((BaseShape)shapes.get(i)).text);
            circle.alias = ((BaseShape)shapes.get(i)).alias;
            if (((BaseShape)shapes.get(i)).hidden) {
               circle.hideWithMode(true, ((BaseShape)shapes.get(i)).mode);
               circle.textColor = ((BaseShape)shapes.get(i)).textColor;
            } else {
               circle.unhide(false);
            }

            if (((BaseShape)shapes.get(i)).locked) {
               circle.setLocked(true);
               circle.description = circle.mode + "%";
            } else {
               circle.setLocked(false);
            }

            panel.clipboard.add(circle);
         } else if (((BaseShape)shapes.get(i)).gettype() == "文本标签") {
            // Text labels copy less than the other kinds: no minX, minY or alias, no lock state,
            // and no unhide call when visible.
            TextLabelShape label = new TextLabelShape(((BaseShape)shapes.get(i)).borderColor, ((BaseShape)shapes.get(i)).fillColor, ((BaseShape)shapes.get(i)).borderColor, ((BaseShape)shapes.get(i)).stroke, ((BaseShape)shapes.get(i)).startX, ((BaseShape)shapes.get(i)).startY);
            label.endX = label.startX + ((BaseShape)shapes.get(i)).getWidth();
            label.endY = label.startY + ((BaseShape)shapes.get(i)).getHeight();
            label.font = ((BaseShape)shapes.get(i)).font;
            label.lineColor = ((BaseShape)shapes.get(i)).lineColor;
            label.setText(((BaseShape)shapes.get(i)).text);
            if (((BaseShape)shapes.get(i)).hidden) {
               label.hideWithMode(true, ((BaseShape)shapes.get(i)).mode);
               label.textColor = ((BaseShape)shapes.get(i)).textColor;
            }

            panel.clipboard.add(label);
         } else if (((BaseShape)shapes.get(i)).gettype() == "模板多边形") {
            // A new element, so later edits of the source don't reach the clipboard. Paste reads the
            // last painted points, which the source's next paint replaces.
            TemplatePolygonElement template = new TemplatePolygonElement(((TemplatePolygonElement)shapes.get(i)).borderColor, ((TemplatePolygonElement)shapes.get(i)).fillColor, ((TemplatePolygonElement)shapes.get(i)).lineColor, ((TemplatePolygonElement)shapes.get(i)).stroke, ((TemplatePolygonElement)shapes.get(i)).startX, ((TemplatePolygonElement)shapes.get(i)).startY, ((TemplatePolygonElement)shapes.get(i)).bottomRight.x - ((TemplatePolygonElement)shapes.get(i)).topLeft.x, ((TemplatePolygonElement)shapes.get(i)).bottomRight.y - ((TemplatePolygonElement)shapes.get(i)).topLeft.y, (Vector)GeometryUtil.collectOffsets((TemplatePolygonElement)shapes.get(i)).get(0), (Vector)GeometryUtil.collectOffsets((TemplatePolygonElement)shapes.get(i)).get(1), ((TemplatePolygonElement)shapes.get(i)).shapeKinds, ((TemplatePolygonElement)shapes.get(i)).labelAligns);
            template.screenXs = ((TemplatePolygonElement)shapes.get(i)).screenXs;
            template.screenYs = ((TemplatePolygonElement)shapes.get(i)).screenYs;
            template.topLeft = ((TemplatePolygonElement)shapes.get(i)).topLeft;
            template.bottomRight = ((TemplatePolygonElement)shapes.get(i)).bottomRight;
            template.startX = ((TemplatePolygonElement)shapes.get(i)).startX;
            template.startY = ((TemplatePolygonElement)shapes.get(i)).startY;
            template.handleIndex = ((TemplatePolygonElement)shapes.get(i)).handleIndex;
            template.font = ((BaseShape)shapes.get(i)).font;
            template.lineColor = ((BaseShape)shapes.get(i)).lineColor;
            template.minX = ((BaseShape)shapes.get(i)).minX;
            template.minY = ((BaseShape)shapes.get(i)).minY;
            template.setText(((BaseShape)shapes.get(i)).text);
            template.alias = ((BaseShape)shapes.get(i)).alias;
            if (((BaseShape)shapes.get(i)).hidden) {
               template.hideWithMode(true, ((BaseShape)shapes.get(i)).mode);
               template.textColor = ((BaseShape)shapes.get(i)).textColor;
            } else {
               template.unhide(false);
            }

            if (((BaseShape)shapes.get(i)).locked) {
               template.setLocked(true);
               template.description = template.mode + "%";
            } else {
               template.setLocked(false);
            }

            panel.clipboard.add(template);
         } else if (((BaseShape)shapes.get(i)).gettype() == "多边形") {
            int[] xpoints = ((PolygonShape)shapes.get(i)).screenPolygon.xpoints;
            int[] ypoints = ((PolygonShape)shapes.get(i)).screenPolygon.ypoints;
            // A point at (110, 60) on a shape starting at (100, 50) is stored as (10, 10), so the
            // constructor gets a polygon relative to the shape's origin.
            int[] xs = new int[xpoints.length];
            int[] ys = new int[ypoints.length];

            // Points relative to the shape's origin
            for(int j = 0; j < xpoints.length; ++j) {
               xs[j] = xpoints[j] - ((PolygonShape)shapes.get(i)).startX;
               ys[j] = ypoints[j] - ((PolygonShape)shapes.get(i)).startY;
            }

            PolygonShape polygon = new PolygonShape(((BaseShape)shapes.get(i)).borderColor, ((BaseShape)shapes.get(i)).fillColor, ((BaseShape)shapes.get(i)).borderColor, ((BaseShape)shapes.get(i)).stroke, ((BaseShape)shapes.get(i)).startX, ((BaseShape)shapes.get(i)).startY, ((BaseShape)shapes.get(i)).getWidth(), ((BaseShape)shapes.get(i)).getHeight(), new Polygon(xs, ys, xs.length), false);
            // The copy starts unrotated, whatever the source's rotation was.
            polygon.rotation = 0.0D;
            // handleIndex is negative and tracks the diagram's shape count: with 5 shapes it
            // becomes -7.
            polygon.handleIndex = -2 - panel.dependencyTree.getDiagramPanel().shapes.size();
            // The source's absolute screen polygon replaces the relative one the constructor
            // received.
            polygon.screenPolygon = ((PolygonShape)shapes.get(i)).screenPolygon;
            polygon.endX = polygon.startX + ((BaseShape)shapes.get(i)).getWidth();
            polygon.endY = polygon.startY + ((BaseShape)shapes.get(i)).getHeight();
            polygon.font = ((BaseShape)shapes.get(i)).font;
            polygon.lineColor = ((BaseShape)shapes.get(i)).lineColor;
            polygon.minX = ((BaseShape)shapes.get(i)).minX;
            polygon.minY = ((BaseShape)shapes.get(i)).minY;
            polygon.setText(((BaseShape)shapes.get(i)).text);
            polygon.alias = ((BaseShape)shapes.get(i)).alias;
            if (((BaseShape)shapes.get(i)).hidden) {
               polygon.hideWithMode(true, ((BaseShape)shapes.get(i)).mode);
               polygon.textColor = ((BaseShape)shapes.get(i)).textColor;
            } else {
               polygon.unhide(false);
            }

            if (((BaseShape)shapes.get(i)).locked) {
               polygon.setLocked(true);
               polygon.description = polygon.mode + "%";
            } else {
               polygon.setLocked(false);
            }

            panel.clipboard.add(polygon);
         } else if (((BaseShape)shapes.get(i)).gettype() == "直线") {
            // A line keeps only its two end points, border colour and stroke; text, font and the
            // hidden and locked states are not copied.
            LineShape2 line = new LineShape2(((BaseShape)shapes.get(i)).startX, ((BaseShape)shapes.get(i)).startY, ((BaseShape)shapes.get(i)).endX, ((BaseShape)shapes.get(i)).endY);
            line.borderColor = ((BaseShape)shapes.get(i)).borderColor;
            line.stroke = ((BaseShape)shapes.get(i)).stroke;
            panel.clipboard.add(line);
         }
      }

      // The toolbar component at index 5 is enabled only when something was copied; it is never
      // disabled here, so an empty copy leaves its state as it was.
      if (panel.clipboard.size() != 0) {
         panel.mainToolBar.getComponent(5).setEnabled(true);
      }

      panel.selectButton.requestFocus();
   }
}
