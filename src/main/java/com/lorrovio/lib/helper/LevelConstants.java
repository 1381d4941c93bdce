package com.lorrovio.lib.helper;

/**
 * Level bounds of the profile screens' level icons. Below a bound each level shows its own icon
 * from LevelUtil; at or above it the screen shows the top icon instead.
 */
public final class LevelConstants {

    private LevelConstants() {
    }

    public enum LevelType {
        /** User (spending) level from which the highest level icon, number 39, is shown. */
        USER_LEVEL(39),
        /** Star (wealth) level from which the layout's own top badge stays: the 31st and last. */
        STAR_LEVEL(31);

        private final int value;

        LevelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
