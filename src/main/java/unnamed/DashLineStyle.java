/*
 * Fixed date-only layout for a ten-character text: year at positions 0 to 3, month 5 to 6, day 8
 * to 9, with '-' at 4 and 7. Each start is inclusive and each end exclusive, so getYearStart and
 * getYearEnd give substring(0, 4). Hour, minute and second are reported absent by false and -1.
 * getPatternTable, isSeparator and getSeparator describe the same two separator positions in three
 * forms and must agree.
 */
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
	public final boolean hasYear()
    {
        return true;
    }
	
	@Override
	public final boolean hasMonth()
    {
        return true;
    }
    
    @Override
    public final boolean hasDay()
    {
        return true;
    }
    
    @Override
    public final boolean hasHour()
    {
        return false;
    }
    
    @Override
    public final boolean hasMinute()
    {
        return false;
    }
    
    @Override
    public final boolean hasSecond()
    {
        return false;
    }
    
    @Override
    public final int getYearStart()
    {
        return 0;
    }
    
    /**
     * End is exclusive: the year covers indexes 0 to 3, leaving index 4 for the dash.
     */
    @Override
    public final int getYearEnd()
    {
        return 4;
    }
    
    @Override
    public final int getMonthStart()
    {
        // Month occupies indexes 5 and 6, so substring(5, 7) of a ten-character value yields its
        // two month digits.
        return 5;
    }
    
    @Override
    public final int getMonthEnd()
    {
        return 7;
    }
    
    @Override
    public final int getDayStart()
    {
        // Day occupies indexes 8 and 9, ending at the full length of 10.
        return 8;
    }
    
    @Override
    public final int getDayEnd()
    {
        return 10;
    }
    
    @Override
    public final int getHourStart()
    {
        // -1 marks each time field as absent, matching hasHour, hasMinute and hasSecond returning
        // false.
        return -1;
    }
    
    @Override
    public final int getHourEnd()
    {
        return -1;
    }
    
    @Override
    public final int getMinuteStart()
    {
        return -1;
    }
    
    @Override
    public final int getMinuteEnd()
    {
        return -1;
    }
    
    @Override
    public final int getSecondStart()
    {
        return -1;
    }
    
    @Override
    public final int getSecondEnd()
    {
        return -1;
    }
    
	@Override
	public final int[] getPatternTable()
    {
        return dashPattern;
    }
    
    @Override
    public final boolean isSeparator(int row)
    {
        // Any position other than 4 or 7, including negative or out-of-range ones, is not a
        // separator.
        boolean separator = false;
        switch(row)
        {
        default:
            break;

        case 4: // '\004'
        case 7: // '\007'
            separator = true;
            break;
        }
        return separator;
    }
    
    @Override
    public final char getSeparator(int row)
    {
    	// (char)32 is a space, returned for every position that is not a separator.
    	int i = 32;
        switch(row)
        {        
	        case 4: // '\004'
	        case 7: // '\007'
	            // (char)45 is '-', the separator at positions 4 and 7.
	            i = 45;
	            break;
			default: break;
        }
        return (char)i;
    }
}
