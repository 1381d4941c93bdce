/*
 * Takes no arguments, so implementers must re-read the list themselves.
 */
package com.lorrovio.lib.ui;

/**
 * @function 任务列表变化监听器
 */
public interface MissionListListener {
    void onMissionListChanged();
}
