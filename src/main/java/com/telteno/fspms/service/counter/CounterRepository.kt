/*
 * Wraps each counter increment as a CounterIncrement and submits it to the injected reactor.
 */
package com.telteno.fspms.service.counter

import com.telteno.fspms.utils.reactive.Reactor

import org.springframework.stereotype.Component

@Component
class CounterRepository(private val counterReactor: Reactor<CounterIncrement>) {
    fun increment(counter: Counter, amount: Long) = counterReactor.submit(CounterIncrement(counter, amount))
}
