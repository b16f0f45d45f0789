/*
 * Modal dialog for editing the SQL inside plan.formula, a ';'-separated list of entries that each
 * hold a quoted tab title and SQL in braces. The constructor builds one tab per entry. Each tab
 * has table names parsed from the FROM clause, field names and types read from the database's
 * column dictionary, an operator list and a value editor chosen by field type. It also has a table
 * of the existing WHERE/AND conditions and an editable SQL text area. parseTableColumns must run
 * before parseConditions for each entry, because it sets hasSubquery, which empties both lists,
 * and it fills aliasMap, which all tabs share. On OK the text of each area replaces the SQL of the
 * entry at the same position, the rebuilt formula is written to Plan_Graphlist and the graph is
 * reloaded; Cancel only hides the dialog.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

//SQL条件设置对话框
public final class SqlConditionDialog extends JDialog implements ActionListener, ChangeListener{
	/**
	 * Both the source and the target of the formula: OK writes plan.formula back and uses
	 * plan.graphName and plan.shapes to save and redraw.
	 */
	private PlanDiagramPanel plan; 
	/**
	 * stateChanged sets this back to -1 on every tab change, and nothing in this class sets it to
	 * any other value.
	 */
	int selectedTabIndex = -1; //被选中的Tab序号
	/**
	 * Index i holds the text area of the i-th formula entry; OK relies on this order to match
	 * areas to entries.
	 */
	private ArrayList conditionAreas = new ArrayList(); //各选项卡的SQL文本域
	
	private JButton okButton = new JButton("确定(O)");
	private JButton cancelButton = new JButton("取消(C)");
	
	/**
	 * Keys are upper-case table names and values are their aliases. Entries from every tab go into
	 * this one map and are never removed, so a table found in two entries keeps the alias parsed
	 * last.
	 */
	Hashtable aliasMap = new Hashtable(); //表名对应的别名
	/**
	 * Set by parseTableColumns for the entry being parsed; while set, that entry gets no tables
	 * and no condition rows.
	 */
	private boolean hasSubquery = false; //sql中是否有子查询标志位
	
	/**
	 * All tabs are built up front, so each tab's column lookups in the database run while the
	 * dialog is being created.
	 */
	public SqlConditionDialog(Window architecture, PlanDiagramPanel panel) {
		super(architecture);
		plan = panel;
		
		setResizable(false);
		setTitle("图动态信息条件设置");
		//显示在屏幕中央
		Toolkit tool = Toolkit.getDefaultToolkit();
		Dimension dimension = tool.getScreenSize();
		setBounds(dimension.width / 2 - 246, dimension.height / 2 - 171, 626, 432);
		//设置属性-模式窗口
		setModal(true);
		//使用BorderLayout的布局管理器(默认)
		setLayout(new BorderLayout());		
		//【选项卡页】
		//tabpane里面有几个元素，就有几个panel；panel的个数，由f的个数决定
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.addChangeListener(this);
		ArrayList panelList = new ArrayList();
		JPanel thePanel = null;
		// With a null or empty formula no tabs are built and the dialog shows only OK and Cancel;
		// OK then writes an empty formula.
		if (plan.formula != null && !plan.formula.equals("")) {//公式 f,a{ };f,a{ };...f,a{ }
			String[] formulas = plan.formula.split(";");
			for(int i = 0; i < formulas.length; i++) { //处理每个f,a{ }
				//初始条件面板(生成选项卡Panel、添加到TabbedPane、添加到ArrayList)
				thePanel = new JPanel();
				//条件切片，如："t1" 和 t1{ select * from vw_gh_assetsinfo}
				String[] tabpaneTitles;
				// The title is the text between the first two double quotes. An empty one, as in
				// f,""{...}, falls back to the entry's number, such as NO.1 for the first entry.
				if((tabpaneTitles = formulas[i].split("\"")) [1] != null && !tabpaneTitles[1].equals("")) {
					tabPane.addTab(tabpaneTitles[1], thePanel); //添加到Tabbedpane上，有别名的添加别名
				}else{
					tabPane.addTab( "NO." + (i + 1), thePanel); //无别名的用选项卡序列号
				}
				
				/**********************3个子面板(SQL、建立条件、条件表)**************************/
				//大Panel
				JPanel southPanel = new JPanel();
				JPanel northPanel = new JPanel();
				thePanel.setLayout(new BorderLayout());
				thePanel.add(southPanel, BorderLayout.SOUTH); 
				thePanel.add(northPanel, BorderLayout.NORTH); 
				southPanel.setPreferredSize(new Dimension(492, 100));  //设置南panel尺寸
				southPanel.setMaximumSize(new Dimension(492, 100));  
				northPanel.setPreferredSize(new Dimension(492, 70));
				northPanel.setMaximumSize(new Dimension(492, 70));
				//上Panel
				JPanel northWestPanel = new JPanel();
				JPanel conditionAddPanel = new JPanel();
				JPanel buttonAddPanel2 = new JPanel();
				northPanel.setBorder(new TitledBorder("查询条件")); //设置红框+标题  
				northPanel.setLayout(new BorderLayout()); 
				northPanel.add(northWestPanel, BorderLayout.CENTER); 
				northPanel.add(conditionAddPanel, BorderLayout.EAST); //设置布局
				conditionAddPanel.setPreferredSize(new Dimension(192, 60));
				conditionAddPanel.setLayout(new BorderLayout());
				conditionAddPanel.add(buttonAddPanel2, BorderLayout.CENTER);// 设置值面板布局
				//条件面板组件(Lable+txt+button)
				JLabel label1 = new JLabel("数据库表",JLabel.CENTER);
				JLabel label2 = new JLabel("字段",JLabel.CENTER); 
				JLabel label3 = new JLabel("条件",JLabel.CENTER); 
				
				/******** 构建条件面板3个下拉框 ********/ 
				//第1步：获得数据库表
				String[] columns = parseTableColumns(formulas[i]); //数据库表
				final JComboBox returnedDepComboBox1 = new NewStyleComboBoxAlt(this, columns);
				// Selecting the first table makes the field list below start with that table's
				// columns. With no tables, as after a subquery, getSelectedItem is null, so the
				// field list and the value panel stay empty.
				if(returnedDepComboBox1.getItemCount() != 0) {
					returnedDepComboBox1.setSelectedIndex(0);
				}
			 	//第2步：根据第一步的结果来获得columnNames[]
				String[] columnNames = getColumnNames(returnedDepComboBox1.getSelectedItem());//字段
				final JComboBox returnedDepComboBox2 = new NewStyleComboBox(this, columnNames);
				String[] conditions = {"大于(>)", "小于(<)", "大于等于(>=)", "小于等于(<=)", "等于(=)", "不等于(!=)"}; 
				NewStyleComboBoxSecond returnedDepComboBox3 = new NewStyleComboBoxSecond(this, conditions);//条件
								
				//设置northWestPanel的布局
				northWestPanel.setLayout(new BorderLayout());
				JPanel westPanel = new JPanel();
				JPanel centerPanel = new JPanel(); 
				JPanel eastPanel = new JPanel();
				northWestPanel.add(westPanel, BorderLayout.WEST);
				westPanel.setPreferredSize(new Dimension(120, 60)); //设置数据库表项的面板
				northWestPanel.add(centerPanel, BorderLayout.CENTER);
				centerPanel.setPreferredSize(new Dimension(180, 60)); //设置字段项的面板
	 			northWestPanel.add(eastPanel, BorderLayout.EAST); 
	 			eastPanel.setPreferredSize(new Dimension(100, 60)); //设置条件项的面板
	 			
	 			//网格布局(2行1列)
				westPanel.setLayout(new GridLayout(2,1));  
				westPanel.add(label1);  			//数据库表
				westPanel.add(returnedDepComboBox1);  
				centerPanel.setLayout(new GridLayout(2,1));
				centerPanel.add(label2);
				centerPanel.add(returnedDepComboBox2);
				eastPanel.setLayout(new GridLayout(2,1));
				eastPanel.add(label3);    			//条件
				eastPanel.add(returnedDepComboBox3);
				
				/******** 构建条件面板的值面板 ********/
				buttonAddPanel2.setLayout(new GridLayout(2,1,0,0));
				refreshValueEditor(buttonAddPanel2, returnedDepComboBox1.getSelectedItem(), returnedDepComboBox2.getSelectedItem());
							
				//添加按钮eastPanel2
				eastPanel = new JPanel();
				eastPanel.setLayout(new GridLayout(2,1,0,0));
				JLabel eastPanelRow1 = new JLabel("");
				// This local okButton is the tab's add button and hides the field of the same
				// name; the dialog's OK button added after the loop is the field.
				JButton okButton = new JButton("添加");
				eastPanel.add(eastPanelRow1);
				eastPanel.add(okButton);
				conditionAddPanel.add(eastPanel, BorderLayout.EAST);
				
				/******** 条件下拉框属性事件开始 ********/
				//注册监听器 *.addItemListener()
				returnedDepComboBox1.addItemListener(new ComboTooltipListener(this, returnedDepComboBox1));
				//注册监听器 *.addActionListener()
				returnedDepComboBox1.addActionListener(new ComboModelUpdateListener(this, returnedDepComboBox2, returnedDepComboBox1, buttonAddPanel2));
				//注册监听器 *.addActionListener()
				//字段下拉框的监听器：值面板 + 数据库表下拉框 + 字段下拉框
				returnedDepComboBox2.addActionListener(new ComboSelectionListener3(this, buttonAddPanel2, returnedDepComboBox1, returnedDepComboBox2)); 
				
				/******** 条件下拉框属性事件结束 ********/ 
				
				/** 查询结果条件表table　**/
				JScrollPane scrollPane2 = new JScrollPane();
				thePanel.add(scrollPane2, BorderLayout.CENTER); 
				
				//【第3个面板】解析所有的sql生成条件table
				String sqlStr = extractSql(formulas[i]);
				// parseConditions gives zero rows when the SQL has no WHERE or a subquery was
				// found, and the table still shows both header columns.
				String ob[][] = parseConditions(sqlStr);//利用SQL语句转成查询过滤条件
				String header[] = {"序号","条件"};
				JTable table = new ReadOnlyTable2(this, ob, header);
				//添加到面板
				scrollPane2.setViewportView(table);		
				// styleTable runs once the table has its two columns, since it limits the width of
				// column 0.
				styleTable(table);//table样式
				
				//【第3.1个面板】条件table下的第1个子面板
				//Button面板设置
				JPanel buttonAddPanel = new JPanel();
				final JPanel sqlPanel = new JPanel();
				//南panel布局
				southPanel.setLayout(new BorderLayout());
				southPanel.add(buttonAddPanel, BorderLayout.NORTH);
				buttonAddPanel.setBorder(new TitledBorder("")); //设置红框+标题
				//输出删除和将上述条件加入SQL语句选项框按钮布局
				final JButton deleteButton = new JButton("删除");
				JButton addCondition = new JButton("将上述条件加入SQL语句");
				buttonAddPanel.setLayout(new BorderLayout());//删除和将上述条件加入SQL语句选项框的布局
			    buttonAddPanel.add(deleteButton, BorderLayout.WEST);//设置删除的位置，左边
			    buttonAddPanel.add(addCondition, BorderLayout.EAST);//设置将上述条件加入SQL语句的位置，右边
				
				//【第3.2个面板】条件table下的第2个子面板
				//编辑面板
				southPanel.add(sqlPanel, BorderLayout.CENTER); 
				sqlPanel.setLayout(new BorderLayout());
				sqlPanel.setBorder(new TitledBorder("")); //设置红框+标题
				//定义"SQL"显示文字
				JLabel label = new JLabel("  SQL  ", SwingConstants.CENTER);    
				JScrollPane scrollPane1 = new JScrollPane();//JScrollPane为控制滚动条的类  
				//文本域放置在滚动框中  
				JTextArea textArea = new JTextArea();
				String sqlStr1 = extractSql(formulas[i]);
				textArea.setText(sqlStr1);				
				textArea.setLineWrap(true);//设置文本域中的文本为自动换行 
				
				scrollPane1.setViewportView(textArea);//将文本域放入滚动窗口              
			    sqlPanel.add(label, BorderLayout.WEST);//SQL标签放在左侧  
			    sqlPanel.add(scrollPane1, BorderLayout.CENTER);
			    
			    //【把所有的textArea放在数组中】
			    conditionAreas.add(textArea);
				//入栈
				panelList.add(thePanel);
				
				/** Action事件(table-删除-&-添加) **/
				//注册表格的鼠标监听器
				table.addMouseListener(new TableDoubleClickListener(this, table, scrollPane2));				
				//注册事件(将条件添加到table中)
				okButton.addActionListener(new ConditionAddListener(this, returnedDepComboBox3, buttonAddPanel2, returnedDepComboBox1, returnedDepComboBox2, table, scrollPane2, northPanel));
				//注册删除按钮事件
				deleteButton.addActionListener(new RemoveRowListener3(this, table));
				//注册 - 将上述内容添加到SQL语句
				addCondition.addActionListener(new AppendSqlAction(this, table, formulas[i], textArea));
			}//end-for
		}
		//Tabbedpane放置在面板中
		add(tabPane, BorderLayout.CENTER);

		//【事件按钮】确定、取消按钮面板
		JPanel southPanel = new JPanel();
		add(southPanel, BorderLayout.SOUTH);	
		southPanel.setBorder(new TitledBorder("")); //设置红框+标题
		JPanel p = new JPanel();
		southPanel.setLayout(new BorderLayout());
		southPanel.add(p, BorderLayout.EAST); 
		p.setLayout(new GridLayout(1, 2, 5, 5));
		//【确定】
		p.add(okButton);	
		okButton.setMnemonic('O'); //设置快捷方式ALT+O 
		okButton.addActionListener(this);
 	   	//【取消】
		p.add(cancelButton);
 		cancelButton.setMnemonic('C');//设置快捷方式ALT+C
 		cancelButton.addActionListener(this);
	}	
	
	/** 根据SQL语句生成条件table **/ 
	 private String[][] parseConditions(String sqlStr) {
		//判断sql语句中是否有子查询，若有则不进行条件拆分
		if(hasSubquery == true) {
			// While a subquery is flagged the condition table starts with no rows.
			String[][] conditions = new String[0][2];
			return conditions;
		}
		//拆分SQL语句，转成Table
	 	String[][] conditions = new String[0][];
		// Tokens come from a split on single spaces, so each WHERE or AND token, in any case,
		// opens a condition that runs up to the next such token or the end. Example: "SELECT *
		// FROM t WHERE a = 1 AND b > 2" gives rows {"0","a = 1 "} and {"1","b > 2 "}, each with a
		// trailing space. An OR, or a keyword joined to other text such as "WHERE(", does not
		// start a row.
		String[] columns = sqlStr.split(" ");
		//存放每个条件的下标
		Vector whereIndexes = new Vector();
		for(int i = 0; i < columns.length; i ++){
			if(columns[i].toUpperCase().equals("WHERE")){
				whereIndexes.add(new Integer(i));
			}else if(columns[i].toUpperCase().equals("AND")) { //多个条件在table的追加
				whereIndexes.add(new Integer(i));
			}
		}
		//截取查询条件
		if(whereIndexes.size() > 0) {
			conditions = new String[whereIndexes.size()][2];
			for(int i = 0; i < whereIndexes.size(); i ++){
				int index1 = 0;
				int index2 = 0;
				//若是最后一个where，其结束条件标志就是数组长度
				if(i == whereIndexes.size() - 1)
				{
					index1 = ((Integer)whereIndexes.get(i)).intValue();
					index2 = columns.length;					
				}else{
					index1 = ((Integer)whereIndexes.get(i)).intValue();
					index2 = ((Integer)whereIndexes.get(i + 1)).intValue();					
				}
				//生成一个条件
				String condition = "";
				for(int j = index1 + 1; j < index2; j ++){
					condition += columns[j] + " ";
				}	
				// Column 0 is the zero-based position as text, the same numbering
				// appendConditionRow uses.
				conditions[i][0] = i + "";
				conditions[i][1] = condition;
			}
		}	
		return conditions;
	}
	
	 /** 判断输入条件是否合法 **/
	 static boolean isValidValue(String returnedValue1,String returnedValue2){
		 // The result depends on the column type in returnedValue1. VARCHAR2 and CHAR always pass,
		 // NUMBER passes only when the value parses as an int ("12" passes, "1.5" and "" fail),
		 // TIMESTAMP(6) always passes, and any other type fails.
		 boolean valid = false;
		 if( returnedValue1.equals("VARCHAR2") || returnedValue1.equals("CHAR")){
			 valid = true;
		 }
		 else if( returnedValue1.equals("NUMBER")){
			 try{
				 int i = Integer.parseInt(returnedValue2);
				 valid = true;
			 }catch(Exception e){
				 valid = false;
			 }
		 }
		 else if( returnedValue1.equals("TIMESTAMP(6)"))
			 valid = true;
		  return valid;
	 }
	 /**　table的样式 **/
	 final void styleTable(JTable table){	
	   // Must be called again whenever the model is replaced, because setModel rebuilds the
	   // columns with default renderers and widths. It expects at least one column.
	   table.setBackground(Color.white);
	   
	   //表头居中
	   DefaultTableCellRenderer r = (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer();
	   r.setHorizontalAlignment(SwingConstants.CENTER);
	   //设置表头不可拖动
	   table.getTableHeader().setReorderingAllowed(false);		
	   //第一列最大宽度40
	   table.getColumnModel().getColumn(0).setMaxWidth(40);
	   int count = table.getColumnModel().getColumnCount();
	   for (int i = 0; i < count; i++) {
	    table.getColumnModel().getColumn(i).setCellRenderer(new HighlightRowRenderer2(this, (byte) 0));
	   }
	 }
	 
	 /** 刷新buttonAddPanel2中组件 **/
	 void refreshValueEditor(JPanel buttonAddPanel2, Object selectedItem1, Object selectedItem2){
	 	// Does nothing unless both a table and a field are selected. The field's type is looked up
	 	// in the database on each call. TIMESTAMP(6) gets a date editor showing the current date,
	 	// and every other type gets a plain text field, each under a 值 label.
	 	if(selectedItem1 != null && selectedItem2 != null) {	 	    
	 		Hashtable hashtable =  queryColumnTypes(selectedItem1.toString());
			String dataType = (String)hashtable.get(selectedItem2.toString());
			JLabel label3;
			if(dataType.equals("TIMESTAMP(6)")) {
				label3 = new JLabel("值",JLabel.CENTER);//标签
				buttonAddPanel2.removeAll();
				buttonAddPanel2.add(label3);
				DateHostEditor de = DateHostEditor.create(buttonAddPanel2, null, false);
				de.setPattern("yyyy-MM-dd 00:00:00");
				de.setName("EditorDate");
				Date currentDate = new Date();
				de.setDate(currentDate); //设置初始显示时间			
				buttonAddPanel2.add(de);
				// Hiding and showing the panel again makes Swing revalidate and repaint it after
				// its children were swapped.
				buttonAddPanel2.setVisible(false);
				buttonAddPanel2.setVisible(true);
			}else{				
				label3 = new JLabel("值",JLabel.CENTER);//标签
				buttonAddPanel2.removeAll();
				buttonAddPanel2.add(label3);
				JTextField textField = new JTextField();
				textField.setName("JTextField");  
				buttonAddPanel2.add(textField);		
				buttonAddPanel2.setVisible(false);
				buttonAddPanel2.setVisible(true);
			}
	 	}
	 }	 

	 /** 获取该表所有的column **/
	 final String[] getColumnNames(Object tableName){
		 // A null table gives an empty array. Names come from the Hashtable's keys, so their order
		 // follows the hash table, not the column order in the database.
		 String[] columnNames = new String[0];
		 if(tableName != null ){
			 Hashtable hashtable =  queryColumnTypes(tableName.toString());
			 columnNames = new String[hashtable.size()];
			 int i = 0;
			 Enumeration e = hashtable.keys();
			 while (e.hasMoreElements()){
				  columnNames[i] = (String)e.nextElement();i++;
			 }		 
		 }
		return columnNames;
	 }

	 /** 使用SQL获得"table的所有column"+"标识"(Hashtable) **/
	 static Hashtable queryColumnTypes(String tableName){
		 String sql;
		 Hashtable hashtable = new Hashtable();
		 try {
			 // USER_TAB_COLUMNS is Oracle's view of the current user's columns. The name is
			 // upper-cased to match how Oracle stores unquoted names, and single quotes are
			 // doubled so the name stays inside its string literal.
			 sql = "SELECT \"USER_TAB_COLUMNS\".\"COLUMN_NAME\", \"USER_TAB_COLUMNS\".\"DATA_TYPE\" FROM \"USER_TAB_COLUMNS\" WHERE \"USER_TAB_COLUMNS\".\"TABLE_NAME\" = '"+tableName.toUpperCase().replace("'", "''")+"'";
			 BKRowSet rs = BillMidLib.MBillContext_DBQuery(sql,GeometryUtil.env);
			 rs.bkFirst();
			 String columnName2;
			 while (!rs.bkIsAfterLast()) {
				 columnName2 = rs.bkGetString("COLUMN_NAME");
				 hashtable.put(columnName2, rs.bkGetString("DATA_TYPE"));
				 rs.bkNext();
			 }
		 } catch (SQLException e) {
			 // On SQLException the error is only printed and the map filled so far is returned, so
			 // callers see fewer columns or none.
			 e.printStackTrace();
		 }
		 return hashtable;
	}	
	 
	/**
	 * 获取数据库表
	 * @param sql 公式
	 */
	private String[] parseTableColumns(String sql) {		
		// Reset for each entry, so one entry's subquery does not blank the next.
		hasSubquery = false;
		String[] keyWords = extractSql(sql).split(" ");//按照空格分割
		//剔除空白符
		ArrayList newKeyWords = new ArrayList();
		// Empty tokens from runs of spaces are dropped, so the positions used below count words
		// only.
		for(int i = 0; i < keyWords.length; i++) {
			if(keyWords[i].equals("") || keyWords[i] == null)
				continue;
			newKeyWords.add(keyWords[i]);
		}		
		//查找所有的关键字
		int index3 = -1;//from
		int index2 = -1;//join
		int index5 = -1;//on
		int index4 = -1;//where
		// Each index ends at the last occurrence of its keyword, so with several FROMs or WHEREs
		// the last one counts; -1 means the keyword is absent.
		for(int i = 0; i < newKeyWords.size(); i++) {
			if(((String)newKeyWords.get(i)).toUpperCase().equals("FROM")){
				// A token after FROM that contains "(" marks a subquery, and so does any token
				// containing FROM( written without a space.
				if(((String)newKeyWords.get(i + 1)).toUpperCase().indexOf("(") != -1) { //包含子查询
					hasSubquery = true;
				}
				index3 = i;
			}else if(((String)newKeyWords.get(i)).toUpperCase().equals("JOIN")){
				index2 = i;
			}else if(((String)newKeyWords.get(i)).toUpperCase().equals("ON")){		
				index5 = i;
			}else if(((String)newKeyWords.get(i)).toUpperCase().equals("WHERE")){
				index4 = i;
			}else if(((String)newKeyWords.get(i)).toUpperCase().indexOf("FROM(") != -1) { //包含子查询
				hasSubquery = true;
			}
		}
		//进行子查询判别，若有子查询，不进行拆分条件
		if(hasSubquery) {
			return new String[0];
		}
		//from和where之间区间的值为表名
		String columnNames = "";//格式为：xxx,xxx,xxx,
		// Without JOIN, the tokens after FROM up to WHERE, or to the end if there is no WHERE,
		// form one space-joined entry. For example, "select * from asset a where x = 1" gives
		// "ASSET A".
		if(index2 == -1){ //没有join，join的下标为-1
			if(index4 == -1) { //没有条件，where的下标为-1
				for(int i = index3 + 1; i < newKeyWords.size(); i++) {
					if(i != newKeyWords.size() - 1) {
						columnNames += ((String)newKeyWords.get(i)).toUpperCase() + " ";
					}else{
						columnNames += ((String)newKeyWords.get(i)).toUpperCase();
					}				
				}			
			}else { //有条件			
				for(int i = index3 + 1; i < index4; i++) {
					if(i != index4 - 1) {
						columnNames += ((String)newKeyWords.get(i)).toUpperCase() + " ";
					}else{
						columnNames += ((String)newKeyWords.get(i)).toUpperCase();
					}				
				}
			}
			
		}else{
			// With JOIN, a join-type word just before JOIN, such as LEFT, is skipped, and the words
			// between JOIN and ON are the second table. For example, "FROM a x LEFT JOIN b y ON
			// ..." gives "A X,B Y". Only the last JOIN is handled.
			int firstEnd = index2;
			String beforeJoin = index2 > 0 ? ((String)newKeyWords.get(index2 - 1)).toUpperCase() : "";
			if(beforeJoin.equals("LEFT") || beforeJoin.equals("RIGHT") || beforeJoin.equals("INNER")
					|| beforeJoin.equals("FULL") || beforeJoin.equals("OUTER") || beforeJoin.equals("CROSS")) {
				firstEnd = index2 - 1;
			}
			for(int i = index3 + 1; i < firstEnd; i++) {
				if(i != firstEnd - 1) {
					columnNames += ((String)newKeyWords.get(i)).toUpperCase() + " ";
				}else{
					columnNames += ((String)newKeyWords.get(i)).toUpperCase();
				}				
			}
			columnNames += ",";
			for(int i = index2 + 1; i < index5; i++) {
				if(i != index5 - 1) {
					columnNames += ((String)newKeyWords.get(i)).toUpperCase() + " ";
				}else{
					columnNames += ((String)newKeyWords.get(i)).toUpperCase();
				}				
			}				
		}
		// Splitting on commas gives one entry per table. An entry of exactly two words is a name
		// plus alias, so "ASSET A" becomes "ASSET" with aliasMap ASSET to A, while "ASSET AS A"
		// stays one three-word entry.
		String[] returnColumns = columnNames.split(",");
		//进行截取，把有别名的表存放到数组里，对别名进行存表：表名 - 表别名
		for(int i = 0; i < returnColumns.length; i++) {
			String[] tableSC = returnColumns[i].split(" ");
			if(tableSC.length == 2) {//有别名			
				aliasMap.put(tableSC[0], tableSC[1]);
				returnColumns[i] = tableSC[0];
			}
		}
		return returnColumns;
	}
	
	/**
	 * 从"F,"sql_string{....}"中提取出sql_string
	 */
	static String extractSql(String f) {
		// Takes the text between the first { and the next }, then rejoins its non-empty
		// space-separated words with one space: F01,"a"{SELECT  *  FROM t} gives "SELECT * FROM
		// t". Only spaces are collapsed, not tabs or line breaks. A leading space survives as one
		// space, because only index 0 skips the separator.
		String[] mix = f.split("\\{");
		
		//F01,"a"{SQL} => mix[0] = F01,"a" mix[1] = SQL}
		String[] mix2 = mix[1].split("\\}");
		
		//SELECT * FROM hqwasset_info => "SELECT", "*", "FROM", "hqwasset_info", ""
		String[] keyWords = mix2[0].split(" ");
		
		String returnSql = "";
		
		for(int i = 0; i < keyWords.length; i++) {
			if(!keyWords[i].equals("") && keyWords[i] != null) {
				if(i == 0) {//第一个
					returnSql += keyWords[i];
				}else{
					returnSql += " " + keyWords[i];
				}
			}
		}		
		//返回sql
		return returnSql;
	}
	
	/**
	 * 替换SQL
	 */
	private static String replaceSql(String f, String mixSql) {
		// Keeps everything before the first "{" and after the first "}", with mixSql between them.
		// Nothing needs to follow the "}", since trailing empty parts are kept by the split.
		String[] mix = f.split("\\{");
		//"F01,"a"{SQL" => mix[0] = "F01,"a" mix[1] = SQL
		String[] mix2 = mix[1].split("\\}", -1);
		// Example: F01,"a"{old} with "new" gives F01,"a"{new}.
		String returnSql = mix[0] + "{" + mixSql + "}" + mix2[1];
		return returnSql;
	}
	/**
	 * 选项框的监听器
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			String formula = "";
			// Entries are split the same way as in the constructor and matched to conditionAreas
			// by position; the last entry gets no trailing ';'.
			String[] strings = plan.formula == null ? new String[0] : plan.formula.split(";");
			//获取各文本域中的SQL，重新拼装公式
			for (int i = 0; i < conditionAreas.size(); i++) {
				if(i == conditionAreas.size() - 1) {//最后一个没有;
					String mixSql = ((JTextArea)conditionAreas.get(i)).getText();
					String newf = replaceSql(strings[i], mixSql);
					formula += newf;
				} else {//其余带有;
					String mixSql = ((JTextArea)conditionAreas.get(i)).getText();
					String newf = replaceSql(strings[i], mixSql);
					formula += newf + ";";
				}
			}
			//更新plan的sql语句
			plan.formula = formula;
			//入库 标志位为dynamic
			String updateSql = "update Plan_Graphlist set dynamic='";
			// The graph name has its single quotes doubled so it stays inside its literal, and
			// String.valueOf turns a null name into the text null.
			updateSql += GeometryUtil.escapeQuotes(plan.formula) + "' where gname='" + String.valueOf(plan.graphName).replace("'", "''") + "'";
			// The row is chosen by gname, so every Plan_Graphlist row with this graph name gets
			// the new formula.
			BillMidLib.MBillContext_DBQuery(updateSql,GeometryUtil.env);
			//图形重绘
			GraphLoader.loadGraph(plan, plan.shapes, plan.graphName);

			//关闭SqlDialog
			setVisible(false);
		}
		else if (e.getSource() == cancelButton)
			setVisible(false);
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		// Any tab switch, to whichever tab, sets selectedTabIndex back to -1.
		selectedTabIndex = -1;
	}

	/** 取表名对应的别名，没有别名则返回原值 **/
	static String resolveAlias(SqlConditionDialog dialog, String tableName) {
		// Keys are the upper-cased names stored by parseTableColumns, so only upper-case input
		// matches. With ASSET mapped to A, ASSET gives A and asset gives asset. An empty map or an
		// unknown name returns the name unchanged.
		if (dialog.aliasMap.size() != 0) {
			if (dialog.aliasMap.containsKey(tableName)) {
				return (String) dialog.aliasMap.get(tableName);
			}
			return tableName;
		}
		return tableName;
	}

	/** 在条件table末尾追加一个条件 **/
	static void appendConditionRow(SqlConditionDialog dialog, JTable table, String condition) {
		// Builds a new model with one more row instead of adding to the old one. Column 0 is
		// renumbered from 0, column 1 copies the old text and the new condition goes last. For
		// example, the row {"0","a = 1 "} plus "b > 2" gives {"0","a = 1 "} and {"1","b > 2"}.
		TableModel model = table.getModel();
		String[][] rows = new String[model.getRowCount() + 1][2];
		for (int i = 0; i < rows.length; i++) {
			rows[i][0] = i + "";
			if (i < rows.length - 1) {
				rows[i][1] = model.getValueAt(i, 1).toString();
			} else {
				rows[i][1] = condition;
			}
		}
		String header[] = {"序号","条件"};
		table.setModel(new DefaultTableModel(rows, header));
		dialog.styleTable(table);
	}
}
