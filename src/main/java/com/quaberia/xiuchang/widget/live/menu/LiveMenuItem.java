/*
 * Live-room menu actions; grids map tapped positions to these through per-page lists.
 */
package com.quaberia.xiuchang.widget.live.menu;

public enum LiveMenuItem {
  RECHARGE, STAR_COIN_CENTER, SHOP_MALL, BROADCAST, MODIFY_NICKNAME, FANS_LIST,
  WONDER_GIFT, VOICE, SONG_ORDER, ADVICE, USER_CENTER, FAVSTARS, FAMILY, LOGOUT, SETTINGS, SLOT_MACHINE_GAME, STAR_ZONE, SHARE_LIVE,SHORTCUT,SLOT_GAME,ACCUSE_STAR
}
