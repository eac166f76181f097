/*
 * Spring configuration for the connector process that is loaded only when PsbProxyCondition
 * matches. It pulls in shared configuration and service classes through @Import and a package
 * scan, then adds connector beans on top of ProxyBaseConfiguration. It builds the Netty
 * host-interface servers for HTTPS and HTTP, which report bind outcomes as PortBindingEvents
 * through the injected publisher. Several SingleThreadAsyncDbReactor beans queue database work,
 * and the two batching ones share the single batchTimer scheduler. Fixed-behaviour beans fill
 * contracts that the shared code expects, and the Guts2 updates source reuses the user-agent and
 * credentials-provider beans.
 */
package com.telteno.connector

import com.telteno.common.guts2.Guts2Config
import com.telteno.common.guts2.download.Guts2UpdatesSource
import com.telteno.common.http.ProxySetting
import com.telteno.common.http.UserAgent
import com.telteno.common.http.client.ApacheHttpClientFactory
import com.telteno.common.webapp.CommonBeansConfig
import com.telteno.commons.java.spring.transaction.RollbackTransactionsOnAnyException
import com.telteno.commons.java.util.version.FscVersion
import com.telteno.fspms.config.CommonConfig
import com.telteno.fspms.config.CommonDbConfig
import com.telteno.fspms.config.H2DbConfig
import com.telteno.fspms.config.MonitoringConfig
import com.telteno.fspms.config.PlatformStatisticsConfig
import com.telteno.fspms.config.WebClientFactory
import com.telteno.fspms.db.DbOperations
import com.telteno.fspms.domain.DomainTreeImpl
import com.telteno.fspms.domain.DomainTreeRepository
import com.telteno.fspms.guts2.Guts2Server
import com.telteno.fspms.hostinterface.DownloadLimitGuard
import com.telteno.fspms.hostinterface.HostInterfaceExceptionHandler
import com.telteno.fspms.hostinterface.HostInterfaceHandler
import com.telteno.fspms.hostinterface.SwupUpdateController
import com.telteno.fspms.https.CaCredentialProvider
import com.telteno.fspms.https.CaCredentialRepository
import com.telteno.fspms.https.CertificateEnrollmentService
import com.telteno.fspms.https.CertificateRepository
import com.telteno.fspms.https.ManagementKeyPairSigner
import com.telteno.fspms.https.MasterTlsCredential
import com.telteno.fspms.https.TlsCredential
import com.telteno.fspms.https.TlsCredentialRepository
import com.telteno.fspms.https.TrustedCertificatesRepository
import com.telteno.fspms.https.TrustedCertificatesService
import com.telteno.fspms.monitoring.ServerDiskSpace
import com.telteno.fspms.notification.EventSender
import com.telteno.fspms.oid.OidRepository
import com.telteno.fspms.proxy.PortBindingEvent
import com.telteno.fspms.proxy.PortType
import com.telteno.fspms.proxy.ProxyDbConfig
import com.telteno.fspms.proxy.ProxyTunnelCondition
import com.telteno.fspms.proxy.ProxyTunnelServer
import com.telteno.fspms.proxy.PsbProxyCondition
import com.telteno.fspms.proxy.WebClientConfig
import com.telteno.fspms.proxy.controllers.ProxyBaseConfiguration
import com.telteno.fspms.proxy.controllers.welcome.WelcomeProxyController
import com.telteno.fspms.service.cache.UrlDownloader
import com.telteno.fspms.service.cache.UrlDownloaderImpl
import com.telteno.fspms.service.counter.Counter
import com.telteno.fspms.service.counter.CounterIncrement
import com.telteno.fspms.service.counter.CounterRepository
import com.telteno.fspms.service.db.PmsDataSource
import com.telteno.fspms.service.db.SequenceRepository
import com.telteno.fspms.service.dbupdate.BackwebDbUpdateFetcher
import com.telteno.fspms.service.dbupdate.VirusDefinitionsRequestsAspect
import com.telteno.fspms.service.serial.SerialNumberServiceImpl
import com.telteno.fspms.service.swup.SoftwareUpdateCacheServiceImpl
import com.telteno.fspms.service.swup.SoftwareUpdateServiceImpl
import com.telteno.fspms.service.swup.SwupDatabasesChecker
import com.telteno.fspms.service.swup.requests.SwupLastRequestStorage
import com.telteno.fspms.service.swup.update.SwupResourceQuery
import com.telteno.fspms.service.swup.update.SwupUpdateCacheRepository.SwupUpdateCheck
import com.telteno.fspms.utils.PortBindingHandler
import com.telteno.fspms.utils.TimeUpdate
import com.telteno.fspms.utils.reactive.LocalIpcServer
import com.telteno.fspms.utils.reactive.NettyHttpServer
import com.telteno.fspms.utils.reactive.NettyHttpServer.Builder.nettyHttpServer
import com.telteno.fspms.utils.reactive.Reactor
import com.telteno.fspms.utils.reactive.SingleThreadAsyncDbReactor

