/*
 * A moderator dialog for one chat user with four choices: mute for 5, 60 or 720 minutes, or
 * unmute. A click sends the matching request with the session token and the current room id, then
 * dismisses right away. When the request succeeds, the callback opens a MessageDialog naming the
 * user and the result, with the name line colored; a failure shows nothing.
 */
package com.lorrovio.lib.widget.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.api.MuteApi;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

public final class MuteDialog extends BaseDialog implements View.OnClickListener {
	private ChatUserInfo user;

	private final class MuteCallback extends
			ResultCallback<BaseResult> {
		/**
		 * Minutes sent with the request; 0 marks an unmute and picks the unmute result text.
		 */
		private int duration;

		public MuteCallback(int duration) {
			this.duration = duration;
		}

		@Override
		public final void onSuccess(BaseResult result) {
			String title = MuteDialog.this.getContext().getString(
					AppResources.string.mute_result_title)
					+ "\n";
			String name = user.getName() + "\n";
			String message = title + name;

			// Any positive value other than 5 or 60 falls through to the 720-minute text.
			if (this.duration > 0) {
				if (this.duration == 5) {
					message += MuteDialog.this.getContext().getString(
							AppResources.string.mute_5_min_result);
				} else if (this.duration == 60) {
					message += MuteDialog.this.getContext().getString(
							AppResources.string.mute_60_min_result);
				} else {
					message += MuteDialog.this.getContext().getString(
							AppResources.string.mute_720_min_result);
				}
			} else {
				message += MuteDialog.this.getContext().getString(
						AppResources.string.unmute_result);
			}

			// highlight the user name line
			SpannableString spannable = new SpannableString(message);
			// The span covers the name with its trailing newline: with a 4-character title plus
			// newline (5) and name "Bob\n" (4), it colors indices 5 to 9.
			spannable.setSpan(new ForegroundColorSpan(0xFF0099CC), title.length(),
					title.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// This dialog has already been dismissed by then, so the result dialog is built from
			// its context alone.
			new MessageDialog(MuteDialog.this.getContext(), spannable)
					.show();
		}

		@Override
		public final void onFailure(BaseResult result) {
		}
	}

	public MuteDialog(Context context, ChatUserInfo user) {
		super(context, AppResources.layout.dialog_mute);

		View mute5 = this.findViewById(AppResources.id.mute_5_min);
		mute5.setOnClickListener(this);

		View mute60 = this.findViewById(AppResources.id.mute_60_min);
		mute60.setOnClickListener(this);

		View mute720 = this.findViewById(AppResources.id.mute_720_min);
		mute720.setOnClickListener(this);

		View unmute = this.findViewById(AppResources.id.unmute);
		unmute.setOnClickListener(this);

		this.user = user;
	}

	@Override
	public final void onClick(View view) {
		// Token and room id are read at click time, not when the dialog was built.
		String token = UserSession.getAccessToken();
		long roomGid = RoomState.getRoomId();
		int id = view.getId();

		if (id == AppResources.id.mute_5_min) {
			MuteApi.muteUser(token, this.user.getId(), roomGid, 5).execute(new MuteCallback(5));
		} else if (id == AppResources.id.mute_60_min) {
			MuteApi.muteUser(token, this.user.getId(), roomGid, 60).execute(new MuteCallback(60));
		} else if (id == AppResources.id.mute_720_min) {
			MuteApi.muteUser(token, this.user.getId(), roomGid, 720).execute(new MuteCallback(720));
		} else if (id == AppResources.id.unmute) {
			// Unmute goes through a RequestBuilder on the manage/recover path with token, room id
			// and user id as positional values, plus a qd parameter taken from the shared request
			// params' f entry.
			long guestId = this.user.getId();

			RequestBuilder<BaseResult> request = new RequestBuilder<BaseResult>(
					BaseResult.class, 
					ApiConfig.getBaseUrl(), 
					"manage/recover").add(token).add(roomGid).add(guestId)
					.add("qd", AppEnvironment.RequestParams.getParams().get("f"));

			MuteCallback callback = new MuteCallback(0);
			request.execute(callback);
		}

		// Dismisses right after the request starts, so the callback always runs after this dialog
		// is closed.
		this.dismiss();
	}
}
