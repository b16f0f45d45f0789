/*
 * Provides a drawing surface where the user sketches polygons point by point and then selects,
 * drags and edits their vertices, edges and whole shapes, all held in the public polygons list,
 * whose order is also the painting order. Each mouse handler switches on mode: mode 1 builds a
 * polygon click by click with a rubber-band last vertex, while mode 0 uses hoverState from
 * mouseMoved and dragState from mousePressed to decide what a press selects and what a drag moves.
 * The selection lives in selectedPoint, selectedLine or movingPolygon, and insertMidpoint and
 * deleteSelectedPoint act on it and then clear it because vertex indices shift. paintComponent
 * redraws everything and also writes back to the owning dialog: it refills the vertex table, fills
 * the origin and size fields from the bounding box of all vertices, and then reads those fields to
 * place the label text.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.table.DefaultTableModel;

import sun.font.FontDesignMetrics;

/**
 * Editing canvas owned by a PolygonTemplateDialog; it registers itself for both plain and motion
 * mouse events, so all interaction goes through the handlers below.
 */
final class PolygonEditorPanel extends JPanel implements MouseListener, MouseMotionListener {
    /**
     * Mode 0 selects and edits existing shapes, mode 1 draws a new polygon; setMode accepts no
     * other value.
     */
    private int mode = 0;
    /**
     * Later entries are painted over earlier ones, so index 0 is the bottom layer; the popup
     * menu's reorder items are offered according to this index.
     */
    public Vector<Polygon> polygons = new Vector<Polygon>();
    /**
     * Running vertex number across all polygons, reset to 0 at the start of every paint, so
     * numbering continues from one polygon into the next.
     */
    private int pointCounter = -1;
    /**
     * Polygon currently being drawn in mode 1; it is already in polygons, so it is painted while
     * still growing.
     */
    private Polygon drawingPolygon = null;
    /**
     * Non-null while the last vertex of drawingPolygon is a rubber-band point that follows the
     * mouse; a click fixes that vertex and sets this back to null.
     */
    private Point lastPoint = null;
    /**
     * Pair of polygon index and vertex index.
     */
    int[] selectedPoint = null;
    /**
     * Holds the polygon index (boxed Integer) and the Point where the mouse was last seen;
     * dragging moves the polygon by the offset from that Point.
     */
    Object[] movingPolygon = null;
    /**
     * Holds polygon index, start vertex and end vertex; for the closing edge the end vertex is 0.
     */
    int[] selectedLine = null;
    /**
     * null when no drag is active, otherwise "PointMove", "PolygonMove" or "LineSelect" as set by
     * mousePressed; reset on release.
     */
    private String dragState = null;
    /**
     * Set to "Point" or "Line" by mouseMoved and cleared only in mouseReleased, so a press tests
     * only the kind of target the mouse last hovered over.
     */
    private String hoverState = null;
    final PolygonTemplateDialog owner;
    /**
     * Values outside 0..1 are ignored and the current mode stays as it was.
     */
    public final void setMode(final int newMode) {
        if (newMode >= 0 && newMode <= 1) {
            this.mode = newMode;
        }
    }
    
    public PolygonEditorPanel(PolygonTemplateDialog dialog) {
        this.owner = dialog;
        this.setOpaque(true);
        this.setForeground(Color.black);
        this.setBackground(Color.white);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }
    
