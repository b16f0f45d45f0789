/*
 * Builds a JTree of plan diagrams from the PLAN_GRAPHLIST (names and home page flag) and
 * PLAN_GRAPHRELATE (child and parent names) tables, then opens the chosen diagram as a
 * PlanDiagramPanel. GeometryUtil.currentRow picks the layout: 0 shows one panel at a time in the
 * main scroll pane, and 1 gives each opened diagram its own tab. Graph names act as keys
 * throughout: graphNodes holds one tree node per name, panels holds every opened panel and is
 * searched by graphName so panels are reused, and currentPanel is the active one that the many
 * alias getters return. loadGraphs must run before opening or selecting anything, and the side
 * panel, diagram scroll, zoom button and toggle button must be set first because these methods use
 * them without checks. Double-clicking a node opens its diagram, and in tab mode a right click
 * offers a rename menu.
 */
package unnamed;

import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 方案图节点数
 */
public final class GraphTreePanel implements MouseListener{
	/**
	 * Holds the result of the most recent query in loadGraphs; each query replaces it.
	 */
	private BKRowSet rowSet;
	JTree tree;
	/**
	 * One tree node per PLAN_GRAPHLIST row, labelled with the graph name; lookups compare
	 * toString() with a name, and where names repeat the last match wins.
	 */
	Vector graphNodes = new Vector();
	/**
	 * Top-level graphs, whose parent in PLAN_GRAPHRELATE is "无"; they are hung under the hidden
	 * rootNode.
	 */
	private Vector rootNodes = new Vector();
	//方案图组件
	Vector panels = new Vector();
	//homepage
	private String homeName = "";
	//侧工具栏
	SidePanel sidePanel;
	//滚动方案图组件
	JScrollPane scrollPane;
	//主滚动窗口
	private JScrollPane diagramScroll;
	//显示/隐藏侧工具栏的buttons
	private JToggleButton toggleButton;
	//方案图主面板
	PlanDiagramPanel currentPanel;
	//工作区缩放button
	private ZoomToolbarButton zoomButton;
	//编辑模式
	public static int defaultMode = 1;
	
	private int index = 0;
	//多Tab方案图打开
	BillTabbedPane tabbedPane;
	//根节点
	private DefaultMutableTreeNode rootNode = null;
	//节点保存
	private ArrayList dataList;
	//工具栏默认
	private JToolBar toolBar;
	
	/**
	 * Passed to every PlanDiagramPanel this class creates.
	 */
	private IBillViewerMgr viewerMgr = null;

	
	/**
	 * 获取编辑器模式
	 * @return
	 */
	public final int getMode() {
		// Returns the constant 0; defaultMode is not read here.
		return 0; 
	}
	
	public final BillTabbedPane getTabbedPane() {
		return tabbedPane;
	}
	/**
	 * 设置缩放按钮
	 * @param b
	 */
	public final void setZoomButton(ZoomToolbarButton b) {
		this.zoomButton = b;
	}
	
	/**
	 * 设置主滚动窗口
	 * @param d
	 */
	public final void setDiagramScroll(JScrollPane d) {
		this.diagramScroll = d;
	}
	
	/**
	 * 获取主滚动窗口
	 * @return
	 */
	public final JScrollPane getDiagramScroll() {
		return this.diagramScroll;
	}
	
	/**
	 * 设置主工作区
	 * @param side
	 */
	public final void setSidePanel(SidePanel side){
		this.sidePanel = side;
	}
	/**
	 * 获取工作区
	 * @return
	 */
	public final SidePanel getSidePanel() {
		return this.sidePanel;
	}
	
	/**
	 * 设置显示/隐藏侧工具栏的按钮
	 * @param scrollPane
	 */
	public final void setToggleButton(JToggleButton scrollPane) {
		this.toggleButton = scrollPane;
	}
	
	/**
	 * 构造函数
	 * @param scroll
	 */
	public GraphTreePanel(IBillViewerMgr _viewerMgr,JToolBar toolBar ,ArrayList dataList,JScrollPane scroll,BillTabbedPane tabbedPane){
		// Only stores collaborators; the tree is not built until loadGraphs runs.
		this.viewerMgr = _viewerMgr;
		this.scrollPane = scroll;
		this.toolBar = toolBar;
		this.tabbedPane = tabbedPane;
		this.dataList = dataList;	
	}
	
