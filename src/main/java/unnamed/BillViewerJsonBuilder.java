/*
 * Turns the live state of a bill viewer into one JSON object for the browser front end, and turns
 * two such objects into a diff that holds only what changed. billViewer2Json fills the header
 * keys, toolbar, drop lists and values, and builds panels before head controls and grids, because
 * panel building fills the shared panelVisibleModel that each grid's hidden flag reads. getDiff
 * compares a new object with the one stored on the viewer, stores the new one, and resends values
 * for forced keys. Protected hooks return null, true or the model's own answer here, so a subclass
 * can replace column, row, cell or value models.
 */
package unnamed;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitCommonCombobox;
import com.vellelia.myerp.billform.intf.IUnitEditorPane;
import com.vellelia.myerp.billform.intf.IUnitText;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billform.type.IUnitMultiText;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billform.type.UnitDataPicture;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billform.type.UnitMultiDict;
import com.vellelia.myerp.billform.type.UnitNumText;
import com.vellelia.myerp.billform.type.UnitPictureButton;
import com.vellelia.myerp.billform.type.UnitText;
import com.vellelia.myerp.billform.type.UnitTextButton;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTimerTasks;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIIconHelper;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IDropDownButton;
import com.vellelia.myerp.billui.IUIOptButton;
import com.vellelia.myerp.billui.IUIOptComponent;
import com.vellelia.myerp.billui.IUIOptToggleButton;
import com.vellelia.myerp.billui.canvas.UnitDataRelation;
import com.vellelia.myerp.billui.container.IBillContainer;
import com.vellelia.myerp.billui.container.IUnitBillContainer;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StopWatch;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.TripleDES;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IWebComponent;
import com.vellelia.myerp.common.intf.IWebComponentFactory;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.NodeType;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.billui.IBillViewer2JsonImpl;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.util.MAPCompUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * IBillViewer2JsonImpl的默认实现:
 * 把BillViewer转换成前台使用的JSON, 并计算前后两次JSON之间的差异.
 */
public class BillViewerJsonBuilder implements IBillViewer2JsonImpl
{
    /**
     * Creates a web component for a control type name. When create returns one, its render result
     * replaces the metadata xtype for panels, head controls and grids, and it may also write its
     * own keys into the JSON object it is given.
     */
    private IWebComponentFactory webComponentFactory;

    /**
     * Produces the file reference for picture data. When it is null, getDisplayCaption and
     * getCellCaption write the image bytes to disk themselves and cache the resulting name on the
     * picture data.
     */
    private IAttachmentMgr attachmentMgr;

    /**
     * Used only when useTabOrder returns true, to reorder each leaf panel's control array before
     * it is stored in headControlModel. It is static, so every builder shares the one instance.
     */
    private static final Comparator tabIndexComparator = new TabIndexComparator();

    /**
     * Both collaborators come from the shared Factories: the attachment manager is created with a
     * null argument and the component factory with a RightModulesFactory, so custom rendering is
     * set at construction and can't be changed per call.
     */
    public BillViewerJsonBuilder()
    {
        this.attachmentMgr = com.vellelia.myerp.common.intf.Factories.createAttachmentMgr(null);
        this.webComponentFactory = com.vellelia.myerp.common.intf.Factories.createWebComponentFactory(new RightModulesFactory());
    }
    
    /**
     * addRowValues joins hidden-column values with ':'. getCellValueText therefore swaps any ':'
     * inside a hidden cell's value for this one-character string, so the separator stays
     * unambiguous. For example, hidden values "a:b" and "c" are sent as "a" + replacement + "b:c".
     */
    private Character colonReplacementChar = (char)0x007f;
    private String colonReplacement = colonReplacementChar.toString();
    
    /**
     * A shared placeholder that diffGridModels appends for grids that are not shown on one side.
     * It is a single static instance, so any change made to it would appear in every later diff.
     */
    private static final JSONObject emptyJson = new JSONObject();

    /**
     * Builds the full JSON for one viewer, or returns null when the viewer has no BillForm.
     * Sections are timed one after another, and each Throwable, checked or not, is passed out
     * unchanged through rethrow.
     */
    @Override
    public JSONObject billViewer2Json(IContext aCtx, IBillViewer aBillViewer)
    {
        try
        {
            // These casts require the concrete MBillContext and BillViewer types. Any other
            // implementation fails with a ClassCastException, which the catch block rethrows as
            // is.
            MBillContext ctx = (MBillContext)aCtx;
            BillViewer viewer = (BillViewer)aBillViewer;
            BillForm billForm = viewer.BFUI();
            
            if (billForm == null) {
                return null;
            }
            // timingWatch spans the whole build. timingWatch2 is stopped with a section label and
            // then restarted with begin(), so each stop reports the time of one section only.
            StopWatch timingWatch = new StopWatch(true, true);
            StopWatch timingWatch2 = new StopWatch(true, true);        
            JSONObject jsonObj = new JSONObject();

            IBillFormPanel mainPanel = billForm.getPanelContainer().getMainPanel();
            BillMetaLinkedTable table = viewer.getMetaTable();
            BillMetaUIPanel mainPanelMeta = table.Panel;
            
            BillUIForm uiForm = viewer.getBillUIForm();
                   
            // The viewer's own id and the ids of any parent and child viewers let the front end
            // link the windows that belong together. The parent and child keys are left out when
            // there is none.
            jsonObj.put("__viewID", viewer.getViewID());
            if (viewer.getBillParent() != null) {
                jsonObj.put("parentViewID", viewer.getBillParent().getViewID());
            }
            if (viewer.getBillChild() != null) {
                jsonObj.put("childViewID", viewer.getBillChild().getViewID());
            }
            // The caption goes through App.t with the viewer's environment and then through
            // translateWithDog, which may append a suffix. diffJson compares this string to decide
            // whether to resend the title.
            jsonObj.put("__title", translateWithDog(ctx, App.t(uiForm.getCaption(), aBillViewer.getEnv())));
            jsonObj.put("__currentCtlKey", billForm.getCurrentCtlKey());
            // billID is written only when it is positive, so a bill id of 0 or less leaves the key
            // out entirely.
            if (aBillViewer.getBillDoc().getBillID() > 0)
            {
                jsonObj.put("billID", aBillViewer.getBillDoc().getBillID());
            }
            jsonObj.put("tableType", aBillViewer.getMetaTable().TableType.toString());      // 表类型
            jsonObj.put("metaKey", viewer.getMetaKey());                                        // Bill的MetaKey
            jsonObj.put("timerTasks", buildTimerTasks(viewer));
            jsonObj.put("layoutType", table.LayoutType);
            boolean isWindow = viewer.isMbModal();
            boolean ShowInnerParent = viewer.isMbShowInnerParent();
            // LOGIN_CONFIG is searched for the lowercased metaKey wrapped in '|' on both sides, so
            // only a whole entry matches: "|login|" does not match inside "|mylogin|". A matching
            // form is never a window and is flagged iscenter.
            if (DataConstant.LOGIN_CONFIG.indexOf("|" + viewer.getMetaKey().toLowerCase() + "|") >= 0)
            {
                isWindow = false;
                jsonObj.put("iscenter", true);
            }
            // A form is sent as a window only when the viewer is modal and also shows inside its
            // parent. The LOGIN_CONFIG match above can clear the modal part.
            jsonObj.put("iswindow", isWindow && ShowInnerParent);
            // Resizing is refused only for the metaKeys in this fixed pipe-delimited list. The
            // same pipe-wrapping gives an exact match, and indexOf returning -1 means resizable.
            jsonObj.put("canWinResize", "|dialog|audit|dicfilter|dicselect|dictreebrowse|dictreefind|printmanage4business|printmanage|".indexOf("|" + viewer.getMetaKey().toLowerCase() + "|")== -1);
            jsonObj.put("denyClose", viewer.getBillDoc().getMetaTable().DenyClose);
            jsonObj.put("insCount", viewer.getBillDoc().getMetaTable().InsCount);
            jsonObj.put("__readOnly", uiForm.isReadOnly());
            
            // The first non-null size wins, in this order: personalised size, form size, the size
            // configured on the panel metadata, and the computed preferred size. When all are
            // null, no window size keys are written.
            Dimension size = null;
            if (viewer.getPerfSize() != null) {
                size = viewer.getPerfSize();	//个性化尺寸
            }
            else if (viewer.getFormSize() != null) {
                size = viewer.getFormSize();	//窗口显示尺寸
            }
            else if (viewer.getMetaTable().Panel.getPopSize() != null) {
                size = viewer.getMetaTable().Panel.getPopSize();	//配置的尺寸
            }
            else if (viewer.getBillForm().getPreferredSize() != null) {
                size = viewer.getBillForm().getPreferredSize();	//自动计算的尺寸
            }
            
            // The Dimension getters return doubles, so the keys carry doubles. The height gets 17
            // added and the width 2. diffJson compares these values as strings and only for
            // windows.
            if (size != null) {
                jsonObj.put("windowheight", size.getHeight() + 17);
                jsonObj.put("windowwidth", size.getWidth() + 2);
            }
            // The toolbar, drop lists, editable flags, errors and tips are independent of the
            // panel pass, so they are built first and timed together as one section.
            jsonObj.put("uiOptModel", buildToolBarModel(uiForm.getToolBar(), table));
            jsonObj.put("dropValueModel", buildDropValueModel(billForm));
            jsonObj.put("editableModel", viewer.getEditable());
            jsonObj.put("errInfoModel", viewer.getErrInfo());
            jsonObj.put("tipInfoModel", viewer.getTipInfo());
            timingWatch2.stop(true, "#create json.etcModel", false);
            timingWatch2.begin();
            
            //
            // 面板模型
            //
            ArrayList focusList = new ArrayList();
            ArrayList panelFocusList = new ArrayList();
            JSONObject panelVisibleModel = new JSONObject();
            // Besides the returned panel tree, this call fills panelVisibleModel with a
            // lowercase-key to visible entry for every panel. buildGridModel reads those entries
            // later, so this call must come first.
            jsonObj.put("panelModel", buildPanelModel(ctx, viewer, mainPanel, mainPanelMeta, panelVisibleModel, panelFocusList));
            jsonObj.put("panelVisibleModel", panelVisibleModel);
            timingWatch2.stop(true, "#create json.panelModel", false);
            timingWatch2.begin();
            
            //
            // 表头控件(含表格的位置信息)
            //
            JSONObject item1 = new JSONObject();
            JSONObject item2 = new JSONObject();
            // item1 receives one array of control objects per leaf panel, keyed by the lowercased
            // panel name. item2 receives display captions keyed by the lowercased field key, and
            // focusList is appended in the order controls are visited.
            buildHeadControls(ctx, 
                              viewer, 
                              mainPanel, 
                              table, 
                              mainPanelMeta, 
                              item1, 
                              item2, 
                              focusList, 
                              panelFocusList	
            );       
            jsonObj.put("headControlModel", item1);
            jsonObj.put("displayValueModel", item2);
            jsonObj.put("focusControlList", focusList);
            timingWatch2.stop(true, "#create json.genHeadControlModel", false);
            timingWatch2.begin();
            jsonObj.put("valueModel", buildValueModel(ctx, viewer, billForm));
            timingWatch2.stop(true, "#create json.genValueModel", false);
            
            // __gridCount is always written. diffJson reads it from the old JSON, so it decides
            // how many grids are compared.
            int gridCount = billForm.getGridCount();
            jsonObj.put("__gridCount", gridCount);

            if (gridCount > 0)
            {
                timingWatch2.begin();
                
                // The active grid and row are read before the grids are built. buildGridModelItem
                // moves the current and active rows while it works, and the values sent here are
                // the ones from before that.
                int oldActiveGrid = viewer.getActiveGrid();
                int oldActiveRow = viewer.getActiveRow(oldActiveGrid);
                jsonObj.put("activeGrid", oldActiveGrid);
                jsonObj.put("activeRow", oldActiveRow);

                // Each of these accumulators gets one entry per grid, appended in grid order by
                // buildGridModelItem. Gantt grids append empty arrays, so value index i still
                // belongs to grid i.
                JSONArray gridValueModel = new JSONArray();
                JSONArray gridDisplayValueModel = new JSONArray();
                JSONArray gridBookMarkValueModel = new JSONArray();
                JSONObject editorModel = new JSONObject();

                jsonObj.put("gridModel", buildGridModel(ctx,
                                                        viewer,
                                                        gridValueModel, 
                                                        gridDisplayValueModel, 
                                                        gridBookMarkValueModel, 
                                                        editorModel, 
                                                        panelVisibleModel
                ));

                jsonObj.put("gridValueModel", gridValueModel);
                jsonObj.put("gridDisplayValueModel", gridDisplayValueModel);
                jsonObj.put("bookMarkValueModel", gridBookMarkValueModel);
                jsonObj.put("editorModel", editorModel);

                timingWatch2.stop(true, "#create json.genGridModel", false);
            }

            timingWatch.stop(true, "#create json:" + viewer.getMetaKey(), false);


            return jsonObj;
        }
        catch (Throwable ex)
        {
            // rethrow never returns. The throw keyword only lets the compiler see that this path
            // ends.
            throw rethrow(ex);
        }
    }

    /**
     * Sends one entry per timer action registered on the UI form, mapping the action key to its
     * task Period. Keys come from getMapTimerAction, not from the metadata, so each key must also
     * exist in MetaTimerTasks. An empty object is sent when there are no timer tasks.
     */
    private static JSONObject buildTimerTasks(BillViewer viewer)
    {
        BillMetaTimerTasks timerTasks = viewer.getMetaTable().MetaTimerTasks;
        JSONObject timerTaskObj = new JSONObject();

        if (timerTasks != null && timerTasks.Count() > 0)
        {
            HashMap map = viewer.getBillUIForm().getMapTimerAction();

            for (Iterator it = map.keySet().iterator(); it.hasNext();)
            {
                Integer key = (Integer)it.next();

                timerTaskObj.put(key, timerTasks.getTaskByKey(key).Period);
            }
        }
        return timerTaskObj;
    }