    /**
     * Paint order matters: shapes and handles first, then the percent preview, then the table and
     * bounds fields, then the selection highlights, and last the label text, which reads the
     * bounds fields written earlier in the same pass.
     */
    @Override
    protected final void paintComponent(final Graphics graphics) {
        // When App.canPaint() returns false nothing is drawn, and the table and fields are not
        // refreshed either.
        if (!com.vellelia.myerp.core.App.canPaint()) {
            return;
        }
        super.paintComponent(graphics);
        final Graphics2D g2 = (Graphics2D)graphics;
        this.pointCounter = 0;
        // Gathers one row of number, X and Y per vertex for the vertex table.
        Vector vector = new Vector();
        for (int i = 0; i < this.polygons.size(); ++i) {
            // Stroke and colours are reset for every polygon because the handle loop below leaves
            // a 1px black stroke behind.
            g2.setStroke(owner.stroke);
            g2.setColor(owner.bgColor);
            g2.fill((Shape)this.polygons.get(i));
            g2.setColor(owner.borderColor);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.draw((Shape)this.polygons.get(i));
            Vector handles = pointHandles(this.polygons.get(i));
            for (int j = 0; j < handles.size(); ++j) {
                g2.setColor(Color.black);
                g2.setStroke(new BasicStroke(1.0f));
                g2.draw((Shape)handles.get(j));
                // The label sits just right of and above the 6x6 handle; for a vertex at (100,50)
                // the handle spans 97..103 and 47..53, so the number is drawn at (106,44).
                g2.drawString(this.pointCounter + "", (int)((Ellipse2D.Double)handles.get(j)).getMaxX() + 3, (int)((Ellipse2D.Double)handles.get(j)).getMinY() - 3);
                // The handle centre gives back the vertex itself, so a vertex at (100,50) with
                // pointCounter 0 gives the row {"0","100","50"}.
                vector.add(new String[] { this.pointCounter + "", (int)((Ellipse2D.Double)handles.get(j)).getCenterX() + "", (int)((Ellipse2D.Double)handles.get(j)).getCenterY() + "" });
                ++this.pointCounter;
            }
        }
        // Percent preview: draws owner.shape half filled plus a "50%" label so the dialog's
        // percent options can be seen.
        if (owner.percentCheckBox.isSelected()) {
            g2.setColor(Color.black);
            if (owner.shapeType.equals("Rectangle")) {
                g2.setColor(owner.percentColor);
                final Rectangle bounds = owner.shape.getBounds();
                // Fills the lower half; for a height of 41 the fill starts 20px down and is 21px
                // high, the extra pixel covering the integer rounding.
                graphics.fillRect(bounds.x, bounds.y + bounds.height * 50 / 100, bounds.width, bounds.height * 50 / 100 + 1);
            }
            else if (owner.shapeType.equals("Oval")) {
                // Fixed fill colour for the oval preview.
                g2.setColor(new Color(Integer.parseInt("6ea8cd", 16)));
                final Rectangle bounds = owner.shape.getBounds();
                // An arc starting at 90 degrees with extent -180 runs clockwise from the top to
                // the bottom, so the right half of the oval is filled.
                graphics.fillArc(bounds.x, bounds.y, bounds.width, bounds.height, 90, -180);
            }
            g2.setStroke(new BasicStroke(1.0f));
            g2.setColor(Color.black);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.draw(owner.shape);
            g2.setColor(Color.black);
            // Index 0 centres the label in the shape, 1 puts it above, 2 below, 3 to the left and
            // 4 to the right of the shape's bounds.
            switch (owner.alignComboBox.getSelectedIndex()) {
                case 0: {
                    g2.drawString("50%", (int)owner.shape.getBounds().getCenterX() - 8, (int)owner.shape.getBounds().getCenterY() + 3);
                    break;
                }
                case 1: {
                    g2.drawString("50%", (int)owner.shape.getBounds().getCenterX() - 8, (int)owner.shape.getBounds().getMinY() - 1);
                    break;
                }
                case 2: {
                    g2.drawString("50%", (int)owner.shape.getBounds().getCenterX() - 8, (int)owner.shape.getBounds().getMaxY() + 10);
                    break;
                }
                case 3: {
                    g2.drawString("50%", (int)owner.shape.getBounds().getMinX() - 20, (int)owner.shape.getBounds().getCenterY());
                    break;
                }
                case 4: {
                    g2.drawString("50%", (int)owner.shape.getBounds().getMaxX() + 3, (int)owner.shape.getBounds().getCenterY());
                    break;
                }
            }
            // Records the alignment that was just drawn in the dialog's selectedIndex.
            owner.selectedIndex = owner.alignComboBox.getSelectedIndex();
        }
        // The table model is rebuilt on every paint, so it always mirrors the current vertex
        // positions, including mid-drag.
        if (vector.size() > 0) {
            final String[] identifiers = { "序号", "X-坐标", "Y-坐标" };
            final String[][] array = new String[vector.size()][3];
            for (int l = 0; l < vector.size(); ++l) {
                array[l][0] = ((String[])vector.get(l))[0];
                array[l][1] = ((String[])vector.get(l))[1];
                array[l][2] = ((String[])vector.get(l))[2];
            }
            final DefaultTableModel tableModel = new DefaultTableModel(array, identifiers);
            owner.vertexTable.setModel(tableModel);
            // Reapplies the dialog's column formatting, which a fresh model would otherwise not
            // carry.
            PolygonTemplateDialog.formatVertexTable(owner, owner.vertexTable);
            final int[] xValues = new int[array.length];
            final int[] yValues = new int[array.length];
            for (int n = 0; n < array.length; ++n) {
                // Parses back the coordinates just written as strings in this same pass.
                xValues[n] = Integer.parseInt(array[n][1].toString());
                yValues[n] = Integer.parseInt(array[n][2].toString());
            }
            // Bounding box over every vertex of every polygon; for vertices (10,20), (50,5) and
            // (30,40) the corners are (10,5) and (50,40).
            final Point upperLeft = boundsOf(xValues, yValues, xValues.length)[0];
            final Point lowerRight = boundsOf(xValues, yValues, xValues.length)[1];
            owner.originXField.setText(upperLeft.x + "");
            owner.originYField.setText(upperLeft.y + "");
            // Width and height are the corner differences, so the example above gives 40 and 35.
            owner.boundsWidthField.setText(lowerRight.x - upperLeft.x + "");
            owner.boundsHeightField.setText(lowerRight.y - upperLeft.y + "");
        }
        else {
            final String[] identifiers = { "序号", "X-坐标", "Y-坐标" };
            // With no vertices the table is cleared to just its headers; the bounds fields keep
            // their previous text.
            final DefaultTableModel model = new DefaultTableModel(new Object[0][], identifiers);
            owner.vertexTable.setModel(model);
            PolygonTemplateDialog.formatVertexTable(owner, owner.vertexTable);
        }
        if (this.selectedPoint != null) {
            g2.setColor(Color.red);
            g2.setStroke(new BasicStroke(3.0f));
            final int polygonIndex = this.selectedPoint[0];
            final int vertexIndex = this.selectedPoint[1];
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // A 10x10 circle at vertex minus 5 is centred on the vertex, enclosing its 6x6 handle.
            g2.draw(new Ellipse2D.Double(this.polygons.get(polygonIndex).xpoints[vertexIndex] - 3 - 2, this.polygons.get(polygonIndex).ypoints[vertexIndex] - 3 - 2, 10.0, 10.0));
        }
        if (this.movingPolygon != null) {
            g2.setColor(Color.black);
            final float[] dash = { 5.0f };
            // 1px dashed outline with 5px dashes and 5px gaps marks the polygon chosen for moving.
            g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
            final int polygonIndex = Integer.parseInt(this.movingPolygon[0].toString());
            final Point upperLeft = boundsOf(this.polygons.get(polygonIndex).xpoints, this.polygons.get(polygonIndex).ypoints, this.polygons.get(polygonIndex).npoints)[0];
            final Point lowerRight = boundsOf(this.polygons.get(polygonIndex).xpoints, this.polygons.get(polygonIndex).ypoints, this.polygons.get(polygonIndex).npoints)[1];
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.draw(new Rectangle(upperLeft.x, upperLeft.y, lowerRight.x - upperLeft.x, lowerRight.y - upperLeft.y));
        }
        if (this.selectedLine != null) {
            g2.setColor(Color.red);
            // One pixel wider than the dialog's stroke width, so the red edge covers the border
            // drawn underneath.
            g2.setStroke(new BasicStroke(owner.getStrokeWidth() + 1.0f));
            final int polygonIndex = this.selectedLine[0];
            final int startIndex = this.selectedLine[1];
            final int endIndex = this.selectedLine[2];
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // End index 0 for the closing edge makes this draw from the last vertex back to the
            // first.
            g2.drawLine(this.polygons.get(polygonIndex).xpoints[startIndex], this.polygons.get(polygonIndex).ypoints[startIndex], this.polygons.get(polygonIndex).xpoints[endIndex], this.polygons.get(polygonIndex).ypoints[endIndex]);
        }
        // The label is drawn only when polygons exist, and its position comes from the origin and
        // size fields set above.
        if (this.polygons.size() != 0) {
            g2.setFont(owner.font);
            g2.setColor(owner.fontColor);
            // Metrics come from owner.font itself, not from the Graphics, and give the text width
            // and line height used for placement.
            final FontMetrics fontMetrics = FontDesignMetrics.getMetrics(owner.font);
            int textX = 0;
            int textY = 0;
            final int stringWidth = fontMetrics.stringWidth(owner.text);
            final int height = fontMetrics.getHeight();
            // hAlign 0 centres the text in the bounds, 1 aligns it to the left edge, 2 to the
            // right edge, 3 ends it at the left edge outside, and 4 starts it at the right edge
            // outside; with origin 100, width 80 and text width 30, case 0 gives 100 + 40 - 15 =
            // 125.
            switch (owner.hAlign) {
                case 0: {
                    textX = Integer.parseInt(owner.originXField.getText()) + Integer.parseInt(owner.boundsWidthField.getText()) / 2 - stringWidth / 2;
                    break;
                }
                case 1: {
                    textX = Integer.parseInt(owner.originXField.getText());
                    break;
                }
                case 2: {
                    textX = Integer.parseInt(owner.originXField.getText()) + Integer.parseInt(owner.boundsWidthField.getText()) - stringWidth;
                    break;
                }
                case 3: {
                    textX = Integer.parseInt(owner.originXField.getText()) - stringWidth;
                    break;
                }
                case 4: {
                    textX = Integer.parseInt(owner.originXField.getText()) + Integer.parseInt(owner.boundsWidthField.getText());
                    break;
                }
            }
            // Y is a text baseline: case 0 centres using a third of the font size as a baseline
            // offset, 1 sits just inside the top, 2 just inside the bottom, 3 above the bounds and
            // 4 one line below them.
            switch (owner.vAlign) {
                case 0: {
                    textY = Integer.parseInt(owner.originYField.getText()) + Integer.parseInt(owner.boundsHeightField.getText()) / 2 + owner.font.getSize() / 3;
                    break;
                }
                case 1: {
                    textY = Integer.parseInt(owner.originYField.getText()) + owner.font.getSize();
                    break;
                }
                case 2: {
                    textY = Integer.parseInt(owner.originYField.getText()) + Integer.parseInt(owner.boundsHeightField.getText()) - owner.font.getSize() / 3;
                    break;
                }
                case 3: {
                    textY = Integer.parseInt(owner.originYField.getText()) - height / 2;
                    break;
                }
                case 4: {
                    textY = Integer.parseInt(owner.originYField.getText()) + Integer.parseInt(owner.boundsHeightField.getText()) + height;
                    break;
                }
            }
            graphics.drawString(owner.text, textX, textY);
        }
        // Leaves a plain 1px stroke on the Graphics after the varying strokes used above.
        g2.setStroke(new BasicStroke(1.0f));
    }
    
