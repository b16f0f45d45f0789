/*
 * Runs a modal dialog where the user switches to, edits or creates a designer configuration
 * properties file. The file holds a main config directory, up to five named extra config paths and
 * a set of data source entries. show() builds the widgets, fills the config-name combo from the
 * shared name-to-path map and loads the chosen file through loadConfig and loadDsnEntries, then
 * places itself in one static dialog. save() gathers the form in a fixed order
 * (collectAdditionalConfigs, then collectDsnSettings) into string fields, writes and backs up the
 * file, clears the default flag in other configs and rebuilds designer state. cancel() uses those
 * backups to put the previous file and name back when the last reload failed.
 */
package unnamed;

import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billdesignapp.BetterFileChooser;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.DSNList;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.dev.ui.UIInVokeDynamicMethod;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.initializedata.InitializeData;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillFormula;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.ConfigManager;
import com.vellelia.myerp.mid.DatabaseTableCreator;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;
import com.vellelia.myerp.uicontroldesign.DesignerMessage;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Lets the user switch between or create designer configurations: the main config directory,
 * up to five additional configs and the data source connections.
 */
public final class DesignerConfigApplet extends JApplet
{
    /**
     * Package-private, so other classes in this package can reach it; its items line up index for
     * index with configNameList, and the last item is always the sentinel label added by
     * populateConfigNames.
     */
    JComboBox configNameCombo;
    
    /**
     * Holds the name the config is saved under; save() uses it to build the target file name, so
     * renaming here moves the config to a new file.
     */
    private JTextField historyNameField;
    private JLabel mainDirLabel;
    /**
     * Main config directory; save() rejects it when blank, and in new mode it is read-only and is
     * filled only by code.
     */
    JTextField mainDirField;
    private JButton mainDirButton;
    private JLabel addLabel1;
    private JLabel nameLabel1;
    JTextField nameField1;
    private JLabel pathLabel1;
    JTextField pathField1;
    private JButton pathButton1;
    private JLabel addLabel2;
    private JLabel nameLabel2;
    JTextField nameField2;
    private JLabel pathLabel2;
    JTextField pathField2;
    private JButton pathButton2;
    private JLabel addLabel3;
    private JLabel nameLabel3;
    JTextField nameField3;
    private JLabel pathLabel3;
    JTextField pathField3;
    private JButton pathButton3;
    private JLabel addLabel4;
    private JLabel nameLabel4;
    JTextField nameField4;
    private JLabel pathLabel4;
    JTextField pathField4;
    private JButton pathButton4;
    private JLabel addLabel5;
    private JLabel nameLabel5;
    JTextField nameField5;
    private JLabel pathLabel5;
    JTextField pathField5;
    private JButton pathButton5;
    /**
     * The three grid layouts are created lazily in show(), so a second show() on the same instance
     * reuses them instead of replacing them.
     */
    private GridBagLayout contentLayout;
    private GridBagLayout pathLayout;
    private GridBagLayout sourceLayout;
    private Container contentPane;

    private JLabel dsnNameLabel;
    private JTextField dsnNameField;
    private JLabel connTypeLabel;

