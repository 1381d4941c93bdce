/*
 * Acts as the header of a family details page. loadFamilyDetails fills the poster, badge, founding
 * date, leader name, colored rank line and notice from a FamilyInfoResult already in the app
 * cache, and the tab group relays tab changes to the EventBus. The tab group is looked up in
 * onFinishInflate, so the view is meant to be inflated from XML with that child, and selectTab and
 * setTabCounts work only after inflation has finished. Nothing is fetched here: if the family has
 * no cached entry, the views keep their current content.
 */
package com.quaberia.xiuchang.widget.family;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.ScrollableTabGroup;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.FamilyInfoResult;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 家族详情header View
 */
public class FamilyDetailsHeaderView extends LinearLayout implements ScrollableTabGroup.OnTabChangedListener {
    /**
     * Null until onFinishInflate runs.
     */
    private ScrollableTabGroup tabGroup;

    public FamilyDetailsHeaderView(Context context) {
        super(context);
    }

    public FamilyDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void selectTab(int position) {
        this.tabGroup.setSelectedIndex(position);
    }

    /**
     * Each count is formatted into its own string resource, and the three texts are handed to the
     * tab group in topic, star, member order.
     */
    public final void setTabCounts(int topic, int starCount, int memberCount) {
        this.tabGroup
                .setTabTexts(getResources().getString(R.string.family_topic_tab, topic),
                        getResources().getString(R.string.family_star_tab, starCount),
                        getResources().getString(R.string.family_member_tab, memberCount));
    }

    public final void loadFamilyDetails(long familyId) {
        // The signed-in user's own family is cached under the fixed key "my_family", and any other
        // family under "family_info_result" plus its id, so id 42 gives "family_info_result42".
        // FamilyListLoader.getCacheKey uses the same rule, which is how counts it updates reach
        // this view.
        String cacheKey = (UserSession.getUserInfo() != null && UserSession.getUserInfo().getData().getFamily() != null && UserSession.getUserInfo()
                .getData().getFamily().getFamilyId() == familyId) ? "my_family" : "family_info_result" + familyId;
        FamilyInfoResult result = (FamilyInfoResult) CacheManager.getAppCache().get(cacheKey);
        if (result != null) {
            FamilyInfoResult.Data data = result.getData();
            // 获取家族图片路径和家族开创时间时间戳
            String familypic = data.getFamilyPic();
            long foundTime = data.getTimeStamp();
            // The cached data must carry a big leader; only the nickname itself may be null, and
            // then it is shown as empty.
            String nickName = data.getBigLeader().getNickName();
            String familyBadge = data.getBadgeName();
            String familyNotice = data.getFamilyNotice();
            int times = data.getRankCount();
            int star = data.getRankSupport();
            int wealth = data.getRankCost();
            // 家族海报图片
            ImageLoader.loadImage((ImageView) findViewById(R.id.id_family_poster), familypic, Integer.MAX_VALUE,
                    Integer.MAX_VALUE, R.drawable.default_user_bg);
            ((TextView) findViewById(R.id.family_details_badge_text)).setText(familyBadge != null ? familyBadge : "");
            // 设置UI显示时间
            Date date = new Date(foundTime);
            // The timestamp is read as milliseconds since the epoch and printed as year-month-day
            // in the device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String time = simpleDateFormat.format(date).toString();
            ((TextView) findViewById(R.id.id_family_found_time)).setText(getResources().getString(
                    R.string.family_found_time, time));
            // 族长昵称
            ((TextView) findViewById(R.id.id_family_leader_name)).setText(getResources().getString(
                    R.string.family_leader_nick_name, nickName != null ? nickName : ""));
            // 人气， 明星，财富值排行
            SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(
                    R.string.family_details_rank_text, times, star, wealth));
            // Each number is colored by finding its text in the formatted string. The star value
            // is searched only after the end of the first match, and wealth only after the star's,
            // so equal values still get separate spans. For example, with times 5, star 5 and
            // wealth 12, the first 5, then the second 5, then 12 are colored. This relies on the
            // three numbers appearing in the string in that order, with no earlier digits matching
            // the first one.
            int t = builder.toString().indexOf(String.valueOf(times));
            builder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.family_details_popular_rank_color)), t,
                    t + String.valueOf(times).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int s = builder.toString().indexOf(String.valueOf(star), t + String.valueOf(times).length());
            builder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.family_details_star_rank_color)), s, s
                            + String.valueOf(star).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int w = builder.toString().indexOf(String.valueOf(wealth), s + String.valueOf(star).length());
            builder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.family_details_wealth_rank_color)), w, w
                            + String.valueOf(wealth).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.id_family_rank)).setText(builder);
            // 家族公告
            ((TextView) findViewById(R.id.family_details_notice_txt)).setText(familyNotice != null ? familyNotice : "");
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children from XML exist only from this point, and registering the listener here is what
        // makes onTabChanged fire.
        this.tabGroup = (ScrollableTabGroup) this.findViewById(R.id.family_details_navigation);

        tabGroup.setOnTabChangedListener(this);
    }

    @Override
    public void onTabChanged(ScrollableTabGroup parent, View view, int position) {
        // Only the tab position is sent; whoever listens for FAMILY_DETAILS_TYPE_CHANGE decides
        // what to show.
        EventBus.getInstance().post(EventType.FAMILY_DETAILS_TYPE_CHANGE, position);
    }
}
