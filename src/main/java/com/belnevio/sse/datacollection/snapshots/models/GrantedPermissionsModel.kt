/*
 * Pairs an OS API level with a permission list that defaults to empty; Gson maps both to
 * snake_case keys.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

data class GrantedPermissionsModel(
    @SerializedName("os_api_level")val apiLevel: Int,
    @SerializedName("permissions_list")val permissionList: List<PermissionModel> = emptyList()
) : IDataModel {
    /**
     * Returns this same instance, unchanged.
     */
    override fun cast(): IDataModel = this
}
