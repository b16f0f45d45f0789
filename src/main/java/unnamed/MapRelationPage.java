/*
 * Shows either the main page of the data-map designer or the editor for one map relation, chosen
 * from the caption given to the constructor. For a relation page, createDesignPanel builds an
 * EntityEditor and calls loadRelation. That call fills the key, caption and bill-key fields and
 * the isNew flag, and then loads the field links into the editor's model. applyRelation later
 * replaces the model's links with those of another relation while keeping this page's own bills.
 * onActivate refreshes the editor's properties or clears the shared property panel.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

public final class MapRelationPage extends AbstractDesignPane {
    public String key;
    public String caption;
    public String srcBillKey;
    public String tgtBillKey;
    private String parentRelationKey;
    public boolean isNew = false;
    MapMetaRelation relation;
    MapMetaLinkedRelation linkedRelation;
    private String relationKey;
    private boolean mainPage = false;

    public MapRelationPage(String caption) {
        this.mode = 1;
        this.modeOrder = new int[]{1};
        if (caption.startsWith("#DM_MP#")) {
            this.mainPage = true;
        } else {
            this.mainPage = false;
            // Drops the first four characters without checking them, e.g. "#DM#R01" gives the
            // relation key "R01".
            this.relationKey = caption.substring("#DM#".length());
        }

        this.initPanel();
    }

    @Override
    public final void onActivate() {
        super.onActivate();
        // Only a relation editor has properties to show; for the main page the shared property
        // panel is cleared instead.
        if (this.designPanel.getDesignPane() instanceof EntityEditor) {
            ((EntityEditor) this.designPanel.getDesignPane()).refreshProperties();
        } else {
            PropertyPanelManager2 panelManager = PropertyPanelManager2.getInstance();
            panelManager.clear();
        }

    }

    @Override
    public final String getCaption() {
        // A relation page's caption is null until loadRelation has run.
        return this.mainPage ? "映射关系主页" : this.caption;
    }

    @Override
    public final boolean canSave() {
        IDesignPane editor = this.designPanel.getDesignPane();
        // Saving happens here as a side effect; the false result is returned in every case.
        editor.save();
        return false;
    }

    @Override
    public final BillBlurLayer createRunPanel() {
        return null;
    }

    @Override
    public final DesignPaneWrapper createDesignPanel() {
        IDesignPane editor;
        if (this.mainPage) {
            editor = new FormDesignPane();
        } else {
            EntityEditor relationEditor = new EntityEditor(this);
            editor = relationEditor;
            // loadRelation must run before the isNew check because it is what sets isNew.
            this.loadRelation(relationEditor.model, this.relationKey);
            if (this.isNew) {
                // A relation built from defaults is marked modified so that it is saved even if
                // the user changes nothing.
                relationEditor.setModify(true, false);
            }

            relationEditor.refreshProperties();
        }

        return new DesignPaneWrapper(editor);
    }

    public final void loadRelation(RelationCanvasModel model, String key) {
        this.relation = MapRelationHelper.getMapMetaData().getMapRelations().Item(key);
        if (this.relation == null) {
            // unknown relation: build a new one from the comma separated defaults
            String[] info = MapRelationHelper.defaultValue.split(",");
            // The defaults need at least four comma-separated parts, or indexing throws; e.g.
            // "K,Name,SRC,TGT,P" gives key K, caption Name, bills SRC and TGT and parent key P.
            this.key = info[0];
            this.caption = info[1];
            this.srcBillKey = info[2];
            this.tgtBillKey = info[3];
            if (info.length > 4) {
                // With only four parts, parentRelationKey keeps whatever value it held before this
                // call.
                this.parentRelationKey = info[4];
            }

            this.relation = new MapMetaRelation();
            this.relation.Key = this.key;
            this.relation.Caption = this.caption;
            this.linkedRelation = new MapMetaLinkedRelation(this.key, this.caption);
            this.relation.srcBillKey = this.srcBillKey;
            this.relation.tgtBillKey = this.tgtBillKey;
            this.linkedRelation.SrcBillKey = this.srcBillKey;
            this.linkedRelation.TgtBillKey = this.tgtBillKey;
            this.linkedRelation.ParentRelationKey = this.parentRelationKey;
            this.isNew = true;
        } else {
            // For a stored relation the bill keys come from its linked relation, not from the
            // relation object itself.
            this.key = this.relation.Key;
            this.caption = this.relation.Caption;
            this.linkedRelation = MapRelationHelper.getMapLinkedRelationByKey(this.key, true);
            this.srcBillKey = this.linkedRelation.SrcBillKey;
            this.tgtBillKey = this.linkedRelation.TgtBillKey;
            this.isNew = false;
        }

        // The model is emptied even when the check below stops any links from loading.
        model.clearAll();
        BillMetaTable srcTable = BillUIHelp.getBillMetaData().MetaTables.Item(this.srcBillKey);
        BillMetaTable tgtTable = BillUIHelp.getBillMetaData().MetaTables.Item(this.tgtBillKey);
        // Links are loaded only when neither bill table is a vest table; otherwise the model stays
        // empty.
        if (!srcTable.isVest() && !tgtTable.isVest()) {
            model.loadRelations(this.linkedRelation, this.srcBillKey, this.tgtBillKey, this.isNew);
        }

    }

    /**
     * Loads the field mappings of another relation into the model; this page keeps its own key,
     * caption and bills.
     */
    public final void applyRelation(RelationCanvasModel model, String key) {
        MapMetaLinkedRelation imported = MapRelationHelper.getMapLinkedRelationByKey(key, true);
        // An unknown key returns before clearing, so the current links stay in the model.
        if (imported == null) {
            return;
        }

        model.clearAll();
        // Passes false for the new flag because the imported links come from a stored relation.
        model.loadRelations(imported, this.srcBillKey, this.tgtBillKey, false);
    }

    @Override
    public final BaseValueItem createDescPanel() {
        return null;
    }

    @Override
    protected final void resetState() {
    }
}
