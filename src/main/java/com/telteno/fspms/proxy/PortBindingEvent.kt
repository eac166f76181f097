/*
 * Records a port type, a port number and whether binding found the port busy.
 */
package com.telteno.fspms.proxy

data class PortBindingEvent(val portType: PortType, val port: Int, val busy: Boolean)
