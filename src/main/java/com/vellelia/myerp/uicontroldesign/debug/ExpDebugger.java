/*
 * Shows an expression's parse tree in a Swing tree table, one row per parse node, with a 16-pixel
 * check column and a value column. showStep and setNodeValue both call buildTree first, which
 * parses the text and rebuilds the rows only when a different Expression object arrives. They then
 * scan the flat list of rows, comparing node paths. One instance is created eagerly and shared
 * through getInstance, and reset clears the cached expression so the next call rebuilds.
 */
package com.vellelia.myerp.uicontroldesign.debug;

import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.SimpleNode;
import com.vellelia.myerp.exp.debug.Expression;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import unnamed.BooleanIconRenderer;
import unnamed.DebuggerLayoutManager;
import unnamed.ExpDebugTableModel;
import unnamed.ExpressionTextVisitor;
import unnamed.AbstractDesignChildPane;
import unnamed.ExprNodeItem;
import unnamed.RenderedTable;
import unnamed.ScrollPaneTab;
import unnamed.TreeTableModel;

public class ExpDebugger extends JPanel {
	
	private Expression expression;
	public JScrollPane scrollPane;
	private TreeTableModel tableModel;
	private ExprNodeItem rootNode;
	/**
	 * Filled in pre-order by addNode and replaced on every rebuild; it stays null until the first
	 * buildTree.
	 */
	private ArrayList nodes = null;   //包含表达式树中所有的ExprNodeItem
	/**
	 * The constructor is private, so this eagerly built object is the only one.
	 */
	private static ExpDebugger instance = new ExpDebugger();
	private AbstractDesignChildPane debugAction;

    /**
     * Checks only the rows whose node path equals nodePath and unchecks every other row, so at
     * most the matching step shows as current.
     */
    public void showStep(Expression e, String nodePath)throws Throwable{
		buildTree(e);
        Iterator i$ = nodes.iterator();
		while(i$.hasNext()) {
			ExprNodeItem item = (ExprNodeItem)i$.next();
			item.setChecked(Expression.getNodePath(item.node).equals(nodePath));	
		}
	}
	
	/**
	 * Every row with a matching path gets the value; rows that match nothing keep what they had.
	 */
	public final void setNodeValue(Expression e, String nodePath, Object value){
		buildTree(e);
        Iterator i$ = nodes.iterator();
		while(i$.hasNext()) {
			ExprNodeItem item = (ExprNodeItem)i$.next();
			if(Expression.getNodePath(item.node).equals(nodePath)) {
				item.setValue(value);
			}
		}	
	}
	
	public final void reset(){
		// Clearing this makes the next buildTree reparse, even if the same Expression object is
		// passed again.
		expression = null;
		rootNode = new ExprNodeItem("", null, "");
		tableModel.setRoot(rootNode);
		repaint();		
	}

	
	private ExpDebugger() {
		tableModel = new ExpDebugTableModel(this, false, 1, new String[] {
			"", "表达式", "值"
		});
		JTable table = new RenderedTable(tableModel);
		table.setDefaultRenderer(BooleanIconRenderer.class, new BooleanIconRenderer());
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setResizable(false);
		column.setMaxWidth(16);
		column.setMinWidth(16);
		column.setWidth(16);
		scrollPane = new JScrollPane(table);
		add(scrollPane);
		this.setLayout(new DebuggerLayoutManager(this));
	}
	
    private void buildTree(Expression e) {
    	try {
	    	// This is a reference comparison, so passing the same object keeps the existing rows
	    	// and any values already set on them.
	    	if(expression != e) {
		        expression = e;
				nodes = new ArrayList();
				Node node = Exp.getParseNode(e.text);
		    	rootNode = new ExprNodeItem("", null, ""); 
		        addNode( rootNode, (SimpleNode)node );
		        
		        tableModel.setRoot( rootNode );
	    	}
    	} catch (Throwable t) {
    		// Rethrows checked parse errors unchanged, without declaring them.
    		throw sneakyThrow(t);
    	}
    }
	
    private void addNode( ExprNodeItem parent, SimpleNode node )
    {
		String nodePath=null;
        StringBuffer sbuf = new StringBuffer();        
        String label = node.jjtAccept(new ExpressionTextVisitor(), sbuf).toString();    
        nodePath = Expression.getNodePath(node);        
        // Takes the node's value from the expression's varValues, keyed by node path, and uses an
        // empty string when none is recorded.
        Object value = expression.varValues.containsKey(nodePath) ? expression.varValues.get(nodePath) : "";        
        ExprNodeItem item = new ExprNodeItem(label, node, value);

        if( parent == null ){
        	rootNode = item;
        } else {
        	parent.addChild( item );
        }
        
        nodes.add(item);
        
        // Depth-first recursion over the children in order, which gives the pre-order of nodes.
        for( int i = 0, len = node.jjtGetNumChildren(); i < len; ++i ){
        	addNode( item, (SimpleNode)node.jjtGetChild(i));
        }        
    }
    
	public static ExpDebugger getInstance() {
		return instance;
	}

    public final AbstractDesignChildPane getDebugAction() {
    	// Built lazily on the first call and reused afterwards.
    	if (debugAction == null) {
			debugAction =  new ScrollPaneTab(this, "调试表达式", "debug_exc.gif");
    	}
		return debugAction;
    }

    /** 将异常原样抛出，无需声明受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    	// The cast to a type parameter is erased, so any Throwable is thrown as is; the return
    	// type only lets callers write throw.
    	throw (T) t;
    }
}
