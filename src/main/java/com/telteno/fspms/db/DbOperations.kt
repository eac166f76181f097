/*
 * Runs work in one JDBC transaction: commit on success, rollback and rethrow on failure, and the
 * connection closed either way.
 */
package com.telteno.fspms.db

import com.telteno.fspms.service.db.PmsDataSource

import java.sql.Connection

import javax.sql.DataSource

class DbOperations(private val dataSources: Map<PmsDataSource, DataSource>) {
    /**
     * getValue throws when the source has no DataSource mapped to it.
     */
    fun <R> inTransaction(dataSource: PmsDataSource, work: (Connection) -> R): R = dataSources.getValue(dataSource).connection.use {
        it.autoCommit = false
        runCatching { work(it) }.onSuccess { _ -> it.commit() }.onFailure { _ -> it.rollback() }.getOrThrow()
    }
}
