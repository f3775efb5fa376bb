package com.facebook.login

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/**
 * `LoginResult` - A class for reflecting information about a completed login attempt.
 *
 * @property accessToken The access token retrieved.
 * @property authenticationToken The AuthenticationToken retrieved.
 * @property recentlyGrantedPermissions The set of permissions granted in the login attempt.
 * @property recentlyDeniedPermissions The set of permissions denied in the login attempt.
 */
data class LoginResult @JvmOverloads constructor(
    val accessToken: AccessToken,
    val authenticationToken: AuthenticationToken? = null,
    val recentlyGrantedPermissions: Set<String>,
    val recentlyDeniedPermissions: Set<String>
)
