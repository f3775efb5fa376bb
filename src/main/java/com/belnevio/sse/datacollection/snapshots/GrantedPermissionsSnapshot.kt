package com.belnevio.sse.datacollection.snapshots

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.GrantedPermissionsModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.PermissionModel

/** The permissions the app asks for, each with whether it is granted. */
internal object GrantedPermissionsSnapshot : ISnapshot {
    override fun getSnapshotType(): Snapshots = Snapshots.GRANTED_PERMISSIONS

    override fun capture(): ModelListWrapper<GrantedPermissionsModel> {
        val context = MMECore.instance.appContext
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        val permissions = info.requestedPermissions.orEmpty().mapIndexed { i, permission ->
            val flags = info.requestedPermissionsFlags?.getOrNull(i) ?: 0
            PermissionModel(permission, flags and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0)
        }
        return ModelListWrapper(listOf(GrantedPermissionsModel(Build.VERSION.SDK_INT, permissions)))
    }
}
