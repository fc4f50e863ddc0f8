package com.bravavan.farmer100k

import backend.FarmBackend
import common.base.http.RetrofitFactory
import common.base.util.Preference

/**
 * The backend replacement (stubs/backend) for tests: started once on a free port, with the app's
 * base-URL setting pointed at it. Call [start] before the app's network code is first used (for
 * example in @Before), since ServiceFactory reads the setting once.
 */
object TestBackend {
    private var url: String? = null
    private var mobiles = 0

    val server: FarmBackend by lazy { FarmBackend() }

    @Synchronized
    fun start(): FarmBackend {
        val base = url ?: server.start(0).also { url = it }
        System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, base)
        return server
    }

    /** Runs [block] with the server down (requests fail as with no network), then starts it again on its port. */
    fun <T> offline(block: () -> T): T {
        val port = java.net.URI(server.baseUrl()).port
        server.stop()
        try {
            return block()
        } finally {
            server.start(port)
        }
    }

    /** A phone number no other test in this run has used. */
    @Synchronized
    fun newMobile(): String = "139" + String.format("%08d", ++mobiles)

    /** A new account stored as the app's login stores it (Preference jwt_key and user_id). */
    fun signIn(password: String? = null, payPassword: String? = null, balance: String = "0.00"): FarmBackend.Session {
        val session = start().createUser(newMobile(), password, payPassword, balance)
        Preference("jwt_key", "").value = session.token
        Preference("user_id", "").value = session.userId
        return session
    }
}
