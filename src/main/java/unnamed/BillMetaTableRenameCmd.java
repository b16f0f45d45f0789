/*
 * Undoable command that renames a bill table and changes its type and source in the wrapped
 * metadata, keeping the designer graph in step. doCmd snapshots the current values into oldState,
 * then writes newState into both the BillMetaTable and its linked table and relabels the graph
 * node. undoCmd writes that snapshot back the same way. The metadata table and graph node are
 * always looked up by the tableKey passed at construction, not by the new key, so doCmd must run
 * before undoCmd.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.WrapperMetaData;

public final class BillMetaTableRenameCmd implements IBaseCmd{
    
    private GraphScrollPane2 billEditor = null;
    
    private String tableKey = null;
    
    private WrapperMetaData wrapperMetaData = null;
    

    private TableMetaInfo newState = null;

 
    private TableMetaInfo oldState = null;
    

    /**
     * newState holds the target key, caption, type and source; the snapshot for undo is taken
     * later, inside doCmd.
     */
    public BillMetaTableRenameCmd(WrapperMetaData wrapperMetaData, TableMetaInfo newState, GraphScrollPane2 billEditor, String tableKey){
       
        this.wrapperMetaData = wrapperMetaData;
        
        this.newState = newState;
        
        this.billEditor = billEditor;
        
        this.tableKey = tableKey;
    }
    


    @Override
    public final boolean doCmd() {
        BillMetaTable metaTable = this.wrapperMetaData.getMetaTable(this.tableKey);
        BillMetaLinkedTable linkedTable = metaTable.getLinkedTable();
        
        // The snapshot is taken on each doCmd, so a redo after an undo captures the values undo
        // just restored.
        this.oldState = new TableMetaInfo();
        oldState.tableKey = linkedTable.Key;
        oldState.tableCaption = metaTable.Caption;
        oldState.tableType = metaTable.TableType;
        // Granularity is stored as tableSource and written back to Granularity on undo, keeping
        // the two sides symmetric.
        oldState.tableSource = linkedTable.Granularity;
        
        metaTable.Caption = newState.tableCaption;
        metaTable.TableType = newState.tableType;
        
        linkedTable.Key = newState.tableKey;
        linkedTable.Caption = newState.tableCaption;
        linkedTable.TableType = newState.tableType;
        linkedTable.Granularity = newState.tableSource;
        
        // The node is found by the original tableKey even though linkedTable.Key may now differ,
        // so the graph key never changes.
        RoundedBoxNode rm = this.billEditor.getGraphModel().getNode(this.tableKey);
        rm.setLabel(newState.tableCaption);
        this.billEditor.repaint(); 
        return true;
    }

    @Override
    public final boolean undoCmd() {
        // Reads oldState set by doCmd; calling undoCmd before doCmd throws a NullPointerException
        // here.
        BillMetaTable metaTable = this.wrapperMetaData.getMetaTable(this.tableKey);
        // Unlike doCmd, the linked table is obtained through reLinkedTableEx with the design
        // resource resolver before the old values are written to it.
        BillMetaLinkedTable linkedTable = metaTable.reLinkedTableEx(BillDesignSetting.getResourceResolver());
        metaTable.Caption = oldState.tableCaption;
        metaTable.TableType = oldState.tableType;
        
        linkedTable.Key = oldState.tableKey;
        linkedTable.Caption = oldState.tableCaption;
        linkedTable.TableType = oldState.tableType;
        linkedTable.Granularity = oldState.tableSource;
        
        RoundedBoxNode rm = this.billEditor.getGraphModel().getNode(this.tableKey);
        rm.setLabel(oldState.tableCaption);
        this.billEditor.repaint();
        return true;
    }
}
