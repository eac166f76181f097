/*
 * Builds DbOperations by mapping every PmsDataSource constant to the same injected DataSource, so
 * all logical sources share it.
 */
package com.telteno.fspms.config

import com.telteno.fspms.db.DbOperations
import com.telteno.fspms.service.db.PmsDataSource

import javax.sql.DataSource

import org.springframework.context.annotation.*

@Configuration
open class CommonDbConfig {
    @Bean
    open fun dbOperations(dataSource: DataSource) = DbOperations(PmsDataSource.values().associateWith { dataSource })
}