import java.net.URI
import java.time.Clock
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import java.util.function.Supplier

import javax.inject.Inject

import org.apache.http.client.CredentialsProvider
import org.apache.http.impl.client.HttpClientBuilder
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.ApplicationEventPublisher
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Conditional
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.EnableAspectJAutoProxy
import org.springframework.context.annotation.EnableMBeanExport
import org.springframework.context.annotation.FilterType
import org.springframework.context.annotation.Import
import org.springframework.core.Ordered
import org.springframework.scheduling.annotation.EnableAsync
import org.springframework.scheduling.annotation.EnableScheduling
import org.springframework.transaction.annotation.EnableTransactionManagement

import reactor.core.scheduler.Scheduler
import reactor.core.scheduler.Schedulers
import reactor.netty.resources.LoopResources

/**
 * Transactions are ordered at LOWEST_PRECEDENCE - 1, so the transaction interceptor wraps any
 * advisor left at the default lowest precedence, and such aspects run inside the transaction.
 */
@Configuration
@EnableAspectJAutoProxy
@EnableTransactionManagement(order = Ordered.LOWEST_PRECEDENCE - 1)
@RollbackTransactionsOnAnyException
@EnableScheduling
@EnableAsync
@EnableMBeanExport
@Conditional(PsbProxyCondition::class)
@Import(
        CommonBeansConfig::class,
        CommonConfig::class,
        MonitoringConfig::class,
        Guts2Config::class,
        Guts2Server::class,
        DownloadLimitGuard::class,
        LocalIpcServer::class,
        WelcomeProxyController::class,
        H2DbConfig::class,
        ProxyDbConfig::class,
        CommonDbConfig::class,
        SequenceRepository::class,
        SerialNumberServiceImpl::class,
        CertificateRepository::class,
        CaCredentialRepository::class,
        CaCredentialProvider::class,
        CertificateEnrollmentService::class,
        TlsCredentialRepository::class,
        SwupDatabasesChecker::class,
        SwupLastRequestStorage::class,
        OidRepository::class,
        SoftwareUpdateServiceImpl::class,
        TrustedCertificatesService::class,
        TrustedCertificatesRepository::class,
        ManagementKeyPairSigner::class,
        SoftwareUpdateCacheServiceImpl::class,
        HostInterfaceExceptionHandler::class,
        SwupUpdateController::class,
        DomainTreeRepository::class,
        DomainTreeImpl::class,
        PlatformStatisticsConfig::class,
        ServerDiskSpace::class,
        WebClientConfig::class
)
/**
 * The ASSIGNABLE_TYPE filter drops BackwebDbUpdateFetcher and any subtype of it, while the rest of
 * com.telteno.fspms.service.dbupdate is still scanned.
 */
@ComponentScan(
        basePackages = ["com.telteno.fspms.service.guts2", "com.telteno.fspms.keys", "com.telteno.fspms.service.counter",
            "com.telteno.fspms.service.swup.update", "com.telteno.fspms.service.swup.db",
            "com.telteno.fspms.service.dbupdate", "com.telteno.fspms.service.storage",
            "com.telteno.fspms.alert.server", "com.telteno.fspms.connector",
            "com.telteno.fspms.proxy.alerting", "com.telteno.fspms.proxy.connect",
            "com.telteno.fspms.proxy.management"],
        excludeFilters = [ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = [BackwebDbUpdateFetcher::class])]
)
open class ElementsConnectorConfig : ProxyBaseConfiguration() {
    // The port-binding handlers read this field only when a bind result arrives, so a result
    // reported before injection would throw UninitializedPropertyAccessException.
    @Inject
    private lateinit var eventPublisher: ApplicationEventPublisher

