/*
 * The event module's EventApi client, rebuilt whenever the backend URL setting changes.
 */
package com.talvalor.event.api

import uni.UNI5D503AD.BackendClient

object RetrofitClient : BackendClient<EventApi>(EventApi::class.java)
