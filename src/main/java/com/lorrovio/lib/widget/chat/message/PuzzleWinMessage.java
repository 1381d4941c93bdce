/*
 * Builds the chat line announcing a puzzle win: the player's nickname, fixed cost and step phrases
 * around the cost and step count from the model, then a win suffix, with only the nickname
 * highlighted. A prefix from the inherited buildPrefix, built from level, privilege value, VIP
 * level and user id, goes in front last. With a null model the fixed phrases still appear, around
 * an empty nickname, cost and step.
 */
package com.lorrovio.lib.widget.chat.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.model.Message;

public final class PuzzleWinMessage extends SpannableMessageText {

    public PuzzleWinMessage(Message.PuzzleWinModel puzzleWin, TextView targetView) {
        super(targetView.getContext());

        long userId = 0;
        long level = 0;
        String nickName = "";
        String dropCoinNum = context.getString(AppResources.string.puzzle_cost_text);
        String restoreCards = context.getString(AppResources.string.puzzle_step_text);
        String restoreCardNum = "";
        String restoreCardsSuffix = context.getString(AppResources.string.puzzle_win_suffix);
        String cost = "";
        int priv = 0;
        int vip = 0;

        if (puzzleWin != null) {
            Message.PuzzleWinModel.Data data = puzzleWin.getData();
            userId = data.getUserId();
            priv = data.getPriv();
            vip = data.getVip();
            level = data.getLevel();
            nickName = AppHelper.stripHtml(data.getUserNickName());
            cost = data.getCost();
            restoreCardNum = data.getStep();
        }

        VipLevel vipLevel = VipLevel.NONE;
        // The last VIP level whose value equals vip wins; no match leaves NONE.
        for (VipLevel v : VipLevel.values()) if (v.getValue() == vip) vipLevel = v;

        // The six pieces are concatenated in this order and spanned in the same order below, each
        // span starting at the previous span's end.
        SpannableStringBuilder puzzleWinBuilder = new SpannableStringBuilder(nickName + dropCoinNum + cost + restoreCards + restoreCardNum + restoreCardsSuffix);

        int left = 0;
        int right = left + nickName.length();
        puzzleWinBuilder.setSpan(new ForegroundColorSpan(colorHighlight), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = left + dropCoinNum.length();
        puzzleWinBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = left + cost.length();
        puzzleWinBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = left + restoreCards.length();
        puzzleWinBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = left + restoreCardNum.length();
        puzzleWinBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        left = right;
        right = left + restoreCardsSuffix.length();
        puzzleWinBuilder.setSpan(new ForegroundColorSpan(colorDefault), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Inserting at 0 after every span is set shifts them all right by the prefix length, so
        // the offsets above stay relative to the nickname.
        puzzleWinBuilder.insert(0, buildPrefix(level, priv, vipLevel, userId));

        this.content = puzzleWinBuilder;
    }

}