    private JComboBox connTypeCombo;
    private JLabel dbTypeLabel;
    private JComboBox dbTypeCombo;
    private JLabel driverLabel;
    private JTextField driverField;
    private JLabel urlLabel;
    private JTextField urlField;
    private JLabel userLabel;
    private JTextField userField;
    private JLabel passLabel;
    private JTextField passField;
    private JLabel extConfigLabel;
    private JTextField extConfigField;
    private JLabel jdicLabel;
    private JTextField jdicField;
    private JLabel dataStoreHelperLabel;
    private JTextField dataStoreHelperField;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Items line up index for index with dsnNames; the trailing sentinel item stands for a data
     * source not yet created.
     */
    JComboBox dsnCombo;
    /**
     * Every index read from dsnCombo.getSelectedIndex() is looked up here, so this list and the
     * combo must be changed together (see loadDsnEntries and collectDsnSettings).
     */
    ArrayList dsnNames;
    /**
     * "new" (any case) sends show(), save() and collectAdditionalConfigs down the creation path;
     * any other value, including the default empty string, edits an existing config.
     */
    String mode = "";
    /**
     * Maps config names to properties file paths; show() replaces it with the DesignerUtil map,
     * and save() and cancel() write it back there.
     */
    private HashMap configPaths = new HashMap();
    /**
     * Set by collectDsnSettings to the selected data source; reloadMetaData copies it and
     * defaultDbType into the fresh local environment.
     */
    private String defaultDsn = "";
    private int defaultDbType;
    private String defaultDescription = "";
    /**
     * A LinkedHashMap, so appendDsnSection writes entries in load order, and data sources added in
     * this dialog come after them.
     */
    private LinkedHashMap dsnEntries = new LinkedHashMap();
    /**
     * Taken from the loaded file, or from the shared bundle when the file lacks the key, and
     * written back unchanged on save.
     */
    private String serverPath;
    private String serverPort;
    /**
     * Rebuilt at the start of every save() and filled by writeCoreConfig, or by the generated key
     * list plus appendDsnSection, before it goes to disk.
     */
    private StringBuffer output;
    /**
     * Canonical form of the main directory with each backslash doubled, ready to be written as a
     * properties value.
     */
    private String configPath;
    /**
     * Semicolon-joined lists built by collectAdditionalConfigs; both stay empty when no complete
     * name/path pair was entered.
     */
    private String additionalPaths = "";
    private String additionalNames = "";
    /**
     * Comma-joined lists built by collectDsnSettings, with the selected data source always first
     * and marked "Y" in dsnDefaultList.
     */
    private String dsnNameList = "";
    private String dsnDefaultList = "";
    private String dsnDbTypeList = "";
    private String dsnDescList = "";
    /**
     * The data source being edited; writeCoreConfig and appendDsnEntry read from it after
     * collectDsnSettings has filled it.
     */
    private DsnEntry currentEntry;
    /**
     * Starts true, so cancel() before any failed save only hides the dialog; save() sets it from
     * reloadMetaData, and cancel() rolls back only when it is false.
     */
    private boolean reloadOk = true;
    /**
     * Name the config had when it was loaded; save() and cancel() compare it with the history name
     * to detect a rename.
     */
    private String originalName = "";
    private JTabbedPane tabPane = new JTabbedPane();
    private JPanel configPathPanel = new JPanel();
    private JPanel dataSourcePanel = new JPanel();
    /**
     * Static, so every instance shares one dialog; show() creates it only on first use and empties
     * its content pane before adding the new applet.
     */
    private static JDialog hostDialog = null;
    private ArrayList connTypes = new ArrayList();
    private ArrayList dbTypes = new ArrayList();
    /**
     * Cleared while loadConfig refills the fields and set again afterwards, so code that reads it
     * can tell a programmatic fill from user input.
     */
    boolean loading = false;
    /**
     * Parallel to configNameCombo; save() and cancel() read it by the combo's selected index to
     * see whether the sentinel item is selected.
     */
    ArrayList configNameList = new ArrayList();
    private String currentName;
    
    
    @Override
    public final void show() {
        try {
            // Assigns the DesignerUtil map by reference, so puts and removes here act on the
            // designer's own map.
            this.configPaths = DesignerUtil.configPaths;
            this.currentName = DesignerUtil.defaultConfigName;
            this.contentPane = this.getContentPane();
            if (this.contentLayout == null) {
                this.contentLayout = new GridBagLayout();
            }
            // Column and row weights spread extra space mostly over the middle columns and, on the
            // content pane, the third row that holds the tab pane.
            this.contentLayout.columnWeights = new double[] { 0.01, 0.1, 0.1, 0.1, 0.01, 0.01, 0.01 };
            this.contentLayout.columnWidths = new int[] { 6, 6, 6, 6, 6, 6, 6, 6 };
            this.contentLayout.rowWeights = new double[] { 0.1, 0.1, 0.7, 0.1 };
            this.contentLayout.rowHeights = new int[] { 5, 5, 5, 5 };
            this.contentPane.setLayout(this.contentLayout);
            if (this.sourceLayout == null) {
                this.sourceLayout = new GridBagLayout();
            }
            this.sourceLayout.columnWeights = new double[] { 0.01, 0.1, 0.1, 0.1, 0.01, 0.01, 0.01 };
            this.sourceLayout.columnWidths = new int[] { 6, 6, 6, 6, 6, 6, 6, 6 };
            this.sourceLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
            this.sourceLayout.rowHeights = new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
            this.dataSourcePanel.setLayout(this.sourceLayout);
            if (this.pathLayout == null) {
                this.pathLayout = new GridBagLayout();
            }
            this.pathLayout.columnWeights = new double[] { 0.01, 0.1, 0.1, 0.1, 0.01, 0.01, 0.01 };
            this.pathLayout.columnWidths = new int[] { 6, 6, 6, 6, 6, 6, 6, 6 };
            this.pathLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1,
                    0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1,
                    0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
            this.pathLayout.rowHeights = new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                    5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                    5, 5, 5, 5, 5, 5, 5, 5 };
            this.configPathPanel.setLayout(this.pathLayout);
            final JLabel selectCoreLabel = new JLabel("\u9009\u62e9Core_Properties");
            // Top row of the content pane: config-name label and combo, then the history-name
            // label and a field spanning four columns.
            this.contentPane.add(selectCoreLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.configNameCombo = new JComboBox();
            this.contentPane.add(this.configNameCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            // Filled before the item listener is attached, so adding the items does not fire it.
            this.populateConfigNames();
            this.configNameCombo.addItemListener(new SelectedItemListener(this));
            final JLabel coreHistoryNameLabel = new JLabel("coreHistoryName");
            this.contentPane.add(coreHistoryNameLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.historyNameField = new JTextField();
            this.contentPane.add(this.historyNameField, new GridBagConstraints(3, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            // The tab pane takes the whole third row (seven columns); the OK and cancel buttons
            // sit in the fourth row at columns 4 and 6.
            this.contentPane.add(this.tabPane, new GridBagConstraints(0, 2, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.okButton = new JButton("\u786e\u5b9a");
            this.contentPane.add(this.okButton, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.okButton.addActionListener(new BActionListener(this));
            this.cancelButton = new JButton("\u53d6\u6d88");
            this.contentPane.add(this.cancelButton, new GridBagConstraints(6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.cancelButton.addActionListener(new CActionListener(this));
            this.mainDirLabel = new JLabel("\u914d\u7f6e\u4e3b\u76ee\u5f55");
            // Config-path tab: the main directory row is 0; the five extra configs start at rows
            // 2, 7, 12, 16 and 20, with name and path rows under each heading and empty rows
            // between as spacing.
            this.configPathPanel.add(this.mainDirLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.mainDirField = new JTextField();
            this.configPathPanel.add(this.mainDirField, new GridBagConstraints(1, 0, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.mainDirButton = new JButton("...");
            this.configPathPanel.add(this.mainDirButton, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.mainDirButton.addActionListener(new ValueSyncListener2(this));
            this.addLabel1 = new JLabel("\u9644\u5c5e\u914d\u7f6e1");
            this.configPathPanel.add(this.addLabel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameLabel1 = new JLabel("\u540d\u79f0");
            this.configPathPanel.add(this.nameLabel1, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameField1 = new EscapedTextField();
            // Each extra config slot pairs a name field and a path field with a "..." button;
            // collectAdditionalConfigs reads the pairs in slot order 1 to 5.
            this.configPathPanel.add(this.nameField1, new GridBagConstraints(1, 4, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathLabel1 = new JLabel("\u8def\u5f84");
            this.configPathPanel.add(this.pathLabel1, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.pathField1 = new JTextField();
            this.configPathPanel.add(this.pathField1, new GridBagConstraints(1, 5, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton1 = new JButton("...");
            this.configPathPanel.add(this.pathButton1, new GridBagConstraints(6, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton1.addActionListener(new ChangeAdditional1Listener(this));
            this.addLabel2 = new JLabel("\u9644\u5c5e\u914d\u7f6e2");
            this.configPathPanel.add(this.addLabel2, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameLabel2 = new JLabel("\u540d\u79f0");
            this.configPathPanel.add(this.nameLabel2, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameField2 = new EscapedTextField();
            this.configPathPanel.add(this.nameField2, new GridBagConstraints(1, 8, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathLabel2 = new JLabel("\u8def\u5f84");
            this.configPathPanel.add(this.pathLabel2, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.pathField2 = new JTextField();
            this.configPathPanel.add(this.pathField2, new GridBagConstraints(1, 9, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton2 = new JButton("...");
            this.configPathPanel.add(this.pathButton2, new GridBagConstraints(6, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton2.addActionListener(new ChangeAdditional2Listener(this));
            this.addLabel3 = new JLabel("\u9644\u5c5e\u914d\u7f6e3");
            this.configPathPanel.add(this.addLabel3, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameLabel3 = new JLabel("\u540d\u79f0");
            this.configPathPanel.add(this.nameLabel3, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameField3 = new EscapedTextField();
            this.configPathPanel.add(this.nameField3, new GridBagConstraints(1, 13, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathLabel3 = new JLabel("\u8def\u5f84");
            this.configPathPanel.add(this.pathLabel3, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.pathField3 = new JTextField();
            this.configPathPanel.add(this.pathField3, new GridBagConstraints(1, 14, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton3 = new JButton("...");
            this.configPathPanel.add(this.pathButton3, new GridBagConstraints(6, 14, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton3.addActionListener(new ChangeAdditional3Listener(this));
            this.addLabel4 = new JLabel("\u9644\u5c5e\u914d\u7f6e4");
            this.configPathPanel.add(this.addLabel4, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameLabel4 = new JLabel("\u540d\u79f0");
            this.configPathPanel.add(this.nameLabel4, new GridBagConstraints(0, 17, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameField4 = new EscapedTextField();
            this.configPathPanel.add(this.nameField4, new GridBagConstraints(1, 17, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathLabel4 = new JLabel("\u8def\u5f84");
            this.configPathPanel.add(this.pathLabel4, new GridBagConstraints(0, 18, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.pathField4 = new JTextField();
            this.configPathPanel.add(this.pathField4, new GridBagConstraints(1, 18, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton4 = new JButton("...");
            this.configPathPanel.add(this.pathButton4, new GridBagConstraints(6, 18, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton4.addActionListener(new Additional4Listener(this));
            this.addLabel5 = new JLabel("\u9644\u5c5e\u914d\u7f6e5");
            this.configPathPanel.add(this.addLabel5, new GridBagConstraints(0, 20, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameLabel5 = new JLabel("\u540d\u79f0");
            this.configPathPanel.add(this.nameLabel5, new GridBagConstraints(0, 21, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nameField5 = new EscapedTextField();
            this.configPathPanel.add(this.nameField5, new GridBagConstraints(1, 21, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathLabel5 = new JLabel("\u8def\u5f84");
            this.configPathPanel.add(this.pathLabel5, new GridBagConstraints(0, 22, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.pathField5 = new JTextField();
            this.configPathPanel.add(this.pathField5, new GridBagConstraints(1, 22, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton5 = new JButton("...");
            this.configPathPanel.add(this.pathButton5, new GridBagConstraints(6, 22, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.pathButton5.addActionListener(new Additional5Listener(this));
            // Two tabs: config paths first, data source second.
            this.tabPane.addTab("\u914d\u7f6e\u8def\u5f84", this.configPathPanel);
            this.tabPane.addTab("\u6570\u636e\u6e90", this.dataSourcePanel);
            final JLabel selectDsnLabel = new JLabel("\u9009\u62e9\u6570\u636e\u5e93\u8fde\u63a5");
            this.dataSourcePanel.add(selectDsnLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.dsnCombo = new JComboBox();
            this.dsnNames = new ArrayList();
            // The data source combo spans six columns; items are added later by loadDsnEntries,
            // not here.
            this.dataSourcePanel.add(this.dsnCombo, new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.dsnCombo.addItemListener(new SelectedKeyListener(this));
            this.dsnNameLabel = new JLabel("\u6570\u636e\u6e90\u8fde\u63a5\u540d\u79f0");
            this.dataSourcePanel.add(this.dsnNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.dsnNameField = new JTextField();
            this.dataSourcePanel.add(this.dsnNameField, new GridBagConstraints(1, 1, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            // The order of connTypes fixes combo indices: fillDsnFields picks index 1 for a new
            // entry, and collectDsnSettings maps the selected index back through this list.
            this.connTypes.add("odbc");
            this.connTypes.add("jdbc");
            this.connTypes.add("dbcp");
            this.connTypes.add("jndi");
            this.connTypeLabel = new JLabel("\u8fde\u63a5\u65b9\u5f0f");
            this.dataSourcePanel.add(this.connTypeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.connTypeCombo = new JComboBox();
            // The combo model is built from a copy of the list as an array, so the list order and
            // the combo order match.
            final DefaultComboBoxModel model = new DefaultComboBoxModel(this.connTypes.toArray());
            this.connTypeCombo.setModel(model);
            this.dataSourcePanel.add(this.connTypeCombo, new GridBagConstraints(1, 2, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            // The order of dbTypes fixes combo indices: a new entry selects index 2, and
            // fillDriverDefaults and collectDsnSettings read the selected name through this list.
            this.dbTypes.add("mysql");
            this.dbTypes.add("sqlserver");
            this.dbTypes.add("oracle");
            this.dbTypes.add("db2");
            this.dbTypeLabel = new JLabel("\u6570\u636e\u5e93\u7c7b\u578b");
            this.dataSourcePanel.add(this.dbTypeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.dbTypeCombo = new JComboBox();
            final DefaultComboBoxModel dbTypeModel = new DefaultComboBoxModel(this.dbTypes.toArray());
            this.dbTypeCombo.setModel(dbTypeModel);
            this.dbTypeCombo.addItemListener(new ReloadItemListener(this));
            this.dataSourcePanel.add(this.dbTypeCombo, new GridBagConstraints(1, 3, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.driverLabel = new JLabel("\u9a71\u52a8");
            this.dataSourcePanel.add(this.driverLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.driverField = new JTextField();
            this.dataSourcePanel.add(this.driverField, new GridBagConstraints(1, 4, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.urlLabel = new JLabel("\u8fde\u63a5\u5730\u5740(url)");
            this.dataSourcePanel.add(this.urlLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.urlField = new JTextField();
            this.dataSourcePanel.add(this.urlField, new GridBagConstraints(1, 5, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.userLabel = new JLabel("\u7528\u6237\u540d");
            this.dataSourcePanel.add(this.userLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.userField = new JTextField();
            this.dataSourcePanel.add(this.userField, new GridBagConstraints(1, 6, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.passLabel = new JLabel("\u5bc6\u7801");
            this.dataSourcePanel.add(this.passLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.passField = new JTextField();
            this.dataSourcePanel.add(this.passField, new GridBagConstraints(1, 7, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.extConfigLabel = new JLabel("extconfig");
            this.dataSourcePanel.add(this.extConfigLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.extConfigField = new JTextField();
            this.dataSourcePanel.add(this.extConfigField, new GridBagConstraints(1, 8, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.jdicLabel = new JLabel("jdic");
            this.dataSourcePanel.add(this.jdicLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.jdicField = new JTextField();
            this.dataSourcePanel.add(this.jdicField, new GridBagConstraints(1, 9, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.dataStoreHelperLabel = new JLabel("datastorehelper");
            this.dataSourcePanel.add(this.dataStoreHelperLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.dataStoreHelperField = new JTextField();
            this.dataSourcePanel.add(this.dataStoreHelperField, new GridBagConstraints(1, 10, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            // Remembered before loading, so a rename or a cancelled creation can fall back to the
            // config that was active.
            this.originalName = this.currentName;
            // In new mode the trailing sentinel item is selected and loaded from bundle defaults,
            // and both the combo and the main directory field are locked.
            if (this.mode.equalsIgnoreCase("new")) {
                this.configNameCombo.setSelectedIndex(this.configNameCombo.getItemCount() - 1);
                this.loadConfig("\u65b0\u589e");
                this.configNameCombo.setEnabled(false);
                this.mainDirField.setEditable(false);
            }
            else {
                // indexOf returns -1 when currentName is not in the list, and setSelectedIndex(-1)
                // leaves the combo with no selection.
                this.configNameCombo.setSelectedIndex(this.configNameList.indexOf(this.currentName));
                this.loadConfig(this.currentName);
            }
            this.loading = true;
            // JApplet start is called by hand because the applet is hosted in a dialog rather than
            // a browser.
            this.start();
            final JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // The dialog is owned by the first open window, or by none when no window exists, and
            // is application modal.
            if (DesignerConfigApplet.hostDialog == null) {
                final Window[] ws = Window.getWindows();
                DesignerConfigApplet.hostDialog = new DialogFrame((ws.length > 0) ? ws[0] : null, Dialog.ModalityType.APPLICATION_MODAL);
            }
            if (this.mode.equalsIgnoreCase("new")) {
                DesignerConfigApplet.hostDialog.setTitle("\u65b0\u5efa\u914d\u7f6e");
            }
            else {
                DesignerConfigApplet.hostDialog.setTitle("\u5207\u6362\u914d\u7f6e");
            }
            // Old content is removed first so a reused dialog shows only this applet.
            DesignerConfigApplet.hostDialog.getContentPane().removeAll();
            DesignerConfigApplet.hostDialog.getContentPane().add(this);
            DesignerConfigApplet.hostDialog.setSize(600, 550);
            final Dimension scrdd = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the 600 by 550 dialog; on a 1920 by 1080 screen it goes to x = 960 - 300 =
            // 660 and y = 540 - 275 = 265.
            DesignerConfigApplet.hostDialog.setLocation(scrdd.width / 2 - 300, scrdd.height / 2 - 550 / 2);
            DesignerConfigApplet.hostDialog.repaint();
            DesignerConfigApplet.hostDialog.setModal(true);
            // Because the dialog is modal, this call blocks until save() or cancel() hides it.
            DesignerConfigApplet.hostDialog.setVisible(true);
        }
        catch (Throwable err) {
            err.printStackTrace();
        }
    }
    
    public final void setMode(final String mode) {
        this.mode = mode;
    }
    
    /**
     * Adds every config name in the map's iteration order (unspecified for a HashMap), then the
     * sentinel label last in both the combo and the list, keeping them parallel.
     */
    private void populateConfigNames() {
        for (final String name : (Set<String>) this.configPaths.keySet()) {
            this.configNameList.add(name);
            this.configNameCombo.addItem(name);
        }
        this.configNameCombo.addItem("\u65b0\u589e");
        this.configNameList.add("\u65b0\u589e");
    }
    
    /**
     * Returns the smallest n of 1 or more for which "history_" + n is not yet a config name; with
     * history_1 and history_2 present it returns "3". Only the number is returned, and the caller
     * adds the prefix.
     */
    private String nextHistoryName() {
        int sfix;
        for (sfix = 1; this.configPaths.containsKey("history_" + sfix); ++sfix) {}
        return VariantConvertor.toString(sfix);
    }
    
    /**
     * Clears every path field, then fills the form either from the shared bundle (sentinel name)
     * or from the named properties file, and finally reloads the data source tab from the same
     * Properties.
     */
    final void loadConfig(final String name) throws IOException {
        // Kept false for the whole fill so code that checks the flag ignores these programmatic
        // changes; it is set back to true only at the end, so an exception on the way leaves it
        // false.
        this.loading = false;
        final Properties p = new Properties();
        this.mainDirField.setText("");
        this.nameField1.setText("");
        this.pathField1.setText("");
        this.nameField2.setText("");
        this.pathField2.setText("");
        this.nameField3.setText("");
        this.pathField3.setText("");
        this.nameField4.setText("");
        this.pathField4.setText("");
        this.nameField5.setText("");
        this.pathField5.setText("");
        // For the sentinel the form starts from bundle defaults, proposes the next free history
        // name and leaves originalName at the active config, so cancel() can return to it.
        if (name.equalsIgnoreCase("\u65b0\u589e")) {
            this.historyNameField.setText("history_" + this.nextHistoryName());
            this.originalName = this.currentName;
            copyBundleTo(p);
        }
        else {
            final String vfPath = (String) this.configPaths.get(name);
            // The stored path is passed through FilePathIngoreCase.getPath before opening,
            // matching how save() builds its paths.
            final FileInputStream fis = new FileInputStream(FilePathIngoreCase.getPath(vfPath));
            p.load(fis);
            fis.close();
            this.historyNameField.setText(name);
            this.originalName = name;
            final String dir;
            // server.config fills the main directory field; the extra config keys are optional and
            // read only when the path key exists.
            this.mainDirField.setText(dir = p.getProperty("server.config"));
            if (p.containsKey("server.additionalConfig.path")) {
                final String addPaths;
                final String paths = addPaths = p.getProperty("server.additionalConfig.path");
                final String addNames;
                final String names = addNames = p.getProperty("server.additionalConfig.name");
                // Paths and names are split on ';' and matched by position into slots 1 to 5; for
                // paths "p1;p2" with names "n1;n2", slots 1 and 2 are filled, and items past the
                // fifth are ignored.
                final String[] pItems = StringUtil.split(paths, ";");
                final String[] nItems = StringUtil.split(names, ";");
                // Names are indexed with the path list's length, so the name list must have at
                // least as many items as the path list.
                if (pItems.length > 0) {
                    this.nameField1.setText(nItems[0]);
                    this.pathField1.setText(pItems[0]);
                }
                if (pItems.length >= 2) {
                    this.nameField2.setText(nItems[1]);
                    this.pathField2.setText(pItems[1]);
                }
                if (pItems.length >= 3) {
                    this.nameField3.setText(nItems[2]);
                    this.pathField3.setText(pItems[2]);
                }
                if (pItems.length >= 4) {
                    this.nameField4.setText(nItems[3]);
                    this.pathField4.setText(pItems[3]);
                }
                if (pItems.length >= 5) {
                    this.nameField5.setText(nItems[4]);
                    this.pathField5.setText(pItems[4]);
                }
            }
        }
        // server.path and server.port fall back to the shared bundle when the loaded file lacks
        // them; for the sentinel p already holds the bundle, so the fallback changes nothing
        // there.
        if (p.containsKey("server.path")) {
            this.serverPath = p.getProperty("server.path");
        }
        else {
            final Properties defaults = new Properties();
            copyBundleTo(defaults);
            this.serverPath = defaults.getProperty("server.path");
        }
        if (p.containsKey("server.port")) {
            this.serverPort = p.getProperty("server.port");
        }
        else {
            final Properties defaults = new Properties();
            copyBundleTo(defaults);
            this.serverPort = defaults.getProperty("server.port");
        }
        // The data source tab is rebuilt from the same Properties, so switching configs also
        // replaces the data source list.
        this.loadDsnEntries(p);
        this.loading = true;
    }
    
    private static String getWebInfPath() {
        // Ends with a separator, so callers append a file name directly, e.g. server path +
        // "/WEB-INF/" + "core_bak.properties".
        return SPM.getServerPath() + File.separator + "WEB-INF" + File.separator;
    }
    
    /**
     * Copies every key of the shared bundle into dist; a key already in dist is overwritten by the
     * bundle value.
     */
    private static void copyBundleTo(final Properties dist) {
        final ResourceBundle bundle = SharedBundle.getBundle();
        final Enumeration enu = bundle.getKeys();
        while (enu.hasMoreElements()) {
            final String key = (String) enu.nextElement();
            dist.put(key, bundle.getObject(key));
        }
    }
    
    /**
     * Fills the data source tab for one key: the sentinel gives an editable empty form with
     * defaults; any other key loads the stored entry and locks the name.
     */
    final void fillDsnFields(final String key) {
        if (key.equalsIgnoreCase("\u65b0\u589e")) {
            this.dsnNameField.setEnabled(true);
            this.dsnNameField.setText("");
            // Defaults for a new entry are the second connection type and the third database type;
            // fillDriverDefaults then sets driver and URL templates for that type.
            this.connTypeCombo.setSelectedIndex(1);
            this.dbTypeCombo.setSelectedIndex(2);
            this.fillDriverDefaults();
            this.userField.setText("");
            this.passField.setText("");
            this.extConfigField.setText("");
            this.jdicField.setText("");
            this.dataStoreHelperField.setText("");
            return;
        }
        final DsnEntry entry = (DsnEntry) this.dsnEntries.get(key);
        // The name is locked for a stored entry because collectDsnSettings looks the entry up by
        // the combo selection, not by this field.
        this.dsnNameField.setEnabled(false);
        this.dsnNameField.setText(key);
        // A connection type not in connTypes gives index -1, which leaves that combo without a
        // selection.
        this.connTypeCombo.setSelectedIndex(this.connTypes.indexOf(entry.connType));
        final JComboBox dbTypeCombo = this.dbTypeCombo;
        final ArrayList dbTypes = this.dbTypes;
        // stored db type codes: 0 = db2, 1 = oracle, 2 = sqlserver, 3 = mysql
        String dbTypeName;
        switch (entry.dbType) {
            case 0: {
                dbTypeName = "db2";
                break;
            }
            case 1: {
                dbTypeName = "oracle";
                break;
            }
            case 2: {
                dbTypeName = "sqlserver";
                break;
            }
            case 3: {
                dbTypeName = "mysql";
                break;
            }
            default: {
                dbTypeName = "";
                break;
            }
        }
        // An unknown stored code falls to the empty name, whose index is -1, so the database type
        // combo is left without a selection.
        dbTypeCombo.setSelectedIndex(dbTypes.indexOf(dbTypeName));
        this.urlField.setText(entry.url);
        this.userField.setText(entry.user);
        this.passField.setText(entry.password);
        this.driverField.setText(entry.driver);
        this.extConfigField.setText(entry.extConfig);
        this.jdicField.setText(entry.jndi);
        this.dataStoreHelperField.setText(entry.dataStoreHelper);
    }
    
    /**
     * Looks up the selected database type name through dbTypes and writes that type's JDBC driver
     * class and a URL template with host and database left blank; a name matching no branch leaves
     * both fields unchanged.
     */
    final void fillDriverDefaults() {
        final String dbt = (String) this.dbTypes.get(this.dbTypeCombo.getSelectedIndex());
        if (dbt.equalsIgnoreCase("mysql")) {
            this.driverField.setText("com.mysql.jdbc.Driver");
            this.urlField.setText("jdbc:mysql://localhost:3306/?useUnicode=true&amp;characterEncoding=UTF-8");
        }
        else if (dbt.equalsIgnoreCase("oracle")) {
            this.driverField.setText("oracle.jdbc.driver.OracleDriver");
            this.urlField.setText("jdbc:oracle:thin:@:1521:");
        }
        else if (dbt.equalsIgnoreCase("sqlserver")) {
            this.driverField.setText("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            this.urlField.setText("jdbc:sqlserver://:1433;databaseName=");
        }
        else if (dbt.equalsIgnoreCase("db2")) {
            this.driverField.setText("COM.ibm.db2.jdbc.net.DB2Driver");
            this.urlField.setText("jdbc:db2://:6789/");
        }
    }
    
    /**
     * Order matters: validate and collect both tabs, back up, write the file, update the name map,
     * clear other defaults, reload metadata, and only then reset designer state. An early return
     * leaves the dialog open.
     */
    public final void save() {
        try {
            // Called before anything is validated or written, so it runs even when save() returns
            // early.
            DesignerUtil.closeAll();
            final String name = this.historyNameField.getText();
            this.output = new StringBuffer();
            // A blank history name would produce a file name with no config name, so it is refused
            // before anything is written.
            if (StringUtil.isBlankOrNull(name)) {
                JOptionPane.showMessageDialog(new JFrame(), "coreHistoryName \u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            if (this.mode.equalsIgnoreCase("new")) {
                final String dir;
                // A string whose byte count in the default charset exceeds its character count
                // holds at least one multi-byte character; "C:\cfg" has 6 chars and 6 bytes and
                // passes, while a path with one CJK character gains extra bytes and is rejected.
                if ((dir = this.mainDirField.getText()).length() < dir.getBytes().length) {
                    JOptionPane.showMessageDialog(new JFrame(), "\u914d\u7f6e\u8def\u5f84\u4e2d\u4e0d\u80fd\u5e26\u6709\u4e2d\u6587!");
                    return;
                }
            }
            // collectAdditionalConfigs can also throw BKError for a half-filled pair; that reaches
            // the outer catch, which only prints it.
            if (!this.collectAdditionalConfigs()) {
                return;
            }
            if (!this.collectDsnSettings()) {
                return;
            }
            // core.properties under WEB-INF/classes is copied to WEB-INF/core_bak.properties on
            // every save before any config file is written.
            final String core_srcPath = getWebInfPath() + "classes" + File.separator + "core.properties";
            final String core_bakPath = getWebInfPath() + "core_bak.properties";
            FileUtil.CopyFile(FilePathIngoreCase.getPath(core_srcPath), FilePathIngoreCase.getPath(core_bakPath));
            // Target and backup files sit in WEB-INF and are named after the history name, so a
            // rename writes a new file rather than overwriting the old one.
            final String pathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_" + name + ".properties");
            final String bakPathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_" + name + "_bak.properties");
            // "core" (any case) keeps the core file's layout by rewriting it line by line; any
            // other name gets a freshly generated file in a fixed key order.
            if (name.equalsIgnoreCase("core")) {
                this.writeCoreConfig();
            }
            else {
                this.output.append("isDefault=Y");
                this.output.append("\n");
                // Backslashes are doubled because Properties.load treats a single backslash as an
                // escape; "C:\srv" is written as "C:\\srv".
                this.output.append("server.path=" + StringUtil.replaceAll(this.serverPath, "\\", "\\\\"));
                this.output.append("\n");
                // server.port is written only when known, so a file without a port stays without
                // one.
                if (!StringUtil.isBlankOrNull(this.serverPort)) {
                    this.output.append("server.port=" + this.serverPort);
                    this.output.append("\n");
                }
                this.output.append("server.config=" + this.configPath);
                this.output.append("\n");
                this.output.append("server.additionalConfig.path=" + this.additionalPaths);
                this.output.append("\n");
                this.output.append("server.additionalConfig.name=" + this.additionalNames);
                this.output.append("\n");
                this.appendDsnSection();
            }
            final ByteArrayInputStream in = new ByteArrayInputStream(this.output.toString().getBytes("UTF-8"));
            final File pathFile = new File(pathName);
            // The file about to be overwritten is backed up first; for a first-time core save
            // there is none, so the core source path from the map is backed up instead. cancel()
            // restores from this backup.
            if (pathFile.exists()) {
                FileUtil.CopyFile(pathName, bakPathName);
            }
            else if (name.equalsIgnoreCase("core")) {
                FileUtil.CopyFile(FilePathIngoreCase.getPath((String)this.configPaths.get("core")), bakPathName);
            }
            FileUtil.writeFile(in, pathFile);
            // Selecting the sentinel means a new config, so only a map entry is added; otherwise a
            // changed history name is treated as a rename.
            if (((String) this.configNameList.get(this.configNameCombo.getSelectedIndex())).equalsIgnoreCase("\u65b0\u589e")) {
                this.configPaths.put(name, pathName);
            }
            else {
                // On rename the old file is copied to the new name's backup path and deleted, and
                // its map entry removed; a file named core.properties is never deleted or unmapped
                // here.
                if (!this.originalName.equalsIgnoreCase(this.historyNameField.getText())) {
                    final String opath = (String) this.configPaths.get(this.originalName);
                    final File ofile = new File(opath);
                    if (!ofile.getName().equalsIgnoreCase("core.properties")) {
                        FileUtil.CopyFile(opath, bakPathName);
                        if (ofile.exists()) {
                            ofile.delete();
                        }
                        this.configPaths.remove(this.originalName);
                    }
                }
                this.configPaths.put(this.historyNameField.getText(), pathName);
            }
            // currentName changes before reloadMetaData, which reads it to pick the bundle;
            // cancel() relies on currentName being the new name.
            this.currentName = this.historyNameField.getText();
            // Only the config just saved keeps isDefault=Y; every other config file is rewritten
            // with isDefault=N.
            this.disableOtherDefaults();
            DesignerUtil.defaultConfigName = this.currentName;
            DesignerUtil.configPaths = this.configPaths;
            // On failure save() returns with the dialog still open and reloadOk false, so a later
            // cancel() restores the backups; the return also skips the invokeLater at the end.
            this.reloadOk = this.reloadMetaData();
            if (!this.reloadOk) {
                return;
            }
            // After a successful reload the backup is no longer needed and is deleted.
            final String savedBakName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_" + this.historyNameField.getText() + "_bak.properties");
            final File savedBakFile = new File(savedBakName);
            savedBakFile.delete();
            // The dialog is hidden before the designer state is reset, since that reset no longer
            // needs the form.
            DesignerConfigApplet.hostDialog.setVisible(false);
            this.destroy();
            // Clears designer caches and registries so that nothing built from the previous config
            // stays in use.
            BillViewerRegistry.instance.reset();
            DesignPaneRegistry.INSTANCE.clearPanes();
            PerspectiveManager.instance.removeAll();
            BKDictionarys.INSTANCE.clearAll();
            App.clearAllMD5();
            LoginUIIni.reload();
            DesignerUtil.reload();
            DSNList.resetInstance();
            // A failed login check only shows its message; loggedIn stays false, and that value is
            // later stored in DataConstant.isDesignerRun.
            boolean loggedIn = false;
            try {
                loggedIn = MainApplet.checkLogin(App.getGlobalEnv());
            }
            catch (Throwable err) {
                DesignerMessage.instance.showMessage(err.getMessage());
            }
            // The design pane is restarted whether or not the login check passed.
            DesignerUtil.designPane.start();
            if (loggedIn) {
                final MainApplet frame = DesignerUtil.designPane;
                String prefix = "";
                final Env env = App.getEnv(null);
                final String statusExp = LoginUIIni.getValue("StatusBar", "StatusBar");
                final BillUIExp exp = DesignerUtil.getBillUIExp();
                String statusText;
                // A configured status-bar expression wins; otherwise the text is built from corp
                // name (only when present), data source description, user, role and login time,
                // separated by "   |   ".
                if (!StringUtil.isBlankOrNull(statusExp)) {
                    statusText = exp.evaluate(statusExp, "").toString();
                }
                else {
                    if (!StringUtil.isBlankOrNull(env.getCorpName())) {
                        prefix = prefix + App.t("\u5e10\u5957") + ":" + env.getCorpName() + "   |   ";
                    }
                    final String server = VariantConvertor.toString(Env.getGServer());
                    final String dsn = VariantConvertor.toString(env.getDSNWithNoPrefix());
                    final String description = DSNList.getInstance(server).getDescription(dsn);
                    final String withDsn = prefix + App.t("\u6570\u636e\u6e90") + ":" + description + "   |   ";
                    final String withUser = withDsn + App.t("\u7528\u6237\u540d") + ":" + env.getUserName() + "   |   ";
                    final String withRole = withUser + App.t("\u89d2\u8272") + ":" + App.getGlobalEnv().getRoleName() + "   |   ";
                    final DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    Date loginTime;
                    // The last active time is parsed as "yyyy-MM-dd.HH:mm:ss" and shown as
                    // "yyyy/MM/dd HH:mm"; without one, the current time is shown.
                    if (!StringUtil.isBlankOrNull(env.getActiveLastTime())) {
                        loginTime = DateUtil.getDate(env.getActiveLastTime(), "yyyy-MM-dd.HH:mm:ss");
                    }
                    else {
                        loginTime = new Date();
                    }
                    statusText = withRole + App.t("\u767b\u5f55\u65f6\u95f4") + ":" + format.format(loginTime) + "";
                }
                frame.setStatusBarText(statusText);
            }
            ConfigManager.getInstance().clear();
            DataConstant.isDesignerRun = loggedIn;
            DesignerUtil.getDesignHelper().select(1);
            // keep the break points set before the switch
            final BreakPoints oldBreakPoints = BreakPoints.instance;
            // A fresh BreakPoints instance is loaded for the new config, and its list is then
            // replaced by the old instance's list when one existed.
            BreakPoints.instance = BreakPoints.load();
            if (oldBreakPoints != null) {
                BreakPoints.instance.breakPoints = oldBreakPoints.breakPoints;
            }
            DesignerUtil.getResourceTreeMgr().reloadTree();
            ClassIndex.resetInstance();
            ResourceTreePanel.getInstance().reloadTree();
            MenuSearchPanel.getInstance().menuTree.reloadMenu();
            if (CellPropertyPane2.getInstance() != null) {
                CellPropertyPane2.getInstance().refresh();
            }
            // The debug bridge's breakpoints are removed and then synchronized again from the
            // current state.
            JavaDebugBridge.removeAllBreakpoints();
            JavaDebugBridge.instance.syncBreakpoints();
            WorkFlowManager.getInstance().reload();
            DesignerUtil.loadStartEndValues();
        }
        catch (Throwable err) {
            err.printStackTrace();
        }
        // Reached only when save() completes or throws; the early returns above skip it.
        SwingUtilities.invokeLater(new DesignerRunnable(this));
    }
    
    /**
     * Undoes a save whose reload failed: it deletes or restores the written file, restores the
     * name map and reloads the previous config. When reloadOk is true it only hides the dialog.
     */
    public final void cancel() throws Throwable {
        if (!this.reloadOk) {
            // When the sentinel was selected, the failed save created a file under currentName
            // (already the new name), so that file and its map entry are removed.
            if (((String) this.configNameList.get(this.configNameCombo.getSelectedIndex())).equalsIgnoreCase("\u65b0\u589e")) {
                final String pathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_" + this.currentName + ".properties");
                this.configPaths.remove(this.currentName);
                final File pathFile = new File(pathName);
                pathFile.delete();
                this.currentName = this.originalName;
            }
            else {
                final String name = this.historyNameField.getText();
                String pathName;
                String bakPathName;
                // For "core" both paths are fixed; otherwise the backup is restored into the
                // original name's file when renamed, or into the same name's file when not.
                if (name.equalsIgnoreCase("core")) {
                    pathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_core.properties");
                    bakPathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_core_bak.properties");
                }
                else {
                    if (!this.originalName.equalsIgnoreCase(this.historyNameField.getText())) {
                        pathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_" + this.originalName + ".properties");
                    }
                    else {
                        pathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_" + name + ".properties");
                    }
                    bakPathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_" + name + "_bak.properties");
                }
                // The backup made by save() is copied back over the target path and then deleted.
                FileUtil.CopyFile(bakPathName, pathName);
                final File bakPathFile = new File(bakPathName);
                bakPathFile.delete();
                // On a rename the map points the original name at the restored file again, and the
                // file written under the new name is deleted.
                if (!this.originalName.equalsIgnoreCase(this.historyNameField.getText())) {
                    this.configPaths.remove(this.historyNameField.getText());
                    this.configPaths.put(this.originalName, pathName);
                    final String wPathName = FilePathIngoreCase.getPath(getWebInfPath() + "yigoDesigner_" + name + ".properties");
                    final File wfile = new File(wPathName);
                    wfile.delete();
                }
            }
            this.currentName = this.originalName;
            DesignerUtil.defaultConfigName = this.currentName;
            DesignerUtil.configPaths = this.configPaths;
            // The result is ignored here; the dialog is hidden whether or not the earlier config
            // reloads.
            this.reloadMetaData();
        }
        DesignerConfigApplet.hostDialog.setVisible(false);
        this.destroy();
    }
    
    /**
     * Rebinds the bundle named after currentName, resets metadata and class loaders, rebuilds the
     * local environment for defaultDsn and initializes tables and data. Returns false only when
     * loading metadata fails.
     */
    private boolean reloadMetaData() throws Throwable {
        SPM.reBundle("yigoDesigner_" + this.currentName);
        ConfigManager.getInstance().clear();
        MBillMetaData.resetMetaData();
        BKMSysBase.resetConfigPath();
        BillMetaData billMeta = null;
        try {
            // A failure here is shown and reported as false, which makes save() keep the dialog
            // open and lets cancel() roll back.
            billMeta = MBillMetaData.getBillMetaData();
        }
        catch (Throwable err) {
            App.showErrorBox(err);
            return false;
        }
        billMeta.MetaAllMenuData = new BillMetaAllMenuData();
        // A compile result other than "success" is shown as a message but does not fail the
        // reload.
        final String result = MidInvokeDynamicMethod.compiler();
        if (!result.equals("success")) {
            DesignerMessage.instance.showMessage(result);
        }
        YigoLicenseUtil.buildProductTableKeys();
        MidInvokeDynamicMethod.clzLoader = null;
        UIInVokeDynamicMethod.resetClassLoader();
        BillUIExp.reInit(billMeta);
        BillUIHelp.reset();
        MBillFormula.resetContext(billMeta);
        final IUnitFactory orgFactory = UnitFactory.getInstance();
        // The factory that was current is wrapped in a new UnitTypeFactory, which is then
        // installed as the shared instance.
        UnitTypeFactory.sharedFactory = new UnitTypeFactory(orgFactory);
        UnitFactory.setInstance(UnitTypeFactory.sharedFactory);
        App.getLocalGlobalEnv();
        // Server and service are read before clearEnv so the new local environment can be given
        // the same values.
        final String server = Env.getGServer();
        final String service = Env.getGService();
        App.clearEnv();
        final Env localEnv = App.getLocalGlobalEnv();
        localEnv.setServer(server);
        localEnv.setService(service);
        // defaultDsn and defaultDbType come from the last collectDsnSettings run, so during
        // cancel() they still hold the values collected by the failed save.
        localEnv.setDSN(this.defaultDsn);
        localEnv.setDBType(this.defaultDbType);
        FavoriteTool.getInstance(localEnv).clear();
        final MBillContext ctx = (MBillContext) MapContextLoader.createContext();
        try {
            // A table-creation failure is shown but the reload goes on to the data import.
            new DatabaseTableCreator().createTable(ctx);
        }
        catch (Throwable err) {
            App.showErrorBox(new RuntimeException("根据配置初始化建表失败", err));
        }
        try {
            InitializeData.xml2db(ctx);
        }
        catch (Throwable t) {
            App.showErrorBox(new RuntimeException("初始化数据导入出错", t));
            // An import failure is shown yet still returns true, so save() goes on with the
            // designer reset.
            return true;
        }
        finally {
            // The context is always marked complete and closed; a failure in setComplete is
            // swallowed so close still runs.
            try {
                ctx.setComplete();
            }
            catch (Throwable ignored) {}
            finally {
                CloseUtil.close(ctx);
            }
        }
        return true;
    }
    
    /**
     * Validates the main directory and the five name/path pairs, then stores the canonical
     * directory and the semicolon-joined lists for writing. Returns false only for a blank
     * directory; a half-filled pair throws instead.
     */
    private boolean collectAdditionalConfigs() throws IOException {
        final String dir = this.mainDirField.getText();
        if (StringUtil.isBlankOrNull(dir)) {
            JOptionPane.showMessageDialog(new JFrame(), "\u8bf7\u9009\u62e9\u4e3b\u914d\u7f6e\u76ee\u5f55");
            return false;
        }
        // In new mode a new config is created in the chosen directory before the pairs are read.
        if (this.mode.equalsIgnoreCase("new")) {
            BillDesignSetting.getResolverByConfigName("").createNewConfig(dir);
        }
        // Pairs are keyed by name in a HashMap, so a repeated name keeps only the last path, and
        // the written order follows the map rather than slot order.
        final HashMap additional = new HashMap();
        final String path1 = this.pathField1.getText();
        final String name1 = this.nameField1.getText();
        if (checkPairComplete(path1, name1)) {
            additional.put(name1, path1);
        }
        final String path2 = this.pathField2.getText();
        final String name2 = this.nameField2.getText();
        if (checkPairComplete(path2, name2)) {
            additional.put(name2, path2);
        }
        final String path3 = this.pathField3.getText();
        final String name3 = this.nameField3.getText();
        if (checkPairComplete(path3, name3)) {
            additional.put(name3, path3);
        }
        final String path4 = this.pathField4.getText();
        final String name4 = this.nameField4.getText();
        if (checkPairComplete(path4, name4)) {
            additional.put(name4, path4);
        }
        final String path5 = this.pathField5.getText();
        final String name5 = this.nameField5.getText();
        if (checkPairComplete(path5, name5)) {
            additional.put(name5, path5);
        }
        // The main directory is made canonical and its backslashes doubled; "C:\a\..\cfg" becomes
        // "C:\\cfg".
        this.configPath = StringUtil.replaceAll(new File(FilePathIngoreCase.getPath(dir)).getCanonicalPath(), "\\", "\\\\");
        this.additionalPaths = "";
        this.additionalNames = "";
        // Each item gets a ';' prefix; two pairs a=C:\x and b=D:\y give ";a;b" and ";C:\\x;D:\\y"
        // before the leading separator is handled below.
        if (additional.size() > 0) {
            String pList = "";
            String nList = "";
            for (final Object key : additional.keySet()) {
                nList = nList + ";" + key;
                pList = pList + ";" + StringUtil.replaceAll((String) additional.get(key), "\\", "\\\\");
            }
            if (nList.length() > 0) {
                nList = StringUtil.mid(nList, 1);
                pList = StringUtil.mid(pList, 1);
            }
            this.additionalPaths = pList;
            this.additionalNames = nList;
        }
        return true;
    }
    
    /**
     * Writes the form into the selected or a new DsnEntry, then rebuilds the four comma lists with
     * the selected data source first. Returns false only when the name field is blank.
     */
    private boolean collectDsnSettings() {
        if (StringUtil.isBlankOrNull(this.dsnNameField.getText())) {
            JOptionPane.showMessageDialog(new JFrame(), "\u8bf7\u8f93\u5165\u6570\u636e\u6e90\u540d\u79f0");
            return false;
        }
        String name = (String) this.dsnNames.get(this.dsnCombo.getSelectedIndex());
        // For the sentinel a new entry is created under the typed name, inserted before the
        // sentinel in both dsnNames and the combo, and given its name as its description.
        if (name.equalsIgnoreCase("\u65b0\u589e")) {
            final String newName = this.dsnNameField.getText();
            // insert before the trailing "new" item
            final int insertIndex = this.dsnCombo.getItemCount() - 1;
            this.dsnNames.add(insertIndex, newName);
            this.dsnCombo.insertItemAt(newName, insertIndex);
            this.currentEntry = new DsnEntry();
            this.dsnEntries.put(newName, this.currentEntry);
            this.currentEntry.name = newName;
            this.currentEntry.description = newName;
            name = newName;
        }
        else {
            // For a stored entry the object in dsnEntries is changed in place, so appendDsnSection
            // writes the edited values.
            this.currentEntry = (DsnEntry) this.dsnEntries.get(name);
        }
        this.currentEntry.connType = (String) this.connTypes.get(this.connTypeCombo.getSelectedIndex());
        final String dbt;
        // The reverse of the mapping noted in fillDsnFields; a name outside dbTypes would store
        // -1.
        this.currentEntry.dbType = (((dbt = (String) this.dbTypes.get(this.dbTypeCombo.getSelectedIndex())).equalsIgnoreCase("mysql") ? 3 : (dbt.equalsIgnoreCase("sqlserver") ? 2 : (dbt.equalsIgnoreCase("oracle") ? 1 : (dbt.equalsIgnoreCase("db2") ? 0 : -1)))));
        this.currentEntry.driver = this.driverField.getText();
        this.currentEntry.url = this.urlField.getText();
        this.currentEntry.user = this.userField.getText();
        this.currentEntry.password = this.passField.getText();
        this.currentEntry.jndi = this.jdicField.getText();
        this.currentEntry.extConfig = this.extConfigField.getText();
        this.currentEntry.dataStoreHelper = this.dataStoreHelperField.getText();
        final String[] items = new String[this.dsnNames.size()];
        for (int i = 0; i < this.dsnNames.size(); ++i) {
            items[i] = (String) this.dsnNames.get(i);
        }
        this.dsnNameList = "";
        this.dsnDefaultList = "";
        this.dsnDbTypeList = "";
        this.dsnDescList = "";
        this.dsnDefaultList = "";
        // Worked case: names [A,B,C,sentinel], B selected, dbtypes 3,1,2, descriptions a,b,c,
        // gives name "B,A,C", dbtype "1,3,2", description "b,a,c" and default "Y,N,N".
        for (int j = 0; j < items.length; ++j) {
            if (!items[j].equalsIgnoreCase("\u65b0\u589e")) {
                final String key = items[j];
                final int dbtype = ((DsnEntry) this.dsnEntries.get(key)).dbType;
                final String desc = ((DsnEntry) this.dsnEntries.get(key)).description;
                if (items[j].equalsIgnoreCase(name)) {
                    this.defaultDsn = key;
                    this.defaultDbType = dbtype;
                    this.defaultDescription = desc;
                }
                else {
                    this.dsnNameList = this.dsnNameList + "," + key;
                    this.dsnDbTypeList = this.dsnDbTypeList + "," + dbtype;
                    this.dsnDescList = this.dsnDescList + "," + desc;
                    this.dsnDefaultList += ",N";
                }
            }
        }
        // the selected data source goes first and is the default one
        this.dsnNameList = this.defaultDsn + this.dsnNameList;
        this.dsnDbTypeList = this.defaultDbType + this.dsnDbTypeList;
        this.dsnDescList = this.defaultDescription + this.dsnDescList;
        this.dsnDefaultList = "Y" + this.dsnDefaultList;
        return true;
    }
    
    /**
     * Rewrites the core file line by line into output: lines whose lowercased text starts with a
     * known key are replaced, and all others are copied. Any needed lines it never met are
     * appended after the loop. Always returns true.
     */
    private boolean writeCoreConfig() throws IOException {
        final String corePath = (String) this.configPaths.get("core");
        final File stf = new File(FilePathIngoreCase.getPath(corePath));
        final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(stf)));
        boolean hasAdditional = false;
        String lowTxt = "";
        // Only the lines of the data source being edited are replaced; lines of other data sources
        // stay as in the file.
        final String dsnName = this.currentEntry.name;
        boolean isDefault = false;
        boolean hasConn = false;
        String line;
        while ((line = br.readLine()) != null) {
            lowTxt = line.toLowerCase();
            String outText = line;
            // Keys are matched as case-insensitive prefixes, and the first matching branch wins,
            // checked in the order below.
            if (lowTxt.startsWith("isDefault".toLowerCase())) {
                outText = "isDefault=Y";
                isDefault = true;
            }
            else if (lowTxt.startsWith("server.path".toLowerCase())) {
                outText = "server.path=" + StringUtil.replaceAll(this.serverPath, "\\", "\\\\");
            }
            else if (!StringUtil.isBlankOrNull(this.serverPort) && lowTxt.startsWith("server.port".toLowerCase())) {
                outText = "server.port=" + this.serverPort;
            }
            else if (lowTxt.startsWith("server.config".toLowerCase())) {
                outText = "server.config=" + this.configPath;
            }
            else if (lowTxt.startsWith("server.additionalConfig.path".toLowerCase())) {
                outText = "server.additionalConfig.path=" + this.additionalPaths;
                hasAdditional = true;
            }
            else if (lowTxt.startsWith("server.additionalConfig.Name".toLowerCase())) {
                outText = "server.additionalConfig.name=" + this.additionalNames;
                hasAdditional = true;
            }
            else if (lowTxt.startsWith("server.dsn.name".toLowerCase())) {
                outText = "server.dsn.name=" + this.dsnNameList;
            }
            else if (lowTxt.startsWith("server.dsn.default".toLowerCase())) {
                outText = "server.dsn.default=" + this.dsnDefaultList;
            }
            else if (lowTxt.startsWith("server.dsn.dbtype".toLowerCase())) {
                outText = "server.dsn.dbtype=" + this.dsnDbTypeList;
            }
            else if (lowTxt.startsWith("server.dsn.description".toLowerCase())) {
                outText = "server.dsn.description=" + this.dsnDescList;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".conntype").toLowerCase())) {
                outText = "server.db." + dsnName + ".conntype=" + this.currentEntry.connType;
                hasConn = true;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".dbtype").toLowerCase())) {
                outText = "server.db." + dsnName + ".dbtype=" + this.currentEntry.dbType;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".url").toLowerCase())) {
                outText = "server.db." + dsnName + ".url=" + this.currentEntry.url;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".user").toLowerCase())) {
                outText = "server.db." + dsnName + ".user=" + this.currentEntry.user;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".pass").toLowerCase())) {
                outText = "server.db." + dsnName + ".pass=" + this.currentEntry.password;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".driver").toLowerCase())) {
                outText = "server.db." + dsnName + ".driver=" + this.currentEntry.driver;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".extconfig").toLowerCase())) {
                outText = "server.db." + dsnName + ".extconfig=" + this.currentEntry.extConfig;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".jndi").toLowerCase())) {
                outText = "server.db." + dsnName + ".jndi=" + this.currentEntry.jndi;
            }
            else if (lowTxt.startsWith(("server.db." + dsnName + ".datastorehelper").toLowerCase())) {
                outText = "server.db." + dsnName + ".datastorehelper=" + this.currentEntry.dataStoreHelper;
            }
            this.output.append(outText);
            this.output.append("\n");
        }
        // Extra config lines are appended only when there are paths and the file had neither extra
        // config key.
        if (!StringUtil.isBlankOrNull(this.additionalPaths) && !hasAdditional) {
            this.output.append("\n");
            this.output.append("server.additionalConfig.path=" + this.additionalPaths);
            this.output.append("\n");
            this.output.append("server.additionalConfig.name=" + this.additionalNames);
            this.output.append("\n");
        }
        // With no conntype line for the current data source the whole entry block is appended;
        // isDefault=Y is appended when the file had no isDefault line.
        if (!hasConn) {
            this.appendDsnEntry(this.currentEntry.name, this.currentEntry);
        }
        if (!isDefault) {
            this.output.append("isDefault=Y");
            this.output.append("\n");
        }
        br.close();
        return true;
    }
    
    /**
     * Writes the four list keys and then one block for every entry in dsnEntries, in map order,
     * including entries the user did not edit.
     */
    private void appendDsnSection() {
        this.output.append("\n");
        this.output.append("server.dsn.name=" + this.dsnNameList);
        this.output.append("\n");
        this.output.append("server.dsn.default=" + this.dsnDefaultList);
        this.output.append("\n");
        this.output.append("server.dsn.dbtype=" + this.dsnDbTypeList);
        this.output.append("\n");
        this.output.append("server.dsn.description=" + this.dsnDescList);
        this.output.append("\n");
        this.output.append("\n");
        for (final Object key : this.dsnEntries.keySet()) {
            this.appendDsnEntry(key.toString(), (DsnEntry) this.dsnEntries.get(key));
        }
    }
    
    /**
     * The six core keys are always written, and extconfig, jndi and datastorehelper only when
     * non-blank; a blank line follows each block.
     */
    private void appendDsnEntry(final String name, final DsnEntry entry) {
        this.output.append("server.db." + name + ".conntype=" + entry.connType);
        this.output.append("\n");
        this.output.append("server.db." + name + ".dbtype=" + entry.dbType);
        this.output.append("\n");
        this.output.append("server.db." + name + ".url=" + entry.url);
        this.output.append("\n");
        this.output.append("server.db." + name + ".user=" + entry.user);
        this.output.append("\n");
        this.output.append("server.db." + name + ".pass=" + entry.password);
        this.output.append("\n");
        this.output.append("server.db." + name + ".driver=" + entry.driver);
        this.output.append("\n");
        if (!StringUtil.isBlankOrNull(entry.extConfig)) {
            this.output.append("server.db." + name + ".extconfig=" + entry.extConfig);
            this.output.append("\n");
        }
        if (!StringUtil.isBlankOrNull(entry.jndi)) {
            this.output.append("server.db." + name + ".jndi=" + entry.jndi);
            this.output.append("\n");
        }
        if (!StringUtil.isBlankOrNull(entry.dataStoreHelper)) {
            this.output.append("server.db." + name + ".datastorehelper=" + entry.dataStoreHelper);
            this.output.append("\n");
        }
        this.output.append("\n");
    }
    
    /**
     * For every config other than the current one, a file whose lowercased text contains
     * "isdefault=y" has "isDefault=Y" replaced by "isDefault=N" and is written back as UTF-8.
     */
    private void disableOtherDefaults() throws IOException {
        for (final Object key : this.configPaths.keySet()) {
            final String name = key.toString();
            if (!name.equalsIgnoreCase(this.currentName)) {
                final String path = (String) this.configPaths.get(name);
                final String content = FileUtil.File2String(path, "UTF-8");
                if (content.toLowerCase().indexOf("isDefault=Y".toLowerCase()) < 0) {
                    continue;
                }
                final String text = StringUtil.replace(content, "isDefault=Y", "isDefault=N");
                final ByteArrayInputStream ins = new ByteArrayInputStream(text.getBytes("UTF-8"));
                final String vfPath = (String) this.configPaths.get(name);
                FileUtil.writeFile(ins, new File(vfPath));
            }
        }
    }
    
    /**
     * Rebuilds dsnEntries, the combo and dsnNames from the comma lists in p, adds the sentinel
     * last, selects the default entry and fills the form for it.
     */
    private void loadDsnEntries(final Properties p) {
        this.dsnEntries = new LinkedHashMap();
        this.dsnCombo.removeAllItems();
        this.dsnNames = new ArrayList();
        final String[] dsns = StringUtil.split(p.getProperty("server.dsn.name", ""), ",");
        final String[] dbTypes = StringUtil.split(p.getProperty("server.dsn.dbtype", ""), ",");
        final String[] defaults = StringUtil.split(p.getProperty("server.dsn.default", ""), ",");
        final String[] descs = StringUtil.split(p.getProperty("server.dsn.description", ""), ",");
        int selIndex = 0;
        // The dbtype and default lists are read by the same index i as the name list, and descs is
        // read by i without a length check, so it must be at least as long as the name list.
        for (int i = 0; i < dsns.length; ++i) {
            final DsnEntry entry = new DsnEntry();
            final String name = dsns[i];
            entry.name = name;
            // Each per-entry key is read only when present, so a missing key leaves that DsnEntry
            // field at its initial value.
            if (p.containsKey("server.db." + name + ".conntype")) {
                entry.connType = p.getProperty("server.db." + name + ".conntype");
            }
            if (p.containsKey("server.db." + name + ".dbtype")) {
                entry.dbType = VariantConvertor.toInt(p.getProperty("server.db." + name + ".dbtype"));
            }
            if (p.containsKey("server.db." + name + ".url")) {
                entry.url = p.getProperty("server.db." + name + ".url");
            }
            if (p.containsKey("server.db." + name + ".user")) {
                entry.user = p.getProperty("server.db." + name + ".user");
            }
            if (p.containsKey("server.db." + name + ".pass")) {
                entry.password = p.getProperty("server.db." + name + ".pass");
            }
            if (p.containsKey("server.db." + name + ".driver")) {
                entry.driver = p.getProperty("server.db." + name + ".driver");
            }
            if (p.containsKey("server.db." + name + ".extconfig")) {
                entry.extConfig = p.getProperty("server.db." + name + ".extconfig");
            }
            if (p.containsKey("server.db." + name + ".jndi")) {
                entry.jndi = p.getProperty("server.db." + name + ".jndi");
            }
            if (p.containsKey("server.db." + name + ".datastorehelper")) {
                entry.dataStoreHelper = p.getProperty("server.db." + name + ".datastorehelper");
            }
            entry.description = descs[i];
            this.dsnEntries.put(name, entry);
            this.dsnCombo.addItem(name);
            this.dsnNames.add(name);
            // The last entry flagged "y" (any case) is selected; with none flagged, index 0 is
            // used, which is the sentinel when no names were read.
            if (defaults.length > 0 && defaults[i].equalsIgnoreCase("y")) {
                selIndex = i;
            }
        }
        this.dsnCombo.addItem("\u65b0\u589e");
        this.dsnNames.add("\u65b0\u589e");
        // The fields are filled directly after selecting, so the form matches the selection
        // whatever the combo's listener does.
        this.dsnCombo.setSelectedIndex(selIndex);
        this.fillDsnFields((String) this.dsnNames.get(selIndex));
    }
    
    /**
     * Returns true only when both values are non-blank and false when both are blank. Exactly one
     * blank shows a message and throws BKError, which stops save().
     */
    private static boolean checkPairComplete(final String path, final String name) {
        if ((!StringUtil.isBlankOrNull(path) && StringUtil.isBlankOrNull(name)) || (StringUtil.isBlankOrNull(path) && !StringUtil.isBlankOrNull(name))) {
            JOptionPane.showMessageDialog(new JFrame(), "\u8bf7\u5b8c\u6574\u8bbe\u7f6e \u8f85\u52a9\u914d\u7f6e\u7684\u8def\u5f84\u548c\u8f85\u52a9\u914d\u7f6e\u540d\u79f0");
            throw new BKError("\u8bf7\u5b8c\u6574\u8bbe\u7f6e \u8f85\u52a9\u914d\u7f6e\u7684\u8def\u5f84\u548c\u8f85\u52a9\u914d\u7f6e\u540d\u79f0");
        }
        return !StringUtil.isBlankOrNull(path) && !StringUtil.isBlankOrNull(name);
    }

    /**
     * Lets the user pick a directory; returns an empty string when the dialog is cancelled.
     */
    static String chooseDirectory(final DesignerConfigApplet applet) {
        // Limited to directories and parented to the applet, so the chooser opens over the config
        // dialog.
        final BetterFileChooser chooser = new BetterFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(applet) == JFileChooser.APPROVE_OPTION) {
            final File selectedFile = chooser.getSelectedFile();
            return selectedFile.getAbsolutePath();
        }
        return "";
    }
}
