/*
 * Declares an Activity that has no members of its own.
 */
package com.belnevio

import android.app.Activity

public class MeshDiscoveryHelperActivity : Activity()
