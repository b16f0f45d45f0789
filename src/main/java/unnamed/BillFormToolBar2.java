/*
 * Swing toolbar for a design pane's relation map, holding a refresh button, a relayout button, a
 * quick-search field with its button, and a read-only status field. The toolbar is the action
 * listener of every button, and actionPerformed tells them apart by the event source. Each action
 * works on host.canvas: refresh reloads it, search passes the field text to findNode, and relayout
 * re-places all root nodes. setStatusText is the only writer of the status field.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.core.App;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class BillFormToolBar2
    extends BaseDesignToolBar
    implements ActionListener
{
    /**
     * Pane whose canvas every toolbar action reads and changes; set once in the constructor.
     */
    FormDesignPane host;
    

    /** 刷新  */
    private JButton refreshButton;
    /** 重新布局 */
    private JButton relayoutButton;
    /** 搜索 */
    private JButton searchButton;
   
    /** 快速搜索文本框 */
    JTextField searchField;

    /**
     * Public so other code can read the status line, but it is not editable and only setStatusText
     * fills it.
     */
    public JTextField statusField;
    
    public BillFormToolBar2(FormDesignPane host) {
        super("normal", false);
        setFloatable(false);
        this.host = host;

        // The order of the add calls sets the left-to-right order on the toolbar: refresh,
        // relayout, separator, search field, search button, separator, status field.
        this.refreshButton = createButton("refresh.png", "刷新(R)", KeyEvent.VK_R);
        this.relayoutButton = createButton("link.png", "重新布局(L)", KeyEvent.VK_L);
        
        this.addSeparator();        
        this.searchField = new JTextField();
        this.searchField.setPreferredSize(new Dimension(200, 25));
        this.searchField.setMaximumSize(new Dimension(200, 25));
        // Key presses in the search field go to EnterKeySubmitAdapter, which is given this
        // toolbar.
        this.searchField.addKeyListener(new EnterKeySubmitAdapter(this));
        this.add(searchField);
        // Empty text leaves only the icon on the search button; Alt+F is its mnemonic.
        this.searchButton = createButton("search_16.png", "", KeyEvent.VK_F);
        
        this.addSeparator();
        statusField = new JTextField();
        statusField.setEditable(false);
        this.add(statusField);
    }
    
  
    /**
     * The untranslated caption becomes the button text and its translation becomes the tooltip.
     * The button is added to the toolbar and wired to this listener here, so callers only keep the
     * returned reference.
     */
    private JButton createButton(String imageFile, String toolTip, int key) {
        JButton button = new JButton();
        button.setText(toolTip);
        button.setMnemonic(key);
        button.setToolTipText(App.translate(toolTip));
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        button.setIconTextGap(0);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setIcon(loadIcon(imageFile));
        button.addActionListener(this);
        button.setOpaque(false);
        this.add(button);
        return button;
    }

    
    private static ImageIcon loadIcon(String imageFile) {
        ImageIcon icon = null;

        // An empty file name gives a null icon, and the button then shows only its text.
        if (imageFile.length() == 0) {
            return null;
        }

        try {
            icon = new ImageIcon(ResourceUtil.getImage(imageFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return icon;
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.relayoutButton) {
        	
			RelationMapPanel canvas = this.host.canvas;
			// Resets the layout origin to x 40, y 20 and empties placedNodes, so every node can be
			// placed again from scratch.
			canvas.scrollX = 40;
			canvas.canvasHeight = 20;
			canvas.placedNodes = new ArrayList<TableNode>();
			Object[] nodes = canvas.nodesByKey.values().toArray();
			for(int i = 0; i < nodes.length; i++){
				TableNode md = (TableNode)nodes[i];
				// A root is a node with at least one child and no linked entries that is not
				// placed yet. It goes at the current scrollX and canvasHeight, and layoutFrom then
				// lays out the nodes reachable from it.
				if ((md.children.size() > 0) && (md.linked.size() == 0) && !canvas.placedNodes.contains(md)) {
					md.x3 = canvas.scrollX;
					md.y3 = canvas.canvasHeight;
					canvas.placedNodes.add(md);
					canvas.layoutFrom(md);
				}
			}
			canvas.repaint();
			
        } else if (e.getSource() == searchButton) {
        	this.host.canvas.findNode(this.searchField.getText());
        } else if (e.getSource() == refreshButton) {
        	this.host.canvas.reload();
        }
    }
    
    /**
     * @param caption 显示的字符串
     */
    public final void setStatusText(int iType, String caption, String key) {
		String s = "";
		// Type 0 labels a bill and type 1 a mapping; any other type leaves the status unchanged.
		// Example: setStatusText(0, "Order", "SO") shows "单据:  Order [SO]".
		switch (iType) {
			case 0:
				s = "单据:  " + caption + " [" + key + "]";
				this.statusField.setText(s);
				break;
			case 1:
				s = "映射关系:  " + caption + " [" + key + "]";
				this.statusField.setText(s);
				break;
		}
	}
    
}