	/**
	 * 生成方案树
	 */
	public final void loadGraphs(){
		try {
			//清理vector中的书记
			this.graphNodes.clear();
			// Both lists are cleared so a reload does not add each graph twice.
			this.rootNodes.clear();
			//节点初始化
			this.rootNode = new DefaultMutableTreeNode("无");
			rowSet = BillMidLib.MBillContext_DBQuery("select gname,gcode,ishomepage from PLAN_GRAPHLIST ", GeometryUtil.env);
			// An empty list table is seeded with a home page row (code 1000, flagged as home
			// page), and the table is queried again so the loop below sees that row.
			if(rowSet.bkSize()==0){
				BillMidLib.MBillContext_DBQuery("insert into PLAN_GRAPHLIST(GNAME,GCODE,ISHOMEPAGE,DYNAMIC) values('主页','1000',1,null)", GeometryUtil.env);
			}
			rowSet = BillMidLib.MBillContext_DBQuery("select gname,gcode,ishomepage from PLAN_GRAPHLIST ", GeometryUtil.env);
			rowSet.bkFirst();			
			
			while(!rowSet.bkIsAfterLast()){
				//此时组件中仅含节点名称
				this.graphNodes.add(new DefaultMutableTreeNode(rowSet.bkGetString("gname")));
				// If several rows are flagged, homeName ends up as the last flagged name.
				if(rowSet.bkGetInt("ishomepage")==1){
					this.homeName = rowSet.bkGetString("gname");
				}
				rowSet.bkNext();
			}
			
			// With no graph rows the tree is not rebuilt.
			if(this.graphNodes.size()>0){				
				rowSet = BillMidLib.MBillContext_DBQuery("select childname,childcode,parentname from PLAN_GRAPHRELATE ", GeometryUtil.env);
				// An empty relation table is seeded so that the home page becomes a top-level
				// graph.
				if(rowSet.bkSize()==0){
					BillMidLib.MBillContext_DBQuery("insert into PLAN_GRAPHRELATE values('主页','1000','无',null)", GeometryUtil.env);
				}
				rowSet = BillMidLib.MBillContext_DBQuery("select childname,childcode,parentname from PLAN_GRAPHRELATE ", GeometryUtil.env);
				rowSet.bkFirst();
				while(!rowSet.bkIsAfterLast()){					
					DefaultMutableTreeNode node = null;
					DefaultMutableTreeNode parentNode = null;
					//如果为父节点，加至rootnode
					if(rowSet.bkGetString("parentname").equals("无")){
						// Every node whose name matches the child name is collected as a top-level
						// graph.
						for(int j=0;j<this.graphNodes.size();j++){
							//找到树数组中，当前父节点的节点
							if(((DefaultMutableTreeNode)this.graphNodes.get(j)).toString().equals(rowSet.bkGetString("childname"))){
							//将该节点加至rootnode
								rootNodes.add(this.graphNodes.get(j));
							}
						}
					//如果不为父节点，与父亲节点建立关系
					}else{	
						for(int i=0;i<this.graphNodes.size();i++){
							//当前节点
							//节点数组中为当前名称和关系表中相同，找到将其设为node
							if(((DefaultMutableTreeNode)this.graphNodes.get(i)).toString().equals(rowSet.bkGetString("childname"))){
							//将当前node和parent相连
								node = (DefaultMutableTreeNode)this.graphNodes.get(i);
							}	
						}
						for(int i=0;i<this.graphNodes.size();i++){
							//与该节点相连的父亲节点
							//节点数组中为父亲名称和关系表中相同，找到将其设为root
							if(((DefaultMutableTreeNode)this.graphNodes.get(i)).toString().equals(rowSet.bkGetString("parentname"))){
							//将当前node和parent相连
								parentNode = (DefaultMutableTreeNode)this.graphNodes.get(i);
							}
						}		
						// Links the child to its parent; for both names the last matching node in
						// graphNodes is the one used.
						parentNode.add(node);
					}
					rowSet.bkNext();
				}
				// 将父节点放入根节点根据
				for(DefaultMutableTreeNode node : (Vector<DefaultMutableTreeNode>)this.rootNodes) {
					// Attached in relation table order, which sets the order of top-level graphs
					// in the tree.
					this.rootNode.add(node);
				}
				//根据rootnode 加载tree
				tree = new JTree(this.rootNode);
				//tree需关联父亲节点
				tree.setRootVisible(false);
				// Handles stay visible so top-level graphs can be expanded while the root is
				// hidden.
				tree.setShowsRootHandles(true);
				// A click count of 0 stops double-clicks from expanding or collapsing nodes,
				// leaving double-click to mouseClicked, which opens the diagram.
				tree.setToggleClickCount(0);
				// homeName keeps its initial "" literal when no row was flagged, so this reference
				// test selects the first graph in that case.
				if(homeName == ""){
					tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(0)).getPath()));
					tree.expandPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(0)).getPath()));
				}else{
					//选择当前节点
					for(int j=0;j<graphNodes.size();j++){
						if(((DefaultMutableTreeNode)this.graphNodes.get(j)).toString().equals(homeName)){							
							tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(j)).getPath()));
							//展开父节点
							tree.expandPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(j)).getPath()));
						}
					}
				}
			}
			// Each load builds a new JTree, so this listener is added once per tree.
			tree.addMouseListener(this);
		} catch (SQLException e) {
			// A failed query is only printed; the fields keep whatever this call had already set.
			e.printStackTrace();
		} 
	}
	
	public final DefaultMutableTreeNode getRootNode() {
		return rootNode;
	}
	
	/**
	 * Opens the home page diagram: mode 0 puts it in the main scroll pane, and mode 1 wraps it in
	 * a new tab titled homeName. Neither branch checks panels for an already open copy.
	 */
	public final void openNewPanel() {
		if(GeometryUtil.currentRow==0){
			// loadGraph runs first, then GraphLoader fills newPanel.shapes for newPanel.graphName.
			PlanDiagramPanel newPanel = new PlanDiagramPanel(viewerMgr,toolBar,dataList,this.toggleButton,this,this.zoomButton);			
			newPanel.loadGraph(homeName);
			GraphLoader.loadGraph(newPanel,newPanel.shapes,newPanel.graphName);
			panels.add(newPanel);
			this.diagramScroll.setViewportView(newPanel);
			// Keeps the side panel's selected entry in step with the diagram shown.
			this.sidePanel.selectEntry(this.sidePanel.findEntry(newPanel.graphName));
			currentPanel = newPanel;
		}
		if(GeometryUtil.currentRow == 1){
			JScrollPane scroll = new JScrollPane();
			PlanDiagramPanel newPanel = new PlanDiagramPanel(viewerMgr,toolBar,dataList,this.toggleButton,this,this.zoomButton);			
			newPanel.loadGraph(homeName);
			GraphLoader.loadGraph(newPanel,newPanel.shapes,newPanel.graphName);
			panels.add(newPanel);
			scroll.setViewportView(newPanel);
			this.sidePanel.selectEntry(this.sidePanel.findEntry(newPanel.graphName));
			currentPanel = newPanel;
			// The tab title is the graph name, and openPanel relies on it to select the matching
			// tree node.
			this.tabbedPane.addTab(homeName, scroll);
		}
	}
	
	/**
	 * panel在方案图中打开
	 * @param newName
	 */
	public final void openPanel(String newName) {
		// Single-view mode: the tree node for newName is selected and expanded, then an open panel
		// with that name is reused or a new one is created.
		if(GeometryUtil.currentRow==0){
			//规则：若SWING窗口中含有名为 newName 的方案图，或者SWING无集合中包含 newName，设为当前交互
			//                      反之设为newName方案，并设为当前交互
			int num = 0;
			int index = 0;		
			DefaultMutableTreeNode node = null;
			// node ends as the last node named newName, and it stays null when no node has that
			// name.
			for(int i=0;i<graphNodes.size();i++){
				//如果节点VECTOR中包含NEWNAME,选中节点
				if(((DefaultMutableTreeNode)this.graphNodes.get(i)).toString().equals(newName)){
					//选择当前节点
					tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(i)).getPath()));
					//展开父节点
					tree.expandPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(i)).getPath()));
					//当前节点为选择节点
					node = (DefaultMutableTreeNode) graphNodes.get(i);
				}
			}	
			//若容器中未找到   则新生成方案图，并加入sidePanel和Swing中,并设为当前交互面板
			if(this.panels.size()==0){
				// No panel is open yet, so the first one is created and shown directly.
				PlanDiagramPanel newPanel = new PlanDiagramPanel(viewerMgr,toolBar,dataList,this.toggleButton,this,this.zoomButton);			
				newPanel.loadGraph(node.toString());
				GraphLoader.loadGraph(newPanel,newPanel.shapes,newPanel.graphName);
				panels.add(newPanel);
				this.diagramScroll.setViewportView(newPanel);
				this.sidePanel.selectEntry(this.sidePanel.findEntry(newPanel.graphName));
				this.currentPanel = newPanel;
			}else{
				//若当前容器中包含  newName   则num不为0
				for(int k=0;k<panels.size();k++){
					PlanDiagramPanel newPanel = ((PlanDiagramPanel)panels.get(k));
					if(newPanel.graphName.equals(node.toString())){
						num++;
						index = k;
					}
				}
				//当前SWING无集合中包含 newName，即容器中没有newPanel，则生成新方案图，并加入panels容器，并设为当前展示画布
				if(num==0){
					//将当前panel的selectedshape集合清空
					for(int m=0;m<this.currentPanel.selectedShapes.size();m++){
						((BaseShape)this.currentPanel.selectedShapes.get(m)).setselect(false);
					}
					this.currentPanel.selectedShapes.clear();
					PlanDiagramPanel newPanel = new PlanDiagramPanel(viewerMgr,toolBar,dataList,this.toggleButton,this,this.zoomButton);			
					newPanel.loadGraph(node.toString());
					GraphLoader.loadGraph(newPanel,newPanel.shapes,newPanel.graphName);
					panels.add(newPanel);
					this.diagramScroll.setViewportView(newPanel);
					this.sidePanel.selectEntry(this.sidePanel.findEntry(newPanel.graphName));
					this.currentPanel = newPanel;
				//SWING 容器中包含newName,无需生成新方案图，将对应容器设为当前展示画布
				}else{
					//将当前panel的selectedshape集合清空
					for(int m=0;m<this.currentPanel.selectedShapes.size();m++){
						((BaseShape)this.currentPanel.selectedShapes.get(m)).setselect(false);
					}
					this.currentPanel.selectedShapes.clear();
					// The existing panel is shown again instead of being reloaded.
					this.diagramScroll.setViewportView((Component)panels.get(index));
					this.sidePanel.selectEntry(this.sidePanel.findEntry(((PlanDiagramPanel)panels.get(index)).graphName));
					this.currentPanel = (PlanDiagramPanel) panels.get(index);
				}
			}
			// The zoom button now targets the new current panel and shows its zoom, e.g. a
			// zoomProp of 150 is shown as "150%".
			this.zoomButton.setHost(currentPanel);

			this.zoomButton.mainButton.setText((currentPanel.zoomProp)+"%");
		}else if(GeometryUtil.currentRow==1){
			// -1 means no open panel has the name yet.
			int num = -1;
			if(this.panels==null||this.panels.size()==0){
				JScrollPane scroll = new JScrollPane();
				PlanDiagramPanel newPanel = new PlanDiagramPanel(viewerMgr,toolBar,dataList,this.toggleButton,this,this.zoomButton);			
				// With no panels open, the name is taken from the tree's selected node rather than
				// from newName.
				newPanel.loadGraph(tree.getLastSelectedPathComponent().toString());
				GraphLoader.loadGraph(newPanel,newPanel.shapes,newPanel.graphName);
				panels.add(newPanel);
				scroll.setViewportView(newPanel);
				this.sidePanel.selectEntry(this.sidePanel.findEntry(newPanel.graphName));
				this.currentPanel = newPanel;
				this.tabbedPane.addTab( tree.getLastSelectedPathComponent().toString(), scroll);
				// The new tab is the last one, so index getTabCount()-1 selects it.
				this.tabbedPane.setSelectedIndex(this.tabbedPane.getTabCount()-1);
				
			}else{
				// The last panel with a matching name wins.
				for(int i=0;i<panels.size();i++){
					PlanDiagramPanel newPanel = (PlanDiagramPanel)panels.get(i);
					if(newPanel.graphName.equals(newName)){
						num = i;
					}
				}
				if(num==-1){
					JScrollPane scroll = new JScrollPane();
					PlanDiagramPanel newPanel = new PlanDiagramPanel(viewerMgr,toolBar,dataList,this.toggleButton,this,this.zoomButton);			
					newPanel.loadGraph(newName);
					GraphLoader.loadGraph(newPanel,newPanel.shapes,newPanel.graphName);
					panels.add(newPanel);
					scroll.setViewportView(newPanel);
					this.sidePanel.selectEntry(this.sidePanel.findEntry(newPanel.graphName));
					this.currentPanel = newPanel;
					this.tabbedPane.addTab( newName, scroll);
					this.tabbedPane.setSelectedIndex(this.tabbedPane.getTabCount()-1);
				}else{
					// This assumes tab k holds the k-th element of panels, which holds while every
					// panel is added together with its own tab.
					this.tabbedPane.setSelectedIndex(num);
					this.sidePanel.selectEntry(this.sidePanel.findEntry(((PlanDiagramPanel)panels.get(num)).graphName));
				}
			}
			//在树中选中当前Tab对应的节点
			for(int j=0;j<graphNodes.size();j++){
				if(((DefaultMutableTreeNode)this.graphNodes.get(j)).toString().equals(
						this.tabbedPane.getTitleAt(this.tabbedPane.getSelectedIndex()))){
					//选择当前节点
					tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(j)).getPath()));					
					//展开父节点
					tree.expandPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(j)).getPath()));
				}
			}
		}
	}
	/**
	 * get JTree
	 * @return
	 */
	public final JTree getTree() {
		return this.tree;
	}
	/**
	 * 获取节点
	 * @return
	 */
	public final Vector getGraphNodes() {
		return graphNodes;
	}
	/**
	 * 获得panel容器
	 * @return
	 */
	public final Vector getPanels() {
		return panels;
	}
	/**
	 * 将当前画布加入画板
	 * @param _currentPanel
	 */
	public final void setCurrentPanel(PlanDiagramPanel _currentPanel) {
		this.currentPanel = _currentPanel;
	}
	/**
	 * 获取当前画布
	 * @return
	 */
	public final PlanDiagramPanel getCurrentPanel() {
		return currentPanel;
	}

	/**
	 * getCanvas and the getters after it, through getDiagramPanel, all return currentPanel; the
	 * two restore methods and setCurrentDiagram all set it.
	 */
	public final PlanDiagramPanel getCanvas() {
		return currentPanel;
	}

	public final PlanDiagramPanel getPlanPanel() {
		return currentPanel;
	}

	public final PlanDiagramPanel getCurrentGraph() {
		return currentPanel;
	}

	public final PlanDiagramPanel getCurrentDiagram() {
		return currentPanel;
	}

	public final PlanDiagramPanel getMainPanel() {
		return currentPanel;
	}

	public final PlanDiagramPanel getDiagramPanel() {
		return currentPanel;
	}

	public final void setCurrentDiagram(PlanDiagramPanel _currentPanel) {
		setCurrentPanel(_currentPanel);
	}

	public final void restorePanel(PlanDiagramPanel _currentPanel) {
		setCurrentPanel(_currentPanel);
	}

	public final void restoreDiagram(PlanDiagramPanel _currentPanel) {
		setCurrentPanel(_currentPanel);
	}

	/**
	 * Aliases of getTree.
	 */
	public final JTree getGraphTree() {
		return this.tree;
	}

	public final JTree getTreeComponent() {
		return this.tree;
	}

	/**
	 * These return graphNodes, and getDiagramList and getGraphs return panels.
	 */
	public final Vector getTreeNodes() {
		return graphNodes;
	}

	public final Vector getAllNodes() {
		return graphNodes;
	}

	public final Vector getDiagramList() {
		return panels;
	}

	public final Vector getGraphs() {
		return panels;
	}

	/**
	 * Returns the side panel. The three getters after it return diagramScroll.
	 */
	public final SidePanel getTitleResolver() {
		return this.sidePanel;
	}

	public final JScrollPane getScrollPane() {
		return this.diagramScroll;
	}

	public final JScrollPane getContentComponent() {
		return this.diagramScroll;
	}

	public final JScrollPane getDiagramView() {
		return this.diagramScroll;
	}

	/**
	 * These setters only pass their argument to the matching setter above; setPropertyScroll sets
	 * the diagram scroll.
	 */
	public final void setZoomControl(ZoomToolbarButton b) {
		setZoomButton(b);
	}

	public final void setSelectButton(JToggleButton button) {
		setToggleButton(button);
	}

	public final void setPropertyScroll(JScrollPane d) {
		setDiagramScroll(d);
	}

	/**
	 * initTree, reload and reloadTree each rebuild the tree from the database.
	 */
	public final void initTree() {
		loadGraphs();
	}

	public final void reload() {
		loadGraphs();
	}

	public final void reloadTree() {
		loadGraphs();
	}

	public final void loadTree() {
		// Opens the home page diagram; it does not rebuild the tree.
		openNewPanel();
	}

	public final void handleClickText(String graphName) {
		// handleClickText and openGraph both hand the name to openPanel.
		openPanel(graphName);
	}

	public final void openGraph(String graphName) {
		openPanel(graphName);
	}

	/**
	 * 选中并展开名为 graphName 的节点
	 * @param graphName
	 */
	public final void select(String graphName) {
		// Every node with the name is selected and expanded in turn, so the last one stays
		// selected.
		for(int j=0;j<graphNodes.size();j++){
			if(((DefaultMutableTreeNode)this.graphNodes.get(j)).toString().equals(graphName)){
				tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(j)).getPath()));
				tree.expandPath(new TreePath(((DefaultMutableTreeNode)this.graphNodes.get(j)).getPath()));
			}
		}
	}

	public final void selectGraph(String graphName) {
		select(graphName);
	}
	
	public final void mouseClicked(MouseEvent e) {
		// A double left click opens the selected node's diagram and enables the first toolbar
		// button and the last three. There must be at least three buttons, and in tab mode the one
		// at index 2 must be a JToggleButton.
		if(e.getButton()==MouseEvent.BUTTON1&&e.getClickCount()==2){
			this.openPanel(((DefaultMutableTreeNode)tree.getLastSelectedPathComponent()).toString());
			toolBar.getComponent(0).setEnabled(true);
			toolBar.getComponent(toolBar.getComponentCount()-1).setEnabled(true);
			toolBar.getComponent(toolBar.getComponentCount()-2).setEnabled(true);
			toolBar.getComponent(toolBar.getComponentCount()-3).setEnabled(true);
			//设置选择
			if(GeometryUtil.currentRow == 1){
				//获得辅助工具栏选择按钮
				((JToggleButton) toolBar.getComponent(2)).setSelected(true);
				//获得画板，将其模式设为选择模式
				this.currentPanel.setTool(0);
			}
		}
		// In tab mode a right click shows a one-item menu whose action is handled by
		// TreeNodeEditListener.
		if(e.getButton()==MouseEvent.BUTTON3&&GeometryUtil.currentRow==1){
			JPopupMenu pop = new JPopupMenu();
			JMenuItem save = new JMenuItem("名称修改");
			pop.add(save);
			pop.show(tree, e.getX(), e.getY());
			save.addActionListener(new TreeNodeEditListener(this));
		}
		// Runs after every click: focus moves to the toggle button and the zoom button is pointed
		// at the current panel, so both must have been set.
		this.toggleButton.requestFocus();
		this.zoomButton.setHost(currentPanel);
	}

	public void mouseEntered(MouseEvent wevent) {
		
	}

	public void mouseExited(MouseEvent wevent) {
		
	}

	public void mousePressed(MouseEvent wevent) {
		
	}

	public void mouseReleased(MouseEvent wevent) {
		
	}
}
