/*
 * Declares an abstract connection consumer without members of its own.
 */
package com.telteno.fspms.utils

import java.sql.Connection
import java.util.function.Consumer

abstract class TimeUpdate : Consumer<Connection>
