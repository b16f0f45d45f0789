/*
 * Swing canvas that keeps a list of BaseShape objects, paints them over an optional background
 * image, and turns mouse presses, drags, moves and releases into creating, selecting, moving and
 * resizing shapes according to the current tool number. The fields tool, selectTool, direction,
 * activeShape and dragReady are set in mousePressed and read by mouseDragged, mouseMoved and
 * mouseReleased, so each press decides what the following drag and release do. loadGraph fills
 * per-key position, size and font tables from the database, and mouseWheelMoved scales those
 * tables by zoomProp to place shapes and the background image. A double-click on a selected shape
 * runs an action chosen by its zOrder, through the owner, a BillStock command or the formula
 * evaluator built in the constructor. Much of the editing only runs when GeometryUtil.currentRow
 * is 1, while wheel zooming and left-button panning only run when it is 0.
 */
package unnamed;

import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIIconHelper;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.presentation.plan.models.IShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The constructor registers this panel as its own mouse, motion and wheel listener, so all pointer
 * handling for the canvas is in this class.
 */
public final class PlanDiagramPanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener{
	/**
	 * Paint order is list order, so later shapes draw on top; hit tests walk the list from the end
	 * so the topmost shape is checked first. mouseWheelMoved also uses a shape's list index as its
	 * key into xPositions, yPositions, widths and heights.
	 */
	public ArrayList<BaseShape> shapes;
	/**
	 * Holds the dashed rubber-band rectangle while a box selection is in progress; it is drawn
	 * after the shapes and emptied on every mouse release.
	 */
	private ArrayList markers;
	/**
	 * Rebuilt in mouseReleased from each shape's isSelected flag; the select tool's press clears
	 * it before choosing a new selection.
	 */
	public ArrayList selectedShapes;
	public ArrayList selectedIndexes;
	/**
	 * Shape being created or dragged. The polygon and line tools keep it across several clicks
	 * until a double-click ends drawing; the other tools clear it on release.
	 */
	private BaseShape activeShape;
	private BaseShape marker;
	/**
	 * Tool number 0 to 8, checked by setTool: 0 select, 1 rectangle, 2 circle, 3 text label, 4
	 * template element, 5 polygon, 6 no action, 7 line segments, 8 resize.
	 */
	private int tool;
	/**
	 * 0 when the select press hit a shape, 1 when it missed; mouseDragged stretches the selection
	 * rectangle only while this is 1.
	 */
	private int selectTool;
	/**
	 * Resize code 0 to 8 chosen in the resize press; mouseDragged passes direction plus 7 to
	 * dragCursorEvent.
	 */
	private int direction;
	public boolean dragEnabled = false;
	public boolean selectionEnabled = false;
	public boolean modified = false;
	public BaseShape currentShape;
	public ArrayList extraShapes = new ArrayList();
	private JToggleButton selectButton;
	public String graphName = "";
	public GraphTreePanel owner;
	/**
	 * Read by paintComponent to enable toolbar component 3.
	 */
	public Boolean saveEnabled = Boolean.FALSE;
	private BKRowSet rowSet;
	/**
	 * These tables are keyed by the line number or element ID read in loadGraph; both queries
	 * write into the same tables, so a key that appears in both keeps the element row's values.
	 */
	public Hashtable<Integer, Integer> xPositions = new Hashtable<Integer, Integer>();
	public Hashtable<Integer, Integer> yPositions = new Hashtable<Integer, Integer>();
	public Hashtable<Integer, Integer> widths = new Hashtable<Integer, Integer>();
	public Hashtable<Integer, Integer> heights = new Hashtable<Integer, Integer>();
	public Hashtable<Integer, Integer> fontSizes = new Hashtable<Integer, Integer>();
    /**
     * Unzoomed background image geometry; mouseWheelMoved unboxes its four image_ keys whenever
     * shapes exist, so all four must be present by then.
     */
    public Hashtable<String, Integer> originalImageAttrs = new Hashtable<String, Integer>();
	private ZoomToolbarButton zoomPanel;
	
	private ArrayList menuItems;
	private JToolBar toolBar;
	private UIExpEvaluater evaluator = null;
	public String formula = null;
	
	/**
	 * 图片属性
	 */
	public Hashtable imageAttrs = new Hashtable();
	
	/**
	 * When set, mouseWheelMoved hides and re-shows it after a zoom step.
	 */
	public JScrollPane scrollPane = null;
	
	public JDialog dialog = null;
	
	private IBillViewerMgr viewerMgr = null;
	private ImageIcon backgroundIcon = null;
	/**
	 * Set true by a select-tool press and false by a right press or a press while currentRow is 0;
	 * mouseDragged moves shapes only while it is true.
	 */
	private boolean dragReady = Boolean.FALSE;
	/**
	 * pressPoint and dragPoint are screen coordinates used for panning; polyLastPoint is non-null
	 * while the polygon being drawn has a floating last vertex appended by mouseMoved.
	 */
	private Point pressPoint = null,dragPoint = null,polyLastPoint = null;
	/**
	 * Zoom percentage starting at 100; wheel steps of 10 keep it between 10 and 10000.
	 */
	public int zoomProp;
	public Object[][] tableData = null;
	  
	/**
	 * Removes one trailing semicolon and hands the rest with param to the evaluator built in the
	 * constructor; for example "f();" is evaluated as "f()". A null formula throws at the endsWith
	 * call.
	 */
	public final Object evaluateFormula(String formula,String param) {
		//去掉结尾的;
		if (formula.endsWith(";")) {
			formula = formula.substring(0, formula.length() - 1);
		}
		return evaluator.evaluate(formula,param);
	  }
	
	/**
	 * 根据指定的比率范围，填充对应对象的背景色
	 * @param percentStart        范围起始值
	 * @param percentEnd          范围终止值
	 * @param colorValue          填充的颜色值
	 * @param isEquals            是否等于
	 * @return                    是否在范围内
	 */
	public final boolean fillByPercentRange(double percentStart,double percentEnd,int colorValue,boolean isEquals){
		// Tests the mode of the shape whose tag matches currentShape, which the last double-click
		// in mouseClicked set, against the given range; currentShape must be set and its tag must
		// match a shape, or a NullPointerException follows. The range ends are inclusive or
		// exclusive by case: 0 to 15 takes 0 < mode <= 15, 15 to 100 takes 15 <= mode < 100, 0 to
		// 100 takes 0 < mode < 100, 0 to 0 and 100 to 100 take an exact match, and any other pair
		// such as 20 to 40 takes both ends.
		boolean result = false;
		Color color = new Color(colorValue);
		BaseShape shape = findShapeByTag(currentShape.tag);
		boolean in = false;
		if(percentStart==0&& percentEnd!=0){
			if(percentEnd!=100){//0――――15
				if(shape.mode>percentStart && shape.mode<=percentEnd)in = true;
			}else if(shape.mode>percentStart && shape.mode<percentEnd)in = true;//0-100
		}else if(percentStart!=0 &&percentStart!=100&& percentEnd==100){
			if(shape.mode>= percentStart && shape.mode < percentEnd )in = true;//15-100
		}else if(percentStart==0&&percentEnd==100){
			 if(shape.mode> percentStart && shape.mode < percentEnd)in = true;
		}else if(percentStart==0&&percentEnd==0){
			if(shape.mode== percentStart)in = true;
		}else if(percentStart==100&&percentEnd==100){
			if(shape.mode== percentStart)in = true;
		}else if(shape.mode>= percentStart && shape.mode <= percentEnd)in = true;
		
		if(in){
			// On a match, isEquals goes to setFillColor and colorValue becomes the text colour;
			// new Color(int) sets alpha to 255, so 0x00FF00 is passed on as 0xFF00FF00.
			shape.setFillColor(isEquals);
			shape.setTextColor(color.getRGB());
			result = true;
		}
		return result;
	}
	
	
  
