package unnamed;

/**
 * 3D 饼图创建器 — 继承 PieChartCreator，覆写 is3D() 返回 true
 */
public final class ThreeDPieChartCreator extends PieChartCreator
{
    /**
     * 是否使用 3D 渲染
     * 
     * @return true，表示使用 3D 渲染
     */
    @Override
    public final boolean is3D()
    {
        // Only is3D is overridden; everything else comes from PieChartCreator.
        return true;
    }
}
