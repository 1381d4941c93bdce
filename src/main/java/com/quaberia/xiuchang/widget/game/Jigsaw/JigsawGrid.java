package com.quaberia.xiuchang.widget.game.Jigsaw;

import android.view.MotionEvent;

/**
 * @Description: 拼图网点接口
 */
public interface JigsawGrid {

    /**
     * 返回网格列数
     */
    public abstract int getColumns();

    /**
     * 返回网格行数
     */
    public abstract int getRows();

    /**
     * 设置网格尺寸
     * @param w 网格宽度
     * @param h 网格高度
     */
    public abstract void setViewSize(int w, int h);

    /**
     * 返回拼图
     */
    public abstract int[] getTiles();

    /**
     * 返回当前选择
     */
    public abstract int  getSelectedIndex();


    /**
     * 返回移动次数
     */
    public abstract int  getMoveCount();

    /**
     * @param event 点击事件
     */
    public abstract boolean onTouch(android.view.MotionEvent event);

}
