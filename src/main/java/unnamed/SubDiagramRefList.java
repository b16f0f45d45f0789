/*
 * Growable list of sub-diagram references whose toString joins their names.
 */
package unnamed;

import java.util.ArrayList;

/** 
 * @注释 子图引用列表
 */
public final class SubDiagramRefList {

	// 项目数组
	public ArrayList items = new ArrayList();

	public final void add(SubDiagramRef ref) {
		this.items.add(ref);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		for (SubDiagramRef ref : (ArrayList<SubDiagramRef>) this.items) {
			// Every name gets a trailing comma: names a and b give "a,b,", and an empty list gives
			// an empty string.
			sb.append(ref.name + ",");
		}
		return sb.toString();
	}
}
