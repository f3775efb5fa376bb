/*
 * Supplies a bottom-sheet menu with two entries, user id lookup and password reset, whose labels
 * are read from the SDK configuration's login content.
 */
package com.obrito.plugin

import androidx.lifecycle.viewmodel.CreationExtras

internal class ForgotCredentialsMenuModel: SelectionBottomSheetFragment() {
    /**
     * Mirrors subtitle, which nothing here assigns, so the title stays empty.
     */
    override fun getTitle(): String = subtitle ?: ""

    override fun getScreenName(): String = alertTitle

    override fun getItems(): List<BottomMenuView.MenuItem2> {
        // Labels are read from the SypiSdk singleton each time the items are requested.
        val sdkConfiguration = SypiSdk.getInstance().getConfigManager()

        return listOf(
            BottomMenuView.MenuItem2(
                R.id.bottomMenuLookupUserid,
                sdkConfiguration.getContent("login", "userIdLookupButton").value
            ),
            BottomMenuView.MenuItem2(
                R.id.bottomMenuPasswordReset,
                sdkConfiguration.getContent("login", "resetPasswordButton").value
            )
        )
    }

    /**
     * Returns CreationExtras.Empty in place of the fragment's default extras, so view models built
     * with them get no arguments or saved state.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    private var subtitle: String? = null
    private val alertTitle: String = "forgot user id or password alert"
}
