/*
 * Maps errors to HTTP statuses: any IOException goes to 502 Bad Gateway, and everything else to
 * 500.
 */
package com.telteno.fspms.hostinterface

import io.netty.handler.codec.http.HttpResponseStatus.*

import java.io.IOException

class HostInterfaceExceptionHandler {
    fun statusOf(error: Throwable) = if (error is IOException) BAD_GATEWAY else INTERNAL_SERVER_ERROR
}
