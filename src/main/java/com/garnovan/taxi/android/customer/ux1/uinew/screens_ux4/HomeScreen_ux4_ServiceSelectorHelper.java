/*
 * Builds and runs the home screen's horizontal service selector. syncServices rebuilds one button
 * panel per meta service when coverage changes, sizes the panels with calcSinglePanelWidth and
 * selects the first. A tap goes through implonClick to setSelectedServiceIndex, which tells the
 * parent screen, refreshes driver info, updates the note panel, restyles the buttons and scrolls
 * the selected one into view. A scroll listener shows or hides the left and right arrow hints.
 * ux4Services, serviceViewHolders and selectedMetaServiceIndex must stay in step, because a
 * holder's list position is its meta service's index.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceCoverageInfo;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;

import java.util.ArrayList;
import java.util.List;

public class HomeScreen_ux4_ServiceSelectorHelper
{
  /**
   * A single shared placeholder with zero coordinates, returned while out of service. Because it
   * is one instance, the reference check in syncServices skips work on repeated out-of-service
   * calls.
   */
  private static LocalServiceCoverageInfo nullLocalServiceCoverageInfo =  new LocalServiceCoverageInfo(0d, 0d);
  
  private final SingletonsHolder singletonsHolder;
  private final HomeScreen_ux4 parent;
  private final View view;
  private View panelSelectedServiceNote;
  private ViewGroup panelServiceSelector;
  private ViewGroup panelServiceSelectorContent;
  private View imageViewArrowLeft;
  private View imageViewArrowRight;
  private TextView textViewSelectedServiceText1;
  
  private HorizontalScrollView horizontalScrollViewServiceSelector;
  
  /**
   * Sends every button tap to implonClick.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener()
  {
    @Override public void onClick(View v) { implonClick(v); }
  };

  private LocalUX4MetaServicePack ux4Services;
  private LocalUX4MetaService selectedMetaService;
  private List<ServiceViewHolder> serviceViewHolders = new ArrayList<ServiceViewHolder>();
  /**
   * Stays -1 until the first selection is made.
   */
  private int selectedMetaServiceIndex = -1;
  /**
   * The last coverage object used, compared by reference and not by content.
   */
  private LocalServiceCoverageInfo coverageInfo;
  
  /**
   * The view must contain every looked-up id. The text icon and the more-info views are hidden
   * once here and never shown again by this helper.
   */
  HomeScreen_ux4_ServiceSelectorHelper(final SingletonsHolder singletonsHolder, final HomeScreen_ux4 parent, final View view)
  {
    this.singletonsHolder = singletonsHolder;
    this.parent = parent;
    this.view = view;
    
    this.panelSelectedServiceNote = V.findById(view, R.id.panelSelectedServiceNote);
    this.panelServiceSelector = (ViewGroup)V.findById(view, R.id.panelServiceSelector);
    this.panelServiceSelectorContent = (ViewGroup)V.findById(view, R.id.panelServiceSelectorContent);
    this.imageViewArrowLeft = V.findById(view, R.id.imageViewArrowLeft);
    this.imageViewArrowRight = V.findById(view, R.id.imageViewArrowRight);
    this.textViewSelectedServiceText1 = (TextView)V.findById(view, R.id.textViewSelectedServiceText1);
    V.findById(view, R.id.imageViewSelectedServiceTextIcon).setVisibility(View.GONE);
    V.findById(view, R.id.textViewMoreInfo).setVisibility(View.GONE);
    
    this.horizontalScrollViewServiceSelector = (HorizontalScrollView)V.findById(view, R.id.horizontalScrollViewServiceSelector);
    this.horizontalScrollViewServiceSelector.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener );
  }

  /**
   * Returns early twice. It returns if the coverage object is the same instance as before, and if
   * the new pack's service-id pattern matches the current one, in which case the existing buttons
   * and selection are kept.
   */
  void syncServices()
  {
    final LocalServiceCoverageInfo actualCoverageInfo = getLocalServiceCoverageInfo();
    
    if (this.coverageInfo == actualCoverageInfo)
    {
      // no ChangeEvent - used LocalServiceCoverage has not been changed
      return;
    }
    
    this.coverageInfo = actualCoverageInfo;  
    final LocalUX4MetaServicePack newPack  = new LocalUX4MetaServicePack(actualCoverageInfo, singletonsHolder.model.getLocalServerConfig());
  
    if (LocalUX4MetaServicePack.areServicesIdPatternIdentical(this.ux4Services, newPack))
    {
      // no ChangeEvent
      return;
    }
 
    // The new pack is stored before any UI work, so the empty branch below also leaves ux4Services
    // pointing at an empty pack.
    this.ux4Services = newPack;
    
    if ((singletonsHolder.model.getLoggedUserInfo() != null) && !singletonsHolder.model.getLoggedUserInfo().isActive())
    {
      L.warn("[home_screen_ux4] syncServices - pattern: ["+LocalUX4MetaServicePack.getServicesIdPattern(this.ux4Services)+"] - !user.isActive");
    }
    else
    {
      L.warn("[home_screen_ux4] syncServices - pattern: ["+LocalUX4MetaServicePack.getServicesIdPattern(this.ux4Services)+"], getDeviceLocationLsb: "+singletonsHolder.model.getDeviceLocationLsb());
    }
    
    // With no services the selection is cleared and the code returns before
    // setSelectedServiceIndex(0), which would fail on an empty list.
    if (this.ux4Services.metaservices.size() == 0)
    {
      this.panelServiceSelector.setVisibility(View.GONE);
      this.panelSelectedServiceNote.setVisibility(View.GONE);
      this.selectedMetaService = null;
      
      parent.updateUiForNumberOfServices(this.ux4Services.metaservices.size());
      parent.updateUiForSelectedService();
      
      return;
    }

    parent.updateUiForNumberOfServices(this.ux4Services.metaservices.size());
    
    // The selector is hidden while it is rebuilt, and the holder list is replaced so its indices
    // match the new pack.
    this.panelServiceSelector.setVisibility(View.GONE);
    this.panelServiceSelectorContent.removeAllViews();
    this.serviceViewHolders = new ArrayList<ServiceViewHolder>();
    
    final LayoutInflater inflater = (LayoutInflater)singletonsHolder.activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    for (int i=0; i<this.ux4Services.metaservices.size(); i++)
    {
      final LocalUX4MetaService service = this.ux4Services.metaservices.get(i);
      final LocalUX4Service sinfo = service.getTopLevelService();
      // Inflated with no parent; its panelInfo layout params are replaced in the sizing loop
      // below.
      final View bview = inflater.inflate(R.layout.common_ux4_service__selector_button_panel, null);
      this.panelServiceSelectorContent.addView(bview);
      
      final ServiceViewHolder serviceViewHolder = new ServiceViewHolder(bview, service);
      this.serviceViewHolders.add(serviceViewHolder);
      
      serviceViewHolder.panelInfo.setOnClickListener(onClickListener);
      serviceViewHolder.textViewName.setText(sinfo.get_service_name());
      
      // A blank or whitespace-only name hides the label, so only the icon shows.
      if (sinfo.get_service_name().trim().length() > 0)
      {
        serviceViewHolder.textViewName.setVisibility(View.VISIBLE);
      }
      else
      {
        serviceViewHolder.textViewName.setVisibility(View.GONE);
      }
      
      singletonsHolder.imageFetcher.loadDPIResizedIcon(sinfo.get_service_icon_absolute_url(), serviceViewHolder.imageViewLogo, R.drawable.icon_ux4_default_service_logo);
    }
    
    final int singlePanelWidth = calcSinglePanelWidth();
    // One LayoutParams object is shared by all panels, all with the same width and full height.
    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singlePanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    
    for (int i=0; i<this.serviceViewHolders.size(); i++)
    {
      final ServiceViewHolder serviceViewHolder = this.serviceViewHolders.get(i);
      serviceViewHolder.panelInfo.setLayoutParams(params);
    }
    
    // The first service is always selected. With exactly one service the selector is hidden again,
    // but that service stays selected.
    this.setSelectedServiceIndex(0);
    this.panelServiceSelector.setVisibility(View.VISIBLE);
    
    if (this.ux4Services.metaservices.size() == 1)
    {
      this.panelServiceSelector.setVisibility(View.GONE);
    }
  }
  
  /**
   * It is called only after at least one holder exists, so the first branch never divides by zero.
   * Worked example: 1080 px wide at density 3 gives a 300 px minimum and 1050 px usable, so three
   * panels fit, and three services get 350 px each.
   */
  private int calcSinglePanelWidth()
  {
    final int servicesCount = this.serviceViewHolders.size();    
    final int oscreenWidth = U.getScreenWidth();
    final int minPanelWidth = (int)U.convertDpToPixel(100f, TaxiCustomerApplication00.getContext());
    final int screenWidth = oscreenWidth - (int)U.convertDpToPixel(10f, TaxiCustomerApplication00.getContext());
    final int maxSquareServicesCount = screenWidth / minPanelWidth;
    
    int singlePanelWidth;
    
    if (maxSquareServicesCount >= servicesCount)
    {       
      singlePanelWidth = screenWidth / servicesCount;
    }
    else if (maxSquareServicesCount >= 2)
    {
      // part of the next panel will be visible
      
      final int part1 = screenWidth * 10; // 10 is scale
      // With maxSquareServicesCount at 3 this gives 10500 / 26 = 403 px, so 2.6 panels fit on
      // screen and part of the third shows as a hint to scroll.
      final int part2 = (maxSquareServicesCount * 10) - 4;
      singlePanelWidth = part1 / part2;
    }
    else
    {   
      // fewer than two panels fit on the screen
      
      final int part1 = screenWidth * 10; // 10 is scale
      final int part2 = (maxSquareServicesCount * 10) - 5; // 5 is one-half-symbol
      singlePanelWidth = part1 / part2;
    }

    L.warn("[ux4_selector] singlePanelWidth: "+singlePanelWidth+", screenWidth: "+screenWidth+", oscreenWidth: "+oscreenWidth+
        ", servicesCount: "+servicesCount+", total: "+(singlePanelWidth * servicesCount));
    
    return singlePanelWidth;
  }
  
  /**
   * Matches the clicked view to a holder by reference; a click on any other view does nothing.
   */
  private void implonClick(final View view)
  {
    for (int i=0; i<this.serviceViewHolders.size(); i++)
    {
      final ServiceViewHolder holder = this.serviceViewHolders.get(i);
      
      if ((view == holder.panelInfo))
      {
        this.setSelectedServiceIndex(i);
        return;
      }
    }
  }
  
  /**
   * While U.isOutOfService reports true, the shared placeholder is used so that no services are
   * listed.
   */
  private LocalServiceCoverageInfo getLocalServiceCoverageInfo()
  {
    if (U.isOutOfService(singletonsHolder.model))
    {
      return (nullLocalServiceCoverageInfo);
    }
    else
    {
      return (singletonsHolder.model.getLocalServiceCoverageInfo());
    }
  }
  
  /**
   * metaServiceIndx must be a valid index into ux4Services.metaservices. The parent is updated and
   * driver info is requested before any button styling happens.
   */
  protected void setSelectedServiceIndex(final int metaServiceIndx)
  {
    this.selectedMetaServiceIndex = metaServiceIndx;
    this.selectedMetaService = this.ux4Services.metaservices.get(this.selectedMetaServiceIndex);
    
    parent.updateUiForSelectedService();
    
    singletonsHolder.tasksHelper.update_drivers_info(this.selectedMetaService.getCurrentService().getServiceId());
 
    final String text1 = ((selectedMetaService != null) ? selectedMetaService.getTopLevelService().panel_1_home__text() : null);
    
    // If the top-level service has no note text, the note panel is hidden.
    if (text1 != null)
    {
      panelSelectedServiceNote.setVisibility(View.VISIBLE);
      textViewSelectedServiceText1.setText(U.ygetHtml(text1));
    }
    else
    {
      panelSelectedServiceNote.setVisibility(View.GONE);
    }
    
    // A single button gets no selected styling and no scrolling.
    if (this.serviceViewHolders.size() < 2)
    {
      return;
    }
    
    // After the loop, serviceOffsetPx is the selected panel's left edge and actualScrollingRange
    // is its right edge, both in content pixels. For example, with 403 px panels and index 3 these
    // are 1209 and 1612.
    int serviceOffsetPx = 0;
    int actualScrollingRange = 0;
    
    for (int i=0; i<this.serviceViewHolders.size(); i++)
    {
      final ServiceViewHolder serviceViewHolder = this.serviceViewHolders.get(i);
          
      final boolean selected = (this.selectedMetaServiceIndex == i);
      
      if (selected)
      {
        serviceViewHolder.panelInfo.setSelected(true);
        serviceViewHolder.imageViewLogo.setSelected(true);
        serviceViewHolder.textViewName.setSelected(true);
        
        serviceViewHolder.imageViewLogo.setColorFilter(null);
      }
      else
      {
        serviceViewHolder.panelInfo.setSelected(false);
        serviceViewHolder.imageViewLogo.setSelected(false);
        serviceViewHolder.textViewName.setSelected(false);
        
        if (serviceViewHolder.service.getTopLevelService().service_icon_disable_color_filter())
        {
          serviceViewHolder.imageViewLogo.setColorFilter(null);
        }
        else
        {
          serviceViewHolder.imageViewLogo.setColorFilter(U.getPrimaryButtonSkinColor());
        }
      }
      
      if (i < this.selectedMetaServiceIndex)
      {
        serviceOffsetPx += serviceViewHolder.panelInfo.getWidth();
      }
      
      if (i <= this.selectedMetaServiceIndex)
      {
        actualScrollingRange += serviceViewHolder.panelInfo.getWidth();
      }
    }
    
    // The part of the strip that is visible now, in the same content pixels.
    final int scroll_area_left = horizontalScrollViewServiceSelector.getScrollX();
    final int scroll_area_right = scroll_area_left + horizontalScrollViewServiceSelector.getWidth();
    
    // Scrolls only when part of the selected panel lies outside the visible window.
    boolean automanualControlWork = ((serviceOffsetPx < scroll_area_left) || (actualScrollingRange > scroll_area_right)); 
    
    if (automanualControlWork)
    {
      // Their difference is the selected panel's width, so the target is its left edge minus half
      // a panel, which leaves half of the previous panel visible. With 1209 and 1612 this scrolls
      // to 1008. Index 0 scrolls to its own left edge.
      if (serviceOffsetPx < scroll_area_left)
      {
        // calculate one-half of hidden part (each side of center of selected service)
        
        if (this.selectedMetaServiceIndex > 0)
        {
          int hiddenPart = (actualScrollingRange - serviceOffsetPx);
          serviceOffsetPx = serviceOffsetPx - (int)(hiddenPart / 2f);  
        }
        
        horizontalScrollViewServiceSelector.smoothScrollTo(serviceOffsetPx, 0);
      }
      else
      {
        // calculate one-half of hidden part (each side of center of selected service)
        
        int prevScrollingRange = scroll_area_left + (actualScrollingRange - scroll_area_right);
        // This is the scroll position that puts the panel's right edge at the window's right edge.
        // Half a panel is then added unless the panel is the last one. With scrollX 0, a width of
        // 1050 and a right edge of 1612, this gives 562 + 201 = 763.
        int prevserviceOffsetPx = prevScrollingRange;
        
        if (this.selectedMetaServiceIndex < (this.serviceViewHolders.size() - 1))
        {
          int hiddenPart = (actualScrollingRange - serviceOffsetPx);
          prevserviceOffsetPx = prevserviceOffsetPx + (int)(hiddenPart / 2f);  
        }
        
        horizontalScrollViewServiceSelector.smoothScrollTo(prevserviceOffsetPx, 0);
      }
    }
  }
  
  private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener()
  { 
    @Override public void onScrollChanged() { implonScrollChanged(); }
  };
  
  private void implonScrollChanged()
  {
    syncHorizontalScrollArrowIndicators();
  }
  
  private void syncHorizontalScrollArrowIndicators()
  {
    // w is the farthest the strip can scroll. It uses measured widths, so it means something only
    // after layout, and when the content fits, w is zero or less and both arrows are hidden.
    final int w = horizontalScrollViewServiceSelector.getChildAt(0).getMeasuredWidth() - horizontalScrollViewServiceSelector.getMeasuredWidth();
    final boolean showStartEdge = horizontalScrollViewServiceSelector.getScrollX() > 0;
    final boolean showEndEdge = horizontalScrollViewServiceSelector.getScrollX() < w;
    
    if (showStartEdge)
    {
      imageViewArrowLeft.setVisibility(View.VISIBLE);
    }
    else
    {
      imageViewArrowLeft.setVisibility(View.INVISIBLE);
    }
    
    if (showEndEdge)
    {
      imageViewArrowRight.setVisibility(View.VISIBLE);
    }
    else
    {
      imageViewArrowRight.setVisibility(View.INVISIBLE);
    }
  }
  
  /**
   * Null before the first sync and while the pack has no services.
   */
  public LocalUX4MetaService getSelectedMetaService()
  {
    return selectedMetaService;
  }
  
  /**
   * Links one inflated button panel to the meta service it stands for.
   */
  private static class ServiceViewHolder
  {
    public final LocalUX4MetaService service;
    
    public final View panelInfo;
    public final ImageView imageViewLogo;
    public final TextView textViewName;
    
    public ServiceViewHolder(final View view, final LocalUX4MetaService service)
    {
      this.service = service;
      
      panelInfo = V.findById(view, R.id.panelInfo);
      imageViewLogo = (ImageView)V.findById(view, R.id.imageViewLogo);
      textViewName = (TextView)V.findById(view, R.id.textViewName);
    }
  }
}
