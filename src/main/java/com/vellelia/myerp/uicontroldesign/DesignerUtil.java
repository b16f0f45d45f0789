/*
 * Static helpers for the bill designer. They cover one-time startup (image caches, control
 * settings, the attribute-sort persister, the menu resource resolver and the formula editor) and
 * finding the install directory from where the entry class was loaded. They also save XML with a
 * fixed attribute order, keep the resource tree and menu tree in step with meta table changes,
 * move between the XML text editor and the form canvas, and merge canvas edits back into the
 * stored XML as diffs. State is kept in static fields: the init guard, the cached app path, the
 * shared persister, a cached expression evaluator, the design helper and the config path map.
 * reload expects getDesignHelper to have run first.
 */
package com.vellelia.myerp.uicontroldesign;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.vest.VestXmlNodeCreator4Save;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.XmlUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.domformat.AttrSortConfig;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.domformat.W3cDocument;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillDesignerLocalConfigResolver;
import com.vellelia.myerp.core.BillMetaLocalResolver;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.intf.IAllMenuMgr;
import com.vellelia.myerp.uicontroldesign.intf.IResourceTreeMgr;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AbstractDesignChildPane;
import unnamed.AbstractDesignPane;
import unnamed.AllMenuTreeDesign;
import unnamed.MenuSearchPanel;
import unnamed.BaseValueItem;
import unnamed.BillDialogBase;
import unnamed.BillTableActions;
import unnamed.BillViewerRegistry;
import unnamed.BillViewerTab;
import unnamed.CanvasNode;
import unnamed.CellPropertyPane2;
import unnamed.ControlInitSettings;
import unnamed.DebugViewerOpener;
import unnamed.DesignPaneRegistry;
import unnamed.DesignerFileCollector;
import unnamed.FormDesignerPanel;
import unnamed.FormulaEditor2;
import unnamed.LayerRelationDesignerPane;
import unnamed.MainApplet;
import unnamed.MainMenuPanel;
import unnamed.PerspectiveManager;
import unnamed.PerspectiveManager2;
import unnamed.PropPaneManager;
import unnamed.PropertiesFileMover;
import unnamed.TextEditorPanel;
import unnamed.XmlCompletionTextArea;

public class DesignerUtil
{
	public static boolean designModeEnabled = false;
	/**
	 * Guards init so its startup steps run once; it is set only after every step succeeds, so a
	 * failed start is retried in full on the next call.
	 */
	private static boolean initialized = false;
	/**
	 * Filled lazily by getAppPath and never cleared, so the install directory is computed once per
	 * run.
	 */
	private static String cachedAppPath = null;
	public static MainApplet designPane;

	/**
	 * Created once by loadAttrSortPersist and shared by init, reload and saveXmlFile, so every
	 * resolver and every saved file uses the same attribute order.
	 */
	private static DomAttributeSortPersist attrSortPersist;
	/**
	 * Built lazily by getBillUIExp; reload and resetBillUIExp set it to null so the next call
	 * rebuilds it against the current meta data.
	 */
	private static BillUIExp billUIExp = null;
	/**
	 * Created by getDesignHelper; reload dereferences it directly, so getDesignHelper must have
	 * been called before any reload.
	 */
	private static PerspectiveManager2 designHelper;

	/**
	 * Maps a config name to the path of its properties file; initCoreProperties registers the
	 * "core" entry and scans all entries for the one flagged isDefault.
	 */
	public static HashMap configPaths = new HashMap();
	/**
	 * Stays "core" unless initCoreProperties finds another config whose properties set isDefault
	 * to y.
	 */
	public static String defaultConfigName = "";
	/**
	 * Becomes true only after initCoreProperties has scanned configPaths with an unchanged core
	 * file, and it never resets.
	 */
	private static boolean defaultConfigLoaded = false;

	static {
		new File("/home/someuser/tmp/designerLog.txt");
		new HashMap();
	}

	public static void init() {
		if (initialized) {
			return;
		}

		DesignerImageBroker.initForm();
		DesignerImageBroker.initMgt();
		DesignerImageBroker.initPush();

		// The same cached path is used for the control settings resolver and for the menu resolver
		// created below.
		String appPath = getAppPath();

		ControlInitSettings.load(new BillDesignerLocalConfigResolver(appPath));

		// Loaded before the resolvers are built, because both the menu resolver and the additional
		// resolvers take this persister.
		DomAttributeSortPersist secPersist = loadAttrSortPersist();

		BillDesignSetting.setAllmenuResourceResolver(new BillMetaLocalResolver(getAppPath(), BillUIHelp.getConfigPathByConfigName(""), secPersist));

		DesignerConfigUtil.setAdditionalResolvers(secPersist);

		CommonImplements.setFormulaEditor(new FormulaEditor2());

		initialized = true;
	}
	