	/**
	 * Starts at 100 percent zoom with the select tool, white background and black foreground, and
	 * stores the toolbar, menu items and select button that the mouse handlers and paintComponent
	 * use later.
	 */
	public PlanDiagramPanel(IBillViewerMgr viewerMgr, JToolBar toolbar, ArrayList menuitems, JToggleButton selectbutton, GraphTreePanel owner,ZoomToolbarButton zoomPanel) {
		zoomProp = 100;
		this.zoomPanel = zoomPanel;
		this.owner = owner;
		toolBar = toolbar;
		menuItems = menuitems;
		selectButton = selectbutton;
        this.viewerMgr=viewerMgr;
		shapes = new ArrayList();
		selectedShapes = new ArrayList();
		selectedIndexes = new ArrayList();
		markers = new ArrayList();
		tool = 0;
		selectTool=0;
		activeShape = null;
		setOpaque(true);
		setForeground(Color.black);
		setBackground(Color.white);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		// The evaluator is built from a context that carries the viewer manager and this panel
		// under key 1; evaluateFormula depends on it, so it must be created before any
		// double-click action runs.
		UIExpContext context = new UIExpContext(GeometryUtil.env);
	    context.setViewerMgr(viewerMgr);
	    context.addContext(1, this);
	    evaluator = new UIFunctionRegistry(context);
	}
	
	/**
	 * 根据图表名称加载相应的图表数据信息
	 * @param graphname
	 */
	public final void loadGraph(String graphname){
		// Doubles single quotes in the graph name before it is concatenated into both queries, so
		// a'b becomes a''b; a null name is concatenated as the text null. Existing table entries
		// are not cleared first, so keys from a previously loaded graph stay unless a new row
		// overwrites them.
		this.graphName = graphname;
		String safeName = this.graphName == null ? null : this.graphName.replace("'", "''");
		//加载线段信息
		try {
			// Line rows are read in order of no; each stores its start point and its extent, with
			// the font size fixed at 12.
			rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_lines where ofgraphname='"+safeName+"' order by no",GeometryUtil.env);
			rowSet.bkFirst();
			while(!rowSet.bkIsAfterLast()){
				this.xPositions.put(rowSet.bkGetInt("no"), rowSet.bkGetInt("startX"));
				this.yPositions.put(rowSet.bkGetInt("no"), rowSet.bkGetInt("startY"));
				// Extent is end minus start, so startX 10 and endX 60 store width 50, and an end
				// left of the start stores a negative width.
				this.widths.put(rowSet.bkGetInt("no"), rowSet.bkGetInt("endX")- rowSet.bkGetInt("startX"));
				this.heights.put(rowSet.bkGetInt("no"), rowSet.bkGetInt("endY") - rowSet.bkGetInt("startY"));
				this.fontSizes.put(rowSet.bkGetInt("no"), 12);
				rowSet.bkNext();
			}
			//加载模版元素信息
			rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_DISCRETENESS where ofgraphname='"+safeName+"' order by ID",GeometryUtil.env);
			rowSet.bkFirst();
			while(!rowSet.bkIsAfterLast()){
				this.xPositions.put(rowSet.bkGetInt("ID"), rowSet.bkGetInt("X"));
				this.yPositions.put(rowSet.bkGetInt("ID"), rowSet.bkGetInt("Y"));
				this.widths.put(rowSet.bkGetInt("ID"), rowSet.bkGetInt("width"));
				this.heights.put(rowSet.bkGetInt("ID"), rowSet.bkGetInt("height"));
				this.fontSizes.put(rowSet.bkGetInt("ID"),rowSet.bkGetInt("fontsize"));
				rowSet.bkNext();
			}
		} catch (SQLException e) {
			// On a SQLException the trace is printed and the rows not yet read are skipped,
			// leaving the tables partly filled.
			e.printStackTrace();
		}
		
	}

	
	
	/**
	 * Stored boxed because paintComponent reads it through booleanValue.
	 */
	public final void setSaveEnabled(boolean saveEnabled) {
		this.saveEnabled = Boolean.valueOf(saveEnabled);
	}

	/**
	 * Only the save flag changes; the public modified field is left as it is.
	 */
	public final void setModified(boolean modified) {
		setSaveEnabled(modified);
	}

	public final void setDrawMode(int tool) {
		setTool(tool);
	}
	
	
	/**
	 * Accepts 0 to 8 and throws IllegalArgumentException otherwise, so a bad tool number fails
	 * here rather than falling through the switch in mousePressed.
	 */
	public final void setTool(int Tool) {
		if (Tool < 0 || Tool > 8) {
	      throw new IllegalArgumentException("Invaild Tool Specified!");
	    }
	    this.tool = Tool;
	}
	
	/**
	 * Only 0 and 1 are accepted.
	 */
	private void setSelectTool(int selecttool){
	    if(selecttool<0||selecttool>1){
	      throw new IllegalArgumentException("Invaild SelectTool Specified!");
	    }
	    selectTool=selecttool;
	}
	
	/**
	 * Only 0 to 8 are accepted, matching the cases mouseDragged maps to drag codes 7 to 15.
	 */
	private void setDirection(int direct) {
	    if (direct < 0 || direct > 8) {
	      throw new IllegalArgumentException("Invaild Direct Specified!");
	    }
	    direction = direct;
	}
	
	protected final void paintComponent(Graphics g) {
		// When App.canPaint is false nothing is painted, not even the background fill from super.
		if(!App.canPaint())return;
	    super.paintComponent(g);
	    int len = shapes.size();
	    Graphics2D g2;
	    g2 = (Graphics2D) g;
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    
	    //填充背景图片
	    if(imageAttrs.size()>0){
	    	// A background is drawn only when imageAttrs holds entries; its four geometry values
	    	// are strings parsed on every paint, so a missing or non-numeric one throws here.
	    	ImageIcon icon=null;
	    	// The icon is loaded on the first paint and reused on every later paint; if loading
	    	// returns null the cache stays empty and the next paint tries again.
	    	if(backgroundIcon!=null){
	    		icon = backgroundIcon;
	    	}else{
	    		BillUIIconHelper iconHelper = BillUIIconHelper.getInstance();
		        icon = iconHelper.loadIcon((String) imageAttrs.get("imagepath"), false);
		        backgroundIcon = icon;
	    	}
	    	if (icon != null) {
	            g.drawImage(icon.getImage(),
	            		Integer.parseInt((String) imageAttrs.get("image_startx")),
	            		Integer.parseInt((String) imageAttrs.get("image_starty")),
	            		Integer.parseInt((String) imageAttrs.get("image_width")),
	            		Integer.parseInt((String) imageAttrs.get("image_height")),
	                    this);
	        }
	    }
	    
	    // Shapes are drawn first and the selection rectangle after them, so the rubber band stays
	    // visible over the drawing.
	    for (int i = 0; i < len; i++) {
	      IShape shape = (IShape) shapes.get(i);
	      shape.draw(g2);
	    }
	    for (int i = 0; i < markers.size(); i++) {
	      IShape shape = (IShape) markers.get(i);
	      shape.draw(g2);
	    }
	    // Toolbar state is refreshed only while currentRow is 1: component 3 follows the save
	    // flag, and components 4, 6, 7 and 8 are enabled only while something is selected.
	    if(GeometryUtil.currentRow == 1){
	      if (saveEnabled.booleanValue()) {
	    	  toolBar.getComponent(3).setEnabled(true);
	      }
	      else {
	    	  toolBar.getComponent(3).setEnabled(false);
	      }
	      if (selectedShapes.size() != 0) {
	    	  toolBar.getComponent(4).setEnabled(true);
	    	  toolBar.getComponent(6).setEnabled(true);
	    	  toolBar.getComponent(7).setEnabled(true);
	    	  toolBar.getComponent(8).setEnabled(true);
	    	  return;
	      }
	      else {
	    	  toolBar.getComponent(4).setEnabled(false);
	    	  toolBar.getComponent(6).setEnabled(false);
	    	  toolBar.getComponent(7).setEnabled(false);
	    	  toolBar.getComponent(8).setEnabled(false);
	    	  return;
	      }
		}
	}
	  
