package com.belnevio.sse.core.storage

/**
 * The three encrypted boxes of the secure storage: each is its own preferences file ([uuid]),
 * kept at [index] in the storage's list and encrypted under its own key ([key]).
 */
enum class ColorBoxes(val uuid: String, val index: Int, val key: String) {
    COLORBOX_WHITE("6ab83313-f132-4dbc-a027-99271263bb3a", 0, "COLORBOX_WHITE_KEY"),
    COLORBOX_GREY("daafad01-27f5-4a76-8cd3-b497d4cfb28e", 1, "COLORBOX_GREY_KEY"),
    COLORBOX_BLACK("bec58756-2b67-4da7-9d86-c37a5367ce5a", 2, "COLORBOX_BLACK_KEY")
}
