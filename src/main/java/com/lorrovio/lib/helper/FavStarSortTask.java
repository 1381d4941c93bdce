/*
 * Finishes a favourite-star fetch: doInBackground sorts the list of the first argument in place on
 * a worker thread and returns that same object. onPostExecute then runs on the main thread: it
 * caches the result under "FavStarList", refreshes the cached star ids, runs the FavStarNotifier
 * check and posts REQUEST_FAV_STAR_SUCCESS, so listeners of that event read the sorted list.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.FavStarListResult;
import com.lorrovio.lib.service.FavStarNotifier;

final class FavStarSortTask extends AsyncTask<FavStarListResult, Integer, FavStarListResult> {

    final private Context context;

    FavStarSortTask(Context context) {
        this.context = context;
    }

    @Override
    protected FavStarListResult doInBackground(FavStarListResult... params) {
        MessageTimer.resetTime();
        params[0].getData().sort();
        String message = "request fav star finish, and sort finish, count: " + params[0].getData().getStarInfoList().size();
        MessageTimer.resetTime();
        return params[0];
    }

    @Override
    protected void onPostExecute(FavStarListResult result) {
        CacheManager.getAppCache().put("FavStarList", result);
        AppHelper.cacheFavStarIds(result);
        FavStarNotifier.getInstance(context).checkFavStars(context, result);
        EventBus.getInstance().post(EventType.REQUEST_FAV_STAR_SUCCESS);
    }
}
