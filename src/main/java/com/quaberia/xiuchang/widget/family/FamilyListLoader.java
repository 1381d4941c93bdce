/*
 * Loads one page of a family's topics, members or stars from the server, merges it into the copy
 * kept in the app cache, and tells a LoadCallback whether more pages remain. Callers set the
 * family id and list type, then call loadPage. The callback carries only flags, so on success the
 * list is read back through getTopicList, getMemberList or getStarList. Each success also writes
 * the returned total into the cached FamilyInfoResult under the getCacheKey key, which
 * FamilyDetailsHeaderView reads. The response handlers read familyId when the reply arrives, so
 * changing it while a request is pending files the reply under the new id.
 */
package com.quaberia.xiuchang.widget.family;

import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.CacheStore.Protocol.ListType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.CountUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyInfoResult;
import com.lorrovio.lib.model.FamilyMemberData;
import com.lorrovio.lib.model.FamilyMemberListResult;
import com.lorrovio.lib.model.FamilyStarData;
import com.lorrovio.lib.model.FamilyStarListResult;
import com.lorrovio.lib.model.FamilyTopicListResult;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FamilyListLoader {
    /**
     * Sent as the first request argument and appended to every list cache key; it is 0 until
     * setFamilyId is called.
     */
    long familyId;

    /**
     * May be null, in which case successful replies are ignored entirely, nothing is cached, and
     * failures go unreported.
     */
    LoadCallback callback;

    /**
     * Selects which endpoint loadPage calls; the topic branch also serves any ListType other than
     * member or star.
     */
    private Protocol.ListType type = Protocol.ListType.FAMILY_TOPIC;

    public FamilyListLoader(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * The key is a fixed prefix plus the current familyId, so FAMILY_STAR with id 42 gives
     * "family_star_list_by_family_id42". Every ListType other than member or star gets the topic
     * prefix and so shares the topic entry.
     */
    final String buildCacheKey(ListType type2) {
        StringBuilder sb = new StringBuilder();
        switch (type2) {
            case FAMILY_MEMBER:
                sb.append("family_memeber_list_by_family_id");
                break;
            case FAMILY_STAR:
                sb.append("family_star_list_by_family_id");
                break;
            default:
                sb.append("family_topic_list_by_family_id");
                break;
        }
        sb.append(String.valueOf(this.familyId));
        return sb.toString();
    }

    public final ListType getType() {
        return this.type;
    }

    public final void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public final void setType(Protocol.ListType type) {
        this.type = type;
    }

    /**
     * With append false, the returned page replaces the cached list; with append true, it is
     * merged into the cached list. page and size are sent as request parameters and stored on the
     * cached result.
     */
    public final void loadPage(final boolean append, final int page, final int size) {
        switch (this.type) {
            case FAMILY_MEMBER:
                new RequestBuilder<FamilyMemberListResult>(FamilyMemberListResult.class, ApiConfig.getBaseUrl(),
                        "public/family_members").add(this.familyId)
                        .add("size", size)
                        .add("page", page).execute(new ResultCallback() {
                            @Override
                            public final void onSuccess(BaseResult request) {
                                FamilyMemberListResult result = (FamilyMemberListResult) request;
                                // A null reply or a missing callback skips everything, including
                                // caching, and no failure is reported either.
                                if (result != null && FamilyListLoader.this.callback != null) {
                                    // Only a first load reorders members and refreshes the cached
                                    // member total; appended pages keep server order.
                                    if (!append) {
                                        // The page is reversed first, and then the leaders and the
                                        // big leader are moved in front. The final order is the
                                        // big leader, the other leaders in cached order, then the
                                        // rest in reverse server order.
                                        Collections.reverse(result.getDataList());
                                        String familyKey = (UserSession.getUserInfo() != null && UserSession.getUserInfo().getData().getFamily() != null && FamilyListLoader.this.familyId == UserSession
                                                .getUserInfo().getData().getFamily().getFamilyId()) ? "my_family"
                                                : "family_info_result" + FamilyListLoader.this.familyId;
                                        FamilyInfoResult info = (FamilyInfoResult) CacheManager.getAppCache().get(
                                                familyKey);
                                        if (info != null && info.getData() != null) {
                                            info.getData().setMemberCount(result.getCount());
                                            CacheManager.getAppCache().put(familyKey, info);
                                            if (info.getData().getLeaders() != null
                                                    && info.getData().getLeaders().size() != 0) {
                                                // removeAll before addAll(0, …) keeps a leader who
                                                // is also on this page from appearing twice; this
                                                // depends on FamilyMemberData equality.
                                                result.getDataList().removeAll(info.getData().getLeaders());
                                                result.getDataList().addAll(0, info.getData().getLeaders());
                                            }
                                            if (info.getData().getBigLeader() != null) {
                                                // This runs after the leaders are placed, so the big
                                                // leader ends at index 0 even when it is also listed
                                                // among the leaders.
                                                result.getDataList().remove(info.getData().getBigLeader());
                                                result.getDataList().add(0, info.getData().getBigLeader());
                                            }
                                        }
                                    }
                                    // The count is taken after the leaders are inserted, so on a
                                    // first load, leaders missing from the server page raise the
                                    // count used for isAllLoaded.
                                    int pageCount = result.getDataList().size();
                                    FamilyMemberListResult homeList = FamilyListLoader.this.getMemberList();
                                    // Merging writes into the cached result's own list and keeps
                                    // that object, so earlier pages stay, and members whose id is
                                    // already present are skipped. If nothing is cached, an
                                    // appended page is stored alone.
                                    if (append && homeList != null) {
                                        List<FamilyMemberData> finalList = homeList.getDataList();
                                        Set<Object> idSet = new HashSet<Object>();
                                        for (FamilyMemberData member : finalList) {
                                            idSet.add(member.getId());
                                        }
                                        for (FamilyMemberData member : result.getDataList()) {
                                            if (!idSet.contains(member.getId())) {
                                                finalList.add(member);
                                            }
                                        }
                                        result = homeList;
                                    }
                                    result.setPage(page);
                                    result.setSize(size);
                                    // A page shorter than size means the end was reached; with
                                    // size 20, a page of 13 gives true. A full page of exactly 20
                                    // still reports more, so the next request returns 0 items and
                                    // ends the list.
                                    boolean isAllLoaded = pageCount < size;
                                    CacheManager.getAppCache().put(
                                            FamilyListLoader.this.buildCacheKey(Protocol.ListType.FAMILY_MEMBER),
                                            result);
                                    // The callback runs after the cache write, so getMemberList
                                    // already returns the merged list.
                                    FamilyListLoader.this.callback.onLoadSucceeded(append, isAllLoaded,
                                            Protocol.ListType.FAMILY_MEMBER);
                                }
                            }

                            @Override
                            public final void onFailure(BaseResult request) {
                                // The append flag is passed back so the caller can tell a failed
                                // first load from a failed next page.
                                if (FamilyListLoader.this.callback != null) {
                                    FamilyListLoader.this.callback
                                            .onLoadFailed(append, Protocol.ListType.FAMILY_MEMBER);
                                }
                            }
                        });
                break;
            case FAMILY_STAR:
                new RequestBuilder<FamilyStarListResult>(FamilyStarListResult.class, ApiConfig.getBaseUrl(),
                        "public/family_stars").add(this.familyId)
                        .add("size", size)
                        .add("page", page).execute(new ResultCallback() {
                            @Override
                            public final void onSuccess(BaseResult request) {
                                FamilyStarListResult result = (FamilyStarListResult) request;
                                if (result != null && FamilyListLoader.this.callback != null) {
                                    // Every returned star's visitor count is converted before
                                    // merging, while entries already in the cache are left as they
                                    // are.
                                    for (int i = 0; i < result.getDataList().size(); i++) {
                                        FamilyStarData.Star data = result.getDataList().get(i).getStar();
                                        data.setVisitorCount(CountUtils.toDisplayCount(data.getVisitorCount()));
                                    }
                                    String familyKey = (UserSession.getUserInfo() != null && UserSession.getUserInfo().getData().getFamily() != null && FamilyListLoader.this.familyId == UserSession
                                            .getUserInfo().getData().getFamily().getFamilyId()) ? "my_family"
                                            : "family_info_result" + FamilyListLoader.this.familyId;
                                    FamilyInfoResult info = (FamilyInfoResult) CacheManager.getAppCache().get(familyKey);
                                    // Unlike the member total, the star total is written back on
                                    // appended pages too.
                                    if (info != null && info.getData() != null) {
                                        info.getData().setStarCount(result.getCount());
                                        CacheManager.getAppCache().put(familyKey, info);
                                    }
                                    int pageCount = result.getDataList().size();
                                    FamilyStarListResult homeList = FamilyListLoader.this.getStarList();
                                    if (append && homeList != null) {
                                        List<FamilyStarData> finalList = homeList.getDataList();
                                        Set<Object> idSet = new HashSet<Object>();
                                        // Duplicates are detected by the nested star's id rather
                                        // than by the list entry.
                                        for (FamilyStarData data : finalList) {
                                            idSet.add(data.getStar().getId());
                                        }
                                        for (FamilyStarData data : result.getDataList()) {
                                            if (!idSet.contains(data.getStar().getId())) {
                                                finalList.add(data);
                                            }
                                        }
                                        result = homeList;
                                    }
                                    result.setPage(page);
                                    result.setSize(size);
                                    boolean isAllLoaded = false;
                                    if (pageCount < size) {
                                        isAllLoaded = true;
                                    }
                                    CacheManager.getAppCache().put(
                                            FamilyListLoader.this.buildCacheKey(Protocol.ListType.FAMILY_STAR), result);
                                    FamilyListLoader.this.callback.onLoadSucceeded(append, isAllLoaded,
                                            Protocol.ListType.FAMILY_STAR);
                                }
                            }

                            @Override
                            public final void onFailure(BaseResult request) {
                                if (FamilyListLoader.this.callback != null) {
                                    FamilyListLoader.this.callback.onLoadFailed(append, Protocol.ListType.FAMILY_STAR);
                                }
                            }
                        });
                break;
            default:
                new RequestBuilder<FamilyTopicListResult>(FamilyTopicListResult.class, ApiConfig.getBaseUrl(),
                        "topic/list")
                        .add(this.familyId).add("size", size)
                        .add("page", page).execute(new ResultCallback() {
                            @Override
                            public final void onSuccess(BaseResult request) {
                                FamilyTopicListResult result = (FamilyTopicListResult) request;
                                if (result != null && FamilyListLoader.this.callback != null) {
                                    String familyKey = (UserSession.getUserInfo() != null && UserSession.getUserInfo().getData().getFamily() != null && FamilyListLoader.this.familyId == UserSession
                                            .getUserInfo().getData().getFamily().getFamilyId()) ? "my_family"
                                            : "family_info_result" + FamilyListLoader.this.familyId;
                                    FamilyInfoResult info = (FamilyInfoResult) CacheManager.getAppCache().get(familyKey);
                                    // The topic total is refreshed on every page, appended or not.
                                    if (info != null && info.getData() != null) {
                                        info.getData().setTopicCount(result.getCount());
                                        CacheManager.getAppCache().put(familyKey, info);
                                    }
                                    int pageCount = result.getDataList().size();
                                    FamilyTopicListResult homeList = FamilyListLoader.this.getTopicList();
                                    if (append && homeList != null) {
                                        List<FamilyTopicListResult.Data> finalList = homeList.getDataList();
                                        // This is a list rather than a set, so each contains check
                                        // scans all ids already loaded; the result is the same
                                        // dedup by id.
                                        List<Object> idSet = new ArrayList<Object>();
                                        for (FamilyTopicListResult.Data data : finalList) {
                                            idSet.add(data.getId());
                                        }
                                        for (FamilyTopicListResult.Data data : result.getDataList()) {
                                            if (!idSet.contains(data.getId())) {
                                                finalList.add(data);
                                            }
                                        }
                                        result = homeList;
                                    }
                                    result.setPage(page);
                                    result.setSize(size);
                                    boolean isAllLoaded = pageCount < size;
                                    CacheManager.getAppCache().put(
                                            FamilyListLoader.this.buildCacheKey(Protocol.ListType.FAMILY_TOPIC), result);
                                    FamilyListLoader.this.callback.onLoadSucceeded(append, isAllLoaded,
                                            Protocol.ListType.FAMILY_TOPIC);
                                }
                            }

                            @Override
                            public final void onFailure(BaseResult request) {
                                if (FamilyListLoader.this.callback != null) {
                                    FamilyListLoader.this.callback.onLoadFailed(append, Protocol.ListType.FAMILY_TOPIC);
                                }
                            }
                        });
                break;
        }
    }

    public final long getFamilyId() {
        return familyId;
    }

    /**
     * Returns whatever is stored under the type's key for the current familyId, or null before any
     * successful load of that type.
     */
    public final Object getCachedResult(ListType type2) {
        return CacheManager.getAppCache().get(buildCacheKey(type2));
    }

    /**
     * Uses the same rule as the response handlers: "my_family" when familyId is the signed-in
     * user's family, otherwise "family_info_result" plus the id.
     */
    public final String getCacheKey() {
        return (UserSession.getUserInfo() != null && UserSession.getUserInfo().getData().getFamily() != null && this.familyId == UserSession.getUserInfo()
                .getData().getFamily().getFamilyId()) ? "my_family" : "family_info_result" + this.familyId;
    }

    public final FamilyTopicListResult getTopicList() {
        return (FamilyTopicListResult) getCachedResult(Protocol.ListType.FAMILY_TOPIC);
    }

    public final FamilyMemberListResult getMemberList() {
        return (FamilyMemberListResult) getCachedResult(Protocol.ListType.FAMILY_MEMBER);
    }

    public final FamilyStarListResult getStarList() {
        return (FamilyStarListResult) getCachedResult(Protocol.ListType.FAMILY_STAR);
    }

    /**
     * onLoadSucceeded receives the append flag, whether the last page was reached, and the type,
     * while the data itself is read from the cache. onLoadFailed is called only from request
     * failures.
     */
    public static interface LoadCallback {
        void onLoadFailed(boolean append, Protocol.ListType type);

        void onLoadSucceeded(boolean append, boolean isAll, Protocol.ListType type);
    }
}
