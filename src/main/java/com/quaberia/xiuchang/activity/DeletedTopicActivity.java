/*
 * Static screen for a deleted topic: it inflates layout_deleted_topic and sets the action bar
 * title to the family-topic string, after setContentView.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;

/**
 * 被删帖子
 */
public class DeletedTopicActivity extends BaseSlideClosableActivity {
    private void initTitle() {
        mActionBar.setTitle(getString(R.string.family_topic));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_deleted_topic);
        initTitle();
    }

}
