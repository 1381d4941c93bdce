package com.quaberia.xiuchang.widget.family;

/**
 * @Description:   顶部TabBar 切换监听器
 */
public interface TabBarScrollListener {

    /**
     * 更新顶部TabBar选中项
     * @param index the index of tab item selected.
     */
    void scrollTabBarUpdate(int index);
}
