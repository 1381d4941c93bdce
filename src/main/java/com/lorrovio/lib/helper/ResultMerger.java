package com.lorrovio.lib.helper;

import com.lorrovio.lib.model.BaseListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the pages of a paged list and works out which page to request next.
 */
public final class ResultMerger {

    private ResultMerger() {
    }

    /**
     * Appends the items of newResult to those of oldResult and returns newResult holding them
     * all, so the merged result keeps the page, size and count of the latest page. A null
     * oldResult (a refresh) gives newResult as it is; a null newResult gives oldResult.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <R extends BaseListResult> R merge(R oldResult, R newResult) {
        if (newResult == null) {
            return oldResult;
        }
        if (oldResult == null || oldResult == newResult) {
            return newResult;
        }
        List merged = new ArrayList(oldResult.getDataList());
        merged.addAll(newResult.getDataList());
        newResult.setDataList(merged);
        return newResult;
    }

    /**
     * How many pages of pageSize items the result already holds, from the page and size stamped
     * on it: page 3 of size 10 is 3 pages of 10, or 2 pages of 20 (rounded up). 0 for null.
     */
    public static int getCurrentPage(BaseListResult<?> result, int pageSize) {
        if (result == null || pageSize <= 0) {
            return 0;
        }
        long loaded = (long) result.getPage() * result.getSize();
        return (int) ((loaded + pageSize - 1) / pageSize);
    }

    /**
     * The page to request next, counting from 1: 1 for a null result (nothing loaded yet, or a
     * refresh), else the page after {@link #getCurrentPage(BaseListResult, int)}.
     */
    public static int getPage(BaseListResult<?> result, int pageSize) {
        return getCurrentPage(result, pageSize) + 1;
    }
}
