package unnamed;

import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.core.BillMetaRemoteResolver;

/**
 * 单据业务元数据提供器，方便统一使用获取元数据方法
 */
public final class LayerMetaHolder {

  /**
   * Process-wide holder. It stays null until setMetaData is called, and the last value set wins.
   */
  private static LayerMetaData metaData = null;

  static {
    // created only for the side effects of its constructor
    new BillMetaRemoteResolver();
  }

  public static void setMetaData(LayerMetaData metaData) {
    LayerMetaHolder.metaData = metaData;
  }

  public static LayerMetaData getMetaData() {
    return metaData;
  }

}
