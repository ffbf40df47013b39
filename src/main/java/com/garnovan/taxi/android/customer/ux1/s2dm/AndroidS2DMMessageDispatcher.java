/*
 * Plugs Android-side behaviour into the shared S2DMMessageDispatcher. The constructor fills the
 * inherited controller and service fields. The overridden hooks forward audio cues to
 * InOrderNotificationsHelper and supply the stored customer password from U.
 */
package com.garnovan.taxi.android.customer.ux1.s2dm;

import com.garnovan.core.lib.api.s2dm.S2DMService;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderNotificationsHelper;
import com.garnovan.taxi.customer.core_impl.S2DMMessageDispatcher;
import com.garnovan.taxi.customer.lib.OrderLifecycleController;

public class AndroidS2DMMessageDispatcher extends S2DMMessageDispatcher
{
  public AndroidS2DMMessageDispatcher(OrderLifecycleController orderLifecycleController, S2DMService s2dm01Service)
  {
    this.orderLifecycleController = orderLifecycleController;
    // The superclass reads these inherited fields, so both must be set here before any message is
    // dispatched.
    this.s2dm = s2dm01Service;
  }

  @Override
  protected void playAudioNotificationForOrderOnMarket()
  {
    InOrderNotificationsHelper.playAudioNotificationForOrderOnMarket();
  }

  @Override
  protected void playNotificationForClientPing()
  {
    InOrderNotificationsHelper.playNotificationForClientPing();
  }

  @Override
  public String hack_get_current_password()
  {
    return U.getCustomerPassword();
  }
}
