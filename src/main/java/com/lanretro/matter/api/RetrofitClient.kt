/*
 * The matter module's MatterApi client, rebuilt whenever the backend URL setting changes.
 */
package com.lanretro.matter.api

import uni.UNI5D503AD.BackendClient

object RetrofitClient : BackendClient<MatterApi>(MatterApi::class.java)
