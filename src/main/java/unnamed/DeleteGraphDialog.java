/*
 * Modal confirmation dialog for deleting the graph selected in a GraphTreePanel's tree; the graph
 * is identified throughout by the selected node's text. The constructor counts the relation rows
 * that name that graph as parent and picks a message. On OK, actionPerformed deletes the graph's
 * rows from the relation, list, discreteness and polygon tables, recursing through deleteChildren
 * when child graphs exist. It then drops matching open diagrams and tabs, reloads the tree and
 * reselects the parent. The tree's selection must not change between construction and OK, because
 * every step reads it again.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public final class DeleteGraphDialog extends JDialog implements ActionListener {

    private GraphTreePanel treePanel;
	private JButton okButton = new JButton("确认");
	private JButton cancelButton = new JButton("取消");
	private JLabel messageLabel = new JLabel();
	private JScrollPane scrollPane;
	/**
	 * Number of PLAN_GRAPHRELATE rows whose parent is the selected graph; zero chooses the simpler
	 * delete path on OK.
	 */
	private int childCount = 0;
	
	public DeleteGraphDialog(Window owner, JScrollPane graphScrollPane, GraphTreePanel graphTreePanel) {
		super(owner);
		this.setModal(true);//设置为模式窗口
		scrollPane = graphScrollPane;
		treePanel = graphTreePanel;
		this.setTitle("删除");
		this.setResizable(false);
    	Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the 300x150 window; on a 1920x1080 screen it sits at (810, 465). The layout is
		// null, so every component is given absolute bounds.
		this.setBounds(size.width/2 - 150, size.height/2 - 75, 300, 150);
		this.setLayout(null);
		this.add(messageLabel);
		
		try {
			// Reads every relation row and compares parent names in Java, so repeated rows for the
			// same pair are each counted.
			String headSql = "select parentname from PLAN_GRAPHRELATE";
			BKRowSet rowSet = BillMidLib.MBillContext_DBQuery(headSql, GeometryUtil.env);
			rowSet.bkFirst();
			while(rowSet.bkIsAfterLast()==false){
				String parentName = rowSet.bkGetString("parentname");
				if(parentName.equals(treePanel.getGraphTree().getLastSelectedPathComponent().toString())){
				    childCount = childCount + 1;
				}
				rowSet.bkNext();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The root takes precedence: it shows the cannot-delete message whatever childCount is,
		// and OK then only hides the dialog.
		if(treePanel.getGraphTree().getLastSelectedPathComponent().toString().equals(treePanel.getRootNode().toString())){
			messageLabel.setText("根节点不可删除！");
		} else {
			if(childCount==0){
				messageLabel.setText("确认删除图“"+treePanel.getGraphTree().getLastSelectedPathComponent().toString()+"”？");
			} else {
				messageLabel.setText("此图有关联子图，确定删除此图及关联子图？");
			}
		}
		messageLabel.setHorizontalAlignment(JLabel.CENTER);
		messageLabel.setBounds(0, 0, 300, 70);
		
		this.add(okButton);
		okButton.setBounds(65, 75, 65, 25);
		okButton.addActionListener(this);
		this.add(cancelButton);
		cancelButton.setBounds(160, 75, 65, 25);
		cancelButton.addActionListener(this);
	}

	@Override
	public final void actionPerformed(ActionEvent e){
		if(e.getSource()==okButton){
			if(treePanel.getGraphTree().getLastSelectedPathComponent().toString().equals(treePanel.getRootNode().toString())){
				
				this.setVisible(false);
			} else {
			    String parent = "";
			    // Runs before any delete because the relation rows read here are removed further
			    // down; if several rows match, the last one read wins, and if none match, parent
			    // stays empty.
			    try {
				    String headSql = "select parentname from PLAN_GRAPHRELATE where childname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())
				    +"'";
				    BKRowSet rowSet = BillMidLib.MBillContext_DBQuery(headSql, GeometryUtil.env);
				    rowSet.bkFirst();
				    while(rowSet.bkIsAfterLast()==false){
				        parent = rowSet.bkGetString("parentname");
				        rowSet.bkNext();
                    }
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			    // With no children, only the relation row that names this graph as child is
			    // removed, together with the graph's list, discreteness and polygon rows.
			    if(childCount==0){
			    	String sql = "delete  from PLAN_GRAPHRELATE  where childname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())+"'";
				    BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);
				    String sql2 = "delete  from PLAN_GRAPHLIST  where gname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())+"'";
				    BillMidLib.MBillContext_DBQuery(sql2, GeometryUtil.env);
				    String sql3 = "delete  from PLAN_DISCRETENESS  where ofgraphname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())+"'";
				    BillMidLib.MBillContext_DBQuery(sql3, GeometryUtil.env);
				    String sql4 = "delete  from PLAN_POLYGONS  where ofgraphname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())+"'";
				    BillMidLib.MBillContext_DBQuery(sql4, GeometryUtil.env);
				    this.setVisible(false);
			    } else {
			    	// Descendants are deleted first; the relation delete that follows also clears
			    	// the rows with this graph as parent, which deleteChildren leaves to its
			    	// caller.
			    	deleteChildren(treePanel.getGraphTree().getLastSelectedPathComponent().toString());
			    	String sql = "delete from PLAN_GRAPHRELATE where childname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())
			    	+"' or parentname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())+"'";
				    BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);
				    String sql2 = "delete from PLAN_GRAPHLIST where gname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())+"'";
				    BillMidLib.MBillContext_DBQuery(sql2, GeometryUtil.env);
				    String sql3 = "delete from PLAN_DISCRETENESS where ofgraphname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())+"'";
				    BillMidLib.MBillContext_DBQuery(sql3, GeometryUtil.env);
				    String sql4 = "delete  from PLAN_POLYGONS  where ofgraphname='"+escapeSql(treePanel.getGraphTree().getLastSelectedPathComponent().toString())+"'";
				    BillMidLib.MBillContext_DBQuery(sql4, GeometryUtil.env);
				    this.setVisible(false);
			    }
			    System.out.println(treePanel.getGraphTree().getLastSelectedPathComponent().toString()+"删除成功！");
			    
			    // Open diagrams and tabs are matched against the name read from the current
			    // selection, so this cleanup must come before reloadTree.
			    for(int i=0; i<treePanel.getDiagramList().size(); i++){
			    	PlanDiagramPanel diagramTemp = (PlanDiagramPanel)treePanel.getDiagramList().get(i);
				    if(diagramTemp.graphName.equals(treePanel.getGraphTree().getLastSelectedPathComponent().toString())){
				    	treePanel.getDiagramList().remove(i);
				    }
				}
				
			    for(int i=0; i<treePanel.getTabbedPane().getTabCount(); i++){
				    if(treePanel.getTabbedPane().getTitleAt(i).equals(treePanel.getGraphTree().getLastSelectedPathComponent().toString())){
					    treePanel.getTabbedPane().removeTabAt(i);
				    }
				}
			    
	            treePanel.reloadTree();
			    scrollPane.setViewportView(treePanel.getGraphTree());
			    // The parent is reselected unless its stored name is 无; an empty name from the
			    // lookup above is still passed on.
			    if(!parent.equalsIgnoreCase("无")){
			        treePanel.selectGraph(parent);
			    }
				
			}
		}
		// Cancel only hides the dialog and touches no rows.
		if(e.getSource()==cancelButton){
			this.setVisible(false);
		}
	}
	
	/**
	 * Depth-first: for each child of the given name, the method first recurses, then deletes that
	 * child's outgoing relation rows and its list, discreteness and polygon rows, and closes its
	 * diagrams and tabs. For A→B→C, C's rows go first, then B→C and B's rows, while the A→B row is
	 * left to the caller. A query failure is printed and ends the walk at that level.
	 */
	private void deleteChildren(String partentName){
		try {
		    Vector childNameVector = new Vector();
			String headSql = "select childname from PLAN_GRAPHRELATE where parentname='"+escapeSql(partentName)+"'";
			BKRowSet rowSet = BillMidLib.MBillContext_DBQuery(headSql, GeometryUtil.env);
			rowSet.bkFirst();
			while(rowSet.bkIsAfterLast()==false){
				childNameVector.add(rowSet.bkGetString("childname"));
				rowSet.bkNext();
			}
			if(childNameVector.size()==0){
				return;
			}
			for(int i=0; i<childNameVector.size(); i++){
				deleteChildren((String)childNameVector.get(i));
				String sql = "delete from PLAN_GRAPHRELATE where parentname='"+escapeSql((String)childNameVector.get(i))+"'";
				BillMidLib.MBillContext_DBQuery(sql, GeometryUtil.env);
				String sql2 = "delete  from PLAN_GRAPHLIST  where gname='"+escapeSql((String)childNameVector.get(i))+"'";
				BillMidLib.MBillContext_DBQuery(sql2, GeometryUtil.env);
				String sql3 = "delete  from PLAN_DISCRETENESS  where ofgraphname='"+escapeSql((String)childNameVector.get(i))+"'";
				BillMidLib.MBillContext_DBQuery(sql3, GeometryUtil.env);
				String sql4 = "delete  from PLAN_POLYGONS  where ofgraphname='"+escapeSql((String)childNameVector.get(i))+"'";
				BillMidLib.MBillContext_DBQuery(sql4, GeometryUtil.env);
				System.out.println(childNameVector.get(i)+"删除成功！");
				
				for(int j=0; j<treePanel.getDiagramList().size(); j++){
				    PlanDiagramPanel diagramTemp = (PlanDiagramPanel)treePanel.getDiagramList().get(j);
					if(diagramTemp.graphName.equals(childNameVector.get(i))){
						treePanel.getDiagramList().remove(j);
					}
				}
				
				for(int j=0; j<treePanel.getTabbedPane().getTabCount(); j++){
					if(treePanel.getTabbedPane().getTitleAt(j).equals(childNameVector.get(i))){
						treePanel.getTabbedPane().removeTabAt(j);
					}
				}
				
			}  
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// doubles single quotes so a name stays inside its SQL string literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
		
}