	/**
	 * Left presses first check whether the press lands on a resize handle, then act by tool; right
	 * presses only prepare panning. The tool 0, 5 and 7 branches also depend on the click count
	 * and the control key.
	 */
	public final void mousePressed(MouseEvent me) {
		if(me.getButton() == MouseEvent.BUTTON1){
			// The polygon and line tools skip the handle check so their multi-click drawing is not
			// interrupted, and it is also skipped when more than one shape is selected.
			if(tool != 5 && tool != 7 ){
				if(selectedShapes.size()<=1){
					selectButton.setSelected(true);
					selectButton.requestFocus();
					for (int i = 0; i < shapes.size(); i++) {
					      if (((IShape) shapes.get(i)).isSelected()) {
					        Rectangle[] handle = ((IShape) shapes.get(i)).getHandleRectangles();
					        for (int n = 0; n < handle.length; n++) {
					          // A handle hit switches to the resize tool when currentRow is 1, so
					          // the switch below runs the resize case for this same press.
					          if (handle[n].contains(me.getPoint())) {
					        	  if(GeometryUtil.currentRow == 1){
					        		  setTool(8);  
					        	  }
					          }
					        }
					      }
					}
				}
			}
			
			switch (tool) {
		    case 0:
		       // With control held, the topmost shape under the point is added to the selection
		       // without clearing the others; the break stops at the first hit.
		       if(me.isControlDown()){//选中对象
			        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			        for (int i = shapes.size() - 1; i >= 0; i--) {
				          if (((IShape) shapes.get(i)).contain(me.getPoint())) {
				        	  ((IShape) shapes.get(i)).setselect(true);
				        	  setCursor(new Cursor(Cursor.HAND_CURSOR));
				        	  break;
				          }
			        }
		       }
		       else {
		          // count is the number of selected shapes under the point, only computed when
		          // several are selected; num counts shapes that missed the point.
		          int count = 0;
		          int num = 0;
		          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	              if(selectedShapes.size()>1){
				         for (int k = 0; k < selectedShapes.size(); k++) {
				           if (((IShape) selectedShapes.get(k)).contain(me.getPoint())) {
				              count++;
				           }
				         }
			      }
			      // Pressing inside any shape of a multiple selection keeps the whole group and
			      // lets every selected shape process the press, so they move together when
			      // dragged.
			      if(count>0){//鼠标在对象中心事件
		               setCursor(new Cursor(Cursor.HAND_CURSOR));
		               for(int k=0;k<selectedShapes.size();k++){
		                  ((IShape) selectedShapes.get(k)).processCursorEvent(me);
		               }
		          }
			      else if(count==0){
		               // Each shape sets selectTool to 0 on a hit or 1 on a miss, and a missed
		               // shape is deselected. Because the loop runs in index order and a hit
		               // deselects all others, the highest-index shape under the point ends up as
		               // the only selected one. selectTool keeps the value from the last shape,
		               // which decides whether mouseDragged stretches a selection rectangle.
		               for(int k=0;k<shapes.size();k++){
			               if (((IShape) shapes.get(k)).contain(me.getPoint())){
			                 setSelectTool(0);
			               }else{
			                 ((IShape) shapes.get(k)).setselect(false);
			                 setSelectTool(1);
			               }
				           switch(selectTool){
					       case 0 :
					        	  selectedShapes.clear();
					        	  selectedIndexes.clear();
					        	  //选中点中的图形并设置鼠标的指针形状
					        	  for(int i=shapes.size()-1;i>=0;i--){
				        		      // Only shape k stays selected; every other shape is cleared.
				        		      if (i == k){
				        			    ((IShape) shapes.get(k)).setselect(true);
				        			    if(((IShape)shapes.get(k)).gettype().equals("多边形")){
				        			    	// For the polygon type, hitTestVertex gives the index
				        			    	// of the vertex under the point or -1; a vertex hit
				        			    	// starts dragging that vertex when currentRow is 1.
				        			    	int n = ((PolygonShape)shapes.get(k)).hitTestVertex(me.getPoint());
							        		if(n != -1){
							    	  			if(GeometryUtil.currentRow == 1){
							    	  				setCursor(new Cursor(Cursor.MOVE_CURSOR));
							    	  				shapes.get(k).beginDrag(me, n);
							    	  			}
							    	  		}else{
							    	  			if(GeometryUtil.currentRow == 1){
							    		  			setCursor(new Cursor(Cursor.HAND_CURSOR));
							    	  			}
							    	  		}
							    	  		((IShape) shapes.get(k)).processCursorEvent(me);
				        			    }else{
					        			  if(GeometryUtil.currentRow == 1){
					    		  			setCursor(new Cursor(Cursor.HAND_CURSOR));
					    	  			  }
					        			  ((IShape) shapes.get(k)).processCursorEvent(me);
				        			    }
				        		      }else {
				        		          ((IShape) shapes.get(i)).setselect(false);
				        		      }
					        	  }
					        	  break;
				          // A miss clears the selection lists, and only when every shape missed
				          // does num reach the list size and start a dashed rectangle at the press
				          // point; with no shapes the loop does not run and no rectangle starts.
				          case 1://选择框选对象
				        	  selectedShapes.clear();
				        	  selectedIndexes.clear();
				        	  num++;
				        	  if(num==shapes.size()){
				        		 marker = new DashedRectangle(me.getX(), me.getY());
							     markers.add(marker);
				        	  }
					          break;
				          }//IF-SELECTTOOL
	               }//F0R
		       }//IF-COUNT
	        }//IF-COUNTROL
		    // When currentRow is 0 the press starts panning instead: the screen point is stored
		    // and shape dragging is turned off.
		    dragReady = Boolean.TRUE;
		    if(GeometryUtil.currentRow == 0){
		        pressPoint = me.getLocationOnScreen();
		        dragReady = Boolean.FALSE;
		    }
		    repaint();
	  		break;
		    case 1://四边形
		    	// The creation tools first deselect every shape, so the new shape is the only
		    	// thing left selected.
		    	for (int i = shapes.size() - 1; i >= 0; i--) {
		    		((IShape) shapes.get(i)).setselect(false);
		    	}
		    	// The new shape is 100 by 100 and centred on the click, so a click at (200, 150)
		    	// gives a box from (150, 100).
		    	activeShape = new RectShape(getForeground(), getBackground(),getForeground(), new BasicStroke(2.0F), me.getX() - 50, me.getY() - 50,100, 100);
		    	activeShape.setText("四边形");
			    shapes.add(activeShape);
			    setSaveEnabled(true);
			    repaint();
	    		break;
		    case 2://圆形
		    	for (int i = shapes.size() - 1; i >= 0; i--) {
			        ((IShape) shapes.get(i)).setselect(false);
		      	}
		      	activeShape = new CircleShape(getForeground(), getBackground(), getForeground(),  new BasicStroke(2.0F), me.getX() - 50, me.getY() - 50, 100, 100);
		      	activeShape.setText("圆形");
		      	shapes.add(activeShape);
		      	setSaveEnabled(true);
		      	repaint();
	        	break;
		    case 3://文字标签
		    	for (int i = shapes.size() - 1; i >= 0; i--) {
			        ((IShape) shapes.get(i)).setselect(false);
		      	}
			  	// Text labels are 150 by 50, again centred on the click, and use the background
			  	// colour for both their first colours.
			  	activeShape = new TextLabelShape(getBackground(), getBackground(),getForeground(), new BasicStroke(2.0F), me.getX() - 75, me.getY() - 25, 150, 50);
			  	activeShape.setText("文本标签");
			  	shapes.add(activeShape);
			  	setSaveEnabled(true);
			  	repaint();
	        	break;
		    case 4://模版生成
		    	for (int i = shapes.size() - 1; i >= 0; i--) {
			        ((IShape) shapes.get(i)).setselect(false);
		      	}
	      		// A template element is created only when GeometryUtil.dbType holds a model number
	      		// other than -1.
	      		if (GeometryUtil.dbType != -1) {
	      			/*从数据库取出传送过来的数据*/
	      			Vector tableXS = new Vector(); 
	      			Vector tableYS = new Vector(); 
	      			Vector tableType = new Vector();
	      			Vector tableLocation = new Vector();
	      			try {
						// If several model rows match, the width, height and angle of the last row
						// read are used.
						int tableWidth = 0,tableHeight = 0;
						//模型角度
						double modelTheta = 0;
						BKRowSet rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_models where no="+GeometryUtil.dbType,GeometryUtil.env);
						rowSet.bkFirst();
						while(!rowSet.bkIsAfterLast()){
							tableWidth = rowSet.bkGetInt("width");
							tableHeight = rowSet.bkGetInt("height");
							modelTheta = rowSet.bkGetDouble("theta");
		      	    		rowSet.bkNext();
						}
						// Each polygon row stores comma-separated coordinates, so "0,40,40"
						// becomes {0, 40, 40}; pointys needs at least as many entries as pointxs
						// because the loop runs over the x count.
						rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_polygons where no="+GeometryUtil.dbType+"and OFGRAPHNAME is null order by type",GeometryUtil.env);
						rowSet.bkFirst();
						while (!rowSet.bkIsAfterLast()) { 
							tableType.add(rowSet.bkGetInt("type"));
							tableLocation.add(rowSet.bkGetInt("per_str_location"));
							String x = rowSet.bkGetString("pointxs");
		      	      		String y = rowSet.bkGetString("pointys");
		      	    		String[]tableXStr = x.split(",");
					      	String[]tableYStr = y.split(",");
					      	int[]xIntArray = new int[tableXStr.length];
					      	int[]yIntArray = new int[tableYStr.length];
					    	for(int i=0;i<xIntArray.length;i++){
					      		xIntArray[i] = Integer.parseInt(tableXStr[i]);
					      		yIntArray[i] = Integer.parseInt(tableYStr[i]);
					       	}
					        tableXS.add(xIntArray);
					      	tableYS.add(yIntArray);
					      	rowSet.bkNext();
		      			}
						/**从模型原始数据库取出元数据信息*/
		      			rowSet = BillMidLib.MBillContext_DBQuery("select * from PLAN_DISCRETENESS where modelno="+GeometryUtil.dbType+"and id=-1",GeometryUtil.env);
		      			int width = 0 ,height = 0,bordersize = 0,bordercolor = 0,fontsize = 0,
		      			fontcolor = 0,bgcolor = 0,percentcolor = 0,halig = 0,valig = 0;
		      			int ispercent = 0,halfmode = 0,ispercentview = 0,clickType = 0,fontstyle = 0;
		      			String fontfamily = "";
		      			String text = "",label = "",note = "";
		      			rowSet.bkFirst();
		      			while(!rowSet.bkIsAfterLast()){
		      				width = rowSet.bkGetInt("width");//宽度
		      				height = rowSet.bkGetInt("height");//高度
		      				bordersize = rowSet.bkGetInt("bordersize");//线宽
		      				bordercolor = rowSet.bkGetInt("bordercolor");//线条颜色
		      				fontfamily = rowSet.bkGetString("fontfamily");//字体
		      				fontstyle = rowSet.bkGetInt("boldoritalic");//粗体,斜体,粗体斜体
		      				fontsize = rowSet.bkGetInt("fontsize");//字号大小
		      				fontcolor = rowSet.bkGetInt("fontcolor");//字体颜色
		      				bgcolor = rowSet.bkGetInt("bgcolor");//背景颜色
		      				ispercent = rowSet.bkGetInt("ispercent");//是否显示百分比
		      				halfmode = rowSet.bkGetInt("percentvalue");//百分比的值
		      				percentcolor = rowSet.bkGetInt("percentcolor");//百分比的颜色
		      				ispercentview = rowSet.bkGetInt("ispercentview");//是否显示模型图形
		      				text = rowSet.bkGetString("text");//模型状态文字说明值
		      				label = rowSet.bkGetString("clicktext");//click事件公式
		      				note = rowSet.bkGetString("clickkey");//快捷键
		      				clickType = rowSet.bkGetInt("clickmode");
		      				halig = rowSet.bkGetInt("halig");
		      				valig = rowSet.bkGetInt("valig");
		      				rowSet.bkNext();
		      			}
						// The position centres the metadata width and height on the click, while
						// the polygon frame uses the model table width and height; the end corner
						// is then set from the metadata size.
						this.activeShape = new TemplatePolygonElement(getForeground(), getBackground(),getForeground(), new BasicStroke(bordersize), me.getX() - width/2, me.getY() - height/2, tableWidth, tableHeight,tableXS, tableYS, tableType,tableLocation);
						this.activeShape.endX = this.activeShape.startX + width;
						this.activeShape.endY = this.activeShape.startY + height;
						this.activeShape.rotation = modelTheta;
						this.activeShape.setFillColor2(bgcolor);
				        this.activeShape.setLineColor(fontcolor);
						this.activeShape.setBorderColor(bordercolor);
						this.activeShape.font = new Font(fontfamily,fontstyle,fontsize);
						
						// A zero ispercent calls unhide(false); any other value calls hideWithMode
						// with the stored percentage and applies the percentage colour as text
						// colour.
						if(ispercent==0){
							this.activeShape.unhide(false);
						}else{
							this.activeShape.hideWithMode(true, halfmode);
							this.activeShape.setTextColor(percentcolor);
						}
						if(ispercentview==0){
							this.activeShape.setLocked(false);
						}else{
							this.activeShape.setLocked(true);
						}
						this.activeShape.setText(text);
						// Several shape fields carry template data here: zOrder the click mode,
						// label the click content, note the key value, minX and minY the
						// alignments, and handleIndex the model number.
						this.activeShape.zOrder = clickType;//点击模式
						this.activeShape.label = label;//点击时执行的内容
						this.activeShape.note = note;//点击时使用的键值
						this.activeShape.minX = halig;
						this.activeShape.minY = valig;
						this.activeShape.handleIndex = GeometryUtil.dbType;
						shapes.add(this.activeShape);
						setSaveEnabled(true);
						} 
						catch (SQLException e) { 
							// On a SQLException the trace is printed and no shape is added, but
							// the repaint below still runs.
							e.printStackTrace(); 
						} 
	      			}
	      	repaint();
	      	break;
		    case 5://多边形
		    	setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			    // The first click creates the polygon; later single clicks fix the floating vertex
			    // that mouseMoved appended, at the click point relative to startX and startY, and
			    // clear polyLastPoint so the next move appends another.
			    if (me.getClickCount() == 1) {
			    	if (activeShape == null) {
			    		for (int i = shapes.size() - 1; i >= 0; i--) {
			    			((IShape) shapes.get(i)).setselect(false);
			    		}
			    		activeShape = new PolygonShape(getForeground(), getBackground(), getForeground(),  new BasicStroke(2.0F), me.getX(), me.getY());
			    		activeShape.setText("多边形");
			    		// Drawn polygons get a negative index from the list size, so with 3 shapes
			    		// already present the new one gets -5.
			    		activeShape.handleIndex = -2 - shapes.size();
			    		shapes.add(activeShape);
			    		setSaveEnabled(true);
			    	}else{
				        if(polyLastPoint != null){
				        	if(((PolygonShape) activeShape).relativeCoords){
				        		((PolygonShape) activeShape).basePolygon.xpoints[((PolygonShape) activeShape).basePolygon.npoints - 1] = me.getX() - ((PolygonShape)activeShape).startX;
				        		((PolygonShape) activeShape).basePolygon.ypoints[((PolygonShape) activeShape).basePolygon.npoints - 1] = me.getY() - ((PolygonShape)activeShape).startY;
				        		polyLastPoint = null;
				        	}
				        }
			    	}
			    }else if (me.getClickCount() == 2) {
			    	// A double-click arrives after a press with click count 1, which has already
			    	// fixed the last vertex; this press ends drawing and returns to the select
			    	// tool.
			    	selectButton.requestFocus();
			    	selectButton.setSelected(true);
			    	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				    setTool(0);
				    ((PolygonShape) activeShape).relativeCoords = Boolean.FALSE;
				    activeShape = null;
			    }
			    repaint();
	        	break;
		    case 6:
		    	break;
	        case 7://直线段
	        	setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	        	// The first click starts a zero-length segment; each later single click ends the
	        	// current segment at the click and starts a new one from the same point, so
	        	// segments form a chain.
	        	if (me.getClickCount() == 1) {
	        		if (activeShape == null) {
	        			for (int i = shapes.size() - 1; i >= 0; i--) {
	        				((IShape) shapes.get(i)).setselect(false);
	        			}
	        			activeShape = new LineShape2(me.getX(), me.getY(), me.getX(), me.getY());
				    	activeShape.setselect(true);
			    		shapes.add(activeShape);
			    		setSaveEnabled(true);
	        		}
	        		else {
	        			((LineShape2) activeShape).endX = me.getX();
	        			((LineShape2) activeShape).endY = me.getY();
	        			// Only the newest segment stays selected, and mouseMoved moves its end
	        			// point.
	        			activeShape.setselect(false);
	        			activeShape = new LineShape2(me.getX(), me.getY(), me.getX(), me.getY());
	        			activeShape.setselect(true);
	        			shapes.add(activeShape);
	        		}
	        	}
	        	else if (me.getClickCount() == 2) {
	        		// The click count 1 press before a double-click has already started a new
	        		// segment at this point, and that segment is removed here before returning to
	        		// the select tool.
	        		shapes.remove(activeShape);
	        		selectButton.requestFocus();
	        		selectButton.setSelected(true);
	        		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        		setTool(0);
	        		activeShape = null;
	        	}
	        	repaint();
	        	break;
		    case 8://重置大小
		    	// Handles map to cursors and direction codes: 0 NW, 1 N, 2 NE, 3 W, 4 E, 5 SW, 6
		    	// S, 7 SE, 8 move. The loop does not stop at the first hit, so the last shape hit
		    	// (lowest index) sets direction.
		    	for (int i = shapes.size() - 1; i >= 0; i--) {
				    // Only shapes under the point are considered; for the line type, handles 0 and
				    // 1 start dragging that end point.
				    if (((IShape) shapes.get(i)).contain(me.getPoint())){
				    	Point mousePoint = me.getPoint();
				    	if(((IShape) shapes.get(i)).gettype().equals("直线")){
				    		int direct = ((IShape) shapes.get(i)).getHandle(mousePoint);
					        switch (direct) {
					          case 0:
				      	  		setCursor(new Cursor(Cursor.MOVE_CURSOR));
					     	  	shapes.get(i).beginDrag(me, 0);
				      	  		break;
					          case 1:
					        	setCursor(new Cursor(Cursor.MOVE_CURSOR));
				      	  		shapes.get(i).beginDrag(me, 1);
					        	break;
					          default:
					    }
				    		
				    	}else{
				    		int direct = ((IShape) shapes.get(i)).getHandle(mousePoint);
				    		// Handle numbers map to direction codes as 0 to 2, 1 to 4, 2 to 3, 3
				    		// to 6, 4 to 7, 5 to 0, 6 to 5, 7 to 1 and 8 to 8, and mouseDragged
				    		// adds 7 to get the drag code, so the north-west handle 0 ends up as
				    		// drag code 9.
				    		switch (direct) {
				    		case 0:
				    			setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(2);
				    			break;
				    		case 1: 
				    			setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(4);
				    			break;
				    		case 2: 
				    			setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(3);
				    			break;
				    		case 3: 
				    			setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(6);
				    			break;
				    		case 4: 
				    			setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(7);
				    			break;
				    		case 5: 
				    			setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(0);
				    			break;
				    		case 6: 
				    			setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(5);
				    			break;
				    		case 7: 
				    			setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(1);
				    			break;
				    		case 8: 
				    			setCursor(new Cursor(Cursor.MOVE_CURSOR));
				    			((IShape) shapes.get(i)).processCursorEvent(me);
				    			setDirection(8);
				    			break;
				    		default: 
				    			setCursor(new Cursor(Cursor.HAND_CURSOR));
				    			break;
				    		}
				    	}
		    	   }
			    }
	        	break;
		    }
		}else if(me.getButton() == MouseEvent.BUTTON3 ){
			// Right-button panning is only prepared when currentRow is 1; left-button panning
			// covers currentRow 0.
			if(GeometryUtil.currentRow==1){
			   	pressPoint = me.getLocationOnScreen();
			    dragReady = Boolean.FALSE;
			}
		}
	}
	

