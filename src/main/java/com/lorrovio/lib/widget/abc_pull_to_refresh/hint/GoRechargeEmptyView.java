/*
 * Empty-list hint with a tip line and a recharge button. initView inflates the layout, then looks
 * in the app cache's "properties_list" map for a "first_charge_Marquee_tip" entry. When that value
 * holds a "*", the piece after it becomes a link that a tap on the tip opens in a banner activity.
 * The button always opens the recharge screen, and setHintText only changes the tip's text.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.sdk.util.StringUtils;

import java.util.HashMap;

/**
 * 空数据时的空视图
 * 里面有一个文本提示和一个充值按钮
 */
public class GoRechargeEmptyView extends AbsHintView {

    /**
     * Set in initView. setHintText relies on it, so initView must run before any text is set.
     */
    private TextView tipView;

    public GoRechargeEmptyView(Context context) {
        super(context);
    }

    public GoRechargeEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        addView(View.inflate(context, AppResources.layout.view_go_recharge_empty, null));
        tipView = (TextView) findViewById(AppResources.id.go_recharge_tip);
        // Without the cached map no link is wired, and the tip stays plain text.
        if (CacheManager.getAppCache().contains("properties_list")) {
            HashMap<String, String> props = (HashMap<String, String>) CacheManager.getAppCache().get("properties_list");
            if (props.get("first_charge_Marquee_tip")!=null
                    &&props.get("first_charge_Marquee_tip").contains("*")) {
                // 提示文本中 "*" 之后的部分为点击跳转的地址
                final String url = StringUtils.split(props.get("first_charge_Marquee_tip"), "*").get(1);
                // An empty link piece leaves the tip with no click listener.
                if (!url.equals("")) {
                    tipView.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // If the lookup returns null, the click does nothing.
                            Class<?> bannerActivity = AppHelper.findAppClass("com.quaberia.xiuchang.activity.BannerActivity", "com.quaberia.xiuchang.activity.BannerActivity");
                            if (bannerActivity != null) {
                                Intent intent = new Intent(getContext(), bannerActivity);
                                // The link goes out as the "click_url" extra, and a resource
                                // string goes out as "title".
                                intent.putExtra("click_url", url);
                                intent.putExtra("title", getContext().getString(AppResources.string.first_charge_title));
                                getContext().startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
        findViewById(AppResources.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppHelper.openRecharge(getContext());
            }
        });
    }

    @Override
    public final void setHintText(String text) {
        tipView.setText(text);
    }

}
