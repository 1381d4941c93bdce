/*
 * Styles a range of a chat line in place. The range is split on "/", and each piece after a slash
 * is matched against the emoticon texts. Matches become animated image spans, and all other text
 * gets a color span.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lorrovio.lib.widget.gif.GifSpan;

public final class EmoticonLoader {
	
	/**
	 * 加载一条文本的所有表情，包括彩色字符和GIF图片
	 */
	public static void loadEmoticon(Context context, View directionView, SpannableStringBuilder cutContent, int startIdx,
			int endIdx, int bgColor, int textArrayRes) {
		
		// endIdx past the text length is not checked here and fails later in subSequence.
		if (cutContent == null || startIdx < 0 || startIdx > endIdx || directionView == null) {
			throw new IllegalArgumentException("loadEmoticon Arguments error!");
		}

		int pos = startIdx;
		String[] emoticonText = context.getResources().getStringArray(textArrayRes);
		// split drops trailing empty pieces, so slashes at the very end of the range get no span.
		String[] fullContent = cutContent.subSequence(startIdx, endIdx).toString().split("/");

		if (fullContent == null || fullContent.length == 0) {
			return;
		}

		// Text before the first slash is only colored.
		cutContent.setSpan(new ForegroundColorSpan(bgColor), startIdx, pos + fullContent[0].length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pos += fullContent[0].length();

		for (int i = 1; i < fullContent.length; i++) {
			int subStrPos = pos;
			boolean flag = false;
			// Puts back the slash that split removed, so pos stays aligned with the text.
			String subStr = "/" + fullContent[i];
			
			// The first entry that is a prefix wins, so a longer entry must come before any
			// shorter one it starts with. Index j also picks the drawable, so the text array and
			// the drawables must share the same order.
			for (int j = 0; j < emoticonText.length; j++) {
				String tempStr = emoticonText[j];
				if (subStr.startsWith(tempStr)) {
					flag = true;
					
					float density = context.getResources().getDisplayMetrics().density;
					// Images are 24 dp square, rounded to pixels.
					int size = (int) (24 * density + 0.5f);
					
					int drawableId = EmoticonDrawables.getDrawable(context, j);
					cutContent.setSpan(new GifSpan(context, drawableId, directionView, size, size),
							subStrPos, subStrPos + tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					subStrPos += tempStr.length();
					
					// Text after the match, up to the next slash, is colored; for example,
					// "/abxyz" matching "/ab" leaves "xyz" colored.
					if (tempStr.length() < subStr.length()) {
						cutContent.setSpan(new ForegroundColorSpan(bgColor), subStrPos, pos + subStr.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					break;
				}
			}
			
			if (!flag) {
				cutContent.setSpan(new ForegroundColorSpan(bgColor), pos, pos + subStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			pos += subStr.length();
		}
	}
	
}
