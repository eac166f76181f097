/*
 * Runs the connector end to end. The companion starts a loopback target serving a fixed text,
 * reserves four free ports, sets system properties and starts one shared context; helpers fetch
 * beans and send raw socket requests.
 */
package com.telteno.connector

import com.telteno.common.guts2.download.Guts2UpdatesSource
import com.telteno.common.http.*
import com.telteno.fspms.db.DbOperations
import com.telteno.fspms.hostinterface.HostInterfaceHandler
import com.telteno.fspms.proxy.*
import com.telteno.fspms.service.db.PmsDataSource
import com.telteno.fspms.service.dbupdate.VirusDefinitionsRequestsAspect
import com.telteno.fspms.utils.reactive.*

import io.netty.handler.ssl.util.InsecureTrustManagerFactory

import java.io.IOException
import java.net.*
import java.sql.Connection
import java.util.concurrent.*
import java.util.function.Consumer

import javax.net.ssl.SSLContext
import javax.sql.DataSource

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.springframework.context.*

import reactor.core.publisher.Mono
import reactor.netty.http.server.HttpServer
import reactor.netty.resources.LoopResources

class ElementsConnectorTest {
    companion object {
        /**
         * 2000 copies of the 7-character "update " make 14,000 characters, the total the counter
         * test expects.
         */
        val file = "update ".repeat(2000)
        var userAgent: String? = null
        val target = HttpServer.create().host("127.0.0.1").route {
            it.get("/file") { request, response -> userAgent = request.requestHeaders()["User-Agent"]; response.sendString(Mono.just(file)) }
        }.bindNow().run { "127.0.0.1:${port()}" }
        /**
         * Each entry briefly binds port 0 to learn a free port: 0 is HTTP, 1 HTTPS, 2 the tunnel
         * and 3 a spare tunnel.
         */
        val port = IntArray(4) { ServerSocket(0).use { it.localPort } }
        val context = run {
            // Set before start because beans read them while being created; dbUrl selects an
            // in-memory H2 database.
            System.getProperties() += mapOf("hostModulePort" to "${port[0]}", "hostModuleHttpsPort" to "${port[1]}",
                    "proxyTunnelPort" to "${port[2]}", "dbUrl" to "jdbc:h2:mem:test", "guts2ServerUrl" to "http://$target/")
            ElementsConnectorStarter().start()
        }

        inline fun <reified T> bean(): T = context.getBean(T::class.java)

        /**
         * Appends the blank line that ends the head, then reads until the server closes the
         * connection.
         */
        fun send(request: String, socket: Socket = Socket("localhost", port[0])) = socket.use {
            it.getOutputStream().write("$request\r\n\r\n".toByteArray())
            String(it.getInputStream().readBytes())
        }
    }

    @Test
    fun `the start builds the connector unless psbProxy is false`() {
        assertTrue(context.containsBean("httpsServer"))
        // With psbProxy false, a second context, closed by use, must omit httpsServer.
        System.setProperty("psbProxy", "false")
        ElementsConnectorStarter().start().use { assertFalse(it.containsBean("httpsServer")) }
    }

    @Test
    fun `hosts get the welcome page over HTTP and HTTPS`() {
        val tls = SSLContext.getInstance("TLS").apply { init(null, InsecureTrustManagerFactory.INSTANCE.trustManagers, null) }
        for (socket in listOf(Socket("localhost", port[0]), tls.socketFactory.createSocket("localhost", port[1]))) {
            assertTrue(send("GET / HTTP/1.0", socket).endsWith("(${bean<UserAgent>()})\n"))
        }
        assertTrue(send("GET /x HTTP/1.0").startsWith("HTTP/1.0 404"))
    }

    @Test
    fun `software updates pass the host interface and are counted, failures are 502`() {
        // The target has no /x, so its 404 becomes an IOException and then 502.
        assertTrue(send("GET http://$target/x HTTP/1.0").startsWith("HTTP/1.0 502"))
        assertTrue(send("GET http://$target/file HTTP/1.0").endsWith("\r\n\r\n$file"))
        val count = bean<DataSource>().connection.prepareStatement("SELECT SUM(amount) FROM counter")
        // Counting is asynchronous, so this polls every 100 ms, at most 50 times, until SUM turns
        // positive, then expects 14,000.
        assertEquals(file.length, (1..50).firstNotNullOf { Thread.sleep(100); count.executeQuery().run { next(); getInt(1).takeIf { it > 0 } } })
    }

    @Test
    fun `a server publishes whether its port was bound or busy`() {
        val events = mutableSetOf<Any>()
        // Collects payloads of plain objects published to the context, such as PortBindingEvent.
        context.addApplicationListener(ApplicationListener<PayloadApplicationEvent<*>> { events += it.payload })
        // port[0] is held by the connector, so HTTP is busy; port 0 always binds and is reported
        // as 0.
        for ((type, port) in listOf(PortType.HTTP to port[0], PortType.HTTPS to 0)) {
            NettyHttpServer.Builder.nettyHttpServer().port(port).name("test").handler(bean<HostInterfaceHandler>())
                    .portBindingHandler(bean<ElementsConnectorConfig>().portBindingHandler(type)).build().close()
        }
        assertEquals(setOf(PortBindingEvent(PortType.HTTP, port[0], true), PortBindingEvent(PortType.HTTPS, 0, false)), events)
    }

    @Test
    fun `the tunnel relays CONNECTs, through an upstream proxy if set`() {
        // The head and the tunnelled GET share one write. The reply must start with 200 and end
        // with the file.
        val answer = send("CONNECT $target HTTP/1.1\r\n\r\nGET /file HTTP/1.0", Socket("localhost", port[2]))
        assertTrue(answer.startsWith("HTTP/1.1 200") && answer.endsWith(file))
        // A second tunnel reads proxyTunnelPort on construction, so the property moves to the
        // spare port first.
        System.setProperty("proxyTunnelPort", "${port[3]}")
        ServerSocket(0).use { proxy ->
            ProxyTunnelServer(bean<LoopResources>(), ProxySetting("127.0.0.1", proxy.localPort)).use {
                val connect = "CONNECT 127.0.0.1:1 HTTP/1.1"
                Socket("localhost", port[3]).getOutputStream().write("$connect\r\n\r\n".toByteArray())
                // The listening socket acts as the upstream proxy and must first receive the same
                // CONNECT line.
                assertEquals(connect, proxy.accept().getInputStream().bufferedReader().readLine())
            }
        }
    }

    @Test
    fun `a batch whose write fails is tried again`() {
        val writes = CountDownLatch(2)
        // With no timer it writes at once. The first accept drops the count to 1 and throws, and
        // the retry drops it to 0.
        SingleThreadAsyncDbReactor<Consumer<Connection>>("test", bean<DbOperations>(), PmsDataSource.COUNTER_REACTOR_DATA_SOURCE, 3, 8)
                .submit(Consumer { writes.countDown(); if (writes.count == 1L) throw IOException() })
        assertTrue(writes.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun `guts2 fetches carry the user agent and are recorded`() {
        val source = bean<Guts2UpdatesSource>()
        val before = bean<VirusDefinitionsRequestsAspect>().lastRequestTime
        assertEquals(file, String(source.fetch("file")))
        assertEquals("${bean<UserAgent>()}", userAgent)
        // The aspect's stamp must change across the fetch. Fetching x then meets the target's 404
        // as an IOException.
        assertNotEquals(before, bean<VirusDefinitionsRequestsAspect>().lastRequestTime)
        assertThrows(IOException::class.java) { source.fetch("x") }
    }
}
