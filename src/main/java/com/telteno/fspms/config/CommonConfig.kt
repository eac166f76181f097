/*
 * Supplies shared beans: a UTC clock, disposable Netty loop resources and an optional upstream
 * proxy.
 */
package com.telteno.fspms.config

import com.telteno.common.http.ProxySetting

import java.time.Clock

import org.springframework.context.annotation.*

import reactor.netty.resources.LoopResources

@Configuration
open class CommonConfig {
    @Bean
    open fun clock(): Clock = Clock.systemUTC()

    @Bean(destroyMethod = "dispose")
    open fun loopResources(): LoopResources = LoopResources.create("connector")

    /**
     * Null unless http.proxyHost is set; the port is 80 when http.proxyPort is absent or not a
     * number.
     */
    @Bean
    open fun proxySetting(): ProxySetting? =
            System.getProperty("http.proxyHost")?.let { ProxySetting(it, Integer.getInteger("http.proxyPort", 80)) }
}
