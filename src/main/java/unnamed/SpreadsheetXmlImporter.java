/*
 * Loads an XML spreadsheet file into a BillFormGrid2, rebuilding its rows, columns, sizes, merged
 * cells, values, typed field info and cell styles, and can then overlay formulas read from a SQL
 * Server table. importFile parses the file, finds the first Table and Styles elements, and indexes
 * the styles by ID. It then hands the table to applyTable, which sizes the grid and walks the rows
 * twice: first to place values and merges, then to apply styles. The style map and the border tool
 * are instance state set up during importFile and applyTable, so applyStyle only works inside that
 * sequence. Formula loading runs last, so it can add to field info already created from the file.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGridBorderTool;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKException;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

final public class SpreadsheetXmlImporter {
    /**
     * The grid being filled. Its model is cached in model at construction, while applyTable
     * fetches the model again from the grid.
     */
    private BillFormGrid2 grid = null;

    private BillFormTableModel2 model = null;

    /**
     * Style elements keyed by their ss:ID, built by each importFile call before applyTable; a
     * cell's ss:StyleID looks its style up here.
     */
    private TreeMap styles = null;

    /**
     * Created anew at the start of each applyTable over the grid's inner grid, and used by
     * applyStyle to draw borders.
     */
    private BillFormGridBorderTool borderTool = null;

    public SpreadsheetXmlImporter(BillFormGrid2 grid) {
        super();
        this.grid = grid;
        this.model = grid.getModel();
    }

    /**
     * Returns false when the file cannot be read, fails to parse, or applying the table throws. A
     * file with no Table element still returns true, with the grid left untouched. sheetName is
     * the file path, while dburl is only the database name appended to a fixed connection URL; a
     * null or empty dburl skips formula loading. Errors other than a parse error while reading are
     * rethrown through BKException.dealEx.
     */
    public final boolean importFile(String dburl, int formulaId, String sheetName) {
        Document doc = null;
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        try {
            // spreadsheet files need no external entities or DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
            throw BKException.dealEx(e1);
        }
        try {

            // A null result from FileUtil.readFile counts as an unreadable file.
            byte[] bytes = FileUtil.readFile(new File(sheetName));
            if (bytes == null) {
                return false;
            }
            doc = docBuilder.parse(new ByteArrayInputStream(bytes));

        } catch (SAXParseException spe) {
            // A malformed document only prints its trace and leaves doc null, which the check
            // below turns into false.
            spe.printStackTrace();
        } catch (Throwable t) {
            throw BKException.dealEx(t);
        }

        if (doc == null) {
            return false;
        }

        Element docElement = doc.getDocumentElement();

        // Both lookups search the whole tree depth first, so Table may sit under an outer element;
        // only the first match of each is used.
        Element tableElement = findChildElement(docElement, "Table");
        Element stylesElement = findChildElement(docElement, "Styles");
        if (tableElement != null) {
            // A missing Styles element gives an empty map, so no cell gets a style applied.
            this.styles = buildStyleMap(stylesElement);
            try {
                applyTable(tableElement);
            } catch (Throwable e1) {
                e1.printStackTrace();
                return false;
            }

            // Runs after applyTable, so formulas land on a grid already sized and typed from the
            // file.
            if (dburl != null && !dburl.isEmpty()) {
                loadFormulas(dburl, formulaId);
            }
        }
        return true;
    }

    /**
     * Reads range and formula rows for formulaId and writes each formula into the grid cell its
     * range names. Each database step prints its own failure and returns, leaving what the import
     * already built in place. Exceptions other than SQLException, such as those from parseCellId,
     * propagate to the caller.
     */
    private void loadFormulas(String dburl, int formulaId) {
        String driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        String urlpre = "jdbc:sqlserver://localhost:1433; DatabaseName=";
        String connectionUrl = urlpre + dburl;
        String dbuid = "sa";
        String dbupass = "";
        Statement st = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return;
        }

        try {
            conn = DriverManager.getConnection(connectionUrl, dbuid, dbupass);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        try {
            st = conn.createStatement();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        try {
            rs = st.executeQuery("select range,formula from era_formuladtl where id=" + formulaId);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        try {
            this.model.getFixedRowCount();
            // Model columns start after the fixed columns, so the column parsed from the range is
            // shifted by this count; the row number is used as it stands.
            int firstColumnIndex = this.model.getFixedColumnCount();
            while (rs.next()) {
                String range = rs.getString(1);
                String formula = rs.getString(2);

                CellID id = parseCellId(range);

                BillFormCell2 cell = model.getCell(id.rowIndex, id.columnIndex + firstColumnIndex);
                // The key is the column id from GetColID, taken at the unshifted index, followed
                // by the row number.
                String columnKey = model.GetColID(id.columnIndex);
                Object of = cell.userData;
                BillMetaField fieldInfo = null;
                String key = columnKey + id.rowIndex;
                // A cell without field info gets a new one. A cell already typed by applyTable
                // keeps its FieldType and only has its Key and formula replaced.
                if (of == null) {
                    fieldInfo = BillMetaField.newGridFieldInfo(key, formula, null, true, null);
                } else {
                    fieldInfo = (BillMetaField) of;
                    fieldInfo.Key = key;
                    fieldInfo.DefaultFormulaValue = formula;
                }

                cell.userData = fieldInfo;

                // The formula text is also shown as the cell's value.
                this.model.setValueAt(formula, id.rowIndex, firstColumnIndex + id.columnIndex);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Splits a reference such as "B3" at its first digit: "B" goes to model.getColumnIndex and "3"
     * becomes the row, giving CellID(3, index of B). The range must contain a digit; with none,
     * indexOfNum stays -1 and substring throws. Letters after the first digit make parseInt throw.
     */
    private CellID parseCellId(String range) {
        CellID id = new CellID(-1, -1);
        int indexOfNum = -1;
        int len = range.length();

        for (int i = 0; i < len; i++) {
            if (range.charAt(i) >= '0' && range.charAt(i) <= '9') {
                indexOfNum = i;
                break;
            }
        }
        String s = range.substring(0, indexOfNum); // column part
        id.rowIndex = Integer.parseInt(range.substring(indexOfNum)); // row
        id.columnIndex = this.model.getColumnIndex(s);
        return id;
    }

    /**
     * Maps each Style child's ss:ID to its element. With a repeated ID the later element replaces
     * the earlier one, and a null styles element yields an empty map.
     */
    private TreeMap buildStyleMap(Element styles) {
        TreeMap tm = new TreeMap();
        ArrayList styleElements = new ArrayList();
        if (styles != null) {
            collectChildren(styles, "Style", styleElements);
        }
        for (Object object : styleElements) {
            Element styleElement = (Element) object;
            tm.put(styleElement.getAttribute("ss:ID"), styleElement);
        }
        return tm;
    }

    /**
     * Rebuilds the grid from the table in three stages: sizing, a first row pass for values and
     * merges, and a second row pass for styles. Styles wait for the second pass because applyStyle
     * extends borders over merged ranges, which must all exist first. Indices are 1-based, so row
     * 0 and column 0 are never filled from the file. Any malformed number attribute throws
     * NumberFormatException up to importFile.
     */
    private boolean applyTable(Element table) {
        this.borderTool = new BillFormGridBorderTool(this.grid.getInnerGrid());

        this.grid.getModel().clearEmbeddable();

        String expandedColumnCountStr = table.getAttribute("ss:ExpandedColumnCount");
        String expandedRowCountStr = table.getAttribute("ss:ExpandedRowCount");
        BillFormTableModel2 model = this.grid.getModel();

        // For example, ExpandedColumnCount 5 gives 6 model columns, indices 0 to 5.
        int columnCount = Integer.parseInt(expandedColumnCountStr) + 1; // 第0列和第0行不算在ExpandedColumnCount中
        int rowCount = Integer.parseInt(expandedRowCountStr) + 1;

        // Shrinking to zero first drops every existing row and column before the grid is resized
        // to the table's size.
        model.setRowColumnCount(0, 0);
        model.setRowColumnCount(rowCount, columnCount);

        String rowHeightStr = table.getAttribute("ss:DefaultRowHeight");
        String colWidthStr = table.getAttribute("ss:DefaultColumnWidth");

        if (rowHeightStr != null && !rowHeightStr.isEmpty()) {
            // The loop starts at 1, leaving row 0 at its own height; a default of 15 becomes 20
            // through toPoints.
            int defaultRowHeight2 = toPoints(Double.parseDouble(rowHeightStr));
            for (int i = 1; i < rowCount; i++) {
                model.setDefRowHeight(i, defaultRowHeight2);
            }
        }

        // the default width, later the width of the last column that set one
        int columnWidth = 0;
        if (colWidthStr != null && !colWidthStr.isEmpty()) {
            columnWidth = toPoints(Double.parseDouble(colWidthStr));
            for (int i = 1; i < columnCount; i++) {
                model.setColumnWidth(i, columnWidth);
            }
        }

        ArrayList columnElements = new ArrayList();
        ArrayList rowElements = new ArrayList();

        collectChildren(table, "Column", columnElements);
        collectChildren(table, "Row", rowElements);

        // A Column element without ss:Index takes the position after the previous one; an ss:Index
        // resets the counter to that absolute 1-based column.
        int index = 1;
        for (Object object : columnElements) {
            Element columnElement = (Element) object;
            boolean hasWidth = false;
            boolean hidden = false;

            String indexStr = columnElement.getAttribute("ss:Index");

            if (indexStr != null && !indexStr.isEmpty()) {
                index = Integer.parseInt(indexStr);
            }

            String columnWidthStr = columnElement.getAttribute("ss:Width");

            if (columnWidthStr != null && !columnWidthStr.isEmpty()) {
                double d = Double.parseDouble(columnWidthStr);// points
                // The same 4/3 scaling as toPoints, written out, so a width of 48 becomes 64.
                Double dd = new Double(d * 4.0 / 3.0);
                columnWidth = dd.intValue();

                model.setColumnWidth(index, columnWidth);
                hasWidth = true;
            }

            String hiddenStr = columnElement.getAttribute("ss:Hidden");

            if (hiddenStr != null && hiddenStr.equalsIgnoreCase("1")) {
                model.setColumnVisible(index, false);
                hidden = true;
            }

            String span = columnElement.getAttribute("ss:Span");
            if (span != null && !span.isEmpty()) {
                int spanValue = Integer.parseInt(span);

                // Span copies this column's width and hidden state to the next spanValue columns,
                // then index skips past them. ss:Index 2 with ss:Span 3 sets columns 2 to 5, and
                // the next element lands on 6.
                for (int i = 1; i <= spanValue; i++) {
                    if (hasWidth) {
                        model.setColumnWidth(index + i, columnWidth);
                    }

                    if (hidden) {
                        model.setColumnVisible(index + i, false);
                    }
                }
                index += spanValue;
            }

            index++;
        }

        // The row counter restarts for the first pass; rows follow the same ss:Index rule as
        // columns.
        index = 1;

        for (Object object : rowElements) {
            Element rowElement = (Element) object;
            String indexStr = rowElement.getAttribute("ss:Index");

            if (indexStr != null && !indexStr.isEmpty()) {
                index = Integer.parseInt(indexStr);
            }

            // apply row height
            String heightStr = rowElement.getAttribute("ss:Height");
            if (heightStr != null && !heightStr.isEmpty()) {
                double d = Double.parseDouble(heightStr);
                model.setDefRowHeight(index, toPoints(d));
            }

            // row first pass. locate cells.
            ArrayList cellElements = new ArrayList();
            collectChildren(rowElement, "Cell", cellElements);

            // Cells count from 1 within each row and reset to an absolute column on ss:Index.
            int colIndex = 1;

            for (Object cellNode : cellElements) {
                Element cellElement = (Element) cellNode;
                String mergeAcrossCountStr = cellElement.getAttribute("ss:MergeAcross");
                String mergeDownCountStr = cellElement.getAttribute("ss:MergeDown");
                String colIndexStr = cellElement.getAttribute("ss:Index");
                String cellFormula = cellElement.getAttribute("ss:Formula");

                if (colIndexStr != null && !colIndexStr.isEmpty()) {
                    colIndex = Integer.parseInt(colIndexStr);
                }

                // The first child element of a Cell is taken as its Data element.
                Element dataElement = DomHelper.getSingleChildNode(cellElement, null);

                if (dataElement != null) {
                    dataElement.getNodeValue();
                    Object value = dataElement.getTextContent();
                    // The value is always stored as the element's text, even for numbers.
                    model.setValueAt(value, index, colIndex);
                    String dataelementTypeStr = dataElement.getAttribute("ss:Type");
                    // Field info is attached only when the data element declares ss:Type. String
                    // maps to varchar and Number to decimal; any other type keeps the field type
                    // newGridFieldInfo gave it.
                    if (dataelementTypeStr != null && !dataelementTypeStr.isEmpty()) {
                        BillFormCell2 cell = model.getCell(index, colIndex);
                        BillMetaField field = BillMetaField.newGridFieldInfo("", "", null, true, null);
                        cell.userData = field;
                        if (dataelementTypeStr.equalsIgnoreCase("String")) {
                            field.FieldType = EBillFieldType.ebftVarchar;
                        } else if (dataelementTypeStr.equalsIgnoreCase("Number")) {
                            field.FieldType = EBillFieldType.ebftDecimal;
                        }

                        if (cellFormula != null && !cellFormula.isEmpty()) {
                            // One leading '=' is removed, so =SUM(R1C1:R2C1) is stored as
                            // SUM(R1C1:R2C1).
                            if (cellFormula.charAt(0) == '=') {
                                cellFormula = cellFormula.substring(1);
                            }
                        }

                        field.DefaultFormulaValue = cellFormula;
                    }
                }

                // MergeAcross counts extra columns and MergeDown extra rows. ss:MergeAcross 2 with
                // ss:MergeDown 1 merges 2 rows by 3 columns, and colIndex then advances by 2 plus
                // 1, so the next cell starts after the merged block.
                int ma = 0;
                int md = 1;
                int acrossCount = 1;
                if (mergeAcrossCountStr != null && !mergeAcrossCountStr.isEmpty()) {
                    ma = Integer.parseInt(mergeAcrossCountStr);
                    acrossCount = ma + 1;
                }

                if (mergeDownCountStr != null && !mergeDownCountStr.isEmpty()) {
                    md = Integer.parseInt(mergeDownCountStr);
                    md = md + 1;
                }

                if (md > 1 || acrossCount > 1) {
                    model.mergeCell(index, colIndex, md, acrossCount);
                    colIndex = colIndex + ma;
                }

                colIndex++;
            }

            index++;
        }

        // The second pass repeats the first pass's row and column counting, so each style lands on
        // the cell that got the value and steps over MergeAcross columns the same way.
        index = 1;

        // row second pass.
        for (Object object : rowElements) {
            Element rowElement = (Element) object;
            String indexStr = rowElement.getAttribute("ss:Index");

            if (indexStr != null && !indexStr.isEmpty()) {
                index = Integer.parseInt(indexStr);
            }

            ArrayList cellElements = new ArrayList();
            collectChildren(rowElement, "Cell", cellElements);

            int colIndex = 1;

            for (Object cellNode : cellElements) {
                Element cellElement = (Element) cellNode;
                String mergeAcrossCountStr = cellElement.getAttribute("ss:MergeAcross");
                String columnStyleStr = cellElement.getAttribute("ss:StyleID");
                String colIndexStr = cellElement.getAttribute("ss:Index");

                if (colIndexStr != null && !colIndexStr.isEmpty()) {
                    colIndex = Integer.parseInt(colIndexStr);
                }

                if (columnStyleStr != null && !columnStyleStr.isEmpty()) {
                    // A StyleID with no matching Style is ignored.
                    Element styleElement = (Element) this.styles.get(columnStyleStr);
                    if (styleElement != null) {
                        applyStyle(model, index, colIndex, styleElement);
                    }
                }

                if (mergeAcrossCountStr != null && !mergeAcrossCountStr.isEmpty()) {
                    colIndex = colIndex + Integer.parseInt(mergeAcrossCountStr);
                }

                colIndex++;
            }

            index++;
        }

        // Labels and size are refreshed once, after all rows and styles are in.
        this.grid.fillFixedRowLabel();
        this.grid.fillFixedColumnLabel();
        this.grid.fireResize();

        return true;
    }

    /**
     * Applies the first Borders, Alignment, Font and Interior children of a style to one cell; an
     * absent part leaves that aspect of the cell unchanged.
     */
    private void applyStyle(BillFormTableModel2 model, int rowIndex, int colIndex, Element style) {
        // set border
        ArrayList borderNodes = new ArrayList();
        collectChildren(style, "Borders", borderNodes);

        if (!borderNodes.isEmpty()) {
            Element border = (Element) borderNodes.get(0);
            ArrayList borders = new ArrayList();
            collectChildren(border, "Border", borders);

            if (!borders.isEmpty()) {
                boolean left = false;
                boolean top = false;
                boolean right = false;
                boolean bottom = false;

                int lineStyleL = 1;
                int lineStyleT = 1;
                int lineStyleR = 1;
                int lineStyleB = 1;

                // Each listed side is switched on and takes its ss:Weight as the line style. Other
                // positions are skipped, and a listed side without a numeric weight throws
                // NumberFormatException.
                for (Object object : borders) {
                    Element edge = (Element) object;
                    String edgePosition = edge.getAttribute("ss:Position");
                    String weightStr = edge.getAttribute("ss:Weight");
                    edge.getAttribute("ss:LineStyle");

                    if (edgePosition.compareToIgnoreCase("Left") == 0) {
                        left = true;
                        lineStyleL = Integer.parseInt(weightStr);
                    } else if (edgePosition.compareToIgnoreCase("Top") == 0) {
                        top = true;
                        lineStyleT = Integer.parseInt(weightStr);
                    } else if (edgePosition.compareToIgnoreCase("Right") == 0) {
                        right = true;
                        lineStyleR = Integer.parseInt(weightStr);
                    } else if (edgePosition.compareToIgnoreCase("Bottom") == 0) {
                        bottom = true;
                        lineStyleB = Integer.parseInt(weightStr);
                    }
                }

                // Borders go on the whole merged range containing the cell, not only the cell
                // itself.
                CellSpan2 bounds = model.extendCellSpanByMerge(rowIndex, colIndex);

                this.borderTool.setBorderForMerge(bounds.left, bounds.top, bounds.right, bounds.bottom, left, top,
                    right, bottom, lineStyleL, lineStyleT, lineStyleR, lineStyleB);
            }
        }

        // set align
        ArrayList alignments = new ArrayList();
        collectChildren(style, "Alignment", alignments);

        if (!alignments.isEmpty()) {
            Element alignment = (Element) alignments.get(0);

            String horzAlign = alignment.getAttribute("ss:Horizontal");
            String vertAlign = alignment.getAttribute("ss:Vertical");
            String vertText = alignment.getAttribute("ss:VerticalText");

            if (horzAlign != null && !horzAlign.isEmpty()) {
                EnumAlignment newAlign = null;

                // Only Left and Center are matched; every other horizontal value, Right included,
                // becomes right-or-bottom alignment.
                if (horzAlign.compareToIgnoreCase("Left") == 0) {
                    newAlign = EnumAlignment.eaLEFTORTOP;
                } else if (horzAlign.compareToIgnoreCase("Center") == 0) {
                    newAlign = EnumAlignment.eaCENTER;
                } else {
                    newAlign = EnumAlignment.eaRIGHTORBOTTOM;
                }

                this.grid.setCellHAlignment(rowIndex, colIndex, newAlign);
            }

            if (vertAlign != null && !vertAlign.isEmpty()) {
                EnumAlignment newAlign = null;

                // Only Top and Center are matched; any other vertical value becomes bottom
                // alignment.
                if (vertAlign.compareToIgnoreCase("Top") == 0) {
                    newAlign = EnumAlignment.eaLEFTORTOP;
                } else if (vertAlign.compareToIgnoreCase("Center") == 0) {
                    newAlign = EnumAlignment.eaCENTER;
                } else {
                    newAlign = EnumAlignment.eaRIGHTORBOTTOM;
                }

                this.grid.setCellVAlignment(rowIndex, colIndex, newAlign);
            }

            if (vertText != null && vertText.equalsIgnoreCase("1")) {
                this.grid.setCellVerticalText(rowIndex, colIndex, true);

                // refresh view to re layout cell
                Object oldValue = this.model.getValueAt(rowIndex, colIndex);
                this.model.setValueAt(null, rowIndex, colIndex);
                this.model.setValueAt(oldValue, rowIndex, colIndex);
            }
        }

        // set font
        ArrayList fonts = new ArrayList();
        collectChildren(style, "Font", fonts);

        if (!fonts.isEmpty()) {
            Element font = (Element) fonts.get(0);
            String faceName = font.getAttribute("ss:FontName");
            String fontSizeStr = font.getAttribute("ss:Size");

            DebugUtil.debug(faceName + "  " + fontSizeStr);

            // The default 9 is used unscaled when no ss:Size is given. A given size is scaled by
            // 4/3 and truncated, so 11 becomes 14.
            int size = 9;

            if (fontSizeStr != null && !fontSizeStr.isEmpty()) {
                double sized = Double.parseDouble(fontSizeStr);
                Double dsized = new Double(sized * 4.0 / 3.0);
                size = dsized.intValue();
            }

            String boldStr = font.getAttribute("ss:Bold");
            String italicStr = font.getAttribute("ss:Italic");

            boolean bold = boldStr != null && boldStr.equals("1") ? true : false;
            boolean italic = italicStr != null && italicStr.equals("1") ? true : false;

            // Bold and italic are distinct style bits, so adding them sets both.
            Font fontObj = new Font(faceName, (bold ? Font.BOLD : 0) + (italic ? Font.ITALIC : 0), size);

            this.grid.setCellFont(rowIndex, colIndex, fontObj);
        }

        // set color
        ArrayList interiors = new ArrayList();
        collectChildren(style, "Interior", interiors);

        if (!interiors.isEmpty()) {
            Element interior = (Element) interiors.get(0);
            String color = interior.getAttribute("ss:Color");

            // An Interior without ss:Color leaves the background unchanged.
            if (color != null && !color.isEmpty()) {
                this.grid.setCellBackColor(rowIndex, colIndex, ColorUtil.toColor(color));
            }
        }
    }

    /**
     * Multiplies by 4/3 and truncates toward zero, so 15 gives 20 and 10 gives 13.
     */
    private static int toPoints(double mmSize) {
        Double ptSize = new Double(mmSize * 4.0 / 3.0);
        int points = ptSize.intValue();
        return points;
    }

    /**
     * Gathers only direct child elements whose qualified name equals nodeName, ignoring case; a
     * prefixed name such as ss:Row would not match "Row".
     */
    private static void collectChildren(Element e, String nodeName, ArrayList collector) {
        NodeList children = e.getChildNodes();
        for (int i = 0, len = children.getLength(); i < len; i++) {
            Node item = children.item(i);
            if (item instanceof Element) {
                String currentName = item.getNodeName();

                if (currentName != null && currentName.compareToIgnoreCase(nodeName) == 0) {
                    collector.add((Element) item);
                }
            }
        }
    }

    /**
     * Depth-first search in document order: each child is tested before its own subtree, and the
     * first match anywhere below e is returned, or null if there is none.
     */
    private Element findChildElement(Element e, String nodeName) {
        Element result = null;

        NodeList children = e.getChildNodes();
        for (int i = 0, len = children.getLength(); i < len; i++) {
            Node item = children.item(i);
            if (item instanceof Element) {
                String currentName = item.getNodeName();

                if (currentName != null && currentName.compareToIgnoreCase(nodeName) == 0) {
                    return (Element) item;
                }

                result = findChildElement((Element) item, nodeName);

                if (result != null) {
                    return result;
                }
            }
        }
        return result;
    }
}