    @Bean
    open fun productVersion(): FscVersion {
        return FscVersion.versionOf(ElementsConnectorConfig::class.java)
    }

    // The full @Configuration proxy makes productVersion() return the singleton FscVersion bean
    // instead of building a new one, and the agent pairs the fixed name Connector with that
    // version.
    @Bean
    override fun userAgent(): UserAgent {
        return UserAgent("Connector", productVersion())
    }

    // The interface and port come from the hostModuleListeningInterface and hostModuleHttpsPort
    // system properties, falling back to all interfaces and 443. The credential's
    // keyManagerFactory is read once during the build, and bind results are tagged PortType.HTTPS.
    @Bean
    open fun httpsServer(handler: HostInterfaceHandler, proxyTlsCredential: TlsCredential): NettyHttpServer {
        return nettyHttpServer()
                .keyManagerFactory(proxyTlsCredential.keyManagerFactory)
                .host(System.getProperty("hostModuleListeningInterface", "0.0.0.0"))
                .port(Integer.getInteger("hostModuleHttpsPort", 443))
                .name("host interface")
                .handler(handler)
                .portBindingHandler(portBindingHandler(PortType.HTTPS))
                .build()
    }

    // This is the same builder chain as httpsServer but without a key manager, using
    // hostModulePort (default 80) and PortType.HTTP.
    override fun httpServer(handler: HostInterfaceHandler): NettyHttpServer {
        return nettyHttpServer()
                .host(System.getProperty("hostModuleListeningInterface", "0.0.0.0"))
                .port(Integer.getInteger("hostModulePort", 80))
                .name("host interface")
                .handler(handler)
                .portBindingHandler(portBindingHandler(PortType.HTTP))
                .build()
    }

    // The bean is registered only when ProxyTunnelCondition matches, and the nullable proxySetting
    // lets Spring pass null when no ProxySetting bean exists.
    @Bean
    @Conditional(ProxyTunnelCondition::class)
    open fun proxyTunnelServer(loopResources: LoopResources, proxySetting: ProxySetting?): ProxyTunnelServer {
        return ProxyTunnelServer(loopResources, proxySetting)
    }

    // This method is not a bean, so each call makes a new handler for the given port type. The
    // third event argument is false after a successful bind and true for a busy port; for example,
    // a busy 443 on the HTTPS server yields PortBindingEvent(HTTPS, 443, true).
    fun portBindingHandler(portType: PortType): PortBindingHandler {
        return object : PortBindingHandler() {
            override fun onSuccessfulBinding(port: Int) {
                eventPublisher.publishEvent(PortBindingEvent(portType, port, false))
            }

            override fun onBusyPort(port: Int) {
                eventPublisher.publishEvent(PortBindingEvent(portType, port, true))
            }
        }
    }

    // The credential is built from the injected repository, enrollment service and Clock, so it
    // follows whichever Clock bean the context provides.
    @Bean
    open fun proxyTlsCredential(tlsCredentialRepository: TlsCredentialRepository,
                                enrollmentService: CertificateEnrollmentService,
                                clock: Clock): MasterTlsCredential {
        return MasterTlsCredential(tlsCredentialRepository, enrollmentService, clock)
    }

    // guts2UpdatesSource calls this method through the proxy, so it shares this same instance.
    @Bean
    open fun credentialsProvider(): CredentialsProvider {
        return ApacheHttpClientFactory.credentialsProvider()
    }

    // The web client is not created here; the lambda calls webClientFactory.swupInetClient() each
    // time UrlDownloaderImpl invokes it. The counter repository and the
    // SWUP_UPDATE_BYTES_DOWNLOADED_FROM_INTERNET counter are passed alongside it.
    @Bean
    open fun swupUpdatesDownloader(webClientFactory: WebClientFactory,
                                   counterRepository: CounterRepository): UrlDownloader {
        return UrlDownloaderImpl(
                LoggerFactory.getLogger(UrlDownloaderImpl::class.java),
                { webClientFactory.swupInetClient() },
                counterRepository,
                Counter.SWUP_UPDATE_BYTES_DOWNLOADED_FROM_INTERNET
        )
    }

