/*
 * Points at one row of a ColumnDataSet and orders rows by their column values.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.BKBookmark;

public final class IndexRowEntry implements Comparable
{
	//所在DataSet 及行号
	ColumnDataSet dataSet;
	public  int row;
	public  BKBookmark bookmark;
    
	public IndexRowEntry(ColumnDataSet dataSet,int row,BKBookmark bookmark){
		this.dataSet = dataSet;
		this.row = row;
		this.bookmark = bookmark;
	}
	
	public int compareTo(Object obj){
		IndexRowEntry entry = (IndexRowEntry)obj;
		
		// Compares by identity; entries from two different data sets throw instead of being
		// ordered.
		if(this.dataSet != entry.dataSet){
			throw new RuntimeException("两个不同对象的行进行比较,代码错误.");
		}
		int len = this.dataSet.columns.length;
        for(int i=0;i < len ; i++){
        	// Columns are compared in order and the first difference decides, e.g. a tie (0) in
        	// column 0 lets column 1 decide.
        	int rel = this.dataSet.columns[i].compare(this.row,entry.row);
        	if(rel!=0){
        		return rel;
        	}
        }
        return 0;
    }
}
