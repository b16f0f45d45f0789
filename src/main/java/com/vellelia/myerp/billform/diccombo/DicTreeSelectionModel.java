/*
 * Keeps checkbox-style selection for a dictionary tree in selectItems, separate from Swing's own
 * selection, as a Hashtable from TreePath to DicTreeSelectItem. In multi-selection, selecting or
 * clearing a node can cascade down to its loaded descendants and then up through
 * updateParentStates. There each ancestor is recomputed as full, half or absent from its
 * children's states. isDictPathSelected reads that map back as 0, 1 or 2, and the path getters
 * pick entries by the selected and half flags. The allow flags turn each direction of the cascade
 * on or off independently.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.billform.State;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import unnamed.DicTreeSelectionCache;

public class DicTreeSelectionModel extends DefaultTreeSelectionModel {
	private JDicTree tree = null;
	private DicTreeModel treeModel = null;
	/**
	 * A Hashtable subclass built with this model; all selection reads and writes go through it.
	 */
	private Hashtable selectItems = new DicTreeSelectionCache(this);
	
	private boolean threeState = true;
	private boolean checkExists = true;
	
	private boolean allowDownToChildSelect = true;
	private boolean allowUpToParentSelect = true;

	private boolean allowDownToChildUnSelect = true;
	private boolean allowUpToParentUnSelect = true;
	
	public DicTreeSelectionModel(JDicTree tree, DicTreeModel treeModel) {
		this.tree = tree;
		this.treeModel = treeModel;
	}

	public void setThreeState(boolean threeState) {
		this.threeState = threeState;
	}

	public boolean isThreeState() {
		return threeState;
	}

	public void setAllowDownToChildSelect(boolean bl) {
		this.allowDownToChildSelect = bl;
	}

	public void setAllowUpToParentSelect(boolean bl) {
		this.allowUpToParentSelect = bl;
	}

	public void setAllowDownToChildUnSelect(boolean bl) {
		this.allowDownToChildUnSelect = bl;
	}

	public void setAllowUpToParentUnSelect(boolean bl) {
		this.allowUpToParentUnSelect = bl;
	}

	public boolean getAllowUpToParentUnSelect() {
		return this.allowUpToParentUnSelect;
	}
	
	public void setCheckExists(boolean bl){
		this.checkExists = bl;
	}
	
	@Override
	public void setSelectionPath(TreePath path) {
		// In single selection the map holds only this path, stored with isSelected false.
		// isDictPathSelected then counts it by key presence, while the path getters skip it. A
		// rejected id returns before Swing's selection changes.
		if( treeModel.isSingleSelection() ){
			DicTreeItem item = (DicTreeItem)path.getLastPathComponent();
			if( checkExists && !treeModel.checkID(item.id) )
				return;
			selectItems.clear();
			selectItems.put(path, new DicTreeSelectItem(path,false,false));
		}
		super.setSelectionPath(path);
	}

	/**
	 * Counts entries with isSelected first and then fills an array of that size, so half-selected
	 * entries are included too.
	 */
	public TreePath[] getAllSelectionPath() {
		int count = 0;
		Collection colle = selectItems.values();
		for( Iterator iter=colle.iterator(); iter.hasNext(); ){
			DicTreeSelectItem temp = (DicTreeSelectItem)iter.next();
			if( temp.isSelected ) count++;
		}
		TreePath[] paths = new TreePath[count];
		int n=0;
		for( Iterator iter=colle.iterator(); iter.hasNext(); ){
			DicTreeSelectItem temp = (DicTreeSelectItem)iter.next();
			if( temp.isSelected )
				paths[n++] = temp.path;
			if( n>=count )
				break;
		}
		return paths;
	}
	
	/**
	 * Both passes must apply the same conditions or the array size and fill count disagree. A
	 * half-selected root is taken only with isIncludeHalfSelect, a fully selected root only with
	 * isIncludeRoot; other full entries are always taken and half ones only with
	 * isIncludeHalfSelect.
	 */
	public TreePath[] getSelectionPaths2( boolean isIncludeHalfSelect,boolean isIncludeRoot ){
		int count = 0;
		Collection colle = selectItems.values();
		for( Iterator iter=colle.iterator(); iter.hasNext(); ){
			DicTreeSelectItem temp = (DicTreeSelectItem)iter.next();
			if( temp.isSelected ){
				if (temp.path.getPathCount() == 1) {//root节点,特殊处理
					if (temp.isHalfSelected) {
						if (isIncludeHalfSelect)
							count++;
					} else {
						if (isIncludeRoot)
							count++;
					}
				} else {
					if (temp.isHalfSelected) {
						if (isIncludeHalfSelect)
							count++;
					} else
						count++;					
				}
			}			
		}
		TreePath[] paths = new TreePath[count];
		int n=0;
		for( Iterator iter=colle.iterator(); iter.hasNext(); ){
			DicTreeSelectItem temp = (DicTreeSelectItem)iter.next();
			if( temp.isSelected ){
				if (temp.path.getPathCount() == 1) {//root节点,特殊处理
					if (temp.isHalfSelected) {
						if (isIncludeHalfSelect)
							paths[n++] = temp.path;
					} else {
						if (isIncludeRoot)
							paths[n++] = temp.path;
					}
				} else {
					if (temp.isHalfSelected) {
						if (isIncludeHalfSelect)
							paths[n++] = temp.path;
					} else
						paths[n++] = temp.path;
				}
			}	
		}
		return paths;
	}
	
	@Override
	public TreePath[] getSelectionPaths() {
		return getSelectionPaths2(false,true);
	}
	
	/**
	 * Compacts in place, keeping only paths whose parent is not fully selected. With A and A/B
	 * both selected only A is returned; a root has a null parent path, which reads as 0, so it is
	 * kept. A path whose check throws is dropped.
	 */
	public TreePath[] getTopSelectedPaths( boolean isIncludeHalfSelect ){
		TreePath[] paths = getSelectionPaths2(isIncludeHalfSelect,true);
		if( paths == null ) return null;
		int n = paths.length;
		int pos = 0;
		for( int i=0; i<n; i++ ){
			try {
				if( !(1==isDictPathSelected( paths[i].getParentPath(),false )) )
					paths[pos++] = paths[i];
			} catch ( Exception ex ){
				ex.printStackTrace();
			}
		}
		TreePath[] topPaths= new TreePath[pos];
		System.arraycopy(paths,0,topPaths,0,pos);
		return topPaths;
	}
	
	private void setItemState( TreePath path,boolean isSelected,boolean isHalfSelect ){
		if( isSelected ){
			selectItems.put( path,new DicTreeSelectItem(path,true,isHalfSelect) );
		}
		else{
			selectItems.remove( path );
		}
	}

	/**
	 * Cascades only in three-state mode or for the root (null parent path). Descendants are
	 * updated without forcing child loading, so unloaded subtrees are left as they are.
	 */
	public void selectNodeMulti(TreePath path, boolean b, boolean syncChildren) {
		if (b) {
			selectItems.put( path,new DicTreeSelectItem(path,true,false) );
			if (threeState || path.getParentPath() == null) {
				if (syncChildren && allowDownToChildSelect) {
					selectDescendants(path, true, false);
				}
				if (allowUpToParentSelect) {
					updateParentStates(path);
				}
			}
		} else {
			selectItems.remove( path );
			if (threeState || path.getParentPath() == null) {
				if (syncChildren && allowDownToChildUnSelect) {
					selectDescendants(path, false, false);
				}
				if (allowUpToParentUnSelect) {
					updateParentStates(path);
				}
			}
		}
		if( path != null )
		   super.setSelectionPath( path );
	}

	/**
	 * 非三态模式下的多选处理,选中时会加载子节点
	 * 
	 * @param path
	 * @param b
	 * @param syncChildren
	 * @param isAllowUp
	 */
	public void selectNodeMulti(TreePath path, boolean b, boolean syncChildren,
			boolean isAllowUp) {
		if (!threeState && isAllowUp) {
			if (b) {
				selectItems.put(path, new DicTreeSelectItem(path, true, false));
				if (syncChildren && allowDownToChildSelect) {
					selectDescendants(path, true, true);
				}
				if (allowUpToParentSelect) {
					updateParentStates(path);
				}
			} else {
				selectItems.remove(path);
				if (syncChildren && allowDownToChildUnSelect) {
					selectDescendants(path, false, false);
				}
				if (allowUpToParentUnSelect) {
					updateParentStates(path);
				}
			}
			if (path != null)
				super.setSelectionPath(path);
		}
	}
	
	
	private void selectDescendants(TreePath path, boolean b, boolean loadChildren) {
		if (path == null){
			return;
		}
		setChildrenSelected(path, b, loadChildren);
	}

	/**
	 * Walks from the parent up to the root. Each ancestor's children are classified into checked,
	 * unchecked and partial, and the loop stops once all three kinds have been seen. For children
	 * states [1, 0] the ancestor becomes half-selected. Since parent is typed Object, the
	 * inherited DefaultTreeModel getChildCount and getChild overloads are used, which work on the
	 * nodes themselves.
	 */
	private void updateParentStates(TreePath path) {
		int state;
		int checkedState;
		int uncheckedState;
		int partialState;
		while (path.getPathCount() > 1) {
			path = path.getParentPath();
			Object parent = path.getLastPathComponent();

			int childCount = treeModel.getChildCount(parent);
			checkedState = 0;
			uncheckedState = 0;
			partialState = 0;
			for (int i = 0; i < childCount; i++) {
				state = isDictPathSelected(path.pathByAddingChild(treeModel.getChild(parent,
						i)),false);
				if (state == 1) {
					checkedState = 1;
					if (uncheckedState != 0 && partialState != 0) {
						break;
					}
				} else if (state == 0) {
					uncheckedState = 1;
					if (checkedState != 0 && partialState != 0) {
						break;
					}
				} else if (state == 2) {
					partialState = 1;
					if (checkedState != 0 && uncheckedState != 0) {
						break;
					}
				}
			}

			if (checkedState != 0) {
				//选中
				if (uncheckedState != 0 || partialState != 0){
					setItemState( path,true,true );
				}else{
					setItemState( path,true,false );
				}
			} else if (partialState != 0) {
				//部分
				setItemState( path,true,true );
			} else {
				//不选种
				setItemState( path,false,false );
			}
		}
	}

	/**
	 * A half-selected parent leaves its children untouched; otherwise, in three-state mode, its
	 * full or empty state is pushed down to loaded children.
	 */
	public final void syncChildrenSelection(TreePath parentPath) {
		if( treeModel.isSingleSelection() ) return;
		int state = isDictPathSelected(parentPath,false);
		if(state == 2){
			return;
		}
		if( threeState ) 
			this.setChildrenSelected(parentPath, state==1,false );
	}

	/**
	 * Depth-first over children already loaded; an unloaded item ends the recursion unless
	 * loadChildren forces loading. Each child's path is rebuilt from the inherited TreeNode
	 * getPathToRoot.
	 */
	private void setChildrenSelected( TreePath parentPath, boolean b, boolean loadChildren ){
		if( parentPath == null ) return;
		DicTreeItem item = (DicTreeItem)parentPath.getLastPathComponent();
		if (loadChildren)
			item.getChildCount();
		if( !item.loaded ) return;
		int count = treeModel.getChildCount( item );
		for( int i=0; i<count; i++ ){
			DicTreeItem child = (DicTreeItem) treeModel.getChild(item, i);
			TreePath path = new TreePath(treeModel.getPathToRoot( child ));
			if( b ){
				selectItems.put( path,new DicTreeSelectItem(path,true,false) );
			}else
				selectItems.remove( path );
			setChildrenSelected( path,b,loadChildren );
		}
	}

	@Override
	public boolean isRowSelected(int i) {
		return super.isRowSelected(i);
	}
	
	public DicTreeSelectItem getSelectedItem(TreePath path) {
		return (DicTreeSelectItem)selectItems.get(path);
	}

	/**
	 * 
	 * @param path
	 * @return 1:全选中,2:部分选中,0:未选中
	 */
	public int isDictPathSelected(TreePath path,boolean partialSelectedAsSelected) {
		if (path == null) return 0;
		int state = 0;
		
		boolean isSelected = selectItems.containsKey( path );
		boolean isSingleSel = this.tree.isSingleSelection();
		if( isSingleSel )
			state = (isSelected?1:0);
		else {
			DicTreeSelectItem item = (DicTreeSelectItem)selectItems.get( path );
			if( item != null ){
				state = (item.isSelected?(item.isHalfSelected?2:1):0);
			}else {
				TreePath parentPath = path.getParentPath();
				if (parentPath != null && partialSelectedAsSelected) {
					// 未记录的节点取父节点的状态
					state = isDictPathSelected(parentPath, partialSelectedAsSelected);
				}
			}			
		}
		return state;
	}

	/**
	 * Any state other than 1 or 2 maps to NOT_SELECTED.
	 */
	public State getNodeSelectionState(TreePath path) {
		State isChecked = State.NOT_SELECTED;
		switch( isDictPathSelected( path,false ) ){
			case 1:
				isChecked = State.SELECTED;
				break;
			case 2:
				isChecked = State.NOT_SELECTED_CHILD_SELECTED;
				break;
		}
		return isChecked;
	}

	// 设置当前选过的字典未被选中
	@Override
	public void clearSelection(){
		// The map is emptied before the sync, so the root reads 0 and the push-down clears its
		// loaded children.
		super.clearSelection();
		selectItems.clear();
		syncChildrenSelection(new TreePath(treeModel.getRoot()));
	}
}