	/**
	 * Rebuilds the resolvers from the current app and config paths. The init call does nothing
	 * once startup has set initialized, so the persister and formula editor made at startup stay
	 * in use.
	 */
	public static void reload() {
		designHelper.reload();
		
		BillDesignSetting.setAllmenuResourceResolver(new BillMetaLocalResolver(getAppPath(), BillUIHelp.getConfigPathByConfigName(""), attrSortPersist));
		DesignerConfigUtil.setAdditionalResolvers(attrSortPersist);
		
		// Dropping the cached evaluator makes getBillUIExp build a new viewer from the reloaded
		// meta tables.
		billUIExp = null;
		init();
		
		// 重新加载扩展属性的数据
		DesignerConfigUtil.loadAdditionalMetaData();

		// The menu file path is recomputed from the current environment's config path, with each
		// segment resolved by FilePathIngoreCase.
		AllMenuTreeDesign.allMenusFile = FilePathIngoreCase.getPath(App.getConfigPath(App.getEnv(null)) + File.separator + "System" + File.separator + "flash" + File.separator + "AllMenus.xml");
	}

	/**
	 * If attrsort.txt is missing, the stack trace is printed and the persister is built from an
	 * AttrSortConfig that read nothing; that persister is still cached, so the file is not looked
	 * for again this run.
	 */
	private static DomAttributeSortPersist loadAttrSortPersist() {
		if (attrSortPersist == null) {
			String appPath = getAppPath();
			AttrSortConfig attrSortConfig = new AttrSortConfig();

			try {
				attrSortConfig.read(new FileInputStream(FilePathIngoreCase.getPath(appPath + File.separatorChar + "attrsort.txt")));
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}

			attrSortPersist = new DomAttributeSortPersist(attrSortConfig);
		}

		return attrSortPersist;
	}

