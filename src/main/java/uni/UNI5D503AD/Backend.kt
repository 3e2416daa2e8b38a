package uni.UNI5D503AD

/**
 * The backend's base URL, one setting for the whole app. The system property "backend.url"
 * overrides the default, which is where the backend stand-in listens.
 */
object Backend {
    const val DEFAULT_URL = "http://127.0.0.1:8080/"

    val baseUrl: String
        get() = System.getProperty("backend.url") ?: DEFAULT_URL
}
