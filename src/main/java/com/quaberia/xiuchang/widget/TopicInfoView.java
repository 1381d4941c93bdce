/*
 * Shows one topic's header and body. setTopic shows the given title at once, then fetches topic
 * info. On success it fills the title, avatar, level icon, nickname, time and emoticon-rendered
 * content from that response. A null title in the response means the topic is deleted: a notice is
 * shown and the hosting Activity is closed.
 */
package com.quaberia.xiuchang.widget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.api.TopicApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.EmoticonLoader;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.TopicInfoResult;
import com.lorrovio.sdk.request.BaseResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TopicInfoView extends LinearLayout {

    public TopicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The passed title stays visible until the response arrives, and also stays if the request
     * fails.
     */
    public final void setTopic(String topicId, String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        TopicApi.getTopicInfo(topicId).execute(new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                TopicInfoResult infoResult = (TopicInfoResult) result;
                // A null title is the only signal used to tell that the topic no longer exists.
                if (infoResult.getData().getTitle() != null) {
                    TopicInfoResult.Data data = infoResult.getData();

                    ((TextView) findViewById(R.id.title)).setText(data.getTitle());

                    ImageView pic = (ImageView) findViewById(R.id.pic);
                    // The avatar is loaded at 40dp square, with the default user background as
                    // placeholder.
                    int size = DisplayUtils.dpToPx(40);
                    ImageLoader
                            .loadImage(pic, data.getPic(), size, size, R.drawable.default_user_bg);

                    // The level comes from the poster's total coin spend and is cast to int to
                    // look up its icon.
                    int level = (int) LevelUtil.getLevelInfo(data.getFinance().getCoinSpendTotal())
                            .getLevel();
                    ((ImageView) findViewById(R.id.user_level)).setImageResource(
                            LevelUtil.getLevelIcon(level));
                    ((TextView) findViewById(R.id.nickname)).setText(data.getNickName());

                    TextView time = (TextView) findViewById(R.id.time);
                    // Shows month-day hour:minute in the device's default locale and time zone;
                    // the timestamp is read as milliseconds since the epoch.
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    time.setText(format.format(new Date(data.getTimeStamp())));

                    TextView content = (TextView) findViewById(R.id.content);
                    String source = data.getContent();
                    SpannableStringBuilder spannable = new SpannableStringBuilder(source);
                    // Emoticons are replaced across the whole text, from 0 to its length, before
                    // the spannable is set on the view.
                    EmoticonLoader.loadEmoticon(getContext(), content,
                            spannable, 0, spannable.length(), 0xff404040,
                            R.array.array_expression);
                    content.setText(spannable);
                } else {
                    ToastUtils.showToastText("话题已删除！", 0);
                    // The screen is closed only when the context is an Activity; otherwise only
                    // the toast appears.
                    if (getContext() instanceof Activity) {
                        Activity activity = (Activity) getContext();
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                // On failure only a toast is shown, and the earlier title stays in place.
                ToastUtils.showToastRes(R.string.get_topic_info_fail, 0);
            }
        });
    }
}
