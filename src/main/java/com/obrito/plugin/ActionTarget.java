/*
 * Callback interface that receives a RewardsAction result through onResult.
 */
package com.obrito.plugin;

public interface ActionTarget {

    void onResult(RewardsAction action);
}