    /**
     * Inserts the midpoint of the selected edge as a new vertex at the edge's end index, so later
     * vertices move up by one.
     */
    public final void insertMidpoint() {
        if (this.selectedLine != null) {
            final int polygonIndex = this.selectedLine[0];
            final int startIndex = this.selectedLine[1];
            final int endIndex = this.selectedLine[2];
            // The arrays are built one longer than npoints and then replace the polygon's own
            // arrays.
            final int[] xpoints = new int[this.polygons.get(polygonIndex).npoints + 1];
            final int[] ypoints = new int[this.polygons.get(polygonIndex).npoints + 1];
            for (int i = 0; i < xpoints.length; ++i) {
                // For edge 2->3 the new vertex goes to index 3 and the old vertex 3 moves to 4;
                // for the closing edge (end 0) it goes to index 0, which still puts it between the
                // last vertex and the old first vertex.
                if (i == endIndex) {
                    // Integer halving truncates: from (10,10) to (21,30) the new vertex is
                    // (15,20).
                    xpoints[i] = this.polygons.get(polygonIndex).xpoints[startIndex] + (this.polygons.get(polygonIndex).xpoints[endIndex] - this.polygons.get(polygonIndex).xpoints[startIndex]) / 2;
                    ypoints[i] = this.polygons.get(polygonIndex).ypoints[startIndex] + (this.polygons.get(polygonIndex).ypoints[endIndex] - this.polygons.get(polygonIndex).ypoints[startIndex]) / 2;
                }
                else if (i < endIndex) {
                    xpoints[i] = this.polygons.get(polygonIndex).xpoints[i];
                    ypoints[i] = this.polygons.get(polygonIndex).ypoints[i];
                }
                else if (i > endIndex) {
                    xpoints[i] = this.polygons.get(polygonIndex).xpoints[i - 1];
                    ypoints[i] = this.polygons.get(polygonIndex).ypoints[i - 1];
                }
            }
            this.polygons.get(polygonIndex).xpoints = xpoints;
            this.polygons.get(polygonIndex).ypoints = ypoints;
            this.polygons.get(polygonIndex).npoints = xpoints.length;
            // All selections are cleared because the stored indices no longer point to the same
            // vertices.
            this.selectedLine = null;
            this.selectedPoint = null;
            this.movingPolygon = null;
        }
    }
    
