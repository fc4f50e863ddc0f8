// Backend replacement (test scope, not part of the app): a small HTTP server on 127.0.0.1 that
// serves every ApiService path (api/<method>, {code, msg, params} answers), keeps its state in
// memory seeded from stubs/backend/seed.json, and also serves the object-storage uploads, the
// placeholder images under /static, the news pages and the app download. The SMS gateway is a
// stand-in that prints each code to this server's log.
// Run: mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.FarmBackend -Dbackend.port=8080
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Clock
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class FarmBackend(private val seedFile: File = defaultSeed()) {

    /** A signed-in account: what register and login answer. */
    data class Session(val userId: String, val token: String)

    private class StoredObject(val bytes: ByteArray, val contentType: String)

    /** The server's time; tests may replace it to move past a day, an order expiry or an adoption cycle. */
    @Volatile
    var clock: Clock = Clock.systemDefaultZone()

    private val lock = Any()
    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private val lastSms = mutableMapOf<String, String>()
    private val objects = mutableMapOf<String, StoredObject>()
    private val ossKeys = mutableMapOf<String, OssKey>()
    private val images = mutableMapOf<String, ByteArray>()
    private lateinit var state: BackendState
    private lateinit var routes: Map<String, Route>
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        reset()
    }

    /** Starts listening on 127.0.0.1 ([port] 0 picks a free one); returns the base URL, ending in "/". */
    fun start(port: Int = 0): String {
        check(server == null) { "already started" }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "farm-backend").apply { isDaemon = true } }
        http.executor = executor
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return baseUrl()
    }

    fun baseUrl(): String = "http://127.0.0.1:${server?.address?.port ?: error("not started")}/"

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** Forgets everything done since the start: the state is seeded again from the data file. */
    fun reset() = synchronized(lock) {
        val seed = seedFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        state = BackendState(seed) { clock }
        routes = state.accountRoutes { mobile, type, code ->
            lastSms["$mobile#$type"] = code
            log("SMS gateway: to $mobile (type $type) code $code")
        } + state.homeRoutes() + state.storeRoutes() + state.meRoutes(ossKeys)
        lastSms.clear()
        objects.clear()
        ossKeys.clear()
    }

    /** The last SMS code sent to [phone] for [type] (1 register, 2 login, 3 login password, 4 pay password). */
    fun lastSmsCode(phone: String, type: Int): String? = synchronized(lock) { lastSms["$phone#$type"] }

    /** An account made directly in the server (as an operator would), signed in. */
    fun createUser(mobile: String, password: String? = null, payPassword: String? = null, balance: String = "0.00"): Session =
        synchronized(lock) {
            checkMobile(mobile)
            require(state.userByMobile(mobile) == null) { "$mobile is registered" }
            val user = state.newUser(mobile, null)
            user.password = password?.let { BackendState.hash(it) }
            user.payPassword = payPassword?.let { BackendState.hash(it) }
            user.balance = java.math.BigDecimal(balance).setScale(2)
            user.token = state.newToken()
            Session(user.id.toString(), user.token!!)
        }

    /** The operator publishes app version [version] (a forced update, as the seed's is_update says) until a reset. */
    fun publishVersion(version: Int) = synchronized(lock) {
        state.seed.getAsJsonObject("app_version").run { addProperty("version", version); addProperty("file", "farmer100k-$version.apk") }
    }

    /** The operator puts a product on the home page's hot lists or takes it off; false for an unknown product. */
    fun setHot(productId: Int, hot: Boolean): Boolean = synchronized(lock) {
        val product = state.products.firstOrNull { it.id == productId } ?: return false
        product.isHot = if (hot) 1 else 0
        true
    }

    /** The business cooperation forms received, each as "<mobile> <nickname> <autograph> <idea>". */
    fun businessForms(): List<String> = synchronized(lock) { state.businessForms.map { "${it.first.mobile} ${it.second}" } }

    /** The merchant ships a paid shop order; false when the order is not waiting for shipment. */
    fun shipOrder(orderId: String, logisticsNum: String = "SF" + System.nanoTime() % 1_000_000_000): Boolean = synchronized(lock) {
        val order = state.orders[orderId]
        if (order == null || order.kind != Kind.RETAIL || order.status != 1 || order.isPay != 1) return false
        order.status = 2
        order.sendAt = state.now().toInstant()
        order.logistics = "顺丰速运"
        order.logisticsNum = logisticsNum
        true
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val get = exchange.requestMethod == "GET" || exchange.requestMethod == "HEAD"
            when {
                path.startsWith("/api/") -> api(exchange, path.removePrefix("/api/"))
                exchange.requestMethod == "PUT" -> putObject(exchange, path)
                get && path.startsWith("/static/") -> send(exchange, 200, staticFile(path), contentType(path))
                get && path.startsWith("/news/") -> newsPage(exchange, path.removePrefix("/news/"))
                get && path.startsWith("/download/") ->
                    send(exchange, 200, "placeholder package ${path.substringAfterLast('/')}\n".toByteArray(), "application/vnd.android.package-archive")
                get && synchronized(lock) { objects.containsKey(path) } ->
                    synchronized(lock) { objects.getValue(path) }.let { send(exchange, 200, it.bytes, it.contentType) }
                else -> send(exchange, 404, "not found\n".toByteArray(), "text/plain")
            }
        } catch (e: Exception) {
            log("error on ${exchange.requestURI}: $e")
            runCatching { send(exchange, 500, "server error\n".toByteArray(), "text/plain") }
        } finally {
            exchange.close()
        }
    }

    private fun api(exchange: HttpExchange, method: String) {
        val fields = form(exchange.requestURI.rawQuery) + form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val (code, msg, params) = synchronized(lock) {
            val route = routes[method] ?: return send(exchange, 404, "no such api: $method\n".toByteArray(), "text/plain")
            try {
                state.sweep()
                Triple(200, "success", route(Req(fields)))
            } catch (f: Fail) {
                Triple(f.code, f.message, emptyList<Any>())
            }
        }
        log("${exchange.requestMethod} /api/$method -> $code $msg")
        // a new session also goes out as the bearer token, which the app's cookie interceptor keeps
        ((params as? Map<*, *>)?.get("token") as? String)?.let { exchange.responseHeaders.add("Authorization", "Bearer $it") }
        val answer = linkedMapOf("code" to code, "msg" to msg, "params" to params)
        send(exchange, 200, gson.toJson(answer).replace("{host}", host(exchange)).toByteArray(), "application/json; charset=utf-8")
    }

    /** An object upload as the OSS SDK makes it: PUT /<bucket>/<key> (path style, as for an IP endpoint) or PUT /<key>. */
    private fun putObject(exchange: HttpExchange, path: String) {
        val auth = exchange.requestHeaders.getFirst("Authorization") ?: ""
        val keyId = auth.removePrefix("OSS ").substringBefore(':')
        val token = exchange.requestHeaders.getFirst("x-oss-security-token")
        val allowed = synchronized(lock) {
            val key = ossKeys[keyId]
            key != null && key.expires.isAfter(state.now().toInstant()) && (token == null || token == key.token)
        }
        val body = exchange.requestBody.readBytes()
        if (!allowed || path.length < 2) {
            val error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code><Message>invalid credentials</Message></Error>"
            return send(exchange, 403, error.toByteArray(), "application/xml")
        }
        synchronized(lock) {
            objects[path] = StoredObject(body, exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream")
        }
        val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02X".format(it) }
        exchange.responseHeaders.add("ETag", "\"$md5\"")
        exchange.responseHeaders.add("x-oss-request-id", state.newToken())
        log("object stored: $path (${body.size} bytes)")
        send(exchange, 200, ByteArray(0), "application/octet-stream")
    }

    private fun newsPage(exchange: HttpExchange, id: String) {
        val item = synchronized(lock) { state.news.firstOrNull { it.s("id") == id } }
            ?: return send(exchange, 404, "not found\n".toByteArray(), "text/plain")
        val html = "<html><head><meta charset=\"utf-8\"><title>${item.s("title")}</title></head>" +
            "<body><h2>${item.s("title")}</h2><p>${item.s("time")}</p>${item.s("content")}</body></html>"
        send(exchange, 200, html.replace("{host}", host(exchange)).toByteArray(), "text/html; charset=utf-8")
    }

    /** A placeholder for every /static file: one solid colour per image path, a few bytes for media. */
    private fun staticFile(path: String): ByteArray = synchronized(lock) {
        images.getOrPut(path) {
            if (!(path.endsWith(".png") || path.endsWith(".jpg"))) return@getOrPut "placeholder $path\n".toByteArray()
            val image = BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = Color.getHSBColor((path.hashCode() and 0xffff) / 65535f, 0.45f, 0.85f)
            g.fillRect(0, 0, 120, 120)
            g.dispose()
            ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }

    private fun contentType(path: String) = when {
        path.endsWith(".png") || path.endsWith(".jpg") -> "image/png"
        path.endsWith(".mp4") -> "video/mp4"
        else -> "application/octet-stream"
    }

    private fun host(exchange: HttpExchange) =
        "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server?.address?.port}")

    private fun form(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, contentType: String) {
        exchange.responseHeaders.set("Content-Type", contentType)
        val head = exchange.requestMethod == "HEAD"
        exchange.sendResponseHeaders(status, if (body.isEmpty() || head) -1 else body.size.toLong())
        if (!head && body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    private fun log(message: String) = println("[backend] $message")

    companion object {
        const val DEFAULT_PORT = 8080

        /** stubs/backend/seed.json, found from the working directory (the project or one below it), or -Dbackend.seed. */
        fun defaultSeed(): File {
            System.getProperty("backend.seed")?.let { return File(it) }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val seed = File(dir, "stubs/backend/seed.json")
                if (seed.isFile) return seed
                dir = dir.parentFile
            }
            error("stubs/backend/seed.json not found from ${System.getProperty("user.dir")}")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = FarmBackend()
            // -Dbackend.port, since -Dexec.args would also replace the arguments of the build's aapt step
            val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("backend.port")?.toIntOrNull() ?: DEFAULT_PORT
            val url = backend.start(port)
            println("[backend] listening on $url; run the app with -Dapi.baseUrl=$url")
            Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
            Thread.currentThread().join()
        }
    }
}
