/*
 * A modal second page of a batch-creation wizard. It gathers style, placement, text, content
 * formulas, the double-click action and background-colour conditions, and previews them on one
 * sample shape. When the user confirms, it builds one rectangle or circle for each row checked in
 * the first step's source table and appends the shapes to the host panel's shape list. The sample
 * lives in currentShape, which every event handler edits in place and then repaints. selectedRows
 * is filled once, while the constructor runs, and the confirm loop walks it in table order.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.ImageLoader;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The dialog is its own action, item, mouse and change listener. Each handler compares the event
 * source with its fields, so registering a new control with this instance has no effect until a
 * matching source test is added.
 */
public final class BatchCreateStep2Dialog extends JDialog implements ActionListener, ItemListener, MouseListener, ChangeListener {
   /**
    * Holds six tabs in a fixed order. stateChanged switches on the selected tab index, so
    * reordering or inserting tabs changes which preview each tab gets.
    */
   private JTabbedPane tabbedPane = new JTabbedPane();
   private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
   private JPanel basicPanel = new JPanel();
   private JPanel positionPanel = new JPanel();
   private JPanel textStylePanel = new JPanel();
   private JPanel contentPanel = new JPanel();
   private JPanel doubleClickPanel = new JPanel();
   private JPanel backgroundPanel = new JPanel();
   private JPanel previewPanel = new JPanel();
   private JPanel buttonBarPanel = new JPanel();
   private JPanel buttonPanel = new JPanel();
   private JPanel fontStylePanel = new JPanel();
   private JPanel fontColorPanel = new JPanel();
   /**
    * The background colour of these three swatches is the chosen colour. The confirm step reads
    * the font and percent colours back from the swatches, not from the colour fields.
    */
   private JPanel fontColorSwatch = new JPanel();
   private JPanel percentColorSwatch = new JPanel();
   private JPanel borderColorSwatch = new JPanel();
   private JPanel typePanel = new JPanel();
   private JPanel typeInnerPanel = new JPanel();
   private JPanel styleContainerPanel = new JPanel();
   private JPanel stylePanel = new JPanel();
   private JPanel startPositionPanel = new JPanel();
   private JPanel layoutPanel = new JPanel();
   private JPanel normalPanel = new JPanel();
   private JPanel normalWestPanel = new JPanel();
   private JPanel normalLabelsPanel = new JPanel();
   private JPanel normalValuesPanel = new JPanel();
   private JPanel alignPanel = new JPanel();
   private JPanel alignTitlePanel = new JPanel();
   private JPanel alignGridPanel = new JPanel();
   private JPanel displayTextPanel = new JPanel();
   private JPanel stockDisplayPanel = new JPanel();
   private JLabel entityTypeLabel = new JLabel("实体类型 ");
   private JLabel graphTypeLabel = new JLabel("图形类型");
   private JLabel fontColorLabel = new JLabel("字体颜色");
   private JLabel borderWidthLabel = new JLabel("边框粗细");
   private JLabel borderColorLabel = new JLabel("边框颜色");
   private JLabel xCoordLabel = new JLabel("横坐标");
   private JLabel yCoordLabel = new JLabel("纵坐标");
   private JLabel widthLabel = new JLabel("宽度");
   private JLabel heightLabel = new JLabel("高度");
   private JLabel layoutModeLabel = new JLabel("排列方式");
   private JLabel objectCountLabel = new JLabel("对象数量");
   private JLabel perRowCountLabel = new JLabel("每排列数");
   private JLabel layerCountLabel = new JLabel("层数");
   private JLabel rowCountLabel = new JLabel("排数");
   private JLabel columnSpacingLabel = new JLabel("列间距");
   private JLabel rowSpacingLabel = new JLabel("排间距");
   /**
    * Shows the entity type name passed in from the first step and stays disabled.
    */
   private JTextField entityTypeField = new JTextField();
   /**
    * Disabled field that itemStateChanged fills with the key of the table picked in
    * metaTableCombo. When the open-module action is chosen, its text becomes each generated
    * shape's note.
    */
   private JTextField keyField = new JTextField();
   private JRadioButton quadrilateralRadio = new JRadioButton("四边形");
   private JRadioButton circleRadio = new JRadioButton("圆形");
   /**
    * Exactly one of these two layout radios is selected through layoutGroup. On confirm, default
    * layout places shapes on a computed grid, and row layout places them from the source table's
    * row, column and layer values.
    */
   private JRadioButton defaultLayoutRadio = new JRadioButton("默认排版");
   private JRadioButton rowLayoutRadio = new JRadioButton("排列层排版");
   private ButtonGroup styleGroup = new ButtonGroup();
   private ButtonGroup layoutGroup = new ButtonGroup();
   /**
    * Groups the three double-click action radios: open an image, open a module, or run a formula.
    */
   private ButtonGroup sourceGroup = new ButtonGroup();
   /**
    * Index 0 lays items out along x and starts a new line along y. Index 1 swaps the two axes in
    * every placement formula on confirm.
    */
   private JComboBox layoutDirectionCombo = new JComboBox(new String[]{"横排纵列", "纵排横列"});
   /**
    * Index 0 makes the horizontal step positive. Index 1 makes it negative and first moves the
    * base x to the far end, so shapes run right to left.
    */
   private JComboBox orderCombo;
   /**
    * Read-only count of checked source rows. In the right-to-left, swapped-axis case it feeds the
    * base x calculation.
    */
   private JTextField objectCountField;
   /**
    * Items per line in default layout; it must parse as an integer when confirm runs. In row
    * layout it is disabled and shows the largest column number found among the selected rows.
    */
   private JTextField perRowField;
   private JTextField rowCountField;
   private JTextField layerCountField;
   private JTextField columnSpacingField;
   private JTextField rowSpacingField;
   private JCheckBox showBorderCheck;
   private JCheckBox boldCheck;
   private JCheckBox italicCheck;
   private JLabel fontLabel;
   private JLabel sizeLabel;
   private JLabel styleLabel;
   private JLabel horizontalAlignLabel;
   private JLabel verticalAlignLabel;
   private JLabel displayFormulaLabel;
   private JComboBox fontFamilyCombo;
   private JComboBox fontSizeCombo;
   private JComboBox horizontalAlignCombo;
   private JComboBox verticalAlignCombo;
   private JComboBox graphListCombo;
   private JComboBox metaTableCombo;
   private JTextArea displayTextArea;
   private JTextArea stockTextArea;
   private JTextArea dataFormulaArea;
   private JScrollPane displayTextScroll;
   private JScrollPane stockTextScroll;
   private JScrollPane dataFormulaScroll;
   private JButton displayTemplateButton;
   private JButton stockTemplateButton;
   private JButton dataTemplateButton;
   private JButton addConditionButton;
   private JButton deleteConditionButton;
   private JButton modifyConditionButton;
   private JButton selectAllButton;
   private JButton invertSelectionButton;
   private JCheckBox colorMarkCheck;
   private JCheckBox showPercentCheck;
   private JCheckBox enableFilterCheck;
   private JLabel percentFormulaLabel;
   private JLabel equalsLabel;
   private JLabel percentSignLabel;
   private JRadioButton openImageRadio;
   private JRadioButton openModuleRadio;
   private JRadioButton executeFormulaRadio;
   private JLabel layerNameLabel;
   private JLabel moduleLabel;
   private JLabel keyLabel;
   private JSpinner baseXSpinner;
   private JSpinner baseYSpinner;
   private JSpinner widthSpinner;
   private JSpinner heightSpinner;
   private JSpinner borderWidthSpinner;
   private JSpinner percentSpinner;
   /**
    * These colour fields stay null until a chooser returns a colour. A cancelled chooser sets the
    * field back to null while the swatch keeps the colour it had.
    */
   private Color borderColor;
   private Color fontColor;
   private Color percentColor;
   /**
    * Shapes drawn in the preview. Handlers clear it and add the current sample before repainting
    * previewCanvas.
    */
   Vector previewShapes;
   /**
    * Table keys kept in the same order as the metaTableCombo captions, so a combo index maps
    * directly to a key. Index 0 is the blank entry.
    */
   private Vector metaKeys;
   private ShapePanel previewCanvas;
   private JButton previousButton;
   private JButton okButton;
   private JButton cancelButton;
   /**
    * The preview sample. The style radios replace it with a new rectangle or circle; the other
    * handlers change its fields in place. On confirm, its stroke and border colour are copied to
    * every generated shape.
    */
   private BaseShape currentShape;
   /**
    * The shape being built in the current iteration of the confirm loop. It is overwritten for
    * each source row.
    */
   private BaseShape generatedShape;
   private BillMetaLinkedTable linkedMetaTables;
   private BillMetaData parentMetaData;
   private BatchCreateStep1Dialog previousDialog;
   private JTable sourceTable;
   /**
    * Row indices of the source table whose first column reads "true", in ascending order, as
    * Integer values.
    */
   private Vector selectedRows;
   private PlanDiagramPanel host;
   private String typeName;
   /**
    * Combo from the first step. Its index 0 to 5 selects which source column, 2 to 7, becomes each
    * shape's TAG.
    */
   private JComboBox tagSourceCombo;
   /**
    * Condition rows with the columns enabled, serial number, description, colour as an int RGB
    * value, and formula.
    */
   JTable conditionTable;
   /**
    * Mode values passed to ConditionEditDialog2 to tell adding a condition from editing the
    * selected one.
    */
   static int addMode = 0;
   private static int editMode = 1;