    /**
     * Removes the selected vertex, or the whole polygon when it was its last vertex.
     */
    public final void deleteSelectedPoint() {
        if (this.selectedPoint != null) {
            final int polygonIndex = this.selectedPoint[0];
            final int vertexIndex = this.selectedPoint[1];
            final int[] xpoints = new int[this.polygons.get(polygonIndex).npoints - 1];
            final int[] ypoints = new int[this.polygons.get(polygonIndex).npoints - 1];
            // A one-point polygon is removed from the list, which shifts the indices of all
            // polygons after it.
            if ((this.polygons.get(polygonIndex).npoints - 1) == 0) {
                this.polygons.remove(polygonIndex);
            }
            else {
                for (int i = 0; i < xpoints.length; ++i) {
                    if (i < vertexIndex) {
                        xpoints[i] = this.polygons.get(polygonIndex).xpoints[i];
                        ypoints[i] = this.polygons.get(polygonIndex).ypoints[i];
                    }
                    else if (i >= vertexIndex) {
                        xpoints[i] = this.polygons.get(polygonIndex).xpoints[i + 1];
                        ypoints[i] = this.polygons.get(polygonIndex).ypoints[i + 1];
                    }
                }
                this.polygons.get(polygonIndex).xpoints = xpoints;
                this.polygons.get(polygonIndex).ypoints = ypoints;
                this.polygons.get(polygonIndex).npoints = xpoints.length;
            }
            this.selectedPoint = null;
            this.movingPolygon = null;
            this.selectedLine = null;
        }
    }
    
