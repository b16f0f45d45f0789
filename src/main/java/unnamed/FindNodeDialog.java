/*
 * Modal search dialog over a caller-supplied list of dictionary node ids, returning the chosen id
 * in selectedId. The constructor copies the caller's status/type mask into its own holder, builds
 * the form, fills the result table through loadItems and then calls setVisible(true); because the
 * dialog is modal that call blocks until acceptSelection or a close hides it. Checkboxes and
 * matchesMask both read the shared matchMask, which toggleMaskBit replaces as boxes change. search
 * filters rows by a case-insensitive substring of Code or Name and removes non-matching ids from
 * the caller's itemIds list, so each search narrows the next. Each result row is built by
 * addResultRow.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * 树编辑器-节点查找对话框
 */
public final class FindNodeDialog extends JDialog {
    //窗体内容面板
    private JPanel contentPanel;
    
    //节点类型选择框
    private CheckBoxItem[] nodeTypeBoxes = new CheckBoxItem[2];
    
    //状态选择框
    private CheckBoxItem[] statusBoxes = new CheckBoxItem[4];
    
    //是否在上次查找结果中查找
    CheckBoxItem searchPrevious = new CheckBoxItem(
            App.t("Search previous results"));
    
    //查找结果表格
    JTable	resultTable	= new JTable();
    
    //结果记录数标签
    JLabel	countLabel = new JLabel("0");
    
    //状态和类型参数
    RefParameter<EnumItemMatchMask>	matchMask;
    
    //分类服务对象
    IDictionary dictionary;	
    
    //查找文本参数
    RefParameter<String> searchText;
    
    
    //要查找的节点id列表
    ArrayList itemIds;
    
    //查找字段（编码或名称）
    JComboBox fieldCombo = new JComboBox();	
    
    //分类过滤条件
    String 			dicFilter = "";
    
    /**
     * Stays -1 unless acceptSelection finds a selected row with a positive id; read it after the
     * constructor returns.
     */
    public int selectedId = -1;
    
    /**
     * 构造函数
     * @param owner	所属单据查看器
     * @param statusMask 状态
     * @param itemIds0 节点id列表
     * @param searchText0 查词文本
     */
	public FindNodeDialog(
		BillViewer owner,
		EnumItemMatchMask statusMask,
		ArrayList itemIds0,
		RefParameter<String> searchText0) {
		super(JOptionPaneEx.getFrameForComponent(owner.getBillUIForm().getPanel()));
		
		// A new holder is created so that toggleMaskBit replacing refValue does not touch the
		// caller's mask object.
		matchMask = new RefParameter<EnumItemMatchMask>();
		matchMask.refValue = statusMask;
		
		itemIds = itemIds0;
		searchText = searchText0;
		dicFilter = owner.getDicBrowseFilter();
		
		// The dictionary is looked up by the key of the viewer's bill document meta table, and
		// every later id lookup goes through it.
		dictionary = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(owner), owner.getBillDoc().getMetaTable().Key);
	    
		//初始化复选框
		statusBoxes[0] = new CheckBoxItem(App.t("Unopened"));
		statusBoxes[1] = new CheckBoxItem(App.t("Opened"));
		statusBoxes[2] = new CheckBoxItem(App.t("Used"));
		statusBoxes[3] = new CheckBoxItem(App.t("Deleted"));
		// Each box's index is the mask bit it controls; these must be set before initBoxStates
		// reads them.
		statusBoxes[0].index = EnumItemMatchMask.eimmInit_V;
		statusBoxes[1].index = EnumItemMatchMask.eimmForUse_V;
		statusBoxes[2].index = EnumItemMatchMask.eimmInUse_V;
		statusBoxes[3].index = EnumItemMatchMask.eimmDeleted_V;
		nodeTypeBoxes[0] = new CheckBoxItem(App.t("control node"));
		nodeTypeBoxes[1] = new CheckBoxItem(App.t("sub node"));	
		nodeTypeBoxes[0].index = EnumItemMatchMask.eimmBranch_V;
		nodeTypeBoxes[1].index = EnumItemMatchMask.eimmLeaf_V;
		
		fieldCombo.addItem(App.t("code"));	
		fieldCombo.addItem(App.t("name"));	
		initBoxStates();
		
