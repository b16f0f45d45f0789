/*
 * Converter whose toJson always returns the same fixed object literal with enableRowBody set to
 * true; the tree grid passed in is not kept.
 */
package unnamed;

import com.vellelia.myerp.web.unitdata.WebTreeGrid;
import com.vellelia.myerp.web.util.json.JSONConverter;

/**
 * 启用行体（RowBody）的 Json 转换器
 */
public final class RowBodyJsonConverter implements JSONConverter
{

    public RowBodyJsonConverter(WebTreeGrid treeGrid)
    {
    }

    @Override
    public final String toJson()
    {
        String json = "{enableRowBody : true}";

        return json;
    }

}