    /**
     * One 6x6 circle centred on each of the first npoints vertices, used both for drawing and for
     * hit tests.
     */
    private static Vector pointHandles(final Polygon polygon) {
        final Vector<Ellipse2D.Double> vector = new Vector<Ellipse2D.Double>();
        for (int i = 0; i < polygon.npoints; ++i) {
            vector.add(new Ellipse2D.Double(polygon.xpoints[i] - 3, polygon.ypoints[i] - 3, 6.0, 6.0));
        }
        return vector;
    }
    
    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
        switch (this.mode) {
            case 0: {
                // The loop visits every polygon, so a match on a later (upper) polygon overwrites
                // one found on an earlier polygon.
                if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
                    for (int i = 0; i < this.polygons.size(); ++i) {
                        // Vertex hits are tested only when mouseMoved last reported hovering a
                        // vertex.
                        if (hoverState == "Point") {
                            final Vector pointHandles = pointHandles(this.polygons.get(i));
                            for (int j = 0; j < pointHandles.size(); ++j) {
                                if (((Ellipse2D.Double)pointHandles.get(j)).contains(mouseEvent.getPoint())) {
                                    this.movingPolygon = null;
                                    this.selectedLine = null;
                                    this.selectedPoint = new int[] { i, j };
                                    dragState = "PointMove";
                                    this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                                }
                            }
                        }
                        // A vertex grab in any polygon so far keeps whole-polygon moves from
                        // taking over.
                        if (dragState != "PointMove") {
                            final Polygon polygon = this.polygons.get(i);
                            final Point point = mouseEvent.getPoint();
                            final Point upperLeft = boundsOf(polygon.xpoints, polygon.ypoints, polygon.npoints)[0];
                            final Point lowerRight = boundsOf(polygon.xpoints, polygon.ypoints, polygon.npoints)[1];
                            boolean b = false;
                            // Strict bounding-box test, so a press on a box edge, or anywhere in a
                            // polygon with zero width or height, does not select it.
                            if (point.x > upperLeft.x && point.x < lowerRight.x && point.y > upperLeft.y && point.y < lowerRight.y) {
                                b = true;
                            }
                            if (b) {
                                this.selectedPoint = null;
                                this.selectedLine = null;
                                this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                                // Stores the press point so the first drag step moves the polygon
                                // by the distance from here.
                                this.movingPolygon = new Object[] { i, mouseEvent.getPoint() };
                                dragState = "PolygonMove";
                            }
                        }
                        // Runs after the box test, so an edge hit clears a move selection made
                        // earlier in the same iteration.
                        if (hoverState == "Line") {
                            final int[] xpoints = this.polygons.get(i).xpoints;
                            final int[] ypoints = this.polygons.get(i).ypoints;
                            for (int k = 0; k < this.polygons.get(i).npoints; ++k) {
                                Line2D.Double line2D;
                                // The last vertex pairs with vertex 0 to form the closing edge.
                                if (k == this.polygons.get(i).npoints - 1) {
                                    line2D = new Line2D.Double(xpoints[k], ypoints[k], xpoints[0], ypoints[0]);
                                }
                                else {
                                    line2D = new Line2D.Double(xpoints[k], ypoints[k], xpoints[k + 1], ypoints[k + 1]);
                                }
                                // Within 3px of the segment counts as a hit.
                                if (line2D.ptSegDist(mouseEvent.getPoint()) <= 3.0 && line2D.ptSegDist(mouseEvent.getPoint()) >= 0.0) {
                                    this.selectedPoint = null;
                                    this.movingPolygon = null;
                                    if (k == this.polygons.get(i).npoints - 1) {
                                        this.selectedLine = new int[] { i, k, 0 };
                                    }
                                    else {
                                        this.selectedLine = new int[] { i, k, k + 1 };
                                    }
                                    dragState = "LineSelect";
                                }
                            }
                        }
                        // Clears the selection only while nothing has matched yet, since dragState
                        // keeps its value across iterations.
                        if (dragState == null) {
                            this.movingPolygon = null;
                            this.selectedPoint = null;
                            this.selectedLine = null;
                        }
                    }
                    this.repaint();
                    break;
                }
                // Only the right button opens the menu; any other button does nothing.
                if (mouseEvent.getButton() != MouseEvent.BUTTON3) {
                    break;
                }
                this.repaint();
                final JPopupMenu popupMenu = new JPopupMenu();
                final JMenuItem clear = new JMenuItem("清屏");
                final JMenuItem addPoint = new JMenuItem("选中边新增点");
                final JMenuItem deleteSelectedPoint = new JMenuItem("删除选中点");
                final JMenuItem deleteSelectedPolygon = new JMenuItem("删除选中多边形");
                final JMenuItem moveDown = new JMenuItem("上移一层");
                final JMenuItem moveUp = new JMenuItem("下移一层");
                final JMenuItem sendToFront = new JMenuItem("置顶");
                final JMenuItem sendToBack = new JMenuItem("置底");
                // Menu items are added only when they apply to the current state, so the menu may
                // be empty.
                if (this.polygons.size() > 0) {
                    popupMenu.add(clear);
                }
                if (this.selectedLine != null) {
                    popupMenu.add(addPoint);
                }
                if (this.selectedPoint != null) {
                    popupMenu.add(deleteSelectedPoint);
                }
                if (this.movingPolygon != null) {
                    popupMenu.add(deleteSelectedPolygon);
                    // Reorder items need at least two polygons; index 0 gets moveDown and
                    // sendToFront, the last index gets moveUp and sendToBack, and indices in
                    // between get all four.
                    if (this.polygons.size() >= 2) {
                        final int parseInt;
                        if ((parseInt = Integer.parseInt(this.movingPolygon[0].toString())) == 0) {
                            popupMenu.add(moveDown);
                            popupMenu.add(sendToFront);
                        }
                        else if (parseInt > 0 && parseInt < this.polygons.size() - 1) {
                            popupMenu.add(moveDown);
                            popupMenu.add(moveUp);
                            popupMenu.add(sendToFront);
                            popupMenu.add(sendToBack);
                        }
                        else if (parseInt == this.polygons.size() - 1) {
                            popupMenu.add(moveUp);
                            popupMenu.add(sendToBack);
                        }
                    }
                }
                // Each item gets its own listener object, built with this panel so it can reach
                // the shared state.
                clear.addActionListener(new ClearAllShapesListener(this));
                addPoint.addActionListener(new RepaintAfterActionListener(this));
                deleteSelectedPoint.addActionListener(new DeletePointListener(this));
                deleteSelectedPolygon.addActionListener(new DeletePolygonListener(this));
                moveDown.addActionListener(new MoveDownAction(this));
                moveUp.addActionListener(new MoveUpAction(this));
                sendToFront.addActionListener(new MoveToBackListener(this));
                sendToBack.addActionListener(new MoveToFrontListener(this));
                popupMenu.show(this, mouseEvent.getX(), mouseEvent.getY());
                break;
            }
            case 1: {
                // The first click starts a new one-point polygon; each later click fixes the
                // rubber-band vertex where the mouse is.
                if (mouseEvent.getClickCount() == 1) {
                    if (this.drawingPolygon == null) {
                        // The polygon is added to the list at once so it is painted while it is
                        // being built.
                        this.polygons.add(this.drawingPolygon = new Polygon(new int[] { mouseEvent.getX() }, new int[] { mouseEvent.getY() }, 1));
                    }
                    else {
                        // Overwrites the trailing rubber-band vertex instead of appending;
                        // clearing lastPoint makes the next mouse move append a fresh one.
                        this.drawingPolygon.xpoints[this.drawingPolygon.npoints - 1] = mouseEvent.getX();
                        this.drawingPolygon.ypoints[this.drawingPolygon.npoints - 1] = mouseEvent.getY();
                        this.lastPoint = null;
                    }
                }
                else if (mouseEvent.getClickCount() == 2) {
                    // A double click finishes the polygon and returns to selection mode
                    this.drawingPolygon = null;
                    // Selects the toolbar's first button to match the switch back to mode 0.
                    owner.toolBar.getComponent(0).requestFocus();
                    ((JToggleButton)owner.toolBar.getComponent(0)).setSelected(true);
                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    this.setMode(0);
                }
                this.repaint();
                break;
            }
        }
    }
    
    @Override
    public final void mouseMoved(final MouseEvent mouseEvent) {
        switch (this.mode) {
            case 0: {
                // Counts hits found so far; the cursor falls back to default only while this is
                // still 0 after a polygon.
                int sum = 0;
                for (int i = 0; i < this.polygons.size(); ++i) {
                    final Vector pointHandles = pointHandles(this.polygons.get(i));
                    for (int j = 0; j < pointHandles.size(); ++j) {
                        if (((Ellipse2D.Double)pointHandles.get(j)).contains(mouseEvent.getPoint())) {
                            ++sum;
                            hoverState = "Point";
                            this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                        }
                    }
                    // Edge hits are tested only while no vertex hover is recorded, so a vertex
                    // keeps priority.
                    if (hoverState != "Point") {
                        final int[] xpoints = this.polygons.get(i).xpoints;
                        final int[] ypoints = this.polygons.get(i).ypoints;
                        for (int k = 0; k < this.polygons.get(i).npoints; ++k) {
                            Line2D.Double line2D;
                            if (k == this.polygons.get(i).npoints - 1) {
                                line2D = new Line2D.Double(xpoints[k], ypoints[k], xpoints[0], ypoints[0]);
                            }
                            else {
                                line2D = new Line2D.Double(xpoints[k], ypoints[k], xpoints[k + 1], ypoints[k + 1]);
                            }
                            if (line2D.ptSegDist(mouseEvent.getPoint()) <= 3.0 && line2D.ptSegDist(mouseEvent.getPoint()) >= 0.0) {
                                ++sum;
                                hoverState = "Line";
                                this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                            }
                        }
                    }
                    if (sum == 0) {
                        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                break;
            }
            case 1: {
                // Mouse moves before the first click do nothing.
                if (this.drawingPolygon != null) {
                    // First move after a click: append a new last vertex at the mouse, so a
                    // one-point polygon becomes two points.
                    if (this.lastPoint == null) {
                        // Append a rubber-band vertex that follows the mouse
                        this.lastPoint = mouseEvent.getPoint();
                        final int[] xpoints2 = new int[this.drawingPolygon.npoints + 1];
                        final int[] ypoints2 = new int[this.drawingPolygon.npoints + 1];
                        for (int l = 0; l < xpoints2.length; ++l) {
                            if (l == xpoints2.length - 1) {
                                xpoints2[l] = mouseEvent.getX();
                                ypoints2[l] = mouseEvent.getY();
                            }
                            else {
                                xpoints2[l] = this.drawingPolygon.xpoints[l];
                                ypoints2[l] = this.drawingPolygon.ypoints[l];
                            }
                        }
                        this.drawingPolygon.xpoints = xpoints2;
                        this.drawingPolygon.ypoints = ypoints2;
                        this.drawingPolygon.npoints = xpoints2.length;
                    }
                    else if (this.drawingPolygon.npoints > 1) {
                        this.drawingPolygon.xpoints[this.drawingPolygon.npoints - 1] = mouseEvent.getX();
                        this.drawingPolygon.ypoints[this.drawingPolygon.npoints - 1] = mouseEvent.getY();
                    }
                }
                this.repaint();
                break;
            }
        }
    }
    
    @Override
    public final void mouseDragged(final MouseEvent mouseEvent) {
        switch (this.mode) {
            case 0: {
                // Drags act only on what mousePressed chose; a "LineSelect" press does not drag
                // anything.
                if (dragState == "PointMove") {
                    if (this.selectedPoint != null) {
                        final int polygonIndex = this.selectedPoint[0];
                        final int vertexIndex = this.selectedPoint[1];
                        // The vertex jumps to the mouse position, not by an offset, so it snaps
                        // under the cursor.
                        this.polygons.get(polygonIndex).xpoints[vertexIndex] = mouseEvent.getX();
                        this.polygons.get(polygonIndex).ypoints[vertexIndex] = mouseEvent.getY();
                        this.repaint();
                    }
                    break;
                }
                if (dragState == "PolygonMove" && this.movingPolygon != null) {
                    final int parseInt = Integer.parseInt(this.movingPolygon[0].toString());
                    // Offset since the last drag event; with a stored point (50,50) and mouse
                    // (55,48) every vertex moves by (5,-2).
                    final int dx = mouseEvent.getX() - ((Point)this.movingPolygon[1]).x;
                    final int dy = mouseEvent.getY() - ((Point)this.movingPolygon[1]).y;
                    for (int i = 0; i < this.polygons.get(parseInt).npoints; ++i) {
                        this.polygons.get(parseInt).xpoints[i] = this.polygons.get(parseInt).xpoints[i] + dx;
                        this.polygons.get(parseInt).ypoints[i] = this.polygons.get(parseInt).ypoints[i] + dy;
                    }
                    this.repaint();
                    // Updating the stored point makes each step move only by the newest offset, so
                    // offsets do not add up.
                    this.movingPolygon[1] = mouseEvent.getPoint();
                }
                break;
            }
        }
    }
    
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
        switch (this.mode) {
            case 0: {
                // The cursor shows the mode on entry: default for editing, crosshair for drawing.
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                break;
            }
            case 1: {
                this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
                break;
            }
        }
    }
    
    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
        switch (this.mode) {
            case 0: {
                // Release ends any drag and forgets hover state but keeps the selection, so the
                // menu, insertMidpoint and deleteSelectedPoint still have a target.
                dragState = null;
                hoverState = null;
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                break;
            }
            case 1: {
                // In drawing mode the crosshair stays after each click.
                this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
                break;
            }
        }
    }
    
    // Returns the upper-left and lower-right corners of the bounding box of the first n points
    private static Point[] boundsOf(final int[] xs, final int[] ys, final int n) {
        // Needs n at least 1 and arrays of at least n entries; empty arrays throw here.
        int minX = xs[0];
        int minY = ys[0];
        int maxX = xs[0];
        int maxY = ys[0];
        // Only the first n entries are read because Polygon arrays can be longer than npoints.
        for (int i = 1; i < n; ++i) {
            if (xs[i] <= minX) {
                minX = xs[i];
            }
            if (xs[i] >= maxX) {
                maxX = xs[i];
            }
            if (ys[i] <= minY) {
                minY = ys[i];
            }
            if (ys[i] >= maxY) {
                maxY = ys[i];
            }
        }
        // For points (3,8) and (7,2) the corners are (3,2) and (7,8).
        return new Point[] { new Point(minX, minY), new Point(maxX, maxY) };
    }
}