    // This reactor uses the five-argument form with no batch timer, unlike lastRequestTimeReactor
    // and counterReactor, and it has a PmsDataSource constant of its own.
    @Bean
    open fun swupUpdateCheckReactor(dbOperations: DbOperations): Reactor<SwupUpdateCheck> {
        return SingleThreadAsyncDbReactor(
                "swup update check(s)",
                dbOperations,
                PmsDataSource.SWUP_UPDATE_CHECK_REACTOR_DATA_SOURCE,
                3,
                256
        )
    }

    // The eight-argument form also takes TimeUnit.SECONDS.toMillis(1), which is 1000 ms, and
    // batchTimer(). Through the proxy, batchTimer() is the same Scheduler instance that
    // counterReactor receives.
    @Bean
    open fun lastRequestTimeReactor(dbOperations: DbOperations): Reactor<TimeUpdate> {
        return SingleThreadAsyncDbReactor(
                "last swup update request time(s)",
                dbOperations,
                PmsDataSource.LAST_SWUP_UPDATE_REQUEST_TIME_REACTOR_DATA_SOURCE,
                3,
                2048,
                512,
                TimeUnit.SECONDS.toMillis(1),
                batchTimer()
        )
    }

    // This matches lastRequestTimeReactor except for its name, its data source and 16384 in place
    // of 512. The nullable dbOperations is passed on unchanged.
    @Bean
    open fun counterReactor(dbOperations: DbOperations?): Reactor<CounterIncrement> {
        return SingleThreadAsyncDbReactor(
                "counter increment(s)",
                dbOperations,
                PmsDataSource.COUNTER_REACTOR_DATA_SOURCE,
                3,
                2048,
                16384,
                TimeUnit.SECONDS.toMillis(1),
                batchTimer()
        )
    }

    // This uses the same five-argument form as swupUpdateCheckReactor, differing only in its name
    // and data source.
    @Bean
    open fun swupResourceQueryReactor(dbOperations: DbOperations): Reactor<SwupResourceQuery> {
        return SingleThreadAsyncDbReactor(
                "swup resource query(s)",
                dbOperations,
                PmsDataSource.SWUP_RESOURCE_QUERY_REACTOR_DATA_SOURCE,
                3,
                256
        )
    }

    @Bean
    open fun virusDefinitionsRequestsAspect(clock: Clock): VirusDefinitionsRequestsAspect {
        return VirusDefinitionsRequestsAspect(clock)
    }

    // This is a single-thread scheduler, and Spring returns this one instance to every
    // batchTimer() call made inside this class.
    @Bean
    open fun batchTimer(): Scheduler {
        return Schedulers.newSingle("batch timer")
    }

    // The anonymous object overrides nothing, so every call runs EventSender's own default
    // members.
    @Bean
    open fun eventSender(): EventSender {
        return object : EventSender {
        }
    }

    @Bean
    open fun hasSwupDb(): Supplier<Boolean> {
        // get() returns true on every call.
        return Supplier { true }
    }

    @Bean
    open fun swupLastConnectionTimeUpdater(): Consumer<List<String>> {
        // Any list, empty or not, is accepted and ignored.
        return Consumer { }
    }

    // guts2ServerUrl comes from the property of that name, with the SpEL literal as a fallback
    // when it is unset. A malformed value makes URI.create throw IllegalArgumentException, so the
    // bean fails to be created.
    @Bean
    open fun guts2UpdatesSource(
            @Value("\${guts2ServerUrl:#{\"http://guts2.vendor.example\"}}") guts2ServerUrl: String): Guts2UpdatesSource {
        val credentialsProvider : CredentialsProvider = credentialsProvider()
        // Each call makes a new pooling builder. It gets the user-agent text and the same
        // credentials provider that is also passed to updatesSource, so the client and the source
        // share it.
        val httpClientBuilder: HttpClientBuilder = ApacheHttpClientFactory.createPoolingHttpClient()
        httpClientBuilder.setUserAgent(userAgent().toString())
        httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider)
        return Guts2UpdatesSource.updatesSource(URI.create(guts2ServerUrl), httpClientBuilder, credentialsProvider)
    }

}
