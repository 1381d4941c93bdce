package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import com.lorrovio.lib.CacheStore.Protocol;

/**
 * 文本视图控制器
 */
public interface HintController {

    /**
     * 设置当前状态
     */
    void setState(Protocol.HintState state);

    /**
     * 设置无数据视图
     */
    void setNoDataView(AbsHintView customView);

    /**
     * 设置无数据问题描述
     */
    void setNoDataText(int id);

    /**
     * 设置无数据问题描述
     */
    void setNoDataText(String desc);

    /**
     * 设置加载提示文本
     */
    void setLoadingText(int id);

    /**
     * 设置加载提示文本
     */
    void setLoadingText(String desc);

    /**
     * 设置失败问题描述
     */
    void setFailText(int id);

    /**
     * 设置失败问题描述
     */
    void setFailText(String desc);

    /**
     * 设置访问限制问题描述
     */
    void setAccessRestrictText(int id);

    /**
     * 设置访问限制问题描述
     */
    void setAccessRestrictText(String desc);
}
