package com.lorrovio.lib.config.statistics;

/**
 * Kinds of search; getValue() is the "搜索类型" value of the "key_search_statistic"
 * analytics event.
 */
public enum SearchTypeStatistic {
    KEY_WORD_TYPE("关键字搜索"),
    KEY_ID_TYPE("房间号搜索");

    private final String value;

    SearchTypeStatistic(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
