/*
 * Handles the gift list response. Success caches the whole result under "GiftList", then starts an
 * SDK load with Integer.MAX_VALUE size bounds and a GiftImageListener for each gift whose
 * non-empty picture URL has no cached bitmap yet. A null gift list stops after the cache write,
 * failure does nothing, and no event is posted either way.
 */
package com.lorrovio.lib.helper;

import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.sdk.util.StringUtils;

import java.util.List;

final class GiftListLoader extends ResultCallback<GiftListResult> {

    @Override
    public void onSuccess(GiftListResult result) {
        CacheManager.getAppCache().put("GiftList", result);
        List<GiftListResult.Gift> gifts = result.getData().getGiftList();
        if(gifts == null) {
            return;
        }

        for(GiftListResult.Gift gift : gifts) {
            String icon = gift.getPicUrl();
            if(!StringUtils.isEmpty(icon)) {
                // 未缓存的礼物图标才加载
                if(CacheManager.getSdkCache().getBitmap(icon, null, Integer.MAX_VALUE, Integer.MAX_VALUE) == null) {
                    CacheManager.getSdkCache().loadBitmap(icon, Integer.MAX_VALUE, Integer.MAX_VALUE, new GiftImageListener(this));
                }
            }
        }
    }

    @Override
    public void onFailure(GiftListResult result) {

    }
}
