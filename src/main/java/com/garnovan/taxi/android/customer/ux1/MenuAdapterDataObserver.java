/*
 * Keeps the end of the drawer's menu list in view: the constructor subscribes to the drawer's
 * adapter, and each range change or insertion scrolls the list to its last item, while full
 * changes, moves and removals are ignored.
 */
package com.garnovan.taxi.android.customer.ux1;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

class MenuAdapterDataObserver extends RecyclerView.AdapterDataObserver {

  private RecyclerView recyclerView;
  private FastAdapter<IDrawerItem> adapter;

  /**
   * Reads the list and adapter from the drawer and subscribes at once, so the drawer must already
   * be built.
   */
  MenuAdapterDataObserver(Drawer menuDrawer) {
    this.recyclerView=menuDrawer.getRecyclerView();
    this.adapter=menuDrawer.getAdapter();
    adapter.registerAdapterDataObserver(this);
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
    ensureMenuBottomIsVisible();
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount) {
    ensureMenuBottomIsVisible();
  }

  @Override
  public void onChanged() {
  }

  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    ensureMenuBottomIsVisible();
  }

  @Override
  public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
  }

  @Override
  public void onItemRangeRemoved(int positionStart, int itemCount) {
  }

  public void ensureMenuBottomIsVisible() {
    // The adapter count covers every drawer item, so count-1 lands on the bottom-most entry.
    int count=adapter.getItemCount();
    recyclerView.scrollToPosition(count-1);
  }
}
