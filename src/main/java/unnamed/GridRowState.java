package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;

import java.util.ArrayList;

/**对行的状态的描述
 */
public final class GridRowState {
	//持有它内部所有的编辑框.
	public ArrayList items = new ArrayList();
	//记录此行有没有被修改.
	public boolean modified = false;
	//当前行所使用的行.
	public BillFormRow2 row = null;
	//表示此行是否被显示为锁行.
	public boolean locked = false;
	
	/**此行是否能够进行编辑
	 * true: 可以进行编辑
	 * false: 不能进行编辑
	 */
	public boolean enabled = true;
}
