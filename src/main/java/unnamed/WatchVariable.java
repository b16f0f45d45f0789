/*
 * Provides a node for a debugger watch tree that works out its own value when the tree asks
 * whether it is a leaf. isLeaf finds the nearest ancestor holding a cached object and picks an
 * evaluator by that object's kind. The kind is either a live BillViewer, BillDocument, array,
 * BKRowSet, BKBookmark or Env, or a reference to one of these inside the debugged program. The
 * evaluator then reads the member named by key. Evaluators and loadChildren store composite
 * results in cachedValue and build child nodes, so deeper nodes can later resolve against them.
 * getItem supplies the name and value columns, and getColor highlights a node whose value differed
 * from its previous evaluation.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.uicontroldesign.debug.IIconProvider;
import com.vellelia.myerp.uicontroldesign.debug.pub.JavaSourceVariable;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;

/**
 * A tree node that uses the inherited parent link, the child-list operations and the enabled flag.
 * The constructor sets that flag from notRemovable.
 */
final class WatchVariable
    extends TreeNode6
    implements IIconProvider {

	/**
	 * Shown in the name column and by toString. Nothing here changes it after construction.
	 */
	private String  label;
	/**
	 * The result of the last evaluation. A null result turns a non-leaf node into a leaf.
	 */
	Object    value;
	/**
	 * isLeaf can switch this from false to true when the value becomes null, but never switches it
	 * back.
	 */
	boolean   leaf;
	/**
	 * Holds the outcome of the last fresh comparison and drives getColor.
	 */
	private boolean changed;
	/**
	 * The object that this node's descendants evaluate against. Each descendant climbs to the
	 * nearest ancestor whose value here is non-null.
	 */
	Object    cachedValue;
	/**
	 * The member name, array index or environment entry this node reads from its ancestor's cached
	 * object. A blank key makes the node keep its own value.
	 */
	String    key;
	/**
	 * Stays true until the first evaluation finishes, so that first evaluation is never reported
	 * as a change.
	 */
	private boolean initial = true;
	/**
	 * Once true, isLeaf reuses value without recomputing it. A parent's fresh evaluation resets
	 * this flag on every child.
	 */
	private boolean evaluated = false;

	/**
	 * key starts equal to label, so a field child reads the field it is named after. loadChildren
	 * overrides the key for array elements.
	 */
	public WatchVariable(String label, boolean leaf, boolean notRemovable) {
		this.label = label;
        this.leaf  = leaf;
        this.enabled = notRemovable;
        this.key = label;
    }

    final void setKey(String key) {
        this.key = key;
    }

    final void setValue(Object value) {
        this.value = value;
    }

    final void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    final void setCachedValue(Object cachedValue) {
        this.cachedValue = cachedValue;
    }

    @Override
    public final String toString() {
        return this.label;
    }

    /**
     * Column 0 is the label and column 1 is the value text; any other index gives null. Non-leaf
     * values show only a type name, because their children show the contents. Type names starting
     * with BillViewer, BillDocument or Env are shortened to IViewer, IDocument or IEnv.
     */
    @Override
    public final Object getItem(int index) {
        if(index == 0) {
            return this.label;
        } else if(index == 1) {
			if(this.value == null) { return "null"; }
            if (this.value instanceof BillViewer) {
                return "IViewer";
            } else if (value instanceof BillDocument) {
                return "IDocument";
            } else if(value instanceof Env) {
				return "IEnv";
			} else {
				if(!this.leaf) {
					if(JavaSourceVariable.isObjectRefrence(this.value)) {
						String typeName = VariablePanel.getTypeName(this.value);
						if(typeName.startsWith("BillViewer")) {
							return "IViewer";
						} else if(typeName.startsWith("BillDocument")) {
							return "IDocument";
						} else if(typeName.startsWith("Env")) {
							return "IEnv";
						} else {
							return typeName;
						}
					} else {
						return VariablePanel.getTypeName(this.value);
					}
				} else {
					// Leaf text values are wrapped in double quotes, so a value abc displays as
					// "abc" with the quotes.
					if(value instanceof String) {
						return "\"" + this.value + "\"";
					} else {
						if(JavaSourceVariable.isObjectRefrence(this.value)) {
							return VariablePanel.getTypeName(this.value);
						} else {
							return this.value.toString();
						}
					}
				}
			}
		}

        return null;
    }

    /**
     * Evaluation happens here as a side effect of the tree asking about leaf status. Any Throwable
     * makes the method report a non-leaf and leaves the fields as they were when it was thrown.
     */
    @Override
    public final boolean isLeaf() {
		try {
			Object newValue = null;			

			// A node already evaluated since its parent last refreshed returns the stored value
			// without reading anything.
			if(this.evaluated) {
				newValue = this.value;
			} else {
				if(!StringUtil.isBlankOrNull(this.key)) {		
					// the key is read from the nearest ancestor holding a cached value, else from this node's own
					WatchVariable var = this;
					Object nodeValue = null;
					
					// The climb starts by stepping to the parent, so this node's own cachedValue
					// is used only when no ancestor has one. For example, if the parent's cache is
					// null and the grandparent caches a row set, the row set is used.
					while(true) {
						if(var == null) {
							nodeValue = this.cachedValue;
							break;
						}
						var = (WatchVariable)((TreeNode6)var).parent;
						if((var != null) && (var.cachedValue != null)) {
							nodeValue = var.cachedValue;
							break;
						}
					}
			
					// Referenced objects cannot be tested with instanceof, so their kind is found
					// by type-name prefix further down.
					String nodeType = VariablePanel.getTypeName(nodeValue);
				
					if(nodeValue instanceof BillViewer) {
						newValue = evaluateBillViewer((BillViewer)nodeValue, this.key, this);
					} else if(nodeValue instanceof BillDocument) {
						newValue = evaluateBillDocument((BillDocument)nodeValue, this.key, this);
					} else if(nodeValue instanceof Object[]) {
						newValue = evaluateObjectArray((Object[])nodeValue, this.key, this);
					} else if(nodeValue instanceof BKRowSet) {
						newValue = evaluateBKRowSet((BKRowSet)nodeValue, this.key, this);
					} else if(nodeValue instanceof BKBookmark) {
						newValue = evaluateBKBookmark((BKBookmark)nodeValue, this.key, this);
					} else if(nodeValue instanceof Env) {
						newValue = evaluateEnv((Env)nodeValue, this.key, this);
					} else if(JavaSourceVariable.isObjectRefrence(nodeValue)) {
						if(nodeType.startsWith("BillViewer") == true) {
							newValue = evaluateViewerReference(nodeValue, this.key, this);
						} else if(nodeType.startsWith("BillDocument") == true) {
							newValue = evaluateDocumentReference(nodeValue, this.key, this);	
						} else if(nodeType.startsWith("BKRowSet") == true) {
							newValue = evaluateRowSetReference(nodeValue, this.key, this);
						} else if(nodeType.startsWith("BKBookmark") == true) {
							newValue = evaluateBookmarkReference(nodeValue, this.key, this);
						} else if(nodeType.startsWith("Env") == true) {
							newValue = evaluateEnvReference(nodeValue, this.key, this);
						} else {
							newValue = resolveValue(nodeValue);
						}
					} else {
						newValue = resolveValue(nodeValue);
					}
					
				} else {
					// With a blank key the node keeps its own value and only refreshes its
					// children from it.
					newValue = this.value;
					loadChildren(newValue);
				}

				// The children are marked stale so the next tree query re-evaluates them against
				// the objects just cached.
				for(int i = 0; i < this.getChildCount(); i++) {
					WatchVariable child = (WatchVariable)this.getChild(i);
					child.evaluated = false;
				}
			}

							
			// The comparison runs only after the first evaluation and only for a freshly computed
			// value. When the value is reused, changed keeps its earlier result.
			if((this.initial == false) && (this.evaluated == false)) {
				Object oldValue = this.value;
				boolean changed = false;

				// Going from null to a value, or from a value to null, counts as a change, while
				// null to null does not. Two non-null values are compared by int value for Integer
				// and by equals otherwise.
				if(newValue == null && oldValue != null) {
					changed = true;
				} else if(newValue != null && oldValue == null) {
					changed = true;
				} else if(newValue != null && oldValue != null) {
					if(newValue instanceof Integer) {
						changed = (((Integer)newValue).intValue() != ((Integer)oldValue).intValue());
					} else {
						changed = !newValue.equals(oldValue);
					}					
				}
				
				this.changed = changed;
			}

			this.initial = false;
			this.value = newValue;

			// A non-leaf whose value turns null becomes a leaf, so the tree stops offering to
			// expand it.
			if(!this.leaf && this.value == null) {
				this.leaf = true;
			}		
		
			this.evaluated = true;
		
			return this.leaf;
		} catch(Throwable e) {
			return false;
		}		
    }

    @Override
    public final Icon getIcon() {
        return null;
    }

    @Override
    public final Color getColor() {
        // A node is yellow after a fresh evaluation that differed from its prior value, and white
        // otherwise.
        if(this.changed == true) {
            return Color.yellow;
        }

        return Color.white;
    }
	
	/**
	 * Reads members of a live viewer by key, ignoring case; unknown keys give null. Private
	 * members are read by name through readField, and the shown callers always pass this node as
	 * parent.
	 */
	private Object evaluateBillViewer(BillViewer billViewer, String key, WatchVariable parent) throws IllegalAccessException {
		Object returnValue;
		// A blank key makes every evaluator return the parent's current value unchanged.
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("activeGrid")) {
			returnValue = readField(billViewer.getBillUIForm(), "mlActiveGrid");
		} else if(key.equalsIgnoreCase("activeRow")) {
			returnValue = billViewer.getActiveRow(billViewer.getActiveGrid());
		} else if(key.equalsIgnoreCase("billID")){
			returnValue = readField(billViewer.getBillDoc(), "billID");
		} else if(key.equalsIgnoreCase("billParent")) {
			// The parent viewer object is also added as an unnamed child through the variable
			// panel.
			Object returnValue2 = readField(billViewer, "BillParent");
			VariablePanel.getInstance().addVariable(parent, "", returnValue2);
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("caption")) {
			Object returnValue2 = readField(billViewer.getBillUIForm(), "Caption");
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("key")) {
			Object returnValue2;
			returnValue = returnValue2 = readField(billViewer.getMetaTable(), "Key");
		} else if(key.equalsIgnoreCase("gridFilters")) {
			// The filter array is cached and expanded, so the new children resolve their indexes
			// against it.
			Object returnValue2 = readField(billViewer, "m_asGridFilter");
			parent.loadChildren(returnValue2);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * Scalar members are returned directly. Composite members are expanded into children and
	 * cached, so those children evaluate against them.
	 */
	private Object evaluateBillDocument(BillDocument billDocument, String key, WatchVariable parent) throws IllegalAccessException {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("billID")) {
			returnValue = readField(billDocument, "billID");			
		} else if(key.equalsIgnoreCase("lockNum")) {
			returnValue = readField(billDocument, "LockNum");
		} else if(key.equalsIgnoreCase("metaKey")) {
			Object returnValue2;
			returnValue = returnValue2 = readField(billDocument, "_metaKey");
		} else if(key.equalsIgnoreCase("env")) {
			Env returnValue2 = billDocument.getEnv();
			VariablePanel.addEnvChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("paraDictionary")) {
			ParaCollection returnValue2 = billDocument.paraDictionary;
			parent.loadChildren(returnValue2);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("rstMapData")) {
			BKRowSet returnValue2 = (BKRowSet)readField(billDocument, "rstMapData");
			VariablePanel.addRowSetChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("rstMapFixedFld")) {
			BKRowSet returnValue2 = (BKRowSet)readField(billDocument, "rstMapFixedFld");
			VariablePanel.addRowSetChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("rstMapTree")) {
			BKRowSet returnValue2 = billDocument.rstMapTree;
			VariablePanel.addRowSetChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("rstWorkflowData")) {
			BKRowSet returnValue2 = billDocument.rstWorkflowData;
			VariablePanel.addRowSetChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("vFilter")) {
			// A field of another type makes the cast throw, and isLeaf turns that into a non-leaf
			// result.
			String[] filters = (String[])readField(billDocument, "vFilter");
			VariablePanel.getInstance().addArrayElements(filters, parent);
			parent.cachedValue = filters;
			returnValue = filters;
		} else if(key.equalsIgnoreCase("vRst")) {
			BKRowSet[] sets = (BKRowSet[])readField(billDocument, "vRst");
			VariablePanel.getInstance().addArrayElements(sets, parent);
			parent.cachedValue = sets;
			returnValue = sets;
		} else if(key.equalsIgnoreCase("vSubRst")) {
			BKRowSet[] sets = (BKRowSet[])readField(billDocument, "vSubRst");
			VariablePanel.getInstance().addArrayElements(sets, parent);
			parent.cachedValue = sets;
			returnValue = sets;
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * The key is the element index as text; for example, key "2" reads objectArray[2]. Debugger
	 * wrappers are unwrapped before use. Row sets get row-set children, other values get generic
	 * children, and a null element caches nothing and returns null.
	 */
	private Object evaluateObjectArray(Object[] objectArray, String key, WatchVariable parent) {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else {
			Object value = objectArray[VariantConvertor.toInt(key)];			

			if(JavaSourceVariable.isJavaSourceVariable(value)) {
				value = JavaSourceVariable.getValue(value);
			}

			if(value != null) {
				parent.cachedValue = value;

				if((value instanceof BKRowSet) || (VariablePanel.getTypeName(value).endsWith("BKRowSet"))) {
					VariablePanel.addRowSetChildren(value, parent);
				} else {
					if(value != null) {
						parent.loadChildren(value);
					}
				}
			}
					
			returnValue = value;
		}
		
		return returnValue;
	}
	
	/**
	 * Only curBookMark is cached and expanded; the other keys return plain values.
	 */
	private Object evaluateBKRowSet(BKRowSet rowSet, String key, WatchVariable parent) {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("allColumnName")) {
			Object returnValue2;
			returnValue = returnValue2 = rowSet.getAllColumnName();
		} else if(key.equalsIgnoreCase("curBookMark")) {
			BKBookmark returnValue2 = rowSet.getBookMark();
			parent.cachedValue = returnValue2;
			VariablePanel.addBookmarkChildren(returnValue2, parent);
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("filter")) {
			Object returnValue2;
			returnValue = returnValue2 = rowSet.getstrFilter();
		} else if(key.equalsIgnoreCase("selectSql")) {
			Object returnValue2;
			returnValue = returnValue2 = rowSet.getSelectSQL();
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * Primitive results are boxed so that isLeaf can compare them. An Integer for i, for example,
	 * is compared by int value.
	 */
	private Object evaluateBKBookmark(BKBookmark bookmark, String key, WatchVariable parent) {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("i")) {
			returnValue = Integer.valueOf(bookmark.getI());
		} else if(key.equalsIgnoreCase("isDtlLineInView")) {
			returnValue = Boolean.valueOf(bookmark.isDtlLineInView());
		} else if(key.equalsIgnoreCase("isSubTotal")) {
			returnValue = Boolean.valueOf(bookmark.isSubTotal());
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * Unlike the other evaluators, an unrecognized key is looked up as an environment entry
	 * through getEnvValue(key) rather than giving null.
	 */
	private Object evaluateEnv(Env env, String key, WatchVariable parent) {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("sEnv")) {
			returnValue = env.getEnv();
		} else if(key.equalsIgnoreCase("sEnvValue")) {
			returnValue = env.getEnvValue();
		} else if(key.equalsIgnoreCase("server")) {
			returnValue = env.getServer();
		} else if(key.equalsIgnoreCase("service")) {
			returnValue = env.getService();
		} else {
			returnValue = env.getEnvValue(key);
		}
		
		return returnValue;
	}
	
	/**
	 * Handles the same keys as evaluateBillViewer, but reads fields of an object in the debugged
	 * program through JavaSourceVariable. activeRow reads the form's mlActiveRow field instead of
	 * calling a method. caption is obtained by invoking getCaption through the panel's debug
	 * context.
	 */
	private Object evaluateViewerReference(Object viewerRef, String key, WatchVariable parent) throws Exception {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("activeGrid")) {
			returnValue = JavaSourceVariable.getFieldValue(JavaSourceVariable.getFieldValue(viewerRef, "uiForm"), "mlActiveGrid");
		} else if(key.equalsIgnoreCase("activeRow")) {
			returnValue = JavaSourceVariable.getFieldValue(JavaSourceVariable.getFieldValue(viewerRef, "uiForm"), "mlActiveRow");
		} else if(key.equalsIgnoreCase("billID")) {
			returnValue = JavaSourceVariable.getFieldValue(JavaSourceVariable.getFieldValue(viewerRef, "billDoc"), "billID");
		} else if(key.equalsIgnoreCase("billParent")) {
			Object returnValue2 = JavaSourceVariable.getFieldValue(viewerRef, "BillParent");
			VariablePanel.getInstance().addVariable(parent, "", returnValue2);
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("caption")) {
			Object uiForm = JavaSourceVariable.getFieldValue(viewerRef, "uiForm");
			returnValue = JavaSourceVariable.invokeMethod_noArgument(VariablePanel.getInstance().getDebugContext(), uiForm, "getCaption");
		} else if(key.equalsIgnoreCase("key")) {
			// The key and gridFilters results are unwrapped with getValue; the other branches
			// return what getFieldValue gives.
			returnValue = JavaSourceVariable.getValue(JavaSourceVariable.getFieldValue(JavaSourceVariable.getFieldValue(viewerRef, "metaTable"), "Key"));
		} else if(key.equalsIgnoreCase("gridFilters")) {
			Object returnValue2 = JavaSourceVariable.getValue(JavaSourceVariable.getFieldValue(viewerRef, "m_asGridFilter"));
			parent.cachedValue = returnValue2;
			parent.loadChildren(returnValue2);
			returnValue = returnValue2;
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * Mirrors evaluateBillDocument for a referenced document. Here the array members are unwrapped
	 * and expanded by loadChildren instead of addArrayElements.
	 */
	private Object evaluateDocumentReference(Object documentRef, String key, WatchVariable parent) throws Exception {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("billID")) {
			returnValue = JavaSourceVariable.getFieldValue(documentRef, "billID");
		} else if(key.equalsIgnoreCase("lockNum")) {
			returnValue = JavaSourceVariable.getFieldValue(documentRef, "LockNum");
		} else if(key.equalsIgnoreCase("metaKey")) {
			returnValue = JavaSourceVariable.getValue(JavaSourceVariable.getFieldValue(documentRef, "_metaKey"));
		} else if(key.equalsIgnoreCase("env")) {
			Object returnValue2 = JavaSourceVariable.getFieldValue(documentRef, "env");
			VariablePanel.addEnvChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("paraDictionary")) {
			Object returnValue2 = JavaSourceVariable.getFieldValue(documentRef, "paraDictionary");
			parent.loadChildren(returnValue2);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("rstMapData")) {
			Object returnValue2 = JavaSourceVariable.getFieldValue(documentRef, "rstMapData");
			VariablePanel.addRowSetChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("rstMapFixedFld")) {
			Object returnValue2 = JavaSourceVariable.getFieldValue(documentRef, "rstMapFixedFld");
			VariablePanel.addRowSetChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("rstMapTree")) {
			Object returnValue2 = JavaSourceVariable.getFieldValue(documentRef, "rstMapTree");
			VariablePanel.addRowSetChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("rstWorkflowData")) {
			Object returnValue2 = JavaSourceVariable.getFieldValue(documentRef, "rstWorkflowData");
			VariablePanel.addRowSetChildren(returnValue2, parent);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("vFilter")) {
			Object returnValue2 = JavaSourceVariable.getValue(JavaSourceVariable.getFieldValue(documentRef, "vFilter"));
			parent.loadChildren(returnValue2);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("vRst")) {
			Object returnValue2 = JavaSourceVariable.getValue(JavaSourceVariable.getFieldValue(documentRef, "vRst"));
			parent.loadChildren(returnValue2);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("vSubRst")) {
			Object returnValue2 = JavaSourceVariable.getValue(JavaSourceVariable.getFieldValue(documentRef, "vSubRst"));
			parent.loadChildren(returnValue2);
			parent.cachedValue = returnValue2;
			returnValue = returnValue2;
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}
	
	private Object evaluateRowSetReference(Object rowSetRef, String key, WatchVariable parent) throws Exception {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("allColumnName")) {
			returnValue = JavaSourceVariable.invokeMethod_noArgument(VariablePanel.getInstance().getDebugContext(), rowSetRef, "getAllColumnName");
		} else if(key.equalsIgnoreCase("curBookMark")) {
			// The current bookmark is read from the referenced object's curBookMarkKey field.
			Object returnValue2 = JavaSourceVariable.getFieldValue(rowSetRef, "curBookMarkKey");
			parent.cachedValue = returnValue2;
			VariablePanel.addBookmarkChildren(returnValue2, parent);
			returnValue = returnValue2;
		} else if(key.equalsIgnoreCase("filter")) {
			returnValue = JavaSourceVariable.getValue(JavaSourceVariable.getFieldValue(rowSetRef, "filter"));
		} else if(key.equalsIgnoreCase("selectSql")) {
			returnValue = JavaSourceVariable.getValue(JavaSourceVariable.getFieldValue(rowSetRef, "selectSQL"));
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * Field results are returned as getFieldValue gives them, without getValue.
	 */
	private Object evaluateBookmarkReference(Object bookmarkRef, String key, WatchVariable parent) throws Exception {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("i")) {
			returnValue = JavaSourceVariable.getFieldValue(bookmarkRef, "i");
		} else if(key.equalsIgnoreCase("isDtlLineInView")) {
			returnValue = JavaSourceVariable.getFieldValue(bookmarkRef, "isDtlLineInView");
		} else if(key.equalsIgnoreCase("isSubTotal")) {
			returnValue = JavaSourceVariable.getFieldValue(bookmarkRef, "isSubTotal");
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * Unknown keys give null here, unlike evaluateEnv. Whatever was read passes through getValue
	 * before it is returned.
	 */
	private Object evaluateEnvReference(Object envRef, String key, WatchVariable parent) throws Exception {
		Object returnValue;
		if(StringUtil.isBlankOrNull(key)) {
			returnValue = parent.value;
		} else if(key.equalsIgnoreCase("sEnv")) {
			returnValue = JavaSourceVariable.getFieldValue(envRef, "msEnv");
		} else if(key.equalsIgnoreCase("sEnvValue")) {
			returnValue = JavaSourceVariable.getFieldValue(envRef, "msEnvValue");
		} else if(key.equalsIgnoreCase("server")) {
			returnValue = JavaSourceVariable.getFieldValue(envRef, "server");
		} else if(key.equalsIgnoreCase("service")) {
			returnValue = JavaSourceVariable.getFieldValue(envRef, "service");
		} else {
			returnValue = null;
		}
		
		return JavaSourceVariable.getValue(returnValue);
	}
	
	/**
	 * Searches from the runtime class up to, but not including, Object, so a field declared in a
	 * subclass is found before a same-named one higher up. A missing field makes getDeclaredField
	 * throw, which is ignored while the search moves to the superclass. A null object, or a name
	 * found in no class, gives null.
	 */
	private static Object readField(Object obj, String fieldName) throws IllegalAccessException {
		if(obj == null) {
			return null;
		}
		
		Field field = null;
		Class clazz = obj.getClass();		
		
		while(clazz != Object.class) {
			try {
				field = clazz.getDeclaredField(fieldName);
			} catch(Throwable e) {
			}
			
			if(field != null) {
				// Access is forced for the read and the previous flag is restored afterwards.
				boolean oldState = field.isAccessible();
				field.setAccessible(true);
				Object fieldValue = field.get(obj);
				field.setAccessible(oldState);
				return fieldValue;
			}
			
			clazz = clazz.getSuperclass();
		}
		
		return null;
	}
	
	/**
	 * The fallback evaluator treats key as a field name. For a reference, the unwrapped value is
	 * cached on this node. For a live object, the read is done by readField and the cache is left
	 * untouched. Children are then loaded from the result. Any Throwable is printed and gives
	 * null.
	 */
	private Object resolveValue(final Object objSuper) {
		Object returnValue;
		Object obj = null;
		String methodName = this.key;
		returnValue = null;
		try {
			if(JavaSourceVariable.isObjectRefrence(objSuper) ) {
				Object sourceVar = JavaSourceVariable.getFieldValue(objSuper, methodName);
				obj = JavaSourceVariable.getValue(sourceVar);
				this.cachedValue = obj;
			} else {
				obj = readField(objSuper, methodName);
			}

			this.loadChildren(obj);

			returnValue = obj;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return returnValue;
	}
	
	/**
	 * Fills varNames with each non-static field's short type name and varValues with its value,
	 * walking superclasses and stopping before Object. It returns the names sorted
	 * case-insensitively and rethrows any Throwable unchecked.
	 */
	private static String[] collectFields(Object entity, HashMap varNames, HashMap varValues) {
		try {
			Class clazz = entity.getClass();
			
			while(clazz != Object.class) {
				Field[] fields = clazz.getDeclaredFields();
				for(int i = 0; i < fields.length; i++) {
					String fieldName = fields[i].getName();
					Field field = clazz.getDeclaredField(fieldName);
					
					String modifiers = field.toString();

					// A field counts as static when its toString text contains "static".
					if(modifiers.indexOf("static") == -1) {
						// The short type name is the last dot-separated part of the type's text,
						// so "class java.lang.String" gives "String" and a primitive int gives
						// "int".
						String typeName = StringUtil.split(field.getType().toString(), ".")[StringUtil.split(field.getType().toString(), ".").length-1];
						
						boolean oldState = field.isAccessible();
						field.setAccessible(true);
						Object value = field.get(entity);
						field.setAccessible(oldState);
						
						varNames.put(fieldName, typeName);
						varValues.put(fieldName, value);
					}
				}
				
				clazz = clazz.getSuperclass();
			}
			
			String[] varNameArray = new String[varNames.size()];
			Iterator it           = varNames.keySet().iterator();
			int i = 0;
			
			while(it.hasNext()) {
				varNameArray[i++] = (String)it.next();
			}
			
			java.util.Arrays.sort(varNameArray, String.CASE_INSENSITIVE_ORDER);
			
			return varNameArray;
		} catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Wraps StringUtil.mid(src, 1) in square brackets; an empty input gives "[]".
	 */
	static String bracketed(String src) {
		String returnValue;
		if(src.length() > 0) {
			String innerStr = StringUtil.mid(src, 1);
			returnValue = "[" + innerStr + "]";
		} else {
			returnValue = "[]";
		}
		
		return returnValue;
	}
	
	/**
	 * For a referenced object, the field map's keys are turned into text, split on commas and
	 * sorted case-insensitively. Each name not hidden by the panel is added as a child through
	 * addVariable.
	 */
	private void addFieldValues(final Object objSuper) {
		HashMap fieldMap           = JavaSourceVariable.getFieldsAndValue(objSuper);
		String[] keySet    = StringUtil.split(StringUtil.toString(fieldMap.keySet().toArray()), ",");
		java.util.Arrays.sort(keySet, String.CASE_INSENSITIVE_ORDER);
		
		for(int i = 0; i < keySet.length; i++) {
			String key = keySet[i];						
			
			if(VariablePanel.isHiddenField(key)) {
				continue;
			}				
			
			Object value = fieldMap.get(key);
			VariablePanel.getInstance().addVariable(this, key, value);
		}
	}
	
	/**
	 * For a live object, each visible field becomes a non-leaf child. The child caches the field's
	 * value so its own descendants can resolve against it. A non-null value is also passed to
	 * addChildValue before the child is attached.
	 */
	private void addFieldChildren(final Object objSuper) {
		HashMap varNames = new HashMap();
		HashMap varValues = new HashMap();
		String[] varNameArray = collectFields(objSuper, varNames, varValues);		

		for(int i = 0; i < varNameArray.length; i++) {
			String fieldName    = varNameArray[i];
			Object  fieldValue   = varValues.get(fieldName);
		
			if(VariablePanel.isHiddenField(fieldName)) {
				continue;
			}
			
			WatchVariable var = new WatchVariable(fieldName, false, false);

			var.cachedValue = fieldValue;

			if(fieldValue == null) {
				this.addChild(var);
			} else {
				VariablePanel.getInstance().addChildValue(fieldValue, var);
				this.addChild(var);
			}
		}
	}
	
	/**
	 * A null object clears all children, and wrapper or primitive values get none. Arrays are
	 * reconciled by index, and other objects build their children only when none exist yet.
	 */
	private void loadChildren(final Object objSuper) {	 
		if(objSuper == null) {
			if(this.getChildCount() > 0) {
				this.clearChildren();
			}
			return;
		}
		
		final String objSuperTypeName = VariablePanel.getTypeName(objSuper); 
		
		if((VariablePanel.isWrapperType(objSuperTypeName) == true) || (VariablePanel.isPrimitiveType(objSuperTypeName))) {
			return;
		}
		
		if(objSuper instanceof Object[]) {
			Object[] array = (Object[])objSuper;
			WatchVariable var = null;
			Object fieldValue   = null;

			// Children beyond the array's length are dropped, and children are only appended for
			// indexes at or beyond the current child count. The other existing children are kept
			// and refresh through their own evaluation rather than being rebuilt.
			this.keepFirstChildren(array.length);
			for(int i = 0; i < array.length; i++) {
				if(i >= this.getChildCount()) {
					String fieldName    = "[" + i + "]";
					var = new WatchVariable(fieldName, false, false);
					// The index text becomes the key so that re-evaluation reads array[i] through
					// evaluateObjectArray; for example, the third element is labelled "[2]" with
					// key "2".
					var.key = (""+i+"");
					fieldValue   = array[i];	
					
					if(fieldValue != null) {
						if(JavaSourceVariable.isJavaSourceVariable(fieldValue)) {
							fieldValue = JavaSourceVariable.getValue(fieldValue);
						}
						
						var.cachedValue = fieldValue;

						VariablePanel.getInstance().addChildValue(fieldValue, var);
					}
	
					this.addChild(var);
				}				
			}
			
			return;
		}
					
		// Existing field children are kept as they are and refresh through their own evaluation.
		if(this.getChildCount() > 0) {
			return;
		}
      
		// References into the debugged program are listed through JavaSourceVariable, and live
		// objects through reflection.
		if(JavaSourceVariable.isObjectRefrence(objSuper) == true) {
			addFieldValues(objSuper);
		} else {
			addFieldChildren(objSuper);
		}
	}

	/**
	 * The cast to T is unchecked, so any Throwable, checked ones included, leaves unwrapped. The
	 * declared return type lets callers write throw before the call.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
