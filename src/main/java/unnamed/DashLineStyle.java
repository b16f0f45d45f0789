package unnamed;

/**
 * 长度为10的格式描述，第4位和第7位为分隔符'-'
 */
final class DashLineStyle implements CellMetrics 
{
	/* 分隔符位置标记，1 表示分隔符 */
	private final int[] dashPattern = {0, 0, 0, 0, 1, 0, 0, 1, 0, 0};
	
	DashLineStyle(DayOfMonthValidator field)
	{
	}
  	
	@Override
	public final boolean a()
    {
        return true;
    }
	
	@Override
	public final boolean b()
    {
        return true;
    }
    
    @Override
    public final boolean c()
    {
        return true;
    }
    
    @Override
    public final boolean d()
    {
        return false;
    }
    
    @Override
    public final boolean e()
    {
        return false;
    }
    
    @Override
    public final boolean f()
    {
        return false;
    }
    
    @Override
    public final int g()
    {
        return 0;
    }
    
    @Override
    public final int h()
    {
        // h and j return the separator indices 4 and 7; i and k return the positions just after
        // them.
        return 4;
    }
    
    @Override
    public final int i()
    {
        return 5;
    }
    
    @Override
    public final int j()
    {
        return 7;
    }
    
    @Override
    public final int k()
    {
        return 8;
    }
    
    @Override
    public final int l()
    {
        // Equals the length of dashPattern.
        return 10;
    }
    
    @Override
    public final int m()
    {
        return -1;
    }
    
    @Override
    public final int n()
    {
        return -1;
    }
    
    @Override
    public final int o()
    {
        return -1;
    }
    
    @Override
    public final int p()
    {
        return -1;
    }
    
    @Override
    public final int q()
    {
        return -1;
    }
    
    @Override
    public final int r()
    {
        return -1;
    }
    
	@Override
	public final int[] s()
    {
        // The same array instance is returned on every call.
        return dashPattern;
    }
    
    @Override
    public final boolean t(int row)
    {
        // Agrees with dashPattern: true only at indices 4 and 7.
        boolean flag = false;
        switch(row)
        {
        default:
            break;

        case 4: // '\004'
        case 7: // '\007'
            flag = true;
            break;
        }
        return flag;
    }
    
    @Override
    public final char u(int row)
    {
    	// 45 is '-' at the separator positions and 32 is a space elsewhere, so the ten positions
    	// read as four spaces, '-', two spaces, '-', two spaces.
    	int i = 32;
        switch(row)
        {        
	        case 4: // '\004'
	        case 7: // '\007'
	            i = 45;
	            break;
			default: break;
        }
        return (char)i;
    }
}
