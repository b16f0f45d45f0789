/*
 * A subclass of EnvUtil with no members of its own.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.common.EnvUtil;

public class MAP_C_ENV extends EnvUtil
{
}