    /**
     * 构建面板对象的JSON。
     * 
     * 面板的结构有三种:
     * 1)含有sub-panel, 由IBillFormPanel.isSplitted()来判断, 如果是则继续访问sub-panel
     * 2)Tab结构，此时isTabs方法会返回true
     * 3)面板内是颗粒的Grid或UnitControl
     */
    private JSONObject buildPanelModel(
            IContext context, 
            BillViewer viewer,
                                       IBillFormPanel uif, 
                                       BillMetaUIPanel panelMeta,
                                       JSONObject panelVisibleModel, 
                                       ArrayList panelFocusList)
    {
        // Recurses over the panel tree. Split panels recurse into both halves, tab groups recurse
        // into each page, and leaf panels emit only their column widths and row heights. This
        // panel's visibility is recorded before its children are built, so the fold handling below
        // can overwrite a child's entry after the recursion.
        try
        {
            JSONObject panelObj = new JSONObject();
            String panelKey = panelMeta.Key;
            boolean isShow = uif.isPanelVisible();
            
            //当前面板(Panel)的可见性
            panelVisibleModel.put(panelKey.toLowerCase(), isShow);

            //面板的前台xtype类型
            String xtype = panelMeta.getXtype();
            //前台自定义panel的渲染
            IWebComponent webComponent = null;
            // When the factory has a component for the panel type, its render result replaces the
            // metadata xtype. If that result is empty, no xtype key is written at all, even when
            // the metadata had one.
            if(this.webComponentFactory != null
                    && (webComponent = 
                        this.webComponentFactory.create(EControlType.etPANEL.toString())) != null){
                xtype = webComponent.render(context, viewer, uif, panelObj);
            }
            if(!StringUtil.isEmpty(xtype))
                panelObj.put("xtype", xtype);
            
            String xattr = panelMeta.getXattr();
            if (!StringUtil.isBlankOrNull(xattr)) {
                panelObj.put("xattr", xattr);
            }
            
            //自动高度
            panelObj.put("autoHeight", panelMeta.isAutoHeight());
            
            //BillForm的Panel Key
            panelObj.put("__key", panelKey.toLowerCase());

            // panelFocusList holds the uppercase names of tab pages that are not selected in their
            // group; they are added before the tab is recursed into. Those pages get __hasShowed
            // false and every other panel gets true.
            if (panelFocusList.contains(panelKey.toUpperCase()))
                panelObj.put("__hasShowed", Boolean.FALSE);
            else
            {
                panelObj.put("__hasShowed", Boolean.TRUE);
            }

            //面板标题
            if (!StringUtil.isBlankOrNull(panelMeta.Title))
            {
                panelObj.put("__title", panelMeta.Title);
            }

            if (uif.isSplitted())
            {
                panelObj.put("__isPanelContainer", true);
                panelObj.put("__vert", panelMeta.Vert);
                panelObj.put("splitVisible", panelMeta.SplitVisible);
                
                BillMetaUIPanel metaPanel1 = panelMeta.FirstSonPanel;
                BillMetaUIPanel metaPanel2 = panelMeta.SecondSonPanel;
                // lockWidth starts as the first child's WidthLock. When both children are locked
                // and the first child's Width is 0, it is cleared, so __lockWidth below takes the
                // second child's width.
                boolean lockWidth = metaPanel1.WidthLock;
                if (metaPanel1.WidthLock 
                        && metaPanel2.WidthLock 
                        && metaPanel1.Width == 0.0F) 
                {
                    lockWidth = false;
                }
                
                // Both children are built before the fold check, so their visibility entries
                // already exist. The fold branch then overwrites the folded child's entry with
                // false.
                JSONObject panel1Obj = buildPanelModel(
                        context,
                        viewer,
                                       uif.first(), 
                                       metaPanel1, 
                                       panelVisibleModel, 
                                       panelFocusList);
                
                JSONObject panel2Obj = buildPanelModel(
                        context,
                        viewer,
                                       uif.second(), 
                                       metaPanel2, 
                                       panelVisibleModel, 
                                       panelFocusList);

                // A folded split sends __lockFirst, telling which child is folded, and a lock size
                // for that child.
                if ((uif.isFirstPanelFolded() || uif.isSecondPanelFolded()))
                {
                    boolean foldfirst = uif.isFirstPanelFolded();
                    panelObj.put("__lockFirst", Boolean.valueOf(foldfirst));

                    double lockWidth2 = 0.0D;

                    // The configured width is used only when lockWidth equals foldfirst. For
                    // example, with lockWidth true and the first child folded, metaPanel1.Width is
                    // used; with lockWidth true and the second child folded, lockWidth2 stays 0
                    // and is computed below.
                    if (lockWidth == foldfirst)
                    {
                        lockWidth2 = (foldfirst ? metaPanel1.Width : metaPanel2.Width).floatValue();
                    }
                    
                    // A zero lock size is replaced by calcPanelSize of the folded child. That sums
                    // column widths when the split is vertical and row heights otherwise.
                    if (lockWidth2 == 0)
                    {
                        // 按列宽或行高累计出面板尺寸
                        lockWidth2 = calcPanelSize(foldfirst ? uif.first() : uif.second(), panelMeta.Vert.booleanValue());
                    }
                    
                    panelObj.put("__lockWidth", Double.valueOf(lockWidth2));

                    // In both branches the folded child is marked invisible. foldfirst mirrors
                    // isFirstPanelFolded, and reaching this block means at least one child is
                    // folded.
                    if (foldfirst && uif.isFirstPanelFolded())
                    {
                        panelVisibleModel.put(metaPanel1.Key.toLowerCase(), Boolean.valueOf(false));
                    }
                    else if (!foldfirst && uif.isSecondPanelFolded())
                    {
                        panelVisibleModel.put(metaPanel2.Key.toLowerCase(), Boolean.valueOf(false));
                    }
                }
                else
                {
                    // An unfolded split whose width is locked to the first child, with the split
                    // visible, reopens a second child recorded as invisible, but only when the
                    // first width is above 0 and not exactly 1. For example, Width 0.3 reopens it
                    // and Width 1.0 leaves it hidden.
                    if ((lockWidth) && (panelMeta.SplitVisible)
                            && (panelVisibleModel.get(metaPanel2.Key.toLowerCase()) == Boolean.FALSE)
                            && (metaPanel1.Width > 0.0F)
                            && (metaPanel1.Width != 1.0F))
                    {
                        panelVisibleModel.put(metaPanel2.Key.toLowerCase(), Boolean.valueOf(true));
                    }
                    
                    // __lockWidth is the first child's width when lockWidth holds, and the second
                    // child's width otherwise.
                    panelObj.put("__lockWidth", lockWidth ? metaPanel1.Width : metaPanel2.Width);
                }

                panelObj.put("__firstWidth", metaPanel1.Width);
                panelObj.put("__secondWidth", metaPanel2.Width);
                panelObj.put("__first", panel1Obj);
                panelObj.put("__second", panel2Obj);
            }
            else if (panelMeta.isTabs())
            {
                // Tab groups cast the panel to BillFormTabPanel. Each page is built in order, and
                // focusTab tells the selected page's position.
                panelObj.put("__isTabGroup", true);
                JSONArray tabObjs = new JSONArray();
                BillFormTabPanel tps = (BillFormTabPanel)uif;
                int idx = 0;
                IBillFormPanel oFocusPanel = null;
                // With no selection (negative index), oFocusPanel stays null. focusTab then stays
                // 0 and every page goes into panelFocusList.
                if (tps.getSelectedIndex() >= 0) {
                    oFocusPanel = tps.getPanelAt(tps.getSelectedIndex());
                }
                for (int i = 0; i < tps.countPanels(); i++)
                {
                    IBillFormPanel itor = tps.getChildPanel(i);

                    // The selected page is found by identity, not by name. Only the other pages
                    // are recorded as not yet shown.
                    if (itor == oFocusPanel)
                        idx = i;
                    else
                    {
                        panelFocusList.add(itor.getPanelName().toUpperCase());
                    }
                    
                    // Tab metadata is read at the same position i as the UI page, so the two lists
                    // must be in the same order.
                    BillMetaUIPanel tabMetaPanel = panelMeta.Tabs.Item(i).Panel;
                    
                    JSONObject tabObj = buildPanelModel(context,
                                                        viewer,
                                                        itor, 
                                                        tabMetaPanel, 
                                                        panelVisibleModel, 
                                                        panelFocusList);
                    
                    // __triggers is only a presence flag for tabs whose metadata lists triggers.
                    // The triggers themselves are not sent.
                    TBillFieldTrigger [] triggers = panelMeta.Tabs.Item(i).Triggers;
                    if (triggers != null && triggers.length > 0) {
                        tabObj.put("__triggers", true);
                    }
                    String titleCn = tps.getChildPanel(i).getTitle();
                    tabObj.put("__title", titleCn);
                    
                    //快捷键
                    int iIndex = -1;
                    // The first '&' followed by at least one character marks the shortcut. That
                    // character, uppercased if it is a letter, becomes __shortCut, and every '&'
                    // is removed from the title. "&Detail" gives "Detail" and 'D'. A title ending
                    // in a lone '&' is left unchanged.
                    if ((iIndex = titleCn.indexOf('&')) != -1 && iIndex < titleCn.length() - 1) {
                        char shortcut = titleCn.charAt(iIndex + 1);
                        if (Character.isLetter(shortcut)) {
                            shortcut = Character.toUpperCase(shortcut);
                        }
                        tabObj.put("__title", StringUtil.replaceAll(titleCn, "&", ""));
                        tabObj.put("__shortCut", shortcut);		
                    }
                    tabObjs.add(tabObj);
                }
                panelObj.put("focusTab", Integer.valueOf(idx));
                panelObj.put("__tabs", tabObjs);
            }
            else
            {
                //
                // 颗粒Grid或UnitControl的面板
                // 注意这里仅仅面板的宽and高, 不涉及到具体的UnitControl or Grid
                //
                JSONArray columnArray = new JSONArray();
                // A leaf panel sends only its grid of column widths and row heights. Its controls
                // and grids are placed by buildHeadControls, using their left, top and span
                // values.
                JSONArray rowArray = new JSONArray();

                for (int i = 0; i < uif.getColumnCount(); i++)
                    columnArray.add(Double.valueOf(uif.getColumnWidth(i)));
                for (int i = 0; i < uif.getRowCount(); i++)
                {
                    rowArray.add(Double.valueOf(uif.getRowHeight(i)));
                }
                panelObj.put("__colWidth", columnArray);
                panelObj.put("__rowHeight", rowArray);
            }

            if (hasBackPicture(panelMeta))
            {
                // The file name is lowercased. The file is copied from the server config
                // Module/SCM/Icon folder to web/img, except for login.jpg, which is compared
                // ignoring case and is not copied. A failed copy is only logged, and __backPicture
                // is still sent.
                String fileName = panelMeta.BackPicture.toLowerCase();
                String iconSourcePath = SharedBundle.getServerConfigPath() + File.separator + "Module" + File.separator + "SCM" + File.separator + "Icon"
                                + File.separator + fileName;
                String iconDestPath = SharedBundle.getServerPath() + File.separator + "web" + File.separator + "img" + File.separator + fileName;
                
                if ((!panelMeta.BackPicture.equalsIgnoreCase("login.jpg")))
                {
                    try {
                        FileUtil.CopyFile(iconSourcePath, iconDestPath);
                    } catch (Throwable ex) {
                        DebugUtil.error(ex);
                    }
                }

                panelObj.put("__backPicture", fileName);
            }
            return panelObj;
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }

    /**
     * A protected hook. A subclass can suppress or force the back-picture handling for a panel.
     */
    protected boolean hasBackPicture(BillMetaUIPanel panelMeta)
    {
        if (!StringUtil.isBlankOrNull(panelMeta.BackPicture))
        {
            return true;
        }
        return false;
    }

    /**
     * Sums the child panel's column widths for a vertical split, or its row heights otherwise. If
     * any single size is below 2, 100 is added once. For example, widths 120, 0 and 80 give 200 +
     * 100 = 300. A panel with no columns or rows gives 0.
     */
    private static double calcPanelSize(IBillFormPanel panel, boolean vert)
    {
        double dtResult = 0;
        boolean zeroSize = false;
        if (vert)
        {
            for (int i = 0, n = panel.getColumnCount(); i < n; i++)
            {
                double width = panel.getColumnWidth(i);
                if (width < 2.0D)
                    zeroSize = true;

                dtResult += width;
            }
        }
        else
        {
            for (int i = 0, n = panel.getRowCount(); i < n; i++)
            {
                double height = panel.getRowHeight(i);
                if (height < 2.0D)
                    zeroSize = true;

                dtResult += height;
            }
        }

        // 有过小的尺寸时多加100
        if (zeroSize)
        {
            dtResult += 100;
        }

        return dtResult;
    }

    /**
     * Walks every control of the form, not just one panel's controls, and skips right-modules
     * controls and controls without a key. A null value is sent as "". Keys are lowercased, so a
     * later control with the same key overwrites an earlier one.
     */
    private JSONObject buildValueModel(IContext ctx,
                                       IBillViewer viewer,
                                       BillForm billForm)
    {
        JSONObject valueModel = new JSONObject();

        for (Iterator it = billForm.getElementContainer().controlIterator(); it.hasNext();)
        {
            //前台Bill中的UnitControl, 例如ControlCheckBox, ControlCombobox等等
            IBillFormControl itor = (IBillFormControl)it.next();
            IUnitType unit = itor.getType();

            EControlType eControlType = unit.getControlType();
            if (EControlType.etRIGHTMODULES == eControlType) {
                continue;
            }
            
            String fieldKey = itor.getKey();

            if (fieldKey == null) {
                continue;
            }
            Object value = getControlValue(ctx, viewer, itor, viewer.getMetaTable().MetaFields.Item(fieldKey));

            valueModel.put(fieldKey.toLowerCase(), value == null ? "" : value);
        }

        return valueModel;
    }

    /**
     * The file name is the chart object's hashCode plus ".jpg", so the head-control JSON, the
     * value model and saveChartJpeg all arrive at the same name for the same chart. A null chart
     * value throws a NullPointerException here.
     */
    private static String chartFileName(IBillViewer viewer, BillMetaField field)
    {
        JFreeChart jfc = (JFreeChart)((BillViewer)viewer).getBillForm().getValue(field.Key);

        return jfc.hashCode() + ".jpg";
    }

    /**
     * Sends an items string for every combobox-like control. A UnitComboBox marked always-calc
     * first recalculates its items through fireCalcDropItems.
     */
    private JSONObject buildDropValueModel(BillForm billForm)
    {
        JSONObject dropValueModel = new JSONObject();

        for (Iterator it = billForm.getElementContainer().controlIterator(); it.hasNext();)
        {
            //前台Bill中的UnitControl, 例如ControlCheckBox, ControlCombobox等等
            IBillFormControl itor = (IBillFormControl)it.next();
            String fieldKey = itor.getKey();
            IUnitType unit = ((ControlUnit)itor).getType();

            if ((unit instanceof IUnitCommonCombobox)) //如果是下拉类型
            {
                if (unit instanceof UnitComboBox)
                {
                    UnitComboBox ucb = (UnitComboBox)unit;
                    if (ucb.isAlwaysCalcDropItems()) // 每次创建下拉列表.
                    {
                        // 计算下拉列表选项
                        ControlUnit cu = (ControlUnit)itor;
                        // Listeners report changes through this out-parameter. It defaults to
                        // false, so a listener that doesn't touch it leaves the current items in
                        // place.
                        RefParameter<Boolean> rfChanged = new RefParameter<Boolean>();
                        rfChanged.refValue = Boolean.FALSE;
                        ArrayList alFirst = new ArrayList();
                        ArrayList alLast = new ArrayList();
                        cu.fireCalcDropItems(alFirst, alLast, rfChanged);
                        if (rfChanged.refValue.booleanValue())
                        {
                            ucb.removeAllItems();
                            // alFirst gives the captions and alLast the values by position, so
                            // both lists must be the same length. The items are replaced only when
                            // a listener set the changed flag.
                            int cnt = alFirst.size();
                            for (int i = 0; i < cnt; i++)
                            {
                                ucb.addItem((String)alFirst.get(i), (String)alLast.get(i));
                            }
                        }
                    }
                }
                dropValueModel.put(fieldKey.toLowerCase(), buildComboItems((IUnitCommonCombobox)unit));
            }
        }                
        return dropValueModel;
    }

    /**
     * Builds a JavaScript array literal string of single-quoted [caption, value] pairs. A caption
     * "it's" with value "1" gives [['it\'s','1']], and an empty list gives "[]".
     */
    private static String buildComboItems(IUnitCommonCombobox unit)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        int cnt = unit.getItemCount();

        for (int i = 0; i < cnt; i++)
        {
            // Backslashes are escaped before quotes; otherwise the backslash added for each quote
            // would be doubled again. Each of the line breaks \n\r, \n and \r becomes the two
            // characters backslash and n.
            sb.append("['").append(StringUtil.replaceAll(StringUtil.replaceAll(unit.getItemCaption(i), "\\", "\\\\"), "'", "\\'").replaceAll("\n\r|\n|\r", "\\\\n"))
                    .append("','").append(StringUtil.replaceAll(StringUtil.replaceAll(unit.getItemValue(i), "\\", "\\\\"), "'", "\\'").replaceAll("\n\r|\n|\r", "\\\\n"))
                    .append("']");

            if (i < cnt - 1) {
                sb.append(",");
            }
        }

        sb.append("]");

        String s = sb.toString();

        return s;
    }

