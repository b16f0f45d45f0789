/*
 * Callback that receives a single Color to apply.
 */
package unnamed;

import java.awt.Color;

/**
 * 颜色回调接口
 */
interface ColorCallback {
	void applyColor(Color color); // 处理给定的颜色
}
