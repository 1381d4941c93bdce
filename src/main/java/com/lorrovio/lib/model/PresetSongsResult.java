package com.lorrovio.lib.model;

/** The songs a star offers to sing (names only). */
public class PresetSongsResult extends BaseListResult<String> {
}