	public final void mouseDragged(MouseEvent me) {
		// Control-drags do nothing, which leaves control-clicks for adding to the selection.
		if (me.isControlDown()) {
		    return;
		}
		// Panning moves both scroll bars against the mouse: dragging 15 pixels right lowers the
		// horizontal value by 15. pressPoint moves to the new point each event, so each offset
		// counts only the movement since the last event.
		if(pressPoint != null){
			setCursor(new Cursor(Cursor.MOVE_CURSOR));
	    	dragPoint = me.getLocationOnScreen();
	    	int xOffset = dragPoint.x - pressPoint.x;
	    	int yOffset = dragPoint.y - pressPoint.y;
	    	// The panel's parent's parent must be a JScrollPane, or this cast throws.
	    	JScrollPane sp = (JScrollPane)getParent().getParent();
	    	JScrollBar scrBar = sp.getHorizontalScrollBar();
	    	int scrollPax = scrBar.getValue();
	    	sp.getHorizontalScrollBar().setValue(scrollPax-xOffset);
	    	int scrollPax1 = sp.getVerticalScrollBar().getValue();
	    	sp.getVerticalScrollBar().setValue(scrollPax1-yOffset);
    		pressPoint = dragPoint;
		}
		// While a box selection is in progress, the newest rectangle is stretched to the pointer
		// with drag code 16.
		if (selectTool == 1&&GeometryUtil.currentRow==1){
			if(markers.size()!=0){
				((BaseShape) markers.get(markers.size() - 1)).dragCursorEvent(me, 16);	
	        	repaint();
			}
	    }
		// Every selected shape receives the same drag event, so a group moves or resizes together;
		// activeShape ends as the lowest-index selected shape.
		for (int i = shapes.size() - 1; i >= 0; i--) {
		      if (((IShape) shapes.get(i)).isSelected()) {
		            activeShape = shapes.get(i);//选中多个后重复取activeShape.
		            if (tool == 0&&GeometryUtil.currentRow==1){//拖动对象事件
		    	  		if(dragReady ){
		    	  			//处理多边形顶点拖动事件
		    	  			if(activeShape.gettype().equals("多边形")){
		    	  				// A polygon with a vertex under drag uses code 17 to move that
		    	  				// vertex; otherwise code 2 moves the whole shape.
		    	  				int dragHandle = activeShape.dragHandle;
			    	  			if(dragHandle != -1){
			    	  				setCursor(new Cursor(Cursor.MOVE_CURSOR));
			    	  				activeShape.dragCursorEvent(me, 17);	
			    	  			}else{
			    	  				activeShape.dragCursorEvent(me, 2);
			    	  			}
		    	  			}else{
		    	  				activeShape.dragCursorEvent(me, 2);
		    	  			}
		    	  		    setSaveEnabled(true);
			        	    repaint();
		    	  		}
		            }
		            if (tool == 8&&GeometryUtil.currentRow==1) {
		      	  		// Lines use code 18 in the resize tool; other shapes get the direction
		      	  		// plus 7, from 7 for direction 0 to 15 for direction 8.
		      	  		if(activeShape.gettype().equals("直线")){
		      	  			activeShape.dragCursorEvent(me, 18);
		      	  		}else{
			          	      switch (direction) {
			          	      case 0:
			          	      		activeShape.dragCursorEvent(me, 7);
			          	      		break;
			          	      case 1:
			          	    	  	activeShape.dragCursorEvent(me, 8);
			          	    	  	break;
			          	      case 2:
			          	      		activeShape.dragCursorEvent(me, 9);
			          	      		break;
			          	      case 3:
			          	    	  	activeShape.dragCursorEvent(me, 10);
			          	    	  	break;
			          	      case 4:
			          	      		activeShape.dragCursorEvent(me, 11);
			          	      		break;
			          	      case 5:
			          	    	  	activeShape.dragCursorEvent(me, 12);
			          	    	  	break;
			          	      case 6:
			          	      		activeShape.dragCursorEvent(me, 13);
			          	      		break;
			          	      case 7:
			          	    	  	activeShape.dragCursorEvent(me, 14);
			          	    	  	break;
			          	      case 8:
			          	    	  	activeShape.dragCursorEvent(me, 15);
			          	    	  	break;
			          	      }
		      	  		}
		          	    setSaveEnabled(true);
		        	    repaint();
		            }
		      }
		}
	}
	

