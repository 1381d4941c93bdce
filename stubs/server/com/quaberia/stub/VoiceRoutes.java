package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import java.util.List;
import java.util.Map;

/**
 * Voice messages of the live room: the clip a viewer holds the talk button for (AudioUploader)
 * is kept and the room hears of it as a chat line carrying the clip.
 */
final class VoiceRoutes {

    /** The shortest clip the room takes, as the app's talk button drops shorter ones (ms). */
    private static final int MIN_DURATION = 1000;

    private VoiceRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        // POST room/voice/{token}/{roomId}?duration={ms}, the clip as the raw body: kept under a
        // name of its own, then pushed to the whole room as a "chat" line with "voice" {url, duration}.
        server.route("room/voice", (seg, p) -> voice(store, seg, p));
        // GET voice/{name}: an uploaded clip's bytes.
        server.route("voice", (seg, p) -> {
            byte[] clip = store.voices.get(first(seg));
            return clip != null ? clip : error(404, "no such clip");
        });
    }

    private static Object voice(Store store, List<String> seg, Map<String, String> p) {
        Store.User user = store.userByToken(first(seg));
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        Store.Room room = seg.size() > 1 ? store.rooms.get((long) num(seg.get(1), 0)) : null;
        if (room == null) {
            return error(30404, "no such room");
        }
        Long mutedUntil = room.mutedUntil.get(user.id);
        if (mutedUntil != null && mutedUntil > System.currentTimeMillis()) {
            return error(30403, "muted in this room");
        }
        int duration = num(p.get("duration"), 0);
        if (duration < MIN_DURATION) {
            return error(30400, "voice too short");
        }
        String name = "voice" + (store.voices.size() + 1) + ".aac";
        store.voices.put(name, ApiServer.body());
        Map<String, Object> voice = map("url", store.baseUrl + "voice/" + name, "duration", duration);
        store.push(room.id, "chat", map("from", RoomServer.user(user),
                "content", "[语音] " + (duration + 500) / 1000 + "秒", "room_id", room.id, "voice", voice));
        return ok(voice);
    }
}
