/*
 * Works out how a tariff shows its price, which is one of no estimate, fixed price only, estimate
 * only, or an optional fixed price that starts on or off with or without an estimate, and prepares
 * the estimate that goes with that choice. create gets the mode from calcEstimationType, and the
 * constructor then works out isFixedPriceOn, builds modified estimation params and fetches an
 * estimate through PriceEstimationCache. Every field is set once in the constructor, and the is__
 * methods only classify the stored mode.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimation;
import com.garnovan.taxi.android.customer.ux1.model.LocalPriceEstimationParams;

public class HelperServiceTariffInfoData
{
  private final LocalServiceTarrifInfoPack data;
  private final MODE mode;
  
  /**
   * True for ONLY_FIXED_PRICE and for both OPTIONAL_FIXED_PRICE_ON modes.
   */
  public final boolean isFixedPriceOn;  
  /**
   * Null when the mode turns estimation off; priceEstimation is also null whenever params is null.
   */
  public final LocalPriceEstimationParams params;
  public final LocalOrderPriceEstimation priceEstimation;
  
  public boolean is__NO_ESTIMATION() { return mode == MODE.TYPE__NO_ESTIMATION; }
  
  /**
   * Covers both ON variants, whether or not plain estimation is also supported.
   */
  public boolean is__OPTIONAL_FIXED_PRICE_ON() 
  {
    return (mode == MODE.TYPE__OPTIONAL_FIXED_PRICE_ON__NO_ESTIMATION) || (mode == MODE.TYPE__OPTIONAL_FIXED_PRICE_ON__AND_ESTIMATION);
  }

  public boolean is__OPTIONAL_FIXED_PRICE_OFF()
  {
    return (mode == MODE.TYPE__OPTIONAL_FIXED_PRICE_OFF__NO_ESTIMATION) || (mode == MODE.TYPE__OPTIONAL_FIXED_PRICE_OFF__AND_ESTIMATION); 
  }

  public boolean is__OPTIONAL_FIXED_PRICE_OFF__NO_ESTIMATION() { return mode == MODE.TYPE__OPTIONAL_FIXED_PRICE_OFF__NO_ESTIMATION; }

  /**
   * The first three are fixed choices. The last four are a user toggle, split by its starting
   * state and by whether plain price estimation is supported.
   */
  private enum MODE
  {
    // estimation-general
    TYPE__NO_ESTIMATION,
    TYPE__ONLY_FIXED_PRICE,
    TYPE__ONLY_ESTIMATION,
    // estimation-optional
    TYPE__OPTIONAL_FIXED_PRICE_ON__NO_ESTIMATION,
    TYPE__OPTIONAL_FIXED_PRICE_ON__AND_ESTIMATION,
    TYPE__OPTIONAL_FIXED_PRICE_OFF__NO_ESTIMATION,
    TYPE__OPTIONAL_FIXED_PRICE_OFF__AND_ESTIMATION,
  };
  
  public HelperServiceTariffInfoData(final LocalServiceTarrifInfoPack data, final MODE mode, final boolean forceUpdate)
  {
    this.data = data;
    this.mode = mode;

    this.isFixedPriceOn =
        ((mode == MODE.TYPE__ONLY_FIXED_PRICE) || (mode == MODE.TYPE__OPTIONAL_FIXED_PRICE_ON__AND_ESTIMATION) || (mode == MODE.TYPE__OPTIONAL_FIXED_PRICE_ON__NO_ESTIMATION));
    
    // These two modes have neither estimation support nor an active fixed price, so nothing is
    // requested from the cache. ONLY_ESTIMATION and the OFF__AND_ESTIMATION mode still compute an
    // estimate.
    final boolean isForceDisabled = (mode == MODE.TYPE__NO_ESTIMATION) || (mode == MODE.TYPE__OPTIONAL_FIXED_PRICE_OFF__NO_ESTIMATION);
    
    if (isForceDisabled)
    {
      this.params = null;
      this.priceEstimation = null;
    }
    else
    {
      final LocalPriceEstimationParams fromParams = this.data.originalPriceEstimationParams();
      
      // The permille fare coefficient and the fixed-price flag go into the params, so a change to
      // either gives different params and a separate estimate.
      this.params = LocalPriceEstimationParams.createModifiedEstimationParams(
          fromParams,
          this.data.getEffectiveFareAlterCoeffInPromiles(),
          this.isFixedPriceOn);

      // forceUpdate is passed to the cache, which decides whether to reuse a stored estimate.
      this.priceEstimation = (params != null) ? PriceEstimationCache.getPriceEstimation(params, forceUpdate) : null;
    }
  }

  public static HelperServiceTariffInfoData create(final SingletonsHolder sh, final LocalServiceTarrifInfoPack data, final boolean forceUpdate)
  {
    final MODE mode = calcEstimationType(sh, data);
    return (new HelperServiceTariffInfoData(data, mode, forceUpdate));
  }
  
  /**
   * The checks run in order, and the first match wins. A post-order pack with no original params
   * gives NO_ESTIMATION before enforce_fixed_price is checked. For example, fixed price supported,
   * estimation unsupported, not enforced and global fixed-price mode off gives
   * OPTIONAL_FIXED_PRICE_OFF__NO_ESTIMATION.
   */
  private static MODE calcEstimationType(final SingletonsHolder sh, final LocalServiceTarrifInfoPack data)
  {
    final boolean supportsFixedPrice = data.areaServiceInfo().supportsFixedPrice;
    final boolean supportsPrice = data.areaServiceInfo().supportsPriceEstimation;
        
    if (supportsFixedPrice || supportsPrice)
    {
      if (data.is_mode_PostOrder() && (data.originalPriceEstimationParams() == null))
      {
        return (MODE.TYPE__NO_ESTIMATION);
      }
      
      if (!supportsFixedPrice)
      {
        // Only estimation
        return (MODE.TYPE__ONLY_ESTIMATION);
      }
      
      if (data.ux4serviceInfo().enforce_fixed_price())
      {
        // Only fixed price
        return (MODE.TYPE__ONLY_FIXED_PRICE);
      }
      
      if (data.isGlobalFixedPriceMode())
      {
        // Fixed price by default on
        return (supportsPrice ? MODE.TYPE__OPTIONAL_FIXED_PRICE_ON__AND_ESTIMATION : MODE.TYPE__OPTIONAL_FIXED_PRICE_ON__NO_ESTIMATION);
      }
      else
      {
        // Fixed price by default off
        return (supportsPrice ? MODE.TYPE__OPTIONAL_FIXED_PRICE_OFF__AND_ESTIMATION : MODE.TYPE__OPTIONAL_FIXED_PRICE_OFF__NO_ESTIMATION);
      }
    }
    else
    {
      return (MODE.TYPE__NO_ESTIMATION);
    }
  }
  
  /**
   * Builds a one-line summary for logs, showing params as their estimation hash and not in full.
   */
  public String getDebugInfo()
  {
    String s = "mode: "+this.mode;
    
    s += (", isFixedPriceOn: "+this.isFixedPriceOn);
    s += (", alterCoeffInPromiles: "+this.data.getEffectiveFareAlterCoeffInPromiles()); 
    s += (", params: "+((this.params != null) ? this.params.calcEstimationHash() : "null"));
    s += (", priceEstimation: "+((this.priceEstimation != null) ? this.priceEstimation.getDebugInfo() : "null"));
    
    return (s);
  }
}
