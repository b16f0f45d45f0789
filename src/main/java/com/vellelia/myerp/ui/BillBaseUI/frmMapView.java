/*
 * Shows a modal dialog with a tree of how one bill links to other bills: its quote and push
 * chains, plus stock and warehouse-based chains for stock bills. Action loads the bill's metadata
 * and first link records into a shared count and array. Form_Load then builds fixed section nodes
 * and the first level of links, and initExpandNode opens the sections that are not empty. Nodes
 * are found by string keys through treeNodes, and a level-0 node gets one placeholder child so it
 * can be expanded. Expanding it swaps the placeholder for records fetched on demand, and a
 * double-click opens a linked bill.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Create it, then call Action. Every tree-building method reads the fields that Action fills, so
 * none of them produces a meaningful tree before Action has run.
 */
public class frmMapView  extends JDialog{
    private static final long serialVersionUID = 1L;
    private JTree tree;
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode rootNode;
    private JPanel frmPanel;
    /**
     * Maps node keys to tree nodes over treeModel. Every add and lookup here goes through it, and
     * the keys stored in link records are what later code passes back to find a node.
     */
    private TreeMapView treeNodes;
    /**
     * Group and section nodes are collected while the tree is built. initExpandNode later expands
     * those that got children and detaches the rest.
     */
    private ArrayList<DefaultMutableTreeNode> InitExpandNodes;

    private BillViewer moUIDoc;
    private int mlBillID;
    private int mlBillTypeID;
    private String msBillName;
    private String msBillKey;
    private BillMetaLinkedTable mBillTable;
    private EnumBillClass meBillClass;
    /**
     * mlCount is a running total of loaded link records and maBillQuote is the array they are read
     * from. Each expansion handler remembers the old count and renders only indices from there up
     * to the new count, so every fetch is treated as appending.
     */
    private int mlCount;
    private BillQuotePush[] maBillQuote;
    /**
     * Counts the fixed section nodes. With two detail grids, ShowInitMapNode sets it to 3, and
     * ShowInitStockNode then adds 1 and 3, giving 7.
     */
    private int mlInitNodeIndex;
    private int mlCorpAwID;
    
    /**
     * Modal dialog owned by the frame that holds the bill form's panel. Because it is modal,
     * setVisible(true) in Action blocks until the dialog is disposed.
     */
    public frmMapView(BillViewer oUIDoc) throws Throwable {
    	super(JOptionPaneEx.getFrameForComponent(oUIDoc.getBillUIForm().getPanel()), true);
        init(oUIDoc);
        
    }
    
    /**
     * Builds the tree and panel but keeps the dialog hidden; it appears only when Action finishes
     * loading.
     */
    private void init(BillViewer oUIDoc) throws Throwable {
    	moUIDoc = oUIDoc;
    	initTree();
    	initPanel();
    	
    	setSize(new Dimension(492, 342));
    	setContentPane(frmPanel);
    	setLocation(200, 100);
    	setVisible(false);
        
    	// Closing the window disposes the dialog, which also lets the blocking setVisible(true)
    	// call in Action return.
    	addWindowListener( new WindowAdapter(){

			@Override
			public void windowClosing(WindowEvent e) {
				
                UnLoad();
				
			}
        
        });
    }
    
    /**
     * Called from the constructor before Action, so msBillName is not yet loaded here; Action sets
     * the title again. The root has key "R:" and is hidden, so its children appear as the
     * top-level rows.
     */
    private void initTree() throws Throwable
    {
    	String sBillName = msBillName + "映射关系";
        setTitle(sBillName);
        MapViewNode<String> oMapViewNode = new MapViewNode<>("R:", sBillName , "");
        rootNode = new DefaultMutableTreeNode(oMapViewNode);
        treeModel = new DefaultTreeModel(rootNode);
        tree = new JTree(treeModel);
        tree.setAutoscrolls(true);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        treeNodes = new TreeMapView(treeModel);
        treeNodes.addTreeNode(oMapViewNode.getKey(), rootNode);
        InitExpandNodes = new ArrayList<DefaultMutableTreeNode>();
        InitExpandNodes.add(rootNode);
        
        // Expansion, not selection, drives the lazy loading: each expand passes the expanded node
        // to treMap_Expand. Any failure is shown in an error box instead of propagating into
        // Swing's event handling.
        tree.addTreeExpansionListener( new TreeExpansionListener() {
        	
      	  @Override
      	  public void treeCollapsed(TreeExpansionEvent event) {
     	  }

     	  @Override
     	  public void treeExpanded(TreeExpansionEvent event) {
     		  
     		  try {
				TreePath treepath = event.getPath();
				
				if(treepath == null)
		                  return ;
				
				DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) treepath.getLastPathComponent();
				treMap_Expand(_env,treenode);
     		  }catch(Throwable t) {				
				    App.showErrorBox(t);			  
			  }

     	  }
        
        });
        
