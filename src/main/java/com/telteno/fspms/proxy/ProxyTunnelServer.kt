/*
 * Runs a TCP server on proxyTunnelPort that decodes one HTTP request head per connection and dials
 * the host:port it names, optionally through an upstream proxy. It then splices both byte streams,
 * and binding happens at construction.
 */
package com.telteno.fspms.proxy

import com.telteno.common.http.ProxySetting

import io.netty.buffer.ByteBuf
import io.netty.handler.codec.http.*
import io.netty.handler.proxy.ProxyHandler

import reactor.core.publisher.Mono
import reactor.netty.resources.LoopResources
import reactor.netty.tcp.*
import reactor.netty.transport.ProxyProvider

/** Answers `CONNECT host:port` with 200, then relays bytes both ways until either side closes. */
class ProxyTunnelServer(loopResources: LoopResources, proxySetting: ProxySetting?) : AutoCloseable {

    /**
     * Copied per tunnel with its own host and port, and routed through the upstream proxy when one
     * is set.
     */
    private val client = TcpClient.create().runOn(loopResources).let { client ->
        if (proxySetting == null) client
        else client.proxy { it.type(ProxyProvider.Proxy.HTTP).host(proxySetting.host).port(proxySetting.port) }
    }

    /**
     * proxyTunnelPort must be set before construction, and the listen host defaults to all
     * interfaces.
     */
    private val server = TcpServer.create()
            .host(System.getProperty("hostModuleListeningInterface", "0.0.0.0"))
            .port(Integer.getInteger("proxyTunnelPort"))
            .runOn(loopResources)
            .doOnConnection { it.addHandlerLast("requestHead", HttpRequestDecoder()) }
            .handle { inbound, outbound ->
                inbound.receiveObject().switchOnFirst { first, received ->
                    val request = first.get() as? HttpRequest ?: return@switchOnFirst Mono.empty()
                    // Runs only when the first decoded object is an HttpRequest. Removing the
                    // decoder lets later bytes arrive as raw ByteBufs.
                    inbound.withConnection { it.removeHandler("requestHead") }
                    val (host, port) = request.uri().split(":")
                    client.host(host).port(port.toInt()).connect().flatMap { target ->
                        // Bytes written before an upstream proxy has answered are lost.
                        val proxy = target.channel().pipeline().get(ProxyHandler::class.java)
                        // Waits for an upstream proxy's handshake and fails the tunnel if it
                        // fails; without a proxy it continues at once.
                        Mono.create<Void> { sink -> proxy?.connectFuture()?.addListener { if (it.isSuccess) sink.success() else sink.error(it.cause()) } ?: sink.success() }
                                .then(outbound.sendString(Mono.just("HTTP/1.1 200 Connection established\r\n\r\n")).then())
                                .then(Mono.defer {
                                    // The client-to-target copy runs detached with its errors
                                    // ignored. retain keeps each buffer alive past the inbound's
                                    // release, and finishing the copy disposes the target.
                                    target.outbound().send(received.ofType(ByteBuf::class.java).map { it.retain() }).then()
                                            .doFinally { target.dispose() }.subscribe(null) {}
                                    // Completing this target-to-client copy ends the handler, and
                                    // with it the client connection.
                                    outbound.send(target.inbound().receive().retain()).then()
                                })
                    }
                }
            }
            .bindNow()

    override fun close() {
        server.disposeNow()
    }
}
