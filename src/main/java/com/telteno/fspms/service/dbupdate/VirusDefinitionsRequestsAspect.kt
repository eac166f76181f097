/*
 * Records the clock's instant before each advised Guts2UpdatesSource.fetch and exposes it
 * read-only over JMX. The value stays null until the first fetch.
 */
package com.telteno.fspms.service.dbupdate

import java.time.*

import org.aspectj.lang.annotation.*
import org.springframework.jmx.export.annotation.*

@Aspect
@ManagedResource
class VirusDefinitionsRequestsAspect(private val clock: Clock) {
    @get:ManagedAttribute
    var lastRequestTime: Instant? = null
        private set

    @Before("execution(* com.telteno.common.guts2.download.Guts2UpdatesSource.fetch(..))")
    fun recordRequest() {
        lastRequestTime = clock.instant()
    }
}
