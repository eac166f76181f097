/*
 * Delegates an update URL to the downloader and returns its lazy byte Mono.
 */
package com.telteno.fspms.hostinterface

import com.telteno.fspms.service.cache.UrlDownloader

class SwupUpdateController(private val swupUpdatesDownloader: UrlDownloader) {
    fun update(url: String) = swupUpdatesDownloader.download(url)
}
