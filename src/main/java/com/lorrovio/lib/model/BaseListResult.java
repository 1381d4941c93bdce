package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A result holding one page of a list: the items under "data", the page number and page size
 * of the request, and "count", the total number of items on the server. Callers stamp page and
 * size on the result after loading so that {@link com.lorrovio.lib.helper.ResultMerger} can work
 * out the next page.
 */
public class BaseListResult<T> extends BaseResult {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<T> data;

    @SerializedName("page")
    private int page;

    @SerializedName("size")
    private int size;

    @SerializedName("count")
    private int count;

    public BaseListResult() {
    }

    /**
     * The items; never null (an empty list when the reply had none).
     */
    public List<T> getDataList() {
        if (data == null) {
            data = new ArrayList<T>();
        }
        return data;
    }

    public void setDataList(List<T> dataList) {
        this.data = dataList;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    /**
     * True when no further page is to be had: this page came back shorter than the page size, or
     * page x size reaches the total count. Without a page size, only an empty page counts as the
     * end.
     */
    public boolean isAllDataLoaded() {
        int loaded = getDataList().size();
        if (size <= 0) {
            return loaded == 0;
        }
        if (loaded < size) {
            return true;
        }
        return count > 0 && (long) page * size >= count;
    }
}
