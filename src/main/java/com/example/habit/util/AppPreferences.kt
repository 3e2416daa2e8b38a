/*
 * The habit module's login store; values read as logged out until init.
 */
package com.example.habit.util

import uni.UNI5D503AD.LoginPreferences

object AppPreferences : LoginPreferences()
