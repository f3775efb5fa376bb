package com.obrito.plugin

import androidx.lifecycle.viewmodel.CreationExtras

internal class ForgotCredentialsMenuModel: SelectionBottomSheetFragment() {
    /**
     * Mirrors subtitle, which nothing here assigns, so it stays null.
     */
    override val title: String?
        get() = subtitle

    override val screenName: String
        get() = alertTitle

    override val items: List<BottomMenuView.MenuItem2>
        get() {
            val sdkConfiguration = getController().getConfigManager()

            return listOf(
                BottomMenuView.MenuItem2(
                    R.id.bottomMenuLookupUserid,
                    sdkConfiguration.getContent("login", "userIdLookupButton").text()
                ),
                BottomMenuView.MenuItem2(
                    R.id.bottomMenuPasswordReset,
                    sdkConfiguration.getContent("login", "resetPasswordButton").text()
                )
            )
        }

    /**
     * Supplies empty extras instead of the defaults derived from the fragment.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    private var subtitle: String? = null
    private val alertTitle: String = "forgot user id or password alert"
}
