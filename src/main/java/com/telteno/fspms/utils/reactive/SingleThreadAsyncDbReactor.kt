package com.telteno.fspms.utils.reactive

import com.telteno.fspms.db.DbOperations
import com.telteno.fspms.service.db.PmsDataSource

import java.sql.Connection
import java.util.concurrent.*
import java.util.function.Consumer

import org.slf4j.LoggerFactory

import reactor.core.scheduler.*

/**
 * Writes items on a thread named after the reactor, a batch in one transaction, tried up to [attempts] times. At most
 * [capacity] items wait; [submit] blocks while they do. The short form writes what waits at once; the long form
 * gathers up to [batchSize] items for at most [maxDelayMillis], timed on [timer].
 */
class SingleThreadAsyncDbReactor<T : Consumer<Connection>>(
        private val name: String,
        private val dbOperations: DbOperations?,
        private val dataSource: PmsDataSource,
        private val attempts: Int,
        capacity: Int,
        private val batchSize: Int = capacity,
        private val maxDelayMillis: Long = 0,
        private val timer: Scheduler? = null
) : Reactor<T> {
    private val queue = ArrayBlockingQueue<T>(capacity)
    private val worker = Schedulers.newSingle(name, true)
    private val batch = ArrayList<T>()
    private var flushScheduled = false

    override fun submit(item: T) {
        queue.put(item)
        worker.schedule(::collect)
    }

    private fun collect() {
        queue.drainTo(batch, batchSize - batch.size)
        if (timer == null || batch.size >= batchSize) {
            write()
        } else if (!flushScheduled) {
            flushScheduled = true
            timer.schedule({ worker.schedule(::write) }, maxDelayMillis, TimeUnit.MILLISECONDS)
        }
    }

    private fun write() {
        flushScheduled = false
        (1..attempts).any {
            batch.isEmpty() || runCatching { dbOperations!!.inTransaction(dataSource) { c -> batch.forEach { it.accept(c) } } }
                    .onFailure { LoggerFactory.getLogger(javaClass).warn("Writing {} failed", name, it) }.isSuccess
        }
        batch.clear()
    }
}
