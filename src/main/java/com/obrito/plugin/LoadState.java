package com.obrito.plugin;

/**
 * Progress of an asynchronous load.
 */
public enum LoadState {
    //region Enum

    NOT_STARTED,
    LOADING,
    LOAD_FAILED,
    LOAD_SUCCEED

    //endregion

}
