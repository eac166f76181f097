/*
 * Registers a WebClientFactory as a Spring bean.
 */
package com.telteno.fspms.proxy

import com.telteno.fspms.config.WebClientFactory

import org.springframework.context.annotation.*

@Configuration
open class WebClientConfig {
    @Bean
    open fun webClientFactory() = WebClientFactory()
}
