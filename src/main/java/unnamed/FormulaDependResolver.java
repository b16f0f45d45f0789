/*
 * Rewrites a parsed formula during dependency parsing so that each variable points at what it
 * refers to. The parser visitor calls processVarNode, processFunNode and setChildIsDepend, which
 * replace nodes in parsedExp with the field, cell or range locations found by resolveReference.
 * Function calls go to the bill viewer's UI expression, which receives this resolver.
 * pushExpFunctionParas and popExpFunctionParas keep a stack of maps that bind parameter names to
 * nodes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billui.globalformula.Cell;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaManager;
import com.vellelia.myerp.billui.globalformula.ParseDependVisitor;
import com.vellelia.myerp.billui.globalformula.Range;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTVar;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.exp.dependence.ParsedExp;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 会把变量替换成对应的Node方便后期处理
 *
 */
@SuppressWarnings("unchecked")
public final class FormulaDependResolver implements IParseExpDepend {

	private GlobalFormulaManager manager;
	private ParsedExp parsedExp;
	private ParseDependVisitor visitor;
	private BillMetaField metaField;
	/**
	 * Created on the first push, and null while no parameter map has been pushed.
	 */
	private Stack paraStack;

	public FormulaDependResolver(GlobalFormulaManager oManager, ParsedExp parsedExp, ParseDependVisitor visitor, BillMetaField metaField) {
		this.manager = oManager;
		this.parsedExp = parsedExp;
		this.visitor = visitor;
		this.metaField = metaField;
		this.paraStack = null;
	}

	/**
	 * 对于var这个节点会根据元数据和表唯一标识替换成对应的node
	 */
	@Override
	public final void processVarNode(ASTVar var) throws ParseException{
		String key = var.getText();

		//根据Parameter1=x之类的语句，把var替换成真正的Node
		if(this.paraStack != null && !paraStack.isEmpty()){
			HashMapKeyIgnoreCase paravalue = (HashMapKeyIgnoreCase) paraStack.peek();
			if(paravalue != null && paravalue.containsKey(key)){
				Node node = (Node) paravalue.get(key);
				parsedExp.replaceNode(var.jjtGetParent(), var, node);
				// The bound node is visited with this resolver so that variables inside it are
				// resolved too, and the return skips the metadata lookup.
				node.jjtAccept(this.visitor, this);
				return;
			}
		}

		Node node = resolveReference(key);
		if (node != null){
			parsedExp.replaceNode(var.jjtGetParent(), var, node);
		}
	}

	/**
	 * 根据key值匹配出对应的node,
	 * 根据Item2_Quantity字段的key值在元数据中寻找对应的node.getTableLocation
	 * 根据OC2, C2的key值查找对应的node.getTableLocation
	 * 根据A1:F5的key值寻找对应的node.getTableLocation
	 */
	private Node resolveReference(String key) {
		//根据表唯一标识转换成元数据
		BillMetaLinkedTable table = GlobalFormulaManager.getBillViewer(manager).getMetaTable();

		//找出metaFields,key的字段key(Item1_Quantity)
		if (table.MetaFields.exists(key)) {
			return new MetaFieldLocation(table.MetaFields.ItemNotNull(key));

		}		
		//查找字段key(如：OC5, A1@1, B2:D5)
		else if (this.metaField == null){
			throw new RuntimeException("配置中没有Key为" + key + "的字段."
					+ "另外没有指定原字段时,无法解析C2, A1@1, B2:D5之类的单元格引用.");

		}	
		//根据key找到单元格的位置(字段:LinkedField)
		else if (key.indexOf(":") > 0) {
			// A key counts as a range only when ':' appears after its first character, and both
			// ranges and cells are read in metaField's grid.
			Range range = Range.getObject(key, this.metaField.GridIndex);

			if (range != null) {
				ArrayList<BillMetaField> fields = this.manager.getLinkedTableHelper().getFieldsInRange(range);

				range.fields = fields;
				return new LocationHolder(range);
			}

		} else {
			Cell cell = Cell.parse(key, this.metaField.GridIndex);
			if (cell != null) {
				GridRowMap rowMap = this.manager.getLinkedTableHelper();
				BillMetaField cellField = rowMap.getFieldAt(cell);
				//查看对应的表格中是否有这个字段
				if(cellField != null){
					return new MetaFieldLocation(cellField);
				}else {
					// When no field sits at the cell itself, the lookup retries with metaField's
					// own location as the reference.
					cellField = rowMap.getFieldAtLocation(cell, rowMap.findFieldLocation(this.metaField));
					//查看统计行列
					if(cellField != null){
						return new MetaFieldLocation(cellField);
					}
					else{
						//其余情况,如空行或列
						BillMetaUIGridRow row = (BillMetaUIGridRow)rowMap.rowsByGrid[cell.gridIndex].get(cell.row);
						cellField = row.getField(cell.column);
						if (cellField != null){
							// A field in the cell's grid row is kept together with the row number,
							// and with no field the bare cell location is returned.
							return new MetaFieldItem(cellField, cell.row);
						}
						else{
							return new LocationHolder(cell);
						}
					}
				}				
			}
		}
		//对于不能解析的公式,如DocumentDate1982$$$@@@###
		throw new RuntimeException("不能解析的值:" + key);
	}

