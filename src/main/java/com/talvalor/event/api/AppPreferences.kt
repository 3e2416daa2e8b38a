/*
 * The event module's login store; values read as logged out until init.
 */
package com.talvalor.event.api

import uni.UNI5D503AD.LoginPreferences

object AppPreferences : LoginPreferences()