	public final void mouseReleased(MouseEvent me) {
		pressPoint = null;
		dragPoint = null;
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Pan state and the cursor are reset for every button; the rest of the shape clean-up is
		// for the left button only.
		if(me.getButton() == MouseEvent.BUTTON1){
			if(activeShape != null){
				activeShape.currentPoint = null;
				activeShape.lastPoint=null;
				//重置多边形拖动的顶点
				activeShape.dragHandle= -1;
				// The polygon and line tools keep activeShape between clicks, so only the other
				// tools finish the shape here with code 6 and go back to the select tool.
				if(tool != 5 && tool != 7){
					activeShape.dragCursorEvent(me, 6);
					activeShape = null;
					if (tool == 8) {
						setTool(0);
					}
					// After placing a rectangle, circle, text label or template element, the
					// select button is pressed again and the tool returns to 0, so each creation
					// tool places one shape.
					if(tool == 1 || tool == 2 || tool == 3 || tool == 4 ){
						selectButton.setSelected(true);
				    	selectButton.requestFocus();
						setTool(0);
				    	if(tool == 4)GeometryUtil.dbType = -1;
				    	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				    }
				}
			}
		}
		
		// Box selection ends here: the rectangle's start and the release point are opposite
		// corners, and min and max make any drag direction work, so a start at (100, 100) released
		// at (40, 160) covers x 40 to 100 and y 100 to 160. Shapes are only added to the
		// selection, never removed from it.
		if(markers.size()!=0&&GeometryUtil.currentRow==1){
			//框选：顶点落在选择框内的图形被选中
			for (int i=shapes.size() - 1;i>=0;i--){
				// A line is selected when either end point lies in the box.
				if(shapes.get(i).gettype().equals("直线")){
					Point point1 =new Point(shapes.get(i).startX,shapes.get(i).startY);
				 	Point point2 =new Point(shapes.get(i).endX,shapes.get(i).endY);
				 	if(point1.x>=Math.min(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())&&point1.x<=Math.max(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())){
				 		if(point1.y>=Math.min(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())&&point1.y<=Math.max(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())){
				 			shapes.get(i).setselect(true);
				 		}
				 	}
				 	if(point2.x>=Math.min(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())&&point2.x<=Math.max(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())){
				 		if(point2.y>=Math.min(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())&&point2.y<=Math.max(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())){
				 			shapes.get(i).setselect(true);
				 		}
				 	}
				}else{
					// Other shapes are selected when any corner of their startX and startY box
					// with getWidth and getHeight lies inside, so a shape wider than the box on
					// every side is not picked.
					Point point1 =new Point(shapes.get(i).startX,shapes.get(i).startY);
					Point point2 =new Point(shapes.get(i).startX+shapes.get(i).getWidth(),shapes.get(i).startY);
					Point point3 =new Point(shapes.get(i).startX,shapes.get(i).startY+shapes.get(i).getHeight());
					Point point4 =new Point(shapes.get(i).startX+shapes.get(i).getWidth(),shapes.get(i).startY+shapes.get(i).getHeight());
				 	
					if(point1.x>=Math.min(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())&&point1.x<=Math.max(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())){
				 		if(point1.y>=Math.min(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())&&point1.y<=Math.max(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())){
				 			shapes.get(i).setselect(true);
				 		}
				 	}
				 	if(point2.x>=Math.min(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())&&point2.x<=Math.max(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())){
				 		if(point2.y>=Math.min(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())&&point2.y<=Math.max(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())){
				 			shapes.get(i).setselect(true);
				 		}
				 	}
				 	if(point3.x>=Math.min(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())&&point3.x<=Math.max(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())){
				 		if(point3.y>=Math.min(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())&&point3.y<=Math.max(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())){
				 			shapes.get(i).setselect(true);
				 		}
				 	}
				 	if(point4.x>=Math.min(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())&&point4.x<=Math.max(((BaseShape) markers.get(markers.size()-1)).startX, me.getX())){
				 		if(point4.y>=Math.min(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())&&point4.y<=Math.max(((BaseShape) markers.get(markers.size()-1)).startY, me.getY())){
				 			shapes.get(i).setselect(true);
				 		}
				 	}
				}
			}
		}
		// The selected list is not cleared here, so shapes that are already in it are appended
		// again; they are then removed by the next loop.
		for (int i = shapes.size() - 1; i >= 0; i--) {
			if (((IShape) shapes.get(i)).isSelected()) {
				selectedShapes.add((IShape) shapes.get(i));
				selectedIndexes.add(Integer.valueOf(i));
			}
		}
		// Later entries whose toString matches an earlier entry are dropped.
		for (int i = 0; i < selectedShapes.size(); i++) {
	    	for (int j = i + 1; j < selectedShapes.size(); j++) {
	    		if (selectedShapes.get(i).toString().equals(selectedShapes.get(j).toString())) {
	    			selectedShapes.remove(j);
	    		}
	    	}
	    }
		// Clearing the markers removes the rubber band on the next paint.
		markers.clear();
		repaint();
	}
	
	  
	public final void mouseClicked(MouseEvent me) {
	    // A right click opens the context menu for the topmost selected shape under the point,
	    // with index 0 when no selected shape is hit.
	    if (me.getButton() == MouseEvent.BUTTON3) {
	      int index=0;
	      for (int i = shapes.size() - 1; i >= 0; i--) {
	    	  if(((IShape) shapes.get(i)).isSelected()){
	    		  if (((IShape) shapes.get(i)).contain(me.getPoint())) {
		    		  index = i;
		    		  break;
		          }
	    	  }
	      }
	      Window parent = SwingUtilities.getWindowAncestor(this);
	      ShapeContextMenu selectPopupMenu = new ShapeContextMenu(parent, this,shapes,toolBar,menuItems,index,selectedShapes);
	      selectPopupMenu.show(this, me.getX(), me.getY());
	    }
	    // A left double-click on a selected shape under the point deselects it, records it as
	    // currentShape and runs the action chosen by its zOrder; the loop does not stop, so every
	    // such shape runs its action.
	    if(me.getButton()==MouseEvent.BUTTON1){//双击图形，按点击模式执行相应事件
	    	for(int i=shapes.size()-1;i>=0;i--){
	    		if (me.getClickCount() == 2 && ((IShape) shapes.get(i)).isSelected() && ((IShape) shapes.get(i)).contain(me.getPoint())){
	    			((IShape) shapes.get(i)).setselect(false);
		    		//双击
	    			currentShape = shapes.get(i);
					// Mode 0 passes a non-empty label to the owner as click text.
					if(shapes.get(i).zOrder==0){
				        if(shapes.get(i).label!=null&&(!shapes.get(i).label.equals(""))){
				        	this.owner.handleClickText(shapes.get(i).label);
				        }
					}else if(shapes.get(i).zOrder==1){
						// Mode 1 runs a bill command with note as the command argument and label
						// as the identifier, with an empty InitFormula and execution entry on; any
						// failure is printed and swallowed.
						String stdID = shapes.get(i).label;
						String arg = shapes.get(i).note;
						BillStock bill = new BillStock(GeometryUtil.env,viewerMgr);
						try {
							PluginContext context = new PluginContext();
							context.addParameter("InitFormula", null);
							context.setExecEntry(true);
							bill.onCommand(arg, null, stdID, context);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						
					}else if(shapes.get(i).zOrder==2){
						if(!shapes.get(i).label.equals("")){
							try{
								// Mode 2 splits the label on semicolons and evaluates each part,
								// so "f1();f2()" runs f1() and f2(); one failing part stops the
								// rest of that shape's parts.
								String[] formulaStr = shapes.get(i).label.split(";");
								for(int n=0;n<formulaStr.length;n++){
									evaluateFormula(formulaStr[n],"双击执行");
								}
							}catch(Throwable e){
								e.printStackTrace();
							}
						}
					}
	    		}
	    		
	    	}
	    }
	}
	  
	  
	/**
	 * Required by MouseListener; entering the panel needs no action.
	 */
	public final void mouseEntered(MouseEvent me) {

	}
	  
	/**
	 * Required by MouseListener; leaving the panel needs no action.
	 */
	public final void mouseExited(MouseEvent me) {

	}
	  
	  
	public final void mouseMoved(MouseEvent me) {
		// In the polygon tool, the first move after a vertex is fixed copies the point arrays one
		// longer and adds the cursor, relative to startX and startY, as a floating last vertex; a
		// 3-point polygon becomes 4 points. Later moves only update that last vertex.
		if (tool == 5) {
	      if (activeShape != null) {
	    	  if(polyLastPoint == null){
	    		  polyLastPoint = me.getPoint();
	    		  int[] xADD = new int[((PolygonShape) activeShape).basePolygon.npoints + 1];
	    		  int[] yADD= new int[((PolygonShape) activeShape).basePolygon.npoints + 1];
	    		  for(int i=0;i<xADD.length;i++){
	    			  if(i == xADD.length-1){
	    				  xADD[i] = me.getX()-((PolygonShape) activeShape).startX;
	    				  yADD[i] = me.getY()-((PolygonShape) activeShape).startY;
	    			  }else{
	    				  xADD[i] = ((PolygonShape) activeShape).basePolygon.xpoints[i];
	    				  yADD[i] = ((PolygonShape) activeShape).basePolygon.ypoints[i];
	    			  }
	    		  }
	    		  ((PolygonShape) activeShape).basePolygon.xpoints = xADD;
	    		  ((PolygonShape) activeShape).basePolygon.ypoints= yADD;
	    		  ((PolygonShape) activeShape).basePolygon.npoints = xADD.length;
	    	  }else{
	    		  // The update is skipped until the polygon has more than one point, so the first
	    		  // vertex is never moved.
	    		  if(((PolygonShape) activeShape).basePolygon.npoints>1){
		    		  ((PolygonShape) activeShape).basePolygon.xpoints[((PolygonShape) activeShape).basePolygon.npoints - 1] = me.getX()-((PolygonShape)activeShape).startX;
		    		  ((PolygonShape) activeShape).basePolygon.ypoints[((PolygonShape) activeShape).basePolygon.npoints - 1] = me.getY()-((PolygonShape)activeShape).startY;
	    		  }
	    	  }
	      }
	      repaint();
	    }else if (tool == 7) {
	      // In the line tool, the end of the current segment follows the cursor.
	      if (activeShape != null) {
	        activeShape.endX = me.getX();
	        activeShape.endY = me.getY();
	        repaint();
	      }
	    }else {
	      // In other tools, the cursor shows which handle of a selected shape lies under the
	      // pointer, only when currentRow is 1; the loop does not stop, so the lowest-index
	      // selected shape sets the final cursor.
	      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	      for (int i = shapes.size() - 1; i >= 0; i--) {
	        if (((IShape) shapes.get(i)).isSelected()&&GeometryUtil.currentRow==1) {
	          Point mousePoint = me.getPoint();
	          int direct = ((IShape) shapes.get(i)).getHandle(mousePoint);
	          if(((IShape) shapes.get(i)).gettype().equals("直线")){
		          switch (direct) {
		          case 0:
	    	  		setCursor(new Cursor(Cursor.MOVE_CURSOR));
		          	break;
		          case 1:
		        	setCursor(new Cursor(Cursor.MOVE_CURSOR));
		        	break;
		          default:
		        	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		        	break;
		          }
	          }else{
	        	  switch (direct) {
	        	  case 0:
	        	 	setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
	        	 	break;
	        	  case 1:
	        		 setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
	        		 break;
	        	  case 2:
	        		 setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
	        		 break;
	        	  case 3:
	        		 setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
	        		 break;
	        	  case 4:
	        		 setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
	        		 break;
	        	  case 5:
	        		 setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
	        		 break;
	        	  case 6:
	        		 setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
	        		 break;
	        	  case 7:
	        		 setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
	        		 break;
	        	  default:
	        		 setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        		 break;
	          }
	        	  //对多边形鼠标移动到顶点处图形变化事件进行处理
	        	 int temp = -1;
	        	 // Over a polygon vertex the move cursor replaces the handle cursor.
	        	 if(((IShape) shapes.get(i)).gettype().equals("多边形")){
	        	   temp = ((PolygonShape)shapes.get(i)).hitTestVertex(mousePoint);
	        	   if(temp != -1){
	        		  setCursor(new Cursor(Cursor.MOVE_CURSOR));
	        	   }
	        	 }   
	          }
	        }
	      }
	    }
	}
	  
	public final Dimension getPreferredSize() {
		Dimension defaultDimen = new Dimension(500, 500);
		//有背景图片时按图片大小计算
		if(imageAttrs.get("imagepath")!=null&&!imageAttrs.get("imagepath").equals("")){
		      // With a background image the size reaches its far corner, so image_startx 20 and
		      // image_width 800 give width 820.
		      defaultDimen = new Dimension(Integer.parseInt((String) imageAttrs.get("image_width"))+Integer.parseInt((String) imageAttrs.get("image_startx")),Integer.parseInt((String) imageAttrs.get("image_height"))+Integer.parseInt((String) imageAttrs.get("image_starty")));
		} else {
		  // Without an image the size grows past the furthest shape edge and falls between 10 and
		  // 100 pixels beyond it; with no shapes it stays 500 by 500.
		  if(shapes.size()!=0){
			  //计算背景边框
			  int MaxX=0,MaxY=0;
			  for (int i = shapes.size() - 1; i >= 0; i--) {
					  // An edge raises the maximum only when it is more than 90 pixels past the
					  // previous edge that set it, and the maximum then becomes that edge plus
					  // 100.
					  if(shapes.get(i).startX + shapes.get(i).getWidth() + 10 > MaxX){
						  MaxX = shapes.get(i).startX + shapes.get(i).getWidth() + 100;
					  }
					  if(shapes.get(i).startY + shapes.get(i).getHeight() + 10 > MaxY){
						  MaxY = shapes.get(i).startY + shapes.get(i).getHeight() + 100;
					  }
			  }
			  defaultDimen = new Dimension(MaxX,MaxY);
		  }
		}
		return defaultDimen;
	}
	
	/**
	 * Returns the same list the panel draws and edits.
	 */
	public final ArrayList getShapes() {
	    return shapes;
	}
	  
	public final void mouseWheelMoved(MouseWheelEvent e) {
		// Wheel zoom only runs when currentRow is 0. Rotation 1 lowers zoom by 10 while it is at
		// least 20, and -1 raises it by 10 while it is at most 9990; other rotation values change
		// neither zoom nor fonts but still reposition the shapes.
		if(GeometryUtil.currentRow == 0){
			int rotation = e.getWheelRotation();
			int flag = 0;//0代表滚轮没滚动
			if(rotation == 1){
				if(zoomProp >= 20){
					zoomProp -= 10;
					flag = 1;//1代表缩小
				}
			}
			if(rotation == -1){
				if(zoomProp <= 9990){
					zoomProp += 10;
					flag = -1;//-1代表放大
				}
			}
			this.zoomPanel.mainButton.setText(zoomProp+"%");
			// Each step also changes each shape's font size by one point in the same direction,
			// separately from zoomProp.
			if(this.shapes.size()>0){
				for(int i=0;i<(shapes.size());i++){
					  Font templetFont = shapes.get(i).font;
					  if(flag == 1){
						  if(templetFont.getSize()>(templetFont.getSize() - 10)){
							  shapes.get(i).font = new Font(templetFont.getFamily(),templetFont.getStyle(),templetFont.getSize()-1);
						  }
					  }else if(flag == -1){
						  shapes.get(i).font = new Font(templetFont.getFamily(),templetFont.getStyle(),templetFont.getSize()+1);
					  }
				  	  // Positions are recomputed from the stored values with integer division, so
				  	  // x 155 at 90 percent becomes 139. The shape's list index is the key, so the
				  	  // tables need entries 0 to size minus 1, or unboxing a missing entry throws.
				  	  shapes.get(i).startX = this.xPositions.get(i).intValue()*zoomProp/100;
				  	  shapes.get(i).startY = this.yPositions.get(i).intValue()*zoomProp/100;
				  	  shapes.get(i).endX = shapes.get(i).startX + this.widths.get(i).intValue()*zoomProp/100;
				  	  shapes.get(i).endY = shapes.get(i).startY + this.heights.get(i).intValue()*zoomProp/100;
				}
				//图片大小随着比例改变而同步进行
				int startX = this.originalImageAttrs.get("image_startx").intValue()*zoomProp/100;
				int startY = this.originalImageAttrs.get("image_starty").intValue()*zoomProp/100;
				int width = this.originalImageAttrs.get("image_width").intValue()*zoomProp/100;
				int height = this.originalImageAttrs.get("image_height").intValue()*zoomProp/100;
				// The image geometry is recomputed from the unzoomed originals rather than its
				// current values, so rounding does not add up over steps; width 800 at 90 percent
				// becomes 720.
				imageAttrs.put("image_startx", startX+"");
				imageAttrs.put("image_starty", startY+"");
				imageAttrs.put("image_width",width+"");
				imageAttrs.put("image_height", height+"");
				// Hiding and re-showing the owner's content and the scroll pane makes Swing lay
				// them out again, so they take up the new preferred size.
				owner.getContentComponent().setVisible(false);
				owner.getContentComponent().setVisible(true);
				if(this.scrollPane!=null){
					this.scrollPane.setVisible(false);
					this.scrollPane.setVisible(true);
				}
				repaint();
			}
		}
	}
	
	/**
	 * Scans the whole list without stopping, so the last shape with a matching tag wins; it
	 * returns null when none matches, and each shape's getTAG must be non-null because equals is
	 * called on it.
	 */
	public final BaseShape findShapeByTag(String tag){
		BaseShape result = null;
		for(int i=0;i<this.shapes.size();i++){
			if(shapes.get(i).getTAG().equals(tag)){
				result = shapes.get(i); 
			}
		}
		return result;
	}
}
