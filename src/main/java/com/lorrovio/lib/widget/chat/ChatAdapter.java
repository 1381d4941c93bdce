/*
 * Renders chat list rows: each row is one inflated layout holding a single TextView, and the item
 * at the row's position is matched by its runtime type to a message formatter whose getContent()
 * supplies the styled text. The message list is held by reference and supplied through
 * setMessages, so whoever owns the list changes it and must then call notifyDataSetChanged, while
 * getCount reads its size live. The showSender flag reaches only the formatter for received
 * messages, and the enter-room formatter also gets this adapter itself.
 */
package com.lorrovio.lib.widget.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.model.GodOfWealth;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.SlotWinResult;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.lib.widget.chat.message.ActionHintMessage;
import com.lorrovio.lib.widget.chat.message.AwardMessage;
import com.lorrovio.lib.widget.chat.message.EnterRoomMessage;
import com.lorrovio.lib.widget.chat.message.FeatherMessage;
import com.lorrovio.lib.widget.chat.message.FortuneMessageText;
import com.lorrovio.lib.widget.chat.message.PuzzleWinMessage;
import com.lorrovio.lib.widget.chat.message.ReceiveMessageText;
import com.lorrovio.lib.widget.chat.message.SendGiftMessageText;
import com.lorrovio.lib.widget.chat.message.ShutUpMessageText;
import com.lorrovio.lib.widget.chat.message.SlotWinMessageText;
import com.lorrovio.lib.widget.chat.message.SongAgreeMessageText;
import com.lorrovio.lib.widget.chat.message.SongRefuseMessageText;
import com.lorrovio.lib.widget.chat.message.SystemNoticeMessageText;
import com.lorrovio.lib.widget.chat.message.TreasureNotifyMessageText;
import com.lorrovio.lib.widget.chat.message.TreasureRoomMessageText;
import com.lorrovio.lib.widget.chat.message.VipNoticeMessage;

import java.util.List;

public final class ChatAdapter extends ItemAdapter {
	private Context context;
	/**
	 * Shared list, not copied. When it is null getCount returns 0, which is what keeps getView,
	 * with no null check of its own, from being asked for a row.
	 */
	private List<Object> messages;
	private boolean showSender;

	public ChatAdapter(Context context) {
		this.context = context;
	}

	public final void setMessages(List<Object> messages) {
		this.messages = messages;
	}

	public final void setShowSender(boolean showSender) {
		this.showSender = showSender;
	}

	@Override
	public final int getCount() {
		return this.messages != null ? this.messages.size() : 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one; otherwise it inflates chat_item with no
		// parent, so the row gets no layout params from the list at inflate time.
		if (convertView == null) {
			convertView = View.inflate(this.context,
					AppResources.layout.chat_item, null);
		}

		TextView lineTextView = (TextView) convertView
				.findViewById(AppResources.id.chat_line_text);

		// Stays null when the item matches none of the types below; setText is then skipped, so a
		// reused row keeps the text it showed before.
		SpannableStringBuilder lineMessage = null;
		Object object = this.messages.get(position);

		// The checks run in order and the first match wins, so a listed type that extends another
		// listed type must stay above it. Most formatters take the row's TextView; the song and
		// award ones take the Context instead, and plain Strings at the end become action hints.
		if (object instanceof Message.EnterRoomModel) {
			lineMessage = new EnterRoomMessage((Message.EnterRoomModel) object, lineTextView, this).getContent();
		} else if (object instanceof Message.ShutUpModel) {
			lineMessage = new ShutUpMessageText((Message.ShutUpModel) object, lineTextView).getContent();
		} else if (object instanceof Message.SongAgreeModel) {
			lineMessage = new SongAgreeMessageText(context, (Message.SongAgreeModel) object).getContent();
		} else if (object instanceof Message.SongRefuseModel) {
			lineMessage = new SongRefuseMessageText(context, (Message.SongRefuseModel) object).getContent();
		} else if (object instanceof Message.SystemNoticeModel) {
			lineMessage = new SystemNoticeMessageText((Message.SystemNoticeModel) object, lineTextView).getContent();
		} else if (object instanceof Message.PuzzleWinModel) {
			lineMessage = new PuzzleWinMessage((Message.PuzzleWinModel) object, lineTextView).getContent();
		} else if (object instanceof Message.FortuneModel) {
			lineMessage = new FortuneMessageText((Message.FortuneModel) object, lineTextView).getContent();
		} else if (object instanceof Message.SendGiftModel) {
			lineMessage = new SendGiftMessageText((Message.SendGiftModel) object, lineTextView).getContent();
		} else if (object instanceof Message.ReceiveModel) {
			// Received messages are the only type that sees the flag set through setShowSender.
			lineMessage = new ReceiveMessageText((Message.ReceiveModel) object, lineTextView, showSender).getContent();
		} else if (object instanceof ChatItem) {
			lineMessage = new VipNoticeMessage((ChatItem) object, lineTextView).getContent();
		} else if (object instanceof GodOfWealth.AwardUser) {
			lineMessage = new AwardMessage(context, (GodOfWealth.AwardUser) object).getContent();
		} else if (object instanceof SlotWinResult.Data) {
			lineMessage = new SlotWinMessageText((SlotWinResult.Data) object, lineTextView).getContent();
		} else if (object instanceof Message.SendFeatherModel) {
			lineMessage = new FeatherMessage((Message.SendFeatherModel) object, lineTextView).getContent();
		} else if (object instanceof Message.TreasureNotifyModel) {
			lineMessage = new TreasureNotifyMessageText((Message.TreasureNotifyModel) object, lineTextView).getContent();
		} else if (object instanceof Message.TreasureRoomModel.Data) {
			lineMessage = new TreasureRoomMessageText((Message.TreasureRoomModel.Data) object, lineTextView).getContent();
		} else if (object instanceof String) {
			lineMessage = new ActionHintMessage((String) object, lineTextView).getContent();
		}

		// BufferType.SPANNABLE keeps the formatter's spans, and LinkMovementMethod makes any
		// clickable spans in the line respond to taps.
		if (lineMessage != null) {
			try {
				lineTextView.setText(lineMessage, TextView.BufferType.SPANNABLE);
				lineTextView.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				com.umeng.a.c.a(context, "key_chatwindow_error_string\n" + lineMessage.toString());
			}
		}

		return convertView;
	}
}
