/*
 * Renders print tables as JasperReports page elements: renderTable walks each cached table's rows
 * and cells, converts cell geometry to logical units and adds text, image, QR-code or
 * diagonal-header elements to a page, then draws the table's free-positioned append info. Every
 * style created along the way is registered on the shared jasperPrint field, which the caller must
 * set beforehand because nothing here assigns it. createPage makes an empty page and records the
 * root table's offsets, and renderTable recomputes those offsets for each table it draws. A
 * per-table TreeMap snaps cell right edges that fall within five units of an earlier edge so
 * columns line up across rows.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.DiagonalUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.MultiColumnLabelPainter;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.AppendInfoData;
import com.vellelia.myerp.printvo.AppendInfoFont;
import com.vellelia.myerp.printvo.AppendInfoFormat;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintData;
import com.vellelia.myerp.printvo.PrintFont;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintPageCallback;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import lombok.SneakyThrows;

public final class TablePrintPageBuilder {

	/**
	 * Print that receives every style created here; the constructor leaves it null, so it must be
	 * assigned before rendering or style registration throws.
	 */
	public JasperPrint jasperPrint;
	
	/**
	 * Table offsets converted to logical units, written by applyTableOffsets.
	 */
	private int pageTop = 0;
	private int pageLeft = 0;
	/**
	 * Builds cell styles and text, image and QR elements; static PrintUtil2 calls handle unit
	 * conversion, measuring and stream images.
	 */
	private PrintUtil2 helper = new PrintUtil2();
	
	/**
	 * Supplies the configuration root that the checkbox picture and file-based cell images are
	 * resolved against.
	 */
	private IReportDataSource dataSource = null;
	
    public TablePrintPageBuilder(IReportDataSource dataSource)
    {
        this.dataSource = dataSource;
    }
    
    @SneakyThrows
    private void addAppendInfo(PrintTable printTable, JRPrintPage page, boolean isNewFromt)
    {
        String text;
        int left;
        int top;
        int width;
        int height;
        List appends = printTable.getAppendinfo();
        // A null list ends the method at once; an empty list just skips the loop.
        if (appends == null)
            return;
        for (int i = 0; i < appends.size(); i++)
        {
            AppendInfo info = (AppendInfo)appends.get(i);
            AppendInfoData aid = info.getData();
            Integer fillPrint = aid.getFillprint();
            // A null fillprint counts as not fill-print, so under new-form printing such an item
            // is skipped.
            if (isNewFromt && (fillPrint == null || fillPrint.intValue() != 1)) {
				continue;
			}
            switch (info.getAppendtype())
            {
                case 1:
                    JRDesignStyle style = null;
                    left = PrintUtil2.toLogicalUnits(info.getLeft());
                    top = PrintUtil2.toLogicalUnits(info.getTop());
                    width = PrintUtil2.toLogicalUnits(info.getRight() - info.getLeft());
                    height = PrintUtil2.toLogicalUnits(info.getBottom() - info.getTop());
                    text = info.getData().getText();
                    AppendInfoFont afont = info.getFormat().getFont();
                    int fontSize = afont.getSize().intValue();
                    String fontName = afont.getName();
                    String pdfEncoding = "Identity-H";
                    AppendInfoFormat aif = info.getFormat();
                    
                    String bgcolor = aif.getBackcolor();
                    String color = aif.getTextcolor();
                    // Missing colors fall back to white background and black text before the
                    // strings are split.
                    if(null == bgcolor || bgcolor.isEmpty())
                    {
                    	bgcolor = "255,255,255";
                    }
                    if(null == color || color.isEmpty())
                    {
                    	color = "0,0,0";
                    }
                    
                    String arrBgcolor[] = bgcolor.split(",");
                    String arrColor[] = color.split(",");
                    
                    int bg[] = new int[arrBgcolor.length];
                    int colors[] = new int[arrColor.length];
                    
                    // Only the first three components are read, so each color string needs at
                    // least three comma-separated integers or indexing and parsing throw.
                    for(int ii=0;ii<3;ii++)
                    {
                    	bg[ii]=PrintUtil2.toLogicalUnits(Integer.valueOf(arrBgcolor[ii]));
                    	colors[ii]=PrintUtil2.toLogicalUnits(Integer.valueOf(arrColor[ii]));
                    }
                   
                    boolean bold = false;
                    boolean strikethrough = false;
                    boolean underline = false;
                    boolean italic = false;
                    if(afont.getBold().intValue() != 0)
                    {
                    	bold = true;
                    }
                    if(afont.getStrikethrough().intValue() != 0)
                    {
                    	strikethrough = true;
                    }
                    if(afont.getUnderline().intValue() != 0)
                    {
                    	underline = true;
                    }
                    if(afont.getItalic().intValue() != 0)
                    {
                    	italic = true;
                    }
                    // Stored alignment codes are shifted up by one before narrowing to byte, e.g.
                    // a halign of 0 becomes 1.
                    byte halign = (new Integer(aif.getHalign().intValue() + 1)).byteValue();
                    byte valign = (new Integer(aif.getValign().intValue() + 1)).byteValue();
                    // Math.random in the name makes style names differ between calls, since
                    // JasperPrint.addStyle rejects a duplicate name with a JRException.
                    style = PrintUtil2.createStyle("style" + Math.random(), fontName, fontSize, fontName, pdfEncoding, true, halign, valign, italic, underline, strikethrough, bold);
                    
                    jasperPrint.addStyle(style);

                    JRPrintText pt = helper.createText(null, left, top, width, height, style, text);
                    Integer wraptext = aif.getWraptext();                    
                    // With wrapping on, the element height is replaced by the measured text height
                    // before fitTextToHeight is applied; a null wraptext throws here.
                    if(wraptext.intValue() == 1){
						int txtHeight = PrintUtil2.measureTextHeight(pt, text, null);
                        pt.setHeight(txtHeight);
                        PrintUtil2.fitTextToHeight(pt, text);
                    }
                    page.addElement(pt);
                    break;
                case 2:
                    left = PrintUtil2.toLogicalUnits(info.getLeft());
                    top = PrintUtil2.toLogicalUnits(info.getTop());
                    width = PrintUtil2.toLogicalUnits(info.getRight() - info.getLeft());
                    height = PrintUtil2.toLogicalUnits(info.getBottom() - info.getTop());
                    InputStream is = info.getData().getPrintStream();
                    
                    if (is != null){
                        // Size is passed as height then width, the argument order every
                        // createImage call in this class uses.
                        JRPrintImage img = PrintUtil2.createImage(jasperPrint, left, top, height, width, null, (byte)2, is);
                        page.addElement(img);
                    }
                    break;
                default:
                    break;
            }
        }
    }
	/**
	 * Unconverted left and top of the table being laid out, set by applyTableOffsets; row and cell
	 * positions start from them.
	 */
	private int tableLeft;
	private int tableTop;
    /**
     * A table not yet loaded is fetched by asking recordList for the item's record by sortIndex,
     * after which itemCache.table is read again; items still without a table are skipped. Rows are
     * laid out top to bottom from tableTop and cells left to right from tableLeft. isPrintNew
     * limits output to fill-print cells, and isWaterMark adds one randomly placed watermark per
     * table.
     */
    public final void renderTable(Env env, JRPrintPage page, PrintItemList printItemList, PrintTable rootPrintTable, boolean isPrintNew, CacheableRecordList recordList, boolean isWaterMark)
    { 
        int itemCount = printItemList.count();
        for (int i = 0; i < itemCount; i++)
        {
        	CacheablePrintTable itemCache = printItemList.getItem(i);
            PrintTable table = itemCache.table;
            if (table == null)
            {
                recordList.getRecord(itemCache.sortIndex);
                table = itemCache.table;
            }
            if (table == null)
                continue;
            // Resets tableLeft and tableTop to this table's own offsets before its rows are
            // positioned.
            applyTableOffsets(table);
			List rowList = table.getRow();
            
            JRDesignStyle style = null;
            // Print position and size of the current cell in logical units; they carry over
            // between iterations, so cells that are neither unmerged nor merged heads keep the
            // previous cell's values.
            int cx = 0;
            int cy = 0;
            int cw = 0;
            int ch = 0;
            // map key and right edge of the last printed cell
            int keyX = 0;
            int rightX = 0;
            int rowY = tableTop;
            
            String dsPath = "";
            // If getConfigPath throws, the trace is printed and the empty path remains, which
            // turns off the file fallback for picture cells below.
            try{
            	dsPath = dataSource.getConfigPath(env);
            }
            catch(Throwable throwable){
            	throwable.printStackTrace();
            }
			// Normalises separators and drops one trailing slash, e.g. C:\cfg\ becomes C:/cfg, so
			// sub-paths appended with a leading slash join cleanly.
			dsPath = dsPath.replace("\\", "/");
			dsPath = dsPath.replace("//", "/");
			if(!dsPath.isEmpty() && dsPath.charAt(dsPath.length()-1)=='/'){
				dsPath = dsPath.substring(0,dsPath.length()-1);
			}
            
            // The watermark goes at a random point with x and y each in 0 to 399, in a 300 by 100
            // box using a borderless style with font size 20.
            if (isWaterMark)
            {
            	PrintCell waterMarkCell = new PrintCell();
            	waterMarkCell.getFormat().setBorder("0,0,0,0");
            	waterMarkCell.getFormat().getFont().setSize(20.0);
                JRDesignStyle waterStyle = createCellStyle(waterMarkCell,true);
                Random rn = new Random();
                int x = rn.nextInt(400);
                int y = rn.nextInt(400);
                JRPrintText body = helper.createText(null, x, y, 300, 100, waterStyle, "本软件未经商业授权");
                page.addElement(body);
            }   
            // Maps a snapped right-edge key to the first logical right edge stored for it; shared
            // by all rows of this table so later rows reuse earlier column boundaries.
            TreeMap widthMap = new TreeMap();
            for (int ii = 0; ii < rowList.size(); ii++)
            {
                PrintRow row = (PrintRow)rowList.get(ii);
                List cellList = row.getCell();
                int x = tableLeft;
                int y = PrintUtil2.toLogicalUnits(rowY);
                int nextRowY = rowY + row.getRowheight().intValue();
                // Height is taken as the converted next top minus the converted top, so each row's
                // bottom equals the next row's converted top and adjacent rows share one boundary.
                int h = PrintUtil2.toLogicalUnits(nextRowY) - y;
                for (int jj = 0; jj < cellList.size(); jj++)
                {
                    PrintCell cell = (PrintCell)cellList.get(jj);                    
                    PrintData pdata = cell.getData();
                    String strBackpic = pdata.getBackimage();
                    String strBmpFile = pdata.getBmpFile();
                    String imgPath = null;
                    String txt;
                    boolean needPrint = true;
                    // Source priority is background image, then bitmap file, then print text; for
                    // the first two the path becomes both txt and imgPath, which routes the cell
                    // to the image branch.
                    if (strBackpic != null && !strBackpic.equals(""))
                    {
                        String L26;
                        txt = L26 = pdata.getBackimage();
                        imgPath = L26;
                    }
                    else if (strBmpFile != null && !strBmpFile.equals(""))
                    {
                        txt = imgPath = strBmpFile;
                    }
                    else
                    {
                        txt = pdata.getPrintText();
                    }                    
                    if("合计".equalsIgnoreCase(txt)){
                    	System.out.println("got it");
                    }
                    
                    int cellX = PrintUtil2.toLogicalUnits(x);
                    int xx = x + cell.getRealCellWidth(table);
                    // findNearKey scans from xx-5 upward and takes the first key present, e.g. a
                    // raw edge of 103 with keys 100 and 105 present snaps to 100.
                    xx = findNearKey(widthMap, xx, 5);
                    int cellRight = PrintUtil2.toLogicalUnits(xx);
                    int cellWidth = cellRight - cellX;
                	// Only unmerged cells and merged heads can switch printing on; other merged
                	// cells just advance x.
                	needPrint = false;
                    if (cell.isNotMerged()){
                        needPrint = true;
                        cx = cellX;
                        cy = y;
                        cw = cellWidth;
                        ch = h;
                        keyX = xx;
                        rightX = cellRight;
                        // A zero row height hides an unmerged cell.
                        if (row.getRowheight().intValue() == 0){
                            needPrint = false;
                        }
                    }
                    else if (cell.isMergedHead(table)){
                        needPrint = true;
                        cx = cellX;
                        cy = y;                        
                        Rectangle rc = cell.getBound(table);
                        keyX = findNearKey(widthMap, x + rc.width, 5);
                        cw = PrintUtil2.toLogicalUnits(keyX) - cx;
                        ch = PrintUtil2.toLogicalUnits(rowY + rc.height) - cy;
                        rightX = cx + cw;
                    }
                    // A zero cell width suppresses printing for every kind of cell.
                    if (cell.getCellwidth().intValue() == 0)
                        needPrint = false;                                        
                    Integer fillPrint = cell.getData().getFillprint();
                    if (isPrintNew && (fillPrint == null || fillPrint.intValue() != 1)) {
						needPrint = false; //套打输出非套打域的变量设为空
					}
                    // A key seen before adjusts the width by the gap to the first stored edge,
                    // e.g. stored 210 with rightX 208 adds 2, so the cell ends on the earlier
                    // column line.
                    if (widthMap.containsKey(keyX)){
                        int nw = ((Integer)widthMap.get(keyX)).intValue();
                        cw += nw - rightX;
                    }
                    // Only the first edge for a key is stored, so the earliest row defines that
                    // column boundary.
                    if (!widthMap.containsKey(keyX)){
                        widthMap.put(keyX, rightX);
                    }
                    // x advances to the snapped edge, not by the raw width, so the next cell
                    // starts where this one ends.
                    x = xx;
                  	if(needPrint){
                            DebugUtil.debug(txt + ":x=" + cx + "--y=" + cy + "--width=" + cw + "--height=" + ch);

	                        // Each printed cell gets its own style, registered on jasperPrint.
	                        style = createCellStyle(cell,isPrintNew);
	                      
                        // Text exactly equal to □√ is replaced by a fixed 9x9 image from the
                        // config path, placed 1 unit right and 9 down from the cell corner.
                        if ("□√".equals(txt))
                        {
                        	String pathdgk = dsPath + "/Module/SCM/print/dgk.gif";
                        	JRPrintImage imgdgk = helper.createImageFromFile(jasperPrint, cx + 1, cy + 9, 9, 9, style, (byte)3, pathdgk);
                        	page.addElement(imgdgk);
                        }
                        else if (imgPath == null || imgPath.equals("") || imgPath.equals(" "))
                        {
                            // Cell type 8 first adds an empty-text element with the cell style,
                            // then renders the split captions along the given angles into an image
                            // laid over it.
                            if (pdata.getCelltype().intValue() == 8)
                            {
                                JRPrintText body = helper.createText(null, cx, cy, cw, ch, style, "");

                                if (body != null){
                                    page.addElement(body);
                                }

                                String angle = pdata.getColumnAngles();
                                Double[] columnAngles = DiagonalUtil.splitAngles(angle);
                                String[] captions = DiagonalUtil.splitCaption(txt);
                                PrintFont font = cell.getFormat().getFont();
                                int fontSize = font.getSize().intValue();
                                int style2 = Font.PLAIN;
                                if (font.getBold().intValue() == 1) {
									style2 |= Font.BOLD;
								}
                                if (font.getItalic().intValue() == 1) {
									style2 |= Font.ITALIC;
								}
                               MultiColumnLabelPainter painter = new MultiColumnLabelPainter(cw, ch, columnAngles, captions, new Font(font.getName(), style2, fontSize), parseColor(cell.getFormat().getBackcolor()), parseColor(cell.getFormat().getTextcolor()));
                                     InputStream is = painter.toStream();                             
                               if(is != null) {
						                 JRPrintImage img = PrintUtil2.createImage(jasperPrint,cx,cy,ch,cw,null,(byte)2,is);
						                        page.addElement(img);
                                    
                               } 
                            }
                            else if (pdata.getCelltype().intValue() == 5 && !"".equalsIgnoreCase(pdata.getPicField()))
                            {
                                InputStream is = pdata.getPrintStream();
                                if (is != null)
                                {
                                    JRPrintImage img = helper.createImage(jasperPrint, cx, cy, ch, cw, style, (byte)3, is);
                                    page.addElement(img);
                                }
                                else if ((txt=pdata.getPrintText()) != null && !txt.isEmpty() && null != dsPath && !dsPath.isEmpty())
                                {
                                    String imagePath = FilePathIngoreCase.getPath(dsPath+File.separator+txt);
                                    if(!BKMSysBase.isExistConfigFile(txt, env)){ //Module下的图片
                                    	imagePath = FilePathIngoreCase.getPath(dsPath+"/DSN/"+env.getDSNWithNoPrefix()+"/Images/"+txt); //不是以Module打头的，在DSN/Images下找
                                    }
                                    JRPrintImage img = helper.createImageFromFile(jasperPrint, cx, cy, ch, cw, style, (byte)3, imagePath);
                                    page.addElement(img);
                                }
                            }
                            else if (pdata.getPrintQRCode().equals(1)){  
                                JRPrintImage img = helper.createQrImage(jasperPrint, cx, cy, ch, cw, style, (byte)3, txt);
                                page.addElement(img);
                            }                                                                                                              
							else
                            {
                                if (pdata.getOverText() != null) {
                                    pdata.getOverText().intValue();
                                }
                                // A null result from createText is skipped.
                                JRPrintText body = helper.createText(null, cx, cy, cw, ch, style, txt);
                                if (body != null){
                                    page.addElement(body);
                                }
                            }
                        }
                        else
                        {
                            // background image or bitmap file: draw the cell's image stream
                            InputStream is = pdata.getPrintStream();
                            JRPrintImage img = null;
                            if (is != null)
                            {
                                Integer imageWidth = cell.getImageWidth();
                                Integer imageHeight = cell.getImageHeight();
                                int imgWidth;
                                // A positive image width or height replaces the cell size on that
                                // side only, e.g. an imageWidth of 50 with no height gives a
                                // converted width of 50 and the cell height ch.
                                if (imageWidth != null && imageWidth.intValue() > 0) {
                                    imgWidth = PrintUtil2.toLogicalUnits(imageWidth);
                                } else {
                                    imgWidth = cw;
                                }
                                int imgHeight;
                                if (imageHeight != null && imageHeight.intValue() > 0) {
                                    imgHeight = PrintUtil2.toLogicalUnits(imageHeight);
                                } else {
                                    imgHeight = ch;
                                }
                                img = PrintUtil2.createImage(jasperPrint, cx, cy, imgHeight, imgWidth, style, (byte)2, is);
                            }
                            if (img != null){
                                page.addElement(img);
                            }
                        }
                      }
                    }
             	// rowY accumulates in unconverted units; each row converts its own top and bottom.
             	rowY = nextRowY;
            }
            // Append info is added after all cells, so its elements follow them in the page's
            // element list.
            addAppendInfo(table, page, isPrintNew);
        }
        
    }    
    /**
     * Creates an empty base page for the callback and page reference and records the root table's
     * offsets; no elements are added.
     */
    public final JRPrintPage createPage(JRBasePrintPageCallback jcallback,int pageref,PrintTable rootPrintTable)
    {
 	JRBasePrintPage page = new JRBasePrintPage(jcallback, pageref);
         applyTableOffsets(rootPrintTable);
 	return page;
    }
    
    /**
     * Stores the table's left and top both unconverted, in tableLeft and tableTop for layout, and
     * converted, in pageLeft and pageTop.
     */
    private void applyTableOffsets(PrintTable rootPrintTable)
    {
    	if(rootPrintTable==null){
    		System.out.println("error");
    	}
    	PrintUtil2.toLogicalUnits(rootPrintTable.getPrinterpaperheight());
    	PrintUtil2.toLogicalUnits(rootPrintTable.getPaperheight());
        PrintUtil2.toLogicalUnits(rootPrintTable.getPaperwidth());
    	pageLeft = PrintUtil2.toLogicalUnits(rootPrintTable.getTableleft());
        pageTop = PrintUtil2.toLogicalUnits(rootPrintTable.getTabletop());
        tableLeft = rootPrintTable.getTableleft();
        tableTop = rootPrintTable.getTabletop();
    	
    }
    
    /**
     * Returns the lowest key in widthMap between xx-5 and xx+5, or xx itself when none is present.
     */
    private static int findNearKey(TreeMap widthMap, int xx, int i) {
		int between = 5;
		int ret = xx;
		// xx - between <= x <= xx + between
		int start = xx - between;
		int end = xx + between;
		for(int key = start; key <= end; key++){
			if(widthMap.containsKey(key)){
				ret = key;
				break;
			}
		}
		return ret;
	}
    
    /**
     * Returns a color only when the string has exactly three comma-separated parts, e.g. 255,0,0
     * gives red; otherwise it returns null, and a null string throws.
     */
    private static Color parseColor(String colorStr){
    	String arrColor[] = colorStr.split(",");
    	Color color = null;
    	if(arrColor.length == 3){
    		color = new Color(Integer.parseInt(arrColor[0]),Integer.parseInt(arrColor[1]),Integer.parseInt(arrColor[2]));
    	}
    	return color;
    }
    
    @SneakyThrows
    private JRDesignStyle createCellStyle(PrintCell cell,boolean isPrintNew){
    	JRDesignStyle style = helper.createCellStyle(cell,isPrintNew);
    	jasperPrint.addStyle(style);
    	return style;
    }
  

}
