/*
 * No data is passed; implementers fetch the current mall state themselves.
 */
package com.lorrovio.lib.ui;

/**
 * @function 坐骑商城变化监听器
 */
public interface MountMallListener {
    void onMountMallChanged();
}
