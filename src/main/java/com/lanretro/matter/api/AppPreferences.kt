/*
 * The matter module's login store; values read as logged out until init.
 */
package com.lanretro.matter.api

import uni.UNI5D503AD.LoginPreferences

object AppPreferences : LoginPreferences()
