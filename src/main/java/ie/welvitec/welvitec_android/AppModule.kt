/*
 * Builds the Koin graph the app resolves from: one Gson, an OkHttp client that adds the stored
 * cookie, a Retrofit built on both, the four REST service proxies made from that Retrofit, and two
 * database services tied to the given context. startAppKoin stops any running Koin before starting
 * it with a fresh module, so a second call does not fail as a duplicate start.
 */
package ie.welvitec.welvitec_android

import android.content.Context
import com.google.gson.Gson
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.data_base.RestaurantDao
import ie.welvitec.welvitec_android.service.db.greendao.MenuDBService
import ie.welvitec.welvitec_android.service.rest.AccountRestServiceRx
import ie.welvitec.welvitec_android.service.rest.OrderRestServiceRx
import ie.welvitec.welvitec_android.service.rest.PaymentRestServiceRx
import ie.welvitec.welvitec_android.service.rest.RestaurantRestServiceRx
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The app's objects; each single is made on first use, so the base URL is read then. */
fun appModule(context: Context) = module {
    single { Gson() }
    single {
        // The cookie is read on every request, not when the client is built, so a cookie saved
        // later still applies; an empty cookie sends the request unchanged.
        OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val cookie = AppSettings.getInstance().cookie
            val request = chain.request()
            chain.proceed(if (cookie.isEmpty()) request else request.newBuilder().header("Cookie", cookie).build())
        }).build()
    }
    single {
        Retrofit.Builder()
            .baseUrl(AppSettings.getInstance().baseUrl)
            .client(get())
            .addConverterFactory(GsonConverterFactory.create(get()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
    // Each service proxy shares this one Retrofit, and with it the same base URL and cookie
    // client.
    single { get<Retrofit>().create(AccountRestServiceRx::class.java) }
    single { get<Retrofit>().create(PaymentRestServiceRx::class.java) }
    single { get<Retrofit>().create(RestaurantRestServiceRx::class.java) }
    single { get<Retrofit>().create(OrderRestServiceRx::class.java) }
    single { RestaurantDao(context) }
    single { MenuDBService(context) }
}

/** (Re)starts Koin: a test run makes a new Application for each test. */
fun startAppKoin(context: Context) {
    stopKoin()
    startKoin { modules(appModule(context)) }
}
