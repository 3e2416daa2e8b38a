/*
 * The drink module's DrinkApi client, rebuilt whenever the backend URL setting changes.
 */
package com.talvalor.drink.api

import uni.UNI5D503AD.BackendClient

object RetrofitClient : BackendClient<DrinkApi>(DrinkApi::class.java)