    /**
     * 构建表头控件(含表格)的JSON, 按面板分组放入headControlModel.
     */
    private void buildHeadControls(
                            MBillContext ctx,
                            BillViewer viewer,
                            IBillFormPanel uif, 
                            BillMetaLinkedTable billMeta,
                            BillMetaUIPanel panelMeta,
                            JSONObject headControlModel, 
                            JSONObject headDisplayValueModel,
                            ArrayList focusList, 
                            ArrayList showPanelKeyList)
    {
        // Split panels recurse into both halves and tab groups into each page. Only leaf panels
        // produce an array, stored under the lowercased leaf panel name: first the panel's
        // controls in location order, then the grids it owns.
        try {

            if (uif.isSplitted())
            {
                buildHeadControls(
                        ctx, 
                        viewer, 
                        uif.first(), 
                        billMeta, 
                        panelMeta.FirstSonPanel, 
                        headControlModel, 
                        headDisplayValueModel, 
                        focusList, 
                        showPanelKeyList);
                
                buildHeadControls(
                        ctx, 
                        viewer, 
                        uif.second(), 
                        billMeta, 
                        panelMeta.SecondSonPanel, 
                        headControlModel, 
                        headDisplayValueModel, 
                        focusList, 
                        showPanelKeyList);

                return;
            }
            else if (uif.getTabCount() > 0)
            {
                // j carries over from one child to the next. It scans forward through the tab
                // metadata for an entry whose Panel.Key matches the child's name ignoring case, so
                // the metadata must list the tabs in the same relative order as the UI. A child
                // with no match ends the scan with an exception.
                int j = -1;
                int tabIndexlen = panelMeta.Tabs.Count();
                for (int i = 0; i < uif.getTabCount(); i++)
                {
                    IBillFormPanel uifchild = uif.getPanelAt(i);

                    do
                    {
                        if (j >= tabIndexlen) {
                            throw new BKError("这里不会出现这个问题");
                        }
                        
                        j++;
                    } while (!uifchild.getPanelName().equalsIgnoreCase(panelMeta.Tabs.Item(j).Panel.Key));

                    buildHeadControls(
                            ctx, 
                            viewer, 
                            uifchild, 
                            billMeta, 
                            panelMeta.Tabs.Item(j).Panel, 
                            headControlModel, 
                            headDisplayValueModel, 
                            focusList, 
                            showPanelKeyList);
                }

                return;
            }

            // allFields collects this panel's JSON objects. fieldNameSet lets each key appear once
            // per leaf panel.
            JSONArray allFields = new JSONArray();             
            Set fieldNameSet = new HashSet();
            LinkedList controls = new LinkedList();
            uif.getControlsByLocation(controls, false, false);
            Iterator it = controls.iterator();
            BillMetaField meta;
            while (it.hasNext())
            {
                IBillFormControl itor = (IBillFormControl)it.next();
                // Invisible controls are skipped entirely: no JSON, no display value and no focus
                // entry.
                if (!itor.isVisible()) {
                    continue;
                }
                String fieldKey = itor.getKey(); // 字段键
                // A key already seen, unless the control has a major control, or a blank key is
                // only logged, and the control is skipped.
                if ((fieldNameSet.contains(fieldKey) && !((ControlUnit)itor).hasMajorControl())
                        || StringUtil.isBlankOrNull(fieldKey))
                {
                    DebugUtil.error("FieldKey重复,请和开发人员联系:" + fieldKey);
                }
                else
                {
                    //ControlGrid2是表格, 表格在后面单独处理
                    if ((!(itor instanceof ControlGrid2)) && (!((ControlUnit)itor).hasMajorControl()))
                    {
                        //该控件不是Grid
                        ControlUnit cu = (ControlUnit)itor;

                        BillMetaUIInnerLabel metaUIInnerLabel = ModBillFormFunction.getMetaUIInnerLabel(billMeta.MetaFields
                                .Item(fieldKey));
                        JSONObject controlObj = new JSONObject();
                        controlObj.put("__key", fieldKey.toLowerCase());    // 字段键  
                        // tabindex comes from the field metadata and is the key the comparator
                        // sorts on at the end of this method.
                        if (useTabOrder()) {
                            //BM元数据设置Tab顺序
                            controlObj.put("tabindex", Integer.valueOf(billMeta.MetaFields.Item(fieldKey).TabIndex));
                        }
                        meta = billMeta.MetaFields.Item(fieldKey);
                        
                        IUnitType unittype = cu.getType();
                        String xtypename = null;

                        // Each unit type value selects a front-end xtype plus type-specific
                        // options. Any value not listed throws a RuntimeException naming the
                        // control type, so a new unit type needs its own case here.
                        switch (unittype.getTypeEnumValue())
                        {
                        // Only a UnitComboBox reports editable. Other units of this type leave the
                        // key unset.
                        case 5:
                            xtypename = "map_combobox";
                            
                            if (cu.getType() instanceof UnitComboBox) {
                                controlObj.put("editable", Boolean.valueOf(((UnitComboBox)cu.getType()).isEditable()));
                            }
                            
                            break;
                        case 20:
                            xtypename = "map_checklistcombobox";
                            break;
                        // Values 8 and 33 both become a template combobox. 8 reads its mask and
                        // item key from UnitDict and 33 from UnitMultiDict. onlyLeafSelected is
                        // true when the mask lacks flag 32.
                        case 8:
                        case 33:
                            EnumItemMatchMask activeMask;
                            String itemKey;
                            if(unittype.getTypeEnumValue() == 8){
                                activeMask = ((UnitDict)unittype).getMask();
                                itemKey = ((UnitDict)unittype).getItemKey();
                            }else{
                                activeMask = ((UnitMultiDict)unittype).getMask();
                                itemKey = ((UnitMultiDict)unittype).getItemKey();
                            }
                            controlObj.put("onlyLeafSelected", !activeMask.contains(32));

                            BillMetaUIDictionary dictMeta = billMeta.MetaFields.Item(fieldKey).getMetaUIDictionary();
                            boolean multiSel = dictMeta.MultiSelected;

                            // The linked table named by itemKey supplies the root caption and the
                            // chain flag. Multi-select, three-state, style and auto-match come
                            // from the field's dictionary metadata.
                            BillMetaLinkedTable comdic = ctx.getMetaTable(itemKey);
                            boolean isChain = comdic.DicChainDataItem;
                            
                            controlObj.put("checkable", multiSel);
                            controlObj.put("rootText", comdic.Caption);
                            controlObj.put("threeState", dictMeta.ThreeState);
                            controlObj.put("ischain", isChain);
                            controlObj.put("dictStyle", dictMeta.DictStyle.toString());
                            controlObj.put("dictBlur", dictMeta.EnableDictAutoMatch);

                            xtypename = "map_templatecombobox";
                            break;
                        // Numeric boxes send minimum and maximum integer digits only when they are
                        // positive. Decimal fields allow decimals, with precision set from the
                        // unit's scale when it is 0 or more. Int fields disallow decimals, and
                        // other field types leave allowDecimals to the check after the switch.
                        case 18:
                            xtypename = "map_numtext";
                            
                            //控制数值大小
                            int min = ((UnitNumText)unittype).getMinimumIntegerDigits();
                            int max = ((UnitNumText)unittype).getMaximumIntegerDigits();
                            if(min > 0)
                                controlObj.put("minLength", min);
                            if(max > 0)
                                controlObj.put("maxLength", max);
                            
                            //控制精度
                            if(EBillFieldType.ebftDecimal.equals(meta.FieldType)){
                                controlObj.put("allowDecimals", true);
                                int scale = ((UnitNumText)unittype).getScale();
                                if(scale >= 0)
                                    controlObj.put("decimalPrecision", scale);
                            }else if(EBillFieldType.ebftInt.equals(meta.FieldType)){
                                controlObj.put("allowDecimals", false);
                            }
                            break;
                        // Values 17 and 22 are pictures. They get a load descriptor from
                        // buildPictureLoad and the stretch flag of the picture-button metadata.
                        case 17:
                        case 22:
                            xtypename = "map_picture";
                            controlObj.put("__isPicture", true);
                            controlObj.put("__loadPic", buildPictureLoad(ctx, viewer, meta));

                            controlObj.put("__isStretch", meta.getMetaUIPictureButton().Stretch);

                            break;
                        case 21:
                            xtypename = "map_password";
                            break;
                        case 19:
                            xtypename = "map_textbtn";
                            controlObj.put("__buttonClickTrg", true);
                            break;
                        // Later checks override earlier ones: password, then multi-line, then rich
                        // editor. A box flagged as all three ends up as map_richeditor.
                        case 0:
                            xtypename = "map_text";
                            
                            BillMetaUITextBox textBox = meta.getMetaUITextBox();
                            if (textBox.isPassword) {
                                xtypename = "map_password";
                            }
                            if (textBox.MultiLine) {
                                xtypename = "map_textarea";
                            }
                            if (textBox.RichEditor) {
                                xtypename = "map_richeditor";
                                controlObj.put("__isPicture", true);
                                
                                // The rich editor's load descriptor has the same shape as
                                // buildPictureLoad's, without paras: bill id, meta key, and the
                                // attachment Images folder encrypted with TripleDES, URL-encoded,
                                // with '$' appended.
                                JSONObject loadPic = new JSONObject();
                                loadPic.put("billID", viewer.getBillDoc().getBillID());
                                loadPic.put("metaKey", viewer.getMetaKey());
                                String dir = PathUtil.createAttFile(ctx.getEnv(), //
                                                    SharedBundle.getServerConfigPath(), //
                                                    "Images", "").getAbsolutePath();
                                TripleDES tripleDES = TripleDES.getInstance();
                                loadPic.put("directory", URLEncoder.encode(tripleDES.getEncString(dir), "UTF-8") + "$");
                                
                                controlObj.put("__loadPic", loadPic);
                            }
                            if (textBox.UpperCase) {
                                controlObj.put("__isTextUpperCase", true);
                            }
                            // InvalidChars is sent as is. enterTrigger is sent only when KeyEnter
                            // has text, and maxLength only when CharLen is positive.
                            controlObj.put("__InvalidChars", textBox.InvalidChars);
                            
                            //处理回车事件
                            if((meta.KeyEnter != null) && (meta.KeyEnter.length() > 0))
                                controlObj.put("enterTrigger", true);
                            
                            //控制字段长度
                            if(meta.CharLen > 0){
                                controlObj.put("maxLength", new Integer(meta.CharLen));
                            }
                            break;
                        case 25:
                            xtypename = "map_rightmodules";
                            break;
                        // Int-date fields always use yyyyMMdd, whatever format the metadata sets;
                        // other fields use the metadata format.
                        case 11:
                            xtypename = "map_date";
                            String dateFormat = meta.getMetaUIDateTime().DateTimeFormat;
                            if(meta.FieldType == EBillFieldType.ebftDateInt)
                                dateFormat = "yyyyMMdd";
                            controlObj.put("dateFormat", dateFormat);
                            break;
                        // A back image is resolved through the icon helper under the metadata's
                        // configName and sent both as a download URL and as the raw image name.
                        case 2:
                            BillMetaUIButton but = meta.getMetaUIButton();
                            if ((but != null) && (!StringUtil.isEmpty(but.BackImage)))
                            {
                                BillUIIconHelper iconHelper = BillUIIconHelper.getInstance();
                                String fileName = iconHelper.getIconPath(but.getParentMetaData().configName, but.BackImage);
                                controlObj.put("backImageURL", AttachmentUtil.getDownloadURL(ctx.getEnv(), ctx.getContextName(), fileName));
                                controlObj.put("backImage", but.BackImage);
                            }
                            // The caption is translated first and then the '&' shortcut rule
                            // applies, the same as for tab titles: "&OK" is sent as "OK" with
                            // __shortCut 'O'.
                            String caption = translateWithDog(ctx, cu.getCaption());
                            controlObj.put("text", caption);
                            
                            //快捷键
                            int iIndex = -1;
                            if ((iIndex = caption.indexOf('&')) != -1 && iIndex < caption.length() - 1) {
                                char shortcut = caption.charAt(iIndex + 1);
                                if (Character.isLetter(shortcut)) {
                                    shortcut = Character.toUpperCase(shortcut);
                                }
                                controlObj.put("text", StringUtil.replaceAll(caption, "&", ""));
                                controlObj.put("__shortCut", shortcut);		
                            }

                            controlObj.put("__buttonClickTrg", true);
                            xtypename = "map_button";
                            break;                                
                        // Check boxes send a translated caption. Radio buttons send the field
                        // caption untranslated, plus RadioGroupKey, so radios sharing that key
                        // form a group.
                        case 3:
                            xtypename = "map_checkbox";
                            String translatedCaption = translateWithDog(ctx, cu.getCaption());
                            controlObj.put("caption", translatedCaption);

                            break;
                        case 4:
                            xtypename = "map_radio";
                            controlObj.put("caption", cu.getFieldCaption());
                            controlObj.put("__radioGroupKey", meta.getMetaUICheckBox().RadioGroupKey);
                            break;
                        // The label style is sent only when web styling is on. The xtype is
                        // map_label either way.
                        case 7:
                            if (isWebStyleEnabled()) {
                                controlObj.put("LabelStyle", meta.getMetaUILabel().LabelStyle);
                            }
                            xtypename = "map_label";
                            break;
                        // An editor pane in browser mode becomes an HTML page with its URL.
                        // Otherwise it is an HTML editor. Both send the scrolling setting from the
                        // HTML-page metadata.
                        case 26:
                            IUnitEditorPane uep = (IUnitEditorPane)cu.getType();
                            if (uep.isWebBrowser()) {
                                //控件编辑器是网页
                                xtypename = "map_htmlpage";
                                String url = uep.getURL();
                                controlObj.put("url", url);
                            }
                            else
                            {
                                xtypename = "map_htmleditor";
                            }
                            
                            controlObj.put("scrolling", meta.getMetaUIHtmlPage().Scrolling);

                            break;
                        case 36:
                            xtypename = "map_richeditor";
                            break;
                        case 40:
                            xtypename = "map_modeldiagram";
                            break;
                        case 41:
                            xtypename =  "map_datarelation";
                            break;
                        case 23:
                            xtypename = "map_progressbar";
                            break;
                        // Charts are written as JPEG into the temporary Charts folder under
                        // chartFileName. The front end gets the encrypted folder plus '$' in
                        // directory, and the value model gives it the same file name.
                        case 27:
                            xtypename = "map_picture";
                            controlObj.put("__isChart", true);

                            JSONObject loadPic = new JSONObject();
                            BillMetaField metaField = meta;
                            BillMetaUIGridCell metaCell = metaField.getMetaUIGridCell();
                            
                            loadPic.put("billID", viewer.getBillDoc().getBillID());
                            loadPic.put("metaKey", viewer.getMetaKey());
                            
                            JFreeChart value = (JFreeChart)viewer.getBillForm().getValue(metaField.Key);
                            
                            String url = saveChartJpeg(ctx, value, chartFileName(viewer, metaField));
                            
                            loadPic.put("directory", url + "$");
                            
                            controlObj.put("__loadPic", loadPic);
                            
                            break;
                        // A URL that BillNormal.IsFormula accepts has its first character dropped
                        // and the rest evaluated by the viewer's UI expression. link always
                        // carries the control's data.
                        case 28:
                            xtypename = "map_hyperlink";
                            String linkUrl = meta.getURL();
                            if (!StringUtil.isEmpty(linkUrl)) {
                                if (BillNormal.IsFormula(linkUrl)) {
                                    linkUrl = viewer.getUIExp().evaluateString(linkUrl.substring(1));
                                }
                                controlObj.put("url", linkUrl);
                            }
                            controlObj.put("link", cu.getData());
                            break;
                        case 32:
                            xtypename = "map_billcontainer";
                            controlObj.put("scrolling", true);
                            break;
                        default:
                            throw new RuntimeException("unregistered type:" + unittype.getControlType().toString());
                        }
                        
                        // Int fields send allowDecimals false whatever their control type, so this
                        // also covers types whose case set nothing.
                        if(EBillFieldType.ebftInt.equals(meta.FieldType)){
                            controlObj.put("allowDecimals", false);
                        }
                        
                        String xattr = meta.getXattr();
                        if (!StringUtil.isBlankOrNull(xattr)) {
                            controlObj.put("xattr", xattr);
                        }
                        //前台自定义组件
                        String xtype = meta.getXtype();
                        // A non-empty metadata xtype, or a non-empty render result from a custom
                        // component, replaces the xtype chosen by the switch. An empty result
                        // keeps the switch's choice.
                        IWebComponent webComponent = null;
                        if(this.webComponentFactory != null 
                        && (webComponent = this.webComponentFactory.create(unittype.getControlType().toString())) != null){
                            xtype = webComponent.render(ctx, viewer, cu, controlObj);
                        }
                        if(!StringUtil.isEmpty(xtype))
                            xtypename = xtype;
                        
                        controlObj.put("xtype", xtypename);
                        // Positions are sent one higher than the form's own values: a control at
                        // left 0 and top 3 is sent as 1 and 4.
                        controlObj.put("left", Integer.valueOf(cu.getLeft() + 1));
                        controlObj.put("top", Integer.valueOf(cu.getTop() + 1));
                        controlObj.put("hidden", Boolean.valueOf(!cu.isVisible()));

                        // Spans of 1 or less are left out, so only controls covering several cells
                        // carry colspan or rowspan.
                        int cnt = cu.getColumnSpan();
                        if (cnt > 1) {
                            controlObj.put("colspan", Integer.valueOf(cnt));
                        }
                        cnt = cu.getRowSpan();
                        if (cnt > 1) {
                            controlObj.put("rowspan", Integer.valueOf(cnt));
                        }
                        
                        DebugUtil.asert("hasfilehead".equalsIgnoreCase(meta.Key));
                        // __isCommitSetValue is true for item-id and multi-item-id fields,
                        // picture-button and combobox controls, fields with a check rule, triggers
                        // or KeyEnter, and null metadata. Failing those, a date field counts when
                        // DateTimeIsNull is off, and last, any field a global formula depends on.
                        boolean canSetValue = (meta == null) || (meta.FieldType == EBillFieldType.ebftItemID) || (meta.FieldType == EBillFieldType.ebftMultiItemID)
                                || (meta.ControlType == EControlType.etPICTUREBUTTON) || (meta.ControlType == EControlType.etCOMBOBOX)
                                || (!StringUtil.isBlankOrNull(meta.CheckRule))
                                || ((meta.Triggers != null) && (meta.Triggers.length > 0))
                                || ((meta.KeyEnter != null) && (meta.KeyEnter.length() > 0));
                        if (!canSetValue && meta.ControlType == EControlType.etDATETIME) {
                            canSetValue = !meta.getMetaUIDateTime().DateTimeIsNull;
                        }
                        if (!canSetValue) {
                            canSetValue = viewer.getGlobalFormulaManager().isDependedOn(meta);
                        }
                        if (canSetValue) {
                            controlObj.put("__isCommitSetValue", true);
                        }
                        
                        // __hasCltRClick is sent when the UI form has a detail right-click handler
                        // for this field.
                        if ((viewer.getBillUIForm() != null) && (viewer.getBillUIForm().hasDtlCltRClick(meta))) {
                            controlObj.put("__hasCltRClick", true);
                        }
                        // A control with an inner label placed on a panel names that label's key,
                        // label_<key>, which is the key of the label object built below.
                        if ((metaUIInnerLabel != null) && (metaUIInnerLabel.PanelKey != null) && (!metaUIInnerLabel.PanelKey.isEmpty())) {
                            controlObj.put("__linkLabel", "label_" + fieldKey.toLowerCase());
                        }
                        // The unit's alignment and colors come first, then the metadata font is
                        // layered on top. Both steps return null when web styling is off and no
                        // style was set.
                        controlObj.put("style", applyMetaFontStyle(meta.ControlObj.getUIFont(), buildUnitStyle(cu)));
                        
                        allFields.add(controlObj);

                        // Only the unit types listed in needsDisplayValue get a display caption. A
                        // null caption is sent as "".
                        if (needsDisplayValue(unittype))
                        {
                            String displayCaption = getDisplayCaption(ctx, viewer, cu);

                            headDisplayValueModel.put(fieldKey.toLowerCase(), displayCaption == null ? "" : displayCaption);
                        }

                        JSONObject objLabel = new JSONObject(); //标签

                        // The inner label gets its own map_label object. It is hidden exactly when
                        // the control is, and its position and spans come from the label unit.
                        if ((metaUIInnerLabel != null) && (metaUIInnerLabel.PanelKey != null) && (!metaUIInnerLabel.PanelKey.isEmpty()))
                        {
                            String ctrlKey = fieldKey.toLowerCase();
                            ControlUnit cuLabel = cu.getInnerLabel();

                            objLabel.put("__key", "label_" + ctrlKey);
                            objLabel.put("__linkKey", ctrlKey);

                            // Only a RichTextUnitType control has its label text translated. Other
                            // labels send the caption as is.
                            String text = cuLabel.getCaption();
                            if ((cu.getType() instanceof RichTextUnitType))
                                objLabel.put("text", translateWithDog(ctx, text));
                            else {
                                objLabel.put("text", text);
                            }
                            objLabel.put("xtype", "map_label");
                            objLabel.put("left", Integer.valueOf(cuLabel.getLeft() + 1));
                            objLabel.put("top", Integer.valueOf(cuLabel.getTop() + 1));
                            // The label's hidden flag follows the control's visibility, not the
                            // label's own.
                            objLabel.put("hidden", Boolean.valueOf(!cu.isVisible()));

                            int labelCnt = cuLabel.getColumnSpan();
                            if (labelCnt > 1) {
                                objLabel.put("colspan", Integer.valueOf(labelCnt));
                            }
                            labelCnt = cuLabel.getRowSpan();
                            if (labelCnt > 1) {
                                objLabel.put("rowspan", Integer.valueOf(labelCnt));
                            }
                            
                            // The label's font comes from the inner-label metadata, not the
                            // field's, and its alignment and colors from the label unit.
                            objLabel.put("style", applyMetaFontStyle(metaUIInnerLabel.UIFont, buildUnitStyle(cuLabel)));

                            // 标签放在控件之前
                            allFields.add(allFields.size() - 1, objLabel);
                        }

                        // The key is recorded only after the object is built, so the first control
                        // with a key wins and later duplicates are logged above.
                        fieldNameSet.add(fieldKey);

                        // Only controls that are enabled and visible join the focus order, in the
                        // location order of this pass; the tabindex sort later does not reorder
                        // focusList.
                        if ((cu.isEnable()) && (cu.isVisible())) {
                            focusList.add("HC_" + fieldKey.toLowerCase());
                        }
                    }
                }
            }
            
            // Grids come from the whole form's element container. Only visible grids whose owner
            // panel name matches this leaf panel, ignoring case, are emitted here.
            BillForm billUI = viewer.BFUI();
            ElementContainer ec = billUI.getElementContainer();

            for (int i = 0; i < ec.getGridCount(); i++)
            {
                IBillFormControl grid = ec.getGrid(i);
                if ((grid.isVisible()) && (grid.getOwnerPanel().getPanelName().equalsIgnoreCase(uif.getPanelName())))
                {
                    String fieldKey = grid.getKey();

                    // A grid key must be new within this panel and not blank; otherwise it is
                    // logged. Only ControlGrid2 controls produce JSON.
                    if ((!fieldNameSet.contains(fieldKey)) && (!StringUtil.isBlankOrNull(fieldKey)))
                    {
                        if ((grid instanceof ControlGrid2))
                        {
                            ControlGrid2 gridControl = (ControlGrid2)grid;

                            JSONObject gridObj = new JSONObject();
                            int gridIndex = gridControl.getGridIndex();
                            BillMetaUIGrid gridUI = billMeta.getUIGrid(gridIndex);
                            
                            // Gantt grids are flagged __isGantt instead of __isGrid.
                            // buildGridModelItem likewise sends them without rows or cells.
                            if (gridUI.isGantt){
                                gridObj.put("__isGantt", true);
                            }else{
                                gridObj.put("__isGrid", true);
                            }
                            gridObj.put("__key", fieldKey);
                            gridObj.put("__gridIndex", Integer.valueOf(gridIndex));
                            
                            String xattr = gridUI.getXattr();
                            if (!StringUtil.isEmpty(xattr)) {
                                gridObj.put("xattr", xattr);
                            }
                            
                            // Grid xtype follows the same rule as panels: a render result replaces
                            // the metadata value, and an empty result means no xtype key.
                            String xtype = gridUI.getXtype();
                            IWebComponent webComponent = null;
                            if(this.webComponentFactory != null 
                            && (webComponent = 
                                this.webComponentFactory.create(EControlType.etGRID.toString())) != null){
                                xtype = webComponent.render(ctx, viewer, grid, gridObj);
                            }
                            if(!StringUtil.isEmpty(xtype))
                                gridObj.put("xtype", xtype);
                            
                            // Grid positions and spans use the same +1 shift and omit spans of 1
                            // or less, as head controls do.
                            gridObj.put("left", grid.getLeft() + 1);
                            gridObj.put("top", grid.getTop() + 1);
                            int cnt = grid.getColumnSpan();
                            if (cnt > 1)
                                gridObj.put("colspan", Integer.valueOf(cnt));
                            cnt = grid.getRowSpan();
                            if (cnt > 1)
                            {
                                gridObj.put("rowspan", Integer.valueOf(cnt));
                            }

                            if (!StringUtil.isBlankOrNull(gridUI.EventClick))
                            {
                                gridObj.put("__isCommitActiveRowChange", true);
                            }
                            gridObj.put("__isCommitActiveRowChange", true);

                            // __isTreeColumnHasCheck is sent only when the grid model reports
                            // check boxes in its tree column.
                            if(((ControlGrid2)grid).getModel().isTreeColumnHasCheck()){
                                gridObj.put("__isTreeColumnHasCheck", Boolean.valueOf(true));
                                
                            }
                            
                            // __isCommitGridRowExpand is sent when the grid metadata has an expand
                            // event, so the front end reports row expansion.
                            if (!StringUtil.isBlankOrNull(gridUI.EventExpand))
                            {
                                gridObj.put("__isCommitGridRowExpand", true);
                            }

                            allFields.add(gridObj);
                            fieldNameSet.add(fieldKey);

                            // An enabled, visible grid adds "grid_" + its grid index, not its key,
                            // to the focus order.
                            if ((gridControl.isEnable()) && (gridControl.isVisible())) {
                                focusList.add("grid_" + gridIndex);
                            }
                        }

                    } else {
                        DebugUtil.error("GridKey重复,请和开发人员联系:" + fieldKey);
                    }
                }
            }
            
            // 按tabindex排序
            if (useTabOrder()){
                // The sort covers the whole panel array: controls, labels and grids. It works
                // because every element added above is a JSONObject.
                JSONObject[] array = (JSONObject[])allFields.toArray(new JSONObject[0]);

                Arrays.sort(array, tabIndexComparator);

                allFields = new JSONArray();
                for (int i = 0; i < array.length; i++) {
                    allFields.add(array[i]);
                }
            }

            // allFields is never null here, so every leaf panel gets an entry, which may be an
            // empty array.
            if ((allFields != null))
                headControlModel.put(uif.getPanelName().toLowerCase(), allFields);
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }
    
    /**
     * 是否使用tab键的顺序
     */
    protected boolean useTabOrder(){
        return true;
    }

    /**
     * Decides which unit types get a display caption, both in the full build and for forced keys
     * in getDiff. Date, label and HTML-page units, among others, get none.
     */
    private static boolean needsDisplayValue(IUnitType unit)
    {
        if ((unit instanceof UnitDict)
                || (unit instanceof UnitComboBox)
                || (unit instanceof CheckBoxUnitType)
                || (unit instanceof CheckListComboType)
                || (unit instanceof UnitText)
                || (unit instanceof UnitNumText)
                || (unit instanceof PasswordUnitType)
                || (unit instanceof RadioButtonUnitType)
                || (unit instanceof ButtonUnitType)
                || (unit instanceof UnitPictureButton)
                || (unit instanceof ChartControlType)
                || (unit instanceof UnitTextButton)
                || (unit instanceof UnitMultiDict)
                || (unit instanceof UnitDataRelation))
        {
            return true;
        }

        return false;
    }

    /**
     * Starts from the control's data caption. Buttons drop '&', picture buttons give a file name,
     * charts give chartFileName, and radios and check boxes fall back to the metadata caption when
     * blank. A null result becomes "".
     */
    private String getDisplayCaption(IContext ctx, BillViewer viewer, ControlUnit cu) {
        String fieldKey = cu.getKey();
        String caption = cu.getDataCaption();

        BillMetaField meta = viewer.getMetaTable().MetaFields.Item(fieldKey);

        IUnitType unit = cu.getType();
        if ((unit instanceof ButtonUnitType)){
            caption = StringUtil.replace(caption, "&", "");
        }
        else if ((unit instanceof UnitPictureButton))
        {
            try
            {
                UnitDataPicture data = (UnitDataPicture)cu.getUnitData();
                caption = data.getCachedFilePath();
                if (StringUtil.isBlankOrNull(caption))
                {
                    // With an attachment manager, its result is returned and nothing is cached
                    // here. Without one, GIF bytes are written to the attachment Images folder
                    // under the byte array's identity hashCode plus ".gif", and the name, or ""
                    // when there are no GIF bytes, is stored with setCachedFilePath. A failure is
                    // logged and the caption reached so far is returned.
                    if (this.attachmentMgr != null){
                        caption = this.attachmentMgr.getPictureData(ctx.getEnv(), data);
                    }else{
                        byte[] gifBytes = data.getImageByte("gif");
                        if (gifBytes != null)
                        {
                            caption = "" + gifBytes.hashCode() + ".gif";
                            String outXML = PathUtil.createAttFile(ctx.getEnv(), SharedBundle.getServerConfigPath(), "Images", "").getAbsolutePath();
                            File outputFile = new File(outXML + File.separator + caption);
                            FileUtil.writeFile(gifBytes, outputFile);
                        }else{
                            caption = "";
                        }
                        
                        data.setCachedFilePath(caption);
                    }
                }
            } catch (Throwable ex) {
                DebugUtil.error(ex);
            }
        }else if((unit instanceof ChartControlType)){
            caption = chartFileName(viewer, meta);
        }else if (((unit instanceof RadioButtonUnitType))
                || ((unit instanceof CheckBoxUnitType))) {
            if (StringUtil.isBlankOrNull(caption))
                caption = meta.Caption;
        }

        return caption == null ? "" : caption;
    }

    /**
     * Chooses a value source by control type: URL or HTML for HTML pages, a descriptor for bill
     * containers, a file name for charts, the data caption for labels, and the field value
     * converted with VarUtil.vToString for everything else. A null control gives null.
     */
    private Object getControlValue(IContext ctx,
            IBillViewer viewer, 
            IBillFormControl control, 
            BillMetaField meta)
    {
        try
        {
            if (control == null) {
                return null;
            }
            Object value = null;
            String fieldKey = control.getKey();

            IUnitType unit = control.getType();
            EControlType eControlType = unit.getControlType();
            if (eControlType == EControlType.etHTMLPAGE){
                IUnitEditorPane uep = (IUnitEditorPane)control.getType();
                if (uep.isWebBrowser()){
                    value = uep.getURL();
                }else{
                    value = uep.getHtml();
                    // HTML starting with this prefix names a file. The rest is URL-decoded and
                    // read as UTF-8 from the server path's rich folder, and the first 15 and last
                    // 2 characters are cut off. For example, "rich/RichEditor.html?js=a.js" reads
                    // <serverPath>/rich/a.js. A failure is logged and value keeps whatever it held
                    // at that point.
                    String prefix = "rich/RichEditor.html?js=";
                    if ((value != null) && (((String)value).startsWith(prefix))) {
                        try {
                            value = URLDecoder.decode(((String)value).substring(prefix.length()), "UTF-8");
                            String richEditorPath = App.getServerPath(ctx.getEnv());
                            value = FileUtil.File2String(richEditorPath + "/rich/" + value, "UTF-8");
                            value = ((String)value).substring(15, ((String)value).length() - 2);
                        } catch (Throwable ex) {
                            DebugUtil.error(ex);
                        }
                    }
                }
            }else if (eControlType == EControlType.etBILLCONTAINER){
                IUnitBillContainer uic = (IUnitBillContainer)control.getType();
                JSONObject json = new JSONObject();
                if (uic == null){
                    //控件空
                    value = "";
                }else{  
                    BillUIForm innerForm = (BillUIForm)uic.getSelectedChildForm();
                    IBillContainer billMgr = (IBillContainer)uic.getBillViewerMgr();
                    int selectedIndex = billMgr.getSelectedIndex();
                    BillViewer childViewer;
                    if ((innerForm == null) || (selectedIndex < 0) || ((childViewer = innerForm.getBillViewer()) == null)){
                        value = "";
                    }else{
                        childViewer.setMbModal(false);
                        json.put("fieldKey", fieldKey);
                        json.put("metaKey", childViewer.getMetaKey());
                        json.put("contextID", childViewer.getContextID());
                        json.put("viewID", childViewer.getViewID());
                        json.put("ownerViewID", viewer.getViewID());
                        json.put("billID", childViewer.getBillDoc().getBillID());
                        // __dc is a new random number on each build, so the descriptor almost
                        // never equals the previous one, and diffObjects resends it each time.
                        json.put("__dc", Double.valueOf(Math.random()));

                        value = json;
                    }
                }
                   
            }else if (eControlType == EControlType.etCHART){
                value = chartFileName(viewer, meta);
            }else if (eControlType == EControlType.etHYPERLINK) {
                // A hyperlink with an empty value shows the field caption instead.
                value = VarUtil.vToString(viewer.getUIValue(fieldKey), meta);
                if (StringUtil.isEmpty((String)value)) {
                    value = control.getFieldCaption();
                }

            }else if (eControlType == EControlType.etLABEL){
                value = control.getDataCaption();
            }else{
                value = VarUtil.vToString(viewer.getUIValue(fieldKey), meta);
            }
            return value;
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }

    /**
     * A public entry that resolves the grid by index and delegates. hiddencols is passed on to
     * isFirstVisibleColumn for merged cells.
     */
    @Override
    public String getCellDisplayValue(IBillViewer billViewer, int gridIndex, int rowIndex, int colIndex, 
            ArrayList hiddencols)
    {
        BillViewer viewer = (BillViewer)billViewer;
        BillFormGrid2 uig = viewer.getBillForm().getGrid(gridIndex);

        return getDisplayCellText(billViewer, uig, rowIndex, colIndex, hiddencols);
    }

    /**
     * A hidden column gives "". For a merged cell, only a cell in the head's row (row flag 0) that
     * isFirstVisibleColumn accepts shows the head's caption, read from the column shifted left by
     * the column flag. For example, flag 2 at column 5 reads column 3.
     */
    private String getDisplayCellText(IBillViewer viewer, BillFormGrid2 uig, int rowIndex, int colIndex, 
            ArrayList hiddencols)
    {
        String value = null;
        BillFormTableModel2 uim = uig.getModel();
        boolean isVisible = uig.isColumnVisible(colIndex);
        BillFormCell2 cell = uim.getCell(rowIndex, colIndex);
        if (isVisible){
            if ((cell.isMergedHead()) || (!cell.isMerged()))
            {
                value = getCellCaption(uim, rowIndex, colIndex);
            }
            else{
                int mergeColumnFlag = cell.getMergeInfo().getMergedColumnFlag();
                if (cell.getMergeInfo().getMergedRowFlag() == 0){
                    if (((BillViewer)viewer).isFirstVisibleColumn(colIndex, mergeColumnFlag, hiddencols))
                    {
                        value = getCellCaption(uim, rowIndex, colIndex - mergeColumnFlag);
                    }
                }
            }
        }
        return value == null ? "" : value;
    }

    @Override
    public String getCellValue(IBillViewer billViewer, int gridIndex, int rowIndex, int colIndex, 
            ArrayList hiddencols)
    {
        BillViewer viewer = (BillViewer)billViewer;
        BillFormGrid2 uig = viewer.getBillForm().getGrid(gridIndex);

        return getCellValueText(billViewer, uig, rowIndex, colIndex, hiddencols);
    }

    /**
     * Like getDisplayCellText, but gives the converted value. For a hidden column it still gives
     * the value, with ':' replaced, because addRowValues packs hidden values into one string.
     */
    private String getCellValueText(IBillViewer viewer, BillFormGrid2 uig, int rowIndex, int colIndex, 
            ArrayList hiddencols) {
        String value = null;
        BillFormTableModel2 uim = uig.getModel();
        boolean isVisible = uig.isColumnVisible(colIndex);
        BillFormCell2 cell = uim.getCell(rowIndex, colIndex);
        // The field is taken per cell, not per column, so rows can convert the same column with
        // different metadata.
        BillMetaField field = uig.getCellField(rowIndex, colIndex);
        if (isVisible){
            if ((cell.isMergedHead()) || (!cell.isMerged())){
                value = VarUtil.vToString(uim.getValueAt(rowIndex, colIndex), field);
            }else{
                int mergeColumnFlag = cell.getMergeInfo().getMergedColumnFlag();
                if ((cell.getMergeInfo().getMergedRowFlag() == 0) && 
                    (((BillViewer)viewer).isFirstVisibleColumn(colIndex, mergeColumnFlag, hiddencols))){
                    value = VarUtil.vToString(uim.getValueAt(rowIndex, colIndex - mergeColumnFlag), field);
                }
            }
        }else{
            // Hidden values are joined with ':' later, so any ':' inside the value is swapped for
            // colonReplacement first.
            value = VarUtil.vToString(uim.getValueAt(rowIndex, colIndex), field);
            value =value.replaceAll(":", colonReplacement);
        }

        return value;
    }

    /**
     * When App.isRanDomPrompt is true, the text gets a space and App.getDogInfo(ctx, false)
     * appended; otherwise it is returned unchanged. Titles, button captions, check-box captions
     * and some labels pass through here.
     */
    private static String translateWithDog(MBillContext ctx, String s) {
        String caption;
        if (App.isRanDomPrompt())
        {
            String dogId = App.getDogInfo(ctx, false);

            caption = s + " " + dogId;
        }
        else
            caption = s;
        return caption;
    }

    /**
     * A protected hook. Returning false drops styles, icon classes, label styles, row colors,
     * configured column widths and shortcut suffixes from the JSON.
     */
    protected boolean isWebStyleEnabled()
    {
        return true;
    }

    /**
     * Builds a column header style. Horizontal codes map 2 to left, 4 to right and 0 to center;
     * vertical codes map 1 to top and 3 to bottom; other codes add nothing. Right-modules and
     * button columns skip alignment.
     */
    private JSONObject buildColumnStyle(BillFormColumn2 column)
    {
        if (!isWebStyleEnabled()) {
            return null;
        }
        JSONObject style = new JSONObject();

        IUnitType internalType = column.getInternalType();
        if ((internalType.getControlType() != EControlType.etRIGHTMODULES)
                && (internalType.getControlType() != EControlType.etBUTTON))
        {
            int align = internalType.getHorizontalAlignment();
            switch (align)
            {
            case 2:
                style.put("text-align", "left");
                break;
            case 4:
                style.put("text-align", "right");
                break;
            case 0:
                style.put("text-align", "center");
            case 1:
            case 3:
            }
            align = internalType.getVerticalAlignment();
            switch (align)
            {
            case 1:
                style.put("vertical-align", "top");
                break;
            case 3:
                style.put("vertical-align", "bottom");
            }
        }

        // headerBackColor is written under "color", except when its RGB equals the fixed value
        // -13421773. headerForeColor is written under "background-color", together with
        // background-image none.
        if ((column.headerBackColor != null) && (column.headerBackColor.getRGB() != -13421773))
        {
            style.put("color", ColorUtil.toString(column.headerBackColor));
        }
        if(column.headerForeColor != null){
            style.put("background-color", ColorUtil.toString(column.headerForeColor));
            style.put("background-image", "none");
        }

        return style;
    }

    /**
     * Uses the same alignment mapping as buildColumnStyle, but reads it from the control unit
     * itself. Right-modules and button units skip alignment.
     */
    private JSONObject buildUnitStyle(ControlUnit unit)
    {
        if (!isWebStyleEnabled()) {
            return null;
        }
        JSONObject style = new JSONObject();
        
        if ((unit.getType().getControlType() != EControlType.etRIGHTMODULES)
                && (unit.getType().getControlType() != EControlType.etBUTTON))
        {
            int halign = unit.getHorizontalAlignment();
            int valign = unit.getVerticalAlignment();

            switch (halign)
            {
            case 2:
                style.put("text-align", "left");
                break;
            case 4:
                style.put("text-align", "right");
                break;
            case 0:
                style.put("text-align", "center");
            case 1:
            case 3:
            }
            switch (valign)
            {
            case 1:
                style.put("vertical-align", "top");
                break;
            case 3:
                style.put("vertical-align", "bottom");
            }
        }

        // The fore color is left out when it is null, when its RGB equals the fixed value, or when
        // it is the Color.BLACK instance itself. These are identity checks, so a separate Color
        // object equal to black is still written. White backgrounds are handled the same way.
        if ((unit.getForeColor() != null) && 
                (unit.getForeColor().getRGB() != -13421773) && 
                unit.getForeColor() != Color.BLACK)
        {
            style.put("color", ColorUtil.toString(unit.getForeColor()));
        }
        if ((unit.getBackColor() != null) && (unit.getBackColor() != Color.WHITE)){
            style.put("background-color", ColorUtil.toString(unit.getBackColor()));
            style.put("background-image", "none");
        }

        return style;
    }

    /**
     * When web styling is off, returns the given style, or null if that style is null or empty,
     * and ignores the font. Otherwise it adds the font's size, bold and italic to the style,
     * creating it if needed. A 12-point bold font gives font-size 12px and font-weight bold.
     */
    private JSONObject applyFontStyle(Font uif, JSONObject style)
    {
        if (!isWebStyleEnabled())
        {
            if ((style == null) || (style.size() == 0)) {
                return null;
            }
            return style;
        }

        if (uif != null)
        {
            if (style == null)
            {
                style = new JSONObject();
            }
            // Sizes of 10 or less are not sent, so only larger fonts override the front end's own
            // size.
            if(uif.getSize() > 10){
                style.put("font-size", uif.getSize() + "px");
            }
            if (uif.isBold()) {
                style.put("font-weight", "bold");
            }
            if (uif.isItalic()) {
                style.put("font-style", "italic");
            }
        }

        return style;
    }

    /**
     * Works like applyFontStyle, but reads a metadata font and also sends underline and
     * strikethrough.
     */
    private JSONObject applyMetaFontStyle(BillMetaUIFont uif, JSONObject style)
    {
        if (!isWebStyleEnabled())
        {
            if ((style == null) || (style.size() == 0)) {
                return null;
            }
            return style;
        }

        if (uif != null)
        {
            if (style == null)
            {
                style = new JSONObject();
            }
            if(uif.getSize() > 10){
                style.put("font-size", uif.getSize() + "px");
            }
            if (uif.bold){
                style.put("font-weight", "bold");
            }
            if (uif.italic){
                style.put("font-style", "italic");
            }
            if (uif.underline){
                style.put("text-decoration", "underline");
            }
            // Both flags write text-decoration, so a font that is both underlined and struck
            // through ends up as line-through.
            if (uif.strikethrough) {
                style.put("text-decoration", "line-through");
            }

        }

        return style;
    }

    /**
     * Editors in editorModel are shared by name across all cells of all grids in one build, and
     * each cell just names its editor. This name depends only on the multi-line flag,
     * "textbtntrue" or "textbtnfalse", so the first cell to create the editor fixes InvalidChars
     * and enterTrigger for every later cell.
     */
    private static void setTextBtnEditor(JSONObject cell, JSONObject editors, BillMetaField meta)
    {
        BillMetaUIGridCell uigc = (BillMetaUIGridCell)meta.ControlObj;
        // A cell is multi-line when the Grid TextMultiLine login setting converts to true or when
        // the cell metadata has MultiLine set.
        boolean multi = VarUtil.toBoolean(LoginUIIni.getValue("Grid", "TextMultiLine"));
        multi = (multi) || (uigc.MultiLine);

        String editorName = "textbtn" + multi;

        if (!editors.containsKey(editorName))
        {
            JSONObject editor = new JSONObject();
            editor.put("xtype", "map_textbtn");
            editor.put("multiline", Boolean.valueOf(multi));

            editor.put("__InvalidChars", uigc.InvalidChars);
            editor.put("__buttonClickTrg", true);
            if ((meta.KeyEnter != null) && (meta.KeyEnter.length() > 0)) {
                editor.put("enterTrigger", true);
            }
            editors.put(editorName, editor);
        }

        cell.put("__editor", editorName);
    }
    
    private static void setTextEditor(JSONObject cell, 
                                  JSONObject editors, 
                                  BillMetaField meta,
                                  IUnitType unitType)
    {
        int maxLength = 0;
        // Only text and multi-text units have a maximum length; any other unit gives 0.
        if ((unitType instanceof IUnitText)){
            maxLength = ((IUnitText)unitType).getMaxLength();
        }else if ((unitType instanceof IUnitMultiText)){
            maxLength = ((IUnitMultiText)unitType).getMaxLength();
        }
        BillMetaUIGridCell uigc = (BillMetaUIGridCell)meta.ControlObj;
        boolean multi = VarUtil.toBoolean(LoginUIIni.getValue("Grid", "TextMultiLine"));
        multi = (multi) || (uigc.MultiLine);

        // The name joins maxLength, the multi-line flag and InvalidChars, so cells differing in
        // any of them get separate editors. For example, 50, false and "#" give "text50false#",
        // and null InvalidChars gives "text50falsenull".
        String editorName = "text" + maxLength + multi + uigc.InvalidChars;

        if (!editors.containsKey(editorName))
        {
            JSONObject editor = new JSONObject();
            if (multi)
            {
                editor.put("xtype", "map_textarea");
            }
            else
            {
                editor.put("xtype", "map_text");
            }
            editor.put("__InvalidChars", uigc.InvalidChars);
            editor.put("maxLength", maxLength);
            
            //回车触发
            if ((meta.KeyEnter != null) && (meta.KeyEnter.length() > 0)) {
                editor.put("enterTrigger", true);
            }
            editors.put(editorName, editor);
        }

        cell.put("__editor", editorName);
    }
    
    /**
     * Int fields get an editor named "num_0_min_max", using the unit's integer digit limits. Other
     * fields get "num_1_" + (DecPrecision + 1) + "_" + DecScale; for example, DecPrecision 18 and
     * DecScale 2 give "num_1_19_2".
     */
    private static void setNumEditor(JSONObject cell, 
                                     JSONObject editors, 
                                BillMetaField meta,
                                IUnitType unitType)
    {
        UnitNumText unit = (UnitNumText)unitType;
        String editorName ;
        
        if(EBillFieldType.ebftInt.equals(meta.FieldType)){
            int maxLen = unit.getMaximumIntegerDigits();
            int minLen = unit.getMinimumIntegerDigits();
            editorName = "num_0_" + minLen+"_"+maxLen;
            
             if (!editors.containsKey(editorName))
             {
                 JSONObject editor = new JSONObject();
                 editor.put("xtype", "map_numtext");
                 editor.put("allowDecimals", false);
                 
                 editor.put("minLength", minLen);
                 editor.put("maxLength", maxLen);
                 editors.put(editorName, editor);
             }
        }else{
            int precision = meta.DecPrecision+1;
            int scale = meta.DecScale;
            editorName = "num_1_" + precision +"_" + scale;
            
            if (!editors.containsKey(editorName))
            {
                JSONObject editor = new JSONObject();
                editor.put("allowDecimals", true);
                editor.put("xtype", "map_numtext");
                if(meta.DecPrecision > 0)
                    editor.put("maxLength", meta.DecPrecision);
                // The name uses the metadata DecScale, but the value sent is the unit's own
                // getScale(). The first cell to create an editor with a given name therefore fixes
                // the precision for all cells sharing that name.
                if(scale >= 0)
                    editor.put("decimalPrecision", unit.getScale());
                
                editors.put(editorName, editor);
            }
        }
        // groupingUsed is written on the cell rather than on the shared editor, so each cell keeps
        // its own setting.
        cell.put("groupingUsed", unit.getGroupingUsed());
        cell.put("__editor", editorName);
    }
    
    /**
     * The editor name joins four 0/1 flags and the dictionary style. A mask with flag 32, single
     * selection, no three-state and a chain table give "dic1_0_0_1" followed by the style.
     * dictBlur is not in the name, so the first cell fixes it.
     */
    private static void setDictEditor(JSONObject cell, 
                                  JSONObject editors, 
                                  BillMetaField meta,
                                  IUnitType unitType)
    {
        String itemKey = ((UnitDict)unitType).getItemKey();
        BillMetaLinkedTable itemMeta = meta.getParentMetaData().getLinkedTable(itemKey);

        EnumItemMatchMask activeMask = ((UnitDict)unitType).getMask();
        // hasNopostable is true when the mask contains flag 32; onlyLeafSelected sends its
        // negation. Multi-selection follows the field type, not the unit.
        boolean hasNopostable = activeMask.contains(32);
        boolean mutiSelect = meta.FieldType == EBillFieldType.ebftMultiItemID;
        boolean hasThreeState = ((UnitDict)unitType).isThreeState();
        BillMetaUIGridCell uigc = meta.getMetaUIGridCell();
        String dictStyle = uigc.DictStyle.toString();
        boolean isDictBlur = uigc.EnableDictAutoMatch;
        
        boolean isChain = itemMeta.DicChainDataItem;
        String rootText = itemMeta.Caption;
        
        cell.put("rootText", rootText);

        String editorName = "dic" + (hasNopostable == true ? 1 : 0) + 
                    "_" + (mutiSelect == true ? 1 : 0) + 
                            "_" + (hasThreeState == true ? 1 : 0) + 
                                "_" + (isChain == true ? 1 : 0) + dictStyle;

        if (!editors.containsKey(editorName))
        {
            JSONObject editor = new JSONObject();
            editor.put("xtype", "map_templatecombobox");
            editor.put("onlyLeafSelected", Boolean.valueOf(!hasNopostable));
            editor.put("checkable", Boolean.valueOf(mutiSelect));
            editor.put("rootText", rootText);
            editor.put("threeState", hasThreeState);
            editor.put("ischain", isChain);
            editor.put("dictStyle", dictStyle);
            editor.put("dictBlur", isDictBlur);

            editors.put(editorName, editor);
        }
        cell.put("__editor", editorName);
    }

    /**
     * One editor per date format, named "date_" + format. Int-date fields always share
     * "date_yyyyMMdd".
     */
    private static void setDateEditor(JSONObject cell, JSONObject editors, BillMetaField meta)
    {
        String format = meta.getMetaUIGridCell().DateTimeFormat;

        if(meta.FieldType == EBillFieldType.ebftDateInt)
            format = "yyyyMMdd";
        
        String editorName = "date_" + format;

        if (!editors.containsKey(editorName)) {
            JSONObject editor = new JSONObject();
            editor.put("xtype", "map_date");
            editor.put("dateFormat", format);
            editors.put(editorName, editor);
        }
        cell.put("__editor", editorName);
    }

    /**
     * comboDropValues belongs to the viewer and outlives this build. It maps an items string to
     * the editor name that first used it, so identical drop lists can share one editor across
     * rows.
     */
    private static void setComboEditor(JSONObject cell, 
                                   JSONObject editors, 
                                   IUnitCommonCombobox unit,
                                   String key, 
                                   int rowIndex,
                                   HashMap comboDropValues)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int cnt = unit.getItemCount();

        for (int i = 0; i < cnt; i++) {
            sb.append("['").append(StringUtil.replaceAll(StringUtil.replaceAll(unit.getItemCaption(i), "\\", "\\\\"), "'", "\\'")
                    .replaceAll("\n\r|\n|\r", "\\\\n")).append("','")
                    .append(StringUtil.replaceAll(StringUtil.replaceAll(unit.getItemValue(i), "\\", "\\\\"), "'", "\\'").replaceAll("\n\r|\n|\r", "\\\\n"))
                    .append("']");
            if (i < cnt - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        
        String curComboParams = sb.toString();
        String editorKeyPrefix = unit.getXTypeAlias();
        // The cell's own editor name joins the unit's xtype alias, the field key and the row, for
        // example "alias-F-3".
        String currComboKey = editorKeyPrefix + "-"+ key+"-"+rowIndex;
        
        // An old entry that points at this cell's name but has different items is removed first.
        // Only one is removed, and the break right after the remove keeps the iterator from being
        // used again.
        if(comboDropValues.containsValue(currComboKey)){
            // 删除一条绑定了当前editor名称但下拉项不同的旧记录
            Set entrySet = comboDropValues.entrySet();
            Iterator iter = entrySet.iterator();
            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if(currComboKey.equals(entry.getValue()) && !curComboParams.equals(entry.getKey())){
                    entrySet.remove(entry);
                    break;
                }
            }
        }
        // The editor is reused when the same items are already mapped, that editor exists in this
        // build, and its editable flag matches. Otherwise the cell's own name is used and the
        // items are remapped to it. For example, rows 3 and 4 with identical items both get
        // "alias-F-3".
        String editorName = null;
        // 下拉项相同且可编辑性一致时, 复用已有的editor
        if(comboDropValues.containsKey(curComboParams) 
                && editors.containsKey(comboDropValues.get(curComboParams))
                && editors.getJSONObject((String) comboDropValues.get(curComboParams)).getBoolean("editable")== unit.isEditable()){
            editorName = (String) comboDropValues.get(curComboParams);
        }else{
            editorName = currComboKey;
            comboDropValues.put(curComboParams, currComboKey);
        }
        cell.put("__editor", editorName);
        // A reused name already has its editor, so only a new name creates one holding the items
        // string and the editable flag.
        if(! editors.containsKey(editorName)){
            JSONObject editor = new JSONObject();
            editor.put("xtype", unit.getXType());
            editor.put("initData", curComboParams);
            editor.put("editable", unit.isEditable());
            
            editors.put(editorName, editor);
        }
    }

    /**
     * 将字节流写为文件保存.用作图片存储.
     * @return 加密后的文件目录
     */
    private static String saveImageBytes(MBillContext context,
                            byte[] imageBytes,
                            String fileName) throws Throwable {
        //文件目录
        String directoryPath = PathUtil.createTmpFile(context.getEnv(),
                            "Images", "").getAbsolutePath();
        //需要写出图片文件
        if (imageBytes != null) {
            // With null bytes, no file is written, but the encrypted temporary Images folder is
            // still returned. The stream is closed even when the write fails, and the failure
            // propagates to the caller.
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(directoryPath
                        + File.separator + fileName);
                outStream.write(imageBytes);
            } finally {
                CloseUtil.close(outStream);
            }
        }
        return URLEncoder.encode(
                TripleDES.getInstance().getEncString(directoryPath), "UTF-8");
    }
    
    /**
     * Writes the chart as an 800 by 600 JPEG at quality 1.0 into the temporary Charts folder. A
     * null chart writes nothing. The result is the folder encrypted with TripleDES and
     * URL-encoded, and callers append "$" and the file name.
     */
    private static String saveChartJpeg(MBillContext ctx,
                                        JFreeChart aGraphicChart,
                                        String fileName) {
        try {
            //文件目录
            String directoryPath = PathUtil.createTmpFile(ctx.getEnv(),
                    "Charts", "").getAbsolutePath();
            if (aGraphicChart != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(directoryPath + File.separator
                            + fileName);
                    ChartUtilities.writeChartAsJPEG(out, 1.0F, aGraphicChart, 800, 600, null);
                } finally {
                    CloseUtil.close(out);
                }
            }
            return URLEncoder.encode(TripleDES.getInstance().getEncString(directoryPath), "UTF-8");  
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }
    
    /**
     * The click trigger is read only for fields without grid-cell metadata, and its parameters are
     * evaluated only when it starts with "loadpic(" ignoring case.
     */
    private static JSONObject buildPictureLoad(MBillContext context,
                                               BillViewer viewer,
                                               BillMetaField field) {
        try {
            JSONObject loadPic = new JSONObject();
            BillMetaUIGridCell metaCell = field.getMetaUIGridCell();
            String clickTrgString = null;
            if (metaCell == null) {
                clickTrgString = field.getMetaUIPictureButton().PicButtonClickTrg;
            }
            if ((!StringUtil.isBlankOrNull(clickTrgString))
                    && (clickTrgString.toLowerCase()
                            .startsWith("loadpic(".toLowerCase()))) {
                // The trigger expression is evaluated by the context's mid expression engine, and
                // its result is sent as paras for the front end to load the picture with.
                loadPic.put("paras", context.getMidExp()
                        .evaluate(clickTrgString, "计算" + clickTrgString));
            }
            loadPic.put("billID", viewer.getBillDoc().getBillID());
            loadPic.put("metaKey", viewer.getMetaKey());
            // Unlike saveImageBytes, the directory here is the attachment Images folder under the
            // server config path, encrypted, URL-encoded, and followed by '$'.
            String dir = PathUtil.createAttFile(context.getEnv(), SharedBundle
                    .getServerConfigPath(), "Images", "").getAbsolutePath();
            TripleDES tripleDES = TripleDES.getInstance();
            loadPic.put("directory", URLEncoder.encode(tripleDES
                    .getEncString(dir), "UTF-8")
                    + "$");
            return loadPic;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }
    
    /**
     * 生成Menu中的每个Item
     */
    private JSONObject buildOptItem(
                IUIOptComponent opt, 
                BillMetaLinkedTable comMeta){
        // Returns null for a missing or invisible component, so callers drop it. As a result,
        // every object built here sends hidden false.
        JSONObject componentModel = new JSONObject();
        if (opt == null) {
            return null;
        }
        //前台界面过滤掉不可见的按钮.
        if (!opt.isVisible()) {
            return null;
        }
        
        //得到显示的文字
        String text = opt.getText();
        componentModel.put("text", text);
        
        boolean isSelect = opt.isSelected();
        
        // A selected component is sent as an already-pressed toggle.
        if (isSelect){
            componentModel.put("enableToggle", true);
            componentModel.put("pressed", true);
        }
        
        componentModel.put("hidden", !opt.isVisible());
        componentModel.put("disabled", !opt.isOptEnabled());

        // Anything that is neither a drop-down nor a plain button is sent as either a toggle
        // (__toggle) or a check button (__check).
        if (!(opt instanceof IDropDownButton) && !(opt instanceof IUIOptButton)) {
            if ((opt instanceof IUIOptToggleButton))  {
                componentModel.put("__toggle", true);
            }else{	//CheckButton
                componentModel.put("__check", true);
            }
        }
        
        String optKey = opt.getOptKey();
        // The operation metadata comes from the component itself, else from the table by opt key,
        // else by the key as normalised through new Opt(optKey).
        BillMetaUIOpt uiOpt = opt.getMetaUIOpt();
        if (uiOpt == null) {
            uiOpt = comMeta.getUIOpt(optKey);
            if (uiOpt == null) {
                uiOpt = comMeta.getUIOpt(new Opt(optKey).getOptKey());
            }
        }
        
        // configName, or "core" when it is empty, becomes the suffix of every icon class.
        String configName = comMeta.getParentMetaData().configName;
        if (StringUtil.isEmpty(configName)) {
            configName = "core";
        }
        
        // Without an opt key, the icon class is the second '-'-separated part of the icon
        // description plus the config name. "icon-save" gives "save-core". A description without
        // '-' throws, and the icon must be a NamedImageIcon.
        if (StringUtil.isBlankOrNull(optKey)) {
            NamedImageIcon icon = (NamedImageIcon)opt.getIcon();
            if ((icon != null) && (isWebStyleEnabled()) && 
                    (icon.description != null) && (!icon.description.equals(""))) {
                componentModel.put("iconCls", icon.description.split("-")[1] + "-"+configName);
            }
        }else {	
            
            //操作键及图标
            componentModel.put("__uiOpt", optKey.toLowerCase());
                
            // With an opt key, the icon class is the lowercased key plus the config name, for
            // example "save-core".
            if (isWebStyleEnabled()) {
                componentModel.put("iconCls", optKey.toLowerCase() +"-"+configName);
            }
            
            //快捷键
            if ((uiOpt != null) && (!StringUtil.isBlankOrNull(uiOpt.ShortCuts))) {
                // The last character of the shortcut setting is used. Example: "Ctrl+S" gives 'S'
                // and the text "Save(S)", with spaces sent as &nbsp;.
                char shortcut = uiOpt.ShortCuts.charAt(uiOpt.ShortCuts.length() - 1);
                if (Character.isLetter(shortcut)) {
                    shortcut = Character.toUpperCase(shortcut);
                }
                // A null text becomes "unkown" before the '&' are removed. Without web styling the
                // text is sent without the "(S)" suffix. Items without a shortcut keep their '&'
                // and spaces.
                text = StringUtil.replace(text == null ? "unkown" : text, "&", "");
                if (isWebStyleEnabled()) {
                    componentModel.put("text", toNbsp(text + "("+ shortcut + ")"));
                    componentModel.put("__shortCut", shortcut);
                } else {
                    componentModel.put("text", toNbsp(text));
                }
            }
        }
        
        return componentModel;

    }
    
    /**
     * 生成工具栏
     */
    private JSONArray buildToolBarModel(
            IBillFormToolBar toolBar, 
            BillMetaLinkedTable comMeta) {
        // One object per visible top-level button, in toolbar order. Drop-down buttons also get a
        // one-level menu.
        JSONArray optModel = new JSONArray();

        int buttonCount = toolBar.getUIOptButtonCount();
        for (int i = 0; i < buttonCount; i++){
            IUIOperation uiOp = null;

            IUIOptComponent opt = toolBar.getUIOptButtonAtIndex(i);
            
            JSONObject itemModel = buildOptItem(opt, comMeta);
            // 过滤掉不可见按钮.
            if (itemModel == null) {
                continue;
            }
            
            if (opt.isDropDownButton()){
                //如果是下拉菜单按钮
                IDropDownButton menuButton = (IDropDownButton)opt;
                uiOp = opt.getUIOperation();
                // A drop-down with no operation of its own that reports isOnlyGroup is flagged
                // onlyGroup.
                if ((uiOp == null) && (menuButton.isOnlyGroup())) {
                    itemModel.put("onlyGroup", true);
                }

                //构建子菜单项
                buildMenuItems(menuButton,  itemModel, comMeta);
            }
            optModel.add(itemModel);
        }
        return optModel;
    }
    
    /**
     * 构建子菜单项
     */
    private  void buildMenuItems(IDropDownButton btn,
                                        JSONObject itemObj,
                                        BillMetaLinkedTable comMeta){
        // Only one level is expanded. A sub-item that is itself a drop-down is sent as a plain
        // item without its own menu.
        int itemCount = btn.getItemCount();
        
        JSONArray subItemArray = new JSONArray();

        for (int i = 0; i < itemCount; i++){
            JSONObject subItem = buildOptItem(btn.getItemAt(i),comMeta);
            if(subItem != null)	//过滤不可见按钮
                subItemArray.add(subItem);
        }

        itemObj.put("menu", subItemArray);
    }

    /**
     * 生成表格模型, 同时填充表格的值、显示值、书签及编辑器模型.
     * 没有表格时返回null.
     */
    private JSONArray buildGridModel(
            MBillContext ctx, 
            BillViewer viewer,
            JSONArray gridValueModel,
                                       JSONArray gridDisplayValueModel, 
                                       JSONArray bookMarkValueModel, 
                                       JSONObject editorModel, 
                                       JSONObject panelVisibleModel)
    {
        // Every grid, gantt grids included, gets __hasShowed true and its index. When both sides
        // of a diff were built here, diffGridModels always compares grids in its last branch.
        int count = viewer.BFUI().getGridCount();
        JSONArray gridArray = null;
        if (count > 0){
            gridArray = new JSONArray();

            for (int i = 0; i < count; i++)
            {
                JSONObject gridModelItem = buildGridModelItem(
                                                                ctx,
                                                                viewer, 
                                                                i, 
                                                                gridValueModel, 
                                                                gridDisplayValueModel, 
                                                                bookMarkValueModel, 
                                                                editorModel, 
                                                                panelVisibleModel);
                

                gridModelItem.put("__hasShowed", Boolean.valueOf(true));

                gridModelItem.put("gridIndex", Integer.valueOf(i));
                gridArray.add(gridModelItem);
            }
        }

        return gridArray;
    }

    private JSONObject buildGridModelItem(
                MBillContext ctx, 
                BillViewer viewer,
                int gridIndex,
                                    JSONArray gridValueModel, 
                                    JSONArray gridDisplayValueModel, 
                                    JSONArray bookMarkValueModel, 
                                    JSONObject editorModel, 
                                    JSONObject panelVisibleModel)
    {
        try
        {
            JSONObject gridObj = new JSONObject();

            BillUIForm uiForm = viewer.getBillUIForm();
            BillForm form = viewer.getBillForm();

            BillFormGrid2 uig = form.getGrid(gridIndex);
            BillFormTableModel2 uim = uig.getModel();
            BillMetaUIGrid gridUI = viewer.getMetaTable().getUIGrid(gridIndex);
            
            // gantt框直接返回即可.
            if (gridUI.isGantt){
                // A gantt grid gets empty value, display and bookmark arrays, so the arrays stay
                // aligned by grid index. It sends no rows, cells or columns.
                gridObj.put("__isGantt", true);
                gridValueModel.add(new JSONArray());
                gridDisplayValueModel.add(new JSONArray());
                bookMarkValueModel.add(new JSONArray());
                return gridObj;
            }

            gridObj.put("autoHeight", gridUI.isAutoHeight());

            // Row and cell active-post flags tell the front end when to post the active row or
            // cell back, and swap and hide flags enable column moving and hiding.
            gridObj.put("rowActivePost", gridUI.isRowActivePost());
            gridObj.put("cellActivePost", gridUI.isCellActivePost());
            gridObj.put("enableColumnMove", gridUI.EnableSwapColumn);
            gridObj.put("enableColumnHide", gridUI.EnableHideColumn);

            // 表格可见且所在面板可见时才显示
            boolean isShown = uig.isVisible()
                    && panelVisibleModel.containsKey(gridUI.PanelKey.toLowerCase())
                    && panelVisibleModel.getBoolean(gridUI.PanelKey.toLowerCase());
            
            // A grid is shown only if it is visible and panelVisibleModel has true for its panel.
            // A panel key missing from that model hides the grid, which is why the panel model is
            // built first.
            gridObj.put("hidden", !isShown);
            gridObj.put("isEditor", Boolean.valueOf(uig.isEditable()));
            
            // isLinked marks grids that have a row set attached.
            if(uig.getGridRowSet() != null){
                gridObj.put("isLinked", true);
            }
            
            // cols is the list of column indexes from resetGridVisibleCols. It fixes both the
            // order and the count of colModel entries and of each row's cells and values.
            ArrayList cols = viewer.resetGridVisibleCols(gridIndex);
            int visibleColCount = cols.size();
            
            // eno is the first data row. Rows before it are always emitted, whatever page is
            // shown.
            int eno = viewer.getFirstDataRow(gridIndex);
            
            // fixRowCount is sent as the larger of the fixed and freeze-top row counts; for
            // example, 1 fixed and 3 frozen give 3. freezeRowCount and lockRowCount carry the two
            // raw counts.
            int fixRowCount = uim.getFixedRowCount();
            int freezeRowCount = uim.getFreezeTopRowCount();
            
            int frozenColCount = uim.getFixedColumnCount();
            // A positive fixed-column count is converted to the web index of the last fixed
            // column. For example, 2 fixed columns send getWebColIndex(grid, 1).
            frozenColCount = frozenColCount > 0 ? viewer.getWebColIndex(gridIndex, frozenColCount - 1) : frozenColCount;

            // 固定行与冻结行取较大值
            gridObj.put("fixRowCount", Integer.valueOf(Math.max(fixRowCount, freezeRowCount)));
            gridObj.put("freezeRowCount", Integer.valueOf(freezeRowCount));
            gridObj.put("lockRowCount", Integer.valueOf(fixRowCount));
            gridObj.put("lockColumnCount", Integer.valueOf(frozenColCount));
            
            // The sort column is sent as a web column index, and the direction as "DESC" or "ASC".
            gridObj.put("sortColumnIndex", Integer.valueOf(viewer.getWebColIndex(gridIndex, uim.getSortColumnIndex())));
            gridObj.put("sortDirection", uim.isDesc() ? "DESC" : "ASC");
            
            int treeColumnIndex = uim.getTreeColumn();
            int rowCount = uim.getRowCount();
            // For example, 10 rows and 1 fixed row give 10. Cells at or beyond this row always
            // commit values, and their combos are initialised.
            int lastEditableRowIndex = rowCount - fixRowCount + 1;
            
            HashSet hiddenRows = uim.calcHiddenRows();

            // In a form with a single grid, a selected row above 0 is made active. oldActiveRow is
            // read only after this, so the finally block keeps this change.
            int focusRowIndex = uig.getSelectedRow();
            if ((form.getGridCount() == 1) && (
                focusRowIndex > 0)) {
                viewer.setActiveGridRow(gridIndex, focusRowIndex);
            }
            
            //
            // 提交数据的分页与Web分页
            boolean isMapMultiPages = MAPCompUtil.isWebMultiPages(gridUI,uig);
            
            // Without paging, the window covers every row from the fixed rows to the end.
            int beginLine = fixRowCount; 
            int endLine = rowCount;
            
            JSONObject rowModel_page = new JSONObject();
            //1、超级表
            if(gridUI.isMultiPages()){
                // Metadata paging sets the page size from getShowRowCount and resets the pages
                // from the document's row count. beginLine and endLine keep covering all rows.
                uig.setWebPageRowCount(gridUI.getShowRowCount());
                int allRowCount = VarUtil.toInt(viewer.getBillDoc().getRowCount(gridUI.TableIndex));
                //超级表重置分页信息
                uig.resetAppPage(allRowCount);
                rowModel_page.put("allRowCount", allRowCount);
                rowModel_page.put("curPage", uig.getCurrentPage());
                rowModel_page.put("pageCount", uig.getPageCount());
                
            }else if (isMapMultiPages) {
                // Web paging uses the fixed WEB_PAGEROWCOUNT page size, and the window becomes the
                // page's start and end rows.
                uig.setWebPageRowCount(DataConstant.WEB_PAGEROWCOUNT);
                int allRowCount = uig.getAllRowCount();
                uig.resetWebPage();
                rowModel_page.put("allRowCount", allRowCount);
                rowModel_page.put("curPage", uig.getWebCurrentPage());
                rowModel_page.put("pageCount", uig.getWebPageCount());
                beginLine = uig.getWebPageStartRow();
                endLine = uig.getWebPageEndRow();
                // The focus row becomes page-relative: focus + fixed - beginLine. For example,
                // with 1 fixed row, a page starting at row 101 and focus 120, it becomes 20.
                if (focusRowIndex > uig.getWebPageRowCount()) {
                    focusRowIndex = (focusRowIndex + uig.getFixedRowCount() - beginLine);
                } else if (uig.getFixedRowCount() != beginLine) {
                    focusRowIndex = (focusRowIndex + uig.getFixedRowCount() - beginLine);
                }
            }else{
                //不分页
                DebugUtil.debugLogger("BillViewer2Json.genGridModel->DefaultGridpage");
            }

            gridObj.put("rowCount", Integer.valueOf(rowCount));
            gridObj.put("pageModel", rowModel_page);

            // count1 is the number of rows in the page window. endLine is then reset to the row
            // count, so the loops below stop by counting shown rows rather than at a fixed row.
            int count1 = endLine - beginLine;
            endLine = rowCount;
                        
            if (isMapMultiPages) {	//采用Web分页
                // For web paging, endLine becomes the index of the first visible row past one
                // page, counted from beginLine. With a page size of 50, it is the index of the
                // 51st visible row.
                int noPageLine = 0;
                BillFormTableModel2 pageModel = uig.getModel();
                
                for (int i = beginLine; i < rowCount; i++) {
                    if (pageModel.isRowVisible(i)){
                        noPageLine++;
                        if (noPageLine > uig.getWebPageRowCount()) {
                            endLine = i;
                            break;
                        }
                    }
                }
            }
            
            JSONObject selModelObj = new JSONObject();
            
            //
            // 查找到应该焦点的索引
            int colIndex = form.getFocusCol(gridIndex);
            // index counts the visible columns to the left of the focus column, giving its web
            // position. For example, visible columns [0, 2, 5] with focus on 5 give 2.
            int index = 0;
            
            boolean hideCol = gridUI.EnableHideColumn;
            // Hideable grids send one entry per non-fixed column that is visible or has a non-null
            // sortable value, unless the hook supplies a list. The header text is read from row 1.
            if (hideCol) {
                JSONArray allColConfig = getAllColConfig(viewer, gridIndex);
                if(allColConfig == null){
                    allColConfig = new JSONArray();
                    int viewIndex = uim.getFixedColumnCount();
                
                    for (int c = viewIndex; c < uim.getColumnCount(); c++) {
                        BillFormColumn2 meta = uim.getColumnByIndex(c);
                        if ((meta.sortable != null) || (meta.isVisible())) { 
                            JSONObject colConfig = new JSONObject();
                            colConfig.put("index", c);
                            colConfig.put("hidden", !meta.isVisible());
                            colConfig.put("text", this.getCellCaption(uim, 1, c));
                            allColConfig.add(colConfig);
                        }
                    }
                }
                gridObj.put("allColConfig", allColConfig);
            }
            
            // Each embedded item sends its bounds as [x, y, width, height] and d as encrypted
            // folder + "$" + file. Pictures are saved as image_i.jpg and charts as chart_i.jpg.
            // Other embeddable types are skipped.
            if(this.isEmbedEnabled()){
                JSONArray embedArray = new JSONArray();
                int embeddableCount = uim.getEmbeddableCount();
                for(int i = 0; i < embeddableCount; i++){
                    IGridEmbeddable embeddable = uim.getEmbeddable(i);
                    Rectangle rectangle = embeddable.getBounds();
                
                    JSONArray rectArray = new JSONArray();
                    rectArray.add(rectangle.x);
                    rectArray.add(rectangle.y);
                    rectArray.add(rectangle.width);
                    rectArray.add(rectangle.height);
                
                    if(embeddable instanceof PictureEmbeddable){
                        String fileName = "image_" + i + ".jpg";
                        String $d = saveImageBytes(ctx, 
                                ((PictureEmbeddable)embeddable).toBytes(), fileName);
                    
                        JSONObject pic = new JSONObject();
                        pic.put("d", $d + "$" + fileName);
                        pic.put("r", rectArray);
                        embedArray.add(pic);
                    }else if(embeddable instanceof GridEmbeddedChart){
                        String fileName = "chart_" + i + ".jpg";
                        String $d = saveChartJpeg(ctx,
                                ((GridEmbeddedChart)embeddable).chart, fileName);
                    
                        JSONObject chart = new JSONObject();
                        chart.put("d", $d + "$" + fileName);
                        chart.put("r", rectArray);
                        embedArray.add(chart);
                    }
                }
                gridObj.put("embed", embedArray);
            }
               
            // When the hook returns null, one column object is built per entry of cols. A
            // hook-supplied colModel leaves index at 0, so focusChanged is sent as false.
            JSONArray colModelArray = getColModelHook(viewer, gridIndex);
            if(colModelArray == null){
                colModelArray = new JSONArray();
                for (int i = 0; i < visibleColCount; i++) {
                    int cidx = ((Integer)cols.get(i)).intValue();
                    if (cidx < colIndex) {
                        index++;
                    }
                    String colWidth = VarUtil.toString(Integer.valueOf(uim.getColumnWidth(cidx)));
                    BillMetaField metaField = (BillMetaField)uim.getColumnMetaData(cidx);
                    BillFormColumn2 column = uim.getColumnByIndex(cidx);
                    JSONObject columnObj = new JSONObject();
                    if (metaField != null) {
                        columnObj.put("__key", metaField.getKey());
                        columnObj.put("__name", metaField.Caption);
                        if (isWebStyleEnabled()) {
                            // With web styling, a width configured for the field key on the viewer
                            // overrides the model width. A value that IsFormula accepts has its
                            // first character dropped and is evaluated.
                            ParaCollection para = viewer.getGridFldWidthDic();
                            if (para != null) {
                                String key = metaField.getKey();
                                if (para.exists(key)) {
                                    colWidth = para.get(key);

                                    if (BillNormal.IsFormula(colWidth)) {
                                        colWidth = colWidth.substring(1, colWidth.length());
                                        colWidth = viewer.evaluateUIExp(colWidth).toString();
                                    }

                                }
                            }
                            JSONObject style = buildColumnStyle(column);
                            columnObj.put("style", applyMetaFontStyle(metaField.ControlObj.getUIFont(), style));
                        }
                        // hasSelect is set when any visible column is a select field, or a
                        // check-box column without metadata.
                        if (metaField.FieldType == EBillFieldType.ebftSelect) {
                            gridObj.put("hasSelect", true);
                        }
                    } else {
                        columnObj.put("__key", column.getKey());
                        columnObj.put("__name", column.header);
                        if (isWebStyleEnabled()) 
                        {
                            JSONObject style = buildColumnStyle(column);
                            columnObj.put("style", applyFontStyle(column.font, style));
                        }
                        if (column.getInternalType() instanceof CheckBoxUnitType) {
                            gridObj.put("hasSelect", true);
                        }
                    }
                    IUnitType unit = uim.getCellUnitType(0, cidx);
                    EControlType controlType = unit.getControlType();
                    // Numeric columns that are not progress bars send the zero display options.
                    // Horizontal alignment 0.0 maps to left, 0.5 to center and anything else to
                    // right, and zeroStyle is sent even when empty.
                    if ((metaField != null) && (controlType == EControlType.etNUMTEXTBOX)
                        && (!metaField.getMetaUIGridCell().IsProgress)) {

                        if (metaField.getMetaUIGridCell().ZeroShowString != null) {
                            columnObj.put("zeroShowString", metaField.getMetaUIGridCell().ZeroShowString);
                        }
                        if (metaField.getMetaUIGridCell().ZeroAlignment != null) {
                            columnObj.put("zeroAlignment", metaField.getMetaUIGridCell().ZeroAlignment);
                        }
                        JSONObject zeroAlignment = new JSONObject();
                        EnumAlignment ea = metaField.getMetaUIGridCell().ZeroAlignment;
                        if (ea != null) {
                            if (0.0D == ea.getComponentHorizontalAlignment()) {
                                zeroAlignment.put("textAlign", "left");
                            } else if (0.5D == ea.getComponentHorizontalAlignment()) {
                                zeroAlignment.put("textAlign", "center");
                            }else{
                                zeroAlignment.put("textAlign", "right");
                            }
                        }
                        columnObj.put("zeroStyle", zeroAlignment);
                    }

                    columnObj.put("widthCfg", colWidth);
                    if (cidx == treeColumnIndex) {
                        columnObj.put("isTreeCol", true);
                    }
                    // Columns are sortable only while the grid is not editing and the model allows
                    // sorting that column.
                    if ((uig.isGridEditing() ? false : true) && (uim.isSortColumn(cidx))) {
                        columnObj.put("sortable", true);
                    }
                    colModelArray.add(columnObj);
                }
            }
            gridObj.put("colModel", colModelArray);

            // focusChanged needs both the form's flag and a focus column past the first visible
            // one.
            selModelObj.put("focusChanged", (form.isFocusChanged(gridIndex)) && (index > 0));
            selModelObj.put("focusRow", focusRowIndex);
            selModelObj.put("focusCol", index);

            // A single cell span covering any rows or columns is corrected and sent as the focus
            // rectangle.
            CellSpan2 cellSpan = uig.getSoleCellSpan();
            
            //处理单选情况
            if ((cellSpan != null) && ((cellSpan.getRowCount() > 0) || (cellSpan.getColumnCount() > 0))) {
                cellSpan.correct();
                selModelObj.put("focusTop", cellSpan.top);
                selModelObj.put("focusLeft", cellSpan.left);
                selModelObj.put("focusBottom", cellSpan.bottom);
                selModelObj.put("focusRight", cellSpan.right);
            }

            gridObj.put("selModel", selModelObj);
            gridObj.put("selectMode", uig.getSelectMode());
            
            // The loops below move the form's current row and may load rows. These values are
            // restored in finally, even when building fails.
            int oldActiveGrid = viewer.getActiveGrid();
            int oldActiveRow = viewer.getActiveRow(gridIndex);
            
            try
            {
                // The hook receives gridObj and can add keys to it. When it returns rows, the
                // built-in rows and fixRowShowCount are skipped, but diffGridModels reads
                // fixRowShowCount with getInt, so the hook should put it.
                JSONArray rowModelArray = getRowModelHook(viewer, gridIndex, gridObj);
               
                if(rowModelArray == null){ 
                    rowModelArray = new JSONArray();
                    int showRowIndex = 0;
                    int curFixShowCount = 0;
                    ArrayList needLoadRows = new ArrayList();
    
                    // The first pass scans the fixed rows and every row from beginLine to endLine,
                    // and notes rows that still need their data loaded.
                    for (int i = 0; i < endLine; i++) {
                        if ((i < eno) || (i >= beginLine)) {
                            if ((i >= eno) && (count1 <= 0)) {
                                break;
                            }
                            BillFormRow2 uir = uim.getRowByIndex(i);

                            if (uir.isNeedLoadData()) {
                                needLoadRows.add(Integer.valueOf(i));
                            }
                        }
                    }
    
                    if (needLoadRows.size() > 0){
                        try{
                            // The loading task runs on the AWT event thread, and the build waits
                            // for it. Failures, including a call made from that thread itself, are
                            // only logged.
                            EventQueue.invokeAndWait(new DtlLineRefreshTask(this, ctx, needLoadRows, uiForm, gridIndex, uim));
                        }catch (Throwable ex) {
                            DebugUtil.error(ex);
                        }
                    }
    
                    JBillFormGrid.calcLinkLine(uim);
    
                    // The second pass emits the fixed rows and then page rows until showRowIndex
                    // reaches count1. Hidden rows are not counted, so a 50-row page can emit more
                    // than 50 objects.
                    for (int i = 0; i < endLine; i++) {
                        if ((i < eno) || (i >= beginLine)) {
                            if ((i >= eno) && (showRowIndex >= count1)) {
                                break;
                            }
                            BillFormRow2 uir = uim.getRowByIndex(i);
                            JSONObject rowObj = new JSONObject();
    
                            int level = uir.getLevel();
                            // Tree rows send level + 1. Rows with a toggle send isLeaf false and
                            // their expanded state.
                            if ((treeColumnIndex >= 0) && (level >= 0)) {
                                rowObj.put("level", level + 1);
                                if (uir.isHasToggle())
                                {
                                    rowObj.put("isLeaf", false);
                                    if (uir.isToggleExpand()) {
                                        rowObj.put("isExpand", true);
                                    }else {
                                        rowObj.put("isExpand", false);
                                    }
                                }
                                // The icon comes from a named row icon, else from the tree cell. A
                                // label at level 0, or a dictionary at level 0, gets the root
                                // icon. A dictionary non-leaf gets the branch icon, and a leaf
                                // maps status 1, 0, 2 and -1 to in-use, for-use, delete and init.
                                String iconCls = "";
                                int rowLevel = uim.getRowLevel(i);
                                IconInfo iconInfo = uir.getIcon();
                                if ((iconInfo != null) && ((iconInfo.icon instanceof NamedImageIcon)))
                                {
                                    NamedImageIcon icon = (NamedImageIcon)iconInfo.icon;
                                    iconCls = icon.description;
                                }else{
                                    Object value = uig.getCellValue(i, treeColumnIndex);
                                    IUnitType unit = uim.getCellUnitType(i, treeColumnIndex);
                                    if ((unit instanceof LabelUnitType)&& (rowLevel == 0)){
                                        iconCls = "x-root-icon";
                                    }
                                    
                                    if ((unit instanceof UnitDict)){
                                        UnitDict uiDict = (UnitDict)unit;
                                        int nodeID = VarUtil.toInt(value);
                                        IDictionary dict = uiDict.getDictionary();
                                        if(rowLevel == 0){
                                            iconCls = "x-root-icon";
                                        }else if (dict.getNodeType(nodeID) != NodeType.LEAF){
                                            iconCls = "x-branch-icon";
                                        }else{
                                            switch (uiDict.getDictionary().getStatus(nodeID).toInteger())
                                            {
                                            case 1:
                                                iconCls = "x-inuse-icon";
                                                break;
                                            case 0:
                                                iconCls = "x-foruse-icon";
                                                break;
                                            case 2:
                                                iconCls = "x-delete-icon";
                                                break;
                                            case -1:
                                                iconCls = "x-init-icon";
                                            }
                                        }
                                    }
                                }
        
                                // Blank and for-use icon classes are not sent, so the front end
                                // default applies to them.
                                if ((!StringUtil.isBlankOrNull(iconCls)) && 
                                        (!"x-foruse-icon".equalsIgnoreCase(iconCls))){
                                    rowObj.put("iconCls", iconCls.toLowerCase());
                                }
                            }
                            rowObj.put("rowIndex", Integer.valueOf(i));
                            rowObj.put("checked", Boolean.valueOf(uir.isChecked()));
                            // Hidden rows send hidden. Visible rows send height only when it is
                            // positive and not 20.
                            if (hiddenRows.contains(i)) {
                                rowObj.put("hidden", Boolean.valueOf(true));
                            } else {
                                int height = uir.getRealHeight();
                                if ((height > 0) && (height != 20)) {
                                    rowObj.put("height", Integer.valueOf(height));
                                }
                            }

                            if (isWebStyleEnabled()) {
                                Color backColor = uir.getBackColor();
                                if (backColor != null) {
                                    rowObj.put("backcolor", ColorUtil.toString(backColor));
                                }
                                Color forecolor = uir.getForeColor();
                                if (forecolor != null) {
                                    rowObj.put("forecolor", ColorUtil.toString(forecolor));
                                }

                            }

                            rowModelArray.add(rowObj);

                            // Only visible data rows advance the page count, and only visible
                            // fixed rows count toward fixRowShowCount.
                            if ((!hiddenRows.contains(i)) && (i >= eno)) {
                                showRowIndex++;
                            }

                            if ((!hiddenRows.contains(i)) && (i < eno)) {
                                curFixShowCount++;
                            }
                        }
                    }
    
                    // When the data start is at or beyond the end line, every fixed row counts as
                    // shown; for example, eno 2 and endLine 2 send 2.
                    if (eno >= endLine) {
                        curFixShowCount = eno;
                    } else if (eno == rowCount) {
                        curFixShowCount = fixRowCount - 1;
                    }
    
                    gridObj.put("fixRowShowCount", Integer.valueOf(curFixShowCount));
                }
                gridObj.put("rowModel", rowModelArray);
               
                // One array per emitted row and one entry per cols position. A cell with nothing
                // to say is sent as null, so positions stay aligned.
                JSONArray cellModelArray = getCellModelHook(viewer, gridIndex);
                if(cellModelArray == null){
                    cellModelArray = new JSONArray();
                    int showRowIndex = 0;
    
                    for (int i = 0; i < endLine; i++) {
                        if ((i < eno) || (i >= beginLine)) {
                            if ((i >= eno) && (showRowIndex >= count1)) {
                                break;
                            }
                            JSONArray rowCellModel = new JSONArray();
            
                            // The UI form's current row is moved before each row, so calls such as
                            // getCellField and isCommitCltDblClick4Web answer for that row.
                            uiForm.setCurrentRow(gridIndex, i);
            
                            for (int idx2 = 0; idx2 < visibleColCount; idx2++) {
                                int cidx = ((Integer)cols.get(idx2)).intValue();
                                BillMetaField field = uiForm.getCellField(gridIndex, i, cidx);
                                BillFormColumn2 column = uim.getColumnByIndex(cidx);
                                BillFormCell2 cell = uim.getCell(i, cidx);
                                JSONObject cellObj = new JSONObject();
                                JSONObject style = new JSONObject();

                                if ((cell.getBackColor() != null) && (cell.getBackColor() != Color.WHITE)) {
                                    style.put("background-color", ColorUtil.toString(cell.getBackColor()));
                                }

                                if ((cell.getForeColor() != null) && 
                                        (cell.getForeColor() != Color.BLACK)) {
                                    style.put("color", ColorUtil.toString(cell.getForeColor()));
                                }

                                // Border widths are sent only when they are not 1. Border colors
                                // are sent only when they are not the default border color
                                // instance.
                                BillFormBorderInfo cbi = cell.getBorderInfo();
                                if (cbi != null) {
                                    if (cbi.bottomWidth != 1) {
                                        style.put("border-bottom-width", cbi.bottomWidth + "px");
                                    }
                                    if (cbi.rightWidth != 1) {
                                        style.put("border-right-width", cbi.rightWidth + "px");
                                    }
                                    if (cbi.leftWidth != 1) {
                                        style.put("border-left-width", cbi.leftWidth + "px");
                                    }
                                    if (cbi.topWidth != 1) {
                                        style.put("border-top-width", cbi.topWidth + "px");
                                    }

                                    Color color = cbi.getBottomBorderColor();
                                    if ((color != null) && 
                                            (color != BillFormBorderInfo.defaultBorderColor)) {
                                        style.put("border-bottom-color", ColorUtil.toString(color));
                                    }

                                    color = cbi.getRightBorderColor();
                                    if ((color != null) && 
                                            (color != BillFormBorderInfo.defaultBorderColor)) {
                                        style.put("border-right-color", ColorUtil.toString(color));
                                    }
                                    color = cbi.getLeftBorderColor();
                                    if ((color != null) && 
                                            (color != BillFormBorderInfo.defaultBorderColor)) {
                                        style.put("border-left-color", ColorUtil.toString(color));
                                    }
                                    color = cbi.getTopBorderColor();
                                    if ((color != null) && 
                                            (color != BillFormBorderInfo.defaultBorderColor)) {
                                        style.put("border-top-color", ColorUtil.toString(color));
                                    }
                                }

                                // With web styling, select fields and fields with a detail
                                // right-click handler get __hasCltRClick. Fields with KeyEnter get
                                // __isCltKeyEnter.
                                if ((field != null) && (isWebStyleEnabled()))
                                {
                                    if (((field.FieldType == EBillFieldType.ebftSelect) || (uiForm.hasDtlCltRClick(field)))) {
                                        cellObj.put("__hasCltRClick", true);
                                    }
                                    if ((field.KeyEnter != null) && (field.KeyEnter.length() > 0))
                                    {
                                        cellObj.put("__isCltKeyEnter", true);
                                    }

                                }

                                // Any non-null cell color is written here, including white
                                // backgrounds and black text, overwriting the entries made above.
                                if (cell.getBackColor() != null) {
                                    style.put("background-color", ColorUtil.toString(cell.getBackColor()));
                                }

                                if (cell.getForeColor() != null) {
                                    style.put("color", ColorUtil.toString(cell.getForeColor()));
                                }

                                if (uiForm.isCommitCltDblClick4Web(gridIndex, i, cidx)) {
                                    cellObj.put("__isCommitCltDblClick", true);
                                }

                                // Only rows before the data start send their caption in the cell
                                // model. Data rows get their text from the value arrays.
                                if (i < eno) {
                                    String s = getCellCaption(uim, i, cidx);
                                    cellObj.put("value", s);
                                }

                                String err;

                                // A merged head or an unmerged cell sends its own error, with
                                // quotes and angle brackets escaped.
                                if (((cell.isMergedHead()) || (!cell.isMerged())) && 
                                        (!StringUtil.isBlankOrNull(err = cell.getError()))) {
                                    cellObj.put("err", escapeHtml(err));
                                }

                                // A merged head sends its visible column span. rowspan is sent
                                // only for visible rows when the span is above 1.
                                if (cell.isMergedHead()){
                                    boolean isMerged = cell.isMerged();
                                    if (isMerged) {
                                        cellObj.put("colspan", Integer.valueOf(viewer.getVisibleColSpan(cidx,cell.getColumnSpan(), cols)));
                                        if ((!hiddenRows.contains(i)) && (cell.getRowSpan() > 1))
                                        {
                                            cellObj.put("rowspan", Integer.valueOf(cell.getRowSpan()));
                                        }
                                    }
                                }else if ((cell.isMerged()) && (cell.getMergeInfo().getMergedRowFlag() == 0) && 
                                        (viewer.isFirstVisibleColumn(cidx, cell.getMergeInfo().getMergedColumnFlag(), cols))) {
                                    // cidx moves to the head column for the rest of this
                                    // iteration. The unit type, editor and alignment below
                                    // therefore describe the head cell.
                                    cidx -= cell.getMergeInfo().getMergedColumnFlag();
                                    BillFormCell2 cellHead = uim.getCell(i, cidx);
                                    err = cellHead.getError();
                                    if (!StringUtil.isBlankOrNull(err)) {
                                        cellObj.put("err", escapeHtml(err));
                                    }
                                    cellObj.put("colspan", Integer.valueOf(viewer.getVisibleColSpan(cidx,cellHead.getColumnSpan(), cols)));
                                    if ((!hiddenRows.contains(i)) && (cellHead.getRowSpan() > 1))
                                    {
                                        cellObj.put("rowspan", Integer.valueOf(cellHead.getRowSpan()));
                                    }

                                }

                                // The tree column is always left-aligned. Header rows without an
                                // alignment are left-aligned when the grid has no data rows and
                                // more header rows than fixed rows, and centered otherwise.
                                if (isWebStyleEnabled()) {
                                    style = applyFontStyle(uig.getCellFont(column, cell), style);
                                    if (treeColumnIndex == cidx){
                                        style.put("text-align", "left");
                                    }else{
                                        if ((i < eno) && (!style.containsKey("text-align"))){
                                            if ((rowCount == eno) && (eno > fixRowCount)) {
                                                style.put("text-align", "left");
                                            }else{
                                                style.put("text-align", "center");
                                            }
                                        }
                                    }
                                }
                                cellObj.put("style", style);
                
                                IUnitType unitType = uim.getCellUnitType(i, cidx);
                                EControlType controlType = unitType.getControlType();
                                if (controlType == EControlType.etCHECKBOX){
                                    cellObj.put("__isCheckBox", true);
                                }else if (controlType == EControlType.etBUTTON){
                                    cellObj.put("__isButton", true);
                                } else if (controlType == EControlType.etHYPERLINK) {
                                    // Hyperlink cells resolve the field URL as head controls do: a
                                    // value that IsFormula accepts is evaluated without its first
                                    // character.
                                    String url;
                                    if ((field != null) 
                                        &&
                                        (!StringUtil.isEmpty(url = field.getURL()))) {
                                        if (BillNormal.IsFormula(url)) {
                                            url = viewer.getUIExp().evaluateString(url.substring(1));
                                        }
                                        cellObj.put("url", url);
                                    }
                                    cellObj.put("__isHyperLink", true);
                                } else if ((controlType == EControlType.etPICTURE) || ((controlType == EControlType.etPICTUREBUTTON))){
                                    if (field != null) {
                                        cellObj.put("__loadPic", buildPictureLoad(ctx, viewer, field));
                                    }
                                    cellObj.put("__isPicture", true);
                                } else if (controlType == EControlType.etNUMTEXTBOX) {
                                    if (field != null) {
                                        if (field.getMetaUIGridCell().IsProgress) {
                                            cellObj.put("__isProgress", true);
                                        }else {
                                            cellObj.put("__isNumTextBox", true);
                                        }		
                                    }
                                }else if (controlType == EControlType.etTEXTBOX){
                                    if (field != null) {
                                        BillMetaUIGridCell uigc = field.getMetaUIGridCell();
                                        // Text cells are multi-line when the cell metadata or the
                                        // Grid TextMultiLine login setting says so.
                                        boolean isMultiLine = VarUtil.toBoolean(LoginUIIni.getValue("Grid", "TextMultiLine"));
                                        if ((uigc.MultiLine) || (isMultiLine)) {
                                            cellObj.put("__isMultiline", true);
                                        }
                                    }
                                }else if (controlType == EControlType.etMULTITEXTBOX) {
                                    cellObj.put("__isMultiline", true);
                                } 
                
                                // Editable cells with a field get __extraEnable and an editor.
                                // __isCommitSetValue holds for dictionaries, the last-editable
                                // row, check rules, triggers, KeyEnter, date cells that disallow
                                // null, and fields a global formula depends on.
                                if (isCellEditableForEditor(uim, i, cidx) 
                                        && (field != null)){
                                    cellObj.put("__extraEnable", true);
                                    
                                    // 是否需要提交赋值
                                    boolean commitSetValue = (controlType == EControlType.etDICTIONARY)
                                            || (i == lastEditableRowIndex)
                                            || (field == null)
                                            || (!StringUtil.isBlankOrNull(field.CheckRule))
                                            || (((field.Triggers != null) && (field.Triggers.length > 0))
                                                    || ((field.KeyEnter != null) && (field.KeyEnter.length() > 0)));

                                    if (!commitSetValue) {
                                        if (field.getMetaUIGridCell().CellType == EGridColType.eGCT_DATETIME) {
                                            commitSetValue = !field.getMetaUIGridCell().NullAllowed;
                                        }
                                    }

                                    if (!commitSetValue) {
                                        commitSetValue = viewer.getGlobalFormulaManager().isDependedOn(field);
                                    }

                                    if (commitSetValue) {
                                        cellObj.put("__isCommitSetValue", true);
                                    }
                                    
                                    // Combo and check-list cells at or beyond lastEditableRowIndex
                                    // have their items initialised here. The unit type is then
                                    // read again, so the editor holds the new items.
                                    if ((i >= lastEditableRowIndex) && ((controlType == EControlType.etCOMBOBOX) || 
                                            (controlType == EControlType.etCHECKLISTBOX))) {
                                        uiForm.initCmb(field, gridIndex, i, cidx);
                                        unitType = uim.getCellUnitType(i, cidx);
                                    }

                                    // Editors are chosen by control type. Each one registers a
                                    // shared editor by name in editorModel and writes __editor on
                                    // the cell.
                                    if (controlType == EControlType.etDICTIONARY)
                                    {
                                        setDictEditor(cellObj, editorModel, field, unitType);
                                    }else if (controlType == EControlType.etTEXTBTN){
                                        setTextBtnEditor(cellObj, editorModel, field);
                                    }else if (controlType == EControlType.etTEXTBOX){
                                        setTextEditor(cellObj, editorModel, field, unitType);
                                    }
                                    else if (controlType == EControlType.etMULTITEXTBOX) 
                                    {   
                                        setTextEditor(cellObj, editorModel, field, unitType);
                                    }else if (controlType == EControlType.etNUMTEXTBOX){
                                        setNumEditor(cellObj, editorModel, field, unitType);
                                    }else if (controlType == EControlType.etDATETIME){
                                        setDateEditor(cellObj, editorModel, field);
                                    } else if (controlType == EControlType.etCOMBOBOX){
                                        setComboEditor(cellObj, editorModel, (UnitComboBox)unitType, field.Key, i, viewer.getComboDropValues());
                                    } else if (controlType == EControlType.etCHECKLISTBOX){
                                        setComboEditor(cellObj, editorModel, (CheckListComboType)unitType, field.Key, i, viewer.getChecklistComboDropValues());
                                    }

                                }

                                // When the cell's horizontal alignment differs from its column
                                // metadata, text-align and the raw __align code are sent: 0 maps
                                // to center, 2 to left and anything else to right.
                                BillMetaField m = (BillMetaField)uim.getColumnMetaData(cidx);
                                if ((style != null) && (m != null) && 
                                        (m.ControlObj.getHAlignment().getSwingHorizontalAlignment() != unitType.getHorizontalAlignment()))
                                {
                                    int alignment = unitType.getHorizontalAlignment();
                                    String as;
                                    if (alignment == 0) {
                                        as = "center";
                                    }else if (alignment == 2) {
                                        as = "left";
                                    }else{
                                        as = "right";
                                    }
                                    style.put("text-align", as);
                                    cellObj.put("__align", Integer.valueOf(unitType.getHorizontalAlignment()));
                                    
                                    cellObj.put("style", style);
                                }

                                rowCellModel.add(cellObj.size() > 0 ? cellObj : null);
                            }
            
                            cellModelArray.add(rowCellModel);
                            
                            if ((!hiddenRows.contains(i)) && (i >= eno)) {
                                showRowIndex++;
                            }
                        }
                    }
                }else{	
                    // When the hook supplies cells, only editors are recomputed. Each row array
                    // must hold a JSONObject at every cols position, because getJSONObject reads
                    // them.
                    for (int i = 0; i < cellModelArray.size(); i++)
                    {
    
                        JSONArray rowCellModel = cellModelArray.getJSONArray(i);
                        for (int idx2 = 0; idx2 < visibleColCount; idx2++) {
                            JSONObject cellObj = rowCellModel.getJSONObject(idx2);
                            int cidx = ((Integer)cols.get(idx2)).intValue();
                            BillMetaField field = uiForm.getCellField(gridIndex, i, cidx);
                            if ((isCellEditableForEditor(uim, i, cidx)) && (field != null)){
                                IUnitType unitType = uim.getCellUnitType(i, cidx);
                                EControlType controlType = unitType.getControlType();
                                if ((i >= lastEditableRowIndex) && ((controlType == EControlType.etCOMBOBOX) || 
                                        (controlType == EControlType.etCHECKLISTBOX)))
                                {
                                    uiForm.initCmb(field, gridIndex, i, cidx);
                                    unitType = uim.getCellUnitType(i, cidx);
                                }	
                              
                                if (controlType == EControlType.etDICTIONARY){
                                    setDictEditor(cellObj, editorModel, field, unitType);
                                } else if (controlType == EControlType.etTEXTBTN){
                                    setTextBtnEditor(cellObj, editorModel, field);
                                } else if (controlType == EControlType.etTEXTBOX){
                                    setTextEditor(cellObj, editorModel, field, unitType);
                                }
                                else if (controlType == EControlType.etMULTITEXTBOX) 
                                {   
                                    setTextEditor(cellObj, editorModel, field, unitType);
                                }else if (controlType == EControlType.etNUMTEXTBOX){
                                    setNumEditor(cellObj, editorModel, field, unitType);
                                } else if (controlType == EControlType.etDATETIME){
                                    setDateEditor(cellObj, editorModel, field);
                                } else if (controlType == EControlType.etCOMBOBOX){
                                    setComboEditor(cellObj, editorModel, (UnitComboBox)unitType, field.Key, i ,viewer.getComboDropValues());
                                } else if (controlType == EControlType.etCHECKLISTBOX){
                                    setComboEditor (cellObj, editorModel, (CheckListComboType)unitType, field.Key, i ,viewer.getChecklistComboDropValues());
                                } 
    
                            }
                        }
                    }
                }
                gridObj.put("cellModel", cellModelArray);
               
                // The hook must return exactly three non-null arrays: values, display values and
                // bookmarks. Anything else makes the three get rebuilt here.
                JSONArray[] items = getGridTriple(viewer, gridIndex);
                JSONArray valueObj = null;
                JSONArray dispObj = null;
                JSONArray bkObj = null;
                if((items != null) && (items.length == 3)){
                    valueObj = items[0];
                    dispObj = items[1];
                    bkObj = items[2];
                }
                    
                if((valueObj == null) || (dispObj == null) || (bkObj == null)){
                    valueObj = new JSONArray();
                    dispObj = new JSONArray();
                    bkObj = new JSONArray();
    
                    // When isNeedHiddenCol holds, each value row ends with one extra string
                    // joining the hidden columns' values.
                    boolean needHiddenCol = MAPCompUtil.isNeedHiddenCol(viewer, gridIndex);
                    //看是否有中断
                    boolean multiPageBreak = false;
    
                    int countLine = 0;
                    int rid;
                    // Values cover the fixed rows and page rows until count1 visible data rows are
                    // counted. Stopping early sets multiPageBreak. A row with no bookmark sends
                    // "".
                    for (rid = 0; rid < endLine; rid++) {
                        if ((rid < eno) || (rid >= beginLine)) {
                            if ((rid < eno) || (countLine < count1)) {
                                BillFormRow2 bookmarkRow = uim.getRowByIndex(rid);
                                if (bookmarkRow != null) {
                                    if (bookmarkRow.bookmark == null) {
                                        bkObj.add("");
                                    } else {
                                        bkObj.add(bookmarkRow.bookmark.toString());
                                    }
                                }
                                addRowValues(viewer, uig, rid, uim.getColumnCount(), cols, 
                                        valueObj, dispObj, needHiddenCol);
                                if ((!hiddenRows.contains(rid)) && (rid >= eno)) {
                                    countLine++;
                                }
                            } else {
                                multiPageBreak = true;
                                break;
                            }
                        }
                    }
    
                    // An editable form with metadata paging that stopped early also appends the
                    // grid's last row, unless the stopping row was already the last. With 100 rows
                    // and a 20-row page, row 99 is added, without a bookmark.
                    if (!uiForm.isReadOnly()) {
                        if (gridUI.isMultiPages()) {
                            if ((multiPageBreak) && (rid != (rowCount - 1))) {
                                addRowValues(viewer, uig, rowCount - 1, uim.getColumnCount(), 
                                             cols, valueObj, dispObj, needHiddenCol);
                            }
                        }
                    } 
                }
                gridValueModel.add(valueObj);
                gridDisplayValueModel.add(dispObj);
                bookMarkValueModel.add(bkObj);
            }
            finally {
                // The active row is restored before the active grid. Both use the values read at
                // the start of the grid build.
                viewer.setActiveGridRow(gridIndex, oldActiveRow);
                viewer.setActiveGrid(oldActiveGrid);
            }
            return gridObj;
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }
    
    /**
     * A protected hook. A non-null result replaces the column list built for hideable grids.
     */
    protected JSONArray getAllColConfig(BillViewer viewer, int gridIndex) {
        return null;
    }
    
    /**
     * A protected hook. A non-null result replaces colModel and leaves the focus column index at
     * 0.
     */
    protected JSONArray getColModelHook(BillViewer viewer, int gridIndex){
        return null;
    }
    
    /**
     * A protected hook. A non-null result replaces rowModel and skips row loading and
     * fixRowShowCount.
     */
    protected JSONArray getRowModelHook(BillViewer viewer, int gridIndex, JSONObject item){
        return null;
    }
    
    /**
     * A protected hook. A non-null result replaces the cell objects, but editors are still
     * assigned to them.
     */
    protected JSONArray getCellModelHook(BillViewer viewer, int gridIndex){
        return null;
    }
    
    /**
     * A protected hook. Returning exactly three arrays replaces the value, display and bookmark
     * rows.
     */
    protected JSONArray[] getGridTriple(BillViewer viewer, int gridIndex){
        return null;
    }
    
    /**
     * A protected hook. Returning false skips writing embedded pictures and charts and leaves out
     * the embed key.
     */
    protected boolean isEmbedEnabled(){
        return true;
    }
    
    /**
     * A protected hook deciding which cells get editors and commit flags. The default defers to
     * the table model.
     */
    protected boolean isCellEditableForEditor(BillFormTableModel2 uim, int rowIndex,
            int colIndex){
        return uim.isCellEditable(rowIndex, colIndex);
    }

    /**
     * 构建一行的值和显示值, 隐藏列的值用":"拼接后追加到值的末尾
     */
    private void addRowValues(IBillViewer viewer, BillFormGrid2 uig, int i, int count, ArrayList cols, 
                                       JSONArray focusRow1, JSONArray focusRow2, 
                                       boolean hiddencols){
        // For example, with columns 0 to 3 where column 2 is hidden and holds "x", the row gives
        // values [a, b, d, "x"] and display values [a, b, d]. When hiddencols is false, hidden
        // values are dropped. The visible-column list is passed as the hiddencols argument of
        // getCellValueText.
        JSONArray rowvalues = new JSONArray();
        JSONArray rowdisplayvalues = new JSONArray();
        StringBuffer hiddenCellsBuffer = new StringBuffer();
        for (int colIndex = 0; colIndex < count; colIndex++) {
            int nRowIndex = i;
            String value = getCellValueText(viewer, uig, nRowIndex, colIndex, cols);
            String displayvalue = getDisplayCellText(viewer, uig, nRowIndex, colIndex, cols);
            boolean isVisible = uig.isColumnVisible(colIndex);
            if (isVisible) {
                rowvalues.add(value);
                rowdisplayvalues.add(displayvalue);
            }
            else if (hiddencols){
                if (hiddenCellsBuffer.length() > 0) {
                    hiddenCellsBuffer.append(":");
                }
                hiddenCellsBuffer.append(value);
            }
        }
        if (hiddencols) {
            rowvalues.add(hiddenCellsBuffer.toString());
        }
        focusRow1.add(rowvalues);
        focusRow2.add(rowdisplayvalues);
    }
    /**
     * Picture buttons give a file name, written as GIF or else PNG under a hashCode-based name and
     * then cached. A missing picture gives "". Other cells give their caption with spaces turned
     * into &nbsp;, unless the caption holds an "<img " tag. Any failure gives null.
     */
    private String getCellCaption (BillFormTableModel2 uim, int rowIndex, int colIndex){
        IUnitType unitType = uim.getCellUnitType(rowIndex, colIndex);
        BillFormCell2 cell = uim.getCell(rowIndex, colIndex);
        if ((unitType instanceof UnitPictureButton))
        {
            // The context comes from ContextUtil for the current thread, since this method
            // receives none. Failures are only logged, and the name reached so far is returned.
            IContext ctx = ContextUtil.get();
            String fileName = null;
            try
            {
                UnitDataPicture data = (UnitDataPicture)cell.getUnitData();
                fileName = data.getCachedFilePath();
                if (StringUtil.isBlankOrNull(fileName))
                {
                    // With an attachment manager, its result is returned as is. Without one, GIF
                    // is tried first and then PNG. The name, or "" when neither exists, is cached
                    // on the picture data.
                    if (this.attachmentMgr != null){
                        fileName = this.attachmentMgr.getPictureData(ctx.getEnv(), data);
                    }else{
                        byte[] gifBytes = data.getImageByte("gif");
                        if (gifBytes != null){
                            fileName = "" + gifBytes.hashCode() + ".gif";
                            String outXML = PathUtil.createAttFile(ctx.getEnv(), SharedBundle.getServerConfigPath(), "Images", "").getAbsolutePath();
                            File outputFile = new File(outXML + File.separator + fileName);
                            FileUtil.writeFile(gifBytes, outputFile);
                        }else{
                            byte[] pngBytes = data.getImageByte("png");
                            if(pngBytes != null){
                                fileName = "" + pngBytes.hashCode() + ".png";
                                String outXML = PathUtil.createAttFile(ctx.getEnv(), SharedBundle.getServerConfigPath(), "Images", "").getAbsolutePath();
                                File outputFile = new File(outXML + File.separator + fileName);
                                FileUtil.writeFile(pngBytes, outputFile);
                            }
                            else{
                                fileName = "";
                            }
                        }
                        data.setCachedFilePath(fileName);
                    }
                }
            } catch (Throwable ex) {
                DebugUtil.error(ex);
            }
            return fileName;
        }
        try{
            String value = uim.getCaptionAt(rowIndex, colIndex);
            // Captions containing "<img " keep their spaces, so the tag's attributes stay intact.
            if ((value != null) && (value.indexOf("<img ") < 0)) {
                value = toNbsp(value);
            }
            return value;
        }
        catch (Throwable ex){
            return null;
        }
    }
    /**
     * Every space becomes &nbsp;, including runs of spaces.
     */
    private static String toNbsp(String text) {
        return StringUtil.replaceAll(text, " ", "&nbsp;");
    }
    
    /**
     * Escapes only double quotes and angle brackets; '&' is left as is. "a<b" gives "a&lt;b".
     */
    private static String escapeHtml(String s) {
        s = s.replaceAll("\"", "&quot;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll(">", "&gt;");
        return s;
    }
    
    /**
     * Diffs the new JSON against the one stored on the viewer and then stores the new one, so each
     * call diffs against the previous call's input. Single-part forced keys then resend their
     * current value and display caption even if they did not change.
     */
    @Override
    public JSONObject getDiff(IContext ctx, IBillViewer aOrgBillViewer, JSONObject newJson)
    {
        BillViewer viewer = (BillViewer)aOrgBillViewer;
        JSONObject orgJson = viewer.getOrgJson();

        JSONObject diffJson = diffJson(viewer, newJson, orgJson);

        viewer.setOrgJson(newJson);

        // valueModel and displayValueModel are always present in the result, even when empty,
        // because forced keys write into them.
        if (!diffJson.containsKey("valueModel"))
        {
            diffJson.put("valueModel", new JSONObject());
        }

        if (!diffJson.containsKey("displayValueModel"))
        {
            diffJson.put("displayValueModel", new JSONObject());
        }

        BillForm uif = viewer.getBillForm();
        if (uif == null) {
            return diffJson;
        }
        JSONObject valueJson = diffJson.getJSONObject("valueModel");
        JSONObject displayValueJson = diffJson.getJSONObject("displayValueModel");

        Set forcedKeys = viewer.getForcedKeys();
        Iterator it = forcedKeys.iterator();

        while (it.hasNext())
        {
            String forcedKey = (String)it.next();
            // A key without ';' names a head field. Three-part "grid;row;col" keys are handled by
            // the grid diff.
            String [] keyParts = forcedKey.split(";");
            if (keyParts.length == 1)
            {
                String fieldKey = keyParts[0];
                // The forced key is used as given, not lowercased, while the full value model uses
                // lowercase keys.
                IBillFormControl ctrl = uif.getControl(fieldKey);
                if (ctrl != null) {
                    valueJson.put(fieldKey, getControlValue(ctx, viewer, ctrl, viewer.getMetaTable().MetaFields.Item(fieldKey)));
                    if (needsDisplayValue(ctrl.getType())){
                        displayValueJson.put(fieldKey, getDisplayCaption(ContextUtil.get(), viewer, uif.getControl(fieldKey)));
                    }
                }
            }
        }

        return diffJson;
    }
    
    /**
     * Walks the grids counted in the old JSON, so the new JSON must have at least that many.
     * __hasShowed decides each case: going from shown to not shown, or not shown on either side,
     * sends placeholders; becoming shown sends everything; shown on both sides is diffed in
     * detail.
     */
    protected void diffGridModels(BillViewer viewer, 
                                int curGridCount,
                                JSONObject orgJson,
                                JSONObject newJson,
                                JSONObject diffJson)
    {
        JSONArray gridModel = new JSONArray();
        JSONArray newGridModelArray = newJson.getJSONArray("gridModel");
        JSONArray orgGridModelArray = orgJson.getJSONArray("gridModel");
        
        JSONArray gridValueModel = new JSONArray();
        JSONArray newGridValueModelArray = newJson.getJSONArray("gridValueModel");
        JSONArray orgGridValueModelArray = orgJson.getJSONArray("gridValueModel");

        JSONArray gridDisplayValueModel = new JSONArray();
        JSONArray newGridDisplayValueModelArray = newJson.getJSONArray("gridDisplayValueModel");
        JSONArray orgGridDisplayValueModelArray = orgJson.getJSONArray("gridDisplayValueModel");
        
        for (int gridIndex = 0; gridIndex < curGridCount; gridIndex++)
        {
           JSONArray newGridValueModelItem = newGridValueModelArray.getJSONArray(gridIndex);
           JSONArray orgGridValueModelItem = orgGridValueModelArray.getJSONArray(gridIndex);

           JSONArray newGridDisplayValueModel = newGridDisplayValueModelArray.getJSONArray(gridIndex);
           JSONArray orgGridDisplayValueModel = orgGridDisplayValueModelArray.getJSONArray(gridIndex);

           JSONObject newObjFDisplayValue = newGridModelArray.getJSONObject(gridIndex);
           JSONObject orgObjFDisplayValue = orgGridModelArray.getJSONObject(gridIndex);

           // Gantt grids on the new side are skipped and add no entries for that grid.
           if((newObjFDisplayValue.get("__isGantt") != null) && (newObjFDisplayValue.get("__isGantt").equals(true))){
               continue;
           }

           JSONArray newColModelField = newObjFDisplayValue.getJSONArray("colModel");
           JSONArray orgColModelField = orgObjFDisplayValue.getJSONArray("colModel");
           
           if ((VarUtil.toBoolean(orgObjFDisplayValue.get("__hasShowed"))) 
                   && (!VarUtil.toBoolean(newObjFDisplayValue.get("__hasShowed"))))
           {
            gridModel.add(emptyJson);
            gridValueModel.add(emptyJson);
            gridDisplayValueModel.add(emptyJson);
           }
           else if ((!VarUtil.toBoolean(orgObjFDisplayValue.get("__hasShowed"))) && (!VarUtil.toBoolean(newObjFDisplayValue.get("__hasShowed"))))
           {
            gridModel.add(emptyJson);
            gridValueModel.add(emptyJson);
            gridDisplayValueModel.add(emptyJson);
           }
           else if ((!VarUtil.toBoolean(orgObjFDisplayValue.get("__hasShowed"))) && (VarUtil.toBoolean(newObjFDisplayValue.get("__hasShowed"))))
           {
            gridModel.add(newObjFDisplayValue);
            gridValueModel.add(newGridValueModelItem);
            gridDisplayValueModel.add(newGridDisplayValueModel);
           }
           else
           {
            BillForm uif = viewer.getBillForm();

            if (uif == null)
             continue;

            int count = uif.getGridColumnCount(gridIndex);

            Set forcedKeys = viewer.getForcedKeys();
            
            // rewriteGrid is set when any three-part forced key names this grid. Value diffs then
            // go through diffArrays even when the arrays are equal, so forced cells are resent.
            boolean rewriteGrid = false;
            Iterator it = forcedKeys.iterator();
            String[] forcedKeys2;
            while (it.hasNext())
            {
             String forcedKey = (String)it.next();
             forcedKeys2 = forcedKey.split(";");
             if (forcedKeys2.length != 3)
              continue;
             if (Integer.parseInt(forcedKeys2[0]) == gridIndex)
             {
              rewriteGrid = true;
              break;
             }
            }

            // A changed colModel, or a grid going from hidden to visible, resends the whole grid
            // through addGridDiff.
            boolean gridChanged = (!orgColModelField.equals(newColModelField)) || ((orgObjFDisplayValue.getBoolean("hidden")) && (!newObjFDisplayValue.getBoolean("hidden")));

            if (gridChanged)
            {
                addGridDiff(viewer,
                             gridIndex, 
                             count,
                                         orgColModelField, 
                                         newColModelField, 
                                         newObjFDisplayValue, 
                                         newGridValueModelItem, 
                                         newGridDisplayValueModel, 
                                         gridModel, 
                                         gridValueModel, 
                                         gridDisplayValueModel);
            }
            else
            {
                // Otherwise a partial object is sent: row and cell diffs (null when equal),
                // selModel and pageModel whenever present, and the counts, hidden, isEditor, embed
                // and sort keys only when they changed.
                JSONObject gridModelItem = new JSONObject();
                JSONArray rowModelDiff = diffRowModel(viewer,
                                                      gridIndex, 
                                                      count, 
                                                      orgObjFDisplayValue.getJSONArray("rowModel"), 
                                                      newObjFDisplayValue.getJSONArray("rowModel"));
                gridModelItem.put("rowModel", rowModelDiff);

                JSONArray cellModelDiff = diffCellModel(viewer,
                                                        gridIndex, 
                                                        count, 
                                                        orgObjFDisplayValue.getJSONArray("cellModel"), 
                                                        newObjFDisplayValue.getJSONArray("cellModel"));

                gridModelItem.put("cellModel", cellModelDiff);
                if(newObjFDisplayValue.containsKey("selModel")){
                    gridModelItem.put("selModel", newObjFDisplayValue.getJSONObject("selModel"));
                }
                if (newObjFDisplayValue.containsKey("pageModel"))
                {
                 gridModelItem.put("pageModel", newObjFDisplayValue.getJSONObject("pageModel"));
                }
                if (newObjFDisplayValue.getInt("fixRowCount") != orgObjFDisplayValue.getInt("fixRowCount")) {
                    gridModelItem.put("fixRowCount", newObjFDisplayValue.getInt("fixRowCount"));
                }
                if (newObjFDisplayValue.getInt("freezeRowCount") != orgObjFDisplayValue.getInt("freezeRowCount")) {
                    gridModelItem.put("freezeRowCount", newObjFDisplayValue.getInt("freezeRowCount"));
                }
                if (newObjFDisplayValue.getInt("fixRowShowCount") != orgObjFDisplayValue.getInt("fixRowShowCount")) {
                    gridModelItem.put("fixRowShowCount", newObjFDisplayValue.getInt("fixRowShowCount"));
                }
                if (orgObjFDisplayValue.getBoolean("hidden") != newObjFDisplayValue.getBoolean("hidden")) {
                    gridModelItem.put("hidden", newObjFDisplayValue.getBoolean("hidden"));
                }
                if (orgObjFDisplayValue.getBoolean("isEditor") != newObjFDisplayValue.getBoolean("isEditor")) {
                    gridModelItem.put("isEditor", newObjFDisplayValue.getBoolean("isEditor"));
                }
                
                if (orgObjFDisplayValue.containsKey("embed") 
                        || newObjFDisplayValue.containsKey("embed")){
                    if(!orgObjFDisplayValue.getJSONArray("embed").equals(
                            newObjFDisplayValue.getJSONArray("embed"))){
                        gridModelItem.put("embed", newObjFDisplayValue.getJSONArray("embed"));
                    }
                }
                // The sort column and direction are sent together whenever either one appears
                // changed.
                if((orgObjFDisplayValue.getInt("sortColumnIndex") != newObjFDisplayValue.getInt("sortColumnIndex")) || 
                        (orgObjFDisplayValue.getString("sortDirection") != newObjFDisplayValue.getString("sortDirection"))){
                    gridModelItem.put("sortColumnIndex", newObjFDisplayValue.getInt("sortColumnIndex"));
                    gridModelItem.put("sortDirection", newObjFDisplayValue.getString("sortDirection"));
                }
                // A null entry means the grid's model has nothing to send.
                gridModel.add(gridModelItem.size() > 0 ? gridModelItem : null);

                JSONArray gridValueModelDiffItem = diffValues(viewer,
                                                              gridIndex,
                                                              count, 
                                                              rewriteGrid, 
                                                              orgGridValueModelItem, 
                                                              newGridValueModelItem);

                gridValueModel.add(gridValueModelDiffItem);

                JSONArray gridDisplayValueModelDiffItem = diffDisplayValues(viewer,
                                                                     gridIndex,
                                                                     count, 
                                                                     rewriteGrid, 
                                                                     orgGridDisplayValueModel, 
                                                                     newGridDisplayValueModel);

                gridDisplayValueModel.add(gridDisplayValueModelDiffItem);
               }
           }
        }

        diffJson.put("gridModel", gridModel);
        diffJson.put("gridValueModel", gridValueModel);
        diffJson.put("gridDisplayValueModel", gridDisplayValueModel);
    }
    
    /**
     * A protected hook for a grid whose columns changed or that became visible. The default
     * appends the new model, values and display values whole.
     */
    protected void addGridDiff(BillViewer viewer,
                               int gridIndex,
                               int count, 
                               JSONArray orgColModelField, 
                               JSONArray newColModelField, 
                               JSONObject newObjFDisplayValue,
                               JSONArray newGridValueModelItem, 
                               JSONArray newGridDisplayValueModel, 
                               JSONArray gridModel, 
                               JSONArray gridValueModel, 
                               JSONArray gridDisplayValueModel)
    {
        gridModel.add(newObjFDisplayValue);
        gridValueModel.add(newGridValueModelItem);
        gridDisplayValueModel.add(newGridDisplayValueModel);
    }

    /**
     * Returns null when the row models are equal, else the per-row changes from diffArrays.
     */
    protected JSONArray diffRowModel(BillViewer viewer,
                                     int gridIndex,
                                     int count, 
                                     JSONArray orgRowModelArray, 
                                     JSONArray newRowModelArray) {
        boolean isEqual = orgRowModelArray.equals(newRowModelArray);
        JSONArray rowModelDiff = null;
        if (!isEqual) {
            rowModelDiff = diffArrays(viewer, gridIndex, count, orgRowModelArray, newRowModelArray);
        }
        return rowModelDiff;
    }

    /**
     * Returns null when the cell models are equal, else the per-row changes from diffArrays.
     */
    protected JSONArray diffCellModel(BillViewer viewer, 
                                      int gridIndex,
                                      int count, 
                                      JSONArray orgRowModelArray, 
                                      JSONArray newRowModelArray){
        boolean isEqual = orgRowModelArray.equals(newRowModelArray);
        JSONArray rowModelDiff = null;
        if (!isEqual){
            rowModelDiff = diffArrays(viewer, gridIndex, count, orgRowModelArray, newRowModelArray);
        }
        return rowModelDiff;
    }
    
    /**
     * Returns null when nothing changed and no forced key names this grid. Otherwise it returns
     * the per-row diff, where forced rows are included even when equal.
     */
    protected JSONArray diffValues(BillViewer viewer,
                                   int gridIndex,
                                   int count,
                                   boolean rewriteGrid, 
                                   JSONArray orgGridValueModelItem, 
                                   JSONArray newGridValueModelItem)
    {
        JSONArray gridValueModelDiffItem = null;

        if (rewriteGrid) {
         gridValueModelDiffItem = diffArrays(viewer, gridIndex, count, orgGridValueModelItem, newGridValueModelItem);
        }
        else if (!orgGridValueModelItem.equals(newGridValueModelItem)) {
         gridValueModelDiffItem = diffArrays(viewer, gridIndex, count, orgGridValueModelItem, newGridValueModelItem);
        }

        return gridValueModelDiffItem;
    }

    /**
     * Follows the same rules as diffValues, applied to the display value rows.
     */
    protected JSONArray diffDisplayValues(BillViewer viewer,
                                          int gridIndex,
                                          int count,
                                          boolean rewriteGrid, 
                                          JSONArray orgGridDisplayValueModel, 
                                          JSONArray newGridDisplayValueModel)
    {
        JSONArray gridDisplayValueModelDiffItem = null;
        if (rewriteGrid) {
         gridDisplayValueModelDiffItem = diffArrays(viewer, gridIndex, count, orgGridDisplayValueModel, newGridDisplayValueModel);
        }
        else if (!orgGridDisplayValueModel.equals(newGridDisplayValueModel)) {
         gridDisplayValueModelDiffItem = diffArrays(viewer, gridIndex, count, orgGridDisplayValueModel, newGridDisplayValueModel);
        }

        return gridDisplayValueModelDiffItem;
    }

    /**
     * Compares top-level keys. Scalars and whole lists are sent when they differ. Object models go
     * through diffObjects, which sends only new or changed keys. The panel tree becomes a flat
     * list of changed panels, and grids are diffed when the old JSON had any.
     */
    private JSONObject diffJson(BillViewer viewer, JSONObject newSide, JSONObject oldSide)
    {
        JSONObject diffJson = new JSONObject();
        // A missing side calls UICommand.overSessionDefault before any key is read.
        if ((newSide == null) || (oldSide == null))
        {
            UICommand.overSessionDefault();
        }
        
         if (!newSide.getString("__title").equals(oldSide.getString("__title")))
         {
             diffJson.put("__title", newSide.getString("__title"));
         }
                
         // readOnly is compared only when both sides carry it.
         if ((newSide.containsKey("__readOnly") && oldSide.containsKey("__readOnly")) && !(newSide.getBoolean("__readOnly") == oldSide.getBoolean("__readOnly")))
         {
             diffJson.put("__readOnly", newSide.getBoolean("__readOnly"));
         }
         
         if (isWebStyleEnabled())
         {
             // Window size is diffed only with web styling on, only when both sides are windows,
             // and only when both have sizes. The values are compared as strings.
             if ((newSide.getBoolean("iswindow"))
                     && 
                     (oldSide.getBoolean("iswindow"))
                     && 
                     ((newSide.containsKey("windowheight") && oldSide.containsKey("windowheight"))
                         &&
                         (newSide.containsKey("windowwidth") && oldSide.containsKey("windowwidth"))
                        )
                 )
             {
                 
                 if (!newSide.getString("windowheight").equals(oldSide.getString("windowheight"))) {
                     diffJson.put("windowheight", newSide.getString("windowheight"));
                 }
                 
                 if (!newSide.getString("windowwidth").equals(oldSide.getString("windowwidth"))) {
                     diffJson.put("windowwidth", newSide.getString("windowwidth"));
                 }
             }
         }

         // The focus list and the toolbar are resent whole when they differ at all.
         if (!newSide.get("focusControlList").equals(oldSide.get("focusControlList")))
         {
             diffJson.put("focusControlList", newSide.get("focusControlList"));
         }
         
         if (!newSide.get("uiOptModel").equals(oldSide.get("uiOptModel"))){
             diffJson.put("uiOptModel", newSide.get("uiOptModel"));
         }
         
         JSONObject panelVisibleModel = diffObjects(oldSide.getJSONObject("panelVisibleModel"), newSide.getJSONObject("panelVisibleModel"));

         if (panelVisibleModel != null)
         {
             diffJson.put("panelVisibleModel", panelVisibleModel);
         }

         // diffPanelModel always returns an array, so panelModel is always present in the diff,
         // possibly empty.
         JSONArray panelModel = diffPanelModel(oldSide.getJSONObject("panelModel"), newSide.getJSONObject("panelModel"), new JSONArray());

         if (panelModel != null)
         {
             diffJson.put("panelModel", panelModel);
         }
         
         JSONObject headControlModel = diffObjects(oldSide.getJSONObject("headControlModel"), newSide.getJSONObject("headControlModel"));

         if (headControlModel != null)
         {
             diffJson.put("headControlModel", headControlModel);
         }

         JSONObject valueModel = diffObjects(oldSide.getJSONObject("valueModel"), newSide.getJSONObject("valueModel"));

         if (valueModel != null)
         {
             diffJson.put("valueModel", valueModel);
         }

         JSONObject displayValueModel = diffObjects(oldSide.getJSONObject("displayValueModel"), newSide.getJSONObject("displayValueModel"));

         if (displayValueModel != null)
         {
             diffJson.put("displayValueModel", displayValueModel);
         }
        
         JSONObject dropValueModel = diffObjects(oldSide.getJSONObject("dropValueModel"), newSide.getJSONObject("dropValueModel"));

         if (dropValueModel != null)
         {
             diffJson.put("dropValueModel", dropValueModel);
         }
         
         JSONObject errInfoModel = diffObjects(oldSide.getJSONObject("errInfoModel"), newSide.getJSONObject("errInfoModel"));

         if (errInfoModel != null)
         {
             diffJson.put("errInfoModel", errInfoModel);
         }
        
         JSONObject editableModel = diffObjects(oldSide.getJSONObject("editableModel"), newSide.getJSONObject("editableModel"));

         if (editableModel != null)
         {
             diffJson.put("editableModel", editableModel);
         }
         
         JSONObject editorModel = diffObjects(oldSide.getJSONObject("editorModel"), newSide.getJSONObject("editorModel"));

         if (editorModel != null)
         {
             diffJson.put("editorModel", editorModel);
         }
         
         // activeGrid and activeRow are copied whenever the new side has them, changed or not.
         if ((newSide.containsKey("activeGrid")) && (newSide.containsKey("activeRow")))
         {
             diffJson.put("activeGrid", Integer.valueOf(newSide.getInt("activeGrid")));
             diffJson.put("activeRow", Integer.valueOf(newSide.getInt("activeRow")));
         }
         
         // timerTasks is always sent whole.
         diffJson.put("timerTasks", newSide.getJSONObject("timerTasks"));
         
         int curGridCount = oldSide.getInt("__gridCount");
         if (curGridCount > 0)
         {
             diffGridModels(viewer, curGridCount, oldSide, newSide, diffJson);
         }

        
         return diffJson;
    }
     
    
    /**
     * Returns null when the new side is null or a JSON null, or when no key changed. Only keys
     * present on the new side are checked. Old {a:1, b:2} and new {a:1, b:3, c:4} give {b:3, c:4},
     * and a key that exists only on the old side is not reported.
     */
    private static JSONObject diffObjects(JSONObject oldSide, JSONObject newSide)
    {
        JSONObject diffObjs = null;
        if ((newSide == null) || (newSide.isNullObject())) {
            return diffObjs;
        }
        Iterator it = newSide.keys();
        while (it.hasNext())
        {
         String key = (String)it.next();
         if (!newSide.get(key).equals(oldSide.get(key)))
         {
          if (diffObjs == null) {
                diffObjs = new JSONObject();
          }
          diffObjs.put(key, newSide.get(key));
         }
        
        }
      
       
        return diffObjs;
        
       
    }

    /**
     * 逐行比较新旧数组, 得到变化、删除和新增的行
     */
    private static JSONArray diffArrays(BillViewer viewer,
                                        int gridIndex,
                                        int count,
                                        JSONArray oldSide, 
                                        JSONArray newSide) 
    {
        // Forced keys of the form "grid;row;col" make their row count as changed, whatever it
        // holds. Rows are matched by array position, which includes fixed rows and, for paged
        // grids, is page-relative.
        Set forcedKeys = viewer.getForcedKeys();
        JSONArray diffArray = new JSONArray();

        int iLenOld = oldSide.size();
        int iLenNew = newSide.size();

        for (int idx = 0; idx < iLenOld; idx++){
            if (idx < iLenNew)
            {
             Object oValOld = oldSide.get(idx);
             Object oValNew = newSide.get(idx);

             boolean isForce = false;

             for (int colIndex = 0; colIndex < count; colIndex++) {
                    if (forcedKeys.contains(gridIndex+";"+idx+";"+colIndex)) {
                        isForce = true;
                        break;
                    }
             }

             // For example, old [A, B, C] and new [A, X, C, D] give {__index:1, __value:X} and
             // {__index:3, __isInsert:true, __value:D}.
             if ((isForce) || (!oValOld.equals(oValNew)))
             {
              JSONObject diffRow = new JSONObject();
              diffRow.put("__index", Integer.valueOf(idx));
              diffRow.put("__value", oValNew);
              diffArray.add(diffRow);
             }
            }
            else
            {
                // Rows that exist only on the old side get a delete marker with their index. Old
                // [A, B, C] and new [A] give markers for 1 and 2.
                diffArray.add(
                        "{__index : " + idx + ", __isDelete : true}"
                );
            }
        }
        
        for (int idx = iLenOld; idx < iLenNew; idx++)
        {
            JSONObject diffRow = new JSONObject();
            diffRow.put("__index", Integer.valueOf(idx));
            diffRow.put("__isInsert", Boolean.valueOf(true));
            diffRow.put("__value", newSide.get(idx));
            diffArray.add(diffRow);
        }

        
        return diffArray;
    }
    
    /**
     * Walks the keys of the new panel object that changed. Tab pages are compared pairwise over
     * the old page count, nested panels are recursed into, and changed leaf panels add entries to
     * one flat list.
     */
    private static JSONArray diffPanelModel(JSONObject orgJson, JSONObject newJson, JSONArray sendJSONs)
    {
        if ((newJson == null) || (newJson.isNullObject()))
        {
            return sendJSONs;
        }

        JSONObject panelObjDiff = null;

        Iterator it = newJson.keys();
        while (it.hasNext())
        {
            String key = (String)it.next();
            if (!newJson.get(key).equals(orgJson.get(key)))
            {
                if ("__tabs".equals(key))
                {
                    JSONArray orgArray = orgJson.getJSONArray(key);
                    JSONArray newArray = newJson.getJSONArray(key);
                    for (int i = 0; i < orgArray.size(); i++)
                    {
                        diffPanelModel(orgArray.getJSONObject(i), newArray.getJSONObject(i), sendJSONs);
                    }
                }
                else
                {
                    if ((newJson.get(key) instanceof JSONObject) && (orgJson.get(key) instanceof JSONObject))
                    {
                        sendJSONs = diffPanelModel(orgJson.getJSONObject(key), newJson.getJSONObject(key), sendJSONs);
                    }
                    else
                    {
                        // Each panel adds at most one entry, holding __key plus __title,
                        // __colWidth or __rowHeight where those changed. A change to another key,
                        // such as autoHeight, adds an entry with only __key.
                        if (panelObjDiff == null)
                        {
                            panelObjDiff = new JSONObject();
                            panelObjDiff.put("__key", newJson.get("__key"));

                            // For example, old __colWidth [100] and new [120] on panel p1 give
                            // {__key:"p1", __colWidth:[120]}.
                            if ((newJson.get("__title") != null) && (!newJson.get("__title").equals(orgJson.get("__title"))))
                                panelObjDiff.put("__title", newJson.get("__title"));
                            if ((newJson.get("__colWidth") != null) && (!newJson.get("__colWidth").equals(orgJson.get("__colWidth"))))
                                panelObjDiff.put("__colWidth", newJson.get("__colWidth"));
                            if ((newJson.get("__rowHeight") != null) && (!newJson.get("__rowHeight").equals(orgJson.get("__rowHeight"))))
                            {
                                panelObjDiff.put("__rowHeight", newJson.get("__rowHeight"));
                            }
                            sendJSONs.add(panelObjDiff);
                        }

                        // A change of the selected tab adds its own entry holding the group's key
                        // and the new focusTab.
                        if ((key.equals("focusTab")) && (newJson.containsKey("__isTabGroup")))
                        {
                            JSONObject panel = new JSONObject();
                            panel.put("__key", newJson.get("__key"));
                            panel.put("focusTab", Integer.valueOf(newJson.getInt("focusTab")));
                            sendJSONs.add(panel);
                        }
                    }
                }
            }
        }
        return sendJSONs;
    }

    /**
     * Returns null when there is no new tree and the whole new tree when there is no old one.
     * Trees of different sizes throw a BKError. Nodes are compared by position.
     */
    @Override
    public JSONArray getDiff4RightTree(IContext context,
            JSONArray oldTreeArray, JSONArray newTreeArray) {
        JSONArray diffArray = null;
        if(newTreeArray == null){
            return null;
        }else if(oldTreeArray == null){
            return newTreeArray;
        }
        
        if(oldTreeArray.size() != newTreeArray.size()){
            throw new BKError(12345, "权限设置节点异常", "getDiff4Tree");
        }else{
            diffArray = new JSONArray();
        }
        
        Iterator it_old = oldTreeArray.iterator();
        Iterator it_new = newTreeArray.iterator();
        while(it_new.hasNext()){
            JSONObject oldNode = (JSONObject)it_old.next();
            JSONObject newNode = (JSONObject)it_new.next();
            JSONObject diffNode = null;
    
            // A node is reported with checked, numPath and id when the new node has checked and
            // the old one lacks it or holds a different value.
            if(newNode.containsKey("checked")){
                if((oldNode.containsKey("checked") && !newNode.get("checked").equals(oldNode.get("checked"))) || !oldNode.containsKey("checked") ){
                    diffNode = new JSONObject();
                    diffNode.put("checked", newNode.get("checked"));
                    diffNode.put("numPath", newNode.get("numPath"));
                }
            }
            if (diffNode != null) {
                diffNode.put("id", newNode.get("id"));
                diffArray.add(diffNode);
            }

        }
        return diffArray;
    }

    // 不经声明地重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable, checked or not, is thrown without
        // wrapping. The method never returns; its RuntimeException return type only lets callers
        // write "throw rethrow(ex)".
        throw (T) thrown;
    }
    
}
