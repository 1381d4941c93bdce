/*
 * Pages the live-room menu into grids of up to eight items. At construction it picks one of two
 * sets of parallel titles, icons and actions, depending on RoomState.isFromUc. It cuts each array
 * into eight-item slices at the same offsets and binds each slice triple to a new LiveMenuGridView
 * page. The choice is made once, so a later change in RoomState does not rebuild the pages.
 */
package com.quaberia.xiuchang.widget.live.menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveMenuViewPager extends ViewPager {

  /**
   * Order must match menuItems and R.array.live_menu_grid_titles entry by entry, because pages are
   * cut from all three at the same offsets. The grid has titles of its own: LiveMenuPopup's arrays
   * hold other entries.
   */
  private static final Integer[] menuIcons = new Integer[] {
      R.drawable.xml_live_menu_recharge,
      R.drawable.xml_live_menu_shop,
      R.drawable.xml_live_menu_broadcast,
      R.drawable.xml_live_modify_nickname,
      R.drawable.xml_live_menu_fans_list,
      R.drawable.xml_live_menu_wonder_gift,
      R.drawable.xml_live_menu_voice,
      R.drawable.xml_live_menu_order_song,
      R.drawable.xml_live_menu_advice };

  /**
   * Parallel to ucMenuItems and R.array.live_menu_grid_titles_from_uc, with the same one-to-one
   * ordering rule.
   */
  private static final Integer[] ucMenuIcons = new Integer[] {
    R.drawable.xml_live_menu_user_center,    //用户中心
    R.drawable.xml_live_menu_recharge,
    R.drawable.xml_star_coin_center,
    R.drawable.xml_live_menu_broadcast,
    R.drawable.xml_live_menu_my_star,   //我的关注
    R.drawable.xml_live_menu_fans_list,
    R.drawable.xml_live_menu_wonder_gift,
    R.drawable.xml_live_modify_nickname,
    R.drawable.xml_live_menu_voice,
    R.drawable.xml_live_menu_order_song,
    R.drawable.xml_live_menu_shop,
    R.drawable.xml_live_menu_family,
    R.drawable.xml_live_menu_advice,
    R.drawable.xml_live_menu_exit };

  /**
   * Actions for the default menu: nine entries, which give two pages of eight and one.
   */
  private static final LiveMenuItem[] menuItems = new LiveMenuItem[] {
      LiveMenuItem.RECHARGE,
      LiveMenuItem.SHOP_MALL,
      LiveMenuItem.BROADCAST, 
      LiveMenuItem.MODIFY_NICKNAME, 
      LiveMenuItem.FANS_LIST,
      LiveMenuItem.WONDER_GIFT,
      LiveMenuItem.VOICE,
      LiveMenuItem.SONG_ORDER,       
      LiveMenuItem.ADVICE };

  /**
   * Actions for the menu opened from the user center: fourteen entries, which give pages of eight
   * and six.
   */
  private static final LiveMenuItem[] ucMenuItems = new LiveMenuItem[] {
    LiveMenuItem.USER_CENTER,
    LiveMenuItem.RECHARGE,
    LiveMenuItem.STAR_COIN_CENTER,
    LiveMenuItem.BROADCAST, 
	LiveMenuItem.FAVSTARS, 
    LiveMenuItem.FANS_LIST,
    LiveMenuItem.WONDER_GIFT,
    LiveMenuItem.MODIFY_NICKNAME, 
    LiveMenuItem.VOICE,
    LiveMenuItem.SONG_ORDER,  
    LiveMenuItem.SHOP_MALL,       
    LiveMenuItem.FAMILY,       
    LiveMenuItem.ADVICE, 
    LiveMenuItem.LOGOUT }; 
  
  /**
   * With the grid's four columns, a full page is two rows.
   */
  private static final int ITEM_COUNT_PER_PAGE = 8;

  //构造函数
  public LiveMenuViewPager(Context context) {
    super(context);
    this.initPages();
  }

  public LiveMenuViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initPages();
  }

  //从List中获取对应菜单项
  private static <T> List<T> pageOf(int pageIndex, T[] list) {
    // Returns entries from pageIndex*8 up to min(pageIndex*8+8, length), exclusive; e.g. page 1 of
    // a 14-entry array is indices 8 to 13. The result is a subList view over the array, not a
    // copy. pageIndex must be below the page count, or the start passes the end and subList
    // throws.
    int startIndex = pageIndex * ITEM_COUNT_PER_PAGE;
    int endIndex = startIndex + ITEM_COUNT_PER_PAGE;
    if (endIndex > list.length) {
      endIndex = list.length;
    }
    return Arrays.asList(list).subList(startIndex, endIndex);
  }

  //初始化页面
  private void initPages() {
    String[] items;
    Integer[] imgs;
    LiveMenuItem[] menus;
    if(RoomState.isFromUc()) {
      items = getResources().getStringArray(R.array.live_menu_grid_titles_from_uc);
      imgs = ucMenuIcons;
      menus = ucMenuItems;
    }
    else {
      items = getResources().getStringArray(R.array.live_menu_grid_titles);
      imgs = menuIcons;
      menus = menuItems;
    }    
    // Rounds up so a partial last page is kept: ceil(9/8.0)=2, ceil(14/8.0)=2, ceil(8/8.0)=1.
    int pageCount = (int) Math.ceil(menus.length / ((double) ITEM_COUNT_PER_PAGE));//页面个数=菜单项/每页个数

    List<View> pageViews = new ArrayList<View>(pageCount);
    for (int i = 0; i < pageCount; i++) {
      LiveMenuGridView grid = new LiveMenuGridView(getContext());
      grid.bindItems(pageOf(i, items), pageOf(i, imgs), pageOf(i, menus));
      pageViews.add(grid);
    }

    this.setAdapter(new ViewPagerAdapter<View>(pageViews));
  }
}