	/**
	 * Parses the XML string, serialises it through the shared persister so attributes follow
	 * attrsort.txt, creates missing parent folders and writes the bytes. Any failure, including a
	 * parse error, is rethrown unchecked. fileName must contain a directory part, because its
	 * parent is read.
	 */
	public static void saveXmlFile(String xml, String fileName) {
		try {
			Document doc = UtilXml.XmlString2Document(xml);
			byte[] content = loadAttrSortPersist().toBytes(new W3cDocument(doc));
			File file = new File(FilePathIngoreCase.getPath(fileName));
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content);
			fos.close();
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public static IResourceTreeMgr getResourceTreeMgr() {
		return DesignPaneRegistry.INSTANCE.getResourceTreeMgr();
	}

	private static IAllMenuMgr getAllMenuMgr() {
		return DesignPaneRegistry.INSTANCE.getAllMenuMgr();
	}

	/**
	 * Clears all property panes, then removes and docks every viewer opened for the table and for
	 * each non-null table linked to it. A null linked-table list only skips the second pass.
	 */
	public static void clearTableCaches(String tableKey) {
		PropPaneManager.clearAll();

		ArrayList components = BillViewerRegistry.instance.findViewersByName(tableKey);
		releaseTableLists(components);
		
		ArrayList linkedTables = BillTableActions.instance.getLinkedTables(tableKey);
		BillMetaTable billMetaTable;
		if (linkedTables != null) {
			for (int i = 0; i < linkedTables.size(); ++i) {
				billMetaTable = (BillMetaTable)linkedTables.get(i);
				if (billMetaTable != null) {
					 BillMetaTable temp = billMetaTable;
					components = BillViewerRegistry.instance.findViewersByName(temp.Key);
					releaseTableLists(components);
				}
			}
		}

	}

	/**
	 * Each element must be a BillDialogBase. It is removed from the registry first and then docked
	 * later through the perspective manager.
	 */
	private static void releaseTableLists(ArrayList components) {
		Iterator iter = components.iterator();

		while (iter.hasNext()) {
			BillDialogBase billDialogBase = (BillDialogBase) iter.next();
			BillViewerRegistry.instance.removeComponent(billDialogBase);
			PerspectiveManager.instance.dockPaneLater(billDialogBase);
		}

	}

	public static BillViewer getRunAllMenuViewer() {
		// The pane returned for this key must be a BillViewerTab; its viewer field is returned as
		// is.
		BillViewerTab allMenuTree = (BillViewerTab) PerspectiveManager.instance.openPane("YIGODesigner_RunAllMenu", false);
		return allMenuTree.viewer;
	}

	public static void addAllMenuItemFor(BillMetaLinkedTable metaTable) {
		if (getAllMenuMgr() != null) {
			getAllMenuMgr().addAllMenuItem(metaTable);
		}

	}

	/**
	 * Builds the subsystem key from the table key. For example, a bill table with Key "Order"
	 * whose view prop is on gives "subsys_SCM_OrderView", while any other table gives
	 * "subsys_SCM_Order".
	 */
	public static String getSubsysKey(BillMetaLinkedTable metaTable) {
		String subsysKey = metaTable.Key;
		if (metaTable.TableType == EBillTableType.ebttBill) {
			if (hasViewTable(metaTable)) {
				subsysKey = "subsys_SCM_" + subsysKey + "View";
			} else {
				subsysKey = "subsys_SCM_" + subsysKey;
			}
		} else {
			subsysKey = "subsys_SCM_" + subsysKey;
		}

		return subsysKey;
	}

	/**
	 * True only for bill tables whose prop item at index 1 exists and has ForUpdateDB set. Every
	 * other table type returns false without looking at props.
	 */
	public static boolean hasViewTable(BillMetaLinkedTable metaTable) {
		if (metaTable.TableType != EBillTableType.ebttBill) {
			return false;
		} else {
			BillMetaTablePropItem prop = metaTable.getTablePropItem(1);
			return prop != null && prop.ForUpdateDB;
		}
	}

	/**
	 * Same suffix rule as getSubsysKey without the prefix, so "Order" becomes "OrderView" for a
	 * bill with a view and stays "Order" otherwise.
	 */
	public static String getMetaKey(BillMetaLinkedTable metaTable) {
		String subsysKey = metaTable.Key;
		if (metaTable.TableType == EBillTableType.ebttBill) {
			if (hasViewTable(metaTable)) {
				subsysKey = subsysKey + "View";
			} else {
				subsysKey = subsysKey;
			}
		} else {
			subsysKey = subsysKey;
		}

		return subsysKey;
	}

	public static void modifyMetaTableItem(String tableKey, String tableName) {
		IResourceTreeMgr resourceTreeMgr = getResourceTreeMgr();
		// Does nothing when no resource tree manager is registered.
		if (resourceTreeMgr != null) {
			String configName = BillUIHelp.getConfigNameByBillKey(tableKey);
			resourceTreeMgr.modifiyMetaTableItem(tableKey, tableName);
		}

	}

	/**
	 * Unlike the other tree helpers, this does not check for null, so a resource tree manager must
	 * be registered before it is called.
	 */
	public static void deleteMetaTableItem2(String tableKey) {
		IResourceTreeMgr resourceTreeMgr = getResourceTreeMgr();
		resourceTreeMgr.deleteMetaTableItem(tableKey);
	}

	/**
	 * Removes the tree items that belong to one bill. For key "PO", a bill with a fixed view
	 * deletes "POView" and "Cond_POView", and a bill without one deletes "Cond_PO". Reports and
	 * views delete "Cond_PO", and other types delete nothing extra.
	 */
	public static void deleteBillMetaItems(String tableKey, EBillTableType bussinessMode, boolean hasFixedView) {
		if (bussinessMode == EBillTableType.ebttBill) {
			if (hasFixedView) {
				deleteMetaTableItem2(tableKey + "View");
				deleteMetaTableItem2("Cond_" + tableKey + "View");
			} else {
				deleteMetaTableItem2("Cond_" + tableKey);
			}
		} else if (bussinessMode == EBillTableType.ebttReport || bussinessMode == EBillTableType.ebttView) {
			deleteMetaTableItem2("Cond_" + tableKey);
		}

		// The base key is deleted last in every case.
		deleteMetaTableItem2(tableKey);
	}

	public static void deleteAllMenuItem(String key) {
		IAllMenuMgr allMenuMgr = getAllMenuMgr();
		// Menu edits are skipped silently when no menu manager is registered.
		if (allMenuMgr != null) {
			allMenuMgr.deleteAllMenuItem(key);
		}

	}

	public static void modifyAllMenuItem(String key, String billKey, String caption) {
		IAllMenuMgr allMenuMgr = getAllMenuMgr();
		if (allMenuMgr != null) {
			allMenuMgr.modifyAllMenuItem(key, billKey, caption);
		}

	}

	/**
	 * Keys not present in the loaded meta tables are ignored before the resource tree is asked to
	 * locate anything.
	 */
	public static void locateMetaTable(String key) {
		if (!BillUIHelp.getBillMetaData().MetaTables.exists(key)) {
			return;
		}

		IResourceTreeMgr mgr = getResourceTreeMgr();
		if (mgr != null) {
			mgr.locateMetaTable(key);
		}

	}

	/**
	 * Finds the directory holding DesignerEntry's classes or jar and caches it. A package such as
	 * a.b.c becomes the folder "a/b/c/", and the class resource is looked up under that folder.
	 */
	public static String getAppPath() {
		if (cachedAppPath == null) {
			ClassLoader loader = DesignerEntry.class.getClassLoader();
			String className = DesignerEntry.class.getName();
			String pkgFolder = "";
			className = className + ".class";
			Package pg = DesignerEntry.class.getPackage();
			if (pg != null) {
				String pkgName = pg.getName();
				// Drops the package prefix plus its dot, leaving only the simple name with
				// ".class".
				className = className.substring(pkgName.length() + 1);
				if (pkgName.indexOf(".") < 0) {
					pkgFolder = pkgName + "/";
				} else {
					int startIndex = 0;
					int endIndex = pkgName.indexOf(".");

					// Appends each dotted segment with a slash; the last segment has no trailing
					// dot and is appended after the loop.
					for (; endIndex != -1; endIndex = pkgName.indexOf(".", startIndex)) {
						String name = pkgName.substring(startIndex, endIndex);
						pkgFolder = pkgFolder + name + "/";
						startIndex = endIndex + 1;
					}

					pkgFolder = pkgFolder + pkgName.substring(startIndex) + "/";
				}
			}

			URL p = loader.getResource(pkgFolder + className);
			String path = p.getPath();
			// Jar resources have paths like "file:/opt/app/lib/d.jar!/a/b/c/DesignerEntry.class",
			// so the "file:" prefix is stripped first.
			int index = path.indexOf("file:");
			if (index >= 0) {
				path = path.substring(index + 5);
			}

			int len = path.indexOf(pkgFolder + className);
			// Cuts before the separator that precedes the resource path. A classes folder yields
			// "/opt/app/classes", and a jar yields "/opt/app/lib/d.jar!".
			path = path.substring(0, len - 1);
			// A trailing "!" marks a jar, so the jar file name is dropped, leaving "/opt/app/lib".
			if (path.endsWith("!")) {
				path = path.substring(0, path.lastIndexOf("/"));
			}

			try {
				// URL-decoding turns escapes such as %20 back into spaces before the path is
				// cached.
				path = URLDecoder.decode(path, "utf-8");
			} catch (Exception ex) {
				throw BKException.dealEx(ex);
			}

			cachedAppPath = path;
		}

		return cachedAppPath;
	}

	public static void refreshViewer() {
		// The current design pane must be a FormDesignerPanel, or the cast fails; a null pane just
		// skips the refresh.
		FormDesignerPanel designerPanel = (FormDesignerPanel) PerspectiveManager.instance.getCurrentDesignPane();
		if (designerPanel != null) {
			designerPanel.getFormDesignPane().refreshDesign();
		}

	}

	public static void refreshLayer() {
		// Same pattern for the layer relation designer: the current pane must be a
		// LayerRelationDesignerPane.
		LayerRelationDesignerPane pane = (LayerRelationDesignerPane) PerspectiveManager.instance.getCurrentDesignPane();
		if (pane != null) {
			pane.runCommand();
		}

	}

	/**
	 * Reads which BillMetaField element the caret is in from the XML editor and focuses that field
	 * on the canvas. The value item must hold a TextEditorPanel whose focus component is an
	 * XmlCompletionTextArea.
	 */
	@SneakyThrows
	public static void locateFieldInEditor(FormDesignerPanel designerPanel, BaseValueItem vi) {
		if (designerPanel != null && vi != null) {
			TextEditorPanel editorPanel = (TextEditorPanel) vi.getComponent();
			XmlCompletionTextArea textArea = (XmlCompletionTextArea) editorPanel.toFocusComponent();
			String tagName = textArea.getCurrentTagName();
			int caretLine = textArea.getCaretLineNumber();
			// ref starts at the caret line and is passed to each findParentNodeName call; its
			// final value is the line the Key attribute is read from.
			RefParameter ref = new RefParameter();
			ref.setValue(caretLine);

			// Walk up from the caret to the enclosing BillMetaField node
			while (!StringUtil.isBlankOrNull(tagName)) {
				if (tagName.equalsIgnoreCase("BillMetaField")) {
					break;
				}

				tagName = textArea.findParentNodeName(ref, tagName);
			}

			String fixedKey = "";
			if ("BillMetaField".equalsIgnoreCase(tagName)) {
				int v = (Integer)ref.getValue();
				v = (Integer)ref.getValue();
				int s = textArea.getLineStartOffset(v);
				int e = textArea.getLineEndOffset(v);
				String lineText = textArea.getText(s, e - s).trim();
				// The first pattern lazily matches the first Key="..." on the line, and the second
				// takes the text between the first and last quote of that match. For example,
				// <BillMetaField Key="Amount" Caption="Amt"> gives Key="Amount" and then Amount.
				String regExp = "Key.*?=.*?\"(.*?)\"";
				Pattern p1 = Pattern.compile(regExp);
				Matcher m1 = p1.matcher(lineText);
				if (m1.find()) {
					String text = m1.group();
					String regExp2 = "(?<=\")(.*)(?=\")";
					Pattern p2 = Pattern.compile(regExp2);
					Matcher m2 = p2.matcher(text);
					if (m2.find()) {
						text = m2.group();
						fixedKey = text;
					}
				}
			}

			// When no enclosing BillMetaField is found, or its line has no Key attribute,
			// focusField receives an empty key.
			focusField(designerPanel, fixedKey);
		} else {
			return;
		}
	}

	/**
	 * Selects the control for a field key and brings its panel to the front. Keys not in the
	 * current table are ignored.
	 */
	public static void focusField(FormDesignerPanel designerPanel, String key) {
		BillMetaLinkedTable table = designerPanel.getCurrentTable();
		if (table.MetaFields.exists(key)) {
			BillForm form = designerPanel.designPanel.getBillForm();
			BillMetaField metaField = table.MetaFields.Item(key);
			String panel;
			IBillFormControl control;
			if (metaField.getUILocation() != EBillFieldLocation.ebflHead) {
				// Grid fields without a grid (GridIndex -1) cannot be shown, so the method returns
				// without selecting anything.
				int gridIndex = metaField.GridIndex;
				if (gridIndex == -1) {
					return;
				}

				BillMetaUIGrid uiGrid = table.getUIGrid(gridIndex);
				int row = 0;
				int col = 0;
				int r = 1;

				// Rows and columns are 1-based, so the third field of the second row focuses cell
				// (2, 3). A field found in no row leaves the focus at cell (0, 0).
				for (Iterator rowIter = uiGrid.rows.iterator(); rowIter.hasNext(); ++r) {
					BillMetaUIGridRow uiRow = (BillMetaUIGridRow) rowIter.next();
					if (uiRow.getColFields().contains(metaField)) {
						row = r;
						col = uiRow.indexOfField(metaField) + 1;
						break;
					}
				}

				control = form.getElementContainer().getGrid(gridIndex);
				// The grid control at this index must be a ControlGrid2.
				ControlGrid2 grid = (ControlGrid2) control;
				grid.getGrid().setFocusCell(row, col);
				grid.getGrid().ensureVisible(row, col);
				panel = uiGrid.PanelKey;
			} else {
				control = form.getElementContainer().getControl(key);
				form.ensureVisible(control);
				// Head fields are selected as standalone controls and take their panel from the
				// field itself; grid fields use the grid's panel.
				panel = metaField.getPanelKey();
			}

			// Only panels nested in a parent panel are switched to; a top-level or unknown panel
			// is left as it is.
			IBillFormPanel p = designerPanel.designPanel.getBillForm().getPanelContainer().getPanel(panel);
			if (p != null) {
				IBillFormPanel parent = p.getParentPanel();
				if (parent != null) {
					parent.setActivePanel(p);
				}
			}

			if (control != null) {
				designerPanel.selectControl(control);
			}

		}
	}

	/**
	 * Finds the first Key="..." attribute for the selected canvas control in the XML editor.
	 */
	public static void highlightKeyInEditor(FormDesignerPanel designerPanel, BaseValueItem vi) {
		if (designerPanel != null && vi != null) {
			String key = getCurrentKey(designerPanel);
			if (!StringUtil.isBlankOrNull(key)) {
				key = "Key=\"" + key + "\"";
				TextEditorPanel editorPanel = (TextEditorPanel) vi.getComponent();
				// The caret is reset to the start so the forward search always finds the first
				// occurrence in the document.
				editorPanel.editor.setCaretPosition(0);
				SearchContext searchContext = new SearchContext();
				searchContext.setSearchFor(key);
				// Matching ignores case and needs whole words, so Key="Amount" does not match
				// inside Key="AmountTotal".
				searchContext.setMatchCase(false);
				searchContext.setSearchForward(true);
				searchContext.setWholeWord(true);
				SearchEngine.find(editorPanel.editor, searchContext);
			}

		}
	}

	/**
	 * Returns the key of the selected control. For a grid it uses the key of the selected cell's
	 * field, read through the shared cell property pane after binding it to this designer. Returns
	 * "" when nothing is selected.
	 */
	public static String getCurrentKey(FormDesignerPanel designerPanel) {
		if (designerPanel == null) {
			return "";
		} else {
			IBillFormControl control = designerPanel.getSelectedControl();
			if (control == null) {
				return "";
			} else if (control.isGrid()) {
				CellPropertyPane2 cellPane = CellPropertyPane2.obtainInstance();
				cellPane.setBillContext(designerPanel.getFormDesignPane());
				BillMetaField metaField = (BillMetaField) cellPane.getSelectedField();
				return metaField != null ? metaField.getKey() : "";
			} else {
				return control.getKey();
			}
		}
	}

	/**
	 * Converts the table into its property element and wraps that as an XmlNode, which is what
	 * saveDesignDiff compares.
	 */
	public static XmlNode getXmlNodeByMetaTable(BillMetaLinkedTable newTable) throws Throwable {
		Element newTableElement = DesignerConfigUtil.toTablePropertyElement(newTable);
		XmlNode newNode = XmlUtil.genXmlNodeByElement(newTableElement);
		return newNode;
	}

	/**
	 * Like getXmlNodeByMetaTable for a relation, with the extra genNewXmlNodeAtt step; failures
	 * are rethrown unchecked.
	 */
	private static XmlNode genRelationXmlNode(LayerMetaLinkedRelation relation) {
		try {
			Element newTableElement = DesignerConfigUtil.toRelationPropertyElement(relation);
			XmlNode newNode = XmlUtil.genXmlNodeByElement(newTableElement);
			newNode = XmlUtil.genNewXmlNodeAtt(newNode);
			return newNode;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Writes canvas edits back into the editor's XML as a diff and returns the new XML. Panes
	 * other than form and layer designers return "" and leave the value item untouched.
	 */
	public static String saveDesignDiff(IDesignPane designPane, BaseValueItem vi) {
		try {
			if (designPane instanceof FormDesignerPanel) {
				FormDesignerPanel designerPanel = (FormDesignerPanel) designPane;
				String diffStream;
				// For vest tables, the change between the designer's table and the rebuilt table
				// is applied onto the XML currently in the value item.
				if (designerPanel.isVestTable()) {
					BillMetaLinkedTable oldTable = designerPanel.getDesignerTable();
					BillMetaLinkedTable newTable = designerPanel.buildTable();
					String oldTableStream = vi.getValue();
					ByteArrayInputStream bis = new ByteArrayInputStream(oldTableStream.getBytes("UTF-8"));
					XmlSaxReader reader = new XmlSaxReader();
					XmlNode oldNode = reader.getRootXmlNode(bis);
					XmlNode n1 = getXmlNodeByMetaTable(oldTable);
					XmlNode n2 = getXmlNodeByMetaTable(newTable);
					VestXmlNodeCreator4Save vc4s = new VestXmlNodeCreator4Save();
					vc4s.fillDiff2VestNode(n1, n2, oldNode);
					diffStream = oldNode.getStream();
					vi.setValue(diffStream);
					return diffStream;
				} else {
					// Here "empty" is built from the new table and "filed" from the last saved
					// snapshot; the difference between them is applied under the BillMetaTable
					// node of the editor XML.
					BillMetaLinkedTable oldTable = designerPanel.getSavedTable();
					BillMetaLinkedTable newTable = designerPanel.buildTable();
					XmlNode empty = getXmlNodeByMetaTable(newTable);
					XmlNode filed = getXmlNodeByMetaTable(oldTable);
					String oldStream = empty.getStream();
					diffStream = vi.getValue();
					ByteArrayInputStream bis = new ByteArrayInputStream(diffStream.getBytes("UTF-8"));
					XmlSaxReader reader = new XmlSaxReader();
					XmlNode libNode = reader.getRootXmlNode(bis);
					XmlUtil.compareDiff(filed.getSubNode("BillMetaTable"), empty.getSubNode("BillMetaTable"), libNode.getSubNode("BillMetaTable"));
					String newStream = libNode.getStream();
					vi.setValue(newStream);
					newTable.genGridRowColumnVirtualKey();
					// A deep clone becomes the new saved snapshot, so the next save diffs only the
					// edits made after this one.
					designerPanel.setSavedTable((BillMetaLinkedTable) newTable.deepClone());
					// Saving a dictionary table clears all cached dictionaries so they are read
					// again.
					if (newTable.TableType == EBillTableType.ebttDictionary) {
						BKDictionarys.INSTANCE.clearAll();
					}

					return newStream;
				}
			} else if (designPane instanceof LayerRelationDesignerPane) {
				LayerRelationDesignerPane pane = (LayerRelationDesignerPane) designPane;
				LayerMetaLinkedRelation oldRelation = pane.linkedRelation;
				LayerMetaLinkedRelation newRelation = pane.buildRelation();
				XmlNode newNode = genRelationXmlNode(newRelation);
				XmlNode oldNode = genRelationXmlNode(oldRelation);
				String oldStream = newNode.getStream();
				String diffStream = vi.getValue();
				ByteArrayInputStream bis = new ByteArrayInputStream(diffStream.getBytes("UTF-8"));
				XmlSaxReader reader = new XmlSaxReader();
				XmlNode libNode = reader.getRootXmlNode(bis);
				// Same old, new, target order as the table branch, but under LayerMetaRelation;
				// afterwards the rebuilt relation becomes the pane's baseline.
				XmlUtil.compareDiff(oldNode.getSubNode("LayerMetaRelation"), newNode.getSubNode("LayerMetaRelation"), libNode.getSubNode("LayerMetaRelation"));
				String newStream = libNode.getStream();
				vi.setValue(newStream);
				pane.linkedRelation = newRelation;
				return newStream;
			} else {
				return "";
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Builds the expression evaluator once from a viewer over the first meta table's linked table,
	 * so at least one meta table must be loaded.
	 */
	public static BillUIExp getBillUIExp() {
		try {
			if (billUIExp == null) {
				BillDocument doc = new BillDocument(App.getEnv(null), BillUIHelp.getBillMetaData().MetaTables.Item(0).getLinkedTable());
				BillViewer viewer = new BillViewer(null, doc);
				billUIExp = new BillUIExp(viewer);
			}

			return billUIExp;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public static void resetBillUIExp() {
		billUIExp = null;
	}

	/**
	 * With isCreate the pane is opened or created through the perspective manager; otherwise only
	 * the registry's existing pane is returned.
	 */
	public static AbstractDesignChildPane loadDocument(String fullKey, boolean isCreate, boolean isFormat) {
		AbstractDesignChildPane designChild;
		if (isCreate) {
			designChild = PerspectiveManager.instance.openPaneInternal(fullKey, true, isFormat);
		} else {
			designChild = DesignPaneRegistry.INSTANCE.getPane(fullKey);
		}

		return designChild;
	}

	/**
	 * toLoad takes precedence over byFormat. The byFormat branch opens the pane with the false
	 * flag and then shows it explicitly.
	 */
	public static AbstractDesignChildPane loadDocumentOrFormat(String fullKey, boolean byFormat, boolean toLoad) {
		AbstractDesignChildPane designChild;
		if (toLoad) {
			designChild = PerspectiveManager.instance.openPane(fullKey, true);
		} else if (byFormat) {
			designChild = PerspectiveManager.instance.openPane(fullKey, false);
			PerspectiveManager.instance.showPane(designChild);
		} else {
			designChild = DesignPaneRegistry.INSTANCE.getPane(fullKey);
		}

		return designChild;
	}

	public static void refreshAll() {
		// The opener runs at once or is queued, as runInDispatchThread decides.
		runInDispatchThread(new DebugViewerOpener());
	}

	public static void openDocument(String fullKey) {
		PerspectiveManager.instance.openPane(fullKey, true);
	}

	/**
	 * Selects, in the menu search tree, the first menu item whose command names the bill key
	 * (ignoring case) and scrolls it into view.
	 */
	public static void searchDesignMenuItemByBillKey(String billKey) {
		if (billKey == null || billKey.length() == 0) {
			return;
		}
		javax.swing.JTree tree = MenuSearchPanel.getInstance().menuTree;
		// Both sides are upper-cased so the containment test ignores case; the tree root must be a
		// DefaultMutableTreeNode.
		String key = billKey.toUpperCase();
		java.util.Enumeration nodes = ((javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot())
				.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof BillMenuItem) {
				BillMenuItem item = (BillMenuItem) node.getUserObject();
				// Command and CommandStr are joined with a space so the key can match either. For
				// example, Command "OpenBill" and CommandStr "Order" give "OPENBILL ORDER", which
				// contains "ORDER". Preorder order means the topmost match wins.
				String command = (item.Command == null ? "" : item.Command) + " "
						+ (item.CommandStr == null ? "" : item.CommandStr);
				if (command.toUpperCase().contains(key)) {
					javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(node.getPath());
					tree.setSelectionPath(path);
					tree.scrollPathToVisible(path);
					return;
				}
			}
		}
	}

	/**
	 * CanvasNode.selected acts as a loaded-once flag, so the icons are fetched from the image
	 * broker only on the first call.
	 */
	public static void loadImages() {
		if (!CanvasNode.selected) {
			CanvasNode.normalIcon = DesignerImageBroker.loadImage("Init", true);
			CanvasNode.hoverIcon = DesignerImageBroker.loadImage("Audited", true);
			CanvasNode.pressedIcon = DesignerImageBroker.loadImage("operation", true);
			CanvasNode.disabledIcon = DesignerImageBroker.loadImage("status", true);
			DesignerImageBroker.loadImage("deleteOpt", true);
			CanvasNode.selected = true;
		}
	}

	/**
	 * Lazily wraps the shared perspective manager; reload relies on this having been called.
	 */
	public static PerspectiveManager2 getDesignHelper() {
		if (designHelper == null) {
			designHelper = new PerspectiveManager2(PerspectiveManager.instance);
		}

		return designHelper;
	}

	/**
	 * Takes the part before the first "|" and removes a trailing "View" in any case. For example,
	 * "OrderView|Edit" gives "Order", and "Order|Edit" gives "Order".
	 */
	public static String stripViewSuffix(String billTableKey) {
		String[] formatParts = StringUtil.split(billTableKey, "|");
		String subsysKey = formatParts[0];
		String right = StringUtil.right(subsysKey, 4);
		if (right.equalsIgnoreCase("View")) {
			subsysKey = StringUtil.left(subsysKey, subsysKey.length() - 4);
		}

		return subsysKey;
	}

	public static void backFile(String billTableKey) throws Throwable {
		boolean isTableKey = BillTableActions.instance.containsTableKey(billTableKey);
		ArrayList tableKeyList = new ArrayList();
		if (!isTableKey) {
			tableKeyList.add(billTableKey);
			ArrayList billMetaTables = BillTableActions.instance.getLinkedTables(billTableKey);
			Iterator iter = billMetaTables.iterator();

			while (iter.hasNext()) {
				BillMetaTable temp = (BillMetaTable) iter.next();
				if (temp != null) {
					tableKeyList.add(temp.Key);
				}
			}
		}

		String configPath = BillUIHelp.getConfigPathByBillKey(billTableKey);
	}

	/**
	 * Runs the properties filters over the server's classes and WEB-INF folders, decides whether
	 * core.properties differs from its backup, and picks the default config name for the designer
	 * bundle.
	 */
	public static void initCoreProperties() {
		try {
			String classesPath = SharedBundle.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator;
			File classesFolder = new File(FilePathIngoreCase.getPath(classesPath));
			PropertiesFileMover pm4s = new PropertiesFileMover();
			// listFiles is called only for what the filter does while visiting each file; the
			// returned arrays are not used.
			classesFolder.listFiles(pm4s);
			String foldPath = SharedBundle.getServerPath() + File.separator + "WEB-INF" + File.separator;
			System.out.println(" getCorePropertyMap" + " foldPath=" + foldPath);
			defaultConfigName = "core";
			File folder = new File(FilePathIngoreCase.getPath(foldPath));
			folder.listFiles(new DesignerFileCollector());
			File file = new File(FilePathIngoreCase.getPath(SharedBundle.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "core.properties"));
			File bakFile = new File(FilePathIngoreCase.getPath(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "core_bak.properties"));
			boolean isChanged = false;
			// The core file counts as changed when the backup is missing, when the sizes differ,
			// or when the full texts differ.
			if (!bakFile.exists()) {
				isChanged = true;
			} else if (file.length() != bakFile.length()) {
				isChanged = true;
			} else {
				String oldStream = FileUtils.readFileToString(file);
				String newStream = FileUtils.readFileToString(bakFile);
				if (!oldStream.equals(newStream)) {
					isChanged = true;
				}
			}

			// The core entry is registered when absent and re-registered whenever a change is
			// detected.
			if (!configPaths.containsKey("core") || isChanged) {
				configPaths.put("core", foldPath + "classes" + File.separator + "core.properties");
			}

			if (!isChanged && configPaths.size() > 0) {
				String key;
				String value;
				// Only runs when nothing changed. The first config whose isDefault is y (any case)
				// becomes the default, and because HashMap order is unspecified, the winner among
				// several flagged configs is not fixed.
				for (Iterator keyIter = configPaths.keySet().iterator(); keyIter.hasNext();) {
					key = (String) keyIter.next();
					value = (String) configPaths.get(key);
					Properties props = new Properties();
					FileInputStream fis = new FileInputStream(FilePathIngoreCase.getPath(value));
					props.load(fis);
					fis.close();
					if (props.containsKey("isDefault")
							&& VariantConvertor.toString(props.get("isDefault")).equalsIgnoreCase("y")) {
						defaultConfigName = key;
						break;
					}
				}

				defaultConfigLoaded = true;
			}

			// After a call that detected a change, defaultConfigLoaded keeps its earlier value, so
			// on a first run with a changed core file the bundle name is left as it was.
			if (defaultConfigLoaded) {
				SharedBundle.DESIGNER_CONFIG_BUNDLE_NAME = "yigoDesigner_" + defaultConfigName;
			}

		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public static void closeAll() {
		// Calls onClose on every registered component; each must be an AbstractDesignPane.
		Iterator iter = BillViewerRegistry.instance.getAllComponents().iterator();

		while (iter.hasNext()) {
			AbstractDesignPane temp = (AbstractDesignPane) iter.next();
			if (temp != null) {
				temp.onClose();
			}
		}

	}

	public static void runInDispatchThread(Runnable r) {
		// Runs the task immediately on the event thread, on a thread named "main" or on daemon
		// threads. Otherwise it queues the task with invokeLater and returns before the task runs.
		if (!EventQueue.isDispatchThread() && !Thread.currentThread().getName().equals("main") && !Thread.currentThread().isDaemon()) {
			SwingUtilities.invokeLater(r);
		} else {
			r.run();
		}

	}

	/**
	 * Joins the frames with ";" and no trailing separator, so two frames give "a;b" and an empty
	 * array gives "".
	 */
	public static String stackTraceToString(StackTraceElement[] stackTraceElements) {
		StringBuffer buffer = new StringBuffer();
		StackTraceElement[] elements = stackTraceElements;
		int len = stackTraceElements.length;

		for (int i = 0; i < len; ++i) {
			StackTraceElement ste = elements[i];
			buffer.append(ste.toString());
			if (i < len - 1) {
				buffer.append(";");
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds "caption,key" pairs separated by ";" for the form's fields, skipping FixCell_ keys
	 * and blank captions, and always ends with "*,*". Unknown forms give "".
	 */
	public static String buildFieldCaptions(String formKey) {
		if (!BillUIHelp.getBillMetaData().MetaTables.exists(formKey)) {
			return "";
		} else {
			String billMeta = "";

			BillMetaField metaField;
			String field;
			String caption;
			for (Iterator table = BillUIHelp.getMetaTable(formKey).MetaFields.iterator(); table.hasNext();) {
				metaField = (BillMetaField) table.next();
				field = metaField.Key;
				caption = metaField.Caption;
				if (!field.startsWith("FixCell_") && !StringUtil.isBlankOrNull(caption)) {
					billMeta = billMeta + ";" + caption + "," + field;
				}
			}

			billMeta = billMeta + ";*,*";
			if (billMeta.length() > 0) {
				// Drops the leading ";". For example, Amount captioned "Amt" plus an uncaptioned
				// Qty gives ";Amt,Amount;*,*" and then "Amt,Amount;*,*".
				billMeta = billMeta.substring(1);
			}

			return billMeta;
		}
	}

	public static Window getWindowOf(Component component) {
		// Returns the component itself when it is a Window, otherwise its nearest Window ancestor,
		// or null when it sits in none.
		return component instanceof Window ? (Window) component : (Window) SwingUtilities.getAncestorOfClass(Window.class, component);
	}

	public static MainMenuPanel getCurrentPane() {
		// designPane must have been assigned before this is called.
		return designPane.getMainPanel();
	}
	
	/**
	 * Reads the ID start and end values for the current config from the designer properties file
	 * in the app path. A missing file leaves both unchanged.
	 */
	public static void loadStartEndValues() {
		String configPath = BillDesignSetting.getResolverByConfigName("").getConfigURL();
		String configPathKey = configPath;
		// Turns the config URL into a property prefix: colons are removed, and backslashes and
		// slashes become dots. For example, "C:\cfg/main" becomes "C.cfg.main", which is then read
		// as "C.cfg.main.StartValue" and "C.cfg.main.EndValue".
		configPathKey = configPathKey.replaceAll(":", "");
		configPathKey = configPathKey.replaceAll("\\\\", ".");
		configPathKey = configPathKey.replaceAll("/", ".");
		String appPath = DesignerUtil.getAppPath();
		String configFile = appPath + "/YIGODesigner.properties";
		File file = new File(FilePathIngoreCase.getPath(configFile));
		if (file.exists()) {
			Properties properties = new Properties();

			try {
				FileInputStream fis = new FileInputStream(file);
				properties.load(fis);
				fis.close();
				BillKey2ID.setStartValue(VariantConvertor.toInt(properties.get(configPathKey + ".StartValue")));
				BillKey2ID.setEndValue(VariantConvertor.toInt(properties.get(configPathKey + ".EndValue")));
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Callers write "throw sneakyThrow(ex)" so the compiler sees a throw. The cast to T is
		// erased at runtime, so the original throwable propagates unchanged and the method never
		// returns.
		throw (T) thrown;
	}
}
