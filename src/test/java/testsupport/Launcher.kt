package testsupport

import android.app.Application
import android.content.Intent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import backend.BackendServer
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowLooper
import uni.UNI5D503AD.Backend

/**
 * The hosts' part under Robolectric: the backend stand-in, the login the uni-app page saves, and
 * the launcher, which places widgets, binds their list services, lays out the rows and delivers
 * taps by sending the PendingIntents the views carry.
 */
object Launcher {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val manager: AppWidgetManager get() = AppWidgetManager.getInstance(app)
    private const val RUNNING = "backend.stand-in"

    /**
     * Starts the backend stand-in on [json] (the shipped example file by default) where the app's
     * base-URL setting points (the build sets it to a free port for the whole run).
     */
    fun backend(json: String = File("stubs/backend/data.json").readText()): BackendServer {
        backendDown()
        val server = BackendServer(json).start(URI(Backend.baseUrl).port)
        // Kept JVM-wide: a test class in another Robolectric sandbox stops it before starting its own.
        System.getProperties()[RUNNING] = Runnable { server.stop() }
        return server
    }

    /** The backend is down: nothing listens at the app's base URL. */
    fun backendDown() {
        (System.getProperties().remove(RUNNING) as? Runnable)?.run()
    }

    /** A slow network: the backend takes each call and answers none until closed. */
    fun silentBackend(): ServerSocket {
        backendDown()
        return ServerSocket(URI(Backend.baseUrl).port, 50, InetAddress.getByName("127.0.0.1"))
    }

    /** A slow network: the backend answers its next call with [body] only after [millis]. */
    fun slowBackend(body: ByteArray, millis: Long): Thread {
        val socket = silentBackend()
        return thread {
            socket.use { it.accept().use { call ->
                val request = call.getInputStream().bufferedReader()
                while (!request.readLine().isNullOrEmpty()) Unit
                Thread.sleep(millis)
                call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray() + body)
            } }
        }
    }

    fun login(userId: Int = 1, token: String = "demo-token") {
        app.getSharedPreferences("AppPrefs", 0).edit().putString("user_token", token).putInt("user_id", userId).commit()
    }

    fun logout() {
        app.getSharedPreferences("AppPrefs", 0).edit().remove("user_token").remove("user_id").commit()
    }

    /** The uni-app runtime's part: attaches the page's instance to a native module before JS calls it. */
    fun <T : UniModule> uni(module: T): T = module.apply { mUniSDKInstance = UniModule.UniSDKInstance(app) }

    /** A page's JS callback: keeps what the module answers. */
    class Answers : UniJSCallback {
        val all = mutableListOf<Any?>()
        override fun invoke(data: Any?) {
            all += data
        }
    }

    /**
     * Whether the manifest's [type] receiver kept its last broadcast open past onReceive (goAsync),
     * so the process stays alive for its work, and has finished it since.
     */
    fun wentAsyncAndFinished(type: Class<out BroadcastReceiver>): Boolean {
        val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.first { type.isInstance(it) }
        val result = shadowOf(receiver).originalPendingResult
        return shadowOf(receiver).wentAsync() && Shadow.extract<ShadowBroadcastPendingResult>(result).future.isDone
    }

    /** Places a widget: the provider's onUpdate runs and its views are applied. */
    fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int =
        shadowOf(manager).createWidget(provider, layout).also { settle() }

    /** The widget as drawn now, laid out at a launcher cell's size. */
    fun view(widgetId: Int): View = shadowOf(manager).getViewFor(widgetId).also { layOut(it) }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /**
     * Binds the list's RemoteViewsService with the intent the widget set, asks its factory for the
     * rows and shows them in the list, as a launcher's RemoteViewsAdapter does.
     */
    @Suppress("UNCHECKED_CAST")
    fun rows(widgetId: Int, listId: Int): List<View> {
        val root = view(widgetId)
        val list = root.findViewById<AbsListView>(listId)
        val intent = adapterIntent(widgetId, listId)
        val service = Robolectric.setupService(Class.forName(intent.component!!.className) as Class<RemoteViewsService>)
        val factory = service.onGetViewFactory(intent)
        // As in a launcher, the factory runs on a thread of its own while the main thread goes on.
        val thread = Executors.newSingleThreadExecutor()
        val remoteRows = thread.submit(Callable {
            factory.onCreate()
            factory.onDataSetChanged()
            (0 until factory.count).map { factory.getViewAt(it) }
        })
        thread.shutdown()
        while (!remoteRows.isDone) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        val rows = remoteRows.get().map {
            it.apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, list)
        }
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) = rows[position]
        }
        layOut(root)
        return rows
    }

    /** The intent of the widget's last setRemoteAdapter on [listId]. */
    private fun adapterIntent(widgetId: Int, listId: Int): Intent {
        fun field(owner: Any, cls: Class<*>, name: String) =
            cls.getDeclaredField(name).apply { isAccessible = true }.get(owner)
        val infos = field(shadowOf(manager), ShadowAppWidgetManager::class.java, "widgetInfos") as Map<*, *>
        val info = infos[widgetId]!!
        val views = field(info, info.javaClass, "lastRemoteViews") as RemoteViews
        val actions = field(views, RemoteViews::class.java, "mActions") as List<*>
        val action = actions.last {
            it!!.javaClass.simpleName == "SetRemoteViewsAdapterIntent" && field(it, it.javaClass.superclass, "mViewId") == listId
        }!!
        return field(action, action.javaClass, "mIntent") as Intent
    }

    /** A tap: the view's click sends its PendingIntent (a row's fill-in merged into the list's template). */
    fun tap(view: View) {
        // A row whose root carries the fill-in is clicked through its list, as a launcher does.
        val list = view.parent as? AdapterView<*>
        val clicked = view.performClick() || list?.performItemClick(view, list.getPositionForView(view), 0) == true
        check(clicked) { "the view has no click action" }
        settle()
    }

    /** Lets the app's background work and the main looper's posts run until nothing is left to do. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        var quiet = 0 // work hands over between threads: quiet only after three looks in a row
        do {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
            quiet = if (busy()) 0 else quiet + 1
        } while (System.currentTimeMillis() < end && quiet < 3)
        ShadowLooper.idleMainLooper()
    }

    private fun busy(): Boolean = !shadowOf(android.os.Looper.getMainLooper()).isIdle ||
        Thread.getAllStackTraces().keys.any {
            (it.name.startsWith("DefaultDispatcher-worker") || it.name.startsWith("OkHttp")) &&
                (it.state == Thread.State.RUNNABLE || it.state == Thread.State.BLOCKED)
        }

    private fun layOut(root: View) {
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        root.measure(spec(1080), spec(1200))
        root.layout(0, 0, 1080, 1200)
    }
}
