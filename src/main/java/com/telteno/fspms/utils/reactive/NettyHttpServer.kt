/*
 * Wraps a Reactor Netty HttpServer behind chained setters. TLS, host and handler reshape the
 * server spec while the other settings are stored, and build binds once, reporting bound or busy
 * to the callback.
 */
package com.telteno.fspms.utils.reactive

import com.telteno.fspms.hostinterface.HostInterfaceHandler
import com.telteno.fspms.utils.PortBindingHandler

import javax.net.ssl.KeyManagerFactory

import org.slf4j.LoggerFactory

import reactor.netty.*
import reactor.netty.http.Http11SslContextSpec
import reactor.netty.http.server.HttpServer

/** Made by [Builder.nettyHttpServer], set up by its setters, bound by [build] unless the port is busy. */
class NettyHttpServer private constructor() : AutoCloseable {
    /**
     * HttpServer methods return new instances, so each setter reassigns this field.
     */
    private var httpServer = HttpServer.create()
    private var port = 0
    /**
     * build reads name and portBindingHandler, so both must be set first.
     */
    private lateinit var name: String
    private lateinit var portBindingHandler: PortBindingHandler
    /**
     * Null until a bind succeeds, so close after a busy port does nothing.
     */
    private var server: DisposableServer? = null

    fun keyManagerFactory(keyManagerFactory: KeyManagerFactory) =
            apply { httpServer = httpServer.secure { it.sslContext(Http11SslContextSpec.forServer(keyManagerFactory)) } }
    fun host(host: String) = apply { httpServer = httpServer.host(host) }
    fun port(port: Int) = apply { this.port = port }
    fun name(name: String) = apply { this.name = name }
    fun handler(handler: HostInterfaceHandler) = apply { httpServer = httpServer.handle(handler) }
    fun portBindingHandler(portBindingHandler: PortBindingHandler) = apply { this.portBindingHandler = portBindingHandler }

    fun build() = apply {
        val log = LoggerFactory.getLogger(javaClass)
        try {
            // Port 0 binds any free port, yet the logged and reported port stays 0.
            server = httpServer.port(port).bindNow()
            log.info("{} listening on port {}", name, port)
            portBindingHandler.onSuccessfulBinding(port)
        } catch (e: ChannelBindException) {
            // Only a busy port is caught and reported; other bind failures propagate.
            log.warn("{} port {} is busy", name, port)
            portBindingHandler.onBusyPort(port)
        }
    }

    override fun close() {
        server?.disposeNow()
    }

    object Builder {
        fun nettyHttpServer() = NettyHttpServer()
    }
}