	/**
	 * 公式或者语句中的函数
	 */
	@Override
	public void processFunNode(ASTFunOp par1ASTFunOp) {
		com.vellelia.myerp.billui.BillUIExp uiexp = GlobalFormulaManager.getBillViewer(this.manager).getUIExp();
		try {
			uiexp.parseDepend(par1ASTFunOp.getText(),par1ASTFunOp,this);
		} catch (Throwable e) {
			// Whatever parseDepend throws, checked ParseException included, leaves this method
			// unwrapped.
			throw sneakyThrow(e);
		}
	}

	@Override
	public com.vellelia.myerp.exp.dependence.ParsedExp getParsedExp() {
		return this.parsedExp;
	}

	/**
	 * 
	 * @param funOp 表达式树上面的函数节点
	 * @param position 节点在函数中的position值
	 */
	@Override
	public void setChildIsDepend(ASTFunOp funOp, int position) {
		Node node = funOp.jjtGetChild(position);
		//叶子节点
		if (node.jjtGetNumChildren() == 0) {
			//根据字段值获取对应的jparseNode
			Node resolvedNode = resolveReference(node.getText());
			//将原来的node替换成新的node
			parsedExp.replaceNode(funOp, node, resolvedNode);
			// A leaf argument is resolved from its own text, and the return keeps the para branch
			// from running.
			return;
		}
		//将参数中的变量替换成对应的jparseNode
		if (node.getText().equalsIgnoreCase("para")) {
			String textCompair = node.getText();
			Node paraNode = node;
			//初始栈顶元素的index
			int stackIndex = paraStack.size();

			// Follows a chain of para references one stack map down per link: if the top map binds
			// x to para(y), then y is looked up in the map below. It stops at the first node whose
			// text is not para, so each link needs a map that binds its key.
			while (textCompair.equalsIgnoreCase("para")) {
				String key = paraNode.jjtGetChild(0).getText();
				HashMapKeyIgnoreCase paraValue = (HashMapKeyIgnoreCase) paraStack.get(stackIndex - 1);
				paraNode = (Node) paraValue.get(key);
				textCompair = paraNode.getText();
				stackIndex--;
			}

			// Only the final node's text is resolved, and the result replaces the original para
			// child of funOp, while non-leaf children with other text are left as they are.
			Node resolvedNode = resolveReference(textCompair);
			//将原来的node替换成新的Node
			parsedExp.replaceNode(funOp, node, resolvedNode);
		}
	}

	@Override
	public void pushExpFunctionParas(HashMapKeyIgnoreCase paraValue) {
		if(this.paraStack == null){
			this.paraStack = new Stack();
		}
		this.paraStack.push(paraValue);			
	}

	@Override
	public HashMapKeyIgnoreCase popExpFunctionParas() {
		// Must follow a matching pushExpFunctionParas, and it removes and returns the innermost
		// map.
		return (HashMapKeyIgnoreCase) this.paraStack.pop();	
	}

	// 原样抛出异常，不做包装
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is rethrown, and the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
