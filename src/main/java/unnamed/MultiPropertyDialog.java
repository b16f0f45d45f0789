/*
 * Edits the properties that several selected shapes share, all at once. The constructor copies
 * each shape's values into parallel vectors indexed like items. A control shows a value only when
 * every shape agrees, and otherwise shows a neutral default. Each control's starting value is
 * recorded in an orig* field. Most listener callbacks change only a preview of one or two sample
 * shapes, but the offset and scale spinners move the real shapes at once and repaint the host. On
 * OK, each control is compared with its orig* value, only changed settings are written to every
 * shape, formulas are evaluated through the host, and the dialog hides.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.exception.BKError;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * 多个组件共同属性设置对话框
 */
public final class MultiPropertyDialog extends JDialog implements ActionListener, ItemListener, MouseListener, ChangeListener{

    // 顶级可视组件定义
    private JTabbedPane tabPane = new JTabbedPane(); // 左边的tab面板
    private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true); // 分割窗口
	
    // 中间面板
    private JPanel basicPanel = new JPanel(); // 基本属性面板
    private JPanel positionPanel = new JPanel(); // 定位面板
    private JPanel textStylePanel = new JPanel(); // 文本样式面板
    private JPanel contentPanel = new JPanel(); // 内容面板
    private JPanel doubleClickPanel = new JPanel(); // 双击操作面板
    private JPanel bgConditionPanel = new JPanel(); // 背景色设定条件面板
    /**
     * Swatch panels: the panel's background is the current color, and a click on it opens a color
     * chooser in mouseClicked. OK later reads the color back from the same background.
     */
    private JPanel bgColorPanel = new JPanel();
    private JPanel borderColorPanel = new JPanel();
    private JPanel fontColorPanel = new JPanel();
    private JPanel percentColorPanel = new JPanel(); // 百分比颜色标识颜色容器
    
    // 右边面板
    private JPanel helpPanel = new JPanel(); // 右边的帮助手册或预览窗口
    
    // 底部面板
    private JPanel buttonBarPanel = new JPanel(); // 按钮条容器
    private JPanel okCancelPanel = new JPanel(); // OK,Cancel按钮面板
    
    // 中间面板上面的子面板定义
    private JPanel colorPanelHolder = new JPanel(); // 控制内容面板上字体颜色的板块容器
    private JPanel styleCheckPanel= new JPanel(); // 图形对象样式
    /**
     * The preview panel is built with a reference to this dialog. Its contents are rebuilt in
     * stateChanged whenever the selected tab changes.
     */
    private ShapePanel3 preview = new ShapePanel3(this); // 预览面板
    
    // 基本属性面板子面板  
    // 类型面板部分
    private JLabel typeLabel = new JLabel("实体类型  "); // 定义类型标签
    // 样式面板部分
    private JLabel shapeTypeLabel = new JLabel("图形类型"); // 图形类型标签
    private JLabel borderWidthLabel = new JLabel("边框粗细"); //定义边框宽度标签
    
    // 定位面板部分
    private JLabel xOffsetLabel = new JLabel("X-移动距离"); // X位移标签
    private JLabel yOffsetLabel = new JLabel("Y-移动距离"); // Y位移标签
    private JLabel widthLabel = new JLabel("宽度"); // 宽度标签
    private JLabel heightLabel = new JLabel("高度"); // 高度标签
    
    // 文本样式面板部分
    private JLabel fontLabel = new JLabel("字体"); // 字体
    private JLabel fontSizeLabel = new JLabel("大小"); // 字体大小
    private JLabel fontStyleLabel = new JLabel("字形"); // 字体风格
    private JLabel fontColorLabel = new JLabel("字体颜色"); // 字体颜色
    private JLabel hAlignLabel = new JLabel("水平对齐"); // 水平对齐
    private JLabel vAlignLabel = new JLabel("垂直对齐"); // 垂直对齐
    
    // 内容面板部分
    private JLabel textFormulaLabel = new JLabel("显示文字公式"); // 文本公式
    private JLabel percentFormulaLabel = new JLabel("百分比计算公式"); // 百分比公式
    
    // 双击操作面板部分
    private JLabel layerNameLabel = new JLabel("图层名称"); // 图层名称标签
    private JLabel moduleLabel = new JLabel("模块"); // 模块下拉框标签
    private JLabel keyLabel = new JLabel("对应key"); // 对应key标签
    
    // 组件定义
	
    // 基本属性子面板组件定义
    
    // 滚动容器定义
    private JScrollPane textScroll = new JScrollPane();
    private JScrollPane percentScroll = new JScrollPane();
    private JScrollPane execScroll = new JScrollPane(); 

    // 文本域定义
    private JTextField typeField = new JTextField();
    private JTextField shapeField = new JTextField();
    private JTextField keyField = new JTextField();
    private JTextArea textFormulaArea = new JTextArea();
    private JTextArea percentFormulaArea= new JTextArea();
    private JTextArea execFormulaArea = new JTextArea();
    
    // 复选框定义
    private JCheckBox showBgCheck = new JCheckBox("显示背景");
    private JCheckBox showBorderCheck = new JCheckBox("显示边框");
    private JCheckBox boldCheck = new JCheckBox("粗体");
    private JCheckBox italicCheck = new JCheckBox("斜体");
    private JCheckBox percentColorCheck = new JCheckBox("颜色标识");
    private JCheckBox showPercentCheck = new JCheckBox("显示百分比值");
    private JCheckBox enableFilterCheck = new JCheckBox("启用过滤");
    
    // 组合框定义
    private JComboBox fontFamilyCombo; // 字体名称下拉框
    private JComboBox fontSizeCombo; //字大小下拉框
    private JComboBox hAlignCombo; // 水平对齐方式下拉框
    private JComboBox vAlignCombo; // 垂直对齐方式下拉框
    private JComboBox graphCombo; // 图层名称下拉框
    /**
     * The selected index of this combo is used as an index into moduleKeys, so the combo's items
     * and moduleKeys must stay in the same order.
     */
    private JComboBox moduleCombo; // 模块名称下拉框
    
    // 整型旋钮定义
    private JSpinner borderWidthSpinner; //边框粗细旋钮
    private JSpinner xOffsetSpinner;  //X-偏移旋钮
    private JSpinner yOffsetSpinner; //Y-偏移旋钮
    private JSpinner widthSpinner; // 宽度旋钮
    private JSpinner heightSpinner; //高度旋钮
    private JSpinner percentSpinner; // 百分比值旋钮
    /**
     * Scale percentages for horizontal and vertical spacing and size, where 100 means no change.
     * stateChanged applies them to the real shapes immediately, not on OK.
     */
    private JSpinner hScaleSpinner;
    private JSpinner vScaleSpinner;
    
    // 预览窗口中的形状定义
    Vector previewItems = new Vector();
    /**
     * When shapeField is non-blank, the preview uses singleShape. When it is blank (mixed types),
     * the preview uses the rectShape and circleShape pair instead. Every preview handler below
     * branches on that same test.
     */
    private BaseShape singleShape; // 类型一致时预览的单个形状
    private BaseShape rectShape; // 预览窗口中的四边形形状
    private BaseShape circleShape; // 预览窗口中的圆形形状
	
    // 按钮定义
    private JButton okButton = new JButton("确定(O)");
    private JButton cancelButton = new JButton("取消(C)");
    private JButton textTemplateButton = new JButton("模板");
    private JButton percentTemplateButton = new JButton("模板");
    private JButton execTemplateButton = new JButton("模板");
    private JButton addConditionButton = new JButton("添加");
    private JButton deleteConditionButton = new JButton("删除");
    private JButton modifyConditionButton = new JButton("修改");
    private JButton selectAllButton = new JButton("全选");
    private JButton invertSelectButton = new JButton("反选");
    
    // 单选按钮定义
    private JRadioButton imageRadio = new JRadioButton("打开图片");
    private JRadioButton moduleRadio = new JRadioButton("打开模块或表单");
    private JRadioButton execRadio = new JRadioButton("执行公式");
    /**
     * Groups the three double-click radios so that only one mode can be selected at a time.
     */
    private ButtonGroup radioGroup = new ButtonGroup(); 
	
    // 声明一个图形对象队列
    private ArrayList items = new ArrayList();

    // 定义普通队列
    private Vector names = new Vector(); // 名字队列
    /**
     * These vectors run parallel to items, from names through percentColors: entry i holds shape
     * i's value as read when the dialog opened, mostly as strings. The equality checks use them,
     * and the offset and scale math reads them as fixed snapshots rather than the live shape
     * fields.
     */
    private Vector types = new Vector(); // 类型队列
    private Vector strokes = new Vector(); // 边框粗细队列
    private Vector xOffsets = new Vector(); // X轴的值队列
    private Vector yOffsets = new Vector(); // Y轴的值队列
    private Vector widths = new Vector(); // 宽度值队列
    private Vector heights = new Vector(); // 高度值队列
    private Vector fontFamilies = new Vector(); // 字体队列
    private Vector fontSizes = new Vector(); // 字体大小队列
    private Vector fontStyles = new Vector(); // 字形队列
    private Vector hAligns = new Vector(); // 水平对齐队列
    private Vector vAligns = new Vector(); // 垂直对齐队列
    private Vector textFormulas = new Vector(); // 文本公式队列
    /**
     * Read from getHiddenValue as "0" or "1"; this value drives the color-mark checkbox.
     */
    private Vector showStockFlags = new Vector(); // 显示库存标志队列
    private Vector showPercentFlags = new Vector(); // 显示百分比标志队列
    private Vector percentFormulas = new Vector(); // 百分比公式队列
    /**
     * Read from each shape's mode field and shown in the percent spinner.
     */
    private Vector percentValues = new Vector(); // 百分比值队列
    private Vector moduleKeys = new Vector(); // 模块key队列
    /**
     * Read from getZOrder. OK writes zOrder back as 0 for the layer radio, 1 for the module radio
     * and 2 for the formula radio.
     */
    private Vector modes = new Vector(); // 模式队列
    /**
     * Read from getLabel. Mode 0 uses it as the layer name and mode 2 as the formula text.
     */
    private Vector graphNames = new Vector(); // 图层名称队列
    /**
     * Read from getNote; it holds the module key shown in keyField.
     */
    private Vector keys = new Vector(); // 关键字队列
    private Vector filterEnabledFlags = new Vector(); // 过滤标志队列
    /**
     * Each shape's data matrix, possibly null, with rows of enabled flag, number, description,
     * color int and condition.
     */
    private Vector conditionTables = new Vector(); // 条件标准表队列
    private Vector bgColors = new Vector(); // 背景色队列
    private Vector borderColors = new Vector(); // 边框颜色队列
    private Vector fontColors = new Vector(); // 字体颜色队列
    private Vector percentColors = new Vector(); // 百分比标识颜色队列
    
    /**
     * The picked* fields hold the last color accepted from a chooser and stay null until one is
     * accepted. The orig* colors hold the swatch color at opening and are compared on OK.
     */
    private Color pickedBgColor; // 选中的背景色
    private Color origBgColor; // 初始的背景色
    private Color pickedBorderColor; // 选中的边框颜色
    private Color origBorderColor; // 初始的边框颜色
    private Color pickedFontColor; // 选中的字体颜色
    private Color origFontColor; // 初始的字体颜色
    private Color pickedPercentColor; // 选中的百分比标识颜色
    private Color origPercentColor; // 初始的百分比标识颜色
    /**
     * The orig* strings snapshot each control's starting value. OK writes a setting only when the
     * current value differs, so untouched controls leave each shape's own value alone even when
     * the shapes disagree.
     */
    private String origStroke; // 边框粗细未改变时提供的边框粗细
    private String origWidth; // 设置成相同时直接取的宽度值
    private String origHeight; // 设置成相同时直接取得高度值
    private String origFontFamily; // 设置成相同时直接取的字体名称
    private String origFontSize; // 设置成相同时直接取到的字体大小
    private String origFontStyle; // 设置成相同时直接取到的字体风格 
    /**
     * Font style number as text: 0 plain, 1 bold, 2 italic, 3 both. It is kept in step with the
     * bold and italic checkboxes.
     */
    private String currentFontStyle; // 当前字体风格
    private String origHAlign; // 设置成相同时直接取到的水平对齐方式
    private String origVAlign; // 设置成相同时直接取到的垂直对齐方式
    private String origTextFormula; // 设置成相同时直接取到的文本公式
    private String origShowStock; // 设置成相同时提供的显示库存标志
    private String origShowPercent; // 设置成相同时提供的显示百分比标志
    private String origPercentFormula; // 设置成相同时提供的百分比公式
    private String origPercentValue; // 设置成相同时提供的百分比值
    private String origMode; // 设置成相同时提供的模式
    private String origGraphOrExec; // 设置成相同时提供的图形或执行语句
    private String origModuleKey; // 设置成相同时提供的模块关键字
    private Object origGraphItem; // the layer item the combo shows on opening; the original layer may be missing from it
    
    /**
     * Cleared when the shapes' condition matrices differ in row count or in any compared cell. In
     * that case the table starts with no rows.
     */
    private boolean conditionsConsistent = true; // 默认条件集合一致标志为真
    /**
     * Set when a row is deleted here. It is package-visible, so other classes in the package can
     * set it too.
     */
    boolean conditionsChanged = false; // 默认条件集合有改变标志为假
    /**
     * Set on the first click of the filter checkbox. Only then does OK overwrite every shape's
     * flagF.
     */
    private boolean filterChanged = false; // 默认是否启用过滤改变标志为假
    
    /**
     * Panel that owns the shapes. It supplies evaluateFormula, currentShape, setSaveEnabled and
     * repaint.
     */
    private PlanDiagramPanel host; //对话框的宿主
	
    /**
     * Only the parent metadata's tables are used, to fill the module combo.
     */
    private BillMetaLinkedTable metaTable = new BillMetaLinkedTable();
    private BillMetaData metaData = metaTable.getParentMetaData();
    
    /**
     * Package-visible. It gets a fresh model after each delete, and setupConditionTable is then
     * applied again.
     */
    JTable conditionTable; //条件过滤表
    
    //表格编辑模式定义
    private static int MODE_NEW = 0;
    /**
     * MODE_NEW (0) and MODE_EDIT (1) are passed to ConditionEditDialog3, together with the add
     * title and the modify title.
     */
    private static int MODE_EDIT = 1;

    /**
     * Gives other classes the add-mode code.
     */
    static int getAddMode() {
        return MODE_NEW;
    }

	/**
     * 构造函数
     */
    public MultiPropertyDialog(Window owner, PlanDiagramPanel plan, ArrayList items) {
        //设置最外层的所属窗口
        super(owner);
        
        //初始化基本变量
        this.items = items;
        // items is the caller's own list. Shapes in it are changed in place, by OK and by the live
        // offset and scale spinners.
        this.host = plan;

        //设置标题和模式
        this.setTitle("多个组件共同属性设置");
        // Modal, so the caller's setVisible(true) blocks until OK or Cancel hides the dialog.
        this.setModal(true);
        this.setResizable(false);
        
        //设置窗口的大小和出现位置
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 626x432 window. On a 1920x1080 screen the window lands at (647, 324).
        this.setBounds(dim.width/2 - 626/2, dim.height/2 - 432/2, 626, 432);
        
        //设置顶层布局
        this.setLayout(new BorderLayout());
        
        //添加中心分割窗口
        this.add(splitPane, BorderLayout.CENTER);
        // A divider at 380 matches the tab pane's 380-pixel minimum width and leaves the rest for
        // the help/preview side.
        splitPane.setDividerLocation(380);
        splitPane.setDividerSize(1);
        splitPane.setLeftComponent(tabPane);
        tabPane.setBorder(new TitledBorder(""));
        tabPane.setMinimumSize(new Dimension(380,400));
        
        //将items队列中不同组件的属性装入相应的队列中
        for(int i = 0; i < items.size(); i++){
        	// Every vector gets one entry per shape, in items order. The constructor reads entry 0
        	// everywhere without a check, so items must not be empty.
        	names.add(((BaseShape)items.get(i)).alias);
        	types.add(((BaseShape)items.get(i)).gettype());
        	bgColors.add(((BaseShape)items.get(i)).fillColor);
        	borderColors.add(((BaseShape)items.get(i)).borderColor);
        	strokes.add(((BaseShape)items.get(i)).getStroke() + "");
        	xOffsets.add(((BaseShape)items.get(i)).startX + "");
        	yOffsets.add(((BaseShape)items.get(i)).startY + "");
        	widths.add(((BaseShape)items.get(i)).getWidth() + "");
			heights.add(((BaseShape)items.get(i)).getHeight() + "");
        	fontFamilies.add(((BaseShape)items.get(i)).font.getFamily());
        	fontSizes.add(((BaseShape)items.get(i)).font.getSize() + "");
        	fontStyles.add(((BaseShape)items.get(i)).font.getStyle() + "");
        	fontColors.add(((BaseShape)items.get(i)).lineColor);
        	// Horizontal and vertical alignment are kept in minX and minY as alignment combo
        	// indexes, not as coordinates.
        	hAligns.add(((BaseShape)items.get(i)).minX + "");
        	vAligns.add(((BaseShape)items.get(i)).minY + "");
        	textFormulas.add(((BaseShape)items.get(i)).getTextFormula());
        	showStockFlags.add(((BaseShape)items.get(i)).getHiddenValue() + "");
        	percentColors.add(((BaseShape)items.get(i)).textColor);
			showPercentFlags.add(((BaseShape)items.get(i)).getLockedValue() + "");
			percentFormulas.add(((BaseShape)items.get(i)).getUnit());
        	percentValues.add(((BaseShape)items.get(i)).mode + "");
        	modes.add(((BaseShape)items.get(i)).getZOrder() + "");
        	// A null label or note is replaced with blank on the shape itself, so later equals
        	// calls on graphNames and keys never see null. This change stays on the shape even if
        	// the dialog is cancelled.
        	if(((BaseShape)items.get(i)).getLabel() == null){
        		((BaseShape)items.get(i)).setLabel("");
        	}
        	if(((BaseShape)items.get(i)).getNote() == null){
        		((BaseShape)items.get(i)).setNote("");
        	}
        	graphNames.add(((BaseShape)items.get(i)).getLabel());
        	keys.add(((BaseShape)items.get(i)).getNote());
        	conditionTables.add(((BaseShape)items.get(i)).data);
        	// Flags are stored as Boolean objects and unboxed when the filter checkbox is set.
        	filterEnabledFlags.add(((BaseShape)items.get(i)).flagF);
		}
        
        //分割条左边添加选项卡面板
        tabPane.addTab("基本属性", basicPanel);
        tabPane.addTab("定位", positionPanel);
        tabPane.addTab("文本样式", textStylePanel);
        tabPane.addTab("内容", contentPanel);
        tabPane.addTab("双击操作", doubleClickPanel);
        tabPane.addTab("背景色设定条件", bgConditionPanel);
        // The listener is attached after all tabs exist. Adding the first tab selects it and fires
        // a change event, which would otherwise reach stateChanged before any preview shape
        // exists.
        tabPane.addChangeListener(this);
        
        //基本属性选项卡面板添加子面板
        JPanel s1Panel = new JPanel(); // 类型面板
        JPanel s2Panel = new JPanel(); // 样式面板
        JPanel s2PanelOfNorth = new JPanel(); // 样式面板北面板块
        JPanel s2PanelOfNorthOfWest = new JPanel(); // 样式面板北面西板块
        
        //添加类型子面板，放于基本属性面板的上部
        basicPanel.setLayout(new BorderLayout());
        basicPanel.add(s1Panel, BorderLayout.NORTH);
        s1Panel.setBorder(new TitledBorder("类型"));
        s1Panel.setLayout(new BorderLayout());
        s1Panel.add(typeLabel, BorderLayout.WEST);
        s1Panel.add(typeField, BorderLayout.CENTER);
        typeField.setEnabled(false);
        
        //判断多个组件所对应的类型名称是否相同
        int b = 0;
        // Every shared property uses the same pattern: compare entry 0 with each later entry and
        // stop at the first difference, leaving the counter at 1, or at 0 when all agree. With a
        // single shape the loop does not run and that shape's value is shown.
        for(int i = 1; i < names.size(); i++){
        	if(!((String)names.get(0)).toString().equals(((String)names.get(i)).toString())){
        		b++;
        		break;
        	}
        }
        
        if(b == 0){
        	// Shows the shared name, or blank when any name differs.
        	typeField.setText((String)names.get(0));
        }else{
        	typeField.setText("");
        }
        
        //添加样式子面板，放于基本属性面板的中部
        basicPanel.add(s2Panel, BorderLayout.CENTER);
        s2Panel.setLayout(new BorderLayout());
        s2Panel.add(s2PanelOfNorth, BorderLayout.NORTH);
        s2PanelOfNorth.setBorder(new TitledBorder("样式"));
        s2PanelOfNorth.setLayout(new BorderLayout());
        s2PanelOfNorth.add(s2PanelOfNorthOfWest, BorderLayout.WEST);
        s2PanelOfNorthOfWest.setLayout(new GridLayout(4, 2, 10, 10));
        s2PanelOfNorthOfWest.add(shapeTypeLabel);
        s2PanelOfNorthOfWest.add(shapeField);
        shapeField.setEnabled(false);
        
        //判断多个组件所对应的图形类型是否相同
        int c = 0;
        for(int i = 1; i < types.size(); i++){
        	if(!((String)types.get(0)).equals(types.get(i))){
        		c++;
        		break;
        	}
        }
        
        if(c == 0){
        	// The text of shapeField decides the preview everywhere below. A non-blank type means
        	// one sample shape of that type; blank means mixed types and a rectangle plus a
        	// circle.
        	shapeField.setText((String)types.get(0));
        }else{
        	shapeField.setText("");
        }
        
        //判断多个组件所对应的背景颜色队列内数据是否相同
        s2PanelOfNorthOfWest.add(showBgCheck);
        // Always checked and disabled, so the background chooser in mouseClicked always opens.
        showBgCheck.setSelected(true);
        showBgCheck.setEnabled(false);
        s2PanelOfNorthOfWest.add(bgColorPanel);
        bgColorPanel.setBackground(Color.white);
        bgColorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        bgColorPanel.addMouseListener(this);
        int f = 0;
        for(int i = 1; i < bgColors.size(); i++){
        	if(!((Color)bgColors.get(0)).equals(bgColors.get(i))){
        		f++;
        		break;
        	}
        }
        
        if(f == 0){
        	bgColorPanel.setBackground((Color)bgColors.get(0));
        }else{
        	bgColorPanel.setBackground(Color.white);
        }
        // OK compares this snapshot by reference. Only a color accepted from the chooser replaces
        // the panel's background object, so only that counts as a change.
        origBgColor = bgColorPanel.getBackground();
        
        //判断多个组件所对应的边框颜色队列内数据是否相同
        s2PanelOfNorthOfWest.add(showBorderCheck);
        showBorderCheck.setSelected(true);
        // Also always checked and disabled. Its action listener still adjusts the preview border.
        showBorderCheck.setEnabled(false);
        showBorderCheck.addActionListener(this);
        s2PanelOfNorthOfWest.add(borderColorPanel);
        borderColorPanel.setBackground(Color.black);
        borderColorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        borderColorPanel.addMouseListener(this);
        int i = 0;
        for(int j = 1; j < borderColors.size(); j++){
        	if(!((Color)borderColors.get(0)).equals(borderColors.get(j))){
        		i++;
        		break;
        	}
        }
        
        if(i == 0){
        	borderColorPanel.setBackground((Color)borderColors.get(0));
        }else{
        	borderColorPanel.setBackground(Color.black);
        }
        origBorderColor = borderColorPanel.getBackground();
        
        //设置边框粗细
        s2PanelOfNorthOfWest.add(borderWidthLabel);
        // Border width runs from 0 to 10, and differing widths show 0.
        SpinnerNumberModel model = new SpinnerNumberModel(0, 0, 10, 1);
        borderWidthSpinner = new JSpinner(model);
        s2PanelOfNorthOfWest.add(borderWidthSpinner);
        
        //判断多个组件所对应的边框粗细队列内数据是否相同
        int d = 0;
        for(int j = 1; j < strokes.size(); j++){
        	if(!((String)strokes.get(0)).equals(strokes.get(j))){
        		d++;
        		break;
        	}
        }
        
        if(d == 0){
        	// The shared stroke string must parse as an integer, since it comes from getStroke()
        	// turned into text.
        	borderWidthSpinner.setValue(Integer.parseInt((String)strokes.get(0)));
        }else{
        	borderWidthSpinner.setValue(0);
        }
        // The change listener is attached only after the initial setValue, so loading the value
        // does not call stateChanged while the preview shapes are still null.
        origStroke = borderWidthSpinner.getValue() + "";
        borderWidthSpinner.addChangeListener(this);
        
        //添加定位子面板
        JPanel p1Panel = new JPanel(); // 北面板
        JPanel p1PanelOfNorthOfWest = new JPanel(); // 北面西板块
        positionPanel.setLayout(new BorderLayout());
        positionPanel.add(p1Panel, BorderLayout.NORTH);
        p1Panel.setBorder(new TitledBorder("移动距离和尺寸"));
        p1Panel.setLayout(new BorderLayout());
        p1Panel.add(p1PanelOfNorthOfWest, BorderLayout.WEST);
        p1PanelOfNorthOfWest.setLayout(new GridLayout(6, 2, 10, 10));
        
        //X轴移动距离
        p1PanelOfNorthOfWest.add(xOffsetLabel);
        xOffsetLabel.setHorizontalAlignment(JLabel.CENTER);
        // Offsets are relative moves that start at 0, with no shared value loaded.
        SpinnerNumberModel model2 = new SpinnerNumberModel(0, -10000, 10000, 1);
        xOffsetSpinner = new JSpinner(model2);
        // Each change moves every real shape at once. startX becomes the recorded x plus the
        // offset, and endX becomes the recorded x plus the recorded width plus the offset.
        // Example: x 40, width 100, offset 15 gives 55 to 155. Because the recorded snapshots are
        // used, repeated changes do not accumulate.
        xOffsetSpinner.addChangeListener(this);
        p1PanelOfNorthOfWest.add(xOffsetSpinner);
        
        //Y轴移动距离
        p1PanelOfNorthOfWest.add(yOffsetLabel);
        yOffsetLabel.setHorizontalAlignment(JLabel.CENTER);
        SpinnerNumberModel model3 = new SpinnerNumberModel(0, -10000, 10000, 1);
        yOffsetSpinner = new JSpinner(model3);
        // Same as the X spinner, but on startY and endY with recorded y and height. Example: y 10,
        // height 30, offset -5 gives 5 to 35.
        yOffsetSpinner.addChangeListener(this);
        p1PanelOfNorthOfWest.add(yOffsetSpinner);
        
        //判断多个组件所对应的宽度队列内的数据是否相同
        p1PanelOfNorthOfWest.add(widthLabel);
        widthLabel.setHorizontalAlignment(JLabel.CENTER);
        // Width and height load the shared value or 0, and 0 on OK counts as a change only if the
        // user edits it.
        SpinnerNumberModel model4 = new SpinnerNumberModel(0, 0, 10000, 1);
        widthSpinner = new JSpinner(model4);
        p1PanelOfNorthOfWest.add(widthSpinner);
        int w = 0;
        for(int j = 1; j < widths.size(); j++){
        	if(!((String)widths.get(0)).equals(widths.get(j))){
        		w++;
        		break;
        	}
        }
        
        if(w == 0){
        	widthSpinner.setValue(Integer.parseInt((String)widths.get(0)));
        }else{
        	widthSpinner.setValue(0);
        }
        origWidth = widthSpinner.getValue() + "";
        
        //判断多个组件所对应的高度队列内的数据是否相同
        p1PanelOfNorthOfWest.add(heightLabel);
        heightLabel.setHorizontalAlignment(JLabel.CENTER);
        SpinnerNumberModel model5 = new SpinnerNumberModel(0, 0, 10000, 1);
        heightSpinner = new JSpinner(model5);
        p1PanelOfNorthOfWest.add(heightSpinner);
        int h = 0;
        for(int j = 1; j < heights.size(); j++){
        	if(!((String)heights.get(0)).equals(heights.get(j))){
        		h++;
        		break;
        	}
        }
        
        if(h == 0){
        	heightSpinner.setValue(Integer.parseInt((String)heights.get(0)));
        }else{
        	heightSpinner.setValue(0);
        }
        origHeight = heightSpinner.getValue() + "";
        
        //设置横向和纵向的缩放比例
        JLabel hScaleLabel = new JLabel("横向缩放", JLabel.CENTER);
        JLabel vScaleLabel = new JLabel("纵向缩放", JLabel.CENTER);
        p1PanelOfNorthOfWest.add(hScaleLabel);
        // Both scales run from 1% to 1000% and start at 100%. No value is snapshotted, because
        // they act live rather than on OK.
        SpinnerNumberModel model6 = new SpinnerNumberModel(100, 1, 1000, 1);
        hScaleSpinner = new JSpinner(model6);
        p1PanelOfNorthOfWest.add(hScaleSpinner);
        hScaleSpinner.addChangeListener(this);
        p1PanelOfNorthOfWest.add(vScaleLabel);
        SpinnerNumberModel model7 = new SpinnerNumberModel(100, 1, 1000, 1);
        vScaleSpinner = new JSpinner(model7);
        p1PanelOfNorthOfWest.add(vScaleSpinner);
        vScaleSpinner.addChangeListener(this);
        
        //添加文字样式子面板
        JPanel t1Panel = new JPanel(); // 北面板
        JPanel t1PanelOfNorthOfWest = new JPanel(); // 北面西面板
        JPanel t1PanelOfNorthOfWestOfWest = new JPanel(); // 北面西面西层面板
        JPanel t1PanelOfNorthOfWestOfCenter = new JPanel(); // 北面西面中层面板
      
        textStylePanel.setLayout(new BorderLayout());
        textStylePanel.add(t1Panel, BorderLayout.NORTH);
        t1Panel.setBorder(new TitledBorder("常规"));
        t1Panel.setLayout(new BorderLayout());
        t1Panel.add(t1PanelOfNorthOfWest, BorderLayout.WEST);
        t1PanelOfNorthOfWest.setLayout(new BorderLayout());
        t1PanelOfNorthOfWest.add(t1PanelOfNorthOfWestOfWest, BorderLayout.WEST);
        t1PanelOfNorthOfWestOfWest.setLayout(new GridLayout(4, 1, 5, 5));
        t1PanelOfNorthOfWestOfWest.add(fontLabel);
        t1PanelOfNorthOfWestOfWest.add(fontSizeLabel);
        t1PanelOfNorthOfWestOfWest.add(fontStyleLabel);
        t1PanelOfNorthOfWestOfWest.add(fontColorLabel);
        t1PanelOfNorthOfWest.add(t1PanelOfNorthOfWestOfCenter, BorderLayout.CENTER);
        t1PanelOfNorthOfWestOfCenter.setLayout(new GridLayout(4, 1, 5, 5));
        
        //判断多个组件所对应的字体队列中的数据是否相同
        GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontNames=ge.getAvailableFontFamilyNames();
        // A blank first entry means keep each shape's own family. The loop shifts every system
        // family down one slot, so ns[j] is fontNames[j-1].
        String[] ns = new String[fontNames.length+1];
        ns[0]="";
        for(int j=1;j<ns.length;j++){
        	ns[j]=fontNames[j-1];
        }
        fontFamilyCombo = new JComboBox(ns);
        t1PanelOfNorthOfWestOfCenter.add(fontFamilyCombo);
        
        int s = 0;
        for(int j = 1; j < fontFamilies.size(); j++){
        	if(!((String)fontFamilies.get(0)).equals(fontFamilies.get(j))){
        		s++;
        		break;
        	}
        }
        
        if(s == 0){
        	// setSelectedItem does nothing for a family missing from this non-editable list. The
        	// blank entry then stays selected and origFontFamily becomes blank as well.
        	fontFamilyCombo.setSelectedItem(((String)fontFamilies.get(0)).toString());
        }else{
        	fontFamilyCombo.setSelectedItem("");
        }
        origFontFamily = fontFamilyCombo.getSelectedItem().toString();
        fontFamilyCombo.addActionListener(this);
        
        //判断多个组件所对应的字大小队列中的数据是否相同
        String[] ns2 = new String[63];
        // Sizes 0 to 62 as strings, so each entry's text equals its index. The code relies on this
        // when it compares the item text with origFontSize, which holds an index, and when it uses
        // the index as the point size.
        for(int j = 0; j < 63; j++){
        	ns2[j] = Integer.toString(j);
        }
        fontSizeCombo = new JComboBox(ns2);
        t1PanelOfNorthOfWestOfCenter.add(fontSizeCombo);
        
        int k = 0;
        for(int j = 1; j < fontSizes.size(); j++){
        	if(!((String)fontSizes.get(0)).equals(fontSizes.get(j))){
        		k++;
        		break;
        	}
        }
        
        if(k == 0){
        	// A shared size above 62 is not in the list, so index 0 stays selected.
        	fontSizeCombo.setSelectedItem(((String)fontSizes.get(0)).toString());
        }else{
        	fontSizeCombo.setSelectedIndex(0);
        }
        // The snapshot is the index, which equals the item text here, for example "12".
        origFontSize = fontSizeCombo.getSelectedIndex() + "";
        fontSizeCombo.addActionListener(this);
        
        //判断多个组件所对应的字形队列中的数据是否相同
        styleCheckPanel.setLayout (new GridLayout(1, 2));
        styleCheckPanel.add(boldCheck);
        styleCheckPanel.add(italicCheck);
        t1PanelOfNorthOfWestOfCenter.add(styleCheckPanel);
        int l = 0;
        for(int j = 1; j < fontStyles.size(); j++){
        	if(!((String)fontStyles.get(0)).equals(fontStyles.get(j))){
        		l++;
        		break;
        	}
        }
        
        if(l == 0){
        	// Style values are Font constants: 0 plain, 1 bold, 2 italic, 3 bold and italic. Any
        	// other shared value leaves both boxes cleared but is still kept as origFontStyle.
        	if(Integer.parseInt(((String)fontStyles.get(0)).toString()) == 0){
        		boldCheck.setSelected(false);
        		italicCheck.setSelected(false);
        	}
        	if(Integer.parseInt(((String)fontStyles.get(0)).toString()) == 1){
        		boldCheck.setSelected(true);
        		italicCheck.setSelected(false);
        	}
        	if(Integer.parseInt(((String)fontStyles.get(0)).toString()) == 2){
        		boldCheck.setSelected(false);
        		italicCheck.setSelected(true);
        	}
        	if(Integer.parseInt(((String)fontStyles.get(0)).toString()) == 3){
        		boldCheck.setSelected(true);
        		italicCheck.setSelected(true);
        	}
        	origFontStyle = ((String)fontStyles.get(0)).toString();
        }else{
        	boldCheck.setSelected(false);
        	italicCheck.setSelected(false);
        	origFontStyle = "0";
        }
        // currentFontStyle starts equal to origFontStyle, so OK rewrites styles only after a
        // checkbox click has moved it.
        currentFontStyle = origFontStyle;
        italicCheck.addActionListener(this);
        boldCheck.addActionListener(this);
        
       //判断多个组件所对应的字体颜色队列中的数据是否相同
        colorPanelHolder.setLayout(null);
        // The holder uses a null layout, so the swatch keeps a fixed 60x20 box inside its grid
        // cell.
        colorPanelHolder.add(fontColorPanel);
        fontColorPanel.setBounds(10, 0, 60, 20);
        fontColorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        int n = 0;
        for(int j = 1; j < fontColors.size(); j++){
        	if(!((Color)fontColors.get(0)).equals(fontColors.get(j))){
        		n++;
        		break;
        	}
        }
        
        if(n == 0){
        	fontColorPanel.setBackground((Color)fontColors.get(0));
        }else{
        	fontColorPanel.setBackground(Color.black);
        }
        origFontColor = fontColorPanel.getBackground();
        fontColorPanel.addMouseListener(this);
        t1PanelOfNorthOfWestOfCenter.add(colorPanelHolder);

        //添加对齐方式子面板
        JPanel t2Panel = new JPanel(); // 北面板
        JPanel t2PanelOfNorthOfWest = new JPanel(); // 北面西面板
        JPanel t2PanelOfNorthOfWestOfCenter = new JPanel(); // 北面西面中面板
        textStylePanel.add(t2Panel, BorderLayout.CENTER);
        t2Panel.setLayout(new BorderLayout());
        t2Panel.add(t2PanelOfNorthOfWest, BorderLayout.NORTH);
        t2PanelOfNorthOfWest.setLayout(new BorderLayout());
        t2PanelOfNorthOfWest.add(t2PanelOfNorthOfWestOfCenter, BorderLayout.WEST);
        t2PanelOfNorthOfWestOfCenter.setLayout(new GridLayout(2, 2, 10, 10));
        t2PanelOfNorthOfWest.setBorder(new TitledBorder("对齐方式"));
        
        //判断多个组件所对应的水平对齐队列中的数据是否相同
        t2PanelOfNorthOfWestOfCenter.add(hAlignLabel);
        hAlignCombo = new JComboBox();
        // The index is the value stored in minX. The blank entry is index 5, and differing values
        // select index 3.
        hAlignCombo.setModel(new DefaultComboBoxModel(new String[] { "居中", "居左", "居右", "左方", "右方", "" }));
        t2PanelOfNorthOfWestOfCenter.add(hAlignCombo);
        int ha = 0;
        for(int j = 1; j < hAligns.size(); j++){
        	if(!((String)hAligns.get(0)).equals(hAligns.get(j))){
        		ha++;
        		break;
        	}
        }
        
        if(ha == 0){
        	// The shared minX must lie between 0 and 5, or setSelectedIndex throws
        	// IllegalArgumentException.
        	hAlignCombo.setSelectedIndex(Integer.parseInt((String)hAligns.get(0)));
        }else{
        	// Index 3 stands for differing alignments. In the preview listeners, index 3 maps back
        	// to 0.
        	hAlignCombo.setSelectedIndex(3);
        }
        origHAlign = hAlignCombo.getSelectedIndex() + "";
        hAlignCombo.addActionListener(this);
        
        //判断多个组件所对应的垂直对齐队列中的数据是否相同
        t2PanelOfNorthOfWestOfCenter.add(vAlignLabel);
        vAlignCombo = new JComboBox();
        vAlignCombo.setModel(new DefaultComboBoxModel(new String[] { "居中", "居顶", "居底", "上方", "下方", "" }));
        t2PanelOfNorthOfWestOfCenter.add(vAlignCombo);
        int p = 0;
        for(int j = 1; j < vAligns.size(); j++){
        	if(!((String)vAligns.get(0)).equals(vAligns.get(j))){
        		p++;
        		break;
        	}
        }
        
        if(p == 0){
        	vAlignCombo.setSelectedIndex(Integer.parseInt((String)vAligns.get(0)));
        }else{
        	vAlignCombo.setSelectedIndex(3);
        }
        origVAlign = vAlignCombo.getSelectedIndex() + "";
        vAlignCombo.addActionListener(this);
        
        //添加内容子面板
        JPanel c1Panel = new JPanel(); // 北面板
        JPanel c2Panel = new JPanel(); // 中面板
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(c1Panel, BorderLayout.NORTH);
        c1Panel.setBorder(new TitledBorder("显示文字"));
        c1Panel.setLayout(new BorderLayout());
        c1Panel.add(textFormulaLabel, BorderLayout.WEST);
        c1Panel.add(textScroll, BorderLayout.CENTER);
        textScroll.setViewportView(textFormulaArea);
        textScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        textScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        //判断多个组件所对应的文字公式队列中的数据是否相同 
        int q = 0;
        for(int j = 1; j < textFormulas.size(); j++){
        	if(!((String)textFormulas.get(0)).equals(textFormulas.get(j))){
        		q++;
        		break;
        	}
        }
        
        if(q == 0){
        	textFormulaArea.setText((String)textFormulas.get(0));
        }else{
        	textFormulaArea.setText("");
        }
        // Blank when the formulas differ. In that case OK writes a formula only if the user types
        // one.
        origTextFormula = textFormulaArea.getText();
        
        c1Panel.add(textTemplateButton, BorderLayout.EAST);
        textTemplateButton.addActionListener(this);
        contentPanel.add(c2Panel, BorderLayout.CENTER);
        c2Panel.setLayout(null);
        c2Panel.setBorder(new TitledBorder("库存显示"));
        // Null-layout panel, so every child is placed with explicit setBounds.
        c2Panel.add(percentColorCheck);
        percentColorCheck.addActionListener(this);
        percentColorCheck.setBounds(10, 20, 80, 25);
        
        //判断多个组件所对应的显示库存标志队列中的数据是否相同
        int x = 0;
        // x1 holds the 0 or 1 kept in origShowStock. A shared flag other than 0 or 1 leaves the
        // box cleared and x1 at 0.
        int x1 = 0;
        for(int j = 1; j < showStockFlags.size(); j++){
        	if(!((String)showStockFlags.get(0)).equals(showStockFlags.get(j))){
        		x++;
        		break;
        	}
        }
        
        if(x == 0){
        	if(Integer.parseInt((String)showStockFlags.get(0)) == 0){
        		percentColorCheck.setSelected(false);
        		x1 = 0;
        	}
        	if(Integer.parseInt((String)showStockFlags.get(0)) == 1){
        		percentColorCheck.setSelected(true);
        		x1 = 1;
        	}
        }else{
        	percentColorCheck.setSelected(false);
        	x1 = 0;
        }
        // OK compares this with the checkbox to decide whether to switch hide mode on or off.
        origShowStock = x1 + "";

        //判断多个组件所对应的百分比颜色队列中的数据是否相同
        c2Panel.add(percentColorPanel);
        percentColorPanel.setBounds(100, 22, 60, 20);
        percentColorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        percentColorPanel.addMouseListener(this);
        int b3 = 0;
        for(int j = 1; j < percentColors.size(); j++){
        	if(!((Color)percentColors.get(0)).equals(percentColors.get(j))){
        		b3++;
        		break;
        	}
        }
        
        if(b3 == 0){
        	percentColorPanel.setBackground((Color)percentColors.get(0));
        }else{
        	// Default mark color for mixed shapes, parsed from a base-16 RGB string.
        	percentColorPanel.setBackground(new Color(Integer.parseInt("6ea8cd", 16)));
        }
        origPercentColor = percentColorPanel.getBackground();
        
        //判断多个组件所对应的显示百分比标志队列中的数据是否相同
        c2Panel.add(showPercentCheck);
        showPercentCheck.addActionListener(this);
        showPercentCheck.setBounds(10, 50, 150, 25);
        int y = 0;
        int y1 = 0;
        for(int j = 1; j < showPercentFlags.size(); j++){
        	if(!((String)showPercentFlags.get(0)).equals(showPercentFlags.get(j))){
        		y++;
        		break;
        	}
        }
        
        if(y == 0){
        	if(Integer.parseInt((String)showPercentFlags.get(0)) == 0){
        		showPercentCheck.setSelected(false);
        		y1 = 0;
        	}
        	if(Integer.parseInt((String)showPercentFlags.get(0)) == 1){
        		showPercentCheck.setSelected(true);
        		y1 = 1;
        	}
        }else{
        	showPercentCheck.setSelected(false);
        	y1 = 0;
        }
        origShowPercent = y1 + "";
        
        c2Panel.add(percentFormulaLabel);
        percentFormulaLabel.setBounds(10, 80, 100, 25);
        c2Panel.add(percentTemplateButton);
        percentTemplateButton.setBounds(230, 80, 60, 22);
        percentTemplateButton.addActionListener(this);
        c2Panel.add(percentScroll);
        percentScroll.setBounds(10, 110, 280, 100);
        percentScroll.setViewportView(percentFormulaArea);
        percentFormulaArea.setLineWrap(true);
        
        //判断多个组件所对应的百分比公式队列中的数据是否相同
        int z = 0;
        for(int j = 1; j < percentFormulas.size(); j++){
        	if(!((String)percentFormulas.get(0)).equals(percentFormulas.get(j))){
        		z++;
        		break;
        	}
        }
        
        if(z == 0){
        	percentFormulaArea.setText((String)percentFormulas.get(0));
        }else{
        	percentFormulaArea.setText("");
        }
        origPercentFormula = percentFormulaArea.getText();
        
        //添加百分比标志标签
        JLabel percentTagLabel1 = new JLabel("=");
        JLabel percentTagLabel2 = new JLabel("%");
        c2Panel.add(percentTagLabel1);
        percentTagLabel1.setBounds(230, 160, 0, 0);
        c2Panel.add(percentTagLabel2);
        // The percentage runs from 0 to 100 with a default of 50, and differing values show 0.
        SpinnerNumberModel model8 = new SpinnerNumberModel(50, 0, 100, 1);
        percentSpinner = new JSpinner(model8);
        c2Panel.add(percentSpinner);
        percentSpinner.setBounds(238, 165, 0, 0);
        int a1 = 0;
        for(int j = 1; j < percentValues.size(); j++){
        	if(!((String)percentValues.get(0)).equals(percentValues.get(j))){
        		a1++;
        		break;
        	}
        }
        
        if(a1 == 0){
        	percentSpinner.setValue(Integer.parseInt((String)percentValues.get(0)));
        }else{
        	percentSpinner.setValue(0);
        }
        // Snapshot taken before the listener is attached, so loading the value does not touch the
        // preview.
        origPercentValue = percentSpinner.getValue() + "";
        percentSpinner.addChangeListener(this);
        c2Panel.add(percentTagLabel2);
        percentTagLabel2.setBounds(278, 160, 0, 0);
        
        // 如果颜色标识被选中
        if(percentColorCheck.isSelected()){
        	// The percent formula controls are enabled when either checkbox is on, and dimmed to
        	// the panel background when both are off. actionPerformed applies the same rule on
        	// each checkbox click.
        	percentTemplateButton.setEnabled(true);
        	percentFormulaArea.setEnabled(true);
        	percentFormulaArea.setBackground(Color.white);
        	percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
        	percentSpinner.setEnabled(true);
        }
        
        // 如果显示百分比被选中
        if(showPercentCheck.isSelected()){
        	percentTemplateButton.setEnabled(true);
        	percentFormulaArea.setEnabled(true);
        	percentFormulaArea.setBackground(Color.white);
        	percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
        	percentSpinner.setEnabled(true);
        }
        
        // 如果这些都没选中时
        if(percentColorCheck.isSelected() == false && showPercentCheck.isSelected() == false){
        	percentTemplateButton.setEnabled(false);
        	percentFormulaArea.setEnabled(false);
        	percentFormulaArea.setBackground(contentPanel.getBackground());
        	percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        	percentSpinner.setEnabled(false);
        }
        
        // 添加双击操作子面板
        doubleClickPanel.setLayout(null);
        doubleClickPanel.add(imageRadio);
        radioGroup.add(imageRadio); // 在同一组里
        imageRadio.addActionListener(this);
        imageRadio.setBounds(10, 10, 100, 25);
        doubleClickPanel.add(layerNameLabel);
        layerNameLabel.setBounds(45, 40, 80, 25);
       
        //从数据库读取图层名称列表
        Vector graphNameList = new Vector();
        // Index 0 is blank, meaning no layer. The combo also falls back to it when a name is
        // missing.
        graphNameList.add("");
        try{
        	String sqlText = "select gname,gcode from PLAN_GRAPHLIST order by gcode"; 
        	// Reads the layer names ordered by code. A SQLException is printed, and the list then
        	// keeps only the blank entry.
        	BKRowSet rowset = BillMidLib.MBillContext_DBQuery(sqlText, GeometryUtil.env);
        	rowset.bkFirst();
        	while(!rowset.bkIsAfterLast()){
        		graphNameList.add(rowset.bkGetString("gname"));
        		rowset.bkNext();
        	}
        }catch(SQLException ex){
            ex.printStackTrace();
        }
        String ns3[]=new String[graphNameList.size()];
        for(int j=0;j<graphNameList.size();j++){
        	ns3[j]=((String)graphNameList.get(j)).toString();
        }
        graphCombo = new JComboBox(ns3);
        doubleClickPanel.add(graphCombo);
        graphCombo.setBounds(105, 40, 180, 25);
      
        doubleClickPanel.add(moduleRadio);
        radioGroup.add(moduleRadio);
        moduleRadio.addActionListener(this);
        moduleRadio.setBounds(10, 70, 150, 25);
        doubleClickPanel.add(moduleLabel);
        moduleLabel.setBounds(45, 100, 50, 25);
       
        //收集字典、单据和视图类型的模块名称及其key
        Vector moduleList = new Vector();
        // moduleList and moduleKeys both start with a blank and grow together, so combo index i
        // maps to moduleKeys.get(i). itemStateChanged depends on this alignment.
        moduleList.add("");
        moduleKeys.add("");
        for(int i2 = 0; i2 < metaData.MetaTables.Count(); i2++){
        	// Only tables whose type text is Dictionary, Bill or View are offered as modules.
        	if(metaData.MetaTables.Item(i2).TableType.toString().equals("Dictionary") || metaData.MetaTables.Item(i2).TableType.toString().equals("Bill") || metaData.MetaTables.Item(i2).TableType.toString().equals("View")){
        		moduleList.add(metaData.MetaTables.Item(i2).Caption);
        		moduleKeys.add(metaData.MetaTables.Item(i2).Key);
        	}
        }
        String ns4[]=new String[moduleList.size()];
        for(int j=0;j<moduleList.size();j++){
        	ns4[j]=((String)moduleList.get(j)).toString();
        }
        moduleCombo = new JComboBox(ns4);
        doubleClickPanel.add(moduleCombo);
        moduleCombo.setBounds(105, 100, 180, 25);
        // Added after the combo is filled. A later setSelectedItem that moves the selection fires
        // it and fills keyField.
        moduleCombo.addItemListener(this);
     
        doubleClickPanel.add(keyLabel);
        keyLabel.setBounds(45, 130, 50, 25);
        doubleClickPanel.add(keyField);
        keyField.setBounds(105, 130, 180, 25);
        // Read-only. It shows the key that belongs to the chosen module.
        keyField.setEnabled(false); // 默认情况下设置为无效的
        doubleClickPanel.add(execRadio);
        execRadio.setBounds(10, 160, 80, 25);
        radioGroup.add(execRadio);
        execRadio.addActionListener(this);
        doubleClickPanel.add(execTemplateButton);
        execTemplateButton.setBounds(230, 160, 60, 22);
        execTemplateButton.addActionListener(this);
        doubleClickPanel.add(execScroll);
        execScroll.setBounds(45, 190, 245, 100);
        execScroll.setViewportView(execFormulaArea);
        execFormulaArea.setLineWrap(true);
        
        //判断多个组件所对应的模式队列中的数据是否相同
        int t = 0;
        for(int j = 1; j < modes.size(); j++){
        	if(!((String)modes.get(0)).equals(modes.get(j))){
        		t++;
        		break;
        	}
        }
        
        // Mixed modes fall back to mode 0.
        if(t == 0){
        	origMode = (String)modes.get(0);
        }else{
        	origMode = "0"; // 设置成打开图片
        }
        
        //判断多个组件所对应的图形或执行语句名称队列中的数据是否相同
        int gn = 0;
        for(int j = 1; j < graphNames.size(); j++){
        	if(!((String)graphNames.get(0)).equals(graphNames.get(j))){
        		gn++;
        		break;
        	}
        }
        
        if(gn == 0){
        	// graphNames serves both as the layer name in mode 0 and as the formula text in mode
        	// 2.
        	origGraphOrExec = (String)graphNames.get(0);
        }else{
        	origGraphOrExec = "";
        }
        
        //判断多个组件所对应的关键字队列中的数据是否相同
        int u = 0;
        for(int j = 1; j < keys.size(); j++){
        	if(!((String)keys.get(0)).equals(keys.get(j))){
        		u++;
        		break;
        	}
        }
        
        if(u == 0){
        	origModuleKey = (String)keys.get(0);
        }else{
        	origModuleKey = "";
        }

        // Selects the radio that matches origMode and enables only that mode's inputs. Calling
        // setSelected on a radio does not fire its ActionListener, so this enabled state has to be
        // set by hand here.
        if(Integer.parseInt(origMode) == 0){
        	imageRadio.setSelected(true);
        	graphCombo.setEnabled(true);
        	// If the name is not in the list, the combo stays on the blank entry. origGraphItem
        	// records the selection actually shown, so OK does not mistake it for a user change.
        	graphCombo.setSelectedItem(origGraphOrExec);
        	origGraphItem = graphCombo.getSelectedItem();
        	moduleCombo.setEnabled(false);
        	keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        	execTemplateButton.setEnabled(false);
        	execFormulaArea.setEnabled(false);
        	execScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        	execFormulaArea.setBackground(splitPane.getBackground());
        }else if(Integer.parseInt(origMode) == 1){
        	moduleRadio.setSelected(true);
        	graphCombo.setEnabled(false);
        	moduleCombo.setEnabled(true);
        	keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
        	// Looks for the caption whose key equals the shared key. With no match, the blank
        	// entry stays selected.
        	for(int a4 = 0; a4 < moduleKeys.size(); a4++){
        		if(((String)moduleKeys.get(a4)).toString().toString().equals(origModuleKey)){
        			moduleCombo.setSelectedItem(((String)moduleList.get(a4)).toString());
        		}
        	}
        	keyField.setText(origModuleKey);
        	execTemplateButton.setEnabled(false);
        	execFormulaArea.setEnabled(false);
        	execScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        	execFormulaArea.setBackground(splitPane.getBackground());
        }else{
        	execRadio.setSelected(true);
        	graphCombo.setEnabled(false);
        	moduleCombo.setEnabled(false);
        	keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        	execTemplateButton.setEnabled(true);
        	execFormulaArea.setEnabled(true);
        	// Formula mode shows the shared label text as the formula.
        	execFormulaArea.setText(origGraphOrExec);
        	execScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
        	execFormulaArea.setBackground(Color.white);
        }   

        // 添加背景色设定条件面板
        bgConditionPanel.setLayout(new BorderLayout());

        // 北面板子内容
        JPanel n2Panel = new JPanel();
        n2Panel.setLayout(new BorderLayout());
        bgConditionPanel.add(n2Panel, BorderLayout.NORTH);
        n2Panel.setBorder(new TitledBorder(""));
        n2Panel.add(enableFilterCheck, BorderLayout.WEST);

        // 中面板子内容
        JScrollPane scrollPane1 = new JScrollPane();
        // 条件标准表
        conditionTable = new FirstColumnEditableTable(this);
        String title[] = { "启用", "序号", "条件描述", "颜色", "条件" }; // 表头
        // Starts from the first shape's matrix. It is set to null below as soon as another shape's
        // matrix differs.
        Object o[][] = (Object[][])conditionTables.get(0); // 表内数据
       
        // 判断多个组件所对应的条件标准矩阵是否一致，即行数、以及每个位置上的内容是否相同
        for(int j = 1; j < conditionTables.size(); j++){
        	Object o2[][] = (Object[][])conditionTables.get(j);
        	if(o != null && o2 != null){
        		// 判断行数
        		if(o.length != o2.length){
                    o = null; // 两个条件矩阵行数不一致
                    conditionsConsistent = false; // 两个条件矩阵不一致标志为假
                    break;
            	}
        	}else{
                continue;
            }
        }
        
        // The second pass compares every cell of the equal-length matrices. Enabled flags are
        // compared as booleans, numbers and colors as ints, and description and condition ignoring
        // case, so "A>1" and "a>1" count as equal.
        if(conditionsConsistent == true && o != null){
        	for(int j = 1; j < conditionTables.size(); j++){
        		Object o3[][] = (Object[][])conditionTables.get(j);
        		if(o3 == null){
        			continue;
        		}
        		for(int row = 0; row < o.length; row++){
        			// 第一列
        			if(Boolean.parseBoolean(o3[row][0].toString()) != Boolean.parseBoolean(o[row][0].toString())){
        				o = null;
        				conditionsConsistent = false;
        				break;
        			}
        			// 第二列
        			if(Integer.parseInt(o3[row][1].toString()) != Integer.parseInt(o[row][1].toString())){
        				o = null;
        				conditionsConsistent = false;
        				break;
        			}
        			// 第三列
        			if(o3[row][2].toString().equalsIgnoreCase(o[row][2].toString()) == false){
        				o = null;
        				conditionsConsistent = false;
        				break;
        			}
        			// 第四列
        			if(Integer.parseInt(o3[row][3].toString()) != Integer.parseInt(o[row][3].toString())){
        				o = null;
        				conditionsConsistent = false;
        				break;
        			}
        			// 第五列
        			if(o3[row][4].toString().equalsIgnoreCase(o[row][4].toString()) == false){
        				o = null;
        				conditionsConsistent = false;
        				break;
        			}
        		}
        		// Stops checking further shapes after the first mismatch.
        		if(conditionsConsistent != true){
        			break;
        		}
        	}
        }
        
        // 条件不一致时o为null，得到空表
        DefaultTableModel tableModel1 = new DefaultTableModel(o, title);
        // A null data array gives a model with the five titled columns and zero rows.
        conditionTable.setModel(tableModel1);
        conditionTable.setRowSelectionAllowed(false); // 不允许整行选中
        // Renderers are applied after setModel, because the new model makes the table rebuild its
        // columns.
        setupConditionTable(conditionTable);
        scrollPane1.setViewportView(conditionTable);
        bgConditionPanel.add(scrollPane1, BorderLayout.CENTER);

        // 南面板子内容
        JPanel n3Panel = new JPanel();
        n3Panel.setBorder(new TitledBorder(""));
        n3Panel.setLayout(new BorderLayout());

        JPanel n3PanelOfWest = new JPanel();
        n3PanelOfWest.setLayout(new GridLayout(1, 3, 5, 5));
        n3Panel.add(n3PanelOfWest, BorderLayout.WEST);

        // 添加按钮
        addConditionButton.addActionListener(this);
        n3PanelOfWest.add(addConditionButton);
        // 删除按钮
        deleteConditionButton.addActionListener(this);
        n3PanelOfWest.add(deleteConditionButton);
        // 修改按钮
        modifyConditionButton.addActionListener(this);
        n3PanelOfWest.add(modifyConditionButton);

        JPanel n3PanelofEast = new JPanel();
        n3PanelofEast.setLayout(new GridLayout(1, 2, 5, 5));
        n3Panel.add(n3PanelofEast, BorderLayout.EAST);

        // 全选按钮
        selectAllButton.addActionListener(this);
        n3PanelofEast.add(selectAllButton);
        // 反选按钮
        invertSelectButton.addActionListener(this);
        n3PanelofEast.add(invertSelectButton);

        bgConditionPanel.add(n3Panel, BorderLayout.SOUTH);

        // 判断多个组件所对应的是否启用过滤队列中的数据是否相同
        boolean enableFilterValue = (Boolean)filterEnabledFlags.get(0);
        // Starts from the first shape's flag and clears it as soon as a later flag differs.
        for(int j = 1; j < filterEnabledFlags.size(); j++){
        	if(filterEnabledFlags.get(0) != filterEnabledFlags.get(j)){
        		enableFilterValue = false;
        		break;
        	}
        }
        enableFilterCheck.setSelected(enableFilterValue);
        enableFilterCheck.addActionListener(this);
        // 如果启用过滤被选中则条件表与其他按钮都可用，反之不可用
        if(enableFilterCheck.isSelected()){
            // The table and its buttons are usable only while filtering is on. actionPerformed
            // repeats this toggle on each click.
            conditionTable.setEnabled(true);
            addConditionButton.setEnabled(true);
            deleteConditionButton.setEnabled(true);
            modifyConditionButton.setEnabled(true);
            selectAllButton.setEnabled(true);
            invertSelectButton.setEnabled(true);
        }else{
            conditionTable.setEnabled(false);
            addConditionButton.setEnabled(false);
            deleteConditionButton.setEnabled(false);
            modifyConditionButton.setEnabled(false);
            selectAllButton.setEnabled(false);
            invertSelectButton.setEnabled(false);
        }
        
        // 设置右边面板
        splitPane.setRightComponent(helpPanel);
        helpPanel.setLayout(new BorderLayout());
        helpPanel.setBorder(new TitledBorder("辅助说明或预览"));
        helpPanel.add(preview, BorderLayout.CENTER);
        preview.setMaximumSize(new Dimension(296,400));
        preview.setMinimumSize(new Dimension(296,400));
        preview.setBackground(Color.white);
        preview.setBorder(new TitledBorder(""));
        
        // 图形类型一致时只预览该类型，否则同时预览四边形和圆形
		if(shapeField.getText() != null && !shapeField.getText().equals("")){
			// Builds the preview from the loaded control values. A shared type gives one 100x100
			// shape at (83,114). Mixed types give a rectangle at (83,50) above a circle at
			// (83,178).
			if(shapeField.getText().equals("四边形")){
				singleShape = new RectShape(borderColorPanel.getBackground(), bgColorPanel.getBackground(), Color.black, 
										new BasicStroke(((Integer)borderWidthSpinner.getValue()).intValue()),
										83, 114, 100, 100);
			}
			if(shapeField.getText().equals("圆形")){
				singleShape = new CircleShape(borderColorPanel.getBackground(), bgColorPanel.getBackground(), Color.black, 
										new BasicStroke(((Integer)borderWidthSpinner.getValue()).intValue()),
										83, 114, 100, 100);
			}
			singleShape.setText(shapeField.getText());
			// A blank family keeps the sample shape's default family.
			if(origFontFamily.equals("") == false){
				singleShape.font = new Font(origFontFamily, singleShape.font.getStyle(), singleShape.font.getSize());
			}
			// The style comes from currentFontStyle and the size from origFontSize, the size combo
			// index. For example, index 12 gives 12 pt.
			singleShape.font = new Font(singleShape.font.getFamily(), Integer.parseInt(currentFontStyle), Integer.parseInt(origFontSize));
			singleShape.lineColor = fontColorPanel.getBackground();
			// Index 3, the mixed-value choice, leaves the sample's default alignment.
			if(hAlignCombo.getSelectedIndex() != 3){
				singleShape.minX = hAlignCombo.getSelectedIndex();
			}
			if(vAlignCombo.getSelectedIndex() != 3){
				singleShape.minY = vAlignCombo.getSelectedIndex();
			}
			// With the color mark on, the sample is put in hide mode with the spinner percentage
			// and given the mark color.
			if(percentColorCheck.isSelected()){
				singleShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
				singleShape.textColor = percentColorPanel.getBackground();
			}
			// With show-percent on, the sample is locked and labelled with the value, for example
			// "50%".
			if(showPercentCheck.isSelected()){
				singleShape.setLocked(true);
				singleShape.setDescription(((Integer)percentSpinner.getValue()).intValue() + "%");
			}
			previewItems.add(singleShape);
			preview.repaint();
		}else{
			rectShape = new RectShape(borderColorPanel.getBackground(), bgColorPanel.getBackground(), Color.black, 
										new BasicStroke(((Integer)borderWidthSpinner.getValue()).intValue()),
										83, 50, 100, 100);
			circleShape = new CircleShape(borderColorPanel.getBackground(), bgColorPanel.getBackground(), Color.black, 
										new BasicStroke(((Integer)borderWidthSpinner.getValue()).intValue()),
										83, 178, 100, 100);
			rectShape.setText("四边形");
			circleShape.setText("圆形");
			if(origFontFamily.equals("") == false){
				rectShape.font = new Font(origFontFamily, rectShape.font.getStyle(), rectShape.font.getSize());
				circleShape.font = new Font(origFontFamily, circleShape.font.getStyle(), circleShape.font.getSize());
			}
			rectShape.font = new Font(rectShape.font.getFamily(), Integer.parseInt(currentFontStyle), Integer.parseInt(origFontSize));
			circleShape.font = new Font(circleShape.font.getFamily(), Integer.parseInt(currentFontStyle), Integer.parseInt(origFontSize));
			rectShape.lineColor = fontColorPanel.getBackground();
			circleShape.lineColor = fontColorPanel.getBackground();
			if(hAlignCombo.getSelectedIndex() != 3){
				rectShape.minX = hAlignCombo.getSelectedIndex();
				circleShape.minX = hAlignCombo.getSelectedIndex();
			}
			if(vAlignCombo.getSelectedIndex() != 3){
				rectShape.minY = vAlignCombo.getSelectedIndex();
				circleShape.minY = vAlignCombo.getSelectedIndex();
			}
			if(percentColorCheck.isSelected()){
				rectShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
				circleShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
				rectShape.textColor = percentColorPanel.getBackground();
				circleShape.textColor = percentColorPanel.getBackground();
			}
			if(showPercentCheck.isSelected()){
				rectShape.setLocked(true);
				circleShape.setLocked(true);
				rectShape.setDescription(((Integer)percentSpinner.getValue()).intValue() + "%");
				circleShape.setDescription(((Integer)percentSpinner.getValue()).intValue() + "%");
			}
			previewItems.add(rectShape);
			previewItems.add(circleShape);
			preview.repaint();
		}
        
		// 设置按钮面板
        this.add(buttonBarPanel, BorderLayout.SOUTH);
        buttonBarPanel.setBorder(new TitledBorder(""));
        buttonBarPanel.setLayout(new BorderLayout());
        buttonBarPanel.add(okCancelPanel, BorderLayout.EAST);
        okCancelPanel.setLayout(new GridLayout(1, 2, 15, 15));
        okCancelPanel.add(okButton);
        // Keyboard mnemonics O and C trigger OK and Cancel.
        okButton.setMnemonic(KeyEvent.VK_O);
        okCancelPanel.add(cancelButton);
        cancelButton.setMnemonic(KeyEvent.VK_C);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

	/**
     * 设置条件设定表的样式
     */
	final void setupConditionTable(JTable table){
        // 关闭表格自动调整列宽
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Called after every setModel, because a new model recreates the columns and drops the
        // renderers, editor and widths set here.
        table.setBackground(Color.white);

        // 设置表头文字居中显示
        DefaultTableCellRenderer r0 = (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer();
        // The header's default renderer is shared by all columns, so this centers every header.
        r0.setHorizontalAlignment(JLabel.CENTER);

        // 设置序号居中显示
        DefaultTableCellRenderer r = new DefaultTableCellRenderer();
        r.setHorizontalAlignment(JLabel.CENTER);

        // 设置不允许重新排序
        table.getTableHeader().setReorderingAllowed(false);

        // Columns are found by header text, so these names must match the titles given to each
        // model.
        table.getColumn("序号").setCellRenderer(r);

        // setup启用列
        JCheckBox c = new JCheckBox();
        c.setHorizontalAlignment(JLabel.CENTER);
        // With a checkbox editor, a click in the enabled column stores a Boolean there.
        table.getColumn("启用").setCellEditor(new DefaultCellEditor(c)); // 启用列的单元格编辑设置
        table.getColumn("启用").setCellRenderer(new CheckBoxCellRenderer3(this, (byte) 0)); // 启用列的渲染器设置

        // 设置各列宽度
        table.getColumnModel().getColumn(0).setPreferredWidth(40);
        table.getColumnModel().getColumn(1).setPreferredWidth(40);
        table.getColumnModel().getColumn(2).setPreferredWidth(120);
        table.getColumnModel().getColumn(3).setPreferredWidth(40);
        table.getColumnModel().getColumn(4).setPreferredWidth(120);

        // 设置除启用列以外各列的渲染器
        int count = table.getColumnModel().getColumnCount();
        // Every column after the enabled column gets a ColorCellRenderer built with this dialog.
        for(int i=1; i<count; i++){
        	table.getColumnModel().getColumn(i).setCellRenderer(new ColorCellRenderer(this, (byte) 0));
        }
    }

    /**
     * 处理事件独立函数
     */
	@Override
    public final void actionPerformed(ActionEvent e){
        // One handler serves all sources. Independent if blocks test e.getSource() in turn, so
        // each event runs only the block for its source.
        if(e.getSource() == enableFilterCheck){
            // 选中时条件表与按钮可用，反之不可用
	        if(enableFilterCheck.isSelected()){
	            conditionTable.setEnabled(true);
	            addConditionButton.setEnabled(true);
	            deleteConditionButton.setEnabled(true);
	            modifyConditionButton.setEnabled(true);
	            selectAllButton.setEnabled(true);
	            invertSelectButton.setEnabled(true);
	        }else{
	            conditionTable.setEnabled(false);
	            addConditionButton.setEnabled(false);
	            deleteConditionButton.setEnabled(false);
	            modifyConditionButton.setEnabled(false);
	            selectAllButton.setEnabled(false);
	            invertSelectButton.setEnabled(false);
	        }
	        // Records the click so that OK copies the checkbox to every shape's flagF. Without a
	        // click, OK leaves each shape's flag as it was.
	        filterChanged = true; // 是否启用过滤的复选框值已修改
	    }

        if(e.getSource() == addConditionButton){
            // ConditionEditDialog3 receives this dialog in two parameters and MODE_NEW. Being
            // modal, it blocks here until it closes.
            ConditionEditDialog3 dialog=new ConditionEditDialog3(this, this, "新增条件", MODE_NEW);
            dialog.setVisible(true);
        }

        if(e.getSource() == deleteConditionButton){
            Object o[][] = null;
            // With more than one row, a delete needs a selected row. With one row or none, the
            // table is simply emptied.
            if(conditionTable.getSelectedRow() < 0 && conditionTable.getModel().getRowCount() > 1){
            	return;
            }
            if(conditionTable.getModel().getRowCount() > 1){
	        	// Copies every row except the selected one and renumbers column 1. Example: with
	        	// three rows and row 1 selected, row 0 stays at index 0 with number 0, and row 2
	        	// moves to index 1 with number 1.
	        	o = new Object[conditionTable.getModel().getRowCount() - 1][5];
	        	// 当选择一种条件后，删除该条件
	        	for(int i = 0; i < conditionTable.getModel().getRowCount(); i++){ // 遍历所有行

	            	for(int k = 0; k < 5; k++){ // 遍历每行的几列
	            		if(i < conditionTable.getSelectedRow()){ // 把所选行的前一部分内容装入数组中
	            			if(k == 1){
	            				o[i][k]=i;
	            			}else{
	            				o[i][k]=conditionTable.getValueAt(i, k);
	            			}
	            		}else if( i > conditionTable.getSelectedRow()){ // 把所选行的后一部分内容装入数组中
	            			if(k == 1){
	            				o[i - 1][k]=i - 1;
	            			}else{
	            				o[i - 1][k]=conditionTable.getValueAt(i, k);
	            			}
	            		}
	            	}
	        	}
            }
            
            // 更新被删除条件之后的表
            DefaultTableModel tableModel1 = new DefaultTableModel(o, new String[] { "启用", "序号", "条件描述", "颜色", "条件"});
            // The new model keeps the same titles, and setupConditionTable restores the column
            // setup that setModel dropped.
            conditionTable.setModel(tableModel1);
            setupConditionTable(conditionTable);
            conditionTable.repaint();
            conditionsChanged = true;
        }
        
        // 如果条件表有选中行时点击了修改按钮
        if(e.getSource() == modifyConditionButton){
            // Does nothing without a selection. Otherwise it fills the edit dialog from the
            // selected row: column 2 (description), column 4 (condition) and column 3 (color as an
            // RGB int).
            if(conditionTable.getSelectedRow() >= 0){
	            ConditionEditDialog3 dialog = new ConditionEditDialog3(this, this, "修改选中条件", MODE_EDIT);
	            dialog.editRow = this.conditionTable.getSelectedRow();
	            if(dialog.editRow != -1){
	                dialog.descArea.setText(dialog.owner.conditionTable.getValueAt(dialog.editRow, 2).toString());
	                dialog.conditionArea.setText(dialog.owner.conditionTable.getValueAt(dialog.editRow, 4).toString());
	                int temp = Integer.parseInt(dialog.owner.conditionTable.getValueAt(dialog.editRow, 3).toString());
	                // new Color(int) ignores the top alpha byte, so the stored int is read as a
	                // plain RGB value.
	                dialog.color = new Color(temp);
	                dialog.colorPanel.setBackground(dialog.color);
	            }
	            dialog.setVisible(true);
            }
        }

        if(e.getSource() == selectAllButton){ // 单击了全选按钮
            for(int i = 0; i < conditionTable.getRowCount(); i++){
                // Stores Boolean true in the enabled column of every row.
                conditionTable.setValueAt(true, i, 0);
            }
        }

        if(e.getSource() == invertSelectButton){ // 单击了反选按钮
            for(int i = 0; i < conditionTable.getRowCount(); i++){
                // The cell text is parsed, so both String and Boolean cells work, and the value is
                // then flipped.
                if(Boolean.parseBoolean(conditionTable.getValueAt(i, 0).toString())){
                	conditionTable.setValueAt(false, i, 0);
                }else{
                	conditionTable.setValueAt(true, i, 0);
                }
            }
        }
        
        if(e.getSource() == showBorderCheck){ // 单击了显示边框复选框
        	// Affects the preview only. With the box cleared, the border takes the fill color;
        	// when it is checked, the border uses the picked color, or the original when none was
        	// picked.
        	if(shapeField.getText() != null && !shapeField.getText().equals("")){
        		if(showBorderCheck.isSelected() == false){ 
                	singleShape.borderColor = singleShape.fillColor;
                	preview.repaint();
                }else{
                	if(pickedBorderColor != null){
                		singleShape.borderColor = pickedBorderColor;
                		preview.repaint();
                	}else{
                		singleShape.borderColor = origBorderColor;
                		preview.repaint();
                	}
                }
        	}else{
        		if(showBorderCheck.isSelected() == false){
        			rectShape.borderColor = rectShape.fillColor;
        			circleShape.borderColor = circleShape.fillColor;
        			preview.repaint();
        		}else{
                	if(pickedBorderColor != null){ // 选中了颜色
                		rectShape.borderColor = pickedBorderColor;
                		circleShape.borderColor = pickedBorderColor;
                		preview.repaint();
                	}else{
                		rectShape.borderColor = origBorderColor;
                		circleShape.borderColor = origBorderColor;
                		preview.repaint();
                	}
                }
        	}
        }

        if(e.getSource() == fontFamilyCombo){
        	if(shapeField.getText() != null && !shapeField.getText().equals("")){
	        	// The blank entry leaves the preview family unchanged but still repaints.
	        	if(!fontFamilyCombo.getSelectedItem().toString().equals("")){
	        		singleShape.font = new Font(fontFamilyCombo.getSelectedItem().toString(), singleShape.font.getStyle(), singleShape.font.getSize());
	        	}
	        	preview.repaint();
        	}else{
        		if(!fontFamilyCombo.getSelectedItem().toString().equals("")){
        			rectShape.font = new Font(fontFamilyCombo.getSelectedItem().toString(), rectShape.font.getStyle(), rectShape.font.getSize());
        			circleShape.font = new Font(fontFamilyCombo.getSelectedItem().toString(), circleShape.font.getStyle(), circleShape.font.getSize());
        		}
        		preview.repaint();
        	}
        }

        if(e.getSource() == fontSizeCombo){
        	if(shapeField.getText() != null && !shapeField.getText().equals("")){
				// The combo index is used directly as the point size; for example, index 12 gives
				// 12 pt.
				singleShape.font = new Font(singleShape.font.getFamily(), singleShape.font.getStyle(), fontSizeCombo.getSelectedIndex());
				preview.repaint();
        	}else{
        		rectShape.font = new Font(rectShape.font.getFamily(), rectShape.font.getStyle(), fontSizeCombo.getSelectedIndex());
        		circleShape.font = new Font(circleShape.font.getFamily(), circleShape.font.getStyle(), fontSizeCombo.getSelectedIndex());
        		preview.repaint();
        	}
        }

        if(e.getSource() == boldCheck || e.getSource() == italicCheck){
	        // The four checkbox combinations map to Font styles: both gives 3 (BOLD|ITALIC), bold
	        // only gives 1, italic only gives 2, and neither gives 0. currentFontStyle keeps the
	        // number for OK.
	        if(boldCheck.isSelected() && italicCheck.isSelected()){ // 如果这两个复选框都选中字体风格为3
		        currentFontStyle = "3"; 
		        if(shapeField.getText() != null && !shapeField.getText().equals("")){
					singleShape.font = new Font(singleShape.font.getFamily(), Font.BOLD | Font.ITALIC, singleShape.font.getSize());
					preview.repaint();
	        	}else{
	        		rectShape.font = new Font(rectShape.font.getFamily(), Font.BOLD | Font.ITALIC, rectShape.font.getSize());
	        		circleShape.font = new Font(circleShape.font.getFamily(), Font.BOLD | Font.ITALIC, circleShape.font.getSize());
	        		preview.repaint();
	        	}
	        }
	        if(boldCheck.isSelected() && italicCheck.isSelected() == false){ // 如果只有粗体复选框被选中字体风格为1
		        currentFontStyle = "1";
		        if(shapeField.getText() != null && !shapeField.getText().equals("")){
					singleShape.font = new Font(singleShape.font.getFamily(), Font.BOLD, singleShape.font.getSize());
					preview.repaint();
	        	}else{
	        		rectShape.font = new Font(rectShape.font.getFamily(), Font.BOLD, rectShape.font.getSize());
	        		circleShape.font = new Font(circleShape.font.getFamily(), Font.BOLD, circleShape.font.getSize());
	        		preview.repaint();
	        	}
	        }
	        if(boldCheck.isSelected() == false && italicCheck.isSelected()){ // 如果只有斜体复选框被选中字体风格为2
	        	currentFontStyle = "2";
	        	if(shapeField.getText() != null && !shapeField.getText().equals("")){
					singleShape.font = new Font(singleShape.font.getFamily(), Font.ITALIC, singleShape.font.getSize());
					preview.repaint();
	        	}else{
	        		rectShape.font = new Font(rectShape.font.getFamily(), Font.ITALIC, rectShape.font.getSize());
	        		circleShape.font = new Font(circleShape.font.getFamily(), Font.ITALIC, circleShape.font.getSize());
	        		preview.repaint();
	        	}
	        }
	        if(boldCheck.isSelected() == false && italicCheck.isSelected() == false){ // 如果这两个复选框都没选中字体风格为0
	        	currentFontStyle = "0";
	        	if(shapeField.getText() != null && !shapeField.getText().equals("")){
					singleShape.font = new Font(singleShape.font.getFamily(), Font.PLAIN, singleShape.font.getSize());
					preview.repaint();
	        	}else{
	        		rectShape.font = new Font(rectShape.font.getFamily(), Font.PLAIN, rectShape.font.getSize());
	        		circleShape.font = new Font(circleShape.font.getFamily(), Font.PLAIN, circleShape.font.getSize());
	        		preview.repaint();
	        	}
	        }	    
        }

        if(e.getSource() == hAlignCombo){
        	// Index 3 resets the preview alignment to 0. Any other index is copied into minX
        	// unchanged.
        	if(hAlignCombo.getSelectedIndex() == 3){
        		if(shapeField.getText() != null && !shapeField.getText().equals("")){
        			singleShape.minX = 0;
        		}else{
	            	rectShape.minX = 0;
	            	circleShape.minX = 0;
        		}
        	}else{
        		if(shapeField.getText() != null && !shapeField.getText().equals("")){
        			singleShape.minX = hAlignCombo.getSelectedIndex();
        		}else{
	            	rectShape.minX = hAlignCombo.getSelectedIndex();
	            	circleShape.minX = hAlignCombo.getSelectedIndex();
        		}
        	}
        	preview.repaint();
        }
	        
        if(e.getSource() == vAlignCombo){
        	// Same mapping for vertical alignment into minY.
        	if(vAlignCombo.getSelectedIndex() == 3){
        		if(shapeField.getText() != null && !shapeField.getText().equals("")){
        			singleShape.minY = 0;
        		}else{
	            	rectShape.minY = 0;
	            	circleShape.minY = 0;
        		}
        	}else{
        		if(shapeField.getText() != null && !shapeField.getText().equals("")){
        			singleShape.minY = vAlignCombo.getSelectedIndex();
        		}else{
	            	rectShape.minY = vAlignCombo.getSelectedIndex();
	            	circleShape.minY = vAlignCombo.getSelectedIndex();
        		}
        	}
	        preview.repaint();
        }
        
        if(e.getSource() == textTemplateButton){
            // Each template button passes its own text area and a number: 1 for the text formula,
            // 0 for the percent formula and 2 for the exec formula.
            CyclostyleDialog d = new CyclostyleDialog(this, null, textFormulaArea, 1);
            d.setVisible(true);
        }

        if(e.getSource() == percentTemplateButton){
            CyclostyleDialog d = new CyclostyleDialog(this, null, percentFormulaArea, 0);
            d.setVisible(true);
        }
        
        if(e.getSource() == execTemplateButton){
            CyclostyleDialog d = new CyclostyleDialog(this, null, execFormulaArea, 2);
            d.setVisible(true);
        }
        
        if(e.getSource() == percentColorCheck || e.getSource() == showPercentCheck){
	        // Handles four cases over the two checkboxes, and only preview shapes change here. If
	        // either box is checked, the percent formula controls are enabled. The color mark sets
	        // hide mode with the spinner value and the mark color (picked, else the swatch).
	        // Show-percent sets a description such as "50%". A cleared color mark calls
	        // unhide(false), and a cleared show-percent blanks the description.
	        if(percentColorCheck.isSelected() && showPercentCheck.isSelected()){
	            percentFormulaArea.setEnabled(true);
	            percentFormulaArea.setBackground(Color.white);
				percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
	            percentTemplateButton.setEnabled(true);
	            percentSpinner.setEnabled(true);
	            // This blank-text test selects the rectangle and circle pair, the reverse of how
	            // the other handlers word the same branch.
	            if(shapeField.getText() != null && shapeField.getText().equals("")){
	            	rectShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
	            	rectShape.description = percentSpinner.getValue() + "%";
	            	circleShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
	            	circleShape.description = percentSpinner.getValue() + "%";
	            	if(pickedPercentColor != null){
	            		rectShape.textColor = pickedPercentColor;
	            		circleShape.textColor = pickedPercentColor;
	            	}else{
	            		rectShape.textColor = percentColorPanel.getBackground();
	            		circleShape.textColor = percentColorPanel.getBackground();
	            	}
	            }else{
	            	singleShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
		            singleShape.description = percentSpinner.getValue() + "%";
		            if(pickedPercentColor != null){
		      			singleShape.textColor = pickedPercentColor;
		      		}else{
		      			singleShape.textColor = percentColorPanel.getBackground();
		      		}	
	            }
            }else if(percentColorCheck.isSelected() && showPercentCheck.isSelected() == false){
            	percentFormulaArea.setEnabled(true);
	            percentFormulaArea.setBackground(Color.white);
				percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
	            percentTemplateButton.setEnabled(true);
	            percentSpinner.setEnabled(true);
	            if(shapeField.getText() != null && shapeField.getText().equals("")){
	            	rectShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
	            	rectShape.description = "";
	            	circleShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
	            	circleShape.description = "";
	            	if(pickedPercentColor != null){
	            		rectShape.textColor = pickedPercentColor;
	            		circleShape.textColor = pickedPercentColor;
	            	}else{
	            		rectShape.textColor = percentColorPanel.getBackground();
	            		circleShape.textColor = percentColorPanel.getBackground();
	            	}
	            }else{
	            	singleShape.setHideWithMode(true, (Integer)percentSpinner.getValue());
		            singleShape.description = "";
		            if(pickedPercentColor != null){
		      			singleShape.textColor = pickedPercentColor;
		      		}else{
		      			singleShape.textColor = percentColorPanel.getBackground();
		      		}	
	            }
            }else if(percentColorCheck.isSelected() == false && showPercentCheck.isSelected()){
            	percentFormulaArea.setEnabled(true);
	            percentFormulaArea.setBackground(Color.white);
				percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
	            percentTemplateButton.setEnabled(true);
	            percentSpinner.setEnabled(true);
	            if(shapeField.getText() != null && shapeField.getText().equals("")){
	            	rectShape.unhide(false);
		            rectShape.description = percentSpinner.getValue() + "%";
		            circleShape.unhide(false);
		            circleShape.description = percentSpinner.getValue() + "%";
	            }else{
	            	singleShape.unhide(false);
		            singleShape.description = percentSpinner.getValue() + "%";
	            }
            }else{
                percentFormulaArea.setEnabled(false);
	            percentFormulaArea.setBackground(contentPanel.getBackground());
				percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
	            percentTemplateButton.setEnabled(false);
	            percentSpinner.setEnabled(false);
	            if(shapeField.getText() != null && shapeField.getText().equals("")){
	            	rectShape.unhide(false);
	            	rectShape.description = "";
	            	circleShape.unhide(false);
	            	circleShape.description = "";
	            }else{
	            	singleShape.unhide(false);
		            singleShape.description = "";
	            }
            }
	        preview.repaint();
        }

        if(e.getSource() == imageRadio || e.getSource() == moduleRadio || e.getSource() == execRadio){
	        // Enables only the chosen mode's inputs and clears the others. Image mode resets the
	        // module combo to blank and empties the formula. Module mode resets the layer combo
	        // and empties the formula. Formula mode clears nothing.
	        if(imageRadio.isSelected()){
		        imageRadio.setSelected(true);
		        graphCombo.setEnabled(true);
		        moduleCombo.setEnabled(false);
		        // Moving the module combo to index 0 fires itemStateChanged, which blanks
		        // keyField.
		        moduleCombo.setSelectedIndex(0); // 设置成空项
		        keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray)); 
		        execTemplateButton.setEnabled(false);
		        execFormulaArea.setEnabled(false);
		        execScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
		        execFormulaArea.setBackground(splitPane.getBackground());
		        execFormulaArea.setText("");
	        }else if(moduleRadio.isSelected()){
	        	moduleRadio.setSelected(true);
	        	graphCombo.setEnabled(false);
	        	graphCombo.setSelectedIndex(0); // 设置成空项
	        	moduleCombo.setEnabled(true);
	        	keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
	        	execTemplateButton.setEnabled(false);
	        	execFormulaArea.setEnabled(false);
	        	execScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
	        	execFormulaArea.setBackground(splitPane.getBackground());
	        	execFormulaArea.setText("");
	        }else if(execRadio.isSelected()){
	        	graphCombo.setEnabled(false);
	        	moduleCombo.setEnabled(false);
	        	keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray)); 
	        	execTemplateButton.setEnabled(true);
	        	execFormulaArea.setEnabled(true);
	        	execScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
	        	execFormulaArea.setBackground(Color.white);	        	
	        }
        }

        // 确定按钮的事件处理
        if(e.getSource() == okButton){
        	// 判断背景色
        	if(bgColorPanel.getBackground() != origBgColor){
        		// From here on, each setting is written to every shape only when its control
        		// differs from its snapshot, and each write enables saving on the host. This is a
        		// reference comparison, so any color accepted in the chooser counts as a change,
        		// even if it is the same color.
        		for(int i = 0; i < items.size(); i++){
    		    	((BaseShape)items.get(i)).fillColor = bgColorPanel.getBackground();
    			}
        		host.setSaveEnabled(true);
        	}

        	// 判断边框颜色
        	if(borderColorPanel.getBackground() != origBorderColor){
        		for(int i = 0; i < items.size(); i++){
    		    	((BaseShape)items.get(i)).borderColor = borderColorPanel.getBackground();
    			}
        		host.setSaveEnabled(true);
        	}
        	
        	// 判断边框粗细
        	if(borderWidthSpinner.getValue().toString().equals(origStroke) == false){
        		for(int i = 0; i < items.size(); i++){
    		    	((BaseShape)items.get(i)).stroke = new BasicStroke(((Integer)borderWidthSpinner.getValue()).intValue());
    			}
        		host.setSaveEnabled(true);
        	}

        	// 判断宽度
        	if(widthSpinner.getValue().toString().equals(origWidth) == false){
        		// Every shape gets the spinner's width. setWidth and SetHeigth both receive the
        		// Integer value, so all shapes end up the same size.
        		for(int i = 0; i < items.size(); i++){
    		    	((BaseShape)items.get(i)).setWidth((Integer)widthSpinner.getValue());
    			}
        		host.setSaveEnabled(true);
        	}
        	
        	// 判断高度
        	if(heightSpinner.getValue().toString().equals(origHeight) == false){
        		for(int i = 0; i < items.size(); i++){
        			((BaseShape)items.get(i)).SetHeigth((Integer)heightSpinner.getValue());
        		}
        		host.setSaveEnabled(true);
        	}

        	// 判断字体
        	if(fontFamilyCombo.getSelectedItem().toString().equals(origFontFamily) == false){
        		// Only the family is replaced, and each shape keeps its own style and size.
        		for(int i = 0; i < items.size(); i++){
    		    	((BaseShape)items.get(i)).font = new Font(fontFamilyCombo.getSelectedItem().toString(), ((BaseShape)items.get(i)).font.getStyle(), ((BaseShape)items.get(i)).font.getSize());
    			}
        		host.setSaveEnabled(true);
        	}

        	// 判断字体大小
        	if(fontSizeCombo.getSelectedItem().toString().equals(origFontSize) == false){
        		// The comparison uses the item text and the write uses the index. They agree
        		// because the list holds 0 to 62 in order.
        		for(int i = 0; i < items.size(); i++){
    		    	((BaseShape)items.get(i)).font = new Font(((BaseShape)items.get(i)).font.getFamily(), ((BaseShape)items.get(i)).font.getStyle(), fontSizeCombo.getSelectedIndex());
    			}
        		host.setSaveEnabled(true);
        	}
        	
        	// 判断字形
        	if(currentFontStyle.equals(origFontStyle) == false){
		    	// parseInt of currentFontStyle gives a Font style from 0 to 3, while family and
		    	// size stay per shape.
		    	for(int i = 0; i < items.size(); i++){
		    		((BaseShape)items.get(i)).font = new Font(((BaseShape)items.get(i)).font.getFamily(), Integer.parseInt(currentFontStyle), ((BaseShape)items.get(i)).font.getSize());
				}
		    	host.setSaveEnabled(true);
		    }

        	// 判断字体颜色
        	if(fontColorPanel.getBackground() != origFontColor){
        		for(int i = 0; i < items.size(); i++){
    		    	((BaseShape)items.get(i)).lineColor = fontColorPanel.getBackground();
    			}
        		host.setSaveEnabled(true);
        	}
        	
        	// 判断水平对齐方式
        	if(hAlignCombo.getSelectedIndex() != Integer.parseInt(origHAlign)){
        		for(int i = 0; i < items.size(); i++){
        			// Index 5, the blank entry, stores 0; any other index is stored as it is.
        			if(hAlignCombo.getSelectedIndex() != 5){
        				((BaseShape)items.get(i)).minX = hAlignCombo.getSelectedIndex();
        			}else{
        				((BaseShape)items.get(i)).minX = 0;
        			}
        		}
        		host.setSaveEnabled(true);
        	}
        
        	// 判断垂直对齐方式
        	if(vAlignCombo.getSelectedIndex() != Integer.parseInt(origVAlign)){
        		for(int i = 0; i < items.size(); i++){
        			if(vAlignCombo.getSelectedIndex() != 5){
			    		((BaseShape)items.get(i)).minY = vAlignCombo.getSelectedIndex();
        			}else{
        				((BaseShape)items.get(i)).minY = 0;
        			}
        		}
		    	host.setSaveEnabled(true);
        	}
        	
        	// 判断文本公式
        	if(textFormulaArea.getText().equals(origTextFormula) == false){
        		for(int i = 0; i < items.size(); i++){
        			// host.currentShape is pointed at each shape in turn, before that shape's
        			// formula is evaluated.
        			host.currentShape = (BaseShape)items.get(i);
        			((BaseShape)items.get(i)).setTextFormula(textFormulaArea.getText());
        			if(!((BaseShape)items.get(i)).getTextFormula().equals("") && ((BaseShape)items.get(i)).getTextFormula() != null){
        				// Only shapes with a non-empty TAG evaluate the formula into their text.
        				// The others just keep the new formula.
        				if(((BaseShape)items.get(i)).getTAG().equals("") == false){
	        				try{
	        					String caption = "文字显示";
	        					String text = ((host.evaluateFormula(((BaseShape)items.get(i)).getTextFormula(), caption)).toString());
	        					((BaseShape)items.get(i)).setText(text);
	        				}catch (Throwable ex){
	        					// A failed evaluation leaves the shape's text unchanged. The error
	        					// object is built but not shown.
	        					BKError error = new BKError(ex.getMessage().toString());
	        				}
        				}
	        		}else{
	        			continue;
        			}  
    			}
        		host.setSaveEnabled(true);
        	}

        	// 判断百分比颜色标识
        	if(percentColorPanel.getBackground().getRGB() != origPercentColor.getRGB()){
        		for(int i = 0; i < items.size(); i++){
        			((BaseShape)items.get(i)).textColor = percentColorPanel.getBackground();
        		}
	        }
        	
        	// 判断百分比公式
        	if(percentFormulaArea.getText().equals(origPercentFormula) == false){
        		for(int i = 0; i < items.size(); i++){
        			BaseShape item = (BaseShape)items.get(i);

	        		// Shapes without a TAG are skipped and keep their previous unit.
	        		if(item.getTAG() != null && item.getTAG().length() != 0){
	        			try{
	        				host.currentShape = item;
	        				// The formula is split on ";" into statements. Statements that mention
	        				// setpercentcolor (in any case) are set aside and run only after all
	        				// value statements have run.
	        				String[] execScripts = percentFormulaArea.getText().trim().split(";");
		        			ArrayList<String> expList = new ArrayList<String>();

		        			// 解析百分比计算表达式
		        			if(percentFormulaArea.getText().equals("") == false){
		        				 for(int k = 0; k < execScripts.length; k++){
		        					try{
		        						// 着色公式留待最后执行
			        					if(execScripts[k].toLowerCase().indexOf("setpercentcolor") != -1){
			        						expList.add(execScripts[k]);
			        					}else{
			        						// 执行百分比公式
			    		        			String result0 = (host.evaluateFormula(execScripts[k], "百分比")).toString();
			    		        			// An empty result is treated as 0.
			    		        			if(result0 == null || result0.equals("")){
			    		        				 result0 = "0";
			    		        			}
			    		        			// 设置百分比值并根据标志是否隐藏图形
			    		        			DecimalFormat df = new DecimalFormat("0.00");
			    		        			// The result is a fraction. 0.375 gives mode 37
			    		        			// (truncated) and, when locked, the description
			    		        			// "37.50%". Below 0, a hidden shape is set to 0 and
			    		        			// the text to "0%". Above 1, a hidden shape is set to
			    		        			// 100 while the text keeps the real value, so 1.5
			    		        			// shows "150.00%".
			    		        			if((int)(Float.parseFloat(result0) * 100) >= 0 && (int)(Float.parseFloat(result0) * 100) <= 100){
			    		        				if(item.hidden == true){
			    		        					item.hidden = true; // 图形处于隐藏模式
			    		        				}
			    		        				item.mode = (int)(Float.parseFloat(result0) * 100); // 设置百分比值
			    		        				if(item.locked == true){
			    		        					// 处于显示百分比模式
			    		        					String str = df.format(Float.parseFloat(result0) * 100);
			    		        					item.description = str + "%"; // 添加百分比值并显示在图形中
			    		        				}
			    		        			}else if((Float.parseFloat(result0) * 100) < 0){
			    		        				if(item.hidden == true){
												item.setHideWithMode(true, 0);
			    		        				}
			    		        				if(item.locked == true){
			    		        					item.description = "0%";
			    		        				}
			    		        			}else if((Float.parseFloat(result0) * 100) > 100){
			    		        				if(item.hidden == true){
			    		        					item.setHideWithMode(true, 100);
			    		        				}
			    		        				if(item.locked == true){
			    		        					String str = df.format(Float.parseFloat(result0) * 100);
			    		        					item.description = str + "%";
			    		        				}
			    		        			}
			        					}
		        					}catch (java.lang.Exception ex){
		    							// Any failure in a statement shows a message and returns
		    							// from the whole handler. The dialog stays open, and the
		    							// changes already written above remain on the shapes.
		    							JOptionPane.showMessageDialog(this, "百分比计算错误");
		    							return;
		        					}
		        				}
			        			
		        				// The coloring statements run in order until one of them evaluates
		        				// to true.
		        				for(int k = 0; k < expList.size(); k++){
			        				String str = expList.get(k);
			        				boolean result1 = Boolean.parseBoolean((host.evaluateFormula(str, "根据百分比范围设置百分比值颜色")).toString());
			        				if(result1){
				        				break;
			        				}
			        			}
		        			}
		        			// The raw formula text is stored in unit, the same field the
		        			// constructor read it from.
		        			item.unit = percentFormulaArea.getText();
		        			
	        			}catch (Throwable ex){
	        				ex.printStackTrace();
	        			}
	        		}
        		}
        		host.setSaveEnabled(true);
        	}
        	
        	// 判断百分比值
        	if(percentSpinner.getValue().toString().equals(origPercentValue) == false){
        		if(percentColorCheck.isSelected()){
	    			for(int i = 0; i < items.size(); i++){
	    		    	((BaseShape)items.get(i)).setHideWithMode(true, (Integer)percentSpinner.getValue());
	    			}
        		}else{
	    			for(int i = 0; i < items.size(); i++){	
	    				((BaseShape)items.get(i)).unhide(false);
	    			}
        		}
	    		if(showPercentCheck.isSelected() == false){
	    			for(int i = 0; i < items.size(); i++){
		    			((BaseShape)items.get(i)).setLocked(false);
		    			((BaseShape)items.get(i)).description = "";
		    		}
	    		}else{
	    			for(int i = 0; i < items.size(); i++){
		    			((BaseShape)items.get(i)).setLocked(true);
		    			((BaseShape)items.get(i)).description = (Integer)percentSpinner.getValue() + "%";
		    		}
	    		}
        	}else{ // 如果百分比值没变
        		// 如果颜色标识选中，而且它原本就是未选中
        		if(percentColorCheck.isSelected() && Integer.parseInt(origShowStock) == 0){
        			// When the percentage is unchanged, only checkbox toggles relative to the
        			// starting state are applied, and each shape keeps its own mode. For example,
        			// turning show-percent on gives a shape with mode 40 the text "40%".
        			for(int i = 0; i < items.size(); i++){
	    		    	((BaseShape)items.get(i)).setHideWithMode(true, ((BaseShape)items.get(i)).mode);
	    			}
        		}
        		if(percentColorCheck.isSelected() == false && Integer.parseInt(origShowStock) == 1){
        			for(int i = 0; i < items.size(); i++){
	    				((BaseShape)items.get(i)).unhide(false);
	    			}
        		}
                if(showPercentCheck.isSelected() == false && Integer.parseInt(origShowPercent) == 1){
                	for(int i = 0; i < items.size(); i++){
		            	((BaseShape)items.get(i)).setLocked(false);
		            	((BaseShape)items.get(i)).description = "";
					}
                }
                if(showPercentCheck.isSelected() && Integer.parseInt(origShowPercent) == 0){
                	for(int i = 0; i < items.size(); i++){
		            	((BaseShape)items.get(i)).setLocked(true);
		            	((BaseShape)items.get(i)).description = ((BaseShape)items.get(i)).mode + "%";
					}
                }
                host.setSaveEnabled(true);
            }

        	// The mode number follows the selected radio: 0 layer, 1 module, 2 formula.
        	int mode = 0;
        	if(imageRadio.isSelected()){
        		mode = 0;
        	}else if(moduleRadio.isSelected()){
        		mode = 1;
        	}else{
        		mode = 2;
        	}
        	// 判断模式或其内容是否改变
        	String graphOrExec = (mode == 0) ? graphCombo.getSelectedItem().toString() : execFormulaArea.getText();
        	// Mode 0 stores the layer name in label, while modes 1 and 2 store the formula text,
        	// which is empty after choosing module mode; note always gets keyField. The write
        	// happens only if the mode or that mode's input changed, and mode 0 compares with
        	// origGraphItem.
        	if(mode != Integer.parseInt(origMode) || (mode == 0 && !graphOrExec.equals(origGraphItem)) || (mode == 2 && !graphOrExec.equals(origGraphOrExec)) || (mode == 1 && !keyField.getText().equals(origModuleKey))){
        		for(int i = 0; i < items.size(); i++){
        			((BaseShape)items.get(i)).zOrder = mode;
        			((BaseShape)items.get(i)).label = graphOrExec;
        			((BaseShape)items.get(i)).note = keyField.getText();
        		}
        	}

	    	// 判断启用过滤复选框是否被修改过
	    	if(filterChanged){
	    		// Every shape gets the same filter flag. This happens before the condition pass
	    		// below, so the new flag takes effect there.
	    		for(int i = 0; i < items.size(); i++){
    		    	((BaseShape)items.get(i)).flagF = enableFilterCheck.isSelected();
    			}
	        }

	    	// 判断条件表是否被修改过
	    	if(conditionsChanged == true || conditionTable.getRowCount() > 0){
        		// 给每个组件的条件表进行设置
        		for(int i = 0; i < items.size(); i++){
        			// This pass runs when a row was deleted or the table has rows. Each shape's
        			// matrix is replaced by a copy of the table, and the flag and color are reset
        			// for each shape.
        			boolean conditionResult = false;
        			Color conditionColor = null;
	    			((BaseShape)items.get(i)).data = new Object[conditionTable.getRowCount()][5]; // 置条件表
		    		// Each cell is parsed from its text, so String and Boolean or Integer cells
		    		// are stored the same way.
		    		for(int j = 0; j < conditionTable.getRowCount(); j++){
		    			boolean enable = Boolean.parseBoolean(conditionTable.getValueAt(j, 0).toString());
		    			int number = Integer.parseInt(conditionTable.getValueAt(j, 1).toString());
		    			String description = conditionTable.getValueAt(j, 2).toString();
		    			int color = Integer.parseInt(conditionTable.getValueAt(j, 3).toString());
		    			String condition = conditionTable.getValueAt(j, 4).toString();
		    			((BaseShape)items.get(i)).data[j][0] = enable;
		    			((BaseShape)items.get(i)).data[j][1] = number;
		    			((BaseShape)items.get(i)).data[j][2] = description;
		    			((BaseShape)items.get(i)).data[j][3] = color;
		    			((BaseShape)items.get(i)).data[j][4] = condition;
		    			// Only enabled rows are evaluated, in table order, and evaluation stops at
		    			// the first true result. A failed evaluation counts as false.
		    			if(conditionResult == false && enable == true){
		    				try{
		    					host.currentShape = (BaseShape)items.get(i);
		    					conditionResult = Boolean.parseBoolean((host.evaluateFormula(condition, "背景色设定条件过滤")).toString());
		    					// The color is set for each evaluated row, so when a row's result
		    					// is true it holds that row's color.
		    					conditionColor = new Color(color);
		    				}catch (Throwable ex){
		    					conditionResult = false;
		    					ex.printStackTrace();
		    				}
		    			}
		    		}
		    		// The shape gets the matching color as shadowColor only while its filter flag
		    		// is on. Otherwise shadowColor is cleared.
		    		if(conditionResult == true){
		    			if(((BaseShape)items.get(i)).flagF){

		    				// 更新背景色
							((BaseShape)items.get(i)).shadowColor = conditionColor;
		    			}else{
		    				((BaseShape)items.get(i)).shadowColor = null;
		    			}
		    		}else{
		    			((BaseShape)items.get(i)).shadowColor = null;
		    		}
        		}
            }

	    	// 标记已修改并重绘宿主，然后关闭对话框
	        host.setSaveEnabled(true);
	        // Saving is enabled on every OK, whether or not anything changed, and the host then
	        // repaints with the new values.
	        host.repaint();
	        // Hiding the dialog returns control to the caller's modal setVisible call.
	        this.setVisible(false);
        }

        // 取消按钮的事件处理
        if(e.getSource() == cancelButton){
            // Cancel only hides the dialog. Offset and scale moves and blank-label fixes made
            // while it was open stay on the shapes.
            this.setVisible(false);
        }
    }

	/**
	 * 鼠标触发事件
	 */
	@Override
	public final void mouseClicked(MouseEvent event){
        
		// 单击了背景颜色面板，弹出颜色选择对话框
		if(event.getSource() == bgColorPanel){
			// Each swatch opens a JColorChooser seeded with its current color. A null result, from
			// a cancelled chooser, changes nothing. Otherwise the swatch, the picked field and the
			// preview shapes take the new color.
			if(shapeField.getText() != null && !shapeField.getText().equals("")){
				// showBgCheck is always checked, so the chooser always opens here.
				if(showBgCheck.isSelected()){
		        	pickedBgColor = JColorChooser.showDialog(this,"背景颜色修改", bgColorPanel.getBackground());
		        	if(pickedBgColor != null){
		        		bgColorPanel.setBackground(pickedBgColor);
			        	singleShape.fillColor = pickedBgColor;
			        	preview.repaint();
		        	}
	        	}
			}else{
				if(showBgCheck.isSelected()){
		        	pickedBgColor = JColorChooser.showDialog(this,"背景颜色修改", bgColorPanel.getBackground());
		        	if(pickedBgColor != null){
		        		bgColorPanel.setBackground(pickedBgColor);
		            	rectShape.fillColor = pickedBgColor;
		            	circleShape.fillColor = pickedBgColor;
		            	preview.repaint();
		        	}
	        	}
			}
        }

        // 单击了边框颜色面板，弹出颜色选择对话框
        if(event.getSource() == borderColorPanel){
        	if(shapeField.getText() != null && !shapeField.getText().equals("")){
        		if(showBorderCheck.isSelected()){
		        	pickedBorderColor = JColorChooser.showDialog(this,"边框颜色修改", borderColorPanel.getBackground());
		        	if(pickedBorderColor != null){
		        		borderColorPanel.setBackground(pickedBorderColor);
			        	singleShape.borderColor = pickedBorderColor;
			        	preview.repaint();
		        	}
		        }
        	}else{
        		if(showBorderCheck.isSelected()){
		        	pickedBorderColor = JColorChooser.showDialog(this,"边框颜色修改", borderColorPanel.getBackground());
		        	if(pickedBorderColor != null){
		        		borderColorPanel.setBackground(pickedBorderColor);
		        		rectShape.borderColor = pickedBorderColor;
		        		circleShape.borderColor = pickedBorderColor;
		        		preview.repaint();
		        	}
		        }
        	}
        }

        // 单击了字体颜色面板，弹出颜色选择对话框
        if(event.getSource() == fontColorPanel){
        		// The font color swatch has no checkbox gate, so its chooser opens on every click.
        		if(shapeField.getText() != null && !shapeField.getText().equals("")){
	        	pickedFontColor = JColorChooser.showDialog(this,"字体颜色修改", fontColorPanel.getBackground());
	        	if(pickedFontColor != null){
	        		fontColorPanel.setBackground(pickedFontColor);
		            singleShape.lineColor = pickedFontColor;
		            preview.repaint();
	        	}
        	}else{
        		pickedFontColor = JColorChooser.showDialog(this,"字体颜色修改", fontColorPanel.getBackground());
	        	if(pickedFontColor != null){
	        		fontColorPanel.setBackground(pickedFontColor);
		        	rectShape.lineColor = pickedFontColor;
		        	circleShape.lineColor = pickedFontColor;
		        	preview.repaint();
	        	}
        	}
        }

        // 单击了百分比标识色面板，弹出颜色选择对话框
        if(event.getSource() == percentColorPanel){
		        if(shapeField.getText() != null && !shapeField.getText().equals("")){
		        	pickedPercentColor = JColorChooser.showDialog(this,"百分比颜色修改", percentColorPanel.getBackground());
		        	if(pickedPercentColor != null){
		        		percentColorPanel.setBackground(pickedPercentColor);
		            	singleShape.textColor = pickedPercentColor;
		            	preview.repaint();
		        	}
	        	}else{
		        	pickedPercentColor = JColorChooser.showDialog(this,"百分比颜色修改", percentColorPanel.getBackground());
		        	if(pickedPercentColor != null){
		        		percentColorPanel.setBackground(pickedPercentColor);
		        		rectShape.textColor = pickedPercentColor;
		        		circleShape.textColor = pickedPercentColor;
		        		preview.repaint();	        		
		        	}
                }
        }
    }

	/**
	 * The other mouse events are not used.
	 */
	@Override
	public final void mouseEntered(MouseEvent arg){}

	@Override
	public final void mouseExited(MouseEvent arg){}

	@Override
	public final void mousePressed(MouseEvent arg){}

	@Override
	public final void mouseReleased(MouseEvent arg){}
	
	/**
	 * 改变状态触发事件，主要针对旋钮和选项卡，使得预览窗口能够实时显示
	 */
	@Override
	public final void stateChanged(ChangeEvent event) {
		
		// 当选项卡被改变时预览窗体也要相应变化
		if(event.getSource() == tabPane){
			// Each tab rebuilds the preview. Tabs 0, 2 and 3 refill previewItems with the sample
			// shapes. Tabs 1, 4 and 5 instead add help text or an image under a BorderLayout.
			// removeAll clears the components the previous tab added.
			switch(tabPane.getSelectedIndex()){
			  case 0:{ // 如果选中的是基本属性选项卡
				  preview.removeAll(); // 移除所有组件
				  previewItems.removeAllElements();
				  if(shapeField.getText() != null && !shapeField.getText().equals("")){
					  previewItems.add(singleShape);
				  }else{
					  previewItems.add(rectShape);
					  previewItems.add(circleShape);
				  }
				  preview.repaint(); // 调用预览面板提供的绘图方法
				  break;
			  }
			  case 1:{ // 如果选中的是定位选项卡
				  preview.removeAll();
				  previewItems.removeAllElements();
				  preview.setLayout(new BorderLayout());
				  JTextArea txt1 = new JTextArea("移动距离：当数值为正时，横坐标往右边移动对应距离(像素为单位)，纵坐标往下移动对应距离；当数值为负时，情况相反。");
				  JTextArea txt2 = new JTextArea("尺寸：将多个组件的尺寸修改成相同的大小。");
				  txt1.setLineWrap(true);
				  txt2.setLineWrap(true);
				  txt1.setEditable(false);
				  txt2.setEditable(false);
				  preview.add(txt1, BorderLayout.NORTH);
  				  preview.add(txt2, BorderLayout.CENTER);
				  preview.repaint();
				  break;
			  }
			  case 2:{ // 如果选中的是文本样式选项卡
				  preview.removeAll();
				  previewItems.removeAllElements();
				  if(shapeField.getText() != null && !shapeField.getText().equals("")){
					  previewItems.add(singleShape);
				  }else{
					  previewItems.add(rectShape);
					  previewItems.add(circleShape);
				  }
				  preview.repaint();
				  break;
			  }
			  case 3:{ // 如果选中的是内容选项卡
				  preview.removeAll();
				  previewItems.removeAllElements();
				  if(shapeField.getText() != null && !shapeField.getText().equals("")){
					  previewItems.add(singleShape);
				  }else{
					  previewItems.add(rectShape);
					  previewItems.add(circleShape);
				  }
				  preview.repaint();
				  break;
			  }
			  case 4:{ // 如果选中的是双击操作选项卡
				  preview.removeAll();
				  previewItems.removeAllElements();
				  preview.setLayout(new BorderLayout());
				  // Loaded by resource name through ImageLoader.
				  ImageIcon icon = ImageLoader.getResourceImage("Click_open.png");
				  JLabel imageLabel = new JLabel(icon);
				  preview.add(imageLabel, BorderLayout.CENTER);
				  preview.repaint();
				  break;
			  }
			  case 5:{ // 如果选中的是背景色设定条件过滤选项卡
				  preview.removeAll();
				  previewItems.removeAllElements();
				  preview.setLayout(new BorderLayout());
				  JTextArea txt = new JTextArea();
				  txt.setText("        该页对背景色的设定进行了条件过滤,如果该图形对象满足条件集合中的某一条,则其背景色设定为对应的颜色。");
				  txt.setLineWrap(true);
				  preview.add(txt,BorderLayout.CENTER);
				  preview.repaint();
				  break;
			  }
			 }
		}
        
		
		// The border width is shown only in the preview here. The shapes receive it on OK.
		if(event.getSource() == this.borderWidthSpinner){
			
			if(shapeField.getText() != null && !shapeField.getText().equals("")){
				Integer i = (Integer)borderWidthSpinner.getValue();
	            singleShape.stroke = new BasicStroke(i.intValue());
	            preview.repaint();
			}else{
				Integer i = (Integer)borderWidthSpinner.getValue();
	            rectShape.stroke = new BasicStroke(i.intValue());
	            circleShape.stroke = new BasicStroke(i.intValue());
	            preview.repaint();
			}
			
        }	
		
		// 监听x轴上旋钮值
		if(event.getSource() == this.xOffsetSpinner)
        {
			// 改变图形数据
			for(int i = 0; i < items.size(); i++){
				((BaseShape)items.get(i)).startX = Integer.parseInt((String)xOffsets.get(i)) + ((Integer)xOffsetSpinner.getValue()).intValue();
				((BaseShape)items.get(i)).endX = Integer.parseInt((String)xOffsets.get(i)) + Integer.parseInt((String)widths.get(i)) + ((Integer)xOffsetSpinner.getValue()).intValue();		
			}
			// 强制重绘
			this.host.repaint();
        }

		// 监听y轴上旋钮值
		if(event.getSource() == this.yOffsetSpinner){
			// 改变图形数据
			for(int i = 0; i < items.size(); i++){
				((BaseShape)items.get(i)).startY = Integer.parseInt((String)yOffsets.get(i)) + ((Integer)yOffsetSpinner.getValue()).intValue();
				((BaseShape)items.get(i)).endY = Integer.parseInt((String)yOffsets.get(i)) + Integer.parseInt((String)heights.get(i)) + ((Integer)yOffsetSpinner.getValue()).intValue();
			}
			// 强制绘制
			this.host.repaint();
        }
		
		// 监听百分比旋钮状态（百分比的0-100%）
		if(event.getSource() == this.percentSpinner)
        {
			
			// Changes only the preview's mode and, when show-percent is on, its text. The shapes
			// receive the value on OK.
			if(shapeField.getText() != null && !shapeField.getText().equals("")){
				Integer i = (Integer)percentSpinner.getValue();
	            singleShape.mode = i.intValue();
	            if(showPercentCheck.isSelected()){
	            	singleShape.description = percentSpinner.getValue() + "%";
	            }
	            preview.repaint();
			}else{
				Integer i = (Integer)percentSpinner.getValue();
	            rectShape.mode = i.intValue();
	            circleShape.mode = i.intValue();
	            if(showPercentCheck.isSelected()){
	            	rectShape.description = percentSpinner.getValue() + "%";
	            	circleShape.description = percentSpinner.getValue() + "%";
	            }
	            preview.repaint();
			}
			
        }
		
		// 监听横向缩放旋钮状态
		if(event.getSource() == this.hScaleSpinner){
			// 求出图形列表中的最小x坐标值
			int hscal = Integer.parseInt(this.hScaleSpinner.getValue().toString());
			// The hScale spinner's value is the scale percentage. Reading items.get(1) directly
			// means this needs at least two shapes. hmax1 and hmax2 end up as the smallest current
			// startX over all shapes.
			int hmax1 = Math.min(((BaseShape)items.get(0)).startX, ((BaseShape)items.get(1)).startX);
			int hmax2 = hmax1;
			for(int i = 1; i < items.size() - 1; i++){
				hmax2 = Math.min(hmax2, Math.min(((BaseShape)items.get(i)).startX, ((BaseShape)items.get(i + 1)).startX));
			}
			// Each shape's gap to that minimum is stretched by (scale-100)/100 and added to its
			// recorded x, and its width grows by the same factor. Example: scale 150, recorded and
			// current x 40, width 100, minimum 20 gives a shift of (50*20)/100 = 10, so startX is
			// 50 and endX is 40+100+10+50 = 200. Integer division truncates.
			for (int j = 0; j < items.size(); j++) {
				// The gap is measured from the current startX, which earlier offset or scale
				// changes may already have moved, while the new position is built from the
				// recorded x.
				int distance = ((BaseShape)items.get(j)).startX - hmax2; // 与最小x坐标的距离
	    		((BaseShape)items.get(j)).startX = Integer.parseInt((String)xOffsets.get(j)) + ((hscal - 100) * distance) / 100;
	    		((BaseShape)items.get(j)).endX = Integer.parseInt((String)xOffsets.get(j)) + Integer.parseInt((String)widths.get(j)) + ((hscal - 100) * distance) / 100;
	    		((BaseShape)items.get(j)).endX = ((BaseShape)items.get(j)).endX + ((hscal - 100) * Integer.parseInt((String)widths.get(j))) / 100;
	        }
			// 强制绘制
			this.host.repaint();
		}
		
		// 监听纵向缩放旋钮状态
		if(event.getSource() == this.vScaleSpinner){
			// 求出图形列表中的y坐标最小值
			int vscal = Integer.parseInt(this.vScaleSpinner.getValue().toString());
			// The vScale spinner works the same way on startY, endY and the recorded heights,
			// measured from the smallest current startY, and it also needs at least two shapes.
			int vmax1 = Math.min(((BaseShape)items.get(0)).startY, ((BaseShape)items.get(1)).startY);
			int vmax2 = vmax1;
			for(int i = 1; i < items.size() - 1; i++){
				vmax2 = Math.min(vmax2, Math.min(((BaseShape)items.get(i)).startY, ((BaseShape)items.get(i + 1)).startY));
			}
			for (int k = 0; k < items.size(); k++) {
				int distance = ((BaseShape)items.get(k)).startY - vmax2; // 与最小y坐标的距离
	    		((BaseShape)items.get(k)).startY = Integer.parseInt((String)yOffsets.get(k)) + ((vscal - 100) * distance) / 100;
	    		((BaseShape)items.get(k)).endY = Integer.parseInt((String)yOffsets.get(k)) + Integer.parseInt((String)heights.get(k)) + ((vscal - 100) * distance) / 100;
	    		((BaseShape)items.get(k)).endY = ((BaseShape)items.get(k)).endY + ((vscal - 100) * Integer.parseInt((String)heights.get(k))) / 100;
	     	}
	        // 强制绘制
			this.host.repaint();
		}
	}

	@Override
	public final void itemStateChanged(ItemEvent e){
        // Fires on both deselect and select. Each time, keyField shows the key at the combo's
        // current index in moduleKeys, which is blank for index 0.
        keyField.setText(moduleKeys.get(moduleCombo.getSelectedIndex()).toString());
    }
}
