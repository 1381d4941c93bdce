package com.lorrovio.lib.config;

/**
 * Playback modes of the live room.
 */
public final class Mode {

    private Mode() {
    }

    /**
     * What the room stream plays; getValue() is the label of the "key_switch_audio_video"
     * analytics event.
     */
    public enum StreamType {
        AUDIO("音频"),
        VIDEO("视频");

        private final String value;

        StreamType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
