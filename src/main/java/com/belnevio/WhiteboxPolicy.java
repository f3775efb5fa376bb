package com.belnevio;

/** A condition a white-box item is kept under: the item can't be reached while it fails. */
public enum WhiteboxPolicy {
    /** The device must not be rooted. */
    ROOT,
    /** The app must not run on an emulator. */
    EMULATOR
}
