/*
 * Stand-in for the Umeng feedback SDK's conversation (Conversation, class "a" of package
 * com.umeng.fb.a in the obfuscated SDK, seen by the app as a_2). The conversation is kept in
 * memory and synced with the feedback server, here the stub API server's path feedback/sync under
 * the setting "api.base" (default http://127.0.0.1:8080/): a sync sends the user's new messages
 * and brings the team's replies.
 */
package com.umeng.fb.a;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A feedback conversation: the user's messages and the team's replies, oldest first.
 */
public class a_2 {

    /**
     * Told what a sync brought, on the main thread: {@link #a(List)} the team's new replies,
     * {@link #b(List)} the user's messages that were sent by it.
     */
    public interface c {
        void a(List<b> devReplies);

        void b(List<com.umeng.fb.a.c> userReplies);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** The conversation's id on the feedback server. */
    private final String mId = UUID.randomUUID().toString();

    /** Messages already synced, oldest first. */
    private final List<com.umeng.fb.a.c> mReplies = new ArrayList<com.umeng.fb.a.c>();

    /** The user's messages written and not yet sent. */
    private final List<com.umeng.fb.a.c> mPending = new ArrayList<com.umeng.fb.a.c>();

    /** How many team replies this conversation holds. */
    private int mDevReplyCount;

    /** Adds a message from the user; the next sync sends it. */
    public synchronized void a(String content) {
        mPending.add(new com.umeng.fb.a.c(content, new Date()));
    }

    /**
     * Syncs the conversation in the background and tells {@code listener} the outcome on the main
     * thread: first the team replies that came in, then the user's messages sent. When the server
     * cannot be reached both lists are empty and the messages wait for the next sync.
     */
    public void a(final c listener) {
        final List<com.umeng.fb.a.c> sending;
        final int received;
        synchronized (this) {
            sending = new ArrayList<com.umeng.fb.a.c>(mPending);
            mPending.clear();
            received = mDevReplyCount;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<b> replies = post(sending, received);
                final List<b> got = replies == null ? new ArrayList<b>() : replies;
                final List<com.umeng.fb.a.c> sent = replies == null ? new ArrayList<com.umeng.fb.a.c>() : sending;
                synchronized (a_2.this) {
                    if (replies == null) {
                        mPending.addAll(0, sending);
                    } else {
                        mReplies.addAll(got);
                        mReplies.addAll(sent);
                        mDevReplyCount += got.size();
                    }
                }
                if (listener != null) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(got);
                            listener.b(sent);
                        }
                    });
                }
            }
        }, "feedback-sync").start();
    }

    /** Posts the messages and returns the team's new replies, or null when the sync failed. */
    private List<b> post(List<com.umeng.fb.a.c> sending, int received) {
        try {
            JSONArray array = new JSONArray();
            for (com.umeng.fb.a.c reply : sending) {
                array.put(new JSONObject().put("content", reply.b()).put("created", reply.c().getTime()));
            }
            String body = "conversation_id=" + URLEncoder.encode(mId, "UTF-8")
                    + "&received=" + received
                    + "&replies=" + URLEncoder.encode(array.toString(), "UTF-8");
            String base = System.getProperty("api.base", "http://127.0.0.1:8080/");
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    (base.endsWith("/") ? base : base + "/") + "feedback/sync").openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray devReplies = json.getJSONObject("data").getJSONArray("dev_replies");
            List<b> replies = new ArrayList<b>();
            for (int i = 0; i < devReplies.length(); i++) {
                JSONObject reply = devReplies.getJSONObject(i);
                replies.add(new b(reply.getString("content"), new Date(reply.getLong("created"))));
            }
            return replies;
        } catch (Exception e) {
            return null;
        }
    }

    /** The synced messages, oldest first (a copy). */
    public synchronized List<com.umeng.fb.a.c> a() {
        return new ArrayList<com.umeng.fb.a.c>(mReplies);
    }
}
