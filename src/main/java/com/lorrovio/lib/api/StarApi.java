/*
 * Builds a request for one page of a star's photo album on the photo/list path; the caller chooses
 * when to run it.
 */
package com.lorrovio.lib.api;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.model.StarPhotoListResult;
import com.lorrovio.sdk.request.Request;
import com.lorrovio.sdk.request.RequestBuilder;

/**
 * Star profile requests.
 */
public final class StarApi {

    /**
     * One page of a star's photo album.
     */
    public static Request<StarPhotoListResult> getStarPhotoList(long starId, int page, int size) {
        // Like the tokens and ids in the other requests, starId goes through the unnamed add,
        // while page and size are added by name.
        return new RequestBuilder<StarPhotoListResult>(StarPhotoListResult.class, ApiConfig.getBaseUrl(), "photo/list")
                .add(starId)
                .add("page", page)
                .add("size", size);
    }
}
