/*
 * Declares an abstract connection consumer with no members of its own.
 */
package com.telteno.fspms.service.swup.update

import java.sql.Connection
import java.util.function.Consumer

abstract class SwupResourceQuery : Consumer<Connection>
