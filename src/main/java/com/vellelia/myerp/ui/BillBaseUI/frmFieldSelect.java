/*
 * Shows a modal dialog in which the user ticks, per bill type, the main-table and detail-grid
 * fields to use as columns, and returns the choice as a string. Action loads per-type grid indexes
 * and field keys through mdlMapView. Form_Load then builds one node per bill type, each with a
 * placeholder child. treField_Expand replaces that placeholder with field nodes the first time the
 * type node is expanded, ticking fields already listed in msFieldKeys. Nodes are looked up by key
 * in treeNodes, which the OK handler walks to collect the ticked fields. Because the dialog is
 * modal, Action blocks in setVisible(true) until UnLoad disposes it, and getMsReturnKeys then
 * holds the result.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class frmFieldSelect extends JDialog{

	private static final long serialVersionUID = 1L;
	private JTree tree;
	private DefaultTreeModel treeModel;
	private TreeCheckNode rootNode;
	private JButton cmdOK;
	private JButton cmdCancel;
	private JPanel frmPanel;
	/**
	 * Key-to-node registry shared by tree building, expansion and the OK handler; field nodes are
	 * found through it by keys of the form F_<typeId>|<fieldKey>.
	 */
	private TreeFieldSelect treeNodes;
	private BillViewer  moUIDoc;					 //单据上下文
	/**
	 * Semicolon-separated bill type IDs; their order defines the position used to index masGrid,
	 * the parts of msFieldKeys and the parts of the result string.
	 */
	private String msBillTypeIDs;					//单据类型IDs
	/**
	 * Previously chosen keys, one ';' part per bill type position, each part a ':'-separated list
	 * of field keys, e.g. "A:B;X".
	 */
	private String msFieldKeys;						//字段集合
	private int mlInitNodeIndex;
	/**
	 * Detail grid index per bill type position; a value above zero adds a detail node on
	 * expansion.
	 */
	private Integer[] masGrid;              			//明细类型
	private String[] masDSource;					 //数据源
	private String[] masShowKey;            			//字段集合
	/**
	 * Keys given to Action, handed back unchanged when the dialog closes without a built result.
	 */
	private String msOldFieldKeys;
	/**
	 * Result in the form typeId|key:key;typeId|key, empty until the OK handler builds it.
	 */
	private String msReturnKeys = "";
	
	public String getMsReturnKeys() {
		return msReturnKeys;
	}

	/**
	 * 配置项构造函数，以树状结构展示可勾选的字段
	 * @throws Throwable
	 */
	public frmFieldSelect(BillViewer oUIDoc) throws Throwable {
		// Passing true makes the dialog modal, so a later setVisible(true) blocks the caller until
		// dispose.
		super(JOptionPaneEx.getFrameForComponent(oUIDoc.getBillUIForm().getPanel()), true);
		init(oUIDoc);
	}
    
	
	private Env _env = null;
	private void init(BillViewer oUIDoc) throws Throwable
	{	
		_env = App.getEnv(oUIDoc);
		
		// The tree and the buttons must exist before initPanel, which places them in the layout.
		this.initTree();
		this.initButton();//初始化按钮
		
		this.initPanel();//初始化面板
		if (this.masShowKey != null) {
			this.msFieldKeys = StringUtil.join(this.masShowKey, ";");
		}
		//窗口设置
		setSize(new java.awt.Dimension(492, 342));
		setContentPane(this.frmPanel);
		setLocation(200, 100);
		
		// Kept hidden here; Action shows it only after the tree data is loaded.
		setVisible(false);
		
        // 添加窗体监听事件，监听窗口关闭
        addWindowListener(new WindowAdapter() { 
            @Override
            public void windowClosing(WindowEvent e) {
            	// Closing by the window button takes the same path as Cancel, so msReturnKeys
            	// falls back to the old keys.
            	UnLoad();
            } 
        });
	}
	

	/**
	 * 窗口面板设置
	 */
	private void initPanel()
	{
		// 设置布局
        FormLayout panelLayout = new FormLayout("fill:480px:none", "fill:270px:none,fill:5px:none,fill:50px:none");
		// One 480px column with a 270px tree row, a 5px gap and a 50px row whose right 180px cell
		// holds OK and Cancel side by side.
		this.frmPanel = new JPanel();
		this.frmPanel.setLayout(panelLayout);
		//层叠面板设计
		JScrollPane scrollPane = new JScrollPane(this.tree); 
	    scrollPane.setSize(new java.awt.Dimension(400, 342));
	    this.frmPanel.add(scrollPane, new CellConstraints(1, 1, 1, 1));
		
		//创建按钮面板
	    JPanel panel = new JPanel();
	    FormLayout layout = new FormLayout("fill:300px:none,fill:180px:none", "fill:20px:none");
		panel.setLayout(layout);
    	GridLayout gridLayout = new GridLayout(1,2);
		JPanel innerPanel = new JPanel(gridLayout);
		gridLayout.setVgap(8);
		gridLayout.setHgap(1);
		innerPanel.add(this.cmdOK);
		innerPanel.add(this.cmdCancel);
	    panel.add(innerPanel, new CellConstraints(2, 1, 1, 1));
	    this.frmPanel.add(panel, new CellConstraints(1, 3, 1, 1));
	}
	
	
	private void initTree() throws Throwable
	{
		//设置树模型
		MapViewNode<String> oMapViewNode = new MapViewNode<String> ("R:", "", "");
		// Invisible model root with key R:; Form_Load hangs the visible R:R node under it.
		this.rootNode = new TreeCheckNode(oMapViewNode);
		this.treeModel=new DefaultTreeModel(this.rootNode);
		
		//设置树
		this.tree = new JTree(this.treeModel);
		this.tree.setCellRenderer(new TreeCheckRenderer());
		this.tree.setAutoscrolls(true);
		this.tree.setRootVisible(false);
		this.tree.setShowsRootHandles(true);
		
		//树节点集合
		this.treeNodes = new TreeFieldSelect(this.treeModel);
		// Registers the model root so later nodes can name R: as their parent key.
		this.treeNodes.addTreeNode(oMapViewNode.getKey(), this.rootNode);
		
		// 为树添加节点展开事件处理函数<p/>
		this.tree.addTreeExpansionListener(new NodeExpansionListener(this.tree));
		// 为树添加节点选择事件处理函数<p/>
		this.tree.addMouseListener(new NodeSelectionListener(this.tree));
	}
	
	/**
    * 节点展开监听器
    * 
    */
   private class NodeExpansionListener implements TreeExpansionListener
   {
       JTree tree;

       /**
        * 构造函数<p/>
        * 
        * @param tree
        */
       NodeExpansionListener(final JTree tree)
       {
           this.tree = tree;
       }

       /**
        * 节点折叠监听方法<p/>
        * 此方法必须定义,但可以设置为空
        */
       public void treeCollapsed(TreeExpansionEvent e)
       {
       }

       /**
        * 树展开事件处理函数方法。<p/>
        * 此方法中为被展开的节点增加子节点<p/>
        * 此方法的入参"e.getPath()"可以唯一确定被展开的树节点<p/>
        * 
        * @param event
        */
       public void treeExpanded(TreeExpansionEvent event)
       {
           // Expansion of any node reaches here; treField_Expand ignores nodes that are not bill
           // type nodes or are already filled, and any failure is shown in an error box instead of
           // propagating into Swing.
           try
           {
               // 被展开的树节点路径
               TreePath treepath = event.getPath();
               if (treepath == null)
               {
                   return;
               }

               // 获得树模型最后一个节点
               TreeCheckNode treenode = (TreeCheckNode) treepath.getLastPathComponent();
               
               //增加子节点
               treField_Expand(_env, treenode);
           }	// 捕获异常
           catch (Throwable t)
           {
           	App.showErrorBox(t);
           }
       }
   }

   /**
     * 节点选择监听器<p/>
     * 这里只处理了单个节点的单击选中事件
     */
    private class NodeSelectionListener extends MouseAdapter
    {
        JTree tree;
        
        /**
         * 构造函数<p/>
         * 
         * @param tree
         */
        NodeSelectionListener(JTree tree)
        {
            this.tree = tree;
        }

        /**
         * 唯一实现的鼠标单击事件方法。<p/>
         * 左键单击树节点时，切换节点的选中状态。<p/>
         */
        public void mouseClicked(MouseEvent e)
        {
        	try{
	        	// Only a single left click toggles; a click outside any row gives row -1, for
	        	// which getPathForRow returns null and nothing happens.
	        	if ((e.getClickCount() == 1) && (e.getButton() == MouseEvent.BUTTON1) ) {
	                    int x=e.getX();
	                    int y=e.getY();
	                    int row=tree.getRowForLocation(x,y);
	                    TreePath treepath= tree.getPathForRow(row);
	                    if(treepath!=null){
	                       TreeCheckNode node=(TreeCheckNode)treepath.getLastPathComponent();
	                       boolean isSelected=! (node.isSelected());
	                       node.setSelected(isSelected);
	                       // Ticking a dig-in node also expands it, which for a bill type node
	                       // loads its fields through the expansion listener.
	                       if(node.getSelectionMode() == TreeCheckNode.DIG_IN_SELECTION && isSelected){
	                           tree.expandPath(treepath);
	                       }
	                       ((DefaultTreeModel)tree.getModel()).nodeChanged(node);                           
	                       tree.revalidate();
	                       tree.repaint();
	                    }
	               }
        	}catch(Throwable ex){
        		App.showErrorBox(ex);
        	}
        }
    }
    
	/**
	 * 按钮初始化
	 * @throws Throwable 
	 */
	private void initButton() throws Throwable
	{
		this.cmdOK = new JButton();
		this.cmdOK.setText("确定(&O)");
		//设置按钮事件
		this.cmdOK.addActionListener(new java.awt.event.ActionListener() {
			// 当产生动作事件时，执行此代码
			public void actionPerformed(ActionEvent e) {
				// Failures are shown in an error box; if cmdOK_Click throws before UnLoad, the
				// dialog stays open so the selection can be corrected.
				try {
					cmdOK_Click();
				}
				catch (Throwable ex)
				{
					App.showErrorBox(ex);
				}
			}
		}
		);
		
		this.cmdCancel = new JButton();
		this.cmdCancel.setText("取消(&C)");
		this.cmdCancel.addActionListener(new java.awt.event.ActionListener() {
			// 当产生动作事件时，执行此代码
			public void actionPerformed(ActionEvent e) {
				try {
					UnLoad();
				}
				catch (Throwable ex)
				{
					App.showErrorBox(ex);
				}
			}
		}
		);
	}
	
	// 关闭窗口，未确定选择时沿用原有列定义
    public void UnLoad()
    {
    	// An empty result, as when OK was not pressed or did not finish, is replaced by the keys
    	// given to Action.
    	if (msReturnKeys.length() <= 0){
    		msReturnKeys = msOldFieldKeys;
    	}
    	
    	this.dispose();
    }
    
    /**
     * 启动执行
	 * @param lQuoteStatus  参照类型
	 * @param sBillTypeIDs 单据类型ID集合
     * @param sFieldKeys    事先给定的列定义
	 * @throws Throwable 
     */
	public void Action(BillViewer oUIDoc, int lQuoteStatus,  String sBillTypeIDs,String sBillType, String sFieldKeys) throws Throwable
	{
		// Loads per-type grid indexes, data sources and show keys, then builds the tree and shows
		// the modal dialog; the call returns only after the dialog is disposed.
		try
		{
			//初始化内容
			this.moUIDoc = oUIDoc;				//单据上下文
			this.msBillTypeIDs = sBillTypeIDs;	//单据类型
			this.msOldFieldKeys = sFieldKeys;
			
			Env env = App.getEnv(oUIDoc);
			// A non-empty bill type name selects the source lookups, whose resolved type IDs
			// replace msBillTypeIDs while sBillTypeIDs is passed as one integer ID; otherwise the
			// target lookups take sBillTypeIDs as that integer.
			if (sBillType.length() > 0){
				//获取单据类型IDs
				RefParameter<Integer[]> oRef = new RefParameter<Integer[]>();
				mdlMapView.GetBillTypeIDs(env, sBillType, oRef);
				Integer[] asBillTypeID = oRef.refValue;
				//单据类型集合
				this.msBillTypeIDs = StringUtil.join(asBillTypeID, ";");
				
				//取出明细
				RefParameter<Integer[]> refGrid = new RefParameter<Integer[]>();
				mdlMapView.GetSrcGridIndexByTypeID(env, lQuoteStatus, asBillTypeID, VariantConvertor.toInt(sBillTypeIDs), refGrid);
				this.masGrid = refGrid.getValue();
				//取出数据源
				RefParameter<String[]> refDSource = new RefParameter<String[]>();
				mdlMapView.GetSrcDSourceByTypeID(env, lQuoteStatus, asBillTypeID, VariantConvertor.toInt(sBillTypeIDs), refDSource);
				this.masDSource = refDSource.getValue();
				//取出显示字段
				RefParameter<String[]> refShowKey = new RefParameter<String[]>();
				// The show-key lookup also receives sFieldKeys, the keys given by the caller.
				mdlMapView.GetSrcShowKeyByTypeID(env, lQuoteStatus, asBillTypeID, VariantConvertor.toInt(sBillTypeIDs), sFieldKeys, refShowKey);
				this.masShowKey = refShowKey.getValue();
			}else{
				//取出明细定义
				RefParameter<Integer[]> refGrid = new RefParameter<Integer[]>();
				mdlMapView.GetTgtGridIndexByTypeID(env, lQuoteStatus, VariantConvertor.toInt(sBillTypeIDs), refGrid);
				this.masGrid = refGrid.getValue();
				//取出数据源
				RefParameter<String[]> refDSource = new RefParameter<String[]>();
				mdlMapView.GetTgtDSourceByTypeID(env, lQuoteStatus, VariantConvertor.toInt(sBillTypeIDs), refDSource);
				this.masDSource = refDSource.getValue();
				//取出显示字段
				RefParameter<String[]> refShowKey = new RefParameter<String[]>();
				mdlMapView.GetTgtShowKeyByTypeID(env, lQuoteStatus, VariantConvertor.toInt(sBillTypeIDs), sFieldKeys, refShowKey);
				this.masShowKey = refShowKey.getValue();
			}
			//列定义集合
			this.msFieldKeys =StringUtil.join(this.masShowKey, ";");
			
			//调用数据初始化
			Form_Load(App.getEnv(oUIDoc));
			setVisible(true);   
			
		}
		catch (Throwable ex)
		{
			throw ex;
		}
	}
	
	// “确定”按钮的事件方法
    private void cmdOK_Click() throws Throwable
    {
    	// Collects ticked field nodes per bill type, checks that each type uses at most one detail
    	// grid, fills untouched types from msFieldKeys, and builds msReturnKeys before closing.
    	try
    	{
    		//判断用户选择
    		HashMap<String, Integer> oColBillType = new HashMap<String,Integer>();
    		String[] asBillTypeID = StringUtil.split(this.msBillTypeIDs, ";");
    		int lSize = asBillTypeID.length;
    		//列定义字段集合
    		for (int i = 0; i < lSize; i++){
    			String switya = asBillTypeID[i];
    			// Maps each type ID string to its position, so a field tag can be turned into an
    			// index into the per-type arrays.
    			oColBillType.put(switya, i);		
    		}
    		
    		//分析节点信息--组装参数
    		String[] asSubGridIndex = new String[lSize];	//明细集合
    		String[] asFieldKey = new String[lSize];		//列定义
    		//原始列定义集合
    		String[] asOldFieldKey = StringUtil.split(this.msFieldKeys, ";");
    		//分析选中信息
    		int lFieldLen = "F_".length();
    		
    		for(DefaultMutableTreeNode cNode: this.treeNodes.getTreeNodes().values())
    		{
    			TreeCheckNode nodX = (TreeCheckNode)cNode;
    			@SuppressWarnings("unchecked")
				MapViewNode<String> oMapViewNode = (MapViewNode<String>) nodX.getUserObject();
    			// Only ticked field nodes (key prefix F_) count; bill type and grid nodes are
    			// skipped whatever their state.
    			if (StringUtil.left(oMapViewNode.getKey(), lFieldLen).equals("F_") && nodX.isSelected)
    			{
    				// Field tags are typeId:gridIndex:fieldKey, e.g. "12:-1:A" for a main-table
    				// field or "12:2:B" for one in detail grid 2.
    				String[] asTag = StringUtil.split(oMapViewNode.getTag(), ":");
    				int billTypeIndex = oColBillType.get(asTag[0]);
    				// The first ticked field sets the grid for its type; a recorded main table
    				// (-1) is replaced by a later detail grid, and main-table fields are accepted
    				// next to a detail grid. Example: -1 then 2 gives 2, 2 then -1 keeps 2, 2 then
    				// 3 throws.
    				if (StringUtil.isBlankOrNull(asSubGridIndex[billTypeIndex])){
    					asSubGridIndex[billTypeIndex] = asTag[1];
    				}else{
    					if (VariantConvertor.toInt(asSubGridIndex[billTypeIndex]) < 0){
    						asSubGridIndex[billTypeIndex] = asTag[1];
    					}else if (VariantConvertor.toInt(asTag[1]) >= 0 && !(asTag[1].equals(asSubGridIndex[billTypeIndex])))
    					{
    						//不同明细信息
    						TreeCheckNode oNode = (TreeCheckNode)nodX.getParent().getParent();
    						// A field node sits under a grid node under its bill type node, so two
    						// getParent calls reach the type whose caption names the conflict.
    						@SuppressWarnings("unchecked")
    						MapViewNode<String> cMapViewNode = (MapViewNode<String>) oNode.getUserObject();
							String sErr = cMapViewNode.getText() + "不能同时选择多个明细里的字段。";
    						//失败
    						throw new BKError(sErr);
    					}
    				}
    				//判定主次表
    				if (StringUtil.isBlankOrNull(asFieldKey[billTypeIndex])){
    					// Keys of one type are joined with ':' in the order the registry yields
    					// the nodes.
    					asFieldKey[billTypeIndex] = asTag[2];
    				}else{
    					asFieldKey[billTypeIndex] = asFieldKey[billTypeIndex] + ":" + asTag[2];
    				}
    			}
    		}
    		//参数组装
    		this.msReturnKeys = "";
    		// Example: IDs "12;15", fields A and B ticked for 12, none for 15, msFieldKeys "C;X"
    		// gives ";12|A:B;15|X", and dropping the first character yields "12|A:B;15|X".
    		for (int i = 0; i < lSize; i++){
    			//用旧配置信息补齐
    			if ((StringUtil.isBlankOrNull(asFieldKey[i])) && asOldFieldKey[i].length() > 0){
    				// A type with nothing ticked keeps its part of msFieldKeys, so those parts
    				// must line up with the type positions.
    				asFieldKey[i] = asOldFieldKey[i];
    			}
    			//追加参数信息
    			this.msReturnKeys = this.msReturnKeys + ";" + asBillTypeID[i] + "|" + 
    							asFieldKey[i];
    		}
    		//去掉开头的分隔符
    		this.msReturnKeys = StringUtil.mid(this.msReturnKeys, 1);
    		
    		// With at least one bill type the result is non-empty, so UnLoad keeps it.
    		UnLoad();
    	}
    	catch (Throwable ex)
    	{
    		throw ex;
    	}
    }
    
    /**
     * 初始化函数-点击之后，开始进行初始化
     * 
     * @param env
     *            运行环境
     */
    private void Form_Load(Env env) throws Throwable
	{
		// Builds the visible root and one node per bill type, each with a placeholder child so the
		// tree shows an expand handle before any fields are loaded.
		try
		{   
			this.setTitle("字段选择");
	
			//获取单据类型
			Integer[] asBillTypeID = mdlCommon.getIntArray( this.msBillTypeIDs, ";");
			int lBillTypeIDCount = asBillTypeID.length;
			//根节点
			MapViewNode<String> parentMapViewNode = this.treeNodes.addMapViewNode("R:", "R:R", "字段选择");
			TreeCheckNode parentNode = this.treeNodes.getTreeNode(parentMapViewNode.getKey());
			//选中标识
			String[] asFieldKeys = null;
			// When keys were given, the root is shown ticked and the split list below decides
			// which type nodes start ticked.
			if (this.msFieldKeys.length() > 0){
				parentNode.setSelected(true);
				asFieldKeys = StringUtil.split(this.msBillTypeIDs, ";");
			}
			//组织一级子节点
			for(int i = 0; i < lBillTypeIDCount; i++)
			{
				String sBillName = mdlBillType.GetBillTypeByID(env, asBillTypeID[i]);
		        // The T_ key prefix marks a bill type node for treField_Expand, and its tag
		        // id:position, e.g. "12:0", carries the index into masGrid and msFieldKeys.
		        String sNodeTableKey = "T_" + asBillTypeID[i];
				MapViewNode<String> cMapViewNode = this.treeNodes.addMapViewNode(parentMapViewNode.getKey(), sNodeTableKey, sBillName, 
						asBillTypeID[i] + ":" + i);
				// The placeholder added below has a key starting with C_0_0:, e.g. "C_0_0:12-1"
				// since -1 is appended as text; treField_Expand uses that prefix to detect an
				// unloaded type node.
				TreeCheckNode nodX = this.treeNodes.getTreeNode(cMapViewNode.getKey());
				//表示选中
				if (this.msFieldKeys.length() > 0  && asFieldKeys[i].length() > 0){
					nodX.setSelected(true);
				}
				// 占位子节点，展开时替换为实际字段
				this.treeNodes.addMapViewNode(cMapViewNode.getKey(), "C_0_0:" + asBillTypeID[i] + -1 , "空");
				// 一级节点展开
				this.tree.makeVisible(new TreePath(nodX.getPath()));
			}
			this.mlInitNodeIndex = lBillTypeIDCount;
		}
		catch(Throwable ex)
		{
			throw ex;
		}
	}
    
    /**
	 * 列定义树型节点展开事件
	 * @param env
	 * @param node
	 * @throws Throwable 
	 */
    private void treField_Expand(Env env, TreeCheckNode node) throws Throwable{
    	// Fills a bill type node on its first expansion: the placeholder is removed, a main table
    	// node with the head fields is added, a detail node with that grid's columns follows when
    	// masGrid gives a positive index, and fields listed in msFieldKeys are ticked.
    	try{
    		@SuppressWarnings("unchecked")
			MapViewNode<String> oldMapViewNode = (MapViewNode<String>) node.getUserObject();
			String oldNodeKey = oldMapViewNode.getKey();
			int lNodeKey = "T_".length() ;
			// Root and grid nodes also raise expansion events; only T_ nodes are filled.
			if (!StringUtil.left(oldNodeKey, lNodeKey).equals("T_")){
				//不是单据类型节点
				return;
			}
			if (oldMapViewNode.getTag().length() <= 0){
				return;
			}
			//单据ID、首次编号
			Integer[] asBillTypeID = mdlCommon.getIntArray( oldMapViewNode.getTag(), ":");
			//移除主节点空子物理节点
			TreeCheckNode nodX = (TreeCheckNode)node.getFirstChild();
			@SuppressWarnings("unchecked")
			MapViewNode<String> emptyMapViewNode =  (MapViewNode<String>)nodX.getUserObject();
			String sNodeKey = emptyMapViewNode.getKey();
			// Once the placeholder is gone the first child is a grid node, so later expansions
			// stop here and loaded fields are not added twice.
			if (!StringUtil.left(sNodeKey, 6).equals("C_0_0:")){
				//已经移除子节点
				return;
			}
			//移除子节点
			this.treeModel.removeNodeFromParent(nodX);
			
            Integer sBillTypeID = asBillTypeID[0];
			//根据单据类型获取表定义
			String sTableKey = mdlBillType.GetBillKeyByID(env, sBillTypeID.intValue());
			// The bill type ID resolves to a table key whose metadata supplies the head fields and
			// the detail grids.
			BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sTableKey);
			//主表
			int lGridIndex = -1;
			
			// Grid index -1 stands for the main table in node keys and field tags, which
			// cmdOK_Click reads as a negative grid.
			String sNodeGridKey = "G_" + sBillTypeID + "|" + lGridIndex;
			//主表字段集合
			MapViewNode<String> parentMapViewNode = this.treeNodes.addMapViewNode(oldNodeKey, sNodeGridKey, "主表", 
					VariantConvertor.toString(Integer.valueOf(lGridIndex)));
			TreeCheckNode parentNode = this.treeNodes.getTreeNode(parentMapViewNode.getKey());
			//组装二级子节点
			BillMetaFieldCollection oFields = oTable.HeadFields;
			for(int i = 0; i < oFields.Count(); i++)
			{
				BillMetaField oFld = oFields.Item(i);
				//组装字段子节点
				this.treeNodes.addMapViewNode(parentMapViewNode.getKey(), "F_" + sBillTypeID + "|" + oFld.Key, oFld.Caption, sBillTypeID +
						":" + lGridIndex + ":" + oFld.Key);
			}
			//展开主表字段
			this.tree.expandPath(new TreePath(parentNode.getPath()));	
			//根据单据类型组织明细定义
			    int lIndex = asBillTypeID[1];
			    
			    // The position from the type node tag picks this type's detail grid; zero or below
			    // adds no detail node.
			    lGridIndex =  this.masGrid[lIndex];
			    if (lGridIndex > 0){
	                
	                sNodeGridKey = "G_" + sBillTypeID + "|" + lGridIndex;
	                //明细字段集合
	                parentMapViewNode = this.treeNodes.addMapViewNode(oldNodeKey, sNodeGridKey, "明细(" + lGridIndex + ")", 
	                        VariantConvertor.toString(Integer.valueOf(lGridIndex)));
	                parentNode = this.treeNodes.getTreeNode(parentMapViewNode.getKey());
	                BillMetaUIGrid oGrid = oTable.getUIGrid(lGridIndex);
	                ArrayList<BillMetaField> colFields = oGrid.getColFields();
	                //组装二级子节点
	                int lColCount = colFields.size();
	                for(int i = 0; i < lColCount; i++)
	                {
	                    BillMetaField oFld = colFields.get(i);
	                    //组装字段子节点
	                    this.treeNodes.addMapViewNode(parentMapViewNode.getKey(), "F_" + sBillTypeID + "|" + oFld.Key, 
	                            oFld.Caption, 
	                            sBillTypeID + ":" + lGridIndex + ":" + oFld.Key);
	                }
	                //展开明细字段
	                this.tree.expandPath(new TreePath(parentNode.getPath()));
			    }
			
			//选中已选择字段
			String[] asFieldKeys = StringUtil.split(this.msFieldKeys, ";");
			// Previously chosen keys for this type position; e.g. part "A:B" with type 12 ticks
			// nodes F_12|A and F_12|B.
			String[] asFieldKey = StringUtil.split(asFieldKeys[lIndex], ":");
			int lColCount = asFieldKey.length;
			for (int i = 0; i < lColCount; i++){
				TreeCheckNode cNode = this.treeNodes.getTreeNode("F_" + sBillTypeID + "|" + asFieldKey[i]);
				// Keys with no matching field node are skipped.
				if (cNode != null){
					cNode.setSelected(true);
				}
			}
    	}catch(Throwable ex){
    		throw ex;
    	}
    }

}