		contentPanel = new JPanel();
		contentPanel.setLayout(new FormLayout(
				"fill:5px:none,fill:400px:none,fill:5px:none", 
				"fill:5px:none,fill:pref:grow,fill:pref:grow,fill:50px:none,fill:5px:none"));
		{			
			JPanel conditionPanel = new JPanel();
			{
				conditionPanel.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow,fill:pref:grow,fill:pref:grow,fill:pref:grow"));
				conditionPanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("Condition")));
				JPanel searchInputPanel = new JPanel();
				{
					searchInputPanel.setLayout(new FormLayout(
						"fill:pref:grow,fill:5px:none,fill:70px:none,fill:5px:none,fill:80px:none", "fill:25px:none"));
					JTextField searchField = new JTextField(3);
					// searchText must already hold a non-null value here, since its length is read
					// directly.
					if (searchText.getValue().length() > 0) {
						searchField.setText(searchText.getValue());
					}
					JButton executeButton = new JButton(App.t("execute"));
					executeButton.addMouseListener(new SearchFieldMouseListener(this,searchField));
					searchInputPanel.add(searchField, new CellConstraints(1,1,1,1));
					searchInputPanel.add(fieldCombo, new CellConstraints(3,1,1,1));
					searchInputPanel.add(executeButton, new CellConstraints(5,1,1,1));
				}
				conditionPanel.add(searchInputPanel, new CellConstraints(1,1,1,1));
				
