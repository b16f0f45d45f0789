package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *@comments 表节点编辑对话框
 */
public final class LinkedTableDialog extends JCentererDialog
{
	/**
	 * The edited table, or null when the dialog creates a new one; isNew is derived from this in
	 * the constructor.
	 */
	BillMetaTable table = null;
	WrapperMetaData metaData = null;
	
	boolean isNew = false;
	
	JComboBox tableTypeBox = null;
	JTextField nameField = null;
	JTextField keyField = null;
	JComboBox conditionBox = null;
	JComboBox granularityBox = null;
	
 	boolean confirmed = false;
 	TableMetaInfo selection = null;
	
	public LinkedTableDialog(Frame parent, String title, WrapperMetaData metaData, BillMetaTable table)
	{
		// Modal, so the caller is blocked until the dialog closes and can then read confirmed and
		// selection.
		super(parent, title, true);
		
		this.metaData = metaData;
		this.table = table;
		
		isNew = table == null ? true : false;
		
		//Panel Content
		JPanel panel = buildContentPanel1();
		setContentPane(panel);
		
		//Data Content
		buildDataContent();
		
		// Packed only after the data is filled in, so the preferred sizes reflect the loaded
		// texts.
		pack();
	}
	
	private JPanel buildContentPanel1()
	{
		JPanel panel = new JPanel();
		// Odd rows are 5px gaps, and controls sit on the even rows 2 to 12. A constraint such as
		// (3, 2, 5, 1) spans columns 3 to 7.
		FormLayout layout = new FormLayout(
	        "fill:5px:none,fill:75px:none,fill:75px:none,fill:70px:none,fill:5px:none,fill:35px:none,fill:35px:none,fill:5px:none",
	        "fill:5px:none,fill:25px:none,fill:5px:none,fill:25px:none,fill:5px:none,fill:25px:none,fill:5px:none,"
	        +"fill:25px:none,fill:5px:none,fill:20px:none,fill:5px:none,fill:25px:none,fill:5px:none"
	        );
	    
	    panel.setLayout(layout);
	    
	    //Label
	    JLabel typeLabel = new JLabel("迁移表类型");
	    panel.add(typeLabel, new CellConstraints(2, 2, 1, 1));
	    
		// The order of these items must match the index mapping in buildDataContent, where type
		// code 2 maps to index 0 and code 13 maps to index 4.
		KeyedValue[] items = new KeyedValue[] 
		{
			new KeyedValue(0, "明细迁移表", EBillTableType.ebttDetail)
			, new KeyedValue(1, "汇总迁移表", EBillTableType.ebttSum)
			, new KeyedValue(2, "余额迁移表", EBillTableType.ebttBalance)
			, new KeyedValue(3, "虚拟迁移表", EBillTableType.ebttDetailVirtual)
			, new KeyedValue(4, "期间迁移表", EBillTableType.ebttPeriodSum)
		};
		tableTypeBox = new JComboBox(items);
		tableTypeBox.addActionListener(new TypeSelectListener(this));
		panel.add(tableTypeBox, new CellConstraints(3, 2, 5, 1));
		
		JLabel nameLabel = new JLabel("迁移表名称");
		panel.add(nameLabel, new CellConstraints(2, 4, 1, 1));
		
		nameField = new JTextField();
		panel.add(nameField, new CellConstraints(3, 4, 5, 1));
		nameField.addFocusListener(new PinyinFillListener3(this));
		 
		JLabel keyLabel = new JLabel("迁移表标识");
		panel.add(keyLabel, new CellConstraints(2, 6, 1, 1));
		
		keyField = new JTextField();
		panel.add(keyField, new CellConstraints(3, 6, 5, 1));
		// For an existing table the key and the type are fixed; only the name, condition and
		// granularity can change.
		if (!this.isNew)
		{
			keyField.setEnabled(false);
			tableTypeBox.setEnabled(false);
		}
		
		
		JLabel conditionLabel = new JLabel("迁移条件");
		panel.add(conditionLabel, new CellConstraints(2, 8, 1, 1));
		
		conditionBox = new JComboBox();
		
		
		// Every metadata status becomes a condition item. An empty collection leaves the box
		// empty.
		BillMetaStatusCollection statuscollection = metaData.getMetaStatusCollection();
		for (BillMetaStatus status : statuscollection)
		{
			KeyedValue kv = new KeyedValue(status.Key, status.Caption, status);
			conditionBox.addItem(kv);
		}
		
		panel.add(conditionBox, new CellConstraints(3, 8, 5, 1));
		
		
		JLabel granularityLabel = new JLabel("期间粒度");
		panel.add(granularityLabel, new CellConstraints(2, 10, 1, 1));

		granularityBox = new JComboBox(new String[] { "天", "会计期" });
		panel.add(granularityBox, new CellConstraints(3, 10, 5, 1));
		
		// Starts disabled; nothing in this class enables it. buildDataContent still sets its
		// selection.
		granularityBox.setEnabled(false);
		
		
		
		//Button
		JButton confirmButton = new JButton("确定");
		confirmButton.addActionListener(new ConfirmButtonListener(this));
		panel.add(confirmButton, new CellConstraints(4, 12, 1, 1));
		
		JButton closeButton = new JButton("取消");
		closeButton.addActionListener(new CloseButtonListener2(this));
		panel.add(closeButton, new CellConstraints(6, 12, 2, 1));
		
		return panel;
	}
	
	private void buildDataContent()
	{
		// A new table keeps the control defaults, so the first item of each combo box stays
		// selected.
		if (this.table != null)
		{
			BillMetaLinkedTable linkedTable = this.table.getLinkedTable();
			
			keyField.setText(linkedTable.Key);
			nameField.setText(linkedTable.Caption);
			
			EBillTableType tableType = linkedTable.TableType;
			// type codes, in the order of the items of the type box
			switch (tableType.get())
			{
				case EBillTableType.ebttConstDetail:
					tableTypeBox.setSelectedIndex(0);
					break;
					
				case EBillTableType.ebttConstSum:
					tableTypeBox.setSelectedIndex(1);
					break;
					
				case EBillTableType.ebttConstBalance:
					tableTypeBox.setSelectedIndex(2);
					break;
					
				case EBillTableType.ebttConstDetailVirtual:
					tableTypeBox.setSelectedIndex(3);
					break;
					
				case EBillTableType.ebttConstPeriodSum:
					tableTypeBox.setSelectedIndex(4);
					break;
					
				// An unknown type code leaves the first item, the detail type, selected.
				default:
					break;
			}
			
			String granularityString = linkedTable.Granularity;
			// Matched case-insensitively. A null or any other text leaves "天" (index 0) selected.
			if (granularityString != null)
			{
				if (granularityString.equalsIgnoreCase("Day"))
				{
					granularityBox.setSelectedIndex(0);
				}
				else if (granularityString.equalsIgnoreCase("Period"))
				{
					granularityBox.setSelectedIndex(1);
				}
			}
		}
	}
}
