/*
 * Declares a parameterless marker annotation, kept at runtime by Kotlin's default retention.
 */
package com.telteno.commons.java.spring.transaction

annotation class RollbackTransactionsOnAnyException
