package com.obrito.plugin;

/**
 * Callback contract handing one StatementInfo.StatementDetail to its implementer.
 */
public interface OnResultListener {
    void onResult(StatementInfo.StatementDetail statementDetail);
}
