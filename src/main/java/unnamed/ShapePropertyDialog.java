/*
 * A modal Swing dialog edits the properties of one BaseShape drawn on a PlanDiagramPanel, and it
 * is also the single listener for every control it builds. The constructor lays out six tabs and
 * loads each control from the target shape. It also builds a separate preview copy of the shape,
 * and most edits change only that copy. The position and size spinners and the stacking buttons
 * write to the target shape and the owner's shape list at once. The OK handler copies the
 * preview's style back to the target, evaluates its formulas through the owner, and stores the
 * background-colour conditions. Cancel only hides the dialog.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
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
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public final class ShapePropertyDialog extends JDialog implements ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener {
    private JTabbedPane tabbedPane;
    private JPanel previewPanel;
    private JPanel footerPanel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel basicTab;
    private JPanel positionTab;
    private JPanel textStyleTab;
    private JPanel contentTab;
    private JPanel doubleClickTab;
    private JPanel backgroundTab;
    private JSplitPane splitPane;
    private JLabel entityTypeLabel;
    private JLabel shapeTypeLabel;
    private JLabel tagLabel;
    private JLabel borderWidthLabel;
    private JTextField nameField;
    private JTextField shapeTypeField;
    private JTextField tagField;
    private JPanel typePanel;
    private JPanel typeLabelPanel;
    private JPanel typeFieldPanel;
    private JPanel typeEastPanel;
    private JPanel stylePanel;
    private JPanel styleNorthPanel;
    private JPanel styleWestPanel;
    private JPanel positionSizePanel;
    private JPanel stackPanel;
    private JPanel stackNorthPanel;
    private JPanel layerPanel;
    private JPanel stackCenterPanel;
    private JPanel stackButtonPanel;
    private JPanel normalPanel;
    private JPanel fontWestPanel;
    private JPanel fontLabelPanel;
    private JPanel fontComboPanel;
    private JPanel fontStylePanel;
    private JPanel fontColorPanel;
    private JPanel fontColorSwatch;
    private JPanel alignPanel;
    private JPanel alignNorthPanel;
    private JPanel alignGridPanel;
    private JPanel displayTextPanel;
    private JPanel stockPanel;
    private JPanel percentColorSwatch;
    private JPanel fillColorSwatch;
    private JPanel borderColorSwatch;
    private JButton modifyTypeButton;
    private JButton addConditionButton;
    private JButton deleteConditionButton;
    private JButton modifyConditionButton;
    private JButton selectAllButton;
    private JButton invertSelectButton;
    private JCheckBox showFillCheck;
    private JCheckBox showBorderCheck;
    private JLabel xLabel;
    private JLabel yLabel;
    private JLabel widthLabel;
    private JLabel heightLabel;
    private JSpinner xSpinner;
    private JSpinner ySpinner;
    private JSpinner widthSpinner;
    private JSpinner heightSpinner;
    private JSpinner strokeSpinner;
    private JSpinner percentSpinner;
    private JLabel layerPrefixLabel;
    private JLabel layerSuffixLabel;
    private JTextField layerIndexField;
    private JTextField keyField;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton moveTopButton;
    private JButton moveBottomButton;
    private JLabel fontLabel;
    private JLabel fontSizeLabel;
    private JLabel fontStyleLabel;
    private JLabel fontColorLabel;
    private JComboBox fontFamilyCombo;
    private JComboBox fontSizeCombo;
    private JComboBox horizontalAlignCombo;
    private JComboBox verticalAlignCombo;
    private JComboBox graphListCombo;
    private JComboBox dictionaryCombo;
    private JCheckBox boldCheck;
    private JCheckBox italicCheck;
    private JLabel horizontalAlignLabel;
    private JLabel verticalAlignLabel;
    private JLabel textLabel;
    private JScrollPane textScroll;
    private JScrollPane percentScroll;
    private JScrollPane keyScroll;
    private JTextArea textArea;
    private JTextArea percentArea;
    private JTextArea formulaArea;
    private JButton textTemplateButton;
    private JButton percentTemplateButton;
    private JButton formulaTemplateButton;
    private JCheckBox colorFlagCheck;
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
    private ButtonGroup modeGroup;
    /**
     * Holds only previewShape while a preview tab (0, 2 or 3) is selected, and is emptied on the
     * other tabs; it is package-visible and is handed over indirectly through the canvas, which is
     * built with this dialog.
     */
    Vector previewShapes;
    /**
     * The three scratch lists below are filled while the owner's shape list is rebuilt by the
     * stacking buttons, and each handler clears them afterwards so the next click starts empty.
     */
    private ArrayList swapMiddleList;
    private ArrayList swapHeadList;
    private ArrayList swapTailList;
    /**
     * Receives this dialog in its constructor and shows either the preview shape or a help image
     * or text, depending on the selected tab.
     */
    private ShapePanel2 previewCanvas;
    /**
     * Each of the four colours stays null until the user confirms a colour in the matching
     * chooser; OK treats null as "keep the shape's current colour".
     */
    private Color chosenFillColor;
    private Color chosenBorderColor;
    private Color chosenTextColor;
    private Color chosenPercentColor;
    /**
     * The shape being edited; OK writes the accepted values into it, while the position spinners
     * and stacking buttons change it as soon as they are used.
     */
    BaseShape targetShape;
    /**
     * A detached copy centred in the preview canvas, so style edits can be tried without touching
     * targetShape until OK is pressed.
     */
    private BaseShape previewShape;
    private PlanDiagramPanel owner;
    /**
     * Parallel to the captions in dictionaryCombo: entry n is the key of caption n, and entry 0 is
     * a blank string for the blank first caption.
     */
    private Vector keyList;
    private BillMetaData metaData;
    /**
     * The background-colour condition table with five columns: enabled flag, sequence number,
     * description, colour as an integer RGB string, and condition formula.
     */
    JTable conditionTable;
    /**
     * Mode codes passed to ConditionEditDialog: 0 for adding a condition and 1 for editing one,
     * both assigned in the static block at the end.
     */
    private static int modeAdd;
    private static int modeEdit;

    /**
     * Returns the add-mode code, which the static block sets to 0, the same value the
     * add-condition button passes as a literal.
     */
    static int getAddMode() {
        return modeAdd;
    }
    
    /**
     * Builds every tab from shape, and layerIndex must be the shape's current index in
     * owner.shapes, because the stacking buttons read the position back from layerIndexField
     * rather than searching the list. The order matters: the preview shape is created near the end
     * and the tab listener is attached just before it, so no tab switch can reach stateChanged
     * before previewShape exists.
     */
    public ShapePropertyDialog(final Window window, final PlanDiagramPanel owner, final BaseShape shape, int layerIndex) {
        super(window);
        this.tabbedPane = new JTabbedPane();
        this.previewPanel = new JPanel();
        this.footerPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.okButton = new JButton("\u786e\u5b9a(O)");
        this.cancelButton = new JButton("\u53d6\u6d88(C)");
        this.basicTab = new JPanel();
        this.positionTab = new JPanel();
        this.textStyleTab = new JPanel();
        this.contentTab = new JPanel();
        this.doubleClickTab = new JPanel();
        this.backgroundTab = new JPanel();
        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        this.entityTypeLabel = new JLabel("\u5b9e\u4f53\u7c7b\u578b  ");
        this.shapeTypeLabel = new JLabel("\u56fe\u5f62\u7c7b\u578b  ");
        this.tagLabel = new JLabel("TAG\u503c  ");
        this.borderWidthLabel = new JLabel("\u8fb9\u6846\u7c97\u7ec6");
        this.nameField = new JTextField();
        this.shapeTypeField = new JTextField();
        this.tagField = new JTextField();
        this.typePanel = new JPanel();
        this.typeLabelPanel = new JPanel();
        this.typeFieldPanel = new JPanel();
        this.typeEastPanel = new JPanel();
        this.stylePanel = new JPanel();
        this.styleNorthPanel = new JPanel();
        this.styleWestPanel = new JPanel();
        this.positionSizePanel = new JPanel();
        this.stackPanel = new JPanel();
        this.stackNorthPanel = new JPanel();
        this.layerPanel = new JPanel();
        this.stackCenterPanel = new JPanel();
        this.stackButtonPanel = new JPanel();
        this.normalPanel = new JPanel();
        this.fontWestPanel = new JPanel();
        this.fontLabelPanel = new JPanel();
        this.fontComboPanel = new JPanel();
        this.fontStylePanel = new JPanel();
        this.fontColorPanel = new JPanel();
        this.fontColorSwatch = new JPanel();
        this.alignPanel = new JPanel();
        this.alignNorthPanel = new JPanel();
        this.alignGridPanel = new JPanel();
        this.displayTextPanel = new JPanel();
        this.stockPanel = new JPanel();
        this.percentColorSwatch = new JPanel();
        this.fillColorSwatch = new JPanel();
        this.borderColorSwatch = new JPanel();
        this.modifyTypeButton = new JButton("\u4fee\u6539");
        this.addConditionButton = new JButton("\u6dfb\u52a0");
        this.deleteConditionButton = new JButton("\u5220\u9664");
        this.modifyConditionButton = new JButton("\u4fee\u6539");
        this.selectAllButton = new JButton("\u5168\u9009");
        this.invertSelectButton = new JButton("\u53cd\u9009");
        this.showFillCheck = new JCheckBox("\u663e\u793a\u80cc\u666f");
        this.showBorderCheck = new JCheckBox("\u663e\u793a\u8fb9\u6846");
        this.xLabel = new JLabel("\u6a2a\u5750\u6807");
        this.yLabel = new JLabel("\u7eb5\u5750\u6807");
        this.widthLabel = new JLabel("\u5bbd\u5ea6");
        this.heightLabel = new JLabel("\u9ad8\u5ea6");
        this.layerPrefixLabel = new JLabel("\u5f53\u524d\u56fe\u5c42\u4f4d\u4e8e\u7b2c");
        this.layerSuffixLabel = new JLabel("\u5c42");
        this.layerIndexField = new JTextField();
        this.keyField = new JTextField();
        this.moveUpButton = new JButton("\u4e0a\u79fb\u4e00\u5c42(U)");
        this.moveDownButton = new JButton("\u4e0b\u79fb\u4e00\u5c42(D)");
        this.moveTopButton = new JButton("\u7f6e\u9876(T)");
        this.moveBottomButton = new JButton("\u7f6e\u5e95(B)");
        this.fontLabel = new JLabel("\u5b57\u4f53");
        this.fontSizeLabel = new JLabel("\u5927\u5c0f");
        this.fontStyleLabel = new JLabel("\u5b57\u5f62");
        this.fontColorLabel = new JLabel("\u5b57\u4f53\u989c\u8272");
        this.boldCheck = new JCheckBox("\u7c97\u4f53");
        this.italicCheck = new JCheckBox("\u659c\u4f53");
        this.horizontalAlignLabel = new JLabel("\u6c34\u5e73\u5bf9\u9f50");
        this.verticalAlignLabel = new JLabel("\u5782\u76f4\u5bf9\u9f50");
        this.textLabel = new JLabel("\u663e\u793a\u6587\u5b57\u516c\u5f0f");
        this.textScroll = new JScrollPane();
        this.percentScroll = new JScrollPane();
        this.keyScroll = new JScrollPane();
        this.textArea = new JTextArea();
        this.percentArea = new JTextArea();
        this.formulaArea = new JTextArea();
        this.textTemplateButton = new JButton("\u6a21\u677f");
        this.percentTemplateButton = new JButton("\u6a21\u677f");
        this.formulaTemplateButton = new JButton("\u6a21\u677f");
        this.colorFlagCheck = new JCheckBox("\u989c\u8272\u6807\u8bc6");
        this.showPercentCheck = new JCheckBox("\u663e\u793a\u767e\u5206\u6bd4\u503c");
        this.enableFilterCheck = new JCheckBox("\u542f\u7528\u8fc7\u6ee4");
        this.percentFormulaLabel = new JLabel("\u767e\u5206\u6bd4\u8ba1\u7b97\u516c\u5f0f");
        this.equalsLabel = new JLabel("=");
        this.percentSignLabel = new JLabel("%");
        this.openImageRadio = new JRadioButton("\u6253\u5f00\u56fe\u7247");
        this.openModuleRadio = new JRadioButton("\u6253\u5f00\u6a21\u5757\u6216\u8868\u5355");
        this.executeFormulaRadio = new JRadioButton("\u6267\u884c\u516c\u5f0f");
        this.layerNameLabel = new JLabel("\u56fe\u5c42\u540d\u79f0");
        this.moduleLabel = new JLabel("\u6a21\u5757");
        this.keyLabel = new JLabel("\u5bf9\u5e94key");
        this.modeGroup = new ButtonGroup();
        this.previewShapes = new Vector();
        this.swapMiddleList = new ArrayList();
        this.swapHeadList = new ArrayList();
        this.swapTailList = new ArrayList();
        // The canvas is created before any layout work because the preview panel and stateChanged
        // both add to it later.
        this.previewCanvas = new ShapePanel2(this);
        this.keyList = new Vector();
        this.owner = owner;
        this.targetShape = shape;
        this.setResizable(false);
        // The parent metadata of the linked table supplies the module captions and keys for the
        // double-click tab further down.
        this.metaData = GeometryUtil.linkedTable.getParentMetaData();
        this.setTitle("\u5355\u4e2a\u7ec4\u4ef6\u5c5e\u6027\u8bbe\u7f6e");
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the fixed 626 by 432 window by subtracting half its size from the screen centre;
        // on a 1920 by 1080 screen the origin becomes (960 - 313, 540 - 216) = (647, 324).
        this.setBounds(screenSize.width / 2 - 313, screenSize.height / 2 - 216, 626, 432);
        this.setModal(true);
        this.setLayout(new BorderLayout());
        this.add(this.splitPane, "Center");
        this.splitPane.setDividerLocation(380);
        this.splitPane.setDividerSize(1);
        this.splitPane.setLeftComponent(this.tabbedPane);
        this.tabbedPane.setBorder(new TitledBorder(""));
        this.tabbedPane.setPreferredSize(new Dimension(380, 400));
        this.tabbedPane.addTab("\u57fa\u672c\u5c5e\u6027", this.basicTab);
        this.tabbedPane.addTab("\u5b9a\u4f4d", this.positionTab);
        this.tabbedPane.addTab("\u6587\u672c\u6837\u5f0f", this.textStyleTab);
        this.tabbedPane.addTab("\u5185\u5bb9", this.contentTab);
        this.tabbedPane.addTab("\u53cc\u51fb\u64cd\u4f5c", this.doubleClickTab);
        this.tabbedPane.addTab("\u80cc\u666f\u8272\u8bbe\u5b9a\u6761\u4ef6", this.backgroundTab);
        this.basicTab.setLayout(new BorderLayout());
        this.basicTab.add(this.typePanel, "North");
        this.basicTab.add(this.stylePanel, "Center");
        this.typePanel.setBorder(new TitledBorder("\u7c7b\u578b"));
        this.typePanel.setLayout(new BorderLayout());
        this.typePanel.add(this.typeLabelPanel, "West");
        this.typePanel.add(this.typeFieldPanel, "Center");
        this.typePanel.add(this.typeEastPanel, "East");
        this.typeLabelPanel.setLayout(new GridLayout(2, 1, 10, 10));
        this.typeLabelPanel.add(this.entityTypeLabel);
        this.typeLabelPanel.add(this.tagLabel);
        this.typeFieldPanel.setLayout(new GridLayout(2, 1, 10, 10));
        this.typeFieldPanel.add(this.nameField);
        // An alias stored as the literal text "null" is treated like a missing alias, so the field
        // stays empty instead of showing that word.
        if (shape.alias != null && !shape.alias.equals("null")) {
            this.nameField.setText(shape.alias);
        }
        this.typeFieldPanel.add(this.tagField);
        if (shape.getTAG() != null && !shape.getTAG().equals("null")) {
            this.tagField.setText(shape.getTAG());
        }
        // Both fields are read-only here; they change only through ModifyEntityTypeDialog, which
        // receives them when the modify button is pressed.
        this.nameField.setEnabled(false);
        this.tagField.setEnabled(false);
        this.typeEastPanel.setLayout(new GridLayout(2, 1, 10, 10));
        this.typeEastPanel.add(this.modifyTypeButton);
        this.modifyTypeButton.addActionListener(this);
        this.stylePanel.setLayout(new BorderLayout());
        this.stylePanel.add(this.styleNorthPanel, "North");
        this.styleNorthPanel.setLayout(new BorderLayout());
        this.styleNorthPanel.add(this.styleWestPanel, "West");
        this.styleNorthPanel.setBorder(new TitledBorder("\u6837\u5f0f"));
        this.styleWestPanel.setLayout(new GridLayout(4, 2, 0, 10));
        this.styleWestPanel.add(this.shapeTypeLabel);
        this.styleWestPanel.add(this.shapeTypeField);
        this.shapeTypeField.setText(shape.gettype());
        this.shapeTypeField.setEnabled(false);
        this.styleWestPanel.add(this.showFillCheck);
        // Fill display always starts checked, whatever the shape's colours are, so unchecking it
        // is the only way to map the fill to the owner's background.
        this.showFillCheck.setSelected(true);
        this.showFillCheck.addActionListener(this);
        this.styleWestPanel.add(this.fillColorSwatch);
        this.fillColorSwatch.setPreferredSize(new Dimension(40, 20));
        this.fillColorSwatch.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        this.fillColorSwatch.setBackground(shape.fillColor);
        this.fillColorSwatch.addMouseListener(this);
        this.styleWestPanel.add(this.showBorderCheck);
        this.showBorderCheck.addActionListener(this);
        // The border checkbox starts checked only when the border and fill are different Color
        // objects, because != compares references. Unchecking the box in the preview makes the
        // border the same object as the fill, which this test reads as "no border", while two
        // equal but separate colours still count as a visible border.
        if (shape.borderColor != shape.fillColor) {
            this.showBorderCheck.setSelected(true);
        }
        this.styleWestPanel.add(this.borderColorSwatch);
        this.borderColorSwatch.setPreferredSize(new Dimension(40, 20));
        this.borderColorSwatch.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        this.borderColorSwatch.setBackground(shape.borderColor);
        this.borderColorSwatch.addMouseListener(this);
        this.styleWestPanel.add(this.borderWidthLabel);
        // SpinnerNumberModel rejects an initial value outside its bounds with an
        // IllegalArgumentException, so the shape's stroke must lie between 1 and 10 or the dialog
        // cannot be built.
        final SpinnerNumberModel strokeModel = new SpinnerNumberModel(shape.getStroke(), 1, 10, 1);
        (this.strokeSpinner = new JSpinner(strokeModel)).addChangeListener(this);
        this.styleWestPanel.add(this.strokeSpinner);
        this.positionTab.setLayout(new BorderLayout());
        this.positionTab.add(this.positionSizePanel, "North");
        this.positionSizePanel.setBorder(new TitledBorder("\u4f4d\u7f6e\u4e0e\u5c3a\u5bf8"));
        this.positionSizePanel.setLayout(new GridLayout(2, 4, 0, 10));
        this.positionSizePanel.add(this.xLabel);
        this.xLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The X, Y, width and height spinners use the same 0 to 10000 range, so a shape with a
        // negative start point or extent above 10000 makes construction throw. Their change events
        // write straight into targetShape, not the preview.
        final SpinnerNumberModel xModel = new SpinnerNumberModel(shape.startX, 0, 10000, 1);
        (this.xSpinner = new JSpinner(xModel)).addChangeListener(this);
        this.positionSizePanel.add(this.xSpinner);
        this.positionSizePanel.add(this.yLabel);
        this.yLabel.setHorizontalAlignment(SwingConstants.CENTER);
        final SpinnerNumberModel yModel = new SpinnerNumberModel(shape.startY, 0, 10000, 1);
        (this.ySpinner = new JSpinner(yModel)).addChangeListener(this);
        this.positionSizePanel.add(this.ySpinner);
        this.positionSizePanel.add(this.widthLabel);
        this.widthLabel.setHorizontalAlignment(SwingConstants.CENTER);
        final SpinnerNumberModel widthModel = new SpinnerNumberModel(shape.getWidth(), 0, 10000, 1);
        (this.widthSpinner = new JSpinner(widthModel)).addChangeListener(this);
        this.positionSizePanel.add(this.widthSpinner);
        this.positionSizePanel.add(this.heightLabel);
        this.heightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        final SpinnerNumberModel heightModel = new SpinnerNumberModel(shape.getHeight(), 0, 10000, 1);
        (this.heightSpinner = new JSpinner(heightModel)).addChangeListener(this);
        this.positionSizePanel.add(this.heightSpinner);
        this.positionTab.add(this.stackPanel, "Center");
        this.stackPanel.setLayout(new BorderLayout());
        this.stackPanel.add(this.stackNorthPanel, "North");
        this.stackNorthPanel.setBorder(new TitledBorder("\u53e0\u653e\u987a\u5e8f"));
        this.stackNorthPanel.setLayout(new BorderLayout());
        this.stackNorthPanel.add(this.layerPanel, "North");
        this.layerPanel.setBorder(new TitledBorder(""));
        this.layerPanel.setPreferredSize(new Dimension(300, 35));
        this.layerPanel.setLayout(null);
        this.layerPanel.add(this.layerPrefixLabel);
        this.layerPrefixLabel.setBounds(10, 5, 100, 25);
        this.layerPanel.add(this.layerIndexField);
        this.layerIndexField.setBounds(105, 8, 40, 18);
        this.layerIndexField.setHorizontalAlignment(SwingConstants.RIGHT);
        // The layer number lives only as text in this disabled field; every stacking handler
        // parses it again, so it must always hold a valid index into owner.shapes.
        this.layerIndexField.setText("" + layerIndex);
        this.layerIndexField.setBackground(Color.white);
        this.layerIndexField.setEnabled(false);
        this.layerPanel.add(this.layerSuffixLabel);
        this.layerSuffixLabel.setBounds(150, 5, 20, 25);
        this.stackNorthPanel.add(this.stackCenterPanel, "Center");
        this.stackCenterPanel.setBorder(new TitledBorder(""));
        this.stackCenterPanel.setLayout(new BorderLayout());
        this.stackCenterPanel.add(this.stackButtonPanel, "West");
        this.stackButtonPanel.setLayout(new GridLayout(2, 2, 10, 10));
        this.stackButtonPanel.add(this.moveUpButton);
        this.moveUpButton.setMnemonic(KeyEvent.VK_U);
        this.moveUpButton.addActionListener(this);
        this.stackButtonPanel.add(this.moveDownButton);
        this.moveDownButton.setMnemonic(KeyEvent.VK_D);
        this.moveDownButton.addActionListener(this);
        this.stackButtonPanel.add(this.moveTopButton);
        this.moveTopButton.setMnemonic(KeyEvent.VK_T);
        this.moveTopButton.addActionListener(this);
        this.stackButtonPanel.add(this.moveBottomButton);
        this.moveBottomButton.setMnemonic(KeyEvent.VK_B);
        this.moveBottomButton.addActionListener(this);
        this.textStyleTab.setLayout(new BorderLayout());
        this.textStyleTab.add(this.normalPanel, "North");
        this.normalPanel.setBorder(new TitledBorder("\u5e38\u89c4"));
        this.normalPanel.setLayout(new BorderLayout());
        this.normalPanel.add(this.fontWestPanel, "West");
        this.fontWestPanel.setLayout(new BorderLayout());
        this.fontWestPanel.add(this.fontLabelPanel, "West");
        this.fontLabelPanel.setLayout(new GridLayout(4, 1, 5, 5));
        this.fontLabelPanel.add(this.fontLabel);
        this.fontLabelPanel.add(this.fontSizeLabel);
        this.fontLabelPanel.add(this.fontStyleLabel);
        this.fontLabelPanel.add(this.fontColorLabel);
        this.fontWestPanel.add(this.fontComboPanel, "Center");
        this.fontComboPanel.setLayout(new GridLayout(4, 1, 5, 5));
        final GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final String[] availableFontFamilyNames = graphicsEnvironment.getAvailableFontFamilyNames();
        this.fontFamilyCombo = new JComboBox(availableFontFamilyNames);
        this.fontFamilyCombo.setSelectedItem(shape.font.getFamily());
        this.fontFamilyCombo.addActionListener(this);
        this.fontComboPanel.add(this.fontFamilyCombo);
        // Item i of the size combo is the text of i, so the selected index equals the point size;
        // sizes 0 to 62 are allowed, and setSelectedIndex throws for a larger font size.
        final String[] fontSizes = new String[63];
        for (int i = 0; i < 63; ++i) {
            fontSizes[i] = Integer.toString(i);
        }
        this.fontSizeCombo = new JComboBox(fontSizes);
        this.fontSizeCombo.setSelectedIndex(shape.font.getSize());
        this.fontSizeCombo.addActionListener(this);
        this.fontComboPanel.add(this.fontSizeCombo);
        this.fontStylePanel.setLayout(new GridLayout(1, 2));
        this.fontStylePanel.add(this.boldCheck);
        // Font style values follow java.awt.Font: 1 is bold, 2 is italic and 3 is both, so 3
        // checks both boxes.
        if (shape.font.getStyle() == 1 || shape.font.getStyle() == 3) {
            this.boldCheck.setSelected(true);
        }
        this.boldCheck.addActionListener(this);
        this.fontStylePanel.add(this.italicCheck);
        if (shape.font.getStyle() == 2 || shape.font.getStyle() == 3) {
            this.italicCheck.setSelected(true);
        }
        this.italicCheck.addActionListener(this);
        this.fontComboPanel.add(this.fontStylePanel);
        this.fontColorPanel.setLayout(null);
        this.fontColorPanel.add(this.fontColorSwatch);
        this.fontColorSwatch.setBounds(10, 0, 60, 20);
        this.fontColorSwatch.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        // Text colour is kept in the shape's lineColor field, which is why the font colour swatch
        // reads lineColor and OK writes the chosen text colour back there.
        this.fontColorSwatch.setBackground(shape.lineColor);
        this.fontColorSwatch.addMouseListener(this);
        this.fontComboPanel.add(this.fontColorPanel);
        this.textStyleTab.add(this.alignPanel, "Center");
        this.alignPanel.setLayout(new BorderLayout());
        this.alignPanel.add(this.alignNorthPanel, "North");
        this.alignNorthPanel.setLayout(new BorderLayout());
        this.alignNorthPanel.add(this.alignGridPanel, "West");
        this.alignGridPanel.setLayout(new GridLayout(2, 2, 10, 10));
        this.alignNorthPanel.setBorder(new TitledBorder("\u5bf9\u9f50\u65b9\u5f0f"));
        this.alignGridPanel.add(this.horizontalAlignLabel);
        this.horizontalAlignCombo = new JComboBox();
        this.horizontalAlignCombo.setModel(new DefaultComboBoxModel(new String[] { "\u5c45\u4e2d", "\u5c45\u5de6", "\u5c45\u53f3", "\u5de6\u65b9", "\u53f3\u65b9" }));
        // minX and minY serve as alignment indices into the five-entry combos, so they must be 0
        // to 4 or setSelectedIndex throws.
        this.horizontalAlignCombo.setSelectedIndex(shape.minX);
        this.horizontalAlignCombo.addActionListener(this);
        this.alignGridPanel.add(this.horizontalAlignCombo);
        this.alignGridPanel.add(this.verticalAlignLabel);
        this.verticalAlignCombo = new JComboBox();
        this.verticalAlignCombo.setModel(new DefaultComboBoxModel(new String[] { "\u5c45\u4e2d", "\u5c45\u9876", "\u5c45\u5e95", "\u4e0a\u65b9", "\u4e0b\u65b9" }));
        this.verticalAlignCombo.setSelectedIndex(shape.minY);
        this.verticalAlignCombo.addActionListener(this);
        this.alignGridPanel.add(this.verticalAlignCombo);
        this.contentTab.setLayout(new BorderLayout());
        this.contentTab.add(this.displayTextPanel, "North");
        this.displayTextPanel.setBorder(new TitledBorder("\u663e\u793a\u6587\u5b57"));
        this.displayTextPanel.setLayout(new BorderLayout());
        this.displayTextPanel.add(this.textLabel, "West");
        this.displayTextPanel.add(this.textScroll, "Center");
        this.textScroll.setViewportView(this.textArea);
        this.textScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        this.textScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Losing focus on this area calls focusLost, which evaluates the shape's stored text
        // formula into the preview text.
        this.textArea.setText(shape.getTextFormula());
        this.textArea.addFocusListener(this);
        this.displayTextPanel.add(this.textTemplateButton, "East");
        this.textTemplateButton.addActionListener(this);
        this.contentTab.add(this.stockPanel, "Center");
        this.stockPanel.setLayout(null);
        this.stockPanel.setBorder(new TitledBorder("\u5e93\u5b58\u663e\u793a"));
        this.stockPanel.add(this.colorFlagCheck);
        this.colorFlagCheck.addActionListener(this);
        this.colorFlagCheck.setBounds(10, 20, 80, 25);
        this.stockPanel.add(this.percentColorSwatch);
        this.percentColorSwatch.setBounds(100, 22, 60, 20);
        this.percentColorSwatch.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        // A fixed default swatch colour parsed from a hexadecimal string; it is replaced by the
        // shape's textColor when the colour flag is already set.
        this.percentColorSwatch.setBackground(new Color(Integer.parseInt("6ea8cd", 16)));
        this.percentColorSwatch.addMouseListener(this);
        this.stockPanel.add(this.showPercentCheck);
        this.showPercentCheck.addActionListener(this);
        this.showPercentCheck.setBounds(10, 50, 150, 25);
        this.stockPanel.add(this.percentFormulaLabel);
        this.percentFormulaLabel.setBounds(10, 80, 100, 25);
        this.stockPanel.add(this.percentTemplateButton);
        this.percentTemplateButton.setBounds(230, 80, 60, 22);
        this.percentTemplateButton.addActionListener(this);
        this.stockPanel.add(this.percentScroll);
        this.percentScroll.setBounds(10, 110, 280, 120);
        this.percentScroll.setViewportView(this.percentArea);
        this.percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        this.percentArea.setLineWrap(true);
        this.stockPanel.add(this.equalsLabel);
        this.equalsLabel.setBounds(230, 160, 0, 0);
        this.stockPanel.add(this.percentSignLabel);
        // The percent spinner is limited to 0 to 100 and starts at shape.mode, so a stored mode
        // outside that range makes the model constructor throw.
        final SpinnerNumberModel percentModel = new SpinnerNumberModel(shape.mode, 0, 100, 1);
        (this.percentSpinner = new JSpinner(percentModel)).addChangeListener(this);
        this.stockPanel.add(this.percentSpinner);
        this.percentSpinner.setBounds(238, 165, 0, 0);
        this.stockPanel.add(this.percentSignLabel);
        this.percentSignLabel.setBounds(278, 160, 0, 0);
        // The hidden flag drives the colour-flag checkbox and the locked flag drives the
        // show-percent checkbox. Both share the percent formula area (loaded from shape.unit) and
        // the spinner, so either flag enables them. Only when neither is set are the controls
        // disabled and the text cleared.
        if (shape.hidden) {
            this.colorFlagCheck.setSelected(true);
            this.percentColorSwatch.setBackground(shape.textColor);
            this.percentTemplateButton.setEnabled(true);
            this.percentArea.setEnabled(true);
            this.percentArea.setBackground(Color.white);
            this.percentArea.setText(shape.unit);
            this.percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.percentSpinner.setEnabled(true);
            this.percentSpinner.setValue(shape.mode);
        }
        if (shape.locked) {
            this.showPercentCheck.setSelected(true);
            this.percentTemplateButton.setEnabled(true);
            this.percentArea.setEnabled(true);
            this.percentArea.setBackground(Color.white);
            this.percentArea.setText(shape.unit);
            this.percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.percentSpinner.setEnabled(true);
            this.percentSpinner.setValue(shape.mode);
        }
        if (!shape.hidden && !shape.locked) {
            this.percentTemplateButton.setEnabled(false);
            this.percentArea.setEnabled(false);
            this.percentArea.setBackground(this.contentTab.getBackground());
            this.percentArea.setText("");
            this.percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.percentSpinner.setEnabled(false);
        }
        this.doubleClickTab.setLayout(null);
        this.doubleClickTab.add(this.openImageRadio);
        this.modeGroup.add(this.openImageRadio);
        this.openImageRadio.addActionListener(this);
        this.openImageRadio.setBounds(10, 10, 100, 25);
        this.doubleClickTab.add(this.layerNameLabel);
        this.layerNameLabel.setBounds(45, 40, 80, 25);
        // A blank first entry makes index 0 mean "no graph"; the radio handler resets to it when
        // another action is chosen.
        final Vector<String> graphNames = new Vector<String>();
        graphNames.add("");
        try {
            // Reads graph names in gcode order. If the query throws SQLException the trace is
            // printed and the combo holds only the blank entry.
            final BKRowSet rowSet = BillMidLib.MBillContext_DBQuery("select gname,gcode from PLAN_GRAPHLIST order by gcode", GeometryUtil.env);
            rowSet.bkFirst();
            while (!rowSet.bkIsAfterLast()) {
                graphNames.add(rowSet.bkGetString("gname"));
                rowSet.bkNext();
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
        final String[] graphNameArray = new String[graphNames.size()];
        for (int j = 0; j < graphNames.size(); ++j) {
            graphNameArray[j] = graphNames.get(j).toString();
        }
        this.graphListCombo = new JComboBox(graphNameArray);
        this.doubleClickTab.add(this.graphListCombo);
        this.graphListCombo.setBounds(105, 40, 180, 25);
        this.doubleClickTab.add(this.openModuleRadio);
        this.modeGroup.add(this.openModuleRadio);
        this.openModuleRadio.addActionListener(this);
        this.openModuleRadio.setBounds(10, 70, 150, 25);
        this.doubleClickTab.add(this.moduleLabel);
        this.moduleLabel.setBounds(45, 100, 50, 25);
        // Captions and keys are appended in the same loop so a combo index maps to the same index
        // in keyList; itemStateChanged depends on that pairing.
        final Vector<String> tableCaptions = new Vector<String>();
        tableCaptions.add("");
        this.keyList.add("");
        // Only tables whose TableType text is Dictionary, Bill or View are offered; other table
        // types are left out of both lists.
        for (int k = 0; k < this.metaData.MetaTables.Count(); ++k) {
            if (this.metaData.MetaTables.Item(k).TableType.toString().equals("Dictionary") || this.metaData.MetaTables.Item(k).TableType.toString().equals("Bill") || this.metaData.MetaTables.Item(k).TableType.toString().equals("View")) {
                tableCaptions.add(this.metaData.MetaTables.Item(k).Caption);
                this.keyList.add(this.metaData.MetaTables.Item(k).Key);
            }
        }
        final String[] tableCaptionArray = new String[tableCaptions.size()];
        for (int l = 0; l < tableCaptions.size(); ++l) {
            tableCaptionArray[l] = tableCaptions.get(l).toString();
        }
        this.dictionaryCombo = new JComboBox(tableCaptionArray);
        this.doubleClickTab.add(this.dictionaryCombo);
        this.dictionaryCombo.setBounds(105, 100, 180, 25);
        this.dictionaryCombo.addItemListener(this);
        this.doubleClickTab.add(this.keyLabel);
        this.keyLabel.setBounds(45, 130, 50, 25);
        this.doubleClickTab.add(this.keyField);
        this.keyField.setBounds(105, 130, 180, 25);
        this.keyField.setEnabled(false);
        this.doubleClickTab.add(this.executeFormulaRadio);
        this.executeFormulaRadio.setBounds(10, 160, 80, 25);
        this.modeGroup.add(this.executeFormulaRadio);
        this.executeFormulaRadio.addActionListener(this);
        this.doubleClickTab.add(this.formulaTemplateButton);
        this.formulaTemplateButton.setBounds(230, 160, 60, 22);
        this.formulaTemplateButton.addActionListener(this);
        this.doubleClickTab.add(this.keyScroll);
        this.keyScroll.setBounds(45, 190, 245, 100);
        this.keyScroll.setViewportView(this.formulaArea);
        this.formulaArea.setLineWrap(true);
        // zOrder selects the double-click action. With 0, label holds a graph name to open. With
        // 1, note holds a module key. Any other value selects the formula action, where label
        // holds the formula text. OK writes back 0, 1 or 2 to match the chosen radio button.
        if (shape.zOrder == 0) {
            this.openImageRadio.setSelected(true);
            this.graphListCombo.setEnabled(true);
            this.graphListCombo.setSelectedItem(shape.label);
            this.dictionaryCombo.setEnabled(false);
            this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.formulaTemplateButton.setEnabled(false);
            this.formulaArea.setEnabled(false);
            this.keyScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.formulaArea.setBackground(this.splitPane.getBackground());
        }
        else if (shape.zOrder == 1) {
            this.openModuleRadio.setSelected(true);
            this.graphListCombo.setEnabled(false);
            this.dictionaryCombo.setEnabled(true);
            this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            // Selects the caption whose key equals the stored note; if several keys match, the
            // last match wins, and a note with no match leaves the blank caption selected.
            for (int n = 0; n < this.keyList.size(); ++n) {
                if (this.keyList.get(n).toString().toString().equals(shape.note)) {
                    this.dictionaryCombo.setSelectedItem(tableCaptions.get(n).toString());
                }
            }
            this.keyField.setText(shape.note);
            this.formulaTemplateButton.setEnabled(false);
            this.formulaArea.setEnabled(false);
            this.keyScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.formulaArea.setBackground(this.splitPane.getBackground());
        }
        else {
            this.executeFormulaRadio.setSelected(true);
            this.graphListCombo.setEnabled(false);
            this.dictionaryCombo.setEnabled(false);
            this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
            this.formulaTemplateButton.setEnabled(true);
            this.formulaArea.setEnabled(true);
            this.formulaArea.setText(shape.label);
            this.keyScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
            this.formulaArea.setBackground(Color.white);
        }
        this.backgroundTab.setLayout(new BorderLayout());
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        this.backgroundTab.add(panel, "North");
        panel.setBorder(new TitledBorder(""));
        panel.add(this.enableFilterCheck, "West");
        // flagF holds whether background-colour filtering is on; it checks the box here and OK
        // writes the box back into it.
        this.enableFilterCheck.setSelected(shape.flagF);
        this.enableFilterCheck.addActionListener(this);
        final JScrollPane viewportView = new JScrollPane();
        this.conditionTable = new CellEditTable(this);
        final String[] identifiers = { "\u542f\u7528", "\u5e8f\u53f7", "\u6761\u4ef6\u63cf\u8ff0", "\u989c\u8272", "\u6761\u4ef6" };
        // The model stays null when the shape has no stored conditions, which gives an empty table
        // that still has the five column headers; otherwise the first five cells of each stored
        // row are copied in.
        Object[][] conditionRows = null;
        if (shape.data != null && shape.data.length > 0) {
            conditionRows = new Object[shape.data.length][5];
            for (int row = 0; row < conditionRows.length; ++row) {
                conditionRows[row][0] = shape.data[row][0];
                conditionRows[row][1] = shape.data[row][1];
                conditionRows[row][2] = shape.data[row][2];
                conditionRows[row][3] = shape.data[row][3];
                conditionRows[row][4] = shape.data[row][4];
            }
        }
        this.conditionTable.setModel(new DefaultTableModel(conditionRows, identifiers));
        this.conditionTable.setRowSelectionAllowed(false);
        // styleTable must run after setModel, because a new model rebuilds the columns and drops
        // the renderers and editors set on the old ones.
        this.styleTable(this.conditionTable);
        viewportView.setViewportView(this.conditionTable);
        this.backgroundTab.add(viewportView, "Center");
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new TitledBorder(""));
        buttonPanel.setLayout(new BorderLayout());
        final JPanel editButtonPanel = new JPanel();
        editButtonPanel.setLayout(new GridLayout(1, 3, 5, 5));
        buttonPanel.add(editButtonPanel, "West");
        this.addConditionButton.addActionListener(this);
        editButtonPanel.add(this.addConditionButton);
        this.deleteConditionButton.addActionListener(this);
        editButtonPanel.add(this.deleteConditionButton);
        this.modifyConditionButton.addActionListener(this);
        editButtonPanel.add(this.modifyConditionButton);
        final JPanel selectButtonPanel = new JPanel();
        selectButtonPanel.setLayout(new GridLayout(1, 2, 5, 5));
        buttonPanel.add(selectButtonPanel, "East");
        this.selectAllButton.addActionListener(this);
        selectButtonPanel.add(this.selectAllButton);
        this.invertSelectButton.addActionListener(this);
        selectButtonPanel.add(this.invertSelectButton);
        this.backgroundTab.add(buttonPanel, "South");
        // Sets the same enabled state for the table and its five buttons that the
        // enableFilterCheck handler sets when the box is toggled later.
        if (this.enableFilterCheck.isSelected()) {
            this.conditionTable.setEnabled(true);
            this.addConditionButton.setEnabled(true);
            this.deleteConditionButton.setEnabled(true);
            this.modifyConditionButton.setEnabled(true);
            this.selectAllButton.setEnabled(true);
            this.invertSelectButton.setEnabled(true);
        }
        else {
            this.conditionTable.setEnabled(false);
            this.addConditionButton.setEnabled(false);
            this.deleteConditionButton.setEnabled(false);
            this.modifyConditionButton.setEnabled(false);
            this.selectAllButton.setEnabled(false);
            this.invertSelectButton.setEnabled(false);
        }
        // Attached only after all six tabs exist, so selecting the first tab during construction
        // does not reach stateChanged before previewShape is built.
        this.tabbedPane.addChangeListener(this);
        this.splitPane.setRightComponent(this.previewPanel);
        this.previewPanel.setBorder(new TitledBorder("\u8f85\u52a9\u8bf4\u660e\u6216\u9884\u89c8"));
        this.previewPanel.setLayout(new BorderLayout());
        this.previewPanel.add(this.previewCanvas, "Center");
        this.previewCanvas.setMaximumSize(new Dimension(246, 400));
        this.previewCanvas.setMinimumSize(new Dimension(246, 400));
        this.previewCanvas.setBackground(Color.white);
        this.previewCanvas.setBorder(new TitledBorder(""));
        // the preview copy is centred in the preview canvas
        if (shape.gettype().equals("\u56db\u8fb9\u5f62")) {
            // Placing the copy at (130 - w/2, 160 - h/2) puts its centre at (130, 160); a 80 by 40
            // rectangle starts at (90, 140).
            this.previewShape = new RectShape(shape.borderColor, shape.fillColor, shape.lineColor, shape.stroke, 130 - shape.getWidth() / 2, 160 - shape.getHeight() / 2, shape.getWidth(), shape.getHeight());
        }
        else if (shape.gettype().equals("\u5706\u5f62")) {
            this.previewShape = new CircleShape(shape.borderColor, shape.fillColor, shape.lineColor, shape.stroke, 130 - shape.getWidth() / 2, 160 - shape.getHeight() / 2, shape.getWidth(), shape.getHeight());
        }
        else if (shape.gettype().equals("\u6a21\u677f\u591a\u8fb9\u5f62")) {
            // Template polygons take their size from the bottomRight minus topLeft corners, and
            // the offset vectors at positions 0 and 1 of GeometryUtil.collectOffsets, together
            // with the shape kinds and label alignments, are passed to the new element.
            this.previewShape = new TemplatePolygonElement(shape.borderColor, shape.fillColor, shape.lineColor, shape.stroke, 130 - (((TemplatePolygonElement)shape).bottomRight.x - ((TemplatePolygonElement)shape).topLeft.x) / 2, 160 - (((TemplatePolygonElement)shape).bottomRight.y - ((TemplatePolygonElement)shape).topLeft.y) / 2, ((TemplatePolygonElement)shape).bottomRight.x - ((TemplatePolygonElement)shape).topLeft.x, ((TemplatePolygonElement)shape).bottomRight.y - ((TemplatePolygonElement)shape).topLeft.y, (Vector)GeometryUtil.collectOffsets((TemplatePolygonElement)shape).get(0), (Vector)GeometryUtil.collectOffsets((TemplatePolygonElement)shape).get(1), ((TemplatePolygonElement)shape).shapeKinds, ((TemplatePolygonElement)shape).labelAligns);
        }
        else if (shape.gettype().equals("\u591a\u8fb9\u5f62")) {
            // Each vertex is moved so the shape's top-left corner becomes the origin; with topLeft
            // (100, 200) a vertex at (150, 220) becomes (50, 20), and the new PolygonShape is then
            // placed at the centred position.
            final int[] xPoints = new int[((PolygonShape)shape).screenPolygon.npoints];
            final int[] yPoints = new int[((PolygonShape)shape).screenPolygon.npoints];
            for (int i = 0; i < ((PolygonShape)shape).screenPolygon.npoints; ++i) {
                xPoints[i] = ((PolygonShape)shape).screenPolygon.xpoints[i] - ((PolygonShape)shape).topLeft.x;
                yPoints[i] = ((PolygonShape)shape).screenPolygon.ypoints[i] - ((PolygonShape)shape).topLeft.y;
            }
            this.previewShape = new PolygonShape(shape.borderColor, shape.fillColor, shape.lineColor, shape.stroke, 130 - (((PolygonShape)shape).bottomRight.x - ((PolygonShape)shape).topLeft.x) / 2, 160 - (((PolygonShape)shape).bottomRight.y - ((PolygonShape)shape).topLeft.y) / 2, ((PolygonShape)shape).bottomRight.x - ((PolygonShape)shape).topLeft.x, ((PolygonShape)shape).bottomRight.y - ((PolygonShape)shape).topLeft.y, new Polygon(xPoints, yPoints, xPoints.length), Boolean.FALSE.booleanValue());
        }
        // The preview is always drawn unrotated, and it copies font, text colour and the two
        // alignment indices so the text-style tab starts from the shape's values.
        this.previewShape.rotation = 0.0;
        this.previewShape.font = shape.font;
        this.previewShape.lineColor = shape.lineColor;
        this.previewShape.minX = shape.minX;
        this.previewShape.minY = shape.minY;
        // A hidden shape passes its stored mode to the preview's hideWithMode; a locked shape gets
        // "mode%" as its description, so a mode of 45 shows "45%".
        if (shape.hidden) {
            this.previewShape.hideWithMode(true, shape.mode);
            this.previewShape.textColor = shape.textColor;
        }
        if (shape.locked) {
            this.previewShape.setLocked(true);
            this.previewShape.description = shape.mode + "%";
        }
        this.previewShape.alias = shape.alias;
        this.previewShape.setText(shape.text);
        this.previewShape.setTextFormula(shape.getTextFormula());
        // The preview is the only element in previewShapes while the first tab is selected.
        this.previewShapes.add(this.previewShape);
        this.previewCanvas.repaint();
        this.add(this.footerPanel, "South");
        this.footerPanel.setBorder(new TitledBorder(""));
        this.footerPanel.setLayout(new BorderLayout());
        this.footerPanel.add(this.buttonPanel, "East");
        this.buttonPanel.setLayout(new GridLayout(1, 2, 15, 15));
        this.buttonPanel.add(this.okButton);
        this.okButton.setMnemonic(KeyEvent.VK_O);
        this.buttonPanel.add(this.cancelButton);
        this.cancelButton.setMnemonic(KeyEvent.VK_C);
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
    }
    
    /**
     * Styles a condition table after each model change; columns are found by header text, so the
     * identifiers passed to DefaultTableModel must match these captions or JTable.getColumn throws
     * IllegalArgumentException. Column 0 gets a centred checkbox editor and a checkbox renderer.
     * The loop then gives columns 1 to 4 a SelectedRowCellRenderer, which replaces the centred
     * renderer set on the sequence column just before it.
     */
    final void styleTable(final JTable table) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setBackground(Color.white);
        final DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer();
        headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        final DefaultTableCellRenderer indexRenderer = new DefaultTableCellRenderer();
        indexRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumn("\u5e8f\u53f7").setCellRenderer(indexRenderer);
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        table.getColumn("\u542f\u7528").setCellEditor(new DefaultCellEditor(checkBox));
        table.getColumn("\u542f\u7528").setCellRenderer(new CheckBoxCellRenderer(this, (byte)0));
        table.getColumnModel().getColumn(0).setPreferredWidth(40);
        table.getColumnModel().getColumn(1).setPreferredWidth(40);
        table.getColumnModel().getColumn(2).setPreferredWidth(120);
        table.getColumnModel().getColumn(3).setPreferredWidth(40);
        table.getColumnModel().getColumn(4).setPreferredWidth(120);
        for (int columnCount = table.getColumnModel().getColumnCount(), i = 1; i < columnCount; ++i) {
            table.getColumnModel().getColumn(i).setCellRenderer(new SelectedRowCellRenderer(this, (byte)0));
        }
    }
    
    /**
     * Handles three kinds of change event. A tab switch changes what the preview canvas shows. The
     * stroke and percent spinners update the preview shape. The four position and size spinners
     * move targetShape directly and repaint the owner. Each source is tested in its own if, so
     * exactly one branch applies per event.
     */
    @Override
    public final void stateChanged(final ChangeEvent changeEvent) {
        if (changeEvent.getSource() == this.tabbedPane) {
            // Tabs 0, 2 and 3 show the preview shape. Tabs 1 and 4 empty previewShapes and show a
            // resource image. Tab 5 shows a wrapped explanation text. Every branch calls removeAll
            // first so components from the last tab do not pile up on the canvas.
            switch (this.tabbedPane.getSelectedIndex()) {
                case 0: {
                    this.previewCanvas.removeAll();
                    this.previewShapes.removeAllElements();
                    this.previewShapes.add(this.previewShape);
                    this.previewCanvas.repaint();
                    break;
                }
                case 1: {
                    this.previewCanvas.removeAll();
                    this.previewShapes.removeAllElements();
                    this.previewCanvas.setLayout(new BorderLayout());
                    final ImageIcon resourceImage = ImageLoader.getResourceImage("SimpleSet_floorset.png");
                    final JLabel label = new JLabel(resourceImage);
                    this.previewCanvas.add(label, "Center");
                    this.previewCanvas.repaint();
                    break;
                }
                case 2: {
                    this.previewCanvas.removeAll();
                    this.previewShapes.removeAllElements();
                    this.previewShapes.add(this.previewShape);
                    this.previewCanvas.repaint();
                    break;
                }
                case 3: {
                    this.previewCanvas.removeAll();
                    this.previewShapes.removeAllElements();
                    this.previewShapes.add(this.previewShape);
                    this.previewCanvas.repaint();
                    break;
                }
                case 4: {
                    this.previewCanvas.removeAll();
                    this.previewShapes.removeAllElements();
                    this.previewCanvas.setLayout(new BorderLayout());
                    final ImageIcon resourceImage = ImageLoader.getResourceImage("Click_open.png");
                    final JLabel label = new JLabel(resourceImage);
                    this.previewCanvas.add(label, "Center");
                    this.previewCanvas.repaint();
                    break;
                }
                case 5: {
                    this.previewCanvas.removeAll();
                    this.previewShapes.removeAllElements();
                    this.previewCanvas.setLayout(new BorderLayout());
                    final JTextArea textArea = new JTextArea();
                    textArea.setText("        \u8be5\u9875\u5bf9\u80cc\u666f\u8272\u7684\u8bbe\u5b9a\u8fdb\u884c\u4e86\u6761\u4ef6\u8fc7\u6ee4,\u5982\u679c\u8be5\u56fe\u5f62\u5bf9\u8c61\u6ee1\u8db3\u6761\u4ef6\u96c6\u5408\u4e2d\u7684\u67d0\u4e00\u6761,\u5219\u5176\u80cc\u666f\u8272\u8bbe\u5b9a\u4e3a\u5bf9\u5e94\u7684\u989c\u8272\u3002");
                    textArea.setLineWrap(true);
                    this.previewCanvas.add(textArea, "Center");
                    this.previewCanvas.repaint();
                    break;
                }
            }
        }
        // The spinner yields an Integer that becomes the BasicStroke line width; only the preview
        // changes here, and OK copies the preview's stroke into targetShape.
        if (changeEvent.getSource() == this.strokeSpinner) {
            final Integer strokeWidth = (Integer)this.strokeSpinner.getValue();
            this.previewShape.stroke = new BasicStroke(strokeWidth);
            this.previewCanvas.repaint();
        }
        if (changeEvent.getSource() == this.xSpinner) {
            final int startX = (int)this.xSpinner.getValue();
            // moving the start point shifts the end point by the same offset
            final int delta = startX - this.targetShape.startX;
            // If startX goes from 100 to 120 the delta is 20, so an endX of 180 becomes 200 and
            // the width of 80 is kept.
            this.targetShape.startX = startX;
            this.targetShape.endX += delta;
            this.owner.repaint();
        }
        if (changeEvent.getSource() == this.ySpinner) {
            final int startY = (int)this.ySpinner.getValue();
            // Same shift as for X: startY and endY move by the same delta, so the height stays the
            // same.
            final int delta = startY - this.targetShape.startY;
            this.targetShape.startY = startY;
            this.targetShape.endY += delta;
            this.owner.repaint();
        }
        if (changeEvent.getSource() == this.widthSpinner) {
            // The width spinner fixes the end point relative to the current start; with startX 120
            // and width 80 the end becomes 200.
            this.targetShape.endX = this.targetShape.startX + (int)this.widthSpinner.getValue();
            this.owner.repaint();
        }
        if (changeEvent.getSource() == this.heightSpinner) {
            // Height is applied like width, measured from the current startY.
            this.targetShape.endY = this.targetShape.startY + (int)this.heightSpinner.getValue();
            this.owner.repaint();
        }
        // The percent value reaches the preview only through the checkboxes that are on: the
        // colour flag passes it to hideWithMode with the chosen swatch colour, and show-percent
        // turns it into a description such as "30%".
        if (changeEvent.getSource() == this.percentSpinner) {
            final int intValue = (int)this.percentSpinner.getValue();
            if (this.colorFlagCheck.isSelected()) {
                this.previewShape.hideWithMode(true, intValue);
                this.previewShape.textColor = this.percentColorSwatch.getBackground();
            }
            if (this.showPercentCheck.isSelected()) {
                this.previewShape.description = intValue + "%";
            }
            this.previewCanvas.repaint();
        }
    }
    
    /**
     * Dispatches every button, checkbox, combo and radio button by comparing the event source
     * against each field in turn. Most branches edit only previewShape or the condition table. The
     * stacking buttons change owner.shapes at once. OK copies everything into targetShape,
     * evaluates formulas and closes the dialog.
     */
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.enableFilterCheck) {
            // The table and all five condition buttons follow the checkbox together, so conditions
            // can only be edited while filtering is enabled.
            if (this.enableFilterCheck.isSelected()) {
                this.conditionTable.setEnabled(true);
                this.addConditionButton.setEnabled(true);
                this.deleteConditionButton.setEnabled(true);
                this.modifyConditionButton.setEnabled(true);
                this.selectAllButton.setEnabled(true);
                this.invertSelectButton.setEnabled(true);
            }
            else {
                this.conditionTable.setEnabled(false);
                this.addConditionButton.setEnabled(false);
                this.deleteConditionButton.setEnabled(false);
                this.modifyConditionButton.setEnabled(false);
                this.selectAllButton.setEnabled(false);
                this.invertSelectButton.setEnabled(false);
            }
        }
        if (actionEvent.getSource() == this.addConditionButton) {
            // Opens the condition editor in add mode (0) with this dialog as owner; adding the row
            // is done by ConditionEditDialog.
            new ConditionEditDialog(this, this, "\u65b0\u589e\u6761\u4ef6", 0).setVisible(true);
        }
        if (actionEvent.getSource() == this.deleteConditionButton && this.conditionTable.getSelectedRow() >= 0) {
            // rebuild the rows without the selected one and renumber them
            Object[][] rows = null;
            // With three rows and row 1 selected, row 0 keeps sequence 0 and old row 2 moves to
            // index 1 with sequence 1, so sequence numbers stay equal to row indices. Deleting the
            // only row leaves rows null, which gives an empty table with the same headers.
            if (this.conditionTable.getModel().getRowCount() > 1) {
                rows = new Object[this.conditionTable.getModel().getRowCount() - 1][5];
                for (int i = 0; i < this.conditionTable.getModel().getRowCount(); ++i) {
                    for (int j = 0; j < 5; ++j) {
                        if (i < this.conditionTable.getSelectedRow()) {
                            if (j == 1) {
                                rows[i][j] = i;
                            }
                            else {
                                rows[i][j] = this.conditionTable.getValueAt(i, j);
                            }
                        }
                        else if (i > this.conditionTable.getSelectedRow()) {
                            if (j == 1) {
                                rows[i - 1][j] = i - 1;
                            }
                            else {
                                rows[i - 1][j] = this.conditionTable.getValueAt(i, j);
                            }
                        }
                    }
                }
            }
            // Replacing the model drops the old column setup, hence the styleTable call right
            // after.
            final DefaultTableModel model = new DefaultTableModel(rows, new String[] { "\u542f\u7528", "\u5e8f\u53f7", "\u6761\u4ef6\u63cf\u8ff0", "\u989c\u8272", "\u6761\u4ef6" });
            this.conditionTable.setModel(model);
            this.styleTable(this.conditionTable);
            this.conditionTable.repaint();
        }
        if (actionEvent.getSource() == this.modifyConditionButton && this.conditionTable.getSelectedRow() >= 0) {
            final ConditionEditDialog dialog = new ConditionEditDialog(this, this, "\u4fee\u6539\u9009\u4e2d\u6761\u4ef6", modeEdit);
            // getSelectedRow was checked above to be at least 0, so the editor always gets a real
            // row index to prefill and later update.
            dialog.editRow = this.conditionTable.getSelectedRow();
            // prefill the dialog with the selected condition row
            if (dialog.editRow != -1) {
                // Column 3 must hold an integer RGB string, because parseInt runs on it; new
                // Color(int) uses only the low 24 bits, so any alpha is dropped.
                dialog.descArea.setText(dialog.owner.conditionTable.getValueAt(dialog.editRow, 2).toString());
                dialog.conditionArea.setText(dialog.owner.conditionTable.getValueAt(dialog.editRow, 4).toString());
                final int rgb = Integer.parseInt(dialog.owner.conditionTable.getValueAt(dialog.editRow, 3).toString());
                dialog.color = new Color(rgb);
                dialog.colorPanel.setBackground(dialog.color);
            }
            dialog.setVisible(true);
        }
        if (actionEvent.getSource() == this.selectAllButton) {
            for (int k = 0; k < this.conditionTable.getRowCount(); ++k) {
                // Writes Boolean true into the enabled column of every row; OK later reads these
                // cells with Boolean.parseBoolean.
                this.conditionTable.setValueAt(true, k, 0);
            }
        }
        if (actionEvent.getSource() == this.invertSelectButton) {
            for (int l = 0; l < this.conditionTable.getRowCount(); ++l) {
                // parseBoolean on the cell text makes any case of "true" count as enabled and
                // everything else as disabled, and each row is flipped to the opposite Boolean.
                if (Boolean.parseBoolean(this.conditionTable.getValueAt(l, 0).toString())) {
                    this.conditionTable.setValueAt(false, l, 0);
                }
                else {
                    this.conditionTable.setValueAt(true, l, 0);
                }
            }
        }
        if (actionEvent.getSource() == this.modifyTypeButton) {
            // The entity-type dialog receives the preview shape and both read-only fields; the
            // repaint runs once setVisible returns, and OK later copies nameField into alias and
            // tagField into the TAG.
            new ModifyEntityTypeDialog(this, this.previewShape, this.nameField, this.tagField).setVisible(true);
            this.previewCanvas.repaint();
        }
        if (actionEvent.getSource() == this.showFillCheck) {
            // Unchecking paints the preview fill in the owner's background. Re-checking restores
            // the chosen fill colour if one was picked, otherwise the target's original fill.
            if (!this.showFillCheck.isSelected()) {
                this.previewShape.fillColor = this.owner.getBackground();
                this.previewCanvas.repaint();
            }
            else if (this.chosenFillColor != null) {
                this.previewShape.fillColor = this.chosenFillColor;
                this.previewCanvas.repaint();
            }
            else {
                this.previewShape.fillColor = this.targetShape.fillColor;
                this.previewCanvas.repaint();
            }
        }
        if (actionEvent.getSource() == this.showBorderCheck) {
            // Unchecking gives the border the very same Color object as the fill, which the
            // constructor's reference test reads as "border hidden" the next time the dialog
            // opens.
            if (!this.showBorderCheck.isSelected()) {
                this.previewShape.borderColor = this.previewShape.fillColor;
                this.previewCanvas.repaint();
            }
            else if (this.chosenBorderColor != null) {
                this.previewShape.borderColor = this.chosenBorderColor;
                this.previewCanvas.repaint();
            }
            else {
                this.previewShape.borderColor = this.targetShape.borderColor;
                this.previewCanvas.repaint();
            }
        }
        if (actionEvent.getSource() == this.moveUpButton) {
            // swap the shape with the one above it
            if (Integer.parseInt(this.layerIndexField.getText()) != this.owner.shapes.size() - 1) {
                // With shapes [A, B, C, D] and index 1 (B): head collects [A], tail starts at
                // index 3 and collects [D], and middle takes [C, B], giving [A, C, B, D] with the
                // field raised to 2. The top index (size - 1) is skipped so index + 1 stays inside
                // the list.
                for (int i = 0; i < Integer.parseInt(this.layerIndexField.getText()); ++i) {
                    this.swapHeadList.add(this.owner.shapes.get(i));
                }
                for (int i = Integer.parseInt(this.layerIndexField.getText()) + 2; i < this.owner.shapes.size(); ++i) {
                    this.swapTailList.add(this.owner.shapes.get(i));
                }
                this.swapMiddleList.add(this.owner.shapes.get(Integer.parseInt(this.layerIndexField.getText()) + 1));
                this.swapMiddleList.add(this.owner.shapes.get(Integer.parseInt(this.layerIndexField.getText())));
                this.owner.shapes.clear();
                this.owner.shapes.addAll(this.swapHeadList);
                this.owner.shapes.addAll(this.swapMiddleList);
                this.owner.shapes.addAll(this.swapTailList);
                this.swapHeadList.clear();
                this.swapTailList.clear();
                this.swapMiddleList.clear();
                this.layerIndexField.setText(Integer.toString(Integer.parseInt(this.layerIndexField.getText()) + 1));
            }
            this.owner.repaint();
        }
        if (actionEvent.getSource() == this.moveDownButton) {
            // swap the shape with the one below it
            if (Integer.parseInt(this.layerIndexField.getText()) != 0) {
                // Mirrors moving up: with [A, B, C, D] and index 2 (C), head is [A], tail is [D],
                // and middle is [C, B], giving [A, C, B, D] and lowering the field to 1. Index 0
                // is skipped because there is nothing below it.
                for (int i = 0; i < Integer.parseInt(this.layerIndexField.getText()) - 1; ++i) {
                    this.swapHeadList.add(this.owner.shapes.get(i));
                }
                for (int i = Integer.parseInt(this.layerIndexField.getText()) + 1; i < this.owner.shapes.size(); ++i) {
                    this.swapTailList.add(this.owner.shapes.get(i));
                }
                this.swapMiddleList.add(this.owner.shapes.get(Integer.parseInt(this.layerIndexField.getText())));
                this.swapMiddleList.add(this.owner.shapes.get(Integer.parseInt(this.layerIndexField.getText()) - 1));
                this.owner.shapes.clear();
                this.owner.shapes.addAll(this.swapHeadList);
                this.owner.shapes.addAll(this.swapMiddleList);
                this.owner.shapes.addAll(this.swapTailList);
                this.swapHeadList.clear();
                this.swapTailList.clear();
                this.swapMiddleList.clear();
                this.layerIndexField.setText(Integer.toString(Integer.parseInt(this.layerIndexField.getText()) - 1));
            }
            this.owner.repaint();
        }
        if (actionEvent.getSource() == this.moveTopButton) {
            // Removes the element at the field's index and appends targetShape; with [A, B, C, D]
            // and B at index 1 the list becomes [A, C, D, B] and the field shows 3.
            if (Integer.parseInt(this.layerIndexField.getText()) != this.owner.shapes.size() - 1) {
                this.owner.shapes.remove(this.owner.shapes.get(Integer.parseInt(this.layerIndexField.getText())));
                this.owner.shapes.add(this.targetShape);
                this.layerIndexField.setText(Integer.toString(this.owner.shapes.size() - 1));
            }
            this.owner.repaint();
        }
        if (actionEvent.getSource() == this.moveBottomButton) {
            // Removes the element at the index, copies the rest into the scratch list, and
            // rebuilds with targetShape first; [A, B, C, D] with C at index 2 becomes [C, A, B,
            // D]. The field is set to 0 even when the shape was already at the bottom.
            if (Integer.parseInt(this.layerIndexField.getText()) != 0) {
                this.owner.shapes.remove(this.owner.shapes.get(Integer.parseInt(this.layerIndexField.getText())));
                this.swapMiddleList.addAll(this.owner.shapes);
                this.owner.shapes.clear();
                this.owner.shapes.add(this.targetShape);
                this.owner.shapes.addAll(this.swapMiddleList);
                this.swapMiddleList.clear();
            }
            this.layerIndexField.setText(Integer.toString(0));
            this.owner.repaint();
        }
        if (actionEvent.getSource() == this.fontFamilyCombo) {
            // Rebuilding the font keeps the current style and size, so the family, size and style
            // controls can be changed in any order.
            this.previewShape.font = new Font(this.fontFamilyCombo.getSelectedItem().toString(), this.previewShape.font.getStyle(), this.previewShape.font.getSize());
            this.previewCanvas.repaint();
        }
        if (actionEvent.getSource() == this.fontSizeCombo) {
            // The selected index is used as the point size, which works because item i of this
            // combo is the text of i.
            this.previewShape.font = new Font(this.previewShape.font.getFamily(), this.previewShape.font.getStyle(), this.fontSizeCombo.getSelectedIndex());
            this.previewCanvas.repaint();
        }
        if (actionEvent.getSource() == this.boldCheck || actionEvent.getSource() == this.italicCheck) {
            // The four ifs run in sequence, and the last applicable one decides the result: bold
            // alone gives BOLD, italic alone gives ITALIC, both give BOLD|ITALIC (overriding the
            // two single-style fonts just set), and neither gives PLAIN.
            if (this.boldCheck.isSelected()) {
                this.previewShape.font = new Font(this.previewShape.font.getFamily(), Font.BOLD, this.previewShape.font.getSize());
                this.previewCanvas.repaint();
            }
            if (this.italicCheck.isSelected()) {
                this.previewShape.font = new Font(this.previewShape.font.getFamily(), Font.ITALIC, this.previewShape.font.getSize());
                this.previewCanvas.repaint();
            }
            if (this.boldCheck.isSelected() && this.italicCheck.isSelected()) {
                this.previewShape.font = new Font(this.previewShape.font.getFamily(), Font.BOLD | Font.ITALIC, this.previewShape.font.getSize());
                this.previewCanvas.repaint();
            }
            if (!this.boldCheck.isSelected() && !this.italicCheck.isSelected()) {
                this.previewShape.font = new Font(this.previewShape.font.getFamily(), Font.PLAIN, this.previewShape.font.getSize());
                this.previewCanvas.repaint();
            }
        }
        if (actionEvent.getSource() == this.horizontalAlignCombo) {
            // The combo index goes into minX, and OK copies it back to targetShape, so the index
            // order of the five captions is the stored value.
            this.previewShape.minX = this.horizontalAlignCombo.getSelectedIndex();
            this.previewCanvas.repaint();
        }
        if (actionEvent.getSource() == this.verticalAlignCombo) {
            this.previewShape.minY = this.verticalAlignCombo.getSelectedIndex();
            this.previewCanvas.repaint();
        }
        if (actionEvent.getSource() == this.textTemplateButton) {
            // Each template button opens CyclostyleDialog on its own text area with its own
            // numeric argument, so text chosen there lands in that area.
            new CyclostyleDialog(this, null, this.textArea, 1).setVisible(true);
        }
        if (actionEvent.getSource() == this.percentTemplateButton) {
            new CyclostyleDialog(this, null, this.percentArea, 0).setVisible(true);
        }
        if (actionEvent.getSource() == this.formulaTemplateButton) {
            new CyclostyleDialog(this, null, this.formulaArea, 2).setVisible(true);
        }
        if (actionEvent.getSource() == this.colorFlagCheck || actionEvent.getSource() == this.showPercentCheck) {
            // The percent area, template button and spinner are enabled when either box is
            // checked. The colour flag controls hideWithMode and the text colour, using the
            // confirmed percent colour, else the swatch colour. Show-percent controls the
            // description, for example "40%" for a spinner value of 40. When neither box is
            // checked, the preview is unhidden and its description cleared.
            if (this.colorFlagCheck.isSelected() && this.showPercentCheck.isSelected()) {
                this.percentArea.setEnabled(true);
                this.percentArea.setBackground(Color.white);
                this.percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
                this.percentTemplateButton.setEnabled(true);
                this.percentSpinner.setEnabled(true);
                this.previewShape.hideWithMode(true, (int)this.percentSpinner.getValue());
                this.previewShape.description = this.percentSpinner.getValue() + "%";
                if (this.chosenPercentColor != null) {
                    this.previewShape.textColor = this.chosenPercentColor;
                }
                else {
                    this.previewShape.textColor = this.percentColorSwatch.getBackground();
                }
            }
            else if (this.colorFlagCheck.isSelected() && !this.showPercentCheck.isSelected()) {
                this.percentArea.setEnabled(true);
                this.percentArea.setBackground(Color.white);
                this.percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
                this.percentTemplateButton.setEnabled(true);
                this.percentSpinner.setEnabled(true);
                this.previewShape.hideWithMode(true, (int)this.percentSpinner.getValue());
                this.previewShape.description = "";
                if (this.chosenPercentColor != null) {
                    this.previewShape.textColor = this.chosenPercentColor;
                }
                else {
                    this.previewShape.textColor = this.percentColorSwatch.getBackground();
                }
            }
            else if (!this.colorFlagCheck.isSelected() && this.showPercentCheck.isSelected()) {
                this.percentArea.setEnabled(true);
                this.percentArea.setBackground(Color.white);
                this.percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
                this.percentTemplateButton.setEnabled(true);
                this.percentSpinner.setEnabled(true);
                this.previewShape.unhide(false);
                this.previewShape.description = this.percentSpinner.getValue() + "%";
            }
            else {
                this.percentArea.setEnabled(false);
                this.percentArea.setBackground(this.contentTab.getBackground());
                this.percentScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
                this.percentTemplateButton.setEnabled(false);
                this.percentSpinner.setEnabled(false);
                this.previewShape.unhide(false);
                this.previewShape.description = "";
            }
            this.previewCanvas.repaint();
        }
        if (actionEvent.getSource() == this.openImageRadio || actionEvent.getSource() == this.openModuleRadio || actionEvent.getSource() == this.executeFormulaRadio) {
            // The selected radio button decides which input is live. Moving to the image action
            // resets the module combo to its blank entry, and moving to the module action resets
            // the graph combo. Both clear the formula text. Choosing the formula action enables
            // the formula area and template button and resets neither combo.
            if (this.openImageRadio.isSelected()) {
                this.openImageRadio.setSelected(true);
                this.graphListCombo.setEnabled(true);
                this.dictionaryCombo.setEnabled(false);
                this.dictionaryCombo.setSelectedIndex(0);
                this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
                this.formulaTemplateButton.setEnabled(false);
                this.formulaArea.setEnabled(false);
                this.keyScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
                this.formulaArea.setBackground(this.splitPane.getBackground());
                this.formulaArea.setText("");
            }
            else if (this.openModuleRadio.isSelected()) {
                this.openModuleRadio.setSelected(true);
                this.graphListCombo.setEnabled(false);
                this.graphListCombo.setSelectedIndex(0);
                this.dictionaryCombo.setEnabled(true);
                this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
                this.formulaTemplateButton.setEnabled(false);
                this.formulaArea.setEnabled(false);
                this.keyScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
                this.formulaArea.setBackground(this.splitPane.getBackground());
                this.formulaArea.setText("");
            }
            else if (this.executeFormulaRadio.isSelected()) {
                this.graphListCombo.setEnabled(false);
                this.dictionaryCombo.setEnabled(false);
                this.keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
                this.formulaTemplateButton.setEnabled(true);
                this.formulaArea.setEnabled(true);
                this.keyScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
                this.formulaArea.setBackground(Color.white);
            }
        }
        if (actionEvent.getSource() == this.okButton) {
            // For fill and border, a checked box with a confirmed colour applies that colour. An
            // unchecked box applies the owner's background. A checked box with no confirmed colour
            // leaves the target's colour as it is.
            if (this.showFillCheck.isSelected() && this.chosenFillColor != null) {
                this.targetShape.fillColor = this.chosenFillColor;
            }
            if (!this.showFillCheck.isSelected()) {
                this.targetShape.fillColor = this.owner.getBackground();
            }
            if (this.showBorderCheck.isSelected() && this.chosenBorderColor != null) {
                this.targetShape.borderColor = this.chosenBorderColor;
            }
            if (!this.showBorderCheck.isSelected()) {
                this.targetShape.borderColor = this.owner.getBackground();
            }
            // A null chosenTextColor means the font colour chooser was never confirmed, so the
            // target keeps its lineColor.
            if (this.chosenTextColor != null) {
                this.targetShape.lineColor = this.chosenTextColor;
            }
            // The colour flag takes previewShape.mode, the percent text the spinner value.
            if (this.colorFlagCheck.isSelected()) {
                this.targetShape.hideWithMode(true, this.previewShape.mode);
                this.targetShape.textColor = this.previewShape.textColor;
            }
            if (!this.colorFlagCheck.isSelected()) {
                this.targetShape.unhide(false);
            }
            // Show-percent stores the spinner value as the mode and as a description; with 25
            // selected the description becomes "25%". Unchecking unlocks the shape and clears the
            // description.
            if (this.showPercentCheck.isSelected()) {
                this.targetShape.setLocked(true);
                this.targetShape.mode = (int)this.percentSpinner.getValue();
                this.targetShape.description = this.targetShape.mode + "%";
            }
            if (!this.showPercentCheck.isSelected()) {
                this.targetShape.setLocked(false);
                this.targetShape.description = "";
            }
            if (this.nameField.getText() != null) {
                this.targetShape.alias = this.nameField.getText();
            }
            // Stroke, font, alignment indices and text come from the preview copy, while the TAG
            // and text formula come from the dialog fields.
            this.targetShape.stroke = this.previewShape.stroke;
            this.targetShape.font = this.previewShape.font;
            this.targetShape.minX = this.previewShape.minX;
            this.targetShape.minY = this.previewShape.minY;
            this.targetShape.setText(this.previewShape.text);
            this.targetShape.setTAG(this.tagField.getText());
            this.targetShape.setTextFormula(this.textArea.getText());
            this.owner.currentShape = this.targetShape;
            // Formulas are evaluated only when both the text formula and the TAG are non-empty. A
            // multi-line formula is evaluated line by line, and each result is followed by a
            // newline, so "a\nb" becomes eval(a) + "\n" + eval(b) + "\n". An evaluation failure is
            // reported through a BKError, and the shape keeps the text copied from the preview.
            if (!this.targetShape.getTextFormula().equals("") && this.targetShape.getTextFormula() != null && !this.targetShape.getTAG().equals("")) {
                try {
                    String formula = "";
                    if (this.targetShape.getTextFormula().contains("\n")) {
                        for (final String line : this.targetShape.getTextFormula().split("\n")) {
                            formula = formula + this.owner.evaluateFormula(line, "\u6587\u5b57\u663e\u793a") + "\n";
                        }
                    }
                    else {
                        formula = this.owner.evaluateFormula(this.targetShape.getTextFormula(), "\u6587\u5b57\u663e\u793a").toString();
                    }
                    this.targetShape.setText(formula);
                }
                catch (Throwable t) {
                    new BKError(t.getMessage().toString());
                }
            }
            // The selected radio button sets zOrder to 0, 1 or 2. Only the field that matches the
            // action is kept: label for the image and formula actions, note for the module action.
            if (this.openImageRadio.isSelected()) {
                this.targetShape.zOrder = 0;
                this.targetShape.label = this.graphListCombo.getSelectedItem().toString();
                this.targetShape.note = null;
            }
            if (this.openModuleRadio.isSelected()) {
                this.targetShape.zOrder = 1;
                this.targetShape.label = "";
                this.targetShape.note = this.keyField.getText();
            }
            if (this.executeFormulaRadio.isSelected()) {
                this.targetShape.zOrder = 2;
                this.targetShape.label = this.formulaArea.getText();
                this.targetShape.note = null;
            }
            if (this.targetShape.getTAG() != null && this.targetShape.getTAG().length() != 0) {
                try {
                    this.owner.currentShape = this.targetShape;
                    // the first part is the percentage formula, the remaining parts are colour range formulas
                    final String[] parts = this.percentArea.getText().trim().split(";");
                    final ArrayList<String> rangeFormulas = new ArrayList<String>();
                    if (!this.percentArea.getText().equals("")) {
                        for (int i = 0; i < parts.length; ++i) {
                            try {
                                if (i != 0) {
                                    rangeFormulas.add(parts[i]);
                                }
                                else {
                                    String percent = this.owner.evaluateFormula(parts[i], "\u767e\u5206\u6bd4").toString();
                                    // An empty evaluation result is read as 0 so that parseFloat
                                    // below does not fail on an empty string.
                                    if (percent == null || percent.equals("")) {
                                        percent = "0";
                                    }
                                    final DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                    if ((int)(Float.parseFloat(percent) * 100.0f) >= 0 && (int)(Float.parseFloat(percent) * 100.0f) <= 100) {
                                        if (this.targetShape.hidden) {
                                            this.targetShape.hidden = true;
                                        }
                                        this.targetShape.mode = (int)(Float.parseFloat(percent) * 100.0f);
                                        if (this.targetShape.locked) {
                                            this.targetShape.description = decimalFormat.format(Float.parseFloat(percent) * 100.0f) + "%";
                                        }
                                    }
                                    else if (Float.parseFloat(percent) * 100.0f < 0.0f) {
                                        if (this.targetShape.hidden) {
                                            this.targetShape.hideWithMode(true, 0);
                                        }
                                        if (this.targetShape.locked) {
                                            this.targetShape.description = "0%";
                                        }
                                    }
                                    else if (Float.parseFloat(percent) * 100.0f > 100.0f) {
                                        if (this.targetShape.hidden) {
                                            this.targetShape.hideWithMode(true, 100);
                                        }
                                        if (this.targetShape.locked) {
                                            this.targetShape.description = decimalFormat.format(Float.parseFloat(percent) * 100.0f) + "%";
                                        }
                                    }
                                }
                            }
                            catch (Exception ex) {
                                // Any failure while handling a part shows an error message and
                                // returns from actionPerformed. The dialog then stays open, and
                                // the filter flag, background conditions, owner repaint and save
                                // flag are skipped, while the changes made above are kept.
                                JOptionPane.showMessageDialog(this, "\u767e\u5206\u6bd4\u8ba1\u7b97\u9519\u8bef");
                                return;
                            }
                        }
                        // The remaining parts are evaluated in order, and the loop stops at the
                        // first whose result parses as true.
                        for (int i = 0; i < rangeFormulas.size(); ++i) {
                            if (Boolean.parseBoolean(this.owner.evaluateFormula(rangeFormulas.get(i), "\u6839\u636e\u767e\u5206\u6bd4\u8303\u56f4\u8bbe\u7f6e\u767e\u5206\u6bd4\u503c\u989c\u8272").toString())) {
                                break;
                            }
                        }
                    }
                    // The untrimmed percent text is stored in unit, which the constructor loads
                    // back into the percent area next time.
                    this.targetShape.unit = this.percentArea.getText();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (this.enableFilterCheck.isSelected()) {
                this.targetShape.flagF = true;
            }
            else {
                this.targetShape.flagF = false;
            }
            // Conditions are stored and evaluated only when the table has rows, the TAG is
            // non-empty and filtering is on; otherwise shadowColor is cleared. Columns 1 and 3 are
            // read with parseInt, so a non-integer cell throws out of this handler before the
            // dialog closes.
            if (this.conditionTable.getRowCount() > 0 && this.targetShape.getTAG().length() > 0 && this.targetShape.flagF) {
                boolean matched = false;
                Color shadowColor = null;
                // Every row is copied into data, including rows after the match. Only enabled rows
                // are evaluated, and only until one matches. With a disabled red row, an enabled
                // false blue row and an enabled true green row, shadowColor ends as green. An
                // evaluation error counts as no match.
                this.targetShape.data = new Object[this.conditionTable.getRowCount()][5];
                for (int row = 0; row < this.conditionTable.getRowCount(); ++row) {
                    final boolean enabled = Boolean.parseBoolean(this.conditionTable.getValueAt(row, 0).toString());
                    final int sequence = Integer.parseInt(this.conditionTable.getValueAt(row, 1).toString());
                    final String description = this.conditionTable.getValueAt(row, 2).toString();
                    final int color = Integer.parseInt(this.conditionTable.getValueAt(row, 3).toString());
                    final String condition = this.conditionTable.getValueAt(row, 4).toString();
                    this.targetShape.data[row][0] = enabled;
                    this.targetShape.data[row][1] = sequence;
                    this.targetShape.data[row][2] = description;
                    this.targetShape.data[row][3] = color;
                    this.targetShape.data[row][4] = condition;
                    // the first enabled condition that evaluates to true decides the colour
                    if (!matched && enabled) {
                        try {
                            this.owner.currentShape = this.targetShape;
                            matched = Boolean.parseBoolean(this.owner.evaluateFormula(condition, "\u80cc\u666f\u8272\u8bbe\u5b9a\u6761\u4ef6\u8fc7\u6ee4").toString());
                            shadowColor = new Color(color);
                        }
                        catch (Throwable t) {
                            matched = false;
                        }
                    }
                }
                // shadowColor may hold the colour of an enabled row that evaluated false, so the
                // match flag alone decides whether it is stored.
                if (matched) {
                    this.targetShape.shadowColor = shadowColor;
                }
                else {
                    this.targetShape.shadowColor = null;
                }
            }
            else {
                this.targetShape.shadowColor = null;
            }
            // The owner is repainted and its save action enabled before the dialog is hidden, so
            // the accepted changes show at once and can be saved.
            this.owner.repaint();
            this.owner.setSaveEnabled(true);
            this.setVisible(false);
        }
        if (actionEvent.getSource() == this.cancelButton) {
            // Only hides the dialog. Position, size and stacking changes were already applied to
            // targetShape and owner.shapes while editing, so they remain.
            this.setVisible(false);
        }
    }
    
    /**
     * Opens a colour chooser for the clicked swatch and, on a confirmed colour, updates the
     * swatch, the matching preview colour and the chosen-colour field that OK reads. The fill,
     * border and percent swatches react only while their checkbox is on. The font colour swatch
     * always reacts. The fill, border and font choosers start from the target shape's colours, the
     * percent chooser from the swatch.
     */
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
        if (mouseEvent.getSource() == this.fillColorSwatch && this.showFillCheck.isSelected()) {
            this.chosenFillColor = JColorChooser.showDialog(this, "\u80cc\u666f\u989c\u8272\u4fee\u6539", this.targetShape.fillColor);
            if (this.chosenFillColor != null) {
                this.fillColorSwatch.setBackground(this.chosenFillColor);
                this.previewShape.fillColor = this.chosenFillColor;
                this.previewCanvas.repaint();
            }
        }
        if (mouseEvent.getSource() == this.borderColorSwatch && this.showBorderCheck.isSelected()) {
            this.chosenBorderColor = JColorChooser.showDialog(this, "\u8fb9\u6846\u989c\u8272\u4fee\u6539", this.targetShape.borderColor);
            if (this.chosenBorderColor != null) {
                this.borderColorSwatch.setBackground(this.chosenBorderColor);
                this.previewShape.borderColor = this.chosenBorderColor;
                this.previewCanvas.repaint();
            }
        }
        if (mouseEvent.getSource() == this.fontColorSwatch) {
            this.chosenTextColor = JColorChooser.showDialog(this, "\u5b57\u4f53\u989c\u8272\u4fee\u6539", this.targetShape.lineColor);
            if (this.chosenTextColor != null) {
                this.fontColorSwatch.setBackground(this.chosenTextColor);
                this.previewShape.lineColor = this.chosenTextColor;
                this.previewCanvas.repaint();
            }
        }
        if (mouseEvent.getSource() == this.percentColorSwatch && this.colorFlagCheck.isSelected()) {
            this.chosenPercentColor = JColorChooser.showDialog(this, "\u767e\u5206\u6bd4\u989c\u8272\u4fee\u6539", this.percentColorSwatch.getBackground());
            if (this.chosenPercentColor != null) {
                this.percentColorSwatch.setBackground(this.chosenPercentColor);
                this.previewShape.textColor = this.chosenPercentColor;
                this.previewCanvas.repaint();
            }
        }
    }
    
    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
    }
    
    /**
     * Fires on both deselection and selection. Each time it copies the key at the combo's current
     * index into keyField, so choosing the blank first caption puts an empty key into the field.
     */
    @Override
    public final void itemStateChanged(final ItemEvent itemEvent) {
        this.keyField.setText(this.keyList.get(this.dictionaryCombo.getSelectedIndex()).toString());
    }
    
    @Override
    public final void focusGained(final FocusEvent focusEvent) {
    }
    
    /**
     * When the text area loses focus and the preview has a TAG, evaluates the formula stored on
     * targetShape with the preview set as the owner's current shape. That stored formula changes
     * only on OK, not while typing. Multi-line formulas get one result per line followed by a
     * newline. A failure clears the preview text and is reported through BKError.
     */
    @Override
    public final void focusLost(final FocusEvent focusEvent) {
        if (!this.previewShape.getTAG().equals("")) {
            try {
                this.owner.currentShape = this.previewShape;
                String formula = "";
                if (this.targetShape.getTextFormula().contains("\n")) {
                    for (final String line : this.targetShape.getTextFormula().split("\n")) {
                        formula = formula + this.owner.evaluateFormula(line, "\u6587\u5b57\u663e\u793a") + "\n";
                    }
                }
                else {
                    formula = this.owner.evaluateFormula(this.targetShape.getTextFormula(), "\u6587\u5b57\u663e\u793a").toString();
                }
                this.previewShape.setText(formula);
            }
            catch (Throwable t) {
                this.previewShape.setText("");
                new BKError(t.getMessage().toString());
            }
        }
    }
    
    static {
        // The two mode codes are fixed here; 0 matches the literal that the add-condition button
        // passes to ConditionEditDialog.
        ShapePropertyDialog.modeAdd = 0;
        ShapePropertyDialog.modeEdit = 1;
    }
}
