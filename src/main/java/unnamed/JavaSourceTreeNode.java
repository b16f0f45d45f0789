/*
 * Root node of the Java source explorer tree, rebuilt wholesale from ClassIndex. Each config group
 * gets a node holding its source files nested under package nodes, followed by client and server
 * jar folder nodes that are filled while the config's jar directories are listed. Mouse handlers
 * select the clicked row and show popup menus whose item ids reach popupMenuItemAction, which
 * reads the selected node's ConfigLocation, resolves it to a file and dispatches the action.
 * Deleting or importing changes disk and the index first and then calls rebuildTree, which keeps
 * expansion and tries to keep the selected rows across the rebuild.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.uicontroldesign.explorer.node.INodeAction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * JavaSourceTreeNode - 显示Java源码树的顶层节点
 * 包含本地Java源码和所有JAR包
 */
public final class JavaSourceTreeNode extends TreeNodeBase implements INodeAction {

	/**
	 * The tree is filled at construction, so it reflects ClassIndex as it is now; later index or
	 * disk changes show only after another rebuildTree call.
	 */
	public JavaSourceTreeNode(MenuTree2 tree)
	{
		super(tree, new NamedItem2("JAVA_SOURCE_ROOT_NODE", "Java源代码", 500));
        rebuildTree();
	}

