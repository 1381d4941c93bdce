/*
 * Caches localized UI label strings in static fields so any code can read them through static
 * getters without a Context. Building an instance loads all nineteen strings from resources;
 * before the first construction every getter returns null, and a later construction overwrites
 * them all. The last two strings come from the library's R class rather than AppResources.
 */
package com.lorrovio.lib.widget.label;

import android.content.Context;

import com.lorrovio.lib.AppResources;

public final class Labels {
	/**
	 * Being protected and static, the fields can also be read or replaced directly by code in the
	 * same package, bypassing the constructor.
	 */
	protected static String title;
	protected static String confirm;
	protected static String cancel;
	protected static String ok;
	protected static String close;
	protected static String tip;
	protected static String from;
	protected static String send;
	protected static String reply;
	protected static String retry;
	protected static String notice;
	protected static String loading;
	protected static String empty;
	protected static String error;
	protected static String done;
	protected static String login;
	protected static String more;
	protected static String chatLogin;
	protected static String targetLogin;

	/**
	 * The instance itself holds nothing; only the static side effect matters, so making one is
	 * what fills the getters. Each construction reads resources again, so a changed locale shows
	 * up once another instance is made.
	 */
	public Labels(Context context) {
		title = context.getString(AppResources.string.label_title);
		confirm = context.getString(AppResources.string.label_confirm);
		cancel = context.getString(AppResources.string.label_cancel);
		ok = context.getString(AppResources.string.label_ok);
		close = context.getString(AppResources.string.label_close);
		from = context.getString(AppResources.string.label_from);
		send = context.getString(AppResources.string.label_send);
		reply = context.getString(AppResources.string.label_reply);
		tip = context.getString(AppResources.string.label_tip);
		retry = context.getString(AppResources.string.label_retry);
		notice = context.getString(AppResources.string.label_notice);
		loading = context.getString(AppResources.string.label_loading);
		empty = context.getString(AppResources.string.label_empty);
		error = context.getString(AppResources.string.label_error);
		done = context.getString(AppResources.string.label_done);
		login = context.getString(AppResources.string.label_login);
		more = context.getString(AppResources.string.label_more);
		// These two read R.string directly instead of going through AppResources as the lines
		// above do.
		chatLogin = context.getString(com.lorrovio.lib.R.string.label_chat_login);
		targetLogin = context.getString(com.lorrovio.lib.R.string.label_target_login);
	}

	public static String getTitle() {
		return title;
	}

	public static String getConfirm() {
		return confirm;
	}

	public static String getCancel() {
		return cancel;
	}

	public static String getOk() {
		return ok;
	}

	public static String getClose() {
		return close;
	}

	public static String getTip() {
		return tip;
	}

	public static String getFrom() {
		return from;
	}

	public static String getSend() {
		return send;
	}

	public static String getReply() {
		return reply;
	}

	public static String getRetry() {
		return retry;
	}

	public static String getNotice() {
		return notice;
	}

	public static String getLoading() {
		return loading;
	}

	public static String getEmpty() {
		return empty;
	}

	public static String getError() {
		return error;
	}

	public static String getDone() {
		return done;
	}

	public static String getLogin() {
		return login;
	}

	public static String getMore() {
		return more;
	}

	/**
	 * Text of the login prompt shown when a guest tries to chat.
	 */
	public static String getChatLoginButton() {
		return chatLogin;
	}

	/**
	 * Text of the login prompt shown when a guest tries to pick a chat target.
	 */
	public static String getTargetLoginButton() {
		return targetLogin;
	}
}