				JPanel nodeTypePanel = new JPanel();
				{
					nodeTypePanel.setLayout(new FormLayout("fill:pref:grow,fill:pref:grow,", "fill:pref:grow"));
					nodeTypePanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("Type of Node")));
					nodeTypePanel.add(nodeTypeBoxes[0], new CellConstraints(1,1,1,1));
					nodeTypePanel.add(nodeTypeBoxes[1], new CellConstraints(2,1,1,1));
				}
				conditionPanel.add(nodeTypePanel, new CellConstraints(1,2,1,1));
				
				JPanel statusPanel = new JPanel();
				{
					statusPanel.setLayout(new FormLayout(
						"fill:pref:grow,fill:pref:grow,fill:pref:grow,fill:pref:grow", "fill:pref:grow"));
					statusPanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("status")));
					statusPanel.add(statusBoxes[0], new CellConstraints(1,1,1,1));
					statusPanel.add(statusBoxes[1], new CellConstraints(2,1,1,1));
					statusPanel.add(statusBoxes[2], new CellConstraints(3,1,1,1));
					statusPanel.add(statusBoxes[3], new CellConstraints(4,1,1,1));
				}
				conditionPanel.add(statusPanel, new CellConstraints(1,3,1,1));
				
				JPanel searchPanel = new JPanel();
				{
					searchPanel.setLayout(new FormLayout(
						"fill:pref:grow,fill:pref:grow", "fill:pref:grow"));
					searchPanel.add(searchPrevious, new CellConstraints(1,1,1,1));
					searchPanel.add(countLabel, new CellConstraints(2,1,1,1));
				}
				conditionPanel.add(searchPanel, new CellConstraints(1,4,1,1));
			}
			contentPanel.add(conditionPanel, new CellConstraints(2,2,1,1));
			JPanel resultPanel = new JPanel();
			{
				resultPanel.setLayout(new FormLayout(
					"fill:400px:none", "fill:200px:none"));
				// Column 0 holds the node id and is squeezed to zero width; acceptSelection still
				// reads it from the model. Column 1 holds a JLabel icon drawn by
				// LabelCellRenderer.
				resultTable.setModel(new ReadOnlyTableModel2());
				((DefaultTableModel)resultTable.getModel()).addColumn(App.t("ID"));
				((DefaultTableModel)resultTable.getModel()).addColumn("");
				((DefaultTableModel)resultTable.getModel()).addColumn(App.t("code"));
				((DefaultTableModel)resultTable.getModel()).addColumn(App.t("name"));
				TableColumn column = resultTable.getColumnModel().getColumn(1);
		    	column.setCellRenderer(new LabelCellRenderer());
		    	column.setMaxWidth(10);
		    	resultTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		    	resultTable.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		    	resultTable.getColumnModel().getColumn(0).setMaxWidth(0);
		    	resultTable.getColumnModel().getColumn(0).setMinWidth(0);
				resultTable.getTableHeader().setReorderingAllowed(false);
				resultTable.setCellEditor(null);
				resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				resultTable.addMouseListener(new ResultTableMouseListener(this));	
				JScrollPane scrollPane = new JScrollPane(resultTable);
				scrollPane.setPreferredSize(new Dimension(400, 200));
				resultPanel.add(scrollPane, new CellConstraints(1,1,1,1));
			}
			contentPanel.add(resultPanel, new CellConstraints(2,3,1,1));			
			JPanel buttonPanel = new JPanel();
			{
				buttonPanel.setLayout(new FormLayout(
					"fill:pref:grow,fill:pref:grow,fill:5px:none,fill:pref:grow,fill:pref:grow", "fill:30px:none"));
				JButton okButton = new JButton(App.t("OK"));
				okButton.setPreferredSize(new Dimension(50, 30));
				okButton.setSize(new Dimension(50, 30));
				okButton.addMouseListener(new OkButtonListener(this));
				buttonPanel.add(okButton, new CellConstraints(2,1,1,1));
				JButton cancelButton = new JButton(App.t("Cancel"));
				cancelButton.setPreferredSize(new Dimension(50, 30));
				cancelButton.setSize(new Dimension(50, 30));
				cancelButton.addMouseListener(new CancelButtonListener(this));
				buttonPanel.add(cancelButton, new CellConstraints(4,1,1,1));
			}
			contentPanel.add(buttonPanel, new CellConstraints(2,4,1,1));
		}
		// Rows are filled before the dialog becomes visible, because setVisible(true) on a modal
		// dialog blocks this constructor.
		loadItems();
		setSize(new Dimension(420, 500));				
		setContentPane(this.contentPanel);
		setLocation(200, 100);
		setTitle(App.t("Find"));		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setModal(true);
		setVisible(true);
	}
	
    /**
     * 加载节点并填充结果表格
     *
     */
	private void loadItems() {
		try {			
			if (itemIds.size() > 0) {		
				dictionary.batchLoading(itemIds);
			}
			if (itemIds.size() > 0) {				
				dictionary.batchLoading(itemIds);				
				for (int i = 0; i < itemIds.size(); i++) {
					int id = ((Integer)itemIds.get(i)).intValue();					
					// A node is listed only if it passes the current mask and still exists in the
					// dictionary; the first row is then preselected so OK works without a click.
					if (matchesMask(id) && dictionary.existsItem(id)) {									
						addResultRow(id);							
					}
				}
			}
			if (resultTable.getRowCount() > 0) {
				resultTable.getSelectionModel().setSelectionInterval(0, 0);
			}			
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}
	
    /**
     * 添加一行结果
     * @param id 要添加的节点id
     */
	void addResultRow(int id) {		
		Object[] objs = new Object[4];
		objs[0] = new Integer(id);
		// Leaf nodes get an icon for their status, and a status outside the four handled leaves a
		// JLabel with a null icon; every non-leaf node gets the branch icon.
		if (dictionary.getNodeType(id) == Dictionary.LEAF) {
			EDictRecStatus status = dictionary.getStatus(id);
			Icon statusIcon = null;
			if (status == EDictRecStatus.edrsINIT) {
				statusIcon = ImageLoader.getInitIcon();
			} else if (status == EDictRecStatus.edrsFORUSE) {
				statusIcon = ImageLoader.getForUseIcon();
			} else if (status == EDictRecStatus.edrsINUSE) {
				statusIcon = ImageLoader.getInUseIcon();
			} else if (status == EDictRecStatus.edrsDELETED) {
				statusIcon = ImageLoader.DELETED();
			}
			objs[1] = new JLabel(statusIcon);
		} else {			
			objs[1] = new JLabel(ImageLoader.getBranchIcon());			
		}
		// Code and Name are converted with toString, so the dictionary must return non-null values
		// for both fields.
		objs[2] = dictionary.getFieldValue(id, "Code").toString();
		objs[3] = dictionary.getFieldValue(id, "Name").toString();
		((DefaultTableModel)resultTable.getModel()).addRow(objs);	
	}
	
    /**
     * 初始化复选框状态
     *
     */
	private void initBoxStates() {
		for (int i = 0; i < statusBoxes.length; ++i) {
			// The listener is added after setSelected, so restoring the initial state does not
			// fire toggleMaskBit. Boxes unchecked at start are disabled, so the user can only
			// narrow the mask the caller passed in.
			statusBoxes[i].setSelected(matchMask.getValue().contains(statusBoxes[i].index));
			statusBoxes[i].addItemListener(new SelectorItemListener(this));
			if (!statusBoxes[i].isSelected()) {				
				statusBoxes[i].setEnabled(false);
			}
		}
		for (int i = 0; i < nodeTypeBoxes.length; ++i) {
			nodeTypeBoxes[i].setSelected(matchMask.getValue().contains(nodeTypeBoxes[i].index));
			nodeTypeBoxes[i].addItemListener(new ModeItemListener(this));
			if (!nodeTypeBoxes[i].isSelected()) {				
				nodeTypeBoxes[i].setEnabled(false);
			}
		}		
	}
	
    /**
     * 根据用户输入的条件搜索
     *
     */
	void search() {	
		((DefaultTableModel)resultTable.getModel()).setRowCount(0);
		// Combo index 1 means Name; any other selection searches Code.
		String fieldName = "Code";
		if (fieldCombo.getSelectedIndex() == 1) {
			fieldName = "Name";
		}
		// With an empty id list the method returns after clearing the table, without updating
		// countLabel.
		if (itemIds.size() == 0) {
			return;
		}
		for (Iterator itr = itemIds.iterator(); itr.hasNext();) {
			int id = ((Integer)itr.next()).intValue();
			// Concatenating with "" turns a null field value into the text "null" rather than
			// failing. For example, search text "ab" matches code "XABY" because both sides are
			// upper-cased.
			String key = "" + dictionary.getFieldValue(id, fieldName);			
			if (key.toUpperCase().contains(searchText.getValue().toUpperCase())) {
				if (matchesMask(id)) {					
					addResultRow(id);
				}
			} else {				
				// Ids whose text fails to match are removed from the shared itemIds list, while
				// ids that match the text but fail the mask stay in it.
				itr.remove();				
			}
		}	
		countLabel.setText(resultTable.getRowCount() + "");
	}
	
	/**
	 * 判断节点是否符合查找条件
	 * 
	 * @param id 要判断的节点id
	 * @return 是否符合查找条件
	 */
	boolean matchesMask(int id)	{
		if (dictionary.getNodeType(id) == Dictionary.LEAF) {
			// A leaf matches only when bit 16 is set and the bit for its own status is set too;
			// any other node matches only when bit 32 is set.
			if (matchMask.getValue().contains(16) 
					&& matchMask.getValue().contains(
							EnumItemMatchMask.parse(dictionary.getStatus(id)).get()))
				return true;
		} else if (matchMask.getValue().contains(32)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据复选框的选中状态更新匹配掩码
	 * 
	 * @param dialog 查找对话框
	 * @param box 状态改变的复选框
	 */
	static void toggleMaskBit(FindNodeDialog dialog, CheckBoxItem box) {
		// Uses addition and subtraction rather than bitwise operations, so it relies on the
		// checkbox state tracking exactly whether the bit is already in the mask; adding a bit
		// that is already set would carry into a higher bit.
		int mask = dialog.matchMask.getValue().get();
		int value;
		if (box.isSelected()) {
			value = mask + box.index;
		} else {
			value = mask - box.index;
		}
		dialog.matchMask.refValue = new EnumItemMatchMask(value);
	}
	
	/**
	 * 记录选中行的节点id并关闭对话框
	 * 
	 * @param dialog 查找对话框
	 */
	static void acceptSelection(FindNodeDialog dialog) {
		// The id comes from hidden column 0, and the dialog is only hidden rather than disposed,
		// which releases the blocked constructor.
		int row = dialog.resultTable.getSelectedRow();
		int id;
		if (row >= 0
				&& (id = Integer.parseInt(dialog.resultTable.getValueAt(row, 0).toString())) > 0) {
			dialog.selectedId = id;
			dialog.setVisible(false);
		}
	}

}
