/*
 * Callbacks that receive the port once a bind succeeds or finds it busy.
 */
package com.telteno.fspms.utils

abstract class PortBindingHandler {
    abstract fun onSuccessfulBinding(port: Int)

    abstract fun onBusyPort(port: Int)
}
