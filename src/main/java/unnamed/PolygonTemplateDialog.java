/*
 * Provides a modal dialog for creating a polygon template, or editing a stored one, and saving it
 * to the database through BillMidLib queries. The constructor builds a drawing toolbar, a shared
 * PolygonEditorPanel canvas, a name field, a vertex table and bounding-rectangle fields. In edit
 * mode it fills them from three tables: PLAN_models, PLAN_Polygons and PLAN_DISCRETENESS. One
 * listener method, dispatched by event source, handles saving, cancelling and the optional
 * "percent" box: a rectangle or oval whose position and size are driven by four spinners in a
 * child dialog. On save, vertices are written relative to the bounding-rectangle origin, style
 * fields go into a PLAN_DISCRETENESS row with id -1, and the static GeometryUtil.counter serves as
 * the model number.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.ImageLoader;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The dialog itself is the action and change listener for most of its controls, so each handler
 * compares the event source against these fields to choose a branch.
 */
public final class PolygonTemplateDialog extends JDialog
                             implements ActionListener, ChangeListener {
           private JButton saveButton = new JButton("保存(S)");
           private JButton cancelButton = new JButton("取消(C)");
           private JTextField nameField;
                    JTextField originXField;
                    JTextField originYField;
                    JTextField boundsWidthField;
                    JTextField boundsHeightField;
                    private JTextField defaultWidthField;
                    private JTextField defaultHeightField;
           JToolBar toolBar = new JToolBar();
               /**
                * Disabled below, so the listed vertices can only be viewed, not edited or
                * selected.
                */
               JTable vertexTable = null;
               JCheckBox percentCheckBox = new JCheckBox("百分比颜色显示框");
               private JButton settingsButton = new JButton("设置");
               private JButton okButton = new JButton("确定(O)");
               private JButton defaultPropsButton = new JButton("默认属性设置");
                    /**
                     * The percent box drawn on the canvas: a Rectangle or an Ellipse2D, or null
                     * when the checkbox is off; save writes its bounds only when it is non-null.
                     */
                    Shape shape = null;
                    private JRadioButton rectRadio = new JRadioButton("矩形");
                    private JRadioButton ovalRadio = new JRadioButton("圆形");
                    private JSpinner xSpinner;
                    private JSpinner ySpinner;
                    private JSpinner widthSpinner;
                    private JSpinner heightSpinner;
                    /**
                     * The selected index, 0 to 4, is stored with the percent box row on save and
                     * triggers a canvas repaint when changed.
                     */
                    JComboBox alignComboBox = new JComboBox(new String[]{ "居中",//值显示位置
                                                                          "居上", "居下", "居左", "居右"});
   ButtonGroup buttonGroup;
   JToolBar templateBar;
   GraphTreePanel listPanel;
               JPanel colorPanel = new JPanel();//显示百分比颜色的区域
   private int modelNo = -1; // 等于-1时，新增；否则编辑
   /**
    * These appearance fields are loaded from the PLAN_DISCRETENESS row in edit mode and written
    * back to it on save, with colors stored as getRGB ints.
    */
   public Color bgColor = Color.white;
   public Color borderColor = Color.black;
   public Color fontColor = Color.black;
   public PolygonEditorPanel canvas = new PolygonEditorPanel(this);
   public String text = "模板多边形";
   public Font font = new Font("微软雅黑", Font.PLAIN, 12);
   /**
    * Uses the JLabel alignment constants; they are stored as plain ints in the halig and valig
    * columns.
    */
   public int hAlign = JLabel.CENTER;
   public int vAlign = JLabel.CENTER;
   /**
    * Saved through getStrokeWidth, so only widths 1 to 10 survive a save and reload; any other
    * stroke is stored as 0.
    */
   public Stroke stroke = new BasicStroke(1);
   public int clickMode = 0;
   /**
    * Stays empty unless the loaded row has a non-null value, so the escape calls on save never
    * receive null from loading.
    */
   public String clickText = "";
   public String clickKey = "";

   /**
    * The string is parsed base 16 into a 24-bit RGB value, giving an opaque color.
    */
   public Color percentColor = new Color(Integer.parseInt("6ea8cd",16));
   private int editMode = 0; // 1: 编辑旧模板; 0: 新增
   /**
    * Read from the model row in edit mode and written back unchanged on save; the dialog has no
    * control that changes it.
    */
   public double theta = 0.0;
                    /**
                     * Holds only the literals "Rectangle", "Oval" or "", and updateShape depends
                     * on that.
                     */
                    String shapeType = "";//矩形或椭圆
                    /**
                     * -1 means the settings dialog leaves the combo box selection as it is when it
                     * opens.
                     */
                    int selectedIndex = -1;
                    /**
                     * Sentinels: -1000 for the position and -1 for the size mean there is no
                     * stored value, so the settings dialog keeps the spinner's current value.
                     */
                    private int xValue = -1000;
                    private int yValue = -1000;
                    private int widthValue = -1;
                    private int heightValue = -1;
              /**
               * Rebuilt on every press of the settings button; the previous instance is disposed
               * first.
               */
              JDialog percentDialog = null;//百分比颜色显示框设置

   /**
    * editMode 1 loads the template numbered no from the database; any other value starts an empty
    * template. group and bar receive the new toolbar button when a new template is saved.
    */
   public PolygonTemplateDialog(int editMode, Window parent, ButtonGroup group, JToolBar bar, GraphTreePanel mainWindow, int no) {

           super(parent);

           this.editMode = editMode;
           this.buttonGroup = group;
           this.templateBar = bar;
           this.listPanel = mainWindow;
           this.modelNo = no;

           setResizable(false);
           setModal(true);
           setTitle("多边形模板新增");

           Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
           // Centers the 626 by 432 dialog on screen: half the screen width minus half the dialog
           // width, and likewise for the height.
           setBounds(sd.width / 2 - 313, sd.height / 2 - 216, 626, 432);

           setLayout(new BorderLayout());

           JSplitPane pane = new JSplitPane();
           JPanel panel1 = new JPanel();
           JPanel panel12 = new JPanel();//底部确定和取消按钮
           // The string constraints "Center", "South" and so on are the BorderLayout constant
           // values.
           add(pane, "Center");
           add(panel1, "South");

           panel1.setLayout(new BorderLayout());
           panel1.add(panel12, "East");

           pane.setDividerLocation(210);
           pane.setDividerSize(3);

           JPanel panel2 = new JPanel();//放置绘制模板的区域
           pane.setRightComponent(panel2);
           panel2.setLayout(new BorderLayout());

           panel2.add(toolBar, "North");
           toolBar.setBorder(new TitledBorder(""));

           // Makes select and polygon mutually exclusive drawing modes; select starts selected.
           ButtonGroup bar1Bg = new ButtonGroup();//模板的选择和多边形按钮组

           // - - - - - - select button - - - - - -
           ImageIcon selectIcon = ImageLoader.getResourceImage("select.png");
           JToggleButton selectButton = new JToggleButton("选择(S)", selectIcon);
           selectButton.setMnemonic(KeyEvent.VK_S);
           selectButton.setToolTipText("Alt_S");
           selectButton.setOpaque(false);
           bar1Bg.add(selectButton);
           toolBar.add(selectButton);
           selectButton.setSelected(true);
           selectButton.addActionListener(new SelectModeListener(this));
           // - - - - - - polygon button - - - - - -
           ImageIcon polygonIcon = ImageLoader.getResourceImage("polygon.png");
           JToggleButton polygonButton = new JToggleButton("多边形(P)", polygonIcon);
           polygonButton.setMnemonic(KeyEvent.VK_P);
           polygonButton.setToolTipText("Alt_P");
           polygonButton.setOpaque(false);
           bar1Bg.add(polygonButton);
           toolBar.add(polygonButton);
           polygonButton.addActionListener(new PolygonModeListener(this));
           // - - - - - - split line - - - - - -
           JSeparator sep1 = new JSeparator(JSeparator.VERTICAL);
           sep1.setPreferredSize(new Dimension(15,25));
           sep1.setMaximumSize(new Dimension(15, 25));
           sep1.setMinimumSize(new Dimension(15, 25));
           toolBar.add(sep1);
           // - - - - - - add point button - - - - - -
           ImageIcon addPointIcon = ImageLoader.getResourceImage("addpoint.png");
           JButton addPointButton = new JButton("添加点(A)", addPointIcon);
           addPointButton.setMnemonic(KeyEvent.VK_A);
           addPointButton.setToolTipText("Alt_A");
           addPointButton.setOpaque(false);
           toolBar.add(addPointButton);
           addPointButton.addActionListener(new AddPointListener(this));
           // - - - - - - delete point button - - - - - -
           ImageIcon deletePointIcon = ImageLoader.getResourceImage("deletepoint.png");
           JButton deletePointButton = new JButton("删除点(D)", deletePointIcon);
           deletePointButton.setMnemonic(KeyEvent.VK_D);
           deletePointButton.setToolTipText("Alt_D");
           deletePointButton.setOpaque(false);
           toolBar.add(deletePointButton);
           // Unlike the other toolbar listeners, this one is given the canvas rather than the
           // dialog.
           deletePointButton.addActionListener(new DeletePointListener(canvas));
           // - - - - - - - - - - - - - - - - - - - - -

           // 添加自定义模板绘图区域：
           panel2.add(canvas, "Center");
           canvas.setBorder(new TitledBorder(""));

           //添加模板信息区域
           JPanel panel3 = new JPanel();
           pane.setLeftComponent(panel3);
           panel3.setMaximumSize(new Dimension(210, 400));
           panel3.setMinimumSize(new Dimension(210, 400));
           panel3.setLayout(new BorderLayout());

           // - - - - - - - 基本信息区 - - - - - -
           JPanel panel4 = new JPanel();
           panel4.setBorder(new TitledBorder("基本信息"));
           panel3.add(panel4, "North");

           JLabel label0 = new JLabel("模板名称  ");//用于输入模板名称
           label0.setHorizontalAlignment(JLabel.CENTER);
           nameField = new JTextField();
           nameField.setBackground(Color.white);
           nameField.setHorizontalAlignment(JLabel.RIGHT);

           JPanel panel410 = new JPanel();//输入模板名
           panel4.setLayout(new GridLayout(2,1,5,10));
           panel4.add(panel410);
           panel410.setLayout(new BorderLayout());
           panel410.add(label0, "West");
           panel410.add(nameField, "Center");

           JPanel panel411 = new JPanel();//百分比颜色显示框
           panel4.add(panel411);
           panel411.setLayout(new BorderLayout());
           //百分比颜色显示框选择框
           panel411.add(percentCheckBox, "West");
           percentCheckBox.setSelected(false);
           percentCheckBox.addActionListener(this);
           //百分比颜色显示框设置框（按钮）
           panel411.add(settingsButton, "East");
           settingsButton.addActionListener(this);
           // The settings dialog is rebuilt on every open around these shared components, so
           // their listeners are added once here.
           rectRadio.addActionListener(this);
           ovalRadio.addActionListener(this);
           alignComboBox.addActionListener(this);
           colorPanel.addMouseListener(new FontColorChooserListener(this));
           okButton.addActionListener(this);
           // - - - - - - - 基本信息区(结束) - - - - - -

           // - - - - - -点表区 - - - - -
           JScrollPane spane = new JScrollPane();
           spane.setBorder(new TitledBorder("顶点列表"));
           panel3.add(spane, "Center");
           vertexTable = new JTable();//顶点列表
           // The table is created empty and disabled here; formatVertexTable sets its look once it
           // has columns.
           vertexTable.setEnabled(false);
           spane.setViewportView(vertexTable);
           // - - - - -点表区(结束) - - - - -

           // - - - - -外接矩形区 - - - - -
           JPanel panel34 = new JPanel();
           panel3.add(panel34, "South");//外接矩形
           panel34.setBorder(new TitledBorder("外接矩形"));
           panel34.setLayout(new GridLayout(3,4,5,10));

           JLabel label1 = new JLabel("X-坐标", JLabel.CENTER);
           JLabel label2 = new JLabel("Y-坐标", JLabel.CENTER);
           JLabel label3 = new JLabel("宽", JLabel.CENTER);
           JLabel label4 = new JLabel("高", JLabel.CENTER);
           JLabel label5 = new JLabel("默认宽", JLabel.CENTER);
           JLabel label6 = new JLabel("默认高", JLabel.CENTER);

           // 外接矩形各变量初始化
           originXField = new JTextField();
           // Origin and bounds fields are read-only displays, but save parses them as the
           // reference point for every stored vertex, so they must hold integers by then.
           originXField.setEditable(false);
           originXField.setHorizontalAlignment(JLabel.RIGHT);
           originYField = new JTextField();
           originYField.setEditable(false);
           originYField.setHorizontalAlignment(JLabel.RIGHT);
           boundsWidthField = new JTextField();
           boundsWidthField.setEditable(false);
           boundsWidthField.setHorizontalAlignment(JLabel.RIGHT);
           boundsHeightField = new JTextField();
           boundsHeightField.setEditable(false);
           boundsHeightField.setHorizontalAlignment(JLabel.RIGHT);
           defaultWidthField = new JTextField();
           // Only the default width and height are user-editable; save rejects them unless both
           // parse as integers.
           defaultWidthField.setHorizontalAlignment(JLabel.RIGHT);
           defaultHeightField = new JTextField();
           defaultHeightField.setHorizontalAlignment(JLabel.RIGHT);

           // 加入面板
           panel34.add(label1);
           panel34.add(originXField);
           panel34.add(label2);
           panel34.add(originYField);
           panel34.add(label3);
           panel34.add(boundsWidthField);
           panel34.add(label4);
           panel34.add(boundsHeightField);
           panel34.add(label5);
           panel34.add(defaultWidthField);
           panel34.add(label6);
           panel34.add(defaultHeightField);
           // - - - - - - - 外接矩形区（结束） - - - - - -

           // - - - - - - - 底部确认按钮及默认属性设置 - - - - - -
           panel1.setBorder(new TitledBorder(""));
           JPanel panel11 = new JPanel();
           panel1.add(panel11, "West");
           panel11.add(defaultPropsButton);
           defaultPropsButton.addActionListener(this);

           //确定按钮和取消按钮
           panel12.add(saveButton);
           saveButton.setMnemonic(KeyEvent.VK_S);
           panel12.add(cancelButton);
           cancelButton.setMnemonic(KeyEvent.VK_C);
           saveButton.addActionListener(this);
           cancelButton.addActionListener(this);
           // - - - - - - - 底部确认按钮（结束） - - - - - -

           if (editMode == 1) { // 说明是编辑模板，不是新增模板
               try {
                   // Loads the template header; if several rows match, each pass overwrites the
                   // fields and the last row wins.
                   String choosedModel = "select * from PLAN_models where no=" + no;
                   BKRowSet models = BillMidLib.MBillContext_DBQuery(choosedModel, GeometryUtil.env);
                   // 基本信息
                   models.bkFirst();
                   // Stay 0 when no header row exists, which places the stored points offset by
                   // (200, 155) unchanged.
                   int mw = 0, mh = 0;
                   while (!models.bkIsAfterLast()) {
                       nameField.setText(models.bkGetString("name"));
                       mw = models.bkGetInt("width");
                       mh = models.bkGetInt("height");
                       this.theta = models.bkGetDouble("theta");
                       models.bkNext();
                   }
                   // select参数
                   String sql2 = "select * from PLAN_Polygons where no=" + no + " and ofgraphname is null";
                   // Stored points are relative to the template origin, so this offset centers the
                   // template's bounding box on (200, 155) in the canvas, e.g. width 100 and
                   // height 60 give x 150 and y 125, and a stored x of 10 is drawn at 160.
                   int x = 200 - mw / 2;
                   int y = 155 - mh / 2;
                   // 画板上的polygon数组
                   BKRowSet polygon_data = BillMidLib.MBillContext_DBQuery(sql2, GeometryUtil.env);
                   // 取得polygon数组
                   polygon_data.bkFirst();
                   // Each row is one polygon whose coordinates are comma-separated lists; only the
                   // first pointcount entries of each list are parsed and shifted into canvas
                   // coordinates.
                   while (!polygon_data.bkIsAfterLast()) {
                        String pointxs = polygon_data.bkGetString("pointxs");
                        String pointys = polygon_data.bkGetString("pointys");
                        int pointcount = polygon_data.bkGetInt("pointcount");
                        String[] xArray = pointxs.split(",");
                        String[] yArray = pointys.split(",");
                        int[] xpoints = new int[pointcount];
                        int[] ypoints = new int[pointcount];

                        for (int i = 0; i < pointcount; i++) {
                            xpoints[i] = x + Integer.parseInt(xArray[i]);
                            ypoints[i] = y + Integer.parseInt(yArray[i]);
                        }
                        Polygon p = new Polygon(xpoints, ypoints, pointcount);
                        canvas.polygons.add(p);
                        polygon_data.bkNext();
                   }
                   // 其他属性
                   String sql3 = "select * from PLAN_DISCRETENESS where modelno=" + no + " and id=-1";
                   BKRowSet disness_data = BillMidLib.MBillContext_DBQuery(sql3, GeometryUtil.env);
                   disness_data.bkFirst();
                   while(!disness_data.bkIsAfterLast()) {
                        defaultWidthField.setText(disness_data.bkGetInt("width") + "");
                        defaultHeightField.setText(disness_data.bkGetInt("height") + "");
                        this.stroke = new BasicStroke(disness_data.bkGetInt("bordersize"));
                        this.borderColor = GeometryUtil.toColor(disness_data.bkGetInt("bordercolor"));
                        // The font style column holds Font style bits, for example PLAIN or BOLD.
                        this.font = new Font(disness_data.bkGetString("fontfamily"), disness_data.bkGetInt("boldoritalic"), disness_data.bkGetInt("fontsize"));
                        this.fontColor = GeometryUtil.toColor(disness_data.bkGetInt("fontcolor"));
                        this.bgColor = GeometryUtil.toColor(disness_data.bkGetInt("bgcolor"));
                        this.percentColor = GeometryUtil.toColor(disness_data.bkGetInt("percentcolor"));
                        this.text = disness_data.bkGetString("text");
                        this.clickMode = disness_data.bkGetInt("clickmode");
                        if (disness_data.bkGetString("clicktext") != null) {
                            this.clickText = disness_data.bkGetString("clicktext");
                        }
                        if (disness_data.bkGetString("clickkey") != null) {
                            this.clickKey = disness_data.bkGetString("clickkey");
                        }
                        this.hAlign = disness_data.bkGetInt("halig");
                        this.vAlign = disness_data.bkGetInt("valig");

                        disness_data.bkNext();
                   }
               }
               catch (SQLException ex) {
                   // On a query failure the stack trace is printed and the dialog still opens with
                   // whatever was loaded before the failure.
                   ex.printStackTrace();
               }
               this.canvas.repaint();
           }
       }

   @Override
   public final void actionPerformed(ActionEvent ae) {
        // Save runs in order: validate the fields, check the name is unique, replace the model
        // row, rewrite the vertex rows, optionally add the percent box row, replace the style row,
        // then update the template toolbar.
        if (ae.getSource() == saveButton) {
            // Each failed check shows a message and returns before anything is written to the
            // database.
            if (nameField.getText() == null||
                nameField.getText().equals("")) {
                JOptionPane.showMessageDialog(this, "名称为空，请输入！");
                return;
            }
            if (defaultWidthField.getText() == null ||
                defaultWidthField.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, "默认宽度不能为空！");
                return;
            }
            if (defaultHeightField.getText() == null ||
                defaultHeightField.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, "默认高度不能为空！");
                return;
            }
            // Parsed only to validate; the values are parsed again when the style row is inserted.
            try {
                Integer.parseInt(defaultWidthField.getText());
                Integer.parseInt(defaultHeightField.getText());
            }
            catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "默认宽度和高度必须为整数！");
                return;
            }
            //检验名称是否重复
            int rep=0;//重复个数
            {
                try {
                    // When editing, the template's own PLAN_MODELS row is left out of the count,
                    // so keeping its current name does not count as a duplicate.
                    String sql1 = "select name,no from PLAN_models";
                    BKRowSet compT = BillMidLib.MBillContext_DBQuery(sql1, GeometryUtil.env);
                    compT.bkFirst();
                    while (!compT.bkIsAfterLast()) {
                        if (compT.bkGetString("name").equals(nameField.getText()) && (editMode != 1 || compT.bkGetInt("no") != modelNo))
                            ++rep;
                        compT.bkNext();
                    }
                }
                catch (SQLException ex) {ex.printStackTrace(); }
            }
            if (rep != 0) {    //被保存名称已经存在时出现提示框，重新输入
                JOptionPane.showMessageDialog(this, "名称重复，请重新输入！");
                return;
            }
            // The old header row is removed so the insert below can reuse the same model number.
            if (editMode == 1 && modelNo != -1) {
                String deletevalue = "delete from Plan_models where no=" + modelNo;
                BillMidLib.MBillContext_DBQuery(deletevalue, GeometryUtil.env);
            }
            //创建多边形模板
            if (editMode == 0) { // 新增
                GeometryUtil.counter = GeometryUtil.counter + 1;
            }
            else if (editMode == 1) {
                GeometryUtil.counter = this.modelNo;
            }

            // 名称中的单引号转义后再拼入SQL
            String gName = this.nameField.getText().replace("'", "''");
            String compNo = GeometryUtil.counter + "";
            int width = Integer.parseInt(this.boundsWidthField.getText());
            int height = Integer.parseInt(this.boundsHeightField.getText());
            // Column order is name, number, bounding width, bounding height, theta; width and
            // height come from the read-only bounds fields.
            String sql = "insert into PLAN_MODELS values('" + gName + "'," + compNo + "," + width + "," + height + "," + this.theta + " )";
            //模板存入数据库
            BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);

            // 删除和本模板有联系的记录
            String sqlToDelete1 = "delete from Plan_polygons where no=" + compNo + " and ofgraphname is null";
            BillMidLib.MBillContext_DBQuery(sqlToDelete1, GeometryUtil.env);
            //把多边形顶点插入数据库
            for (int i = 0; i < canvas.polygons.size(); i++) {
                String pointxs = "";
                String pointys = "";
                int[] xpoints = new int[canvas.polygons.get(i).npoints];
                int[] ypoints = new int[canvas.polygons.get(i).npoints];
                // Converts each vertex to origin-relative coordinates and joins them with commas
                // and no trailing comma, e.g. points (150,100) and (170,130) with origin (150,100)
                // give "0,20" and "0,30".
                for (int n = 0; n < canvas.polygons.get(i).npoints; n++) {
                    xpoints[n] = canvas.polygons.get(i).xpoints[n] - Integer.parseInt(originXField.getText());
                    ypoints[n] = canvas.polygons.get(i).ypoints[n] - Integer.parseInt(originYField.getText());
                    if(n == canvas.polygons.get(i).npoints - 1) {
                        pointxs = pointxs + xpoints[n];
                        pointys = pointys + ypoints[n];
                    }
                    else {
                        pointxs = pointxs + xpoints[n] + ",";
                        pointys = pointys  + ypoints[n] + ",";
                    }
                }
                // Plain polygons are stored with type 0 and -1 in the column where the percent box
                // row stores its alignment index.
                String sql1 = "insert into PLAN_POLYGONS values('"+gName+"',"+compNo+",'"+pointxs
                              +"','"+pointys+"',"+canvas.polygons.get(i).npoints+","+0+","+-1+","+null+" )";
                //顶点数据写数据库
                BillMidLib.MBillContext_DBQuery(sql1, GeometryUtil.env);
            }

            //插入百分比颜色动画框
            if (this.shape != null) {
                int polygonType = 0;
                // The percent box is stored as the four corners of its bounding box, relative to
                // the origin, in the order top-left, top-right, bottom-right, bottom-left, e.g.
                // bounds (190,120,20,60) with origin (150,100) give x "40,60,60,40" and y
                // "20,20,80,80".
                String pointxs = (this.shape.getBounds().x - Integer.parseInt(originXField.getText())) + "," + (this.shape.getBounds().x + this.shape.getBounds().width - Integer.parseInt(originXField.getText())) + "," + (this.shape.getBounds().x + this.shape.getBounds().width - Integer.parseInt(originXField.getText())) + "," + (this.shape.getBounds().x - Integer.parseInt(originXField.getText()));
                String pointys = (this.shape.getBounds().y - Integer.parseInt(originYField.getText())) + "," + (this.shape.getBounds().y - Integer.parseInt(originYField.getText())) + "," + (this.shape.getBounds().y + this.shape.getBounds().height - Integer.parseInt(originYField.getText())) + "," + (this.shape.getBounds().y + this.shape.getBounds().height - Integer.parseInt(originYField.getText()));
                // Type 1 marks a rectangle and 2 an oval; any other shapeType leaves 0, the same
                // type as a plain polygon.
                if (this.shapeType.equals("Rectangle")) {
                    polygonType = 1;
                }
                else if (this.shapeType.equals("Oval")) {
                    polygonType = 2;
                }
                String sql2 = "insert into PLAN_POLYGONS values('" + gName + "'," + compNo + ",'" + pointxs +"','" + pointys + "'," + 4 + "," + polygonType + "," + this.alignComboBox.getSelectedIndex() + ","+ null + ")";
                BillMidLib.MBillContext_DBQuery(sql2, GeometryUtil.env);
              }

              //用于删除原本的不连续表属性,然后插入
              String mStr = "delete from PLAN_DISCRETENESS where modelno=" + GeometryUtil.counter + " and id=-1";
              BillMidLib.MBillContext_DBQuery(mStr, GeometryUtil.env);
              // The percent flag is written as a quoted '1' or '0' in two columns, and the
              // trailing -1 is the id value that the load and delete queries filter on.
              mStr = "insert into  PLAN_DISCRETENESS values('" + gName + "'," + null + "," + "'" + null + "'" + "," + "'模板多边形'" + "," + null + "," + null + "," + Integer.parseInt(this.defaultWidthField.getText()) + "," + Integer.parseInt(this.defaultHeightField.getText()) + "," + getStrokeWidth()+ "," + borderColor.getRGB() + "," + "'" + GeometryUtil.escapeQuotes(this.font.getFamily()) + "'" + "," + this.font.getStyle() + "," + this.font.getSize() + "," + fontColor.getRGB() + "," + "" + this.bgColor.getRGB() + "," + "'" + this.getPercentFlag() + "'" + "," + 50 + "," + this.percentColor.getRGB() + "," + "'" + this.getPercentFlag() + "'" + "," + "'" + GeometryUtil.escapeQuotes(this.text) + "'" + "," + "'" + GeometryUtil.escapeQuotes(this.clickText) + "'" + "," + "'" + GeometryUtil.escapeQuotes(this.clickKey) + "'" + "," + "'" + null + "'" + "," + this.clickMode+"," + "'" + null + "'"+ "," +  GeometryUtil.counter + "," + this.hAlign +"," + this.vAlign + "," + "-1"+" )" ;
              BillMidLib.MBillContext_DBQuery(mStr, GeometryUtil.env);

              // Only a new template gets a toolbar button; an edited template keeps its existing
              // button.
              if (editMode == 0) {
                    ImageIcon gIcon = ImageLoader.getResourceImage("polygon.png");
                    JToggleButton cButton = new JToggleButton(nameField.getText(), gIcon);
                    cButton.setOpaque(false);
                    this.buttonGroup.add(cButton);

                    int cols = 2;
                    // Keeps two columns and enough rows for counter templates, e.g. counter 5
                    // gives (5-1)/2+1 = 3 rows.
                    this.templateBar.setLayout(new GridLayout((GeometryUtil.counter - 1) / cols + 1, cols));
                    this.templateBar.add(cButton);
                    cButton.addMouseListener(new PopupEditListener(this, cButton));
                    cButton.addActionListener(new ToolbarSelectionListener(this));
              }
              //工具条状态改变
              this.templateBar.setVisible(false);
              this.templateBar.setVisible(true);
              this.setVisible(false);
              // Resyncs the shared counter with the number of buttons on the template bar, so the
              // next new template is numbered from that count.
              GeometryUtil.counter = templateBar.getComponentCount();
        }
        else if (ae.getSource() == cancelButton) {
             this.setVisible(false);
        }
        else if (ae.getSource() == percentCheckBox) {
            // Checking the box starts a default 20 by 60 rectangle at (190,120) and creates new
            // spinners, so earlier spinner values are discarded; the settings dialog needs these
            // spinners to exist.
            if (this.percentCheckBox.isSelected()) {
                shapeType = "Rectangle";
                shape = new Rectangle(190, 120, 20, 60);
                // Each spinner accepts whole values from 0 to 1000 in steps of 1; a change calls
                // stateChanged, which rebuilds the shape.
                SpinnerNumberModel xModel = new SpinnerNumberModel(190, 0, 1000, 1);
                this.xSpinner = new JSpinner(xModel);
                this.xSpinner.addChangeListener(this);
                SpinnerNumberModel yModel = new SpinnerNumberModel(120, 0, 1000, 1);
                this.ySpinner = new JSpinner(yModel);
                this.ySpinner.addChangeListener(this);
                SpinnerNumberModel widthModel = new SpinnerNumberModel(20, 0, 1000, 1);
                this.widthSpinner = new JSpinner(widthModel);
                this.widthSpinner.addChangeListener(this);
                SpinnerNumberModel heightModel = new SpinnerNumberModel(60, 0, 1000, 1);
                this.heightSpinner = new JSpinner(heightModel);
                this.heightSpinner.addChangeListener(this);
            }
            else {
                shapeType = "";
                selectedIndex = -1;
                this.shape = null;
            }
            canvas.repaint();
        }
        else if (ae.getSource() == settingsButton) {
            // The settings button does nothing while the percent box is off.
            if (this.percentCheckBox.isSelected()) {
                // The radios, combo box, color panel, OK button and spinners are shared components
                // moved into the new dialog, so only the dialog wrapper is disposed and rebuilt.
                if (this.percentDialog != null) {
                    this.percentDialog.dispose();
                }
                this.percentDialog = new JDialog(this, "百分比框设置");
                // Being modal, the setVisible call at the end blocks until the OK button hides
                // this dialog.
                this.percentDialog.setModal(true);
                // Opens just to the right of this dialog, aligned with its top edge.
                this.percentDialog.setBounds(this.getX() + this.getWidth(), this.getY(), 215, 240);
                this.percentDialog.setLayout(new BorderLayout());

                JPanel panel5 = new JPanel();
                this.percentDialog.add(panel5, "North");
                panel5.setBorder(new TitledBorder("基本设置"));
                panel5.setLayout(new BorderLayout());
                JPanel panel51 = new JPanel();
                JPanel panel52 = new JPanel();
                panel5.add(panel51, "West");
                panel5.add(panel52, "Center");

                panel51.setLayout(new GridLayout(3, 1, 0, 5));
                JLabel shapeTypeLabel = new JLabel("图形类型");
                JLabel alignLabel = new JLabel("值显示位置  ");
                JLabel percentColorLabel = new JLabel("百分比颜色");
                panel51.add(shapeTypeLabel);
                panel51.add(alignLabel);
                panel51.add(percentColorLabel);

                panel52.setLayout(new GridLayout(3, 1, 0, 5));
                JPanel shapePanel = new JPanel();
                shapePanel.setLayout(new GridLayout(1, 2));
                shapePanel.add(this.rectRadio);
                shapePanel.add(this.ovalRadio);
                // Any shapeType other than "Rectangle" selects the oval radio.
                if (shapeType.equals("Rectangle")) {
                    this.rectRadio.setSelected(true);
                }
                else {
                    this.ovalRadio.setSelected(true);
                }
                // A fresh group on each open keeps the two shared radios mutually exclusive.
                ButtonGroup shapeBg = new ButtonGroup();
                shapeBg.add(this.rectRadio);
                shapeBg.add(ovalRadio);
                panel52.add(shapePanel);

                panel52.add(this.alignComboBox);
                if (selectedIndex != -1) {
                    this.alignComboBox.setSelectedIndex(selectedIndex);
                }
                panel52.add(this.colorPanel);
                this.colorPanel.setBackground(this.percentColor);
                this.colorPanel.setBorder(new TitledBorder(""));

                JPanel panel6 = new JPanel();
                this.percentDialog.add(panel6, "Center");
                JPanel panel61 = new JPanel();
                panel6.setLayout(new BorderLayout());
                panel6.add(panel61, "North");
                panel61.setBorder(new TitledBorder("图形大小及位置"));
                panel61.setLayout(new GridLayout(2, 2, 5, 5));
                JLabel X = new JLabel("X-坐标" );
                JLabel Y = new JLabel("Y-坐标");
                JLabel width = new JLabel("宽");
                JLabel height = new JLabel("高");

                panel61.add(X);
                panel61.add(xSpinner);
                if (this.xValue != -1000) {
                    xSpinner.setValue(this.xValue);
                }
                panel61.add(Y);
                panel61.add(ySpinner);
                if (this.yValue != -1000) {
                    ySpinner.setValue(this.yValue);
                }
                panel61.add(width);
                panel61.add(widthSpinner);
                if (this.widthValue != -1) {
                    this.widthSpinner.setValue(this.widthValue);
                }
                panel61.add(height);
                panel61.add(heightSpinner);
                if (this.heightValue != -1) {
                    this.heightSpinner.setValue(this.heightValue);
                }

                JPanel panel7 = new JPanel();
                this.percentDialog.add(panel7, "South");
                panel7.setBorder(new TitledBorder(""));
                panel7.setLayout(new BorderLayout());
                panel7.add(okButton, "East");
                okButton.setMnemonic(KeyEvent.VK_O);

                this.percentDialog.setResizable(false);
                this.percentDialog.setVisible(true);
            }
        }
        else if (ae.getSource() == rectRadio) {
            // Rebuilds the shape as a rectangle from the current spinner values.
            shapeType = "Rectangle";
            updateShape();
            canvas.repaint();
        }
        else if (ae.getSource() == ovalRadio) {
            // shapeType is set before the spinner change, so the stateChanged call that the width
            // change can trigger already rebuilds an oval; width is forced equal to height to make
            // a circle, e.g. height 60 sets width 60.
            shapeType = "Oval";
            this.widthSpinner.setValue(Integer.parseInt(heightSpinner.getValue()
                                                        .toString()));
            updateShape();
            canvas.repaint();
        }
        else if (ae.getSource() == alignComboBox) {
            canvas.repaint();
        }
        else if (ae.getSource() == okButton) {
            // Hiding the modal settings dialog lets its blocked setVisible call return; focus then
            // moves to the first toolbar component, the select button.
            this.percentDialog.setVisible(false);
            this.toolBar.getComponent(0).requestFocus();
        }
        else if (ae.getSource() == defaultPropsButton) {
            // Opens the default-properties dialog with this dialog passed to it.
            PolygonDefaultsDialog dp = new PolygonDefaultsDialog(this);
            dp.setVisible(true);
        }
    }
    /**
     * Returns 1 while the percent checkbox is selected and 0 otherwise; save writes it as a quoted
     * string.
     */
    private int getPercentFlag() {

        if (this.percentCheckBox.isSelected()) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Rebuilds the shape from the four spinner values. The identity comparisons work only because
     * shapeType is only ever assigned string literals, which Java interns; for "" neither branch
     * runs and the shape is unchanged.
     */
    private void updateShape() {
        if (this.shapeType == "Rectangle") {
            this.shape = new Rectangle(Integer.parseInt(this.xSpinner.getValue()
                                                        .toString()),
                                       Integer.parseInt(this.ySpinner.
                                                        getValue().
                                                        toString()),
                                       Integer.parseInt(this.widthSpinner.
                                                        getValue().
                                                        toString()),
                                       Integer.parseInt(this.heightSpinner.
                                                        getValue().
                                                        toString()));
        }

        else if (this.shapeType == "Oval") {
            // The spinner ints are widened to double for the ellipse's bounding box.
            this.shape = new Ellipse2D.Double(Integer.parseInt
                                              (this.xSpinner.
                                               getValue().
                                               toString()),
                                              Integer.parseInt
                                              (this.ySpinner.
                                               getValue().
                                               toString()),
                                              Integer.parseInt
                                              (this.widthSpinner.
                                               getValue().
                                               toString()),
                                              Integer.parseInt
                                              (this.heightSpinner.
                                               getValue().
                                               toString()));
        }
    }
    @Override
    public final void stateChanged(ChangeEvent ce) {
        if (ce.getSource() == this.xSpinner) {
            updateShape();
            canvas.repaint();
        }
        else if (ce.getSource() == this.ySpinner) {
            updateShape();
            canvas.repaint();
        }
        else if (ce.getSource() == this.widthSpinner) {
            updateShape();
            canvas.repaint();
        }
        else if (ce.getSource() == this.heightSpinner) {
            updateShape();
            canvas.repaint();
        }
    }
    //得到stroke 的值
    public final int getStrokeWidth() {
        BasicStroke bStroke;
        int rtn = 0;

        for (int i=1; i<=10; i++) {
             bStroke = new BasicStroke(i);
            // Later matches overwrite earlier ones, so the highest matching width in 1 to 10 is
            // returned.
            if (stroke.hashCode() == bStroke.hashCode()) {
                rtn = i;
            }
        }
        return rtn;
    }

    // 设置顶点列表的背景、表头和单元格渲染器
    static void formatVertexTable(PolygonTemplateDialog dialog, JTable table) {
        table.setBackground(Color.white);
        // The cast relies on the header's default renderer being a DefaultTableCellRenderer;
        // centering it centers every column title.
        DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
        headerRenderer.setHorizontalAlignment(JLabel.CENTER);
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setMaxWidth(40);
        int columnCount = table.getColumnModel().getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            // Every column gets its own VertexCellRenderer created with this dialog and the byte
            // 0.
            table.getColumnModel().getColumn(i).setCellRenderer(new VertexCellRenderer(dialog, (byte) 0));
        }
    }
}
