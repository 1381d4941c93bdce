/*
 * Base for list adapters tied to a ListView. It keeps an optional BaseListResult for row counts
 * and, after each data change, switches between the list and its empty view. getItem returns null
 * and getItemId returns 0, so subclasses bind rows by position from their own data.
 */
package com.quaberia.xiuchang.adapter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrovio.lib.model.BaseListResult;
import com.lorrovio.lib.widget.abc_pull_to_refresh.LoadListView;

public abstract class BaseListAdapter extends BaseAdapter {
  protected ListView listView;
  protected BaseListResult listResult;

  public BaseListAdapter(ListView listView) {
    this.listView = listView;
  }

  public void setListResult(BaseListResult listResult) {
    this.listResult = listResult;
  }

  public BaseListResult getListResult() {
    return listResult;
  }

  @Override
  public int getCount() {
    return listResult == null ? 0 : listResult.getDataList().size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public void notifyDataSetChanged() {
    // The normal observer notification runs first, so counts are current before the empty check.
    super.notifyDataSetChanged();
    // A LoadListView updates its own empty view; any other ListView with an empty view is handled
    // by hand below.
    if (listView instanceof LoadListView) {
      ((LoadListView) listView).updateEmptyView();
    } else if (listView != null) {
      View emptyView = listView.getEmptyView();
      if (emptyView != null) {
        boolean shouldShowEmptyView = true;
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
          // The count from listView.getAdapter() includes header and footer rows, so they are
          // subtracted. For example, 3 with one header leaves 2 real rows, and the empty view is
          // hidden.
          int itemCount = adapter.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
          if (itemCount > 0) {
            shouldShowEmptyView = false;
          }
        }
        // Exactly one of the empty view and the list is left visible.
        emptyView.setVisibility(shouldShowEmptyView ? View.VISIBLE : View.GONE);
        listView.setVisibility(shouldShowEmptyView ? View.GONE : View.VISIBLE);
      }
    }
  }
}
