/*
 * Marker interface that extends ICoreHelper without adding members.
 */
package com.garnovan.taxi.customer.lib;

import com.garnovan.core.lib.api.ICoreHelper;

public interface ICommonHelper extends ICoreHelper
{
}