   /**
    * Builds the whole UI eagerly. It queries the database for graph names and reads table
    * metadata, and it counts the checked source rows. The source table must therefore be fully
    * populated before this dialog is constructed.
    */
   public BatchCreateStep2Dialog(Window owner, PlanDiagramPanel ext, JComboBox tagSourceCombo, BatchCreateStep1Dialog previousDialog, JTable sourceTable, String typeName) {
      super(owner);
      this.orderCombo = new JComboBox(new String[]{"从左向右", "从右向左"});
      this.objectCountField = new JTextField();
      this.perRowField = new JTextField();
      this.rowCountField = new JTextField();
      this.layerCountField = new JTextField();
      this.columnSpacingField = new JTextField();
      this.rowSpacingField = new JTextField();
      this.showBorderCheck = new JCheckBox("显示边框");
      this.boldCheck = new JCheckBox("粗体");
      this.italicCheck = new JCheckBox("斜体");
      this.fontLabel = new JLabel("字体");
      this.sizeLabel = new JLabel("大小");
      this.styleLabel = new JLabel("字形");
      this.horizontalAlignLabel = new JLabel("水平对齐");
      this.verticalAlignLabel = new JLabel("垂直对齐");
      this.displayFormulaLabel = new JLabel("显示文字公式");
      this.displayTextArea = new JTextArea();
      this.stockTextArea = new JTextArea();
      this.dataFormulaArea = new JTextArea();
      this.displayTextScroll = new JScrollPane();
      this.stockTextScroll = new JScrollPane();
      this.dataFormulaScroll = new JScrollPane();
      this.displayTemplateButton = new JButton("模板");
      this.stockTemplateButton = new JButton("模板");
      this.dataTemplateButton = new JButton("模板");
      this.addConditionButton = new JButton("添加");
      this.deleteConditionButton = new JButton("删除");
      this.modifyConditionButton = new JButton("修改");
      this.selectAllButton = new JButton("全选");
      this.invertSelectionButton = new JButton("反选");
      this.colorMarkCheck = new JCheckBox("颜色标识");
      this.showPercentCheck = new JCheckBox("显示百分比值");
      this.enableFilterCheck = new JCheckBox("启用过滤");
      this.percentFormulaLabel = new JLabel("百分比计算公式");
      this.equalsLabel = new JLabel("=");
      this.percentSignLabel = new JLabel("%");
      this.openImageRadio = new JRadioButton("打开图片");
      this.openModuleRadio = new JRadioButton("打开模块或表单");
      this.executeFormulaRadio = new JRadioButton("执行公式");
      this.layerNameLabel = new JLabel("图层名称");
      this.moduleLabel = new JLabel("模块");
      this.keyLabel = new JLabel("对应key");
      this.previewShapes = new Vector();
      this.metaKeys = new Vector();
      this.previewCanvas = new ShapePanel(this);
      this.previousButton = new JButton("上一步(B)");
      this.okButton = new JButton("确定(O)");
      this.cancelButton = new JButton("取消(C)");
      this.linkedMetaTables = new BillMetaLinkedTable();
      // Must exist before countSelectedRows runs during the layout tab setup, since that method
      // appends to it.
      this.selectedRows = new Vector();
      this.previousDialog = previousDialog;
      this.tagSourceCombo = tagSourceCombo;
      this.typeName = typeName;
      this.sourceTable = sourceTable;
      this.host = ext;
      this.setTitle("批量创建向导——第二步：");
      this.setModal(true);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres a 626 by 432 window: 313 and 216 are half of those sizes. On a 1920 by 1080 screen
      // the dialog lands at x 647, y 324.
      this.setBounds(screenSize.width / 2 - 313, screenSize.height / 2 - 216, 626, 432);
      this.setLayout(new BorderLayout());
      // Supplies the table list for the module combo further down. The constructor needs it before
      // the double-click tab is built.
      this.parentMetaData = this.linkedMetaTables.getParentMetaData();
      this.add(this.splitPane, "Center");
      this.splitPane.setDividerLocation(380);
      this.splitPane.setDividerSize(1);
      this.splitPane.setLeftComponent(this.tabbedPane);
      this.tabbedPane.setBorder(new TitledBorder(""));
      this.tabbedPane.setMinimumSize(new Dimension(380, 400));
      this.tabbedPane.addTab("基本属性", this.basicPanel);
      this.tabbedPane.addTab("定位", this.positionPanel);
      this.tabbedPane.addTab("文本样式", this.textStylePanel);
      this.tabbedPane.addTab("内容", this.contentPanel);
      this.tabbedPane.addTab("双击操作", this.doubleClickPanel);
      this.tabbedPane.addTab("背景色设定条件", this.backgroundPanel);
      // Tab switches reach stateChanged, which swaps the preview between the sample shape, an
      // illustration image and a hint text.
      this.tabbedPane.addChangeListener(this);
      this.basicPanel.setLayout(new BorderLayout());
      this.basicPanel.add(this.typePanel, "North");
      this.typePanel.setBorder(new TitledBorder("类型"));
      this.typePanel.setLayout(new BorderLayout());
      this.typePanel.add(this.typeInnerPanel, "West");
      this.typeInnerPanel.setLayout(new BorderLayout());
      this.typeInnerPanel.add(this.entityTypeLabel, "West");
      this.typeInnerPanel.add(this.entityTypeField, "Center");
      this.entityTypeField.setPreferredSize(new Dimension(100, 23));
      this.entityTypeField.setEnabled(false);
      this.entityTypeField.setText(typeName);
      this.basicPanel.add(this.styleContainerPanel, "Center");
      this.styleContainerPanel.setLayout(new BorderLayout());
      this.styleContainerPanel.add(this.stylePanel, "North");
      this.stylePanel.setBorder(new TitledBorder("样式"));
      // Absolute positioning: every child in this panel is placed with setBounds.
      this.stylePanel.setLayout(null);
      this.stylePanel.setPreferredSize(new Dimension(380, 150));
      this.stylePanel.add(this.graphTypeLabel);
      this.graphTypeLabel.setBounds(13, 20, 80, 25);
      this.styleGroup.add(this.quadrilateralRadio);
      this.styleGroup.add(this.circleRadio);
      this.stylePanel.add(this.quadrilateralRadio);
      this.quadrilateralRadio.setBounds(70, 20, 80, 25);
      this.quadrilateralRadio.setSelected(true);
      this.stylePanel.add(this.circleRadio);
      this.circleRadio.setBounds(150, 20, 80, 25);
      this.quadrilateralRadio.addActionListener(this);
      this.circleRadio.addActionListener(this);
      this.stylePanel.add(this.showBorderCheck);
      this.showBorderCheck.setBounds(10, 50, 100, 25);
      this.showBorderCheck.setSelected(true);
      this.showBorderCheck.addActionListener(this);
      this.stylePanel.add(this.borderWidthLabel);
      this.borderWidthLabel.setBounds(13, 80, 80, 25);
      // Border width defaults to 2 and is limited to 1 through 10. Changes arrive in stateChanged,
      // which rebuilds the sample's stroke.
      SpinnerNumberModel borderWidthModel = new SpinnerNumberModel(2, 1, 10, 1);
      this.borderWidthSpinner = new JSpinner(borderWidthModel);
      this.borderWidthSpinner.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
      this.stylePanel.add(this.borderWidthSpinner);
      this.borderWidthSpinner.setBounds(70, 80, 80, 23);
      this.borderWidthSpinner.addChangeListener(this);
      this.stylePanel.add(this.borderColorLabel);
      this.borderColorLabel.setBounds(13, 110, 80, 25);
      this.stylePanel.add(this.borderColorSwatch);
      this.borderColorSwatch.setBounds(70, 110, 50, 23);
      this.borderColorSwatch.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      this.borderColorSwatch.setBackground(Color.black);
      // Clicks on the swatch open a colour chooser in mouseClicked, but only while the show-border
      // box is ticked.
      this.borderColorSwatch.addMouseListener(this);
      this.positionPanel.setLayout(new BorderLayout());
      this.positionPanel.add(this.startPositionPanel, "North");
      this.startPositionPanel.setBorder(new TitledBorder("起始位置与默认尺寸"));
      this.startPositionPanel.setLayout(new GridLayout(2, 4, 0, 10));
      this.startPositionPanel.add(this.xCoordLabel);
      this.xCoordLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // Base x and y default to 10 and accept 0 through 10000. Confirm uses them as the origin of
      // every placement, and right-to-left ordering overwrites the base x value.
      SpinnerNumberModel baseXModel = new SpinnerNumberModel(10, 0, 10000, 1);
      this.baseXSpinner = new JSpinner(baseXModel);
      this.baseXSpinner.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
      this.startPositionPanel.add(this.baseXSpinner);
      this.startPositionPanel.add(this.yCoordLabel);
      this.yCoordLabel.setHorizontalAlignment(SwingConstants.CENTER);
      SpinnerNumberModel baseYModel = new SpinnerNumberModel(10, 0, 10000, 1);
      this.baseYSpinner = new JSpinner(baseYModel);
      this.baseYSpinner.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
      this.startPositionPanel.add(this.baseYSpinner);
      this.startPositionPanel.add(this.widthLabel);
      this.widthLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // Width and height default to 100 and apply both to the preview sample and to every
      // generated shape.
      SpinnerNumberModel widthModel = new SpinnerNumberModel(100, 0, 10000, 1);
      this.widthSpinner = new JSpinner(widthModel);
      this.startPositionPanel.add(this.widthSpinner);
      this.widthSpinner.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
      this.startPositionPanel.add(this.heightLabel);
      this.heightLabel.setHorizontalAlignment(SwingConstants.CENTER);
      SpinnerNumberModel heightModel = new SpinnerNumberModel(100, 0, 10000, 1);
      this.heightSpinner = new JSpinner(heightModel);
      this.heightSpinner.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
      this.startPositionPanel.add(this.heightSpinner);
      this.positionPanel.add(this.layoutPanel, "Center");
      this.layoutPanel.setBorder(new TitledBorder("排版"));
      // Absolute layout, because the layout radio handler moves the same fields to different
      // coordinates in each layout mode.
      this.layoutPanel.setLayout(null);
      this.layoutPanel.setPreferredSize(new Dimension(380, 210));
      this.layoutGroup.add(this.defaultLayoutRadio);
      this.layoutGroup.add(this.rowLayoutRadio);
      this.defaultLayoutRadio.setSelected(true);
      this.layoutPanel.add(this.defaultLayoutRadio);
      this.defaultLayoutRadio.setBounds(170, 50, 80, 25);
      this.defaultLayoutRadio.addActionListener(this);
      this.layoutPanel.add(this.rowLayoutRadio);
      this.rowLayoutRadio.setBounds(250, 50, 100, 25);
      this.rowLayoutRadio.addActionListener(this);
      this.layoutPanel.add(this.layoutModeLabel);
      this.layoutModeLabel.setBounds(10, 20, 80, 25);
      this.layoutPanel.add(this.layoutDirectionCombo);
      this.layoutDirectionCombo.setBounds(70, 20, 80, 25);
      JLabel orderLabel = new JLabel("排列方向");
      this.layoutPanel.add(orderLabel);
      orderLabel.setBounds(160, 20, 80, 25);
      this.layoutPanel.add(this.orderCombo);
      this.orderCombo.setBounds(210, 20, 80, 25);
      this.layoutPanel.add(this.objectCountLabel);
      this.layoutPanel.add(this.objectCountField);
      // countSelectedRows also fills selectedRows as a side effect. It runs once, here; a second
      // call would append duplicate indices.
      this.objectCountField.setText(this.countSelectedRows() + "");
      this.objectCountField.setEnabled(false);
      this.objectCountField.setHorizontalAlignment(SwingConstants.RIGHT);
      this.layoutPanel.add(this.layerCountLabel);
      this.layoutPanel.add(this.layerCountField);
      this.layerCountField.setHorizontalAlignment(SwingConstants.RIGHT);
      this.layoutPanel.add(this.perRowCountLabel);
      this.layoutPanel.add(this.perRowField);
      this.perRowField.setHorizontalAlignment(SwingConstants.RIGHT);
      this.perRowField.setBackground(Color.white);
      this.perRowField.setText("5");
      this.perRowField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
      this.layoutPanel.add(this.rowCountLabel);
      this.layoutPanel.add(this.rowCountField);
      this.rowCountField.setHorizontalAlignment(SwingConstants.RIGHT);
      this.layoutPanel.add(this.rowSpacingLabel);
      this.layoutPanel.add(this.rowSpacingField);
      this.rowSpacingField.setHorizontalAlignment(SwingConstants.RIGHT);
      this.rowSpacingField.setBackground(Color.white);
      this.rowSpacingField.setText("30");
      this.rowSpacingField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
      this.layoutPanel.add(this.columnSpacingLabel);
      this.layoutPanel.add(this.columnSpacingField);
      this.columnSpacingField.setHorizontalAlignment(SwingConstants.RIGHT);
      this.columnSpacingField.setBackground(Color.white);
      this.columnSpacingField.setText("30");
      this.columnSpacingField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
      // The row, column and layer layout can only be chosen when the entity type text is exactly
      // 储位. Every other type uses the default grid.
      if (typeName.equals("储位")) {
         this.rowLayoutRadio.setVisible(true);
      } else {
         this.rowLayoutRadio.setVisible(false);
      }

      // These starting bounds match what the default-layout branch of actionPerformed sets, so the
      // tab looks the same before and after that radio is clicked.
      this.objectCountLabel.setBounds(10, 50, 80, 25);
      this.objectCountField.setBounds(70, 50, 80, 23);
      this.layerCountLabel.setVisible(false);
      this.layerCountField.setVisible(false);
      this.perRowCountLabel.setBounds(10, 80, 80, 25);
      this.perRowField.setBounds(70, 80, 80, 23);
      this.rowCountLabel.setVisible(false);
      this.rowCountField.setVisible(false);
      this.rowSpacingLabel.setBounds(10, 120, 80, 25);
      this.rowSpacingField.setBounds(70, 120, 80, 23);
      this.columnSpacingLabel.setBounds(10, 150, 80, 25);
      this.columnSpacingField.setBounds(70, 150, 80, 23);
      this.textStylePanel.setLayout(new BorderLayout());
      this.textStylePanel.add(this.normalPanel, "North");
      this.normalPanel.setBorder(new TitledBorder("常规"));
      this.normalPanel.setLayout(new BorderLayout());
      this.normalPanel.add(this.normalWestPanel, "West");
      this.normalWestPanel.setLayout(new BorderLayout());
      this.normalWestPanel.add(this.normalLabelsPanel, "West");
      this.normalLabelsPanel.setLayout(new GridLayout(4, 1, 5, 5));
      this.normalLabelsPanel.add(this.fontLabel);
      this.normalLabelsPanel.add(this.sizeLabel);
      this.normalLabelsPanel.add(this.styleLabel);
      this.normalLabelsPanel.add(this.fontColorLabel);
      this.normalWestPanel.add(this.normalValuesPanel, "Center");
      this.normalValuesPanel.setLayout(new GridLayout(4, 1, 5, 5));
      GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
      String[] fontNames = e.getAvailableFontFamilyNames();
      this.fontFamilyCombo = new JComboBox(fontNames);
      this.normalValuesPanel.add(this.fontFamilyCombo);
      // If this family is not installed, the non-editable combo keeps its first entry selected.
      this.fontFamilyCombo.setSelectedItem("微软雅黑");
      this.fontFamilyCombo.addActionListener(this);
      // Item i is the string of i, so the selected index equals the point size. Handlers pass
      // getSelectedIndex straight to Font. For example, index 12 gives a 12-point font, and index
      // 0 gives size 0.
      String[] fontSizes = new String[63];

      for(int i = 0; i < 63; ++i) {
         fontSizes[i] = Integer.toString(i);
      }

      this.fontSizeCombo = new JComboBox(fontSizes);
      this.fontSizeCombo.setSelectedIndex(12);
      this.fontSizeCombo.addActionListener(this);
      this.normalValuesPanel.add(this.fontSizeCombo);
      this.fontStylePanel.setLayout(new GridLayout(1, 2));
      this.fontStylePanel.add(this.boldCheck);
      this.fontStylePanel.add(this.italicCheck);
      this.boldCheck.addActionListener(this);
      this.italicCheck.addActionListener(this);
      this.normalValuesPanel.add(this.fontStylePanel);
      this.fontColorPanel.setLayout(null);
      this.fontColorPanel.add(this.fontColorSwatch);
      this.fontColorSwatch.setBounds(10, 0, 60, 20);
      this.fontColorSwatch.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      this.fontColorSwatch.setBackground(Color.black);
      this.fontColorSwatch.addMouseListener(this);
      this.normalValuesPanel.add(this.fontColorPanel);
      this.textStylePanel.add(this.alignPanel, "Center");
      this.alignPanel.setLayout(new BorderLayout());
      this.alignPanel.add(this.alignTitlePanel, "North");
      this.alignTitlePanel.setLayout(new BorderLayout());
      this.alignTitlePanel.add(this.alignGridPanel, "West");
      this.alignGridPanel.setLayout(new GridLayout(2, 2, 10, 10));
      this.alignTitlePanel.setBorder(new TitledBorder("对齐方式"));
      this.alignGridPanel.add(this.horizontalAlignLabel);
      this.horizontalAlignCombo = new JComboBox();
      // The selected index of each alignment combo is stored directly in the shape's minX or minY
      // field, for example 0 for the first entry.
      this.horizontalAlignCombo.setModel(new DefaultComboBoxModel(new String[]{"居中", "居左", "居右", "左方", "右方"}));
      this.alignGridPanel.add(this.horizontalAlignCombo);
      this.horizontalAlignCombo.addActionListener(this);
      this.alignGridPanel.add(this.verticalAlignLabel);
      this.verticalAlignCombo = new JComboBox();
      this.verticalAlignCombo.setModel(new DefaultComboBoxModel(new String[]{"居中", "居顶", "居底", "上方", "下方"}));
      this.alignGridPanel.add(this.verticalAlignCombo);
      this.verticalAlignCombo.addActionListener(this);
      this.contentPanel.setLayout(new BorderLayout());
      this.contentPanel.add(this.displayTextPanel, "North");
      this.displayTextPanel.setBorder(new TitledBorder("显示文字"));
      this.displayTextPanel.setLayout(new BorderLayout());
      this.displayTextPanel.add(this.displayFormulaLabel, "West");
      this.displayTextPanel.add(this.displayTextScroll, "Center");
      this.displayTextScroll.setViewportView(this.displayTextArea);
      this.displayTextScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      this.displayTextScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      this.displayTextPanel.add(this.displayTemplateButton, "East");
      this.displayTemplateButton.addActionListener(this);
      this.contentPanel.add(this.stockDisplayPanel, "Center");
      this.stockDisplayPanel.setLayout(null);
      this.stockDisplayPanel.setBorder(new TitledBorder("库存显示"));
      this.stockDisplayPanel.add(this.colorMarkCheck);
      this.colorMarkCheck.addActionListener(this);
      this.colorMarkCheck.setBounds(10, 20, 80, 25);
      this.stockDisplayPanel.add(this.percentColorSwatch);
      this.percentColorSwatch.setBounds(100, 22, 60, 20);
      this.percentColorSwatch.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      // The percent swatch starts with a fixed RGB value parsed from hexadecimal. The confirm step
      // copies that swatch colour to each shape's textColor.
      Color percentColorSample = new Color(Integer.parseInt("6ea8cd", 16));
      this.percentColorSwatch.setBackground(percentColorSample);
      this.percentColorSwatch.addMouseListener(this);
      this.stockDisplayPanel.add(this.showPercentCheck);
      this.showPercentCheck.addActionListener(this);
      this.showPercentCheck.setBounds(10, 50, 150, 25);
      this.stockDisplayPanel.add(this.percentFormulaLabel);
      this.percentFormulaLabel.setBounds(10, 80, 100, 25);
      this.stockDisplayPanel.add(this.stockTemplateButton);
      this.stockTemplateButton.setBounds(230, 80, 60, 22);
      this.stockTemplateButton.addActionListener(this);
      this.stockDisplayPanel.add(this.stockTextScroll);
      this.stockTextScroll.setBounds(10, 110, 280, 120);
      this.stockTextScroll.setViewportView(this.stockTextArea);
      this.stockTextScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      this.stockTextArea.setLineWrap(true);
      this.stockDisplayPanel.add(this.equalsLabel);
      this.equalsLabel.setBounds(230, 160, 0, 0);
      this.stockDisplayPanel.add(this.percentSignLabel);
      SpinnerNumberModel percentModel = new SpinnerNumberModel(50, 0, 100, 1);
      this.percentSpinner = new JSpinner(percentModel);
      this.percentSpinner.addChangeListener(this);
      this.stockDisplayPanel.add(this.percentSpinner);
      this.percentSpinner.setBounds(238, 165, 0, 0);
      this.stockDisplayPanel.add(this.percentSignLabel);
      this.percentSignLabel.setBounds(278, 160, 0, 0);
      this.doubleClickPanel.setLayout(null);
      this.doubleClickPanel.add(this.openImageRadio);
      this.sourceGroup.add(this.openImageRadio);
      this.openImageRadio.setSelected(true);
      this.openImageRadio.setBounds(10, 10, 100, 25);
      this.openImageRadio.addActionListener(this);
      this.doubleClickPanel.add(this.layerNameLabel);
      this.layerNameLabel.setBounds(50, 40, 80, 25);
      Vector graphNameVector = new Vector();
      graphNameVector.add("");

      // The first combo entry is left blank. If the query throws SQLException, the stack trace is
      // printed and the combo holds only that blank entry.
      BKRowSet rowSet;
      try {
         rowSet = BillMidLib.MBillContext_DBQuery("select gname,gcode from PLAN_GRAPHLIST order by gcode", GeometryUtil.env);

         for(rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
            graphNameVector.add(rowSet.bkGetString("gname"));
         }
      } catch (SQLException ex) {
         ex.printStackTrace();
      }

      String[] graphNames = new String[graphNameVector.size()];

      for(int i = 0; i < graphNameVector.size(); ++i) {
         graphNames[i] = graphNameVector.get(i).toString();
      }

      this.graphListCombo = new JComboBox(graphNames);
      this.doubleClickPanel.add(this.graphListCombo);
      this.graphListCombo.setBounds(110, 40, 180, 25);
      this.doubleClickPanel.add(this.openModuleRadio);
      this.sourceGroup.add(this.openModuleRadio);
      this.openModuleRadio.addActionListener(this);
      this.openModuleRadio.setBounds(10, 70, 150, 25);
      this.doubleClickPanel.add(this.moduleLabel);
      this.moduleLabel.setBounds(60, 100, 50, 25);
      Vector metaTableCaptionVector = new Vector();
      metaTableCaptionVector.add("");
      // The blank key pairs with the blank caption, keeping metaKeys and the combo items aligned
      // by index.
      this.metaKeys.add("");

      int l;
      // Only tables whose type prints as Dictionary, Bill or View are offered. The caption and key
      // are added together so both lists keep one entry per offered table.
      for(l = 0; l < this.parentMetaData.MetaTables.Count(); ++l) {
         if (this.parentMetaData.MetaTables.Item(l).TableType.toString().equals("Dictionary") || this.parentMetaData.MetaTables.Item(l).TableType.toString().equals("Bill") || this.parentMetaData.MetaTables.Item(l).TableType.toString().equals("View")) {
            metaTableCaptionVector.add(this.parentMetaData.MetaTables.Item(l).Caption);
            this.metaKeys.add(this.parentMetaData.MetaTables.Item(l).Key);
         }
      }

      String[] metaCaptions = new String[metaTableCaptionVector.size()];

      for(l = 0; l < metaTableCaptionVector.size(); ++l) {
         metaCaptions[l] = metaTableCaptionVector.get(l).toString();
      }

      this.metaTableCombo = new JComboBox(metaCaptions);
      this.doubleClickPanel.add(this.metaTableCombo);
      this.metaTableCombo.setBounds(110, 100, 180, 25);
      // Item events refresh keyField from metaKeys; action events from this combo are not handled.
      this.metaTableCombo.addItemListener(this);
      this.doubleClickPanel.add(this.keyLabel);
      this.keyLabel.setBounds(60, 130, 50, 25);
      this.doubleClickPanel.add(this.keyField);
      this.keyField.setBounds(110, 130, 180, 25);
      this.keyField.setEnabled(false);
      this.doubleClickPanel.add(this.executeFormulaRadio);
      this.executeFormulaRadio.setBounds(10, 160, 80, 25);
      this.sourceGroup.add(this.executeFormulaRadio);
      this.executeFormulaRadio.addActionListener(this);
      this.doubleClickPanel.add(this.dataTemplateButton);
      this.dataTemplateButton.setBounds(230, 160, 60, 22);
      this.dataTemplateButton.addActionListener(this);
      this.doubleClickPanel.add(this.dataFormulaScroll);
      this.dataFormulaScroll.setBounds(50, 190, 240, 100);
      this.dataFormulaScroll.setViewportView(this.dataFormulaArea);
      this.dataFormulaArea.setLineWrap(true);
      this.dataFormulaScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      // The starting enabled states match the open-image branch of actionPerformed, which is the
      // radio selected by default.
      this.graphListCombo.setEnabled(true);
      this.metaTableCombo.setEnabled(false);
      this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      this.dataTemplateButton.setEnabled(false);
      this.dataFormulaArea.setEnabled(false);
      this.dataFormulaArea.setBackground(this.splitPane.getBackground());
      this.dataFormulaScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
      this.backgroundPanel.setLayout(new BorderLayout());
      JPanel conditionButtonBar = new JPanel();
      conditionButtonBar.setLayout(new BorderLayout());
      this.backgroundPanel.add(conditionButtonBar, "North");
      conditionButtonBar.setBorder(new TitledBorder(""));
      conditionButtonBar.add(this.enableFilterCheck, "West");
      // Filtering starts enabled. On confirm, this box sets each shape's flagF, and only flagged
      // shapes evaluate the conditions.
      this.enableFilterCheck.setSelected(true);
      this.enableFilterCheck.addActionListener(this);
      JScrollPane conditionScroll = new JScrollPane();
      this.conditionTable = new FirstColumnEditableTable2(this);
      String[] columnNames = new String[]{"启用", "序号", "条件描述", "颜色", "条件"};
      // A null data array gives an empty model with the five named columns, which configureTable
      // looks up by name.
      DefaultTableModel conditionTableModel = new DefaultTableModel((Object[][])null, columnNames);
      this.conditionTable.setModel(conditionTableModel);
      this.conditionTable.setRowSelectionAllowed(false);
      // Must run after setModel, because configureTable finds columns by their header names in the
      // current model.
      this.configureTable(this.conditionTable);
      conditionScroll.setViewportView(this.conditionTable);
      this.backgroundPanel.add(conditionScroll, "Center");
      JPanel conditionButtonPanel = new JPanel();
      conditionButtonPanel.setBorder(new TitledBorder(""));
      conditionButtonPanel.setLayout(new BorderLayout());
      JPanel editButtonGroup = new JPanel();
      editButtonGroup.setLayout(new GridLayout(1, 3, 5, 5));
      conditionButtonPanel.add(editButtonGroup, "West");
      this.addConditionButton.addActionListener(this);
      editButtonGroup.add(this.addConditionButton);
      this.deleteConditionButton.addActionListener(this);
      editButtonGroup.add(this.deleteConditionButton);
      this.modifyConditionButton.addActionListener(this);
      editButtonGroup.add(this.modifyConditionButton);
      JPanel selectionButtonGroup = new JPanel();
      selectionButtonGroup.setLayout(new GridLayout(1, 2, 5, 5));
      conditionButtonPanel.add(selectionButtonGroup, "East");
      this.selectAllButton.addActionListener(this);
      selectionButtonGroup.add(this.selectAllButton);
      this.invertSelectionButton.addActionListener(this);
      selectionButtonGroup.add(this.invertSelectionButton);
      this.backgroundPanel.add(conditionButtonPanel, "South");
      this.splitPane.setRightComponent(this.previewPanel);
      this.previewPanel.setLayout(new BorderLayout());
      this.previewPanel.setBorder(new TitledBorder("辅助说明或预览"));
      this.previewPanel.add(this.previewCanvas, "Center");
      this.previewCanvas.setMaximumSize(new Dimension(296, 400));
      this.previewCanvas.setMinimumSize(new Dimension(296, 400));
      this.previewCanvas.setBackground(Color.white);
      this.previewCanvas.setBorder(new TitledBorder(""));
      // Centred in the preview: with width and height 100, x is 133 minus 50, giving 83, and y is
      // 164 minus 50, giving 114. The handlers recompute the same centring whenever the style
      // changes.
      this.currentShape = new RectShape(Color.black, Color.white, Color.black, new BasicStroke(2.0F), 83, 114, 100, 100);
      this.currentShape.setText("四边形");
      this.previewShapes.add(this.currentShape);
      this.previewCanvas.repaint();
      this.add(this.buttonBarPanel, "South");
      this.buttonBarPanel.setBorder(new TitledBorder(""));
      this.buttonBarPanel.setLayout(new BorderLayout());
      this.buttonBarPanel.add(this.buttonPanel, "East");
      this.buttonPanel.setLayout(new GridLayout(1, 3, 15, 15));
      this.buttonPanel.add(this.previousButton);
      this.previousButton.setMnemonic('B');
      this.buttonPanel.add(this.okButton);
      this.okButton.setMnemonic('O');
      this.buttonPanel.add(this.cancelButton);
      this.cancelButton.setMnemonic('C');
      this.previousButton.addActionListener(this);
      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);
   }

   /**
    * Styles a condition table. It needs columns named 启用 and 序号 and at least five columns;
    * getColumn throws IllegalArgumentException for a missing name. It is called after every model
    * replacement, since a new model rebuilds the columns and drops their renderers and widths.
    */
   final void configureTable(JTable table) {
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.setBackground(Color.white);
      DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer();
      headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
      DefaultTableCellRenderer centerRenderer;
      (centerRenderer = new DefaultTableCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
      table.getTableHeader().setReorderingAllowed(false);
      TableColumn column;
      (column = table.getColumn("序号")).setCellRenderer(centerRenderer);
      JCheckBox checkbox;
      (checkbox = new JCheckBox()).setHorizontalAlignment(SwingConstants.CENTER);
      (column = table.getColumn("启用")).setCellEditor(new DefaultCellEditor(checkbox));
      column.setCellRenderer(new CheckBoxCellRenderer5(this, (byte)0));
      // Widths are set by position, so column order 0 to 4 must stay as built. Auto-resize is off,
      // so these widths are kept as set.
      table.getColumnModel().getColumn(0).setPreferredWidth(40);
      table.getColumnModel().getColumn(1).setPreferredWidth(40);
      table.getColumnModel().getColumn(2).setPreferredWidth(120);
      table.getColumnModel().getColumn(3).setPreferredWidth(40);
      table.getColumnModel().getColumn(4).setPreferredWidth(120);
      int columnCount = table.getColumnModel().getColumnCount();

      // The loop starts at 1, so column 0 keeps its check-box renderer. It also replaces the
      // centred renderer set on 序号 with a SelectedRowRenderer.
      for(int i = 1; i < columnCount; ++i) {
         column = table.getColumnModel().getColumn(i);
         SelectedRowRenderer rowRenderer = new SelectedRowRenderer(this, (byte)0);
         column.setCellRenderer(rowRenderer);
      }

   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Enables or disables the condition table and all five of its buttons together.
      if (e.getSource() == this.enableFilterCheck) {
         if (this.enableFilterCheck.isSelected()) {
            this.conditionTable.setEnabled(true);
            this.addConditionButton.setEnabled(true);
            this.deleteConditionButton.setEnabled(true);
            this.modifyConditionButton.setEnabled(true);
            this.selectAllButton.setEnabled(true);
            this.invertSelectionButton.setEnabled(true);
         } else {
            this.conditionTable.setEnabled(false);
            this.addConditionButton.setEnabled(false);
            this.deleteConditionButton.setEnabled(false);
            this.modifyConditionButton.setEnabled(false);
            this.selectAllButton.setEnabled(false);
            this.invertSelectionButton.setEnabled(false);
         }
      }

      if (e.getSource() == this.addConditionButton) {
         ConditionEditDialog2 addConditionDialog = new ConditionEditDialog2(this, this, "新增条件", addMode);
         addConditionDialog.setVisible(true);
      }

      Object[][] newTableData;
      int currentRow;
      // Rebuilds the condition rows without the selected one and renumbers the serial column to
      // zero-based positions. For example, with four rows and row 1 selected, old rows 0, 2 and 3
      // become rows 0, 1 and 2 with serials 0, 1 and 2. With one row or none, the new data is
      // null, so the table ends up empty.
      if (e.getSource() == this.deleteConditionButton) {
         newTableData = null;
         if (this.conditionTable.getModel().getRowCount() > 1) {
            newTableData = new Object[this.conditionTable.getModel().getRowCount() - 1][5];

            for(currentRow = 0; currentRow < this.conditionTable.getModel().getRowCount(); ++currentRow) {
               for(int col = 0; col < 5; ++col) {
                  if (currentRow < this.conditionTable.getSelectedRow()) {
                     if (col == 1) {
                        newTableData[currentRow][col] = currentRow;
                     } else {
                        newTableData[currentRow][col] = this.conditionTable.getValueAt(currentRow, col);
                     }
                  } else if (currentRow > this.conditionTable.getSelectedRow()) {
                     if (col == 1) {
                        newTableData[currentRow - 1][col] = currentRow - 1;
                     } else {
                        newTableData[currentRow - 1][col] = this.conditionTable.getValueAt(currentRow, col);
                     }
                  }
               }
            }
         }

         // A fresh model replaces the old one, so configureTable must run again to restore the
         // renderers, editor and widths.
         DefaultTableModel dtm = new DefaultTableModel(newTableData, new String[]{"启用", "序号", "条件描述", "颜色", "条件"});
         this.conditionTable.setModel(dtm);
         this.configureTable(this.conditionTable);
         this.conditionTable.repaint();
      }

      // Opens the edit dialog only when a row is selected, and loads that row's values into it
      // first.
      if (e.getSource() == this.modifyConditionButton && this.conditionTable.getSelectedRow() >= 0) {
         ConditionEditDialog2 modifyConditionDialog = new ConditionEditDialog2(this, this, "修改选中条件", editMode);
         modifyConditionDialog.loadRow(this.conditionTable.getSelectedRow());
         modifyConditionDialog.setVisible(true);
      }

      if (e.getSource() == this.selectAllButton) {
         for(currentRow = 0; currentRow < this.conditionTable.getRowCount(); ++currentRow) {
            this.conditionTable.setValueAt(true, currentRow, 0);
         }
      }

      // Flips each enabled flag by parsing its string form. Any value other than "true", ignoring
      // case, counts as false and becomes true.
      if (e.getSource() == this.invertSelectionButton) {
         for(currentRow = 0; currentRow < this.conditionTable.getRowCount(); ++currentRow) {
            if (Boolean.parseBoolean(this.conditionTable.getValueAt(currentRow, 0).toString())) {
               this.conditionTable.setValueAt(false, currentRow, 0);
            } else {
               this.conditionTable.setValueAt(true, currentRow, 0);
            }
         }
      }

      // Rebuilds the sample from the current swatches, border width, size, stock options and font.
      // Switching style keeps all those settings, and the new shape is centred with the same 133,
      // 164 arithmetic used at construction.
      if (e.getSource() == this.quadrilateralRadio || e.getSource() == this.circleRadio) {
         if (this.quadrilateralRadio.isSelected()) {
            this.previewShapes.clear();
            this.currentShape = new RectShape(this.borderColorSwatch.getBackground(), Color.white, this.fontColorSwatch.getBackground(), new BasicStroke((float)(Integer)this.borderWidthSpinner.getValue()), 133 - (Integer)this.widthSpinner.getValue() / 2, 164 - (Integer)this.heightSpinner.getValue() / 2, (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
            if (this.colorMarkCheck.isSelected()) {
               this.currentShape.hideWithMode(true, (Integer)this.percentSpinner.getValue());
               this.currentShape.textColor = this.percentColorSwatch.getBackground();
            }

            if (this.showPercentCheck.isSelected()) {
               this.currentShape.setDescription((Integer)this.percentSpinner.getValue() + "%");
            }

            // Exactly one of these four tests matches, so the font style ends as bold, italic,
            // both or plain to match the two boxes.
            if (this.boldCheck.isSelected() && this.italicCheck.isSelected()) {
               this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), Font.BOLD | Font.ITALIC, this.fontSizeCombo.getSelectedIndex());
            }

            if (!this.boldCheck.isSelected() && this.italicCheck.isSelected()) {
               this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), Font.ITALIC, this.fontSizeCombo.getSelectedIndex());
            }

            if (this.boldCheck.isSelected() && !this.italicCheck.isSelected()) {
               this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), Font.BOLD, this.fontSizeCombo.getSelectedIndex());
            }

            if (!this.boldCheck.isSelected() && !this.italicCheck.isSelected()) {
               this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), Font.PLAIN, this.fontSizeCombo.getSelectedIndex());
            }

            this.currentShape.setText("四边形");
            this.previewShapes.add(this.currentShape);
            this.previewCanvas.repaint();
         }

         if (this.circleRadio.isSelected()) {
            this.previewShapes.clear();
            this.currentShape = new CircleShape(this.borderColorSwatch.getBackground(), Color.white, this.fontColorSwatch.getBackground(), new BasicStroke((float)(Integer)this.borderWidthSpinner.getValue()), 133 - (Integer)this.widthSpinner.getValue() / 2, 164 - (Integer)this.heightSpinner.getValue() / 2, (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
            this.currentShape.setText("圆形");
            if (this.colorMarkCheck.isSelected()) {
               this.currentShape.hideWithMode(true, (Integer)this.percentSpinner.getValue());
               this.currentShape.textColor = this.percentColorSwatch.getBackground();
            }

            if (this.showPercentCheck.isSelected()) {
               this.currentShape.setDescription((Integer)this.percentSpinner.getValue() + "%");
            }

            if (this.boldCheck.isSelected() && this.italicCheck.isSelected()) {
               this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), Font.BOLD | Font.ITALIC, this.fontSizeCombo.getSelectedIndex());
            }

            if (!this.boldCheck.isSelected() && this.italicCheck.isSelected()) {
               this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), Font.ITALIC, this.fontSizeCombo.getSelectedIndex());
            }

            if (this.boldCheck.isSelected() && !this.italicCheck.isSelected()) {
               this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), Font.BOLD, this.fontSizeCombo.getSelectedIndex());
            }

            if (!this.boldCheck.isSelected() && !this.italicCheck.isSelected()) {
               this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), Font.PLAIN, this.fontSizeCombo.getSelectedIndex());
            }

            this.previewShapes.add(this.currentShape);
            this.previewCanvas.repaint();
         }
      }

      // Turning the border off paints it in the fill colour. Turning it back on uses the last
      // chooser colour, or black when borderColor is null.
      if (e.getSource() == this.showBorderCheck) {
         if (!this.showBorderCheck.isSelected()) {
            this.currentShape.borderColor = this.currentShape.fillColor;
            this.previewCanvas.repaint();
         } else if (this.borderColor != null) {
            this.currentShape.borderColor = this.borderColor;
            this.previewCanvas.repaint();
         } else {
            this.currentShape.borderColor = Color.black;
            this.previewCanvas.repaint();
         }
      }

      // Moves the layout fields to the positions for the chosen mode and replaces the preview with
      // an illustration image. Row layout also shows the direction, layer and row fields.
      if (e.getSource() == this.defaultLayoutRadio || e.getSource() == this.rowLayoutRadio) {
         if (this.defaultLayoutRadio.isSelected()) {
            this.layoutModeLabel.setVisible(false);
            this.layoutDirectionCombo.setVisible(false);
            this.objectCountLabel.setBounds(10, 50, 80, 25);
            this.objectCountField.setBounds(70, 50, 80, 23);
            this.layerCountLabel.setVisible(false);
            this.layerCountField.setVisible(false);
            this.perRowCountLabel.setBounds(10, 80, 80, 25);
            this.perRowCountLabel.setText("每排列数");
            this.perRowField.setBounds(70, 80, 80, 23);
            this.rowCountLabel.setVisible(false);
            this.rowCountField.setVisible(false);
            this.rowSpacingLabel.setBounds(10, 120, 80, 25);
            this.rowSpacingField.setBounds(70, 120, 80, 23);
            this.columnSpacingLabel.setBounds(10, 150, 80, 25);
            this.columnSpacingField.setBounds(70, 150, 80, 23);
            // Returning to default layout resets column spacing to 30 and items per line to 5,
            // discarding the maxima that row layout wrote.
            this.columnSpacingField.setEnabled(true);
            this.columnSpacingField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.columnSpacingField.setBackground(Color.white);
            this.columnSpacingField.setText("30");
            this.perRowField.setEnabled(true);
            this.perRowField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.perRowField.setBackground(Color.white);
            this.perRowField.setText("5");
            this.previewCanvas.removeAll();
            this.previewShapes.removeAllElements();
            this.previewCanvas.setLayout(new BorderLayout());
            ImageIcon layoutIcon = ImageLoader.getResourceImage("BatchSet_moren.png");
            JLabel layoutImage = new JLabel(layoutIcon);
            this.previewCanvas.add(layoutImage, "Center");
            this.previewCanvas.repaint();
         } else if (this.rowLayoutRadio.isSelected()) {
            this.layoutModeLabel.setVisible(true);
            this.layoutDirectionCombo.setVisible(true);
            this.layerCountLabel.setVisible(true);
            this.layerCountField.setVisible(true);
            this.rowCountLabel.setVisible(true);
            this.rowCountField.setVisible(true);
            this.layoutModeLabel.setBounds(10, 50, 80, 25);
            this.layoutDirectionCombo.setBounds(70, 50, 80, 23);
            this.objectCountLabel.setBounds(10, 90, 80, 25);
            this.objectCountField.setBounds(70, 90, 80, 23);
            this.layerCountLabel.setBounds(170, 90, 80, 25);
            this.layerCountField.setBounds(210, 90, 80, 23);
            this.perRowCountLabel.setBounds(10, 120, 80, 25);
            this.perRowCountLabel.setText("列数");
            this.perRowField.setBounds(70, 120, 80, 23);
            this.rowCountLabel.setBounds(170, 120, 80, 25);
            this.rowCountField.setBounds(210, 120, 80, 23);
            this.rowSpacingLabel.setBounds(10, 160, 80, 25);
            this.rowSpacingField.setBounds(70, 160, 80, 23);
            this.columnSpacingLabel.setBounds(10, 190, 80, 25);
            this.columnSpacingField.setBounds(70, 190, 80, 23);
            this.columnSpacingField.setEnabled(false);
            this.columnSpacingField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.columnSpacingField.setBackground(this.splitPane.getBackground());
            // Row layout fixes column spacing at 0. Per-line, row and layer counts are filled from
            // the data below and are not editable.
            this.columnSpacingField.setText("0");
            this.perRowField.setEnabled(false);
            this.perRowField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.perRowField.setBackground(this.splitPane.getBackground());
            this.rowCountField.setEnabled(false);
            this.layerCountField.setEnabled(false);
            this.previewCanvas.removeAll();
            this.previewShapes.removeAllElements();
            this.previewCanvas.setLayout(new BorderLayout());
            ImageIcon layoutIcon = ImageLoader.getResourceImage("BatchSet_pailieceng.png");
            JLabel layoutImage = new JLabel(layoutIcon);
            this.previewCanvas.add(layoutImage, "Center");
            this.previewCanvas.repaint();
            // Finds the largest row, column and layer values among the selected rows, reading
            // source columns 6, 7 and 8. Each value must parse as an integer. For example, rows
            // with row values 1, 3 and 2 give 3 in the row count field.
            int perRowTemp = 0;
            int rowTemp = 0;
            int layerTemp = 0;

            for(int i = 0; i < this.selectedRows.size(); ++i) {
               if (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(i), 6).toString()) > rowTemp) {
                  rowTemp = Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(i), 6).toString());
               }

               if (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(i), 7).toString()) > perRowTemp) {
                  perRowTemp = Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(i), 7).toString());
               }

               if (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(i), 8).toString()) > layerTemp) {
                  layerTemp = Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(i), 8).toString());
               }
            }

            this.rowCountField.setText(rowTemp + "");
            this.perRowField.setText(perRowTemp + "");
            this.layerCountField.setText(layerTemp + "");
         }
      }

      // Keeps the current style and size and changes only the family.
      if (e.getSource() == this.fontFamilyCombo) {
         this.currentShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), this.currentShape.font.getStyle(), this.currentShape.font.getSize());
         this.previewCanvas.repaint();
      }

      // The size is the combo index, since each item's text equals its index.
      if (e.getSource() == this.fontSizeCombo) {
         this.currentShape.font = new Font(this.currentShape.font.getFamily(), this.currentShape.font.getStyle(), this.fontSizeCombo.getSelectedIndex());
         this.previewCanvas.repaint();
      }

      // The later tests override the earlier ones. When both boxes are ticked, the third test
      // leaves BOLD|ITALIC, and when neither is ticked the last test leaves PLAIN.
      if (e.getSource() == this.boldCheck || e.getSource() == this.italicCheck) {
         if (this.boldCheck.isSelected()) {
            this.currentShape.font = new Font(this.currentShape.font.getFamily(), Font.BOLD, this.currentShape.font.getSize());
            this.previewCanvas.repaint();
         }

         if (this.italicCheck.isSelected()) {
            this.currentShape.font = new Font(this.currentShape.font.getFamily(), Font.ITALIC, this.currentShape.font.getSize());
            this.previewCanvas.repaint();
         }

         if (this.boldCheck.isSelected() && this.italicCheck.isSelected()) {
            this.currentShape.font = new Font(this.currentShape.font.getFamily(), Font.BOLD | Font.ITALIC, this.currentShape.font.getSize());
            this.previewCanvas.repaint();
         }

         if (!this.boldCheck.isSelected() && !this.italicCheck.isSelected()) {
            this.currentShape.font = new Font(this.currentShape.font.getFamily(), Font.PLAIN, this.currentShape.font.getSize());
            this.previewCanvas.repaint();
         }
      }

      if (e.getSource() == this.horizontalAlignCombo) {
         this.currentShape.minX = this.horizontalAlignCombo.getSelectedIndex();
         this.previewCanvas.repaint();
      }

      if (e.getSource() == this.verticalAlignCombo) {
         this.currentShape.minY = this.verticalAlignCombo.getSelectedIndex();
         this.previewCanvas.repaint();
      }

      // Each template button opens a CyclostyleDialog bound to its own text area, with mode 1 for
      // display text, 0 for the stock percent formula and 2 for the double-click formula.
      if (e.getSource() == this.displayTemplateButton) {
         CyclostyleDialog displayTemplateDialog = new CyclostyleDialog(this, null, this.displayTextArea, 1);
         displayTemplateDialog.setVisible(true);
      }

      if (e.getSource() == this.stockTemplateButton) {
         CyclostyleDialog stockTemplateDialog = new CyclostyleDialog(this, null, this.stockTextArea, 0);
         stockTemplateDialog.setVisible(true);
      }

      if (e.getSource() == this.dataTemplateButton) {
         CyclostyleDialog dataTemplateDialog = new CyclostyleDialog(this, null, this.dataFormulaArea, 2);
         dataTemplateDialog.setVisible(true);
      }

      // The stock formula area, template button and percent spinner are usable whenever either box
      // is ticked. Colour marking calls hideWithMode with the spinner value and sets the percent
      // colour; showing the percent writes a description such as 50%.
      if (e.getSource() == this.colorMarkCheck || e.getSource() == this.showPercentCheck) {
         if (this.colorMarkCheck.isSelected() && this.showPercentCheck.isSelected()) {
            this.stockTextArea.setEnabled(true);
            this.stockTextScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.stockTemplateButton.setEnabled(true);
            this.percentSpinner.setEnabled(true);
            this.currentShape.hideWithMode(true, (Integer)this.percentSpinner.getValue());
            this.currentShape.setDescription(this.percentSpinner.getValue() + "%");
            // The last chosen percent colour wins. Otherwise the swatch's current colour is used,
            // which is the initial colour when nothing has been chosen yet.
            if (this.percentColor != null) {
               this.currentShape.textColor = this.percentColor;
            } else {
               this.currentShape.textColor = this.percentColorSwatch.getBackground();
            }
         } else if (this.colorMarkCheck.isSelected() && !this.showPercentCheck.isSelected()) {
            this.stockTextArea.setEnabled(true);
            this.stockTextScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.stockTemplateButton.setEnabled(true);
            this.percentSpinner.setEnabled(true);
            this.currentShape.hideWithMode(true, (Integer)this.percentSpinner.getValue());
            this.currentShape.setDescription("");
            if (this.percentColor != null) {
               this.currentShape.textColor = this.percentColor;
            } else {
               this.currentShape.textColor = this.percentColorSwatch.getBackground();
            }
         } else if (!this.colorMarkCheck.isSelected() && this.showPercentCheck.isSelected()) {
            this.stockTextArea.setEnabled(true);
            this.stockTextScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.stockTemplateButton.setEnabled(true);
            this.percentSpinner.setEnabled(true);
            this.currentShape.unhide(false);
            this.currentShape.setDescription(this.percentSpinner.getValue() + "%");
         } else {
            this.stockTextArea.setEnabled(false);
            this.stockTextScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.stockTemplateButton.setEnabled(false);
            this.percentSpinner.setEnabled(false);
            this.currentShape.unhide(false);
            this.currentShape.setDescription("");
         }

         this.previewCanvas.repaint();
      }

      // Enables only the inputs of the chosen action. Leaving an action resets its input: the
      // table combo returns to the blank entry, the graph combo returns to blank, or the formula
      // text is cleared.
      if (e.getSource() == this.openImageRadio || e.getSource() == this.openModuleRadio || e.getSource() == this.executeFormulaRadio) {
         if (this.openImageRadio.isSelected()) {
            this.openImageRadio.setSelected(true);
            this.graphListCombo.setEnabled(true);
            this.metaTableCombo.setEnabled(false);
            this.metaTableCombo.setSelectedIndex(0);
            this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.dataTemplateButton.setEnabled(false);
            this.dataFormulaArea.setEnabled(false);
            this.dataFormulaScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.dataFormulaArea.setBackground(this.splitPane.getBackground());
            this.dataFormulaArea.setText("");
         } else if (this.openModuleRadio.isSelected()) {
            this.openModuleRadio.setSelected(true);
            this.graphListCombo.setEnabled(false);
            this.graphListCombo.setSelectedIndex(0);
            this.metaTableCombo.setEnabled(true);
            this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.dataTemplateButton.setEnabled(false);
            this.dataFormulaArea.setEnabled(false);
            this.dataFormulaScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.dataFormulaArea.setBackground(this.splitPane.getBackground());
            this.dataFormulaArea.setText("");
         } else if (this.executeFormulaRadio.isSelected()) {
            this.graphListCombo.setEnabled(false);
            this.metaTableCombo.setEnabled(false);
            this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.dataTemplateButton.setEnabled(true);
            this.dataFormulaArea.setEnabled(true);
            this.dataFormulaScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.dataFormulaArea.setBackground(Color.white);
         }
      }

      // Hides this dialog and shows the first step again. This dialog is not disposed, so its
      // settings remain if the user comes back.
      if (e.getSource() == this.previousButton) {
         this.setVisible(false);
         this.previousDialog.setVisible(true);
      }

      if (e.getSource() == this.okButton) {
         // Shapes are appended directly to the host's shape list, so they appear on the next host
         // repaint without any other call.
         ArrayList shapes = this.host.getShapes();
         int column = 0;
         int row = 0;

         // One shape per selected source row. In row layout, a row with an empty row, column or
         // layer value shows a message and is skipped with continue, so later settings are not
         // applied to the previous shape.
         for(currentRow = 0; currentRow < this.selectedRows.size(); ++currentRow) {
            if (this.defaultLayoutRadio.isSelected()) {
               // rowLayoutType multiplies the horizontal step: 1 places shapes left to right, and
               // -1 places them right to left from a recomputed base x.
               int rowLayoutType = 0;
               if (this.orderCombo.getSelectedIndex() == 0) {
                  rowLayoutType = 1;
               } else if (this.orderCombo.getSelectedIndex() == 1) {
                  // Right-to-left base x for horizontal lines: (perLine minus 1) times width, plus
                  // perLine times spacing. With 5 per line, width 100 and spacing 30, that is 400
                  // plus 150, giving 550. The base x spinner is overwritten and keeps this value
                  // afterwards.
                  if (this.layoutDirectionCombo.getSelectedIndex() == 0) {
                     this.baseXSpinner.setValue((Integer.parseInt(this.perRowField.getText()) - 1) * (Integer)this.widthSpinner.getValue() + Integer.parseInt(this.perRowField.getText()) * Integer.parseInt(this.columnSpacingField.getText()));
                  } else if (this.layoutDirectionCombo.getSelectedIndex() == 1) {
                     // For the swapped direction: objectCount divided by perLine with integer
                     // division, times width, plus (perLine plus 1) times spacing. With 12 objects
                     // and 5 per line: 2 times 100 plus 6 times 30 gives 380.
                     this.baseXSpinner.setValue(Integer.parseInt(this.objectCountField.getText()) / Integer.parseInt(this.perRowField.getText()) * (Integer)this.widthSpinner.getValue() + (Integer.parseInt(this.perRowField.getText()) + 1) * Integer.parseInt(this.columnSpacingField.getText()));
                  }

                  rowLayoutType = -1;
               }

               if (this.layoutDirectionCombo.getSelectedIndex() == 0) {
                  // Finds this item's position within its line, and increments row whenever the
                  // item index is an exact multiple of the items per line. row lives outside the
                  // per-item loop, so it counts completed lines. With 5 per line, item 7 gets
                  // column 2 and row 1, and item 10 starts row 2.
                  for(int group = 1; group <= this.selectedRows.size() / Integer.parseInt(this.perRowField.getText()) + 1; ++group) {
                     if (currentRow >= (group - 1) * Integer.parseInt(this.perRowField.getText()) && currentRow < group * Integer.parseInt(this.perRowField.getText())) {
                        column = currentRow - (group - 1) * Integer.parseInt(this.perRowField.getText());
                     }

                     if (currentRow == group * Integer.parseInt(this.perRowField.getText())) {
                        ++row;
                     }
                  }

                  if (this.quadrilateralRadio.isSelected()) {
                     // Example: base 10, 10, size 100, spacing 30, left to right, column 2, row 1
                     // gives x = 10 + 2 × 130 = 270 and y = 10 + 130 = 140. Fill and line colours
                     // come from the host panel, and the stroke is the preview's.
                     this.generatedShape = new RectShape(this.host.getForeground(), this.host.getBackground(), this.host.getForeground(), this.currentShape.stroke, (Integer)this.baseXSpinner.getValue() + rowLayoutType * column * ((Integer)this.widthSpinner.getValue() + Integer.parseInt(this.columnSpacingField.getText())), (Integer)this.baseYSpinner.getValue() + row * ((Integer)this.heightSpinner.getValue() + Integer.parseInt(this.rowSpacingField.getText())), (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
                     shapes.add(this.generatedShape);
                  } else if (this.circleRadio.isSelected()) {
                     this.generatedShape = new CircleShape(this.host.getForeground(), this.host.getBackground(), this.host.getForeground(), this.currentShape.stroke, (Integer)this.baseXSpinner.getValue() + rowLayoutType * column * ((Integer)this.widthSpinner.getValue() + Integer.parseInt(this.columnSpacingField.getText())), (Integer)this.baseYSpinner.getValue() + row * ((Integer)this.heightSpinner.getValue() + Integer.parseInt(this.rowSpacingField.getText())), (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
                     shapes.add(this.generatedShape);
                  }
               } else if (this.layoutDirectionCombo.getSelectedIndex() == 1) {
                  for(int group = 1; group <= this.selectedRows.size() / Integer.parseInt(this.perRowField.getText()) + 1; ++group) {
                     if (currentRow >= (group - 1) * Integer.parseInt(this.perRowField.getText()) && currentRow < group * Integer.parseInt(this.perRowField.getText())) {
                        column = currentRow - (group - 1) * Integer.parseInt(this.perRowField.getText());
                     }

                     if (currentRow == group * Integer.parseInt(this.perRowField.getText())) {
                        ++row;
                     }
                  }

                  // Same arithmetic with the axes swapped: the line number drives x and the
                  // position within the line drives y. The shapes then fill columns top to bottom.
                  if (this.quadrilateralRadio.isSelected()) {
                     this.generatedShape = new RectShape(this.host.getForeground(), this.host.getBackground(), this.host.getForeground(), this.currentShape.stroke, (Integer)this.baseXSpinner.getValue() + rowLayoutType * row * ((Integer)this.widthSpinner.getValue() + Integer.parseInt(this.columnSpacingField.getText())), (Integer)this.baseYSpinner.getValue() + column * ((Integer)this.heightSpinner.getValue() + Integer.parseInt(this.rowSpacingField.getText())), (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
                     shapes.add(this.generatedShape);
                  } else if (this.circleRadio.isSelected()) {
                     this.generatedShape = new CircleShape(this.host.getForeground(), this.host.getBackground(), this.host.getForeground(), this.currentShape.stroke, (Integer)this.baseXSpinner.getValue() + rowLayoutType * row * ((Integer)this.widthSpinner.getValue() + Integer.parseInt(this.columnSpacingField.getText())), (Integer)this.baseYSpinner.getValue() + column * ((Integer)this.heightSpinner.getValue() + Integer.parseInt(this.rowSpacingField.getText())), (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
                     shapes.add(this.generatedShape);
                  }
               }
            } else if (this.rowLayoutRadio.isSelected()) {
               // Places a storage location from its source values: column 6 is the row, 7 the
               // column and 8 the layer, all counted from 1. Each row block is layerCount shapes
               // tall, and blocks are separated by the row spacing.
               if (this.layoutDirectionCombo.getSelectedIndex() == 0) {
                  if (this.quadrilateralRadio.isSelected()) {
                     int maxLayoutNum = Integer.parseInt(this.layerCountField.getText());
                     if (!this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString().equals("") && !this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString().equals("") && !this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 8).toString().equals("")) {
                        // Example: 3 layers, row 2, layer 1, column 4, size 100, row spacing 30,
                        // base 10. Then x = 10 + 3 × 100 = 310, and y = 10 + ((2−1)×3 + 0) × 100 +
                        // 1 × 30 = 340.
                        this.generatedShape = new RectShape(this.host.getForeground(), this.host.getBackground(), this.host.getForeground(), this.currentShape.stroke, (Integer)this.baseXSpinner.getValue() + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString()) - 1) * (Integer)this.widthSpinner.getValue(), (Integer)this.baseYSpinner.getValue() + ((Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString()) - 1) * maxLayoutNum + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 8).toString()) - 1)) * (Integer)this.heightSpinner.getValue() + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString()) - 1) * Integer.parseInt(this.rowSpacingField.getText()), (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
                        shapes.add(this.generatedShape);
                     } else {
                        JOptionPane.showMessageDialog(null, this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 4).toString() + "的排，列，层存在空值，无法绘制该储位，请更正后重新绘制!");
                        continue;
                     }
                  } else if (this.circleRadio.isSelected()) {
                     int maxLayoutNum = Integer.parseInt(this.layerCountField.getText());
                     if (!this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString().equals("") && !this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString().equals("") && !this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 8).toString().equals("")) {
                        this.generatedShape = new CircleShape(this.host.getForeground(), this.host.getBackground(), this.host.getForeground(), this.currentShape.stroke, (Integer)this.baseXSpinner.getValue() + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString()) - 1) * (Integer)this.widthSpinner.getValue(), (Integer)this.baseYSpinner.getValue() + ((Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString()) - 1) * maxLayoutNum + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 8).toString()) - 1)) * (Integer)this.heightSpinner.getValue() + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString()) - 1) * Integer.parseInt(this.rowSpacingField.getText()), (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
                        shapes.add(this.generatedShape);
                     } else {
                        JOptionPane.showMessageDialog(null, this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 4).toString() + "的排，列，层存在空值，无法绘制该储位，请更正后重新绘制!");
                        continue;
                     }
                  }
               } else if (this.layoutDirectionCombo.getSelectedIndex() == 1) {
                  if (this.quadrilateralRadio.isSelected()) {
                     int maxLayoutNum = Integer.parseInt(this.layerCountField.getText());
                     if (!this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString().equals("") && !this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString().equals("") && !this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 8).toString().equals("")) {
                        // Swapped direction: the same row and layer stacking with spacing moves to
                        // x, and the column number drives y. With the example above, x is 340 and
                        // y is 310.
                        this.generatedShape = new RectShape(this.host.getForeground(), this.host.getBackground(), this.host.getForeground(), this.currentShape.stroke, (Integer)this.baseXSpinner.getValue() + ((Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString()) - 1) * maxLayoutNum + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 8).toString()) - 1)) * (Integer)this.widthSpinner.getValue() + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString()) - 1) * Integer.parseInt(this.rowSpacingField.getText()), (Integer)this.baseYSpinner.getValue() + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString()) - 1) * (Integer)this.heightSpinner.getValue(), (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
                        shapes.add(this.generatedShape);
                     } else {
                        JOptionPane.showMessageDialog(null, this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 4).toString() + "的排，列，层存在空值，无法绘制该储位，请更正后重新绘制!");
                        continue;
                     }
                  } else if (this.circleRadio.isSelected()) {
                     int maxLayoutNum = Integer.parseInt(this.layerCountField.getText());
                     if (!this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString().equals("") && !this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString().equals("") && !this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 8).toString().equals("")) {
                        this.generatedShape = new CircleShape(this.host.getForeground(), this.host.getBackground(), this.host.getForeground(), this.currentShape.stroke, (Integer)this.baseXSpinner.getValue() + ((Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString()) - 1) * maxLayoutNum + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 8).toString()) - 1)) * (Integer)this.widthSpinner.getValue() + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString()) - 1) * Integer.parseInt(this.rowSpacingField.getText()), (Integer)this.baseYSpinner.getValue() + (Integer.parseInt(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString()) - 1) * (Integer)this.heightSpinner.getValue(), (Integer)this.widthSpinner.getValue(), (Integer)this.heightSpinner.getValue());
                        shapes.add(this.generatedShape);
                     } else {
                        JOptionPane.showMessageDialog(null, this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 4).toString() + "的排，列，层存在空值，无法绘制该储位，请更正后重新绘制!");
                        continue;
                     }
                  }
               }
            }

            // With the border shown, the shape copies the preview's border colour. Otherwise the
            // border takes the host background colour.
            if (this.showBorderCheck.isSelected()) {
               if (this.borderColorLabel != null) {
                  this.generatedShape.borderColor = this.currentShape.borderColor;
               }
            } else {
               this.generatedShape.borderColor = this.host.getBackground();
            }

            // The font colour swatch goes to lineColor and the percent swatch to textColor, the
            // same fields the preview handlers use for them.
            this.generatedShape.lineColor = this.fontColorSwatch.getBackground();
            if (this.colorMarkCheck.isSelected()) {
               this.generatedShape.hideWithMode(true, (Integer)this.percentSpinner.getValue());
            }

            this.generatedShape.textColor = this.percentColorSwatch.getBackground();
            // locked marks shapes that show a percent description. The percent step below reads it
            // to decide whether to rewrite that description.
            if (this.showPercentCheck.isSelected()) {
               this.generatedShape.setLocked(true);
               this.generatedShape.setDescription(this.generatedShape.mode + "%");
            }

            this.generatedShape.setAlias(this.typeName);
            // Bold and italic are combined with a bitwise OR, so both boxes ticked give
            // BOLD|ITALIC. The size is the combo index.
            this.generatedShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), (this.boldCheck.isSelected() ? Font.BOLD : Font.PLAIN) | (this.italicCheck.isSelected() ? Font.ITALIC : Font.PLAIN), this.fontSizeCombo.getSelectedIndex());
            this.generatedShape.minX = this.horizontalAlignCombo.getSelectedIndex();
            this.generatedShape.minY = this.verticalAlignCombo.getSelectedIndex();
            // Only when the display formula is exactly getName(%TAG%) does the shape first get
            // column 4 of its source row as text. A formula result further down can still replace
            // it.
            if (this.displayTextArea.getText().equals("getName(%TAG%)")) {
               int rowIndex = (Integer)this.selectedRows.get(currentRow);
               this.generatedShape.setText(this.sourceTable.getValueAt(rowIndex, 4).toString());
            }

            this.generatedShape.setTextFormula(this.displayTextArea.getText());
            // zOrder records the chosen double-click action as 0, 1 or 2. The label and note carry
            // that action's data: graph name, table key, or formula text.
            if (this.openImageRadio.isSelected()) {
               this.generatedShape.setZOrder(0);
               this.generatedShape.setLabel(this.graphListCombo.getSelectedItem().toString());
               this.generatedShape.setNote((String)null);
            } else if (this.openModuleRadio.isSelected()) {
               this.generatedShape.setZOrder(1);
               this.generatedShape.setLabel("");
               this.generatedShape.setNote(this.keyField.getText());
            } else if (this.executeFormulaRadio.isSelected()) {
               this.generatedShape.setZOrder(2);
               this.generatedShape.setLabel(this.dataFormulaArea.getText());
               this.generatedShape.setNote("");
            }

            // The stock percent formula is stored as the unit text and evaluated below.
            this.generatedShape.setUnit(this.stockTextArea.getText());
            // Indices 0 to 5 map to source columns 2 to 7. Any other index leaves the TAG unset.
            switch(this.tagSourceCombo.getSelectedIndex()) {
            case 0:
               this.generatedShape.setTAG(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 2).toString());
               break;
            case 1:
               this.generatedShape.setTAG(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 3).toString());
               break;
            case 2:
               this.generatedShape.setTAG(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 4).toString());
               break;
            case 3:
               this.generatedShape.setTAG(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 5).toString());
               break;
            case 4:
               this.generatedShape.setTAG(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 6).toString());
               break;
            case 5:
               this.generatedShape.setTAG(this.sourceTable.getValueAt((Integer)this.selectedRows.get(currentRow), 7).toString());
            }

            // Only the part before the first semicolon is evaluated. The host's current shape is
            // switched to this shape first. Any failure is printed and leaves the text unchanged.
            if (!this.generatedShape.getTextFormula().equals("") && this.generatedShape.getTextFormula() != null) {
               try {
                  this.host.currentShape = this.generatedShape;
                  String displayText = this.host.evaluateFormula(this.generatedShape.getTextFormula().split(";")[0], "文字显示").toString();
                  this.generatedShape.setText(displayText);
               } catch (Throwable ex) {
                  ex.printStackTrace();
               }
            }

            // Evaluates the percent formula as a fraction; an empty result counts as 0. For
            // example, 0.45 gives mode 45 and description 45.00%. 1.2 sets mode 100 when hidden is
            // set and gives description 120.00%. -0.1 sets mode 0 and gives 0%.
            if (!this.generatedShape.getUnit().equals("") && this.generatedShape.getUnit() != null) {
               try {
                  String percentText = this.host.evaluateFormula(this.generatedShape.getUnit().split(";")[0], "百分比").toString();
                  if (percentText == null || percentText.equals("")) {
                     percentText = "0";
                  }

                  DecimalFormat formatter = new DecimalFormat("0.00");
                  // The int cast truncates toward zero, so a result just below zero, such as
                  // -0.004, becomes 0 and takes this first branch rather than the negative one.
                  if ((int)(Float.parseFloat(percentText) * 100.0F) >= 0 && (int)(Float.parseFloat(percentText) * 100.0F) <= 100) {
                     if (this.generatedShape.hidden) {
                        this.generatedShape.hidden = true;
                     }

                     this.generatedShape.mode = (int)(Float.parseFloat(percentText) * 100.0F);
                     if (this.generatedShape.locked) {
                        String percentValueString = formatter.format(Float.parseFloat(percentText) * 100.0F);
                        this.generatedShape.setDescription(percentValueString + "%");
                     }
                  } else if (Float.parseFloat(percentText) * 100.0F < 0.0F) {
                     if (this.generatedShape.hidden) {
                        this.generatedShape.hideWithMode(true, 0);
                     }

                     if (this.generatedShape.locked) {
                        this.generatedShape.setDescription("0%");
                     }
                  } else if (Float.parseFloat(percentText) * 100.0F > 100.0F) {
                     if (this.generatedShape.hidden) {
                        this.generatedShape.hideWithMode(true, 100);
                     }

                     if (this.generatedShape.locked) {
                        String percentValueString = formatter.format(Float.parseFloat(percentText) * 100.0F);
                        this.generatedShape.setDescription(percentValueString + "%");
                     }
                  }
               } catch (Throwable ex) {
                  ex.printStackTrace();
               }
            }

            // The filter box sets flagF on every shape; the conditions below are evaluated only
            // when flagF is true.
            if (this.enableFilterCheck.isSelected()) {
               this.generatedShape.flagF = true;
            } else {
               this.generatedShape.flagF = false;
            }

            // Conditions are copied to the shape whenever it has a non-empty TAG and filtering is
            // on. All rows are stored, enabled or not.
            if (this.conditionTable.getRowCount() > 0 && this.generatedShape.getTAG().length() > 0 && this.generatedShape.flagF) {
               boolean conditionMet = false;
               Color c = null;
               this.generatedShape.data = new Object[this.conditionTable.getRowCount()][5];

               for(int conditionRow = 0; conditionRow < this.conditionTable.getRowCount(); ++conditionRow) {
                  boolean enabled = Boolean.parseBoolean(this.conditionTable.getValueAt(conditionRow, 0).toString());
                  int serialNumber = Integer.parseInt(this.conditionTable.getValueAt(conditionRow, 1).toString());
                  String description = this.conditionTable.getValueAt(conditionRow, 2).toString();
                  int colorValue = Integer.parseInt(this.conditionTable.getValueAt(conditionRow, 3).toString());
                  String formula = this.conditionTable.getValueAt(conditionRow, 4).toString();
                  this.generatedShape.data[conditionRow][0] = enabled;
                  this.generatedShape.data[conditionRow][1] = serialNumber;
                  this.generatedShape.data[conditionRow][2] = description;
                  this.generatedShape.data[conditionRow][3] = colorValue;
                  this.generatedShape.data[conditionRow][4] = formula;
                  // Stops evaluating after the first enabled condition that returns true, so that
                  // row's colour wins. A formula that fails counts as false, and the next enabled
                  // row is tried.
                  if (!conditionMet && enabled) {
                     try {
                        this.host.currentShape = this.generatedShape;
                        conditionMet = Boolean.parseBoolean(this.host.evaluateFormula(formula, "背景色设定条件过滤").toString());
                        c = new Color(colorValue);
                     } catch (Throwable ex) {
                        conditionMet = false;
                        ex.printStackTrace();
                     }
                  }
               }

               // c is set on every evaluation attempt, but it is used only when a condition
               // matched. Otherwise the shadow colour is cleared.
               if (conditionMet) {
                  this.generatedShape.shadowColor = c;
               } else {
                  this.generatedShape.shadowColor = null;
               }
            } else {
               this.generatedShape.shadowColor = null;
            }
         }

         // Marks the host modified and hides and re-shows it so the new shapes are drawn, then
         // closes this dialog.
         this.host.setModified(true);
         this.host.repaint();
         this.host.setVisible(false);
         this.host.setVisible(true);
         this.setVisible(false);
      }

      // Only hides the dialog; the shapes already in the host list are not touched.
      if (e.getSource() == this.cancelButton) {
         this.setVisible(false);
      }

   }

   @Override
   public final void stateChanged(ChangeEvent e) {
      if (e.getSource() == this.borderWidthSpinner) {
         int borderWidth = (Integer)this.borderWidthSpinner.getValue();
         this.currentShape.stroke = new BasicStroke((float)borderWidth);
         this.previewCanvas.repaint();
      }

      // Updates the sample only for the stock options currently ticked. The description is written
      // directly, for example 70 becomes 70%.
      if (e.getSource() == this.percentSpinner) {
         int percent = (Integer)this.percentSpinner.getValue();
         if (this.colorMarkCheck.isSelected()) {
            this.currentShape.hideWithMode(true, percent);
            this.currentShape.textColor = this.percentColorSwatch.getBackground();
         }

         if (this.showPercentCheck.isSelected()) {
            this.currentShape.description = percent + "%";
         }

         this.previewCanvas.repaint();
      }

      // Tabs 0, 2 and 3 show the sample shape; tabs 1 and 4 show an illustration image; tab 5
      // shows a wrapped text hint. removeAll runs first, so an image or hint from a previous tab
      // does not linger.
      if (e.getSource() == this.tabbedPane) {
         ImageIcon previewIcon;
         JLabel previewLabel;
         JTextArea hintArea;
         switch(this.tabbedPane.getSelectedIndex()) {
         case 0:
            this.previewCanvas.removeAll();
            this.previewShapes.removeAllElements();
            this.previewShapes.add(this.currentShape);
            this.previewCanvas.repaint();
            break;
         case 1:
            this.previewCanvas.removeAll();
            this.previewShapes.removeAllElements();
            this.previewCanvas.setLayout(new BorderLayout());
            previewIcon = ImageLoader.getResourceImage("BatchSet_moren.png");
            previewLabel = new JLabel(previewIcon);
            this.previewCanvas.add(previewLabel, "Center");
            this.previewCanvas.repaint();
            break;
         case 2:
            this.previewCanvas.removeAll();
            this.previewShapes.removeAllElements();
            this.previewShapes.add(this.currentShape);
            this.previewCanvas.repaint();
            break;
         case 3:
            this.previewCanvas.removeAll();
            this.previewShapes.removeAllElements();
            this.previewShapes.add(this.currentShape);
            this.previewCanvas.repaint();
            break;
         case 4:
            this.previewCanvas.removeAll();
            this.previewShapes.removeAllElements();
            this.previewCanvas.setLayout(new BorderLayout());
            previewIcon = ImageLoader.getResourceImage("Click_open.png");
            previewLabel = new JLabel(previewIcon);
            this.previewCanvas.add(previewLabel, "Center");
            this.previewCanvas.repaint();
            break;
         case 5:
            this.previewCanvas.removeAll();
            this.previewShapes.removeAllElements();
            this.previewCanvas.setLayout(new BorderLayout());
            hintArea = new JTextArea();
            hintArea.setText("        该页对背景色的设定进行了条件过滤,如果该图形对象满足条件集合中的某一条,则其背景色设定为对应的颜色。");
            hintArea.setLineWrap(true);
            this.previewCanvas.add(hintArea, "Center");
            this.previewCanvas.repaint();
            break;
         default:
            break;
         }
      }

   }

   @Override
   public final void mouseClicked(MouseEvent e) {
      if (e.getSource() == this.borderColorSwatch && this.showBorderCheck.isSelected()) {
         this.borderColor = JColorChooser.showDialog(this, "边框颜色修改", Color.black);
         if (this.borderColor != null) {
            this.borderColorSwatch.setBackground(this.borderColor);
            this.currentShape.borderColor = this.borderColor;
            this.previewCanvas.repaint();
         }
      }

      if (e.getSource() == this.fontColorSwatch) {
         this.fontColor = JColorChooser.showDialog(this, "字体颜色修改", Color.black);
         if (this.fontColor != null) {
            this.fontColorSwatch.setBackground(this.fontColor);
            this.currentShape.lineColor = this.fontColor;
            this.previewCanvas.repaint();
         }
      }

      if (e.getSource() == this.percentColorSwatch && this.colorMarkCheck.isSelected()) {
         this.percentColor = JColorChooser.showDialog(this, "百分比颜色修改", Color.LIGHT_GRAY);
         if (this.percentColor != null) {
            this.percentColorSwatch.setBackground(this.percentColor);
            this.currentShape.textColor = this.percentColor;
            this.previewCanvas.repaint();
         }
      }

   }

   /**
    * Required by MouseListener. Only clicks are handled, in mouseClicked.
    */
   @Override
   public final void mouseEntered(MouseEvent e) {
   }

   @Override
   public final void mouseExited(MouseEvent e) {
   }

   @Override
   public final void mousePressed(MouseEvent e) {
   }

   @Override
   public final void mouseReleased(MouseEvent e) {
   }

   /**
    * Counts source rows whose first column prints as "true" and records their indices in
    * selectedRows. With rows 0 and 2 checked out of three, it returns 2 and stores 0 and 2.
    */
   private int countSelectedRows() {
      int temp = 0;

      for(int i = 0; i < this.sourceTable.getRowCount(); ++i) {
         if (this.sourceTable.getValueAt(i, 0).toString().equals("true")) {
            this.selectedRows.add(i);
            ++temp;
         }
      }

      return temp;
   }

   @Override
   public final void itemStateChanged(ItemEvent e) {
      this.keyField.setText(((String)this.metaKeys.get(this.metaTableCombo.getSelectedIndex())).toString());
   }
}
