/*
 * Shows the list of recharge methods, where each payment option opens its own activity. It also
 * shows a marquee with a first-recharge tip read from the cached "properties_list" map. The tip
 * may carry a link after a "*": showFirstChargeMarquee stores that link in urlRechargeAward, and
 * onClick opens BannerActivity with it when it is non-empty.
 */
package com.quaberia.xiuchang.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.BannerActivity;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 充值界面
 *
 */
public class PayActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Static, so it holds the link set by whichever instance last ran showFirstChargeMarquee; it
     * is set to "" when the tip has no "*".
     */
    private static String urlRechargeAward;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_pay);
        findViewById(R.id.pay_by_alipay).setOnClickListener(this);
        findViewById(R.id.pay_by_tenpay).setOnClickListener(this);
        findViewById(R.id.pay_by_bank_card).setOnClickListener(this);
        findViewById(R.id.pay_by_handset).setOnClickListener(this);
        findViewById(R.id.pay_by_handset_card).setOnClickListener(this);
        findViewById(R.id.pay_by_game_card).setOnClickListener(this);
        findViewById(R.id.pay_by_computer).setOnClickListener(this);
        findViewById(R.id.id_recharge_award).setOnClickListener(this);
        // 显示首充的信息
        showFirstChargeMarquee();
    }
    
    /**
     * 显示跑马灯消息
     */
    private void showFirstChargeMarquee() {
        // The marquee stays hidden unless the cached map exists and holds the tip key.
        if (CacheManager.getAppCache().contains("properties_list")) {
            HashMap<String, String> appParam = (HashMap<String, String>) CacheManager.getAppCache()
                    .get("properties_list");
            if (appParam.get("first_charge_Marquee_tip") != null) {
                if (appParam.get("first_charge_Marquee_tip").contains("*")) {
                    // The first piece of the split is shown and the second becomes the link, e.g.
                    // "Bonus*page" shows "Bonus" and keeps "page"; any further pieces are ignored.
                    List<String> message = StringUtils.split(
                            appParam.get("first_charge_Marquee_tip"), "*");
                    ((TextView)findViewById(R.id.id_recharge_award)).setText(message.get(0));
                    urlRechargeAward = message.get(1);
                } else {
                    ((TextView)findViewById(R.id.id_recharge_award)).setText(
                                    appParam.get("first_charge_Marquee_tip"));
                    urlRechargeAward = "";
                }
                findViewById(R.id.id_recharge_award).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.id_recharge_award).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.id_recharge_award).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_by_alipay:
                startActivity(new Intent(this, AlipayActivity.class));
                
                break;
            case R.id.pay_by_tenpay:
                startActivity(new Intent(this, TenpayActivity.class));
                
                break;
            case R.id.pay_by_bank_card:
                startActivity(new Intent(this, UPPayActivity.class));
                
                break;
            case R.id.pay_by_handset:
                startActivity(new Intent(this, SmsPayActivity.class));
                
                break;
            case R.id.pay_by_handset_card:
                startActivity(new Intent(this, HandsetCardPayActivity.class));
                
                break;
            // The game-card option starts nothing.
            case R.id.pay_by_game_card:

                break;
            case R.id.pay_by_computer:
                startActivity(new Intent(this, ComputerPayActivity.class));
                
                break;
            case R.id.id_recharge_award:
                // 首充跑马灯点击事件
                if (!urlRechargeAward.equals("")) {
                    Intent intent = new Intent(this, BannerActivity.class);
                    intent.putExtra("click_url", urlRechargeAward);
                    intent.putExtra("title", getString(R.string.recharge_award_title));
                    startActivity(intent);
                }
            default:
                break;
        }
    }
}