	@Override
	public final Icon getIcon()
	{
		// A failed image load prints the stack trace and yields a null icon instead of throwing.
		try
		{
			return DesignerImageBroker.loadImage("java.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final Icon getSelectedIcon()
	{
		return getIcon();
	}

	/**
     * 重建所有节点
     */
	@Override
	public final void rebuildTree() {
        // Expansion and the selected rows are captured before removeAllChildren, since every child
        // node is discarded and re-created below.
        saveExpansion();
        int[] sel = tree.getSelectionRows();
        this.removeAllChildren();

        // 遍历每组 (一个Config一组)
        Iterator<SourceFileScanner> groupIter = (Iterator<SourceFileScanner>) ClassIndex.instance.groupIterator();
        while (groupIter.hasNext()) {
            SourceFileScanner fileScanner = groupIter.next();
            Config cfg = fileScanner.config;
            ConfigLocation root = new ConfigLocation(cfg);
            TreeNodeBase rootNode = new TableMouseAdapter(this, tree, root); 
            add (rootNode);

            // Java源码
            for (SourceFileInfo srcFile : (ArrayList<SourceFileInfo>) fileScanner.javaFiles) {
                ConfigLocation fileAdapter = new ConfigLocation(srcFile);
                TreeNodeBase fileNode = new MouseDispatchListener(this, tree, fileAdapter);
                
                // Classes with a package go under nested package nodes, so package com.acme splits
                // into com and acme and the file lands under acme; classes without a package sit
                // directly under the config node.
                if (SourceFileInfo.getPackageName(srcFile.className) != null){
                    String packageName = SourceFileInfo.getPackageName(srcFile.className);
                    String[] parts = packageName.split("\\.");

                    TreeNodeBase parentNode = findOrCreatePackageNode(cfg, rootNode, parts, 0);
                    parentNode.add(fileNode);
                }else {
                    rootNode.add(fileNode);
                }

            }
            // Sorting runs before the jar folders are added, so those two folders always follow
            // the sorted sources, client first and then server.
            sortChildren(rootNode);

            // 客户端JAR包
            ConfigLocation clientAdapter = new ConfigLocation(cfg, true);
            TypeSevenPopupMouseListener clientNode = new TypeSevenPopupMouseListener(this, tree, clientAdapter);
            rootNode.add(clientNode);
            File dir = new File(cfg.getClientJarsPath());
            if(dir.exists() && dir.isDirectory())
            {
                // The names returned by list are discarded, so anything this step contributes
                // comes from the filter as it is called for each entry; a missing or non-directory
                // jar path leaves the folder node empty.
                dir.list(new JarFileFilterWithFlag(this, cfg, clientNode));
            }

            // 服务端JAR包
            ConfigLocation serverAdapter = new ConfigLocation(cfg, false);
            TypeEightPopupMouseListener serverNode = new TypeEightPopupMouseListener(this, tree, serverAdapter);
            rootNode.add(serverNode);
            dir = new File(cfg.getServerJarsPath());
            if(dir.exists() && dir.isDirectory())
            {
                dir.list(new JarFileFilter(this, cfg, serverNode));
            }
        }
        
    	((DefaultTreeModel) this.tree.getModel()).reload(this);
 
       	restoreExpansion();
    	
        // Selection is restored later on the event thread, after the reload has been processed;
        // the saved values are row indexes, so if rows above them appeared or vanished they select
        // different nodes.
        SwingUtilities.invokeLater(new SelectRowsRunnable(this, sel));
        
    }
	
    /**
     * 根据包路径创建或找到对应的包节点
     * @param cfg 所属配置
     * @param parent 父节点
     * @param parts 包路径各部分
     * @param index 当前处理到的索引
     */
    private TreeNodeBase findOrCreatePackageNode(Config cfg, TreeNodeBase parent, String[] parts, int index) {
        // 构建当前包的完整路径
        String currentPackagePath = "";
        // Builds the dotted path of parts[0..index]; for example, parts {com, acme, util} with
        // index 1 gives com.acme. This full path identifies a package node.
        for(int i = 0; i < index; i++) {
            currentPackagePath += parts[i] + ".";
        }
        currentPackagePath += parts[index];
        
        TreeNodeBase targetNode = null;
        
        // 首先查找是否已存在该包节点
        for(int i = 0; i < parent.getChildCount(); i++) {
            TreeNodeBase child = (TreeNodeBase) parent.getChildAt(i);
            ConfigLocation adapter = (ConfigLocation) ((NamedItem2)child.getUserObject());
            if(adapter.getType() == 502 && 
               adapter.packagePath.equals(currentPackagePath)) {
                targetNode = child;
            }
        }
        
        // 如果不存在则创建新的包节点
        if(targetNode == null) {
            // The node is keyed by the full path but labelled with the last segment only.
            ConfigLocation packageAdapter = new ConfigLocation(cfg, currentPackagePath);
            // 只显示包的简单名称，不显示完整包路径
            String simpleName = parts[index];
            TreeNodeBase packageNode = new ColumnPopupMouseListener(this, tree, packageAdapter, simpleName);
            parent.add(packageNode);
            targetNode = packageNode;
        }
        
        // 如果是最后一级包，返回该节点
        if(index == parts.length - 1) {
            return targetNode;
        }
        
        // 否则递归处理下一级包
        return findOrCreatePackageNode(cfg, targetNode, parts, index + 1);
    }
	
    /**
     * 对树节点进行排序：先文件夹后文件，各自排序
     */
    private void sortChildren(DefaultMutableTreeNode parent) {
        List<DefaultMutableTreeNode> folders = new ArrayList<DefaultMutableTreeNode>();
        List<DefaultMutableTreeNode> files = new ArrayList<DefaultMutableTreeNode>();
        
        // 将子节点分为文件夹和文件两类
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
            // Leaf status decides the group: package nodes here always hold at least one child,
            // while source nodes have none.
            if (child.isLeaf()) {
                files.add(child);
            } else {
                folders.add(child);
            }
        }

        // 对文件夹和文件分别排序
        Collections.sort(folders, new TreeNodeLabelComparator());
        Collections.sort(files, new TreeNodeLabelComparator());

        // 先添加文件夹，后添加文件
        for (DefaultMutableTreeNode folder : folders) {
            // Removing and re-adding appends each node at the end, so after both loops the order
            // is sorted folders followed by sorted files; both lists were filled first, so moving
            // nodes does not disturb the scan.
            folder.removeFromParent();
            parent.add(folder);
            // 递归排序子节点
            sortChildren(folder);
        }
        for (DefaultMutableTreeNode file : files) {
            file.removeFromParent();
            parent.add(file);
        }
    }	
    
    final void openSourceFile(SourceFileInfo info)
    {
    	// Opening is queued on the event thread rather than done inside the caller.
    	SwingUtilities.invokeLater(new AsyncTaskRunnable(this, info));
    }

    /**
     * Opens the bill form wizard with the node's config name and package; a node with no package
     * passes an empty package name. A null adapter does nothing, and errors raised by the wizard
     * are printed here, not rethrown to popupMenuItemAction.
     */
    public static void sendPackageEvent(ConfigLocation adapter) {
		if(adapter == null) {
			return;
		}
		String cfgname = adapter.config.name;
		String packageName = adapter.packagePath == null ? "" : adapter.packagePath;
    	 
		Hashtable params = new Hashtable();
		params.put("configName", cfgname);
		params.put("packageName", packageName);
    	 
	    try {
	    	BillTableActions.showBillFormWizard(4, params);
	    } catch (Throwable e) {
	    	e.printStackTrace();
	    }

	}
    
	/**
	 * Reads a .javat template from the javaSourceTemplate folder of the config that owns the bill
	 * key AddJavaClass and fills in the names. Exactly one of ruleName and otherRuleName must be
	 * non-empty: ruleName Service with otherRuleName empty reads Service.javat, while both set or
	 * both empty return null. A missing file or a read error also returns null.
	 */
	public static String generateFromTemplate(String packageName, String className, String ruleName, String otherRuleName) {
		
		BillMetaData meta = BillMetaData.getInstanceNoCheck();
		String configName = meta.getConfigNameByBillKey("AddJavaClass");
		
		File f;
		String text;
		String tplPath = SPM.getConfigPath(configName) + File.separator + "javaSourceTemplate";
		tplPath = FilePathIngoreCase.getPath(tplPath);
		tplPath += File.separator;
		
		if(ruleName != null && ruleName.length() > 0 
				&& (otherRuleName == null || otherRuleName.length() == 0)) {
			tplPath += ruleName + ".javat";
		}else if(otherRuleName != null && otherRuleName.length() > 0 
				&& (ruleName == null || ruleName.length() == 0)) {
			tplPath += otherRuleName + ".javat";
		}else {
			return null;
		}
		
		f = new File(tplPath);
		if(f.exists()) {
			try {
				text = FileUtil.File2String(f, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// String.replace swaps every occurrence of each placeholder literally, not as a
			// pattern.
			return text.replace("[packageName]", packageName).replace("[className]", className);
		}else {
			return null;
		}
	}
	
    /**
     * Handles three node kinds, checked in this order: a source file, a package directory, a jar
     * file; an adapter with none of these does nothing. Each kind asks for confirmation first, and
     * any answer other than yes (0) cancels.
     */
    private void deleteNode(ConfigLocation adapter)
    {
    	File f;
		if(adapter.source != null) {
			SourceFileInfo info = adapter.source;
			int ret = JOptionPaneEx.showConfirmDialog(SwingUtilities.getWindowAncestor(tree), 
					"是否确认删除源代码" + info.className + "?", "是否删除", JOptionPane.YES_NO_OPTION);
			if(ret != 0) {
				return;
			}
			File javaFile = new File(info.filePath);
			
			// The result of delete is not checked; the editor tab, the index entry and the tree
			// node are handled either way.
			javaFile.delete();

			// An editor tab still showing the deleted source is docked later.
			SourceFileEditorTab tab = BillViewerRegistry.instance.findJavaSource(info);
			
			if (tab != null) {
				PerspectiveManager.instance.dockPaneLater(tab);
			}
			
			ClassIndex.instance.removeClass(info);
			
	    }else if(adapter.packagePath != null) {
	    	String packagePath = adapter.packagePath;
	    	int ret = JOptionPaneEx.showConfirmDialog(SwingUtilities.getWindowAncestor(tree), 
					"是否确认删除包" + packagePath + "及包下的所有源代码?", "是否删除", JOptionPane.YES_NO_OPTION);
			if(ret != 0) {
				return;
			}
			Config cfg = adapter.config;
			String filePath = adapter.resolvePath();
			
			f = new File(filePath);
			
            // The whole package directory is removed from disk, then open editor tabs of this
            // config whose class matches the package are docked.
            if(f.exists()) {
            	FileUtil.deleteFile(f);
            }	
			for(Iterator itr = BillViewerRegistry.instance.javaSourceIterator(); itr.hasNext();) {
				SourceFileEditorTab tab = (SourceFileEditorTab) itr.next();
				SourceFileInfo info = tab.getTarget();
				if(info.config.equals(cfg) && info.matchesClass(packagePath)) {
					PerspectiveManager.instance.dockPaneLater(tab);
				}
			}
			SourceFileScanner fileScanner = ClassIndex.instance.findConfigGroup(cfg);
			// The loop walks an array copy, so removing entries from javaFiles inside it does not
			// disturb the iteration; each matching class leaves both the group list and
			// ClassIndex.
			for (SourceFileInfo info: (SourceFileInfo[]) fileScanner.javaFiles.toArray(new SourceFileInfo[0])) {
				if(info.matchesClass(packagePath)) {	
		           fileScanner.javaFiles.remove(info);
		           ClassIndex.instance.removeClass(info);
				}
			}
            // This branch rebuilds and returns on its own, so the rebuild at the end of the method
            // runs only for the source and jar branches.
            rebuildTree();
            return;
			
	    }else if(adapter.jarName != null) {  
	    	String jarFileName = adapter.jarName;
	    	int ret = JOptionPaneEx.showConfirmDialog(SwingUtilities.getWindowAncestor(tree), 
					"是否确认删除包" + jarFileName + "?", "是否删除", JOptionPane.YES_NO_OPTION);
			if(ret != 0) {
				return;
			}
	    	String filePath = adapter.resolvePath();
	    	
	    	f=new File(filePath);
    		if(f.exists()) {
    			f.delete();
    		}
	    }else {
	    	return;
	    }
		this.rebuildTree();
		
    }

    /**
     * Lets the user pick a jar, starting in the folder node's directory, copies it under the same
     * file name into the client or server jar location of the node's config, then rebuilds.
     * Cancelling does nothing; a copy failure propagates as IOException to the caller.
     */
    private void importJarFile(ConfigLocation adapter, boolean isClientJar) throws IOException
    {
    	Config cfg = adapter.config;
    	JFileChooser chooser = App.getStaticFileChooser(".jar", "Jar");
    	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	File dir = new File(adapter.resolvePath());
    	chooser.setCurrentDirectory(dir);
    	chooser.setDialogTitle("引入jar");
		
		int ret = chooser.showOpenDialog(SwingUtilities.getWindowAncestor(tree));
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			String srcFile = chooser.getSelectedFile().getPath();
			// The name is the text after the last platform separator; for example, C:\libs\x.jar
			// gives x.jar.
			String fileName = srcFile.substring(srcFile.lastIndexOf(File.separator) + 1);
			String targetFile = new ConfigLocation(cfg, fileName, isClientJar).resolvePath();
			FileUtil.CopyFile(srcFile, targetFile);
			this.rebuildTree();
		}
    	
    }
    
    /**
     * 属性: shows the file's path, size and last change time. Nodes without a file show nothing.
     */
    private void revealFile(File f) {
        if (f == null) {
            return;
        }
        // File.length gives bytes, and 0 when the file does not exist; the time uses Date's
        // default text form.
        String text = "路径: " + f.getAbsolutePath() + "\n大小: " + f.length() + "\n修改时间: "
                + new java.util.Date(f.lastModified());
        JOptionPaneEx.showMessageDialog(SwingUtilities.getWindowAncestor(tree), text, "属性", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Acts on the last selected node, which the mouse handlers set to the clicked row before
     * showing the menu. The target file follows the same priority as deleteNode: source file, then
     * package directory, then jar; for other nodes f stays null.
     */
    @Override
    public final void popupMenuItemAction(int id)
    {
		BreakPointTreeNode node = (BreakPointTreeNode) tree.getLastSelectedPathComponent();
		ConfigLocation adapter = (ConfigLocation) node.getDescriptor();
		File f = null;

		if(adapter.source != null) {
			f = new File(adapter.source.filePath);
		}else if(adapter.packagePath != null) {
			f = new File(adapter.resolvePath()); 
		}else if(adapter.jarName != null) {
			f = new File(adapter.resolvePath()); 
		}
    	
        // Ids without a case, such as 0, do nothing. Id 1 passes adapter.source, which is null for
        // nodes that are not source files.
        switch(id) {
        	case 1: 
        	{
                openSourceFile(adapter.source);
        	}
        	break;
            case 3: 
            {
            	deleteNode(adapter);
            }
            break;
            case 4: 
            {
            	// The open and run tasks are queued on the event thread with f, which may be null.
            	SwingUtilities.invokeLater(new OpenFileTask(this, f));
            }
            break;
            case 5: 
            {
            	SwingUtilities.invokeLater(new FileRunTask(this, f));
            }
            break;
            case 6:
            {
            	try {
            		sendPackageEvent(adapter);
            	} catch (Throwable e) {
            		e.printStackTrace();
            	}
            }
            break;
            case 7:
            {
            	try {
            		this.importJarFile(adapter, true);
            	} catch (Throwable e) {
            		e.printStackTrace();
            	}
            }
            break;
            case 8:
            {
            	try {
            		this.importJarFile(adapter, false);
            	} catch (Throwable e) {
            		e.printStackTrace();
            	}
            }
            break;
            case 9:
            {
            	this.revealFile(f);
            }
            break;
        }
    	
    }

    /**
     * Only package nodes (type 502) and nodes of types 510 and 511 are deleted through this path;
     * other types and user objects that are not ConfigLocation are ignored.
     */
    @Override
    public final void deleteChild(TreePath p)
    {
		TreeNodeBase child = (TreeNodeBase) p.getLastPathComponent();
		Object userObj = child.getUserObject();
		if(userObj instanceof ConfigLocation) {
			ConfigLocation adapter = (ConfigLocation) userObj;
			if(adapter.getType() == 502 || 
					adapter.getType() == 510 ||
					adapter.getType() == 511) {
				deleteNode(adapter);
		    }
		}    	
    }

    /**
     * Selects the tree row under the mouse, so menu actions work on the clicked node.
     */
    static void selectEventNode(MouseEventTarget event)
    {
    	// A click on empty space leaves the selection unchanged, so a following menu action
    	// applies to the previously selected node.
    	MouseEvent e = event.event;
    	javax.swing.JTree tree = (javax.swing.JTree) e.getSource();
    	TreePath path = tree.getPathForLocation(e.getX(), e.getY());
    	if (path != null) {
    		tree.setSelectionPath(path);
    	}
    }

    /**
     * 源代码节点的鼠标处理：左键双击打开源码，右键单击弹出菜单
     */
    static void handleSourceMouseEvent(JavaSourceTreeNode owner, MouseEventTarget event)
    {
    	// Selecting first makes getLastSelectedPathComponent below return the clicked node; a
    	// single left click only selects.
    	selectEventNode(event);
    	MouseEvent e = event.event;
    	if (SwingUtilities.isLeftMouseButton(e)) {
    		if (e.getClickCount() == 2) {
    			BreakPointTreeNode node = (BreakPointTreeNode) owner.tree.getLastSelectedPathComponent();
    			ConfigLocation adapter = (ConfigLocation) node.getDescriptor();
    			owner.openSourceFile(adapter.source);
    			return;
    		}
    	} else if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
    		// Each id maps to a case in popupMenuItemAction: 1 opens the source, 6 the wizard, 3
    		// deletes, 4 and 5 queue the file tasks, 9 shows properties.
    		JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[]{1, 6, 3, 0, 4, 5, 9}, owner);
    		menu.show((Component) e.getSource(), e.getX(), e.getY());
    	}
    }

    /**
     * 其他节点的鼠标处理：右键单击弹出菜单
     */
    static void handleResourceMouseEvent(JavaSourceTreeNode owner, MouseEventTarget event)
    {
    	selectEventNode(event);
    	MouseEvent e = event.event;
    	if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
    		// Other nodes get ids 3, 5 and 9 only: delete, the FileRunTask action and properties.
    		JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[]{3, 0, 5, 9}, owner);
    		menu.show((Component) e.getSource(), e.getX(), e.getY());
    	}
    }
}
