/*
 * Shows the entries of a configuration enumerator in a two-column grid of path and description
 * under a fixed header row, with a toolbar above it. The constructor stores the enumerator and
 * action listener before building the UI, because building reads the entries at once. Grid row r
 * holds enumerator entry r-1, and getSelectedEntry depends on that offset. Adding a folder appends
 * the entry to the enumerator and a new row to the grid, while the design buttons pass numeric
 * command codes to the listener instead of acting here.
 */
package com.vellelia.myerp.billdesignapp;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.designer.IPaneActionListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * 配置列表面板
 */
public class BillDesignConfigListPane extends FreeLayoutPanel
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Supplies the rows when the grid is built, receives entries from addConfig, and is indexed by
     * getSelectedEntry.
     */
    private IConfigEnumerator  _enumerator      = null;
    /**
     * Receives the command codes fired by the design buttons in initCommand.
     */
    private IPaneActionListener _listener        = null;
    
    
    public BillDesignConfigListPane(IConfigEnumerator enumerator, IPaneActionListener listener)
    {
    	_enumerator = enumerator;
        _listener     = listener;
        
        // Runs only after both fields are set, because initConfigList reads _enumerator during
        // construction and the button handlers use _listener.
        __init();
    }
    
    
    /**
     * Row 0 is the header set up in initConfigList, so data rows start at 1.
     */
    private BillFormGrid2 configList = null;
    private JToolBar toolBar      = null;
    
    private static final int PATH_COLUMN = 0;
    private static final int DESCRIPTION_COLUMN = 1;
    
    /**
     * Builds a 400px-wide column of three rows: the toolbar, the list area and a tail holding an
     * "ok" button. toolBar must exist before initCommand fills it, and initConfigList must run
     * before configList is asked for its host component, since the field is null until then.
     */
    private void __init()
    {
        JPanel rootPanel = new JPanel();
        add(rootPanel);
        
        // Rows are the toolbar at its preferred height, a fixed 300px list area, then the tail at
        // preferred height.
        FormLayout rootLayout = new FormLayout("fill:400px:none", "fill:pref:none,fill:300px:none,fill:pref:none");
        rootPanel.setLayout(rootLayout);
        
        toolBar = new JToolBar();
        initCommand();
        rootPanel.add(toolBar, new CellConstraints(1, 1, 1, 1));
        
        JPanel configListPane = new JPanel();
        // A Swing component has one parent at a time, so adding configListPane to rootPanel below
        // moves it there. The same holds for panelTail, which ends in rootPanel's third row.
        add(configListPane);
        
        initConfigList();
        
        FormLayout layout = new FormLayout("fill:400px:none", "fill:200px:none,fill:pref:none");
        configListPane.setLayout(layout);
        configListPane.add(configList.toHostComponent(), new CellConstraints(1, 1, 1, 1));
        
        JPanel panelTail = new JPanel();
        FormLayout layoutTail = new FormLayout("fill:pref:none,fill:pref:none", "fill:pref:none");
        panelTail.setLayout(layoutTail);
        panelTail.add(new JButton("ok"), new CellConstraints(1,1,1,1));
        
        configListPane.add(panelTail, new CellConstraints(1, 2, 1, 1));
        rootPanel.add(configListPane, new CellConstraints(1, 2, 1, 1));
        rootPanel.add(panelTail, new CellConstraints(1, 3, 1, 1));
        
        setInnerPane(rootPanel);
    }
    
    /**
     * Does nothing when the chooser is cancelled (null) or yields an empty path. Otherwise the
     * entry gets the fixed description text "描述", the same text used as the column header.
     */
    private void addConfig()
    {
    	String folderPath = getSelectedFolderPath();
    	if (folderPath != null && (!folderPath.isEmpty())) {
    		if (checkFolder(folderPath)) {
    			ConfigEntry entry = new ConfigEntry(folderPath, "描述");
    			_enumerator.addEntry(entry);
    			
    			// The returned index is where both cells are written, so the values go into the
    			// row just inserted.
    			int newRowIndex = configList.insertRow(-1, true);
    			
    			BillFormTableModel2 model = configList.getModel();
    			model.setValueAt(entry.path, newRowIndex, PATH_COLUMN );
    			model.setValueAt(entry.description, newRowIndex, DESCRIPTION_COLUMN);
    			// Redrawn once after both cells are set, so the new row shows with both values.
    			configList.redraw();
    		} else {
    			JOptionPane.showMessageDialog(this, "" + folderPath + "不是一个有效的配置路径!");
    		}
    	}
    }
        
    private boolean checkFolder(String path) {
		return true;
	}
    
	/**
	 * Returns the absolute path of the chosen directory, or null if the dialog ends with anything
	 * but approval, such as cancel.
	 */
	private String getSelectedFolderPath() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = fc.showOpenDialog( this );
		if( result == JFileChooser.APPROVE_OPTION )
		{
			File file = fc.getSelectedFile();
			String path = file.getAbsolutePath();
			return path;
		}
		return null;
	}
	
	private void removeConfig() {
		
	}
    
    /**
     * Each button's listener only forwards to a method or to _listener. The command codes do not
     * follow button order: "单据设计" fires 0, "下推设计" 3, "迁移设计" 4, "菜单设计" 1 and "配置管理" 2.
     */
    private void initCommand()
    {
        JButton btn = null;
        
        btn = new JButton( "增加配置" );
        btn.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
            	addConfig();
            }
        } );
        toolBar.add( btn );
        
        // The remove button is created but not placed on the toolbar
        btn = new JButton( "移除配置" );
        btn.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
            	removeConfig();
            }
        } );
        
        btn = new JButton( "单据设计" );
        btn.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                _listener.firePanelCommand( 0 );
            }
        } );
        toolBar.add( btn );
        
        btn = new JButton( "下推设计" );
        btn.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                _listener.firePanelCommand( 3 );
            }
        } );
        toolBar.add( btn );
        
        btn = new JButton( "迁移设计" );
        btn.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                _listener.firePanelCommand( 4 );
            }
        } );
        toolBar.add( btn );
        
        btn = new JButton( "菜单设计" );
        btn.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                _listener.firePanelCommand( 1 );
            }
        } );
        toolBar.add( btn );
        
        btn = new JButton( "配置管理" );
        btn.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                _listener.firePanelCommand( 2 );
            }
        } );
        toolBar.add( btn );
         
    }
    
    /**
     * Creates a grid with one fixed header row and two label columns, labels the header, then adds
     * one row per enumerator entry.
     */
    private void initConfigList()
    {
        BillFormTableModel2 model = null;
        ControlGrid2 grid2 = null;

        grid2 = new NAControlGrid2(null, null, null, null);
        
        model = grid2.getGrid().getModel() ;
        
        // This first row becomes the fixed header once setFixedRowCount(1) is applied below.
        model.insertRow( -1, true );
        
        BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
        // One column-info object is inserted twice, giving two label-type columns with empty keys.
        model.insertColumn(-1, colInfo);
        model.insertColumn(-1, colInfo);
        
        model.setFixedRowCount( 1 );
		model.setFixedColumnCount( 0 );
        
        configList = grid2.getGrid();
        
        // The path column is 200px wide and the description column 100px.
        configList.setColumnWidth( 0, 200, false );
        configList.setColumnWidth( 1, 100, false );
      
        configList.setCellValue( 0, 0, "路径" );
        configList.setCellValue( 0, 1, "描述" );
        
        configList.setSelectMode( 1 );
        configList.setSpreadInfo( true, true );
        configList.setEnableEnterTraversal( false );
        configList.setAlterColor( false );
        configList.setFixedAreaHeadEnabled( false);
        
        int entryCount = _enumerator.getEntryCount();
        ConfigEntry entry = null;
        
        int newRowIndex = -1;
        // getSelectedEntry expects entry i in grid row i+1. With three entries, that means rows 1,
        // 2 and 3.
        for (int i = 0; i < entryCount; i++) {
        	entry = _enumerator.getEntry(i);
        	
        	newRowIndex = model.insertRow(-1, true);
        	model.setValueAt(entry.path, newRowIndex, 0);
        	model.setValueAt(entry.description, newRowIndex, 1);
        }
        // With no entries nothing is selected. Otherwise the first data row (row 1, entry 0) is
        // selected.
        if (entryCount > 0) {
        	configList.setSelectedRow(1);
        }
    }
    
	/**
	 * Maps the selected grid row back to an enumerator index by subtracting the header row, so row
	 * 2 gives entry 1. A selected row of 0 or less yields null.
	 */
	public ConfigEntry getSelectedEntry() {
		int rowIndex =  configList.getSelectedRow();	
		ConfigEntry entry = null;
		// Row 0 is the header row
		if (rowIndex > 0) {
			entry = _enumerator.getEntry(rowIndex - 1);
		}
		return entry;
	}
    
}