        // Only a left-button double click acts, and it uses the tree's current selection path
        // rather than the point clicked.
        tree.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseClicked(MouseEvent e){
        		    try { 
                        if(e.getClickCount()==2 && e.getButton()==MouseEvent.BUTTON1)
                        {	            
        		        		  TreePath treepath = tree.getSelectionPath();
        						  if(treepath != null) {
        		          
        							  DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) treepath.getLastPathComponent();
        							  treMap_DblClick(_env,treenode);	
        		          
        						  }
                       }
        		    } catch(Throwable t) {
         				    App.showErrorBox(t);
         			}

        	}
        	
        	}
        );
        
    }
    
    /**
     * GridLayout(1, 1) makes the single scroll pane fill the whole panel.
     */
    private void initPanel() {
    		
    	frmPanel = new JPanel();
    	frmPanel.setLayout(new GridLayout(1, 1));

    	JScrollPane scrollPane = new JScrollPane(tree);
    	scrollPane.setSize(492, 342);
    	frmPanel.add(scrollPane);
    	
    }
    
    public void UnLoad() {
    	 dispose();
    }
    
    /**
     * Stays null until Action sets it, and the tree listeners pass it on to every loader.
     */
    private Env _env = null;

	/**
	 * Order matters here. The bill type ID gives the name, key and class, and the key gives the
	 * metadata table. Link records and CorpAwID are read before Form_Load, which uses all of them.
	 * Because the dialog is modal, the final setVisible(true) returns only after the dialog is
	 * closed.
	 */
	public void Action(BillViewer oUIDoc,int lBillID, int lBillTypeID) throws Throwable 
	{
		try{
		    _env = App.getEnv(oUIDoc);
		    moUIDoc = oUIDoc;
		    mlBillID = lBillID;
		    mlBillTypeID = lBillTypeID;
		    msBillName = mdlBillType.GetBillTypeByID(_env, mlBillTypeID);
		    setTitle(msBillName + "映射关系");
		    msBillKey = mdlBillType.GetBillKeyByID(_env, mlBillTypeID);
		    mBillTable = BillUIHelp.getMetaTable(msBillKey);
		    meBillClass = mdlBillType.GetBillClassByID(_env, mlBillTypeID);
            RefParameter<BillQuotePush[]> refBillQuote = new RefParameter<BillQuotePush[]>();
		    // Both calls write through the same reference holder, so the count and array left
		    // after the push query are what Form_Load renders.
		    mlCount = mdlMapView.GetSrcBillQuotes(oUIDoc, lBillID, lBillTypeID,refBillQuote);
		    maBillQuote = refBillQuote.getValue();
		    mlCount = mdlMapView.GetTgtBillPushs(oUIDoc, lBillID, lBillTypeID,refBillQuote);
		    maBillQuote = refBillQuote.getValue();
		    // CorpAwID is read from the current bill and later decides whether the managed and
		    // consignment sections are built.
		    mlCorpAwID = VariantConvertor.toInt(oUIDoc.getValue("CorpAwID"));
		    Form_Load(_env);
		    
		    initExpandNode();
		    
		    setVisible(true);
		    
		}catch (Throwable t)
		{
			throw t;
		}
	}
	
	/**
	 * Each collected node is expanded if it has children and otherwise removed from its parent, so
	 * an empty section such as a detail grid with no links does not show. updateUI repaints after
	 * these direct node changes.
	 */
	private void initExpandNode()
	{
        for (DefaultMutableTreeNode nodX: InitExpandNodes)
		{
	        if (nodX.getChildCount() > 0)
	            tree.expandPath(new TreePath(nodX.getPath()));
				else
				   nodX.removeFromParent();
		}
        tree.updateUI();
	}
	
	/**
	 * The quote/push group is always built, and the stock group only for stock-class bills. Each
	 * warehouse-based group also needs warehouse types to exist, the feature to be enabled for
	 * this CorpAwID, and the bill type to be in the listed set.
	 */
	private void Form_Load(Env env) throws Throwable
	{
	    try {

	        ShowInitMapNode(env);
	        if (meBillClass == EnumBillClass.ebcStock)
	        {
	            ShowInitStockNode(env);

	            if(mdlToManage.GetWareHouseTypeExist())
	            {
	                // Type 1 is the managed-consumption group and type 2, below, is the
	                // consignment group. Both checks must pass before ShowInitUsedNode runs for
	                // that type.
	                if(mdlToManage.GetToManageUse(env,mlCorpAwID) && mdlBillType.IsInBillTypeByID(env, mlBillTypeID, "0:3:1:3;0:4:1:3;0:1:1:3:0;0:10:1:0;0:0:-1:1;0:1:-1:1;0:3:-1:1;0:4:-1:1"))
	                	ShowInitUsedNode(env,1);
	                	
	                if(mdlToManage.GetConsignmentStockUse(env,mlCorpAwID) && mdlBillType.IsInBillTypeByID(env, mlBillTypeID, "0:3:1:3;0:4:1:3;0:1:1:3:0;0:11:1:0;0:0:-1:1;0:1:-1:1;0:3:-1:1;0:4:-1:1"))
	                	ShowInitUsedNode(env,2);
	            }
	        }
	    }catch (Throwable t)
	    {
	        throw (t);
	    }
	}
	
	/**
	 * Builds a group node "R:R" with a main-table child "R:-1" and one child "R:i" per detail
	 * grid. Link records then attach under the parent key each record carries; with two grids the
	 * sections are R:-1, R:0 and R:1.
	 */
	private void ShowInitMapNode(Env env) throws Throwable
	{
	   MapViewNode<String> oMapViewNode = treeNodes.addMapViewNode("R:", "R:R", msBillName + "映射");
	   InitExpandNodes.add(treeNodes.getTreeNode(oMapViewNode.getKey()));
	   MapViewNode<String> cMapViewNode = treeNodes.addMapViewNode(oMapViewNode.getKey(), "R:-1", "主表");
	   InitExpandNodes.add(treeNodes.getTreeNode(cMapViewNode.getKey()));
	   
	   for (int i = 0 ;i <  mBillTable.GetGridCount();i++ )
	   {
	       cMapViewNode = treeNodes.addMapViewNode(oMapViewNode.getKey(), "R:" + i, "明细(" + i + ")");
	       InitExpandNodes.add(treeNodes.getTreeNode(cMapViewNode.getKey()));
	   }
	   
	   this.mlInitNodeIndex = mBillTable.GetGridCount() + 1;
	    
	   for (int i= 0 ;i <  mlCount;i ++ )
	   {
	       BillQuotePush oBillQuote = maBillQuote[i];        
	       String sText = GetNodeText(env, oBillQuote);	       
	       oMapViewNode = treeNodes.addMapViewNode(oBillQuote.getParentNodeKey(), oBillQuote.getNodeKey(), sText, oBillQuote.getNodeText());

		   // The text after the first colon of a key is its level. Level-0 records get a "C_0_0:i"
		   // placeholder so they show an expand handle, and the record index i keeps placeholder
		   // keys distinct.
		   if (StringUtil.split(oMapViewNode.getKey(),":")[1].equals("0"))
			   treeNodes.addMapViewNode(oMapViewNode.getKey(), "C_0_0:" + i, "空");
	   }
	   tree.updateUI();
	   
	}
	
	/**
	 * Mirrors ShowInitMapNode with every key prefixed "S_". It keeps only records whose target
	 * detail row is stock-managed (flag 1), according to one query over this bill's detail rows.
	 */
	private void ShowInitStockNode(Env env) throws Throwable
	{
		// A separator row under the root, placed between the quote/push and stock groups.
		treeNodes.addMapViewNode("R:", "R:-Stock","-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");		   
		MapViewNode<String> oMapViewNode = treeNodes.addMapViewNode("R:", "R:S", "库存关系映射");
		InitExpandNodes.add(treeNodes.getTreeNode(oMapViewNode.getKey()));
		 
		mlInitNodeIndex++;
		MapViewNode<String> cMapViewNode = treeNodes.addMapViewNode(oMapViewNode.getKey(), "S_R:-1", "主表");
	    InitExpandNodes.add(treeNodes.getTreeNode(cMapViewNode.getKey()));
	   
	    for (int i = 0 ;i <  mBillTable.GetGridCount();i++ )
	    {
	        cMapViewNode = treeNodes.addMapViewNode(oMapViewNode.getKey(), "S_R:" + i, "明细(" + i + ")");
	        InitExpandNodes.add(treeNodes.getTreeNode(cMapViewNode.getKey()));
	    }
	   
	    this.mlInitNodeIndex += mBillTable.GetGridCount()+1;
	    //取库存管理的情况
	    String sSQL = "select d.BillDtlID,m.StockMananged from SCM_StockBillDtl d join CP_MaterialAW m on d.ItemID=m.ItemID where d.BillID="+mlBillID;
	    // One query per call. GetStockManangedByDtlID then looks each target detail ID up in this
	    // row set, so the loop issues no further queries.
	    BKRowSet rstStock = BillMidLib.MBillContext_DBQuery(sSQL,env);
	    for (int i= 0 ;i <  mlCount;i ++ )
	    {
	        BillQuotePush oBillQuote = maBillQuote[i];
	        if(  mdlMapView.GetStockManangedByDtlID(rstStock,oBillQuote.getTgtBillDtlID()) == 1)
	        {
		        String sText = GetNodeText(env, oBillQuote);
		        oMapViewNode = treeNodes.addMapViewNode("S_" + oBillQuote.getParentNodeKey(), "S_" + oBillQuote.getNodeKey(), sText, oBillQuote.getNodeText());
		       
			    if(StringUtil.split(oMapViewNode.getKey(),":")[1].equals("0"))
				   treeNodes.addMapViewNode(oMapViewNode.getKey(), "S_C_0_0:" + i, "空");
	        }
	    }
	    tree.updateUI();
	}
	
	/**
	 * Works like ShowInitStockNode, but keys are prefixed "U_" plus the type, e.g. "U_1R:-1" for
	 * the main table. A record is kept when its detail row's warehouse type equals sStockType.
	 */
	private void ShowInitUsedNode(Env env,int sStockType) throws Throwable
	{
	    treeNodes.addMapViewNode("R:", "R:-Stock","-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");		   
	    MapViewNode<String> oMapViewNode = null;
	    if(sStockType == 1)
		    oMapViewNode =  treeNodes.addMapViewNode("R:", "R:U" + sStockType, "代管消耗关系映射");
	    else
		    oMapViewNode =  treeNodes.addMapViewNode("R:", "R:U" + sStockType, "受托代销关系映射");
		    
	    InitExpandNodes.add(treeNodes.getTreeNode(oMapViewNode.getKey()));
		
	    mlInitNodeIndex++;
	    MapViewNode<String> cMapViewNode = treeNodes.addMapViewNode(oMapViewNode.getKey(),"U_" + sStockType+"R:" + -1 , "主表");
		InitExpandNodes.add(treeNodes.getTreeNode(cMapViewNode.getKey()));
	   
	    for (int i = 0 ;i <  mBillTable.GetGridCount();i++ )
	    {
	    	cMapViewNode = treeNodes.addMapViewNode(oMapViewNode.getKey(), "U_" + sStockType+"R:" + i, "明细(" + i + ")");
	    	InitExpandNodes.add(treeNodes.getTreeNode(cMapViewNode.getKey()));
	    }
	   
	    this.mlInitNodeIndex += mBillTable.GetGridCount()+1;
	    //取仓库与代管仓的情况
	    String sSQL = "";
	    // Bills for which CheckEssence with 1 holds are joined on the inbound warehouse and the
	    // others on the outbound one, as the inline notes describe.
	    if (mdlBillType.CheckEssence(env, mlBillTypeID, 1)){
		   //采购、业务的收货或库存调拨、盘点盈入
		   sSQL = "select d.BillDtlID,w.WareHouseType from SCM_StockBillDtl d join CP_WareHouse w on d.IStockID=w.ID where d.BillID="+mlBillID;
	    }
	    else {
   		   //销售、业务的发货单或库存调拨、盘点盈出
   		   sSQL = "select d.BillDtlID,w.WareHouseType from SCM_StockBillDtl d join CP_WareHouse w on d.OStockID=w.ID where d.BillID="+mlBillID;
	    }
	    BKRowSet rstStock = BillMidLib.MBillContext_DBQuery(sSQL,env);
	    for (int i= 0 ;i <  mlCount;i ++ )
	    {
	    	BillQuotePush oBillQuote = maBillQuote[i];
	    	if(  mdlMapView.GetWareHouseTypeByDtlID(rstStock,oBillQuote.getTgtBillDtlID()) == sStockType)
	    	{
		        String sText = GetNodeText(env, oBillQuote);
			    oMapViewNode = treeNodes.addMapViewNode("U_" + sStockType + oBillQuote.getParentNodeKey(), "U_" + sStockType + oBillQuote.getNodeKey(), sText, oBillQuote.getNodeText());
			       
				if(StringUtil.split(oMapViewNode.getKey(),":")[1].equals("0"))
					treeNodes.addMapViewNode(oMapViewNode.getKey(), "U_" + sStockType + "C_0_0:" + i, "空");
	    	}
	    }
		tree.updateUI();	
	}
	
	/**
	 * Acts only on nodes that carry a tag and whose key level is not "0". The tag is split on ":":
	 * the first part goes to C2, and the second part is a bill type ID, passed as C3 and resolved
	 * to a bill key for C1. The dialog is disposed before ViewSource runs on the bill viewer.
	 */
	private void treMap_DblClick(Env env,DefaultMutableTreeNode nodX)  throws Throwable
	{
		try{
		   MapViewNode<String> oMapViewNode = (MapViewNode<String>) nodX.getUserObject();
		    if (oMapViewNode.getTag().length() > 0 && !StringUtil.split(oMapViewNode.getKey(), ":")[1].equals("0"))
		    {
		        String[] asText = StringUtil.split(oMapViewNode.getTag(), ":");
		        String sBillKey = mdlBillType.GetBillKeyByID(env, VariantConvertor.toInt(asText[1]));
		        moUIDoc.evaluateUIExp("SetUIVariable(C1," + sBillKey + ")");
		        moUIDoc.evaluateUIExp("SetUIVariable(C2," + asText[0] + ")");
		        moUIDoc.evaluateUIExp("SetUIVariable(C3," + asText[1] + ")");
		        
		        UnLoad();
		        
		        moUIDoc.UIOperation("ViewSource");

		    }
		}catch(Throwable t)
		{
			throw(t);
		}
	}
	
	/**
	 * Nodes at path depth 3 or less (root, group, section) load nothing. Deeper nodes are routed
	 * by key prefix: "S_" to the stock loader, "U_1" and "U_2" to the warehouse loader for that
	 * type, and anything else to the quote/push loader.
	 */
	private void  treMap_Expand(Env env,DefaultMutableTreeNode nodX) throws Throwable
	{
	    try {
	        if (nodX.getPath().length > 3)
	        {
			    MapViewNode<String> oMapViewNode = (MapViewNode<String>) nodX.getUserObject();
			    String sNodeKey = oMapViewNode.getKey();
			    if (StringUtil.left(sNodeKey,"S_".length()).equals("S_"))
			        ShowNodeStock(env, nodX);
			    else{
                    if (StringUtil.left(sNodeKey,"U_1".length()).equals("U_1"))
                        ShowNodeUsed(env, nodX,1);
                   	else{
                        if (StringUtil.left(sNodeKey,"U_2".length()).equals("U_2"))
                            ShowNodeUsed(env, nodX,2);
                       	else
			               ShowNodeQuoteAndPush(env, nodX);
                	}
			    }
	        }
	    }catch (Throwable t)
	    {
	        throw (t);
	    }
	}
	
	/**
	 * Loads once per node. It proceeds only when the node's single child is the "S_C_0_0:"
	 * placeholder and removes that child, so later expansions return early. Level 0 fetches both
	 * directions, a negative level fetches only further sources (level minus 1), and a positive
	 * level only further targets (level plus 1); a key ending ":2" fetches targets at level 3.
	 */
	private void ShowNodeStock(Env env,DefaultMutableTreeNode Node) throws Throwable
	{
	    if (Node.getChildCount() != 1) return ;
		    
		    DefaultMutableTreeNode oldNode = Node;
		    MapViewNode<String> oldMapViewNode = (MapViewNode<String>) oldNode.getUserObject();
		    String oldNodeKey = oldMapViewNode.getKey();

		    DefaultMutableTreeNode nodX = (DefaultMutableTreeNode) Node.getFirstChild();
		    MapViewNode<String> oMapViewNode = (MapViewNode<String>) nodX.getUserObject();
		    String sNodeKey = oMapViewNode.getKey();
		    if (!StringUtil.left(sNodeKey, "S_C_0_0:".length()).equals("S_C_0_0:")) return ;
		
		    BillQuotePush oBillQuotePush = null;
		
		    String[] sNodeKeys = StringUtil.split(oldNodeKey, ":");
		    
		    int lLevel = VariantConvertor.toInt(sNodeKeys[1]);
	
		    // Level-0 keys are looked up with the "S_" prefix stripped, and keys at any other
		    // level are looked up as they are.
		    Boolean bFind = (StringUtil.left(oldNodeKey,"S_".length()).equals("S_") && lLevel != 0);
		    if (bFind)
		        oBillQuotePush = mdlMapView.GetBillQuotePushByKey(oldNodeKey);
		    else
		    	oBillQuotePush = mdlMapView.GetBillQuotePushByKey(StringUtil.mid(oldNodeKey, "S_".length()));
		    
		    treeModel.removeNodeFromParent(nodX);
		    
		    // The count before the fetch marks where the newly returned records start in
		    // maBillQuote.
		    int lOldCounnt = mlCount;
		    
		    if (lLevel <= 0)
		    {
		        lLevel--;
                RefParameter<BillQuotePush[]> refBillQuote = new RefParameter<BillQuotePush[]>();
		        if (bFind)
		            mlCount = mdlMapView.GetBillStockIn(moUIDoc, oBillQuotePush.getSrcBillDtlID(),oBillQuotePush.getSrcBillTypeID(), lLevel,refBillQuote);
		        else
		            mlCount = mdlMapView.GetBillStockIn(moUIDoc, oBillQuotePush.getTgtBillDtlID(),oBillQuotePush.getTgtBillTypeID(), lLevel,refBillQuote);
			    maBillQuote = refBillQuote.getValue();
                if (mlCount > lOldCounnt)
                {
                    // The "来源" (source) sub-node key embeds the target detail ID and the new
                    // level. Each loaded record beneath it gets its own "S_C_0_0:" placeholder,
                    // keyed by its index, so it can be expanded in turn.
                    String sInNodeKey = "S_I|" + oBillQuotePush.getTgtBillDtlID() + "|" + lLevel + ":0";
                    MapViewNode<String> cMapViewNode = treeNodes.addMapViewNode(oldNodeKey, sInNodeKey, "来源");
                    tree.expandPath(new TreePath(oldNode.getPath()));

                    for (int i = lOldCounnt; i < mlCount;i++ )
			        {
			            BillQuotePush oBillQuote = maBillQuote[i];
			
			            String sText = GetNodeStockInText(env, oBillQuote);
			            cMapViewNode = treeNodes.addMapViewNode(sInNodeKey, oBillQuote.getNodeKey(), sText, oBillQuote.getNodeText());
			            tree.updateUI();
                        // updateUI refreshes the view after the direct adds, and makeVisible then
                        // expands the ancestors so the new record is shown.
                        tree.makeVisible(new TreePath(treeNodes.getTreeNode(oBillQuote.getNodeKey()).getPath()));
                        treeNodes.addMapViewNode(cMapViewNode.getKey(), "S_C_0_0:" + i, "空");
			        }
			    }
		    }
		
		    lOldCounnt = mlCount;
		    // Re-read because the block above decremented lLevel. Without this, a level-0 node
		    // would arrive here at -1 and skip the target fetch.
		    lLevel = VariantConvertor.toInt(StringUtil.split(oldNodeKey, ":")[1]); 
		    if (lLevel >= 0){
		        lLevel++;
                RefParameter<BillQuotePush[]> refBillQuote = new RefParameter<BillQuotePush[]>();
			    mlCount = mdlMapView.GetBillStockOut(moUIDoc, oBillQuotePush.getTgtBillDtlID(), oBillQuotePush.getTgtBillTypeID(),lLevel,refBillQuote);
			    maBillQuote = refBillQuote.getValue();
			    if (mlCount > lOldCounnt)
			    {
			        String sOutNodeKey = "S_O|" + oBillQuotePush.getTgtBillDtlID() + "|" + lLevel + ":0";
					MapViewNode<String> cMapViewNode = treeNodes.addMapViewNode(oldNodeKey, sOutNodeKey, "目标");
				    tree.expandPath(new TreePath(oldNode.getPath()));
			        for ( int i = lOldCounnt; i < mlCount;i++)
			        {
			            BillQuotePush oBillQuote = maBillQuote[i];
			            String sText = GetNodeStockOutText(env, oBillQuote);
					    cMapViewNode = treeNodes.addMapViewNode(sOutNodeKey, oBillQuote.getNodeKey(), sText, oBillQuote.getNodeText());
			            tree.updateUI();
			            tree.makeVisible(new TreePath(treeNodes.getTreeNode(oBillQuote.getNodeKey()).getPath()));
			            treeNodes.addMapViewNode(cMapViewNode.getKey(), "S_C_0_0:" + i, "空");
			        }
			    }
	    }
	}
	
	/**
	 * Same algorithm as ShowNodeStock, with "U_" plus sStockType in place of "S_", the
	 * warehouse-based fetches, and the type passed through to them.
	 */
	private void ShowNodeUsed(Env env,DefaultMutableTreeNode Node,int sStockType) throws Throwable
	{
	    if (Node.getChildCount() != 1) return ;
		    
	    DefaultMutableTreeNode oldNode = Node;
	    MapViewNode<String> oldMapViewNode = (MapViewNode<String>) oldNode.getUserObject();
	    String oldNodeKey = oldMapViewNode.getKey();

	    DefaultMutableTreeNode nodX = (DefaultMutableTreeNode) Node.getFirstChild();
	    MapViewNode<String> oMapViewNode = (MapViewNode<String>) nodX.getUserObject();
	    String sNodeKey = oMapViewNode.getKey();
	    String sUsedKey = "U_"+sStockType;
	    if (!StringUtil.left(sNodeKey, (sUsedKey + "C_0_0:").length()).equals(sUsedKey+"C_0_0:")) return ;
		
        BillQuotePush oBillQuotePush = null;

        String[] sNodeKeys = StringUtil.split(oldNodeKey, ":");
		    
		    int lLevel = VariantConvertor.toInt(sNodeKeys[1]);
	
		    Boolean bFind = (StringUtil.left(oldNodeKey,sUsedKey.length()).equals(sUsedKey) && lLevel != 0);
		    if (bFind)
		        oBillQuotePush = mdlMapView.GetBillQuotePushByKey(oldNodeKey);
		    else
		        oBillQuotePush = mdlMapView.GetBillQuotePushByKey(StringUtil.mid(oldNodeKey, sUsedKey.length()));
		    
		    treeModel.removeNodeFromParent(nodX);
	
		    int lOldCounnt = mlCount;
		    
		    if (lLevel <= 0)
		    {
		        lLevel--;
                RefParameter<BillQuotePush[]> refBillQuote = new RefParameter<BillQuotePush[]>();
		        if (bFind)
		            mlCount = mdlMapView.GetBillUsedIn(moUIDoc, oBillQuotePush.getSrcBillDtlID(),oBillQuotePush.getSrcBillTypeID(), lLevel,refBillQuote,sStockType);
		        else
		            mlCount = mdlMapView.GetBillUsedIn(moUIDoc, oBillQuotePush.getTgtBillDtlID(),oBillQuotePush.getTgtBillTypeID(), lLevel,refBillQuote,sStockType);
			    maBillQuote = refBillQuote.getValue();
     			if (mlCount > lOldCounnt)
	            {
                    String sInNodeKey = sUsedKey+"I|" + oBillQuotePush.getTgtBillDtlID() + "|" + lLevel + ":0";
                    MapViewNode<String> cMapViewNode = treeNodes.addMapViewNode(oldNodeKey, sInNodeKey, "来源");
                    tree.expandPath(new TreePath(oldNode.getPath()));

		            for (int i = lOldCounnt; i < mlCount;i++ )
			        {
			            BillQuotePush oBillQuote = maBillQuote[i];
			
			            String sText = GetNodeUsedInText(env, oBillQuote);
			            cMapViewNode = treeNodes.addMapViewNode(sInNodeKey, oBillQuote.getNodeKey(), sText, oBillQuote.getNodeText());
			            tree.updateUI();
                        tree.makeVisible(new TreePath(treeNodes.getTreeNode(oBillQuote.getNodeKey()).getPath()));
                        treeNodes.addMapViewNode(cMapViewNode.getKey(), sUsedKey + "C_0_0:" + i, "空");
			        }
			    }
		    }
		
		    lOldCounnt = mlCount;
		    lLevel = VariantConvertor.toInt(StringUtil.split(oldNodeKey, ":")[1]); 
		    if (lLevel >= 0){
		        lLevel++;
                RefParameter<BillQuotePush[]> refBillQuote = new RefParameter<BillQuotePush[]>();
			    mlCount = mdlMapView.GetBillUsedOut(moUIDoc, oBillQuotePush.getTgtBillDtlID(), oBillQuotePush.getTgtBillTypeID(),lLevel,refBillQuote,sStockType);
			    maBillQuote = refBillQuote.getValue();
			    if (mlCount > lOldCounnt)
			    {
			        String sOutNodeKey = sUsedKey+"O|" + oBillQuotePush.getTgtBillDtlID() + "|" + lLevel + ":0";
					MapViewNode<String> cMapViewNode = treeNodes.addMapViewNode(oldNodeKey, sOutNodeKey, "目标");
				    tree.expandPath(new TreePath(oldNode.getPath()));
			        for ( int i = lOldCounnt; i < mlCount;i++)
			        {
			            BillQuotePush oBillQuote = maBillQuote[i];
			            String sText = GetNodeUsedOutText(env, oBillQuote);
					    cMapViewNode = treeNodes.addMapViewNode(sOutNodeKey, oBillQuote.getNodeKey(), sText, oBillQuote.getNodeText());
			            tree.updateUI();
			            tree.makeVisible(new TreePath(treeNodes.getTreeNode(oBillQuote.getNodeKey()).getPath()));
			            treeNodes.addMapViewNode(cMapViewNode.getKey(), sUsedKey + "C_0_0:" + i, "空");
			        }
			    }
	    }
	}
	
	/**
	 * Builds the text for a stock source node. It splits the source show text on the full-width
	 * comma, moves the fifth segment to the front in parentheses, and cuts that segment plus one
	 * separator off the end, which assumes at least five segments with that one last. "a，b，c，d，e"
	 * gives "(e)" + type name + bill no + "(status)" + "主表" + "库存" + "a，b，c，d".
	 */
	private String GetNodeStockInText(Env env,BillQuotePush oBillQuote) throws Throwable
	{
	    String sText = "";
	    String sQuoteStatus = "库存";
	    if (oBillQuote.getSrcGridIndex() == -1)
	        sText = "主表";
	    else
	        sText = "明细(" + oBillQuote.getSrcGridIndex() + ")";
	    
	    String sShowText = oBillQuote.getSrcShowText();

        String[] asText = sShowText.split("，");
        sShowText = StringUtil.left(sShowText, sShowText.length() - asText[4].length() - 1);

        // The status code is turned into text through the Status field of the source bill type's
        // metadata table.
        String sStatus = "("+mdlMapView.GetExportFieldText(App.getEnv(moUIDoc),BillUIHelp.getMetaTable(mdlBillType.GetBillKeyByID(env, oBillQuote.getSrcBillTypeID())), "Status", VariantConvertor.toString(oBillQuote.getSrcStatus()))+ ")";

        return "(" + asText[4] + ")" + mdlBillType.GetBillTypeByID(env, oBillQuote.getSrcBillTypeID()) + oBillQuote.getSrcBillNo() + sStatus  + sText + sQuoteStatus  + sShowText;
	}
	
	/**
	 * Same layout as GetNodeStockInText, built from the target side of the record.
	 */
	private String GetNodeStockOutText(Env env,BillQuotePush oBillQuote) throws Throwable
	{
	    String sText = "";
	    String sQuoteStatus = "库存";
	    if (oBillQuote.getTgtGridIndex() == -1)
	        sText = "主表";
	    else
	        sText = "明细(" + oBillQuote.getTgtGridIndex() + ")";
	    
	    String sShowText = oBillQuote.getTgtShowText();

        String[] asText = sShowText.split("，");
        sShowText = StringUtil.left(sShowText, sShowText.length() - asText[4].length() - 1);

        String sStatus = "("+mdlMapView.GetExportFieldText(App.getEnv(moUIDoc),BillUIHelp.getMetaTable(mdlBillType.GetBillKeyByID(env, oBillQuote.getTgtBillTypeID())), "Status", VariantConvertor.toString(oBillQuote.getTgtStatus()))+ ")";

        return "(" + asText[4] + ")" + mdlBillType.GetBillTypeByID(env, oBillQuote.getTgtBillTypeID()) + oBillQuote.getTgtBillNo() + sStatus + sText + sQuoteStatus + sShowText;
	}
	
	/**
	 * Same layout as GetNodeStockInText, from the source side, for warehouse-based source nodes.
	 */
	private String GetNodeUsedInText(Env env,BillQuotePush oBillQuote) throws Throwable
	{
	    String sText = "";
	    String sQuoteStatus = "库存";
	    if (oBillQuote.getSrcGridIndex() == -1)
	        sText = "主表";
	    else
	        sText = "明细(" + oBillQuote.getSrcGridIndex() + ")";
	    
	    String sShowText = oBillQuote.getSrcShowText();
	    
        String[] asText = sShowText.split("，");
        sShowText = StringUtil.left(sShowText, sShowText.length() - asText[4].length() - 1);

        String sStatus = "("+mdlMapView.GetExportFieldText(App.getEnv(moUIDoc),BillUIHelp.getMetaTable(mdlBillType.GetBillKeyByID(env, oBillQuote.getSrcBillTypeID())), "Status", VariantConvertor.toString(oBillQuote.getSrcStatus()))+ ")";

        return "(" + asText[4] + ")"+ mdlBillType.GetBillTypeByID(env, oBillQuote.getSrcBillTypeID()) + oBillQuote.getSrcBillNo() + sStatus + sText + sQuoteStatus + sShowText;
	}
	
	/**
	 * Same layout again, from the target side, for warehouse-based target nodes.
	 */
	private String GetNodeUsedOutText(Env env,BillQuotePush oBillQuote) throws Throwable
	{
	    String sText = "";
	    String sQuoteStatus = "库存";
	    if (oBillQuote.getTgtGridIndex() == -1)
	        sText = "主表";
	    else
	        sText = "明细(" + oBillQuote.getTgtGridIndex() + ")";
	    
	    String sShowText = oBillQuote.getTgtShowText();
	    
        String[] asText = sShowText.split("，");
        sShowText = StringUtil.left(sShowText, sShowText.length() - asText[4].length() - 1);

        String sStatus = "("+mdlMapView.GetExportFieldText(App.getEnv(moUIDoc),BillUIHelp.getMetaTable(mdlBillType.GetBillKeyByID(env, oBillQuote.getTgtBillTypeID())), "Status", VariantConvertor.toString(oBillQuote.getTgtStatus()))+ ")";
	    
        return "(" + asText[4] + ")" + mdlBillType.GetBillTypeByID(env, oBillQuote.getTgtBillTypeID()) + oBillQuote.getTgtBillNo() + sStatus + sText + sQuoteStatus + sShowText;
	}
	
	/**
	 * Works in two steps. First, for a record with target DSourceID and source bill ID above 0
	 * whose node sits directly under an "R:" section, it loads upstream quotes and moves the node
	 * beneath them. Second, if the node's only child is a plain "C_0_0:" placeholder, it replaces
	 * that child with the downstream pushes.
	 */
	private void ShowNodeQuoteAndPush(Env env,DefaultMutableTreeNode Node) throws Throwable
	{
        DefaultMutableTreeNode oldNode = Node;
	    MapViewNode<String> oldMapViewNode = (MapViewNode<String>) oldNode.getUserObject();
	    String oldNodeKey = oldMapViewNode.getKey();
	    DefaultMutableTreeNode oParentNode = null;
	    MapViewNode<String> pMapViewNode = null;
	    String sParentNodeKey = "";
	
	    BillQuotePush oBillQuotePush = mdlMapView.GetBillQuotePushByKey(oldNodeKey);
	    if (oBillQuotePush != null && oBillQuotePush.getTgtDSourceID() > 0 && oBillQuotePush.getSrcBillID() > 0)
	    {
		    oParentNode  = (DefaultMutableTreeNode)oldNode.getParent();
		    pMapViewNode = (MapViewNode<String>) oParentNode.getUserObject();
		    sParentNodeKey = pMapViewNode.getKey();
		    Boolean bFind = StringUtil.left(sParentNodeKey,"R:".length()).equals("R:");
		    if (bFind){
	            int lOldCounnt = mlCount;
                RefParameter<BillQuotePush[]> refBillQuote = new RefParameter<BillQuotePush[]>();
                RefParameter<Integer> refLevel = new RefParameter<Integer>(0);
                // The parent key goes in by reference and may come back changed. The record takes
                // the returned key as its parent, and that is where the expanded node is moved.
                RefParameter<String> refParentNodeKey = new RefParameter<String>(oBillQuotePush.getParentNodeKey());
			    
			    mlCount = mdlMapView.GetBillQuotes(moUIDoc,refLevel,refParentNodeKey,
			    					   oBillQuotePush.getSrcBillID(), oBillQuotePush.getSrcBillNo(),oBillQuotePush.getSrcBillTypeID(), oBillQuotePush.getSrcBillDtlID(),
			                           oBillQuotePush.getSrcDSourceID(), oBillQuotePush.getSrcStatus(),oBillQuotePush.getSrcGridIndex(), oBillQuotePush.getSrcShowText(),
			                           oBillQuotePush.getQuoteStatus(),refBillQuote);
			    maBillQuote = refBillQuote.getValue();
			    oBillQuotePush.setParentNodeKey(refParentNodeKey.getValue());
				if (mlCount > lOldCounnt)
				{
		            for ( int i = lOldCounnt; i < mlCount;i++)
			        {
			            BillQuotePush oBillQuote = maBillQuote[i];
			            String sText = GetNodeText(env, oBillQuote);
		
						bFind = StringUtil.left(oBillQuote.getParentNodeKey(),"R:".length()).equals("R:");
						if (bFind){
					        // Records that still belong under the section are inserted at the
					        // expanded node's current index, so they take its place and push it
					        // down.
					        int iIndex = treeNodes.getTreeNode(sParentNodeKey).getIndex(oldNode);
					        treeNodes.addMapViewNode(sParentNodeKey, oBillQuote.getNodeKey(), sText,oBillQuote.getNodeText(), iIndex);
						}
						else
							treeNodes.addMapViewNode(oBillQuote.getParentNodeKey(), oBillQuote.getNodeKey(), sText, oBillQuote.getNodeText());
			        }
		
		            DefaultMutableTreeNode pnodX = treeNodes.getTreeNode(oBillQuotePush.getParentNodeKey());
		            // DefaultMutableTreeNode.add detaches Node from its current parent first, so
		            // this moves the node rather than copying it. updateUI is needed because the
		            // change bypasses treeModel events.
		            pnodX.add(Node);
		
		            tree.updateUI();
		
		            tree.makeVisible(new TreePath(Node.getPath()));
				}
		    }
	    }

	    if (Node.getChildCount() != 1) return ;
	
	    DefaultMutableTreeNode nodX = (DefaultMutableTreeNode) Node.getFirstChild();
	    MapViewNode<String> oMapViewNode = (MapViewNode<String>) nodX.getUserObject();
	    String sNodeKey = oMapViewNode.getKey();
	    String[] sNodeKeys = StringUtil.split(oldNodeKey,":");
	    int lLevel = VariantConvertor.toInt(sNodeKeys[1]);
	    // Compares the first six characters, so only an unprefixed "C_0_0:" placeholder qualifies;
	    // a stock or warehouse placeholder never reaches here through treMap_Expand.
	    if (StringUtil.left(sNodeKey, 6).equals("C_0_0:"))
	    {
	        treeModel.removeNodeFromParent(nodX);
		
		    int lOldCounnt = mlCount;
            RefParameter<BillQuotePush[]> refBillQuote = new RefParameter<BillQuotePush[]>();
            RefParameter<Integer> refLevel = new RefParameter<Integer>(lLevel);
            // The node key goes in by reference, and the returned value replaces the record's node
            // key before children are added under their parent keys.
            RefParameter<String> refParentNodeKey = new RefParameter<String>(oBillQuotePush.getNodeKey());
		
		    mlCount = mdlMapView.GetBillPushs(moUIDoc, refLevel,refParentNodeKey,
		    					  oBillQuotePush.getTgtBillID(), oBillQuotePush.getTgtBillNo(),oBillQuotePush.getTgtBillTypeID(), oBillQuotePush.getTgtBillDtlID(),
		    		                      oBillQuotePush.getTgtBillDtlID(), oBillQuotePush.getTgtStatus(),oBillQuotePush.getTgtGridIndex(), oBillQuotePush.getTgtShowText(),
		    		                      oBillQuotePush.getQuoteStatus(),refBillQuote);
		
            maBillQuote = refBillQuote.getValue();
		    oBillQuotePush.setNodeKey(refParentNodeKey.getValue());
		    if (mlCount > lOldCounnt)
		    {
		        // Each new record is attached under its own parent key, revealed with makeVisible,
		        // and given a "C_0_0:i" placeholder so the chain can be expanded further.
		        for (int i = lOldCounnt ;i < mlCount;i++){
		            BillQuotePush oBillQuote = maBillQuote[i];
		            String sText = GetNodeText(env, oBillQuote);
				    MapViewNode<String> cMapViewNode = treeNodes.addMapViewNode(oBillQuote.getParentNodeKey(), oBillQuote.getNodeKey(), sText,oBillQuote.getNodeText());
				    tree.makeVisible(new TreePath(treeNodes.getTreeNode(oBillQuote.getNodeKey()).getPath()));
				    treeNodes.addMapViewNode(cMapViewNode.getKey(), "C_0_0:" + i, "空");
		        }
		    }
	    }
	}

	
	/**
	 * A quote status of 2 reads "核销" (write-off), and any other value reads "下推" (push). Grid
	 * index -1 means the main table. For example, status 2 with grid 0 gives type name + bill no +
	 * "(status)" + "明细(0)" + "核销" + target show text.
	 */
	private String GetNodeText(Env env,BillQuotePush oBillQuote) throws Throwable
	{
	    String sText = "";
		String sQuoteStatus = "";
	
		if (oBillQuote.getQuoteStatus() == 1)
			sQuoteStatus = "下推";
		else if (oBillQuote.getQuoteStatus() == 2)
			sQuoteStatus = "核销";
		else
			sQuoteStatus = "下推";
		    
	    if (oBillQuote.getTgtGridIndex() == -1)
	        sText = "主表";
	    else
	        sText = "明细(" + oBillQuote.getTgtGridIndex() + ")";
        
	    String sStatus = "("+mdlMapView.GetExportFieldText(App.getEnv(moUIDoc),BillUIHelp.getMetaTable(mdlBillType.GetBillKeyByID(env, oBillQuote.getTgtBillTypeID())), "Status", VariantConvertor.toString(oBillQuote.getTgtStatus()))+ ")";
	    
	    return mdlBillType.GetBillTypeByID(env, oBillQuote.getTgtBillTypeID()) + oBillQuote.getTgtBillNo() + sStatus + sText + sQuoteStatus + oBillQuote.getTgtShowText();
	}
}
