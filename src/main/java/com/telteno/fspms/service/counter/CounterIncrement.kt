/*
 * Adds an amount to a named counter row, inserting the row when it is missing.
 */
package com.telteno.fspms.service.counter

import java.sql.Connection
import java.util.function.Consumer

class CounterIncrement(private val counter: Counter, private val amount: Long) : Consumer<Connection> {

    override fun accept(connection: Connection) {
        fun execute(sql: String) = connection.prepareStatement(sql).use {
            it.setLong(1, amount)
            it.setString(2, counter.name)
            it.executeUpdate()
        }
        // Both statements bind amount and then name, matching the shared helper. Zero updated rows
        // means the name is new.
        if (execute("UPDATE counter SET amount = amount + ? WHERE name = ?") == 0) {
            execute("INSERT INTO counter (amount, name) VALUES (?, ?)")
        }
    }
}
