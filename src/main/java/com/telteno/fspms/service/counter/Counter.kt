/*
 * Lists named counters; CounterIncrement stores each constant's name as its row key.
 */
package com.telteno.fspms.service.counter

enum class Counter {
    SWUP_UPDATE_BYTES_DOWNLOADED_FROM_INTERNET
}
