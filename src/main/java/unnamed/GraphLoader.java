/*
 * Loads a named plan diagram from database tables into a shape list, and writes it back. loadGraph
 * shows a small progress dialog and starts a thread. fillGraph runs off the Swing event thread and
 * moves a progress bar through several phases. It clears the list, then reads the graph record,
 * its lines and its static shapes. It then evaluates percent formulas, per-tag background
 * conditions and global filter conditions. When GeometryUtil.currentRow is 0, it also builds
 * dynamic template polygons from formula result sets. saveGraph fills insert buffers for shapes,
 * polygon points, lines and conditions, and passes them to one batch update.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Has no instance state: all work goes through static methods and the two static fields below, so
 * every call shares those fields.
 */
public final class GraphLoader {
    /**
     * Holds the result of the current query on the main tables. fillGraph reassigns it in turn for
     * the graph record, the lines and the static shapes, so it is shared by every call rather than
     * owned by one load.
     */
    private static BKRowSet rowSet;
    /**
     * Thread started by the latest loadGraph call. A later call replaces the reference without
     * stopping or waiting for the earlier thread.
     */
    private static Thread loadThread;

    /**
     * Returns as soon as the dialog is shown and the thread is started; the loading runs on the
     * new thread, through a ProgressTask built from the panel, the list, the graph name and the
     * two progress widgets.
     */
    public static void loadGraph(final PlanDiagramPanel planDiagramPanel, final ArrayList shapeList, final String graphName) {
        final JProgressBar progressBar = new JProgressBar();
        final JDialog progressDialog = new JDialog();
        progressDialog.setLayout(new BorderLayout(0, 0));
        progressDialog.setUndecorated(true);
        progressDialog.setAlwaysOnTop(true);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 300 by 30 box on the screen. On a 1920 by 1080 screen it lands at x 810 (960
        // minus 150) and y 515 (540 minus 25).
        progressDialog.setBounds(screenSize.width / 2 - 150, screenSize.height / 2 - 25, 300, 30);
        progressDialog.add(progressBar, "Center");
        progressDialog.setVisible(true);
        progressBar.setSize(new Dimension(100, 50));
        // With string painting on, the bar draws the phase text and counter that fillGraph sets
        // through setString, in the form label(3/40).
        progressBar.setStringPainted(true);
        loadThread = new Thread(new ProgressTask(planDiagramPanel, shapeList, graphName, progressBar, progressDialog));
        loadThread.start();
    }

    /**
     * Rebuilds shapeList for graphName, then repaints the panel and hides progressDialog. It calls
     * SwingUtilities.invokeAndWait, which throws an Error when called on the event dispatch
     * thread, so this method must run on a worker thread. The first five phases share one try
     * block, so a database, parse or formula failure in any of them skips the rest of them. The
     * dynamic phase has its own catch and runs regardless.
     */
    static void fillGraph(final PlanDiagramPanel planDiagramPanel, final ArrayList shapeList, final String graphName, final JProgressBar progressBar, final JDialog progressDialog) {
        System.gc();
        // The clear runs on the event thread and this thread waits for it to finish, so the
        // repaint requested next sees an empty list.
        onEventThread(() -> shapeList.clear());
        planDiagramPanel.repaint();
        // Collects every loaded line and static shape under its stored number: the no column for
        // lines and the ID column for shapes. The keys later fix the order of shapeList.
        final Hashtable hashtable = new Hashtable();
        try {
            // Reads the graph's own record. If several rows match, the last row's values win. If
            // none matches, the formula and image path stay empty and the image box stays at 0.
            rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_Graphlist where gname='" + escapeSql(graphName) + "'", GeometryUtil.env);
            rowSet.bkFirst();
            String dynamicFormula = "";
            String imagePath = "";
            int imageStartX = 0;
            int imageStartY = 0;
            int imageWidth = 0;
            int imageHeight = 0;
            while (!rowSet.bkIsAfterLast()) {
                dynamicFormula = rowSet.bkGetString("dynamic");
                imagePath = rowSet.bkGetString("imagepath");
                imageStartX = rowSet.bkGetInt("image_startx");
                imageStartY = rowSet.bkGetInt("image_starty");
                imageWidth = rowSet.bkGetInt("image_width");
                imageHeight = rowSet.bkGetInt("image_height");
                rowSet.bkNext();
            }
            // The dynamic formula is kept on the panel. The dynamic phase at the end reads it back
            // and splits it on semicolons.
            planDiagramPanel.formula = dynamicFormula;
            // imageAttrs holds the image box as strings, while originalImageAttrs keeps the same
            // numbers as Integers. A start of 10 and a width of 200 become "10" and "200" in the
            // first map, and 10 and 200 in the second.
            planDiagramPanel.imageAttrs.put("imagepath", imagePath);
            planDiagramPanel.imageAttrs.put("image_startx", imageStartX + "");
            planDiagramPanel.imageAttrs.put("image_starty", imageStartY + "");
            planDiagramPanel.imageAttrs.put("image_width", imageWidth + "");
            planDiagramPanel.imageAttrs.put("image_height", imageHeight + "");
            planDiagramPanel.originalImageAttrs.put("image_startx", imageStartX);
            planDiagramPanel.originalImageAttrs.put("image_starty", imageStartY);
            planDiagramPanel.originalImageAttrs.put("image_width", imageWidth);
            planDiagramPanel.originalImageAttrs.put("image_height", imageHeight);
            rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_lines where ofgraphname='" + escapeSql(graphName) + "'", GeometryUtil.env);
            rowSet.bkFirst();
            // Each phase resets the bar to 0 and sets the maximum to that phase's row count. Every
            // row advances the bar, including rows that build nothing, so a phase that completes
            // ends at its maximum.
            progressBar.setMaximum(rowSet.size());
            progressBar.setValue(0);
            progressBar.setString("载入直线段(0/" + progressBar.getMaximum() + ")");
            while (!rowSet.bkIsAfterLast()) {
                // Rows numbered -1 build no line, but they still count toward progress.
                if (rowSet.bkGetInt("no") != -1) {
                    final LineShape2 lineShape = new LineShape2(rowSet.bkGetInt("startx"), rowSet.bkGetInt("starty"), rowSet.bkGetInt("endx"), rowSet.bkGetInt("endy"));
                    if (Integer.valueOf(rowSet.bkGetInt("color")) != null) {
                        lineShape.setBorderColor(Integer.valueOf(rowSet.bkGetInt("color")));
                    }
                    // A DASHARRAY value of "-1" marks a solid line and gives a stroke with no dash
                    // array. Any other value is parsed as one float and becomes a one-entry dash
                    // array, the same form saveGraph writes. Width, miter limit and phase are
                    // stored as text. Float.parseFloat throws on empty or malformed text, and that
                    // ends the loading phases.
                    if (rowSet.bkGetString("DASHARRAY").equals("-1")) {
                        lineShape.stroke = new BasicStroke(Float.parseFloat(rowSet.bkGetString("width")), rowSet.bkGetInt("cap"), rowSet.bkGetInt("linejoin"), Float.parseFloat(rowSet.bkGetString("MITERLIMIT")), null, Float.parseFloat(rowSet.bkGetString("DASHPHASE")));
                    } else {
                        lineShape.stroke = new BasicStroke(Float.parseFloat(rowSet.bkGetString("width")), rowSet.bkGetInt("cap"), rowSet.bkGetInt("linejoin"), Float.parseFloat(rowSet.bkGetString("MITERLIMIT")), new float[]{Float.parseFloat(rowSet.bkGetString("DASHARRAY"))}, Float.parseFloat(rowSet.bkGetString("DASHPHASE")));
                    }
                    // A later put with the same key replaces this entry, so line numbers and shape
                    // IDs share one key space and must not collide.
                    hashtable.put(rowSet.bkGetInt("no"), lineShape);
                }
                // Pauses the loader for 1 ms per row. An interrupt is only printed, and the row
                // still counts.
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                progressBar.setValue(progressBar.getValue() + 1);
                progressBar.setString("载入直线段(" + progressBar.getValue() + "/" + progressBar.getMaximum() + ")");
                rowSet.bkNext();
            }
            // Static shapes arrive ordered by ID, and the type column selects the class to build.
            // A row with a null or unmatched type creates nothing but still advances the bar.
            rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_DISCRETENESS where ofgraphname='" + escapeSql(graphName) + "' order by ID", GeometryUtil.env);
            rowSet.bkFirst();
            progressBar.setMaximum(rowSet.size());
            progressBar.setValue(0);
            progressBar.setString("载入静态图形(0/" + progressBar.getMaximum() + ")");
            while (!rowSet.bkIsAfterLast()) {
                if (rowSet.bkGetString("type") != null) {
                    if (rowSet.bkGetString("type").equals("四边形")) {
                        // A quadrilateral row builds a RectShape from X, Y, width and height. It
                        // starts with the panel's foreground and background colors and a 2-pixel
                        // stroke, and the stored border size then replaces that stroke.
                        final RectShape quadShape = new RectShape(planDiagramPanel.getForeground(), planDiagramPanel.getBackground(), planDiagramPanel.getForeground(), new BasicStroke(2.0f), Integer.valueOf(rowSet.bkGetInt("X")), Integer.valueOf(rowSet.bkGetInt("Y")), Integer.valueOf(rowSet.bkGetInt("width")), Integer.valueOf(rowSet.bkGetInt("height")));
                        // entitytype becomes the alias, which saveGraph writes back as the first
                        // shape column.
                        quadShape.setAlias(rowSet.bkGetString("entitytype"));
                        if (rowSet.bkGetString("tag") != null) {
                            quadShape.setTAG(rowSet.bkGetString("tag"));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordersize")) != null) {
                            quadShape.stroke = new BasicStroke(Integer.valueOf(rowSet.bkGetInt("bordersize")));
                        }
                        // The font uses the family name, boldoritalic as the Font style constant
                        // and fontsize as the point size.
                        if (Integer.valueOf(rowSet.bkGetInt("fontsize")) != null && rowSet.bkGetString("fontfamily") != null && Integer.valueOf(rowSet.bkGetInt("boldoritalic")) != null) {
                            quadShape.font = new Font(rowSet.bkGetString("fontfamily"), Integer.valueOf(rowSet.bkGetInt("boldoritalic")), Integer.valueOf(rowSet.bkGetInt("fontsize")));
                        }
                        if (rowSet.bkGetString("text") != null) {
                            quadShape.setText(rowSet.bkGetString("text"));
                        }
                        // A non-empty text formula replaces the stored text. currentShape is set
                        // to this shape before evaluation. A formula containing newlines is
                        // evaluated one line at a time, and each result is followed by a newline:
                        // two lines a and b give the two results with a trailing newline. A
                        // single-line formula gives its result with no newline.
                        if (rowSet.bkGetString("textformula") != null && rowSet.bkGetString("textformula").length() > 0) {
                            quadShape.setTextFormula(rowSet.bkGetString("textformula"));
                            planDiagramPanel.currentShape = quadShape;
                            String displayText = "";
                            if (quadShape.getTextFormula().contains("\n")) {
                                for (final String lineText : quadShape.getTextFormula().split("\n")) {
                                    displayText = displayText + planDiagramPanel.evaluateFormula(lineText, "文字显示") + "\n";
                                }
                            } else {
                                displayText = planDiagramPanel.evaluateFormula(quadShape.getTextFormula(), "文字显示").toString();
                            }
                            quadShape.setText(displayText);
                        }
                        // The click and percent text fields map onto differently named setters:
                        // clickmode to setZOrder, clicktext to setLabel, clickkey to setNote and
                        // percenttext to setUnit. The formula phase later splits the unit on
                        // semicolons.
                        if (Integer.valueOf(rowSet.bkGetInt("clickmode")) != null) {
                            quadShape.setZOrder(Integer.valueOf(rowSet.bkGetInt("clickmode")));
                        }
                        if (rowSet.bkGetString("clicktext") != null) {
                            quadShape.setLabel(rowSet.bkGetString("clicktext"));
                        }
                        if (rowSet.bkGetString("clickkey") != null) {
                            quadShape.setNote(rowSet.bkGetString("clickkey"));
                        }
                        if (rowSet.bkGetString("percenttext") != null) {
                            quadShape.setUnit(rowSet.bkGetString("percenttext"));
                        }
                        // The colors map as follows: percentcolor to the text color, bordercolor
                        // to the border color, fontcolor to the line color and bgcolor to
                        // setFillColor2. saveGraph reads back textColor, borderColor, lineColor
                        // and fillColor.
                        if (Integer.valueOf(rowSet.bkGetInt("percentcolor")) != null) {
                            quadShape.setTextColor(Integer.valueOf(rowSet.bkGetInt("percentcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordercolor")) != null) {
                            quadShape.setBorderColor(Integer.valueOf(rowSet.bkGetInt("bordercolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontcolor")) != null) {
                            quadShape.setLineColor(Integer.valueOf(rowSet.bkGetInt("fontcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bgcolor")) != null) {
                            quadShape.setFillColor2(Integer.valueOf(rowSet.bkGetInt("bgcolor")));
                        }
                        // An ispercent of 1 calls hideWithMode with the stored percent value, and
                        // any other value calls unhide(false). For tagged shapes, the formula
                        // phase recomputes the percent afterwards.
                        if (Integer.valueOf(rowSet.bkGetInt("ispercent")) != null) {
                            if (Integer.valueOf(rowSet.bkGetInt("ispercent")) == 1) {
                                if (Integer.valueOf(rowSet.bkGetInt("percentvalue")) != null) {
                                    quadShape.hideWithMode(true, Integer.valueOf(rowSet.bkGetInt("percentvalue")));
                                }
                            } else {
                                quadShape.unhide(false);
                            }
                        }
                        // An ispercentview of 1 locks the shape and shows the stored value as its
                        // description, so 45 becomes "45%". For tagged, locked shapes, the formula
                        // phase replaces this text.
                        if (Integer.valueOf(rowSet.bkGetInt("ispercentview")) != null) {
                            if (Integer.valueOf(rowSet.bkGetInt("ispercentview")) == 1) {
                                quadShape.setLocked(true);
                                quadShape.setDescription(rowSet.bkGetInt("percentvalue") + "%");
                            } else {
                                quadShape.setLocked(false);
                            }
                        }
                        // halig and valig are kept in minX and minY, which saveGraph writes to
                        // columns 27 and 28.
                        quadShape.minX = rowSet.bkGetInt("halig");
                        quadShape.minY = rowSet.bkGetInt("valig");
                        hashtable.put(rowSet.bkGetInt("ID"), quadShape);
                    } else if (rowSet.bkGetString("type").equals("圆形")) {
                        // The circle constructor takes only the origin. The end point is the start
                        // plus width and height, so X 50 with width 30 gives endX 80.
                        final CircleShape circleShape = new CircleShape(planDiagramPanel.getForeground(), planDiagramPanel.getBackground(), planDiagramPanel.getForeground(), new BasicStroke(2.0f), Integer.valueOf(rowSet.bkGetInt("X")), Integer.valueOf(rowSet.bkGetInt("Y")));
                        circleShape.endX = circleShape.startX + Integer.valueOf(rowSet.bkGetInt("width"));
                        circleShape.endY = circleShape.startY + Integer.valueOf(rowSet.bkGetInt("height"));
                        // From here on, circles follow the same field rules as quadrilaterals,
                        // including the line-by-line text formula.
                        circleShape.setAlias(rowSet.bkGetString("entitytype"));
                        if (rowSet.bkGetString("tag") != null) {
                            circleShape.setTAG(rowSet.bkGetString("tag"));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordersize")) != null) {
                            circleShape.stroke = new BasicStroke(Integer.valueOf(rowSet.bkGetInt("bordersize")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontsize")) != null && rowSet.bkGetString("fontfamily") != null && Integer.valueOf(rowSet.bkGetInt("boldoritalic")) != null) {
                            circleShape.font = new Font(rowSet.bkGetString("fontfamily"), Integer.valueOf(rowSet.bkGetInt("boldoritalic")), Integer.valueOf(rowSet.bkGetInt("fontsize")));
                        }
                        if (rowSet.bkGetString("text") != null) {
                            circleShape.setText(rowSet.bkGetString("text"));
                        }
                        if (rowSet.bkGetString("textformula") != null && rowSet.bkGetString("textformula").length() > 0) {
                            circleShape.setTextFormula(rowSet.bkGetString("textformula"));
                            planDiagramPanel.currentShape = circleShape;
                            String displayText = "";
                            if (circleShape.getTextFormula().contains("\n")) {
                                for (final String lineText : circleShape.getTextFormula().split("\n")) {
                                    displayText = displayText + planDiagramPanel.evaluateFormula(lineText, "文字显示") + "\n";
                                }
                            } else {
                                displayText = planDiagramPanel.evaluateFormula(circleShape.getTextFormula(), "文字显示").toString();
                            }
                            circleShape.setText(displayText);
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("clickmode")) != null) {
                            circleShape.setZOrder(Integer.valueOf(rowSet.bkGetInt("clickmode")));
                        }
                        if (rowSet.bkGetString("clicktext") != null) {
                            circleShape.setLabel(rowSet.bkGetString("clicktext"));
                        }
                        if (rowSet.bkGetString("clickkey") != null) {
                            circleShape.setNote(rowSet.bkGetString("clickkey"));
                        }
                        if (rowSet.bkGetString("percenttext") != null) {
                            circleShape.setUnit(rowSet.bkGetString("percenttext"));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("percentcolor")) != null) {
                            circleShape.setTextColor(Integer.valueOf(rowSet.bkGetInt("percentcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordercolor")) != null) {
                            circleShape.setBorderColor(Integer.valueOf(rowSet.bkGetInt("bordercolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontcolor")) != null) {
                            circleShape.setLineColor(Integer.valueOf(rowSet.bkGetInt("fontcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bgcolor")) != null) {
                            circleShape.setFillColor2(Integer.valueOf(rowSet.bkGetInt("bgcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("ispercent")) != null) {
                            if (Integer.valueOf(rowSet.bkGetInt("ispercent")) == 1) {
                                if (Integer.valueOf(rowSet.bkGetInt("percentvalue")) != null) {
                                    circleShape.hideWithMode(true, Integer.valueOf(rowSet.bkGetInt("percentvalue")));
                                }
                            } else {
                                circleShape.unhide(false);
                            }
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("ispercentview")) != null) {
                            if (Integer.valueOf(rowSet.bkGetInt("ispercentview")) == 1) {
                                circleShape.setLocked(true);
                                circleShape.setDescription(rowSet.bkGetInt("percentvalue") + "%");
                            } else {
                                circleShape.setLocked(false);
                            }
                        }
                        circleShape.minX = rowSet.bkGetInt("halig");
                        circleShape.minY = rowSet.bkGetInt("valig");
                        hashtable.put(rowSet.bkGetInt("ID"), circleShape);
                    } else if (rowSet.bkGetString("type").equals("文本标签")) {
                        // Text labels read fewer fields than the other types: they have no click,
                        // percent or text-color settings. Their formula is evaluated in one piece,
                        // under its own context name, without splitting on newlines.
                        final TextLabelShape textLabelShape = new TextLabelShape(planDiagramPanel.getForeground(), planDiagramPanel.getBackground(), planDiagramPanel.getForeground(), new BasicStroke(2.0f), Integer.valueOf(rowSet.bkGetInt("X")), Integer.valueOf(rowSet.bkGetInt("Y")));
                        textLabelShape.endX = textLabelShape.startX + Integer.valueOf(rowSet.bkGetInt("width"));
                        textLabelShape.endY = textLabelShape.startY + Integer.valueOf(rowSet.bkGetInt("height"));
                        textLabelShape.setAlias(rowSet.bkGetString("entitytype"));
                        if (rowSet.bkGetString("tag") != null) {
                            textLabelShape.setTAG(rowSet.bkGetString("tag"));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordersize")) != null) {
                            textLabelShape.stroke = new BasicStroke(Integer.valueOf(rowSet.bkGetInt("bordersize")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontsize")) != null && rowSet.bkGetString("fontfamily") != null && Integer.valueOf(rowSet.bkGetInt("boldoritalic")) != null) {
                            textLabelShape.font = new Font(rowSet.bkGetString("fontfamily"), Integer.valueOf(rowSet.bkGetInt("boldoritalic")), Integer.valueOf(rowSet.bkGetInt("fontsize")));
                        }
                        if (rowSet.bkGetString("text") != null) {
                            textLabelShape.setText(rowSet.bkGetString("text"));
                        }
                        if (rowSet.bkGetString("textformula") != null && rowSet.bkGetString("textformula").length() > 0) {
                            textLabelShape.setTextFormula(rowSet.bkGetString("textformula"));
                            planDiagramPanel.currentShape = textLabelShape;
                            textLabelShape.setText(planDiagramPanel.evaluateFormula(rowSet.bkGetString("textformula"), "文字显示公式").toString());
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordercolor")) != null) {
                            textLabelShape.setBorderColor(Integer.valueOf(rowSet.bkGetInt("bordercolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontcolor")) != null) {
                            textLabelShape.setLineColor(Integer.valueOf(rowSet.bkGetInt("fontcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bgcolor")) != null) {
                            textLabelShape.setFillColor2(Integer.valueOf(rowSet.bkGetInt("bgcolor")));
                        }
                        // Stored under the row's ID, like the other static shapes.
                        hashtable.put(rowSet.bkGetInt("ID"), textLabelShape);
                    } else if (rowSet.bkGetString("type").equals("模板多边形")) {
                        // Sub-polygons come from PLAN_polygons rows matched on the model number,
                        // this graph and the shape's ID, ordered by type.
                        final BKRowSet polygonRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_polygons where no=" + rowSet.bkGetInt("modelno") + " and ofgraphname='" + escapeSql(graphName) + "' and name='" + rowSet.bkGetInt("ID") + "' order by type", GeometryUtil.env);
                        final Vector<int[]> xPoints = new Vector<int[]>();
                        final Vector<int[]> yPoints = new Vector<int[]>();
                        final Vector<Integer> types = new Vector<Integer>();
                        final Vector<Integer> labelLocations = new Vector<Integer>();
                        polygonRows.bkFirst();
                        while (!polygonRows.bkIsAfterLast()) {
                            // Point arrays are sized by pointcount, so extra comma-separated
                            // values are ignored and missing ones throw. For example, pointxs
                            // "1,2,3" with pointcount 3 gives {1, 2, 3}.
                            final String[] xParts = polygonRows.bkGetString("pointxs").split(",");
                            final String[] yParts = polygonRows.bkGetString("pointys").split(",");
                            final int pointCount = polygonRows.bkGetInt("pointcount");
                            final int[] xs = new int[pointCount];
                            final int[] ys = new int[pointCount];
                            for (int j = 0; j < pointCount; ++j) {
                                xs[j] = Integer.parseInt(xParts[j]);
                                ys[j] = Integer.parseInt(yParts[j]);
                            }
                            // The four vectors stay parallel: entry k of each describes the k-th
                            // sub-polygon.
                            xPoints.add(xs);
                            yPoints.add(ys);
                            types.add(polygonRows.bkGetInt("type"));
                            labelLocations.add(polygonRows.bkGetInt("per_str_location"));
                            polygonRows.bkNext();
                        }
                        final TemplatePolygonElement templatePolygonElement = new TemplatePolygonElement(planDiagramPanel.getForeground(), planDiagramPanel.getBackground(), planDiagramPanel.getForeground(), new BasicStroke(2.0f), rowSet.bkGetInt("X"), rowSet.bkGetInt("Y"), rowSet.bkGetInt("width"), rowSet.bkGetInt("height"), xPoints, yPoints, types, labelLocations);
                        templatePolygonElement.minX = rowSet.bkGetInt("halig");
                        // handleIndex keeps the model number, which saveGraph writes back with the
                        // polygon rows.
                        templatePolygonElement.handleIndex = rowSet.bkGetInt("modelNo");
                        templatePolygonElement.endX = templatePolygonElement.startX + Integer.valueOf(rowSet.bkGetInt("width"));
                        templatePolygonElement.endY = templatePolygonElement.startY + Integer.valueOf(rowSet.bkGetInt("height"));
                        templatePolygonElement.setAlias(rowSet.bkGetString("entitytype"));
                        if (rowSet.bkGetString("tag") != null) {
                            templatePolygonElement.setTAG(rowSet.bkGetString("tag"));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordersize")) != null) {
                            templatePolygonElement.stroke = new BasicStroke(Integer.valueOf(rowSet.bkGetInt("bordersize")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontsize")) != null && rowSet.bkGetString("fontfamily") != null && Integer.valueOf(rowSet.bkGetInt("boldoritalic")) != null) {
                            templatePolygonElement.font = new Font(rowSet.bkGetString("fontfamily"), Integer.valueOf(rowSet.bkGetInt("boldoritalic")), Integer.valueOf(rowSet.bkGetInt("fontsize")));
                        }
                        if (rowSet.bkGetString("text") != null) {
                            templatePolygonElement.setText(rowSet.bkGetString("text"));
                        }
                        // Same text-formula handling as for quadrilaterals, with currentShape set
                        // to this element first.
                        if (rowSet.bkGetString("textformula") != null && rowSet.bkGetString("textformula").length() > 0) {
                            templatePolygonElement.setTextFormula(rowSet.bkGetString("textformula"));
                            planDiagramPanel.currentShape = templatePolygonElement;
                            String displayText = "";
                            if (templatePolygonElement.getTextFormula().contains("\n")) {
                                for (final String lineText : templatePolygonElement.getTextFormula().split("\n")) {
                                    displayText = displayText + planDiagramPanel.evaluateFormula(lineText, "文字显示") + "\n";
                                }
                            } else {
                                displayText = planDiagramPanel.evaluateFormula(templatePolygonElement.getTextFormula(), "文字显示").toString();
                            }
                            templatePolygonElement.setText(displayText);
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("clickmode")) != null) {
                            templatePolygonElement.setZOrder(Integer.valueOf(rowSet.bkGetInt("clickmode")));
                        }
                        if (rowSet.bkGetString("clicktext") != null) {
                            templatePolygonElement.setLabel(rowSet.bkGetString("clicktext"));
                        }
                        if (rowSet.bkGetString("clickkey") != null) {
                            templatePolygonElement.setNote(rowSet.bkGetString("clickkey"));
                        }
                        if (rowSet.bkGetString("percenttext") != null) {
                            templatePolygonElement.setUnit(rowSet.bkGetString("percenttext"));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("percentcolor")) != null) {
                            templatePolygonElement.setTextColor(Integer.valueOf(rowSet.bkGetInt("percentcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordercolor")) != null) {
                            templatePolygonElement.setBorderColor(Integer.valueOf(rowSet.bkGetInt("bordercolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontcolor")) != null) {
                            templatePolygonElement.setLineColor(Integer.valueOf(rowSet.bkGetInt("fontcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bgcolor")) != null) {
                            templatePolygonElement.setFillColor2(Integer.valueOf(rowSet.bkGetInt("bgcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("ispercent")) != null) {
                            if (Integer.valueOf(rowSet.bkGetInt("ispercent")) == 1) {
                                if (Integer.valueOf(rowSet.bkGetInt("percentvalue")) != null) {
                                    templatePolygonElement.hideWithMode(true, Integer.valueOf(rowSet.bkGetInt("percentvalue")));
                                }
                            } else {
                                templatePolygonElement.unhide(false);
                            }
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("ispercentview")) != null) {
                            if (Integer.valueOf(rowSet.bkGetInt("ispercentview")) == 1) {
                                templatePolygonElement.setLocked(true);
                                templatePolygonElement.setDescription(rowSet.bkGetInt("percentvalue") + "%");
                            } else {
                                templatePolygonElement.setLocked(false);
                            }
                        }
                        templatePolygonElement.minX = rowSet.bkGetInt("halig");
                        templatePolygonElement.minY = rowSet.bkGetInt("valig");
                        hashtable.put(rowSet.bkGetInt("ID"), templatePolygonElement);
                    } else if (rowSet.bkGetString("type").equals("多边形")) {
                        // Plain polygons match PLAN_polygons only on model number and graph name,
                        // not on the shape's ID.
                        final BKRowSet polygonRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_polygons where no=" + rowSet.bkGetInt("modelno") + " and ofgraphname='" + escapeSql(graphName) + "' order by type", GeometryUtil.env);
                        polygonRows.bkFirst();
                        int[] xs = null;
                        int[] ys = null;
                        // Only the last polygon row is kept.
                        while (!polygonRows.bkIsAfterLast()) {
                            final String[] xParts = polygonRows.bkGetString("pointxs").split(",");
                            final String[] yParts = polygonRows.bkGetString("pointys").split(",");
                            // The array lengths come from the split x text, so the y text needs at
                            // least as many values. The Polygon below also needs at least one row,
                            // because xs stays null otherwise.
                            xs = new int[xParts.length];
                            ys = new int[yParts.length];
                            for (int k = 0; k < xParts.length; ++k) {
                                xs[k] = Integer.parseInt(xParts[k]);
                                ys[k] = Integer.parseInt(yParts[k]);
                            }
                            polygonRows.bkNext();
                        }
                        // The stored points are passed straight into the Polygon. saveGraph writes
                        // them relative to the shape's origin.
                        final PolygonShape polygonShape = new PolygonShape(planDiagramPanel.getForeground(), planDiagramPanel.getBackground(), planDiagramPanel.getForeground(), new BasicStroke(2.0f), Integer.valueOf(rowSet.bkGetInt("X")), Integer.valueOf(rowSet.bkGetInt("Y")), Integer.valueOf(rowSet.bkGetInt("width")), Integer.valueOf(rowSet.bkGetInt("height")), new Polygon(xs, ys, xs.length), Boolean.FALSE);
                        // As with template polygons, handleIndex keeps the model number.
                        polygonShape.handleIndex = rowSet.bkGetInt("modelNo");
                        polygonShape.endX = polygonShape.startX + Integer.valueOf(rowSet.bkGetInt("width"));
                        polygonShape.endY = polygonShape.startY + Integer.valueOf(rowSet.bkGetInt("height"));
                        polygonShape.setAlias(rowSet.bkGetString("entitytype"));
                        if (rowSet.bkGetString("tag") != null) {
                            polygonShape.setTAG(rowSet.bkGetString("tag"));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordersize")) != null) {
                            polygonShape.stroke = new BasicStroke(Integer.valueOf(rowSet.bkGetInt("bordersize")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontsize")) != null && rowSet.bkGetString("fontfamily") != null && Integer.valueOf(rowSet.bkGetInt("boldoritalic")) != null) {
                            polygonShape.font = new Font(rowSet.bkGetString("fontfamily"), Integer.valueOf(rowSet.bkGetInt("boldoritalic")), Integer.valueOf(rowSet.bkGetInt("fontsize")));
                        }
                        if (rowSet.bkGetString("text") != null) {
                            polygonShape.setText(rowSet.bkGetString("text"));
                        }
                        if (rowSet.bkGetString("textformula") != null && rowSet.bkGetString("textformula").length() > 0) {
                            polygonShape.setTextFormula(rowSet.bkGetString("textformula"));
                            planDiagramPanel.currentShape = polygonShape;
                            String displayText = "";
                            if (polygonShape.getTextFormula().contains("\n")) {
                                for (final String lineText : polygonShape.getTextFormula().split("\n")) {
                                    displayText = displayText + planDiagramPanel.evaluateFormula(lineText, "文字显示") + "\n";
                                }
                            } else {
                                displayText = planDiagramPanel.evaluateFormula(polygonShape.getTextFormula(), "文字显示").toString();
                            }
                            polygonShape.setText(displayText);
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("clickmode")) != null) {
                            polygonShape.setZOrder(Integer.valueOf(rowSet.bkGetInt("clickmode")));
                        }
                        if (rowSet.bkGetString("clicktext") != null) {
                            polygonShape.setLabel(rowSet.bkGetString("clicktext"));
                        }
                        if (rowSet.bkGetString("clickkey") != null) {
                            polygonShape.setNote(rowSet.bkGetString("clickkey"));
                        }
                        if (rowSet.bkGetString("percenttext") != null) {
                            polygonShape.setUnit(rowSet.bkGetString("percenttext"));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("percentcolor")) != null) {
                            polygonShape.setTextColor(Integer.valueOf(rowSet.bkGetInt("percentcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bordercolor")) != null) {
                            polygonShape.setBorderColor(Integer.valueOf(rowSet.bkGetInt("bordercolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("fontcolor")) != null) {
                            polygonShape.setLineColor(Integer.valueOf(rowSet.bkGetInt("fontcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("bgcolor")) != null) {
                            polygonShape.setFillColor2(Integer.valueOf(rowSet.bkGetInt("bgcolor")));
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("ispercent")) != null) {
                            if (Integer.valueOf(rowSet.bkGetInt("ispercent")) == 1) {
                                if (Integer.valueOf(rowSet.bkGetInt("percentvalue")) != null) {
                                    polygonShape.hideWithMode(true, Integer.valueOf(rowSet.bkGetInt("percentvalue")));
                                }
                            } else {
                                polygonShape.unhide(false);
                            }
                        }
                        if (Integer.valueOf(rowSet.bkGetInt("ispercentview")) != null) {
                            if (Integer.valueOf(rowSet.bkGetInt("ispercentview")) == 1) {
                                polygonShape.setLocked(true);
                                polygonShape.setDescription(rowSet.bkGetInt("percentvalue") + "%");
                            } else {
                                polygonShape.setLocked(false);
                            }
                        }
                        polygonShape.minX = rowSet.bkGetInt("halig");
                        polygonShape.minY = rowSet.bkGetInt("valig");
                        hashtable.put(rowSet.bkGetInt("ID"), polygonShape);
                    }
                }
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                progressBar.setValue(progressBar.getValue() + 1);
                progressBar.setString("载入静态图形(" + progressBar.getValue() + "/" + progressBar.getMaximum() + ")");
                rowSet.bkNext();
            }
            // Moves the collected items into shapeList on the event thread by looking up keys 0,
            // 1, 2 and onward, up to the table size, so list order follows the stored numbers.
            // With keys 0 to 4 present, five items are added in that order.
            onEventThread(() -> {
                for (int index = 0; index < hashtable.size(); ++index) {
                    shapeList.add(hashtable.get(index));
                }
            });
            // The formula phase walks the shapes now in shapeList and acts only on those with a
            // non-empty tag.
            progressBar.setMaximum(shapeList.size());
            progressBar.setValue(0);
            progressBar.setString("公式计算(0/" + progressBar.getMaximum() + ")");
            boolean percentColorEnabled = false;
            Object[][] percentRanges = null;
            // The global percent-color setting comes from PLAN_GLOBAL, and with several rows the
            // last row's settings win. For example, "true;true,0,0.5,255,x" turns the switch on
            // and gives one range: enabled true, bounds 0 and 0.5, color 255 and fill-flag text x.
            final BKRowSet globalRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_GLOBAL", GeometryUtil.env);
            globalRows.bkFirst();
            while (!globalRows.bkIsAfterLast()) {
                // First entry is the on/off switch, the rest are comma separated range settings.
                final String[] settings = globalRows.bkGetString("SETPERCENTCOLOR").trim().split(";");
                // There is one range row per entry after the switch, so a value holding only the
                // switch gives a length of 0. Columns 0 to 4 are filled, and column 5 stays null.
                percentRanges = new Object[settings.length - 1][6];
                percentColorEnabled = Boolean.parseBoolean(settings[0].toString());
                for (int settingIndex = 1; settingIndex < settings.length; ++settingIndex) {
                    final String[] parts = settings[settingIndex].trim().split(",");
                    percentRanges[settingIndex - 1][0] = Boolean.parseBoolean(parts[0]);
                    percentRanges[settingIndex - 1][1] = parts[1];
                    percentRanges[settingIndex - 1][2] = parts[2];
                    percentRanges[settingIndex - 1][3] = parts[3];
                    percentRanges[settingIndex - 1][4] = parts[4];
                }
                globalRows.bkNext();
            }
            // For each tagged shape, the unit text is split on semicolons. The first part is the
            // percent formula, and the remaining parts are color formulas saved for the loop
            // below.
            for (int shapeIndex = 0; shapeIndex < shapeList.size(); ++shapeIndex) {
                final BaseShape shape = (BaseShape) shapeList.get(shapeIndex);
                if (shape.tag != null && !shape.tag.equals("")) {
                    planDiagramPanel.currentShape = shape;
                    final String[] percentParts = shape.getUnit().trim().split(";");
                    final ArrayList<String> colorFormulas = new ArrayList<String>();
                    if (!shape.getUnit().equals("")) {
                        for (int partIndex = 0; partIndex < percentParts.length; ++partIndex) {
                            try {
                                if (partIndex == 0) {
                                    String percent;
                                    // An empty result counts as 0. The percent is multiplied by
                                    // 100 and truncated to an int: 0.456 gives mode 45 and, for a
                                    // locked shape, the description "45.60%" from the two-decimal
                                    // format.
                                    if ((percent = planDiagramPanel.evaluateFormula(percentParts[partIndex], "百分比").toString()) == null || percent.equals("")) {
                                        percent = "0";
                                    }
                                    final DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                    // The test uses the truncated value, so results just outside
                                    // the range can still pass. -0.001 gives -0.1, which truncates
                                    // to 0, so mode 0 is set. 1.005 gives mode 100 with the
                                    // description "100.50%".
                                    if ((int) (Float.parseFloat(percent) * 100.0f) >= 0 && (int) (Float.parseFloat(percent) * 100.0f) <= 100) {
                                        if (shape.hidden) {
                                            shape.hidden = true;
                                        }
                                        shape.mode = (int) (Float.parseFloat(percent) * 100.0f);
                                        if (shape.locked) {
                                            final String formatted = decimalFormat.format(Float.parseFloat(percent) * 100.0f);
                                            shape.setDescription(formatted + "%");
                                        }
                                    } else if (Float.parseFloat(percent) * 100.0f < 0.0f) {
                                        // Below zero, a hidden shape gets mode 0 through
                                        // hideWithMode, and a locked shape shows "0%".
                                        if (shape.hidden) {
                                            shape.hideWithMode(true, 0);
                                        }
                                        if (shape.locked) {
                                            shape.setDescription("0%");
                                        }
                                    } else if (Float.parseFloat(percent) * 100.0f > 100.0f) {
                                        // Above 100, a hidden shape gets mode 100, but the
                                        // description keeps the real value: 1.2 shows "120.00%".
                                        if (shape.hidden) {
                                            shape.hideWithMode(true, 100);
                                        }
                                        if (shape.locked) {
                                            final String formatted = decimalFormat.format(Float.parseFloat(percent) * 100.0f);
                                            shape.setDescription(formatted + "%");
                                        }
                                    }
                                } else {
                                    colorFormulas.add(percentParts[partIndex]);
                                }
                            } catch (Exception ex) {
                                // A failing part shows a message dialog naming the shape's tag,
                                // and the loop goes on to the next part, so one bad formula does
                                // not block the others.
                                JOptionPane.showMessageDialog(progressBar, "百分比计算错误!\nTag值为：" + shape.getTAG() + "  的图形," + ex.getMessage());
                            }
                        }
                        // Evaluates the color formulas until the first one that yields true.
                        for (int formulaIndex = 0; formulaIndex < colorFormulas.size(); ++formulaIndex) {
                            // The result is read with Boolean.parseBoolean, so only the text true,
                            // in any letter case, ends the loop.
                            if (Boolean.parseBoolean(planDiagramPanel.evaluateFormula(colorFormulas.get(formulaIndex), "根据百分比范围设置百分比值颜色").toString())) {
                                break;
                            }
                        }
                    }
                    boolean rangeMatched = false;
                    // flagH is set only when the global switch is on and GeometryUtil.currentRow
                    // is 0; otherwise it is cleared.
                    if (percentColorEnabled && GeometryUtil.currentRow == 0) {
                        shape.flagH = true;
                    } else {
                        shape.flagH = false;
                    }
                    // Enabled ranges are tried in order, and the first one for which
                    // fillByPercentRange returns true stops the loop. A fill-flag text of 否 passes
                    // false, and any other text passes true. If no range matches, including when
                    // all are disabled, the shape gets unhide(false).
                    if (percentColorEnabled && percentRanges != null && GeometryUtil.currentRow == 0) {
                        for (int rangeIndex = 0; rangeIndex < percentRanges.length; ++rangeIndex) {
                            if (Boolean.parseBoolean(percentRanges[rangeIndex][0].toString())) {
                                final double lower = Double.parseDouble(percentRanges[rangeIndex][1].toString());
                                final double upper = Double.parseDouble(percentRanges[rangeIndex][2].toString());
                                final int color = Integer.parseInt(percentRanges[rangeIndex][3].toString());
                                boolean fill = true;
                                if (percentRanges[rangeIndex][4].toString().equals("否")) {
                                    fill = false;
                                }
                                rangeMatched = planDiagramPanel.fillByPercentRange(lower, upper, color, fill);
                                if (rangeMatched) {
                                    break;
                                }
                            }
                        }
                        if (!rangeMatched) {
                            shape.unhide(false);
                        }
                    }
                }
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                progressBar.setValue(progressBar.getValue() + 1);
                progressBar.setString("公式计算(" + progressBar.getValue() + "/" + progressBar.getMaximum() + ")");
            }
            progressBar.setMaximum(shapeList.size());
            progressBar.setValue(0);
            progressBar.setString("背景色设定条件过滤计算(0/" + progressBar.getMaximum() + ")");
            // Loads this graph's per-shape conditions (ISGLOBAL 0) ordered by NO. Each row becomes
            // a six-item list: enable flag, number, description, color, condition and the
            // ISBGCOLORCONDSET flag. The lists are grouped by TAG, so each tag's list keeps NO
            // order.
            final BKRowSet condRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_BGCOLORCONDS where ofgraphname='" + escapeSql(graphName) + "' and ISGLOBAL=0 order by NO", GeometryUtil.env);
            final Object[][] conds = new Object[condRows.bkSize()][6];
            int condIndex = 0;
            final HashMap condsByTag = new HashMap();
            condRows.bkFirst();
            while (!condRows.bkIsAfterLast()) {
                conds[condIndex][0] = condRows.bkGetString("TAG");
                final ArrayList cond = new ArrayList();
                conds[condIndex][1] = condRows.bkGetString("ISENABLE");
                cond.add(conds[condIndex][1]);
                conds[condIndex][2] = condRows.bkGetString("NO");
                cond.add(conds[condIndex][2]);
                conds[condIndex][3] = condRows.bkGetString("CONDDESCRIBE");
                cond.add(conds[condIndex][3]);
                conds[condIndex][4] = condRows.bkGetInt("COLOR");
                cond.add(conds[condIndex][4]);
                conds[condIndex][5] = condRows.bkGetString("CONDITION");
                cond.add(conds[condIndex][5]);
                cond.add(Integer.valueOf(condRows.bkGetInt("ISBGCOLORCONDSET")));
                // The first row for a tag creates its list, and later rows append to it.
                if (condsByTag.containsKey(condRows.bkGetString("TAG"))) {
                    ((ArrayList) condsByTag.get(condRows.bkGetString("TAG"))).add(cond);
                } else {
                    final ArrayList tagConds = new ArrayList();
                    tagConds.add(cond);
                    condsByTag.put(condRows.bkGetString("TAG"), tagConds);
                }
                ++condIndex;
                condRows.bkNext();
            }
            for (int shapeIndex = 0; shapeIndex < shapeList.size(); ++shapeIndex) {
                final BaseShape shape = (BaseShape) shapeList.get(shapeIndex);
                if (condsByTag.containsKey(shape.getTAG())) {
                    final ArrayList tagConds = (ArrayList) condsByTag.get(shape.getTAG());
                    // data gets the first five items of each condition, which saveGraph writes
                    // back as condition rows. flagF comes only from the set flag of the tag's
                    // first condition.
                    shape.data = new Object[tagConds.size()][5];
                    planDiagramPanel.currentShape = shape;
                    if (Integer.parseInt(((ArrayList) tagConds.get(0)).get(5).toString()) == 1) {
                        shape.flagF = true;
                    } else {
                        shape.flagF = false;
                    }
                    boolean matched = false;
                    Color shadowColor = null;
                    // Picks the color from the first enabled condition whose formula returns true.
                    // shadowColor is overwritten by each enabled condition tried until one
                    // matches. After a match, later rows are only copied into data. With row 2
                    // enabled but false and row 3 enabled and true, row 3's color is used.
                    for (int k = 0; k < tagConds.size(); ++k) {
                        final ArrayList cond = (ArrayList) tagConds.get(k);
                        shape.data[k][0] = cond.get(0);
                        shape.data[k][1] = cond.get(1);
                        shape.data[k][2] = cond.get(2);
                        shape.data[k][3] = cond.get(3);
                        shape.data[k][4] = cond.get(4);
                        if (!matched && Boolean.parseBoolean(cond.get(0).toString())) {
                            try {
                                matched = Boolean.parseBoolean(planDiagramPanel.evaluateFormula(cond.get(4).toString(), "背景色设定条件过滤").toString());
                                shadowColor = new Color(Integer.parseInt(cond.get(3).toString()));
                            } catch (Throwable t) {
                                // An evaluation or color-parse error counts as no match, and the
                                // next enabled condition is tried.
                                matched = false;
                                t.printStackTrace();
                            }
                        }
                    }
                    // The shadow is applied only when a condition matched and flagF is set.
                    // Otherwise it is cleared, even if a color was picked.
                    if (matched && shape.flagF) {
                        shape.shadowColor = shadowColor;
                    } else {
                        shape.shadowColor = null;
                    }
                }
                progressBar.setValue(progressBar.getValue() + 1);
                progressBar.setString("背景色设定条件过滤计算(" + progressBar.getValue() + "/" + progressBar.getMaximum() + ")");
            }
            // The global filter phase runs only when GeometryUtil.currentRow is 0. It loads the
            // ISGLOBAL 1 conditions into the panel's tableData, in the same five columns as the
            // per-shape data.
            if (GeometryUtil.currentRow == 0) {
                progressBar.setMaximum(planDiagramPanel.getShapes().size());
                progressBar.setValue(0);
                progressBar.setString("图形对象过滤计算(0/" + progressBar.getMaximum() + ")");
                final BKRowSet globalCondRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_BGCOLORCONDS where ofgraphname='" + escapeSql(graphName) + "' and ISGLOBAL=1 order by NO", GeometryUtil.env);
                planDiagramPanel.tableData = new Object[globalCondRows.bkSize()][5];
                int row = 0;
                while (!globalCondRows.bkIsAfterLast()) {
                    planDiagramPanel.tableData[row][0] = globalCondRows.bkGetString("ISENABLE");
                    planDiagramPanel.tableData[row][1] = globalCondRows.bkGetString("NO");
                    planDiagramPanel.tableData[row][2] = globalCondRows.bkGetString("CONDDESCRIBE");
                    planDiagramPanel.tableData[row][3] = globalCondRows.bkGetInt("COLOR");
                    planDiagramPanel.tableData[row][4] = globalCondRows.bkGetString("CONDITION");
                    // The three switches are set from each row in turn, so the last row's
                    // ISFITERSET, ISREDRAWBGCOLOR and ISHIDEFIGURE decide dragEnabled,
                    // selectionEnabled and modified.
                    if (globalCondRows.bkGetInt("ISFITERSET") == 0) {
                        planDiagramPanel.dragEnabled = false;
                    } else {
                        planDiagramPanel.dragEnabled = true;
                    }
                    if (globalCondRows.bkGetInt("ISREDRAWBGCOLOR") == 0) {
                        planDiagramPanel.selectionEnabled = false;
                    } else {
                        planDiagramPanel.selectionEnabled = true;
                    }
                    if (globalCondRows.bkGetInt("ISHIDEFIGURE") == 0) {
                        planDiagramPanel.modified = false;
                    } else {
                        planDiagramPanel.modified = true;
                    }
                    ++row;
                    globalCondRows.bkNext();
                }
                // Each shape starts with flagG false. Filtering applies only when there are global
                // conditions, the shape has a tag and dragEnabled is set; otherwise hoverColor is
                // cleared.
                for (int shapeIndex = 0; shapeIndex < planDiagramPanel.getShapes().size(); ++shapeIndex) {
                    final BaseShape shape = (BaseShape) planDiagramPanel.getShapes().get(shapeIndex);
                    shape.flagG = false;
                    if (planDiagramPanel.tableData.length > 0 && shape.getTAG().length() > 0 && planDiagramPanel.dragEnabled) {
                        boolean matched = false;
                        Color hoverColor = null;
                        for (int condRow = 0; condRow < planDiagramPanel.tableData.length; ++condRow) {
                            final boolean enabled = Boolean.parseBoolean(planDiagramPanel.tableData[condRow][0].toString());
                            final int color = Integer.parseInt(planDiagramPanel.tableData[condRow][3].toString());
                            final String condition = planDiagramPanel.tableData[condRow][4].toString();
                            // Uses the same first-match rule as the per-shape conditions, with
                            // errors counting as no match. currentShape is set before each
                            // evaluation.
                            if (!matched && enabled) {
                                try {
                                    planDiagramPanel.currentShape = shape;
                                    matched = Boolean.parseBoolean(planDiagramPanel.evaluateFormula(condition, "图形对象过滤计算").toString());
                                    hoverColor = new Color(color);
                                } catch (Throwable t) {
                                    matched = false;
                                }
                            }
                        }
                        // A match sets hoverColor to the condition's color when selectionEnabled
                        // is on. No match gives white when selectionEnabled is on, and sets flagG
                        // when modified is true.
                        if (matched) {
                            if (planDiagramPanel.selectionEnabled) {
                                shape.hoverColor = hoverColor;
                            } else {
                                shape.hoverColor = null;
                            }
                        } else {
                            if (planDiagramPanel.selectionEnabled) {
                                shape.hoverColor = Color.white;
                            } else {
                                shape.hoverColor = null;
                            }
                            if (planDiagramPanel.modified) {
                                shape.flagG = true;
                            } else {
                                shape.flagG = false;
                            }
                        }
                    } else {
                        shape.hoverColor = null;
                    }
                    progressBar.setValue(progressBar.getValue() + 1);
                    progressBar.setString("图形对象过滤计算(" + progressBar.getValue() + "/" + progressBar.getMaximum() + ")");
                }
            }
        } catch (SQLException ex) {
            // Failures in the phases above are only printed. Items already added to shapeList
            // stay, and the dynamic phase below still runs.
            ex.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Each entry holds tag1, tag2, height and accumulated offset of a shape placed between two tags.
        final ArrayList<String[]> tagPairs = new ArrayList<String[]>();
        // The vertical shift for the current tag pair. It is reset for each pair and then taken
        // from the last earlier pair that overlaps it.
        int offset = 0;
        // Dynamic shapes are built only when GeometryUtil.currentRow is 0. One try block covers
        // all formulas, so an error in any row, such as a missing template or a bad alig, stops
        // all remaining rows and formulas.
        if (GeometryUtil.currentRow == 0) {
            try {
                // Each non-empty part of the graph formula is evaluated in the dynamic-information
                // context and must return a BKRowSet. The bar label counts from the split index,
                // so "f1;;f2" loads two sets labelled 1 and 3.
                final String[] formulas = planDiagramPanel.formula.split(";");
                // Cleared once per load. It then gets one entry per dynamic row across all
                // formulas, in row order.
                planDiagramPanel.extraShapes.clear();
                for (int formulaIndex = 0; formulaIndex < formulas.length; ++formulaIndex) {
                    if (!formulas[formulaIndex].equals("")) {
                        final BKRowSet dynamicRows = (BKRowSet) planDiagramPanel.evaluateFormula(formulas[formulaIndex], "动态信息");
                        dynamicRows.bkFirst();
                        progressBar.setMaximum(dynamicRows.size());
                        progressBar.setValue(0);
                        progressBar.setString("载入第" + (formulaIndex + 1) + "类动态图形(0/" + progressBar.getMaximum() + ")");
                        while (!dynamicRows.bkIsAfterLast()) {
                            final Hashtable rowValues = new Hashtable();
                            // Copies every column of the row, numbered from 1 as in JDBC metadata,
                            // into a table keyed by the upper-cased column name. The switch uses
                            // java.sql.Types codes. VARCHAR, NCHAR and CHAR are read as text;
                            // INTEGER and NUMERIC as int; FLOAT, DOUBLE and DATE by their own
                            // getters. Every value is stored as a string.
                            for (int column = 1; column < dynamicRows.getMetaData().getColumnCount() + 1; ++column) {
                                final String columnName = dynamicRows.getMetaData().getColumnName(column);
                                final int columnType = dynamicRows.getMetaData().getColumnType(column);
                                String value = null;
                                switch (columnType) {
                                    case 12:
                                    case -15:
                                    case 1: {
                                        value = dynamicRows.bkGetString(columnName);
                                        break;
                                    }
                                    case 4:
                                    case 2: {
                                        value = dynamicRows.bkGetInt(columnName) + "";
                                        break;
                                    }
                                    case 6: {
                                        value = dynamicRows.bkGetFloat(columnName) + "";
                                        break;
                                    }
                                    case 8: {
                                        value = dynamicRows.bkGetDouble(columnName) + "";
                                        break;
                                    }
                                    case 91:
                                    case 70: {
                                        value = dynamicRows.bkGetDate(columnName) + "";
                                        break;
                                    }
                                }
                                rowValues.put(columnName.toUpperCase(), value);
                            }
                            planDiagramPanel.extraShapes.add(rowValues);
                            // Each row must have modelno, alig and text columns. A tag column
                            // selects placement next to one shape. Without it, tag1 and tag2
                            // select placement between two shapes.
                            final int modelNo = dynamicRows.bkGetInt("modelno");
                            String tag = "";
                            String tag1 = "";
                            String tag2 = "";
                            if (hasColumn(dynamicRows, "tag")) {
                                tag = dynamicRows.bkGetString("tag");
                            } else if (hasColumn(dynamicRows, "tag1") && hasColumn(dynamicRows, "tag2")) {
                                tag1 = dynamicRows.bkGetString("tag1");
                                tag2 = dynamicRows.bkGetString("tag2");
                                // Spans are compared by startX. An earlier pair spanning 100 to
                                // 300 and a new pair spanning 200 to 400 overlap, because 200 lies
                                // strictly inside. Identical spans also overlap. Spans that only
                                // touch, such as 100 to 200 and 200 to 300, do not.
                                offset = 0;
                                int overlapIndex = -1;
                                // Finds the last earlier pair whose horizontal span overlaps this one.
                                for (int pairIndex = 0; pairIndex < tagPairs.size(); ++pairIndex) {
                                    final String[] pair = tagPairs.get(pairIndex);
                                    final BaseShape first = planDiagramPanel.findShapeByTag(tag1);
                                    final BaseShape second = planDiagramPanel.findShapeByTag(tag2);
                                    final BaseShape pairFirst = planDiagramPanel.findShapeByTag(pair[0]);
                                    final BaseShape pairSecond = planDiagramPanel.findShapeByTag(pair[1]);
                                    final int pairMin = Math.min(pairFirst.startX, pairSecond.startX);
                                    final int pairMax = Math.max(pairFirst.startX, pairSecond.startX);
                                    final int min = Math.min(first.startX, second.startX);
                                    final int max = Math.max(first.startX, second.startX);
                                    if ((min > pairMin && min < pairMax) || (max > pairMin && max < pairMax)) {
                                        overlapIndex = pairIndex;
                                    } else if ((pairMin > min && pairMin < max) || (pairMax > min && pairMax < max)) {
                                        overlapIndex = pairIndex;
                                    } else if (min == pairMin && max == pairMax) {
                                        overlapIndex = pairIndex;
                                    }
                                    // The offset is read only after the last earlier pair has been
                                    // checked. It comes from the last overlapping pair's fourth
                                    // entry, which is that pair's height plus its own offset.
                                    // Three mutually overlapping pairs of height 20 therefore get
                                    // offsets 0, 20 and 40.
                                    if (pairIndex == tagPairs.size() - 1 && overlapIndex != -1) {
                                        offset = Integer.parseInt(tagPairs.get(overlapIndex)[3]);
                                    }
                                }
                                // The new pair starts with height and offset "0". Both are set
                                // below when its two shapes are found; otherwise they stay "0".
                                tagPairs.add(new String[]{tag1, tag2, "0", "0"});
                            }
                            final int alig = dynamicRows.bkGetInt("alig");
                            final String text = dynamicRows.bkGetString("text");
                            int width = 0;
                            int height = 0;
                            int modelWidth = 0;
                            int modelHeight = 0;
                            int borderSize = 0;
                            int borderColor = 0;
                            int fontStyle = 0;
                            int fontSize = 0;
                            int fontColor = 0;
                            int bgColor = 0;
                            int isPercent = 0;
                            int percentValue = 0;
                            int percentColor = 0;
                            int isPercentView = 0;
                            int clickMode = 0;
                            int hAlign = 0;
                            int vAlign = 0;
                            String fontFamily = "";
                            String clickText = "";
                            String clickKey = "";
                            // The tag strings default to empty, so only the lookups for the chosen
                            // mode matter. A shape is built only when the tag shape, or both pair
                            // shapes, exist. Otherwise the row only counts toward progress.
                            final BaseShape tagShape = planDiagramPanel.findShapeByTag(tag);
                            final BaseShape firstShape = planDiagramPanel.findShapeByTag(tag1);
                            final BaseShape secondShape = planDiagramPanel.findShapeByTag(tag2);
                            if ((hasColumn(dynamicRows, "tag") && tagShape != null) || (hasColumn(dynamicRows, "tag1") && hasColumn(dynamicRows, "tag2") && firstShape != null && secondShape != null)) {
                                // The style comes from the model's template row, ID -1, in
                                // PLAN_DISCRETENESS. With several rows the last wins. With none,
                                // the zero and empty defaults above stay.
                                final BKRowSet templateRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_DISCRETENESS where modelno=" + modelNo + " and id=-1", GeometryUtil.env);
                                templateRows.bkFirst();
                                while (!templateRows.bkIsAfterLast()) {
                                    width = templateRows.bkGetInt("width");
                                    height = templateRows.bkGetInt("height");
                                    borderSize = templateRows.bkGetInt("bordersize");
                                    borderColor = templateRows.bkGetInt("bordercolor");
                                    fontFamily = templateRows.bkGetString("fontfamily");
                                    fontStyle = templateRows.bkGetInt("boldoritalic");
                                    fontSize = templateRows.bkGetInt("fontsize");
                                    fontColor = templateRows.bkGetInt("fontcolor");
                                    bgColor = templateRows.bkGetInt("bgcolor");
                                    isPercent = templateRows.bkGetInt("ispercent");
                                    percentValue = templateRows.bkGetInt("percentvalue");
                                    percentColor = templateRows.bkGetInt("percentcolor");
                                    isPercentView = templateRows.bkGetInt("ispercentview");
                                    clickText = templateRows.bkGetString("clicktext");
                                    clickKey = templateRows.bkGetString("clickkey");
                                    clickMode = templateRows.bkGetInt("clickmode");
                                    hAlign = templateRows.bkGetInt("halig");
                                    vAlign = templateRows.bkGetInt("valig");
                                    templateRows.bkNext();
                                }
                                // The model size comes from PLAN_Models. A width of 0, including
                                // when no row exists, throws BKError, which ends the whole dynamic
                                // phase.
                                final BKRowSet modelRows = BillMidLib.MBillContext_DBQuery("select width ,height  from PLAN_Models where no=" + modelNo, GeometryUtil.env);
                                modelRows.bkFirst();
                                while (!modelRows.bkIsAfterLast()) {
                                    modelWidth = modelRows.bkGetInt("width");
                                    modelHeight = modelRows.bkGetInt("height");
                                    modelRows.bkNext();
                                }
                                if (modelWidth == 0) {
                                    throw new BKError("不存在模板序号为" + modelNo + "的多边形模板，请修正！");
                                }
                                // The template points come from polygon rows with no graph name.
                                // They are read the same pointcount-sized way as stored template
                                // polygons.
                                final BKRowSet polygonRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_Polygons where no=" + modelNo + " and ofgraphname is null", GeometryUtil.env);
                                final Vector<int[]> xPoints = new Vector<int[]>();
                                final Vector<int[]> yPoints = new Vector<int[]>();
                                final Vector<Integer> types = new Vector<Integer>();
                                final Vector<Integer> labelLocations = new Vector<Integer>();
                                polygonRows.bkFirst();
                                while (!polygonRows.bkIsAfterLast()) {
                                    final String[] xParts = polygonRows.bkGetString("pointxs").split(",");
                                    final String[] yParts = polygonRows.bkGetString("pointys").split(",");
                                    final int pointCount = polygonRows.bkGetInt("pointcount");
                                    final int[] xs = new int[pointCount];
                                    final int[] ys = new int[pointCount];
                                    for (int point = 0; point < pointCount; ++point) {
                                        xs[point] = Integer.parseInt(xParts[point]);
                                        ys[point] = Integer.parseInt(yParts[point]);
                                    }
                                    xPoints.add(xs);
                                    yPoints.add(ys);
                                    types.add(polygonRows.bkGetInt("type"));
                                    labelLocations.add(polygonRows.bkGetInt("per_str_location"));
                                    polygonRows.bkNext();
                                }
                                int x = 0;
                                int y = 0;
                                double angle = 0.0;
                                // With one tag, alig places the template relative to the tag
                                // shape: 0 centered on it, 1 above it with a 3-pixel gap, 2 below
                                // it with a 4-pixel gap, 3 to its left and 4 to its right. Options
                                // 3 and 4 are centered vertically. For a tag shape at 100,50 sized
                                // 40 by 20 and a template of 20 by 10, alig 0 gives 110,55 and
                                // alig 1 gives 110,37.
                                if (hasColumn(dynamicRows, "tag")) {
                                    switch (alig) {
                                        case 0: {
                                            x = tagShape.startX + tagShape.getWidth() / 2 - width / 2;
                                            y = tagShape.startY + tagShape.getHeight() / 2 - height / 2;
                                            break;
                                        }
                                        case 1: {
                                            x = tagShape.startX + tagShape.getWidth() / 2 - width / 2;
                                            y = tagShape.startY - height - 3;
                                            break;
                                        }
                                        case 2: {
                                            x = tagShape.startX + tagShape.getWidth() / 2 - width / 2;
                                            y = tagShape.startY + tagShape.getHeight() + 4;
                                            break;
                                        }
                                        case 3: {
                                            x = tagShape.startX - width;
                                            y = tagShape.startY + tagShape.getHeight() / 2 - height / 2;
                                            break;
                                        }
                                        case 4: {
                                            x = tagShape.startX + tagShape.getWidth();
                                            y = tagShape.startY + tagShape.getHeight() / 2 - height / 2;
                                            break;
                                        }
                                        default: {
                                            throw new BKError("“alig”字段值错误，其值只能为0-4。");
                                        }
                                    }
                                } else if (hasColumn(dynamicRows, "tag1") && hasColumn(dynamicRows, "tag2")) {
                                    double rightX = 0.0;
                                    double leftX = 0.0;
                                    double rightY = 0.0;
                                    double leftY = 0.0;
                                    // The shape with the larger startX gives the right center;
                                    // when both startX values are equal, the first shape is the
                                    // right one. Centers use integer halves of width and height.
                                    if (firstShape.startX >= secondShape.startX) {
                                        rightX = firstShape.startX + firstShape.getWidth() / 2;
                                        leftX = secondShape.startX + secondShape.getWidth() / 2;
                                        rightY = firstShape.startY + firstShape.getHeight() / 2;
                                        leftY = secondShape.startY + secondShape.getHeight() / 2;
                                    } else if (firstShape.startX <= secondShape.startX) {
                                        rightX = secondShape.startX + secondShape.getWidth() / 2;
                                        leftX = firstShape.startX + firstShape.getWidth() / 2;
                                        rightY = secondShape.startY + secondShape.getHeight() / 2;
                                        leftY = firstShape.startY + firstShape.getHeight() / 2;
                                    }
                                    // Stretches the template to the distance between both centers and rotates it along that line.
                                    final double distance = Math.sqrt(Math.pow(rightX - leftX, 2.0) + Math.pow(rightY - leftY, 2.0));
                                    // The height must be scaled before the width is replaced,
                                    // because the scaling divides by the template width. For
                                    // example, centers 0,0 and 30,40 are 50 apart. A 25 by 10
                                    // template becomes 50 by 20, and the angle is atan(40/30),
                                    // about 53.13 degrees.
                                    height = (int) (height * (distance / width));
                                    width = (int) distance;
                                    angle = Math.toDegrees(Math.atan((rightY - leftY) / (rightX - leftX)));
                                    // Records this pair's stretched height and its height plus
                                    // offset. The second value is what later overlapping pairs
                                    // take as their offset.
                                    tagPairs.get(tagPairs.size() - 1)[2] = height + "";
                                    tagPairs.get(tagPairs.size() - 1)[3] = height + offset + "";
                                    // For alig 0, the center is shifted down by the offset and
                                    // rotated by angle about the left center. For alig 1, it is
                                    // shifted up by the offset and rotated by the negative angle.
                                    // x and y are the rotated center minus half the size. Any
                                    // other alig throws BKError.
                                    switch (alig) {
                                        case 0: {
                                            final Point rotated = GeometryUtil.rotatePoint((int) (leftX + width / 2), (int) (leftY + offset + height / 2), angle, new Point((int) leftX, (int) leftY));
                                            x = rotated.x - width / 2;
                                            y = rotated.y - height / 2;
                                            break;
                                        }
                                        case 1: {
                                            final Point rotated = GeometryUtil.rotatePoint((int) (leftX + width / 2), (int) (leftY - offset + height / 2), -angle, new Point((int) leftX, (int) leftY));
                                            x = rotated.x - width / 2;
                                            y = rotated.y - height / 2;
                                            break;
                                        }
                                        default: {
                                            throw new BKError("“alig”字段值错误，其值只能为0-1。");
                                        }
                                    }
                                }
                                // The element is built at x,y with the model size from
                                // PLAN_Models. endX and endY below use the placed, possibly
                                // stretched size. rotation holds the angle in degrees, which stays
                                // 0 for single-tag placement.
                                final TemplatePolygonElement element = new TemplatePolygonElement(Color.black, Color.blue, Color.black, new BasicStroke(borderSize), x, y, modelWidth, modelHeight, xPoints, yPoints, types, labelLocations);
                                element.rotation = angle;
                                element.endX = element.startX + width;
                                element.endY = element.startY + height;
                                element.setFillColor2(bgColor);
                                element.setLineColor(fontColor);
                                element.setBorderColor(borderColor);
                                element.font = new Font(fontFamily, fontStyle, fontSize);
                                // An isPercent of 0 unhides the element. Otherwise it is hidden
                                // with the template's percent value and takes the percent color.
                                if (isPercent == 0) {
                                    element.unhide(false);
                                } else {
                                    element.hideWithMode(true, percentValue);
                                    element.setTextColor(percentColor);
                                }
                                if (isPercentView == 0) {
                                    element.setLocked(false);
                                } else {
                                    element.setLocked(true);
                                }
                                // The displayed text comes from the dynamic row, while the click
                                // settings and alignment come from the template row.
                                element.setText(text);
                                element.setZOrder(clickMode);
                                element.setLabel(clickText);
                                element.setNote(clickKey);
                                element.minX = hAlign;
                                element.minY = vAlign;
                                // A pair shape gets the two tags joined by a dash, so tags A and B
                                // give "A-B".
                                if (hasColumn(dynamicRows, "tag")) {
                                    element.setTAG(tag);
                                } else if (hasColumn(dynamicRows, "tag1") && hasColumn(dynamicRows, "tag2")) {
                                    element.setTAG(tag1 + "-" + tag2);
                                }
                                // The five maps are keyed by shapeList.size() read before the add.
                                // That value is the index the element takes in the list, because
                                // every earlier add has already finished on the event thread.
                                planDiagramPanel.xPositions.put(shapeList.size(), element.startX);
                                planDiagramPanel.yPositions.put(shapeList.size(), element.startY);
                                planDiagramPanel.widths.put(shapeList.size(), width);
                                planDiagramPanel.heights.put(shapeList.size(), height);
                                planDiagramPanel.fontSizes.put(shapeList.size(), fontSize);
                                onEventThread(() -> shapeList.add(element));
                            }
                            try {
                                Thread.sleep(1L);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            // Every dynamic row advances the bar, whether or not it built a shape.
                            progressBar.setValue(progressBar.getValue() + 1);
                            progressBar.setString("载入第" + (formulaIndex + 1) + "类动态图形(" + progressBar.getValue() + "/" + progressBar.getMaximum() + ")");
                            dynamicRows.bkNext();
                        }
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // When the panel has a parent, its grandparent is cast to JScrollPane, so the panel must
        // sit in a scroll pane's viewport. Hiding and showing the scroll pane makes Swing lay it
        // out again.
        planDiagramPanel.repaint();
        if (planDiagramPanel.getParent() != null) {
            final JScrollPane jScrollPane = (JScrollPane) planDiagramPanel.getParent().getParent();
            jScrollPane.setVisible(false);
            jScrollPane.setVisible(true);
        }
        // The dialog is only hidden, not disposed.
        progressDialog.setVisible(false);
    }

    // The panel paints shapeList on the event thread, so the loading thread adds and clears its
    // shapes there and waits until that is done.
    private static void onEventThread(final Runnable change) {
        // Exceptions thrown by the change arrive wrapped by invokeAndWait; they and interrupts are
        // printed, and loading continues. Called from the event thread, invokeAndWait throws an
        // Error, which this catch does not handle.
        try {
            SwingUtilities.invokeAndWait(change);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // A column exists if reading it does not throw.
    private static boolean hasColumn(final BKRowSet set, final String s) {
        // A column that holds null still counts as present. Any read failure, not only an unknown
        // name, counts as absent.
        try {
            set.bkGetString(s);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSql(final String value) {
        // With a'b, the quoted literal becomes 'a''b'. A null passes through unchanged and appears
        // as the text null once concatenated.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes the list under panel.graphName. Lines go to the lines buffer and every other item to
     * the shape buffer, each tagged with its list index. Template and plain polygons also add
     * point rows, and shapes with data add condition rows. Global conditions stay in place,
     * because the condition delete covers only ISGLOBAL 0. Errors are only printed; success shows
     * a dialog naming the graph.
     */
    public static void saveGraph(final ArrayList list, final PlanDiagramPanel planDiagramPanel) {
        final PlanDiagramPanel panel = planDiagramPanel;
        final String graphName = panel.graphName;
        try {
            final String shapeInsert = "insert into PLAN_DISCRETENESS values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // This select only supplies a rowset with the table's columns for new rows.
            // bkInsertRow and the bkUpdate calls fill columns 1 to 29 by position, matching the 29
            // placeholders of shapeInsert.
            final BKRowSet shapeRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_DISCRETENESS where ID='-10'", GeometryUtil.env);
            for (int i = 0; i < list.size(); ++i) {
                // Columns 5 to 8 take the origin and size, 9 the stroke width from getStroke, 16
                // and 19 the hidden and locked values, and 17 the percent mode. Column 29 takes
                // the list index i.
                if (!((BaseShape) list.get(i)).gettype().equals("直线")) {
                    shapeRows.bkInsertRow();
                    shapeRows.bkUpdateString(1, ((BaseShape) list.get(i)).alias);
                    shapeRows.bkUpdateString(2, ((BaseShape) list.get(i)).getTAG());
                    shapeRows.bkUpdateString(3, graphName);
                    shapeRows.bkUpdateString(4, ((BaseShape) list.get(i)).gettype());
                    shapeRows.bkUpdateInt(5, ((BaseShape) list.get(i)).startX);
                    shapeRows.bkUpdateInt(6, ((BaseShape) list.get(i)).startY);
                    shapeRows.bkUpdateInt(7, ((BaseShape) list.get(i)).getWidth());
                    shapeRows.bkUpdateInt(8, ((BaseShape) list.get(i)).getHeight());
                    shapeRows.bkUpdateInt(9, ((BaseShape) list.get(i)).getStroke());
                    shapeRows.bkUpdateInt(10, ((BaseShape) list.get(i)).borderColor.getRGB());
                    shapeRows.bkUpdateString(11, ((BaseShape) list.get(i)).font.getFamily());
                    shapeRows.bkUpdateInt(12, ((BaseShape) list.get(i)).font.getStyle());
                    shapeRows.bkUpdateInt(13, ((BaseShape) list.get(i)).font.getSize());
                    shapeRows.bkUpdateInt(14, ((BaseShape) list.get(i)).lineColor.getRGB());
                    shapeRows.bkUpdateInt(15, ((BaseShape) list.get(i)).fillColor.getRGB());
                    shapeRows.bkUpdateInt(16, ((BaseShape) list.get(i)).getHiddenValue());
                    shapeRows.bkUpdateInt(17, ((BaseShape) list.get(i)).mode);
                    shapeRows.bkUpdateInt(18, ((BaseShape) list.get(i)).textColor.getRGB());
                    shapeRows.bkUpdateInt(19, ((BaseShape) list.get(i)).getLockedValue());
                    shapeRows.bkUpdateString(20, ((BaseShape) list.get(i)).text);
                    shapeRows.bkUpdateString(21, ((BaseShape) list.get(i)).label);
                    shapeRows.bkUpdateString(22, ((BaseShape) list.get(i)).note);
                    shapeRows.bkUpdateString(23, ((BaseShape) list.get(i)).unit);
                    shapeRows.bkUpdateInt(24, ((BaseShape) list.get(i)).zOrder);
                    shapeRows.bkUpdateString(25, ((BaseShape) list.get(i)).getTextFormula());
                    shapeRows.bkUpdateInt(26, ((BaseShape) list.get(i)).handleIndex);
                    shapeRows.bkUpdateInt(27, ((BaseShape) list.get(i)).minX);
                    shapeRows.bkUpdateInt(28, ((BaseShape) list.get(i)).minY);
                    shapeRows.bkUpdateInt(29, i);
                }
            }
            // Polygon rows get 8 columns and line rows 13, matching the placeholders of their
            // insert statements.
            final String polygonInsert = "insert into PLAN_POLYGONS values(?,?,?,?,?,?,?,?)";
            final String lineInsert = "insert into PLAN_LINES values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            final BKRowSet polygonRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_POLYGONS where no=0", GeometryUtil.env);
            final BKRowSet lineRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_LINES where no=-1", GeometryUtil.env);
            for (int j = 0; j < list.size(); ++j) {
                if (((BaseShape) list.get(j)).gettype().equals("模板多边形")) {
                    // collectOffsets returns the x point arrays at index 0 and the y arrays at
                    // index 1. Each pair of arrays becomes one polygon row, with columns 6 and 7
                    // taking the k-th entries of shapeKinds and labelAligns.
                    final Vector xOffsets = (Vector) GeometryUtil.collectOffsets((TemplatePolygonElement) list.get(j)).get(0);
                    final Vector yOffsets = (Vector) GeometryUtil.collectOffsets((TemplatePolygonElement) list.get(j)).get(1);
                    for (int k = 0; k < xOffsets.size(); ++k) {
                        String xText = "";
                        String yText = "";
                        final int[] xs = (int[]) xOffsets.get(k);
                        final int[] ys = (int[]) yOffsets.get(k);
                        // Points are joined with commas and no trailing comma, so {0, 10, 20}
                        // becomes "0,10,20", the form fillGraph splits on commas. Column 5 holds
                        // the point count.
                        for (int l = 0; l < xs.length; ++l) {
                            if (l == xs.length - 1) {
                                xText = xText + xs[l];
                                yText = yText + ys[l];
                            } else {
                                xText = xText + xs[l] + ",";
                                yText = yText + ys[l] + ",";
                            }
                        }
                        polygonRows.bkInsertRow();
                        // Column 1 holds the list index j, and column 2 holds the element's
                        // handleIndex, which fillGraph sets from the model number.
                        polygonRows.bkUpdateInt(1, j);
                        polygonRows.bkUpdateInt(2, ((TemplatePolygonElement) list.get(j)).handleIndex);
                        polygonRows.bkUpdateString(3, xText);
                        polygonRows.bkUpdateString(4, yText);
                        polygonRows.bkUpdateInt(5, xs.length);
                        polygonRows.bkUpdateInt(6, ((Integer) ((TemplatePolygonElement) list.get(j)).shapeKinds.get(k)).intValue());
                        polygonRows.bkUpdateInt(7, ((Integer) ((TemplatePolygonElement) list.get(j)).labelAligns.get(k)).intValue());
                        polygonRows.bkUpdateString(8, graphName);
                    }
                } else if (((BaseShape) list.get(j)).gettype().equals("多边形")) {
                    // Each point is stored as its offset from the shape's origin, so x 120 with
                    // startX 100 is stored as 20.
                    String xText = "";
                    String yText = "";
                    final int[] xpoints = ((PolygonShape) list.get(j)).screenPolygon.xpoints;
                    final int[] ypoints = ((PolygonShape) list.get(j)).screenPolygon.ypoints;
                    // Points are stored relative to the shape origin.
                    for (int n = 0; n < xpoints.length; ++n) {
                        if (n == xpoints.length - 1) {
                            xText += xpoints[n] - ((PolygonShape) list.get(j)).startX;
                            yText += ypoints[n] - ((PolygonShape) list.get(j)).startY;
                        } else {
                            xText = xText + (xpoints[n] - ((PolygonShape) list.get(j)).startX) + ",";
                            yText = yText + (ypoints[n] - ((PolygonShape) list.get(j)).startY) + ",";
                        }
                    }
                    polygonRows.bkInsertRow();
                    // Plain polygons leave column 1 null and store 0 and -1 in columns 6 and 7.
                    polygonRows.bkUpdateString(1, null);
                    polygonRows.bkUpdateInt(2, ((PolygonShape) list.get(j)).handleIndex);
                    polygonRows.bkUpdateString(3, xText);
                    polygonRows.bkUpdateString(4, yText);
                    polygonRows.bkUpdateInt(5, xpoints.length);
                    polygonRows.bkUpdateInt(6, 0);
                    polygonRows.bkUpdateInt(7, -1);
                    polygonRows.bkUpdateString(8, graphName);
                } else if (((BaseShape) list.get(j)).gettype().equals("直线")) {
                    // Only the first dash entry is kept, and a solid stroke is stored as "-1", the
                    // marker fillGraph reads back as no dash array. Width, miter limit and phase
                    // go in as floats, and column 1 takes the list index j.
                    final BasicStroke basicStroke = (BasicStroke) ((BaseShape) list.get(j)).stroke;
                    String dashArray = "-1";
                    if (basicStroke.getDashArray() != null) {
                        dashArray = basicStroke.getDashArray()[0] + "";
                    }
                    lineRows.bkInsertRow();
                    lineRows.bkUpdateInt(1, j);
                    lineRows.bkUpdateInt(2, ((BaseShape) list.get(j)).startX);
                    lineRows.bkUpdateInt(3, ((BaseShape) list.get(j)).startY);
                    lineRows.bkUpdateInt(4, ((BaseShape) list.get(j)).endX);
                    lineRows.bkUpdateInt(5, ((BaseShape) list.get(j)).endY);
                    lineRows.bkUpdateFloat(6, basicStroke.getLineWidth());
                    lineRows.bkUpdateInt(7, basicStroke.getEndCap());
                    lineRows.bkUpdateInt(8, basicStroke.getLineJoin());
                    lineRows.bkUpdateFloat(9, basicStroke.getMiterLimit());
                    lineRows.bkUpdateString(10, dashArray);
                    lineRows.bkUpdateFloat(11, basicStroke.getDashPhase());
                    lineRows.bkUpdateString(12, graphName);
                    lineRows.bkUpdateInt(13, ((BaseShape) list.get(j)).borderColor.getRGB());
                }
            }
            final String condInsert = "insert into PLAN_BGCOLORCONDS values(?,?,?,?,?,?,?,?,?,?,?,?)";
            final BKRowSet condRows = BillMidLib.MBillContext_DBQuery("select * from PLAN_BGCOLORCONDS where tag='-10000000'", GeometryUtil.env);
            for (int shapeIndex = 0; shapeIndex < list.size(); ++shapeIndex) {
                final BaseShape baseShape = (BaseShape) list.get(shapeIndex);
                // Each entry of a shape's data becomes one condition row with its tag and this
                // graph. The number and color entries are parsed as ints for columns 4 and 6.
                // Column 8 stores flagF as 1 or 0 on every row of the shape, and columns 9 to 12
                // are written as 0.
                if (baseShape.data != null) {
                    if (baseShape.data.length != 0) {
                        for (int condIndex = 0; condIndex < baseShape.data.length; ++condIndex) {
                            condRows.bkInsertRow();
                            condRows.bkUpdateString(1, baseShape.getTAG());
                            condRows.bkUpdateString(2, graphName);
                            condRows.bkUpdateString(3, baseShape.data[condIndex][0].toString());
                            condRows.bkUpdateInt(4, Integer.parseInt(baseShape.data[condIndex][1].toString()));
                            condRows.bkUpdateString(5, baseShape.data[condIndex][2].toString());
                            condRows.bkUpdateInt(6, Integer.parseInt(baseShape.data[condIndex][3].toString()));
                            condRows.bkUpdateString(7, baseShape.data[condIndex][4].toString());
                            if (baseShape.flagF) {
                                condRows.bkUpdateInt(8, 1);
                            } else {
                                condRows.bkUpdateInt(8, 0);
                            }
                            condRows.bkUpdateInt(9, 0);
                            condRows.bkUpdateInt(10, 0);
                            condRows.bkUpdateInt(11, 0);
                            condRows.bkUpdateInt(12, 0);
                        }
                    }
                }
            }
            // The deletes, insert statements and rowsets are passed as parallel arrays, and
            // position k of each refers to the same table. The condition delete leaves ISGLOBAL 1
            // rows untouched.
            final String[] deletes = {"delete from PLAN_DISCRETENESS where ofgraphname='" + escapeSql(graphName) + "'", "delete from PLAN_POLYGONS where ofgraphname='" + escapeSql(graphName) + "'", "delete from PLAN_LINES where ofgraphname='" + escapeSql(graphName) + "'", "delete from PLAN_BGCOLORCONDS where ofgraphname='" + escapeSql(graphName) + "' and ISGLOBAL=0"};
            final String[] inserts = {shapeInsert, polygonInsert, lineInsert, condInsert};
            final BKRowSet[] rowSets = {shapeRows, polygonRows, lineRows, condRows};
            BillMidLib.MBillContext_DBBatchUpdate(GeometryUtil.env, deletes, inserts, rowSets, new String[0]);
            // Shown only after the batch call returns without throwing.
            JOptionPane.showMessageDialog(null, "图“" + graphName + "”保存成功!");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
