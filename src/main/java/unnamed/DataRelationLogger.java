/*
 * Opens a data-relation bill pane keyed by params.key and prints any failure instead of passing it
 * on.
 */
package unnamed;

/*
 * 数据关联关系帮助类
 */
public final class DataRelationLogger
{

	public static void log(RelationParams params)
	{
		try
		{
			PerspectiveManager.instance.openBillPane("#DataRelation#" + params.key, true, null, params);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

}
