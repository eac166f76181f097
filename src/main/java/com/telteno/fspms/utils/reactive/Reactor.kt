/*
 * Declares a sink that accepts items one at a time.
 */
package com.telteno.fspms.utils.reactive

interface Reactor<T> {
    fun submit(item: T)
}
