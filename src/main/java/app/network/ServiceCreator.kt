/*
 * Builds and caches the Retrofit services that share one Moshi and one OkHttp client. Each create
 * call first asks retrofit() for the Retrofit built on the current ApiUrl.baseUrl. When the host
 * has changed since the last build, the service cache is dropped and a new Retrofit is built, so
 * no service is kept from an old host. The client's interceptor adds the language, encoding and
 * token headers to each request and hands each response to ContentDecoder.decompress. Both
 * retrofit() and create lock the same object, so the host, the Retrofit and the cache change
 * together.
 */
package app.network

import app.json.MapAdapter
import app.net.decode.ContentDecoder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the Retrofit services of app.api on the current API host (ApiUrl.baseUrl). Every request
 * carries the session token and the language, and br/gzip replies are decoded.
 */
object ServiceCreator {

    /** ArrayList<T> (the type some hand-written adapters ask for) read and written as a List<T>. */
    private val arrayListFactory = JsonAdapter.Factory { type, annotations, moshi ->
        if (Types.getRawType(type) != ArrayList::class.java) return@Factory null
        // The element type is the first type argument; a raw ArrayList falls back to Any.
        val element = (type as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: Any::class.java
        // The same annotations go to Moshi, so the other factories still read and write the
        // elements.
        val list = moshi.adapter<List<Any?>>(Types.newParameterizedType(List::class.java, element), annotations)
        object : JsonAdapter<ArrayList<Any?>>() {
            // The decoded list is copied into a new ArrayList; a JSON null stays null.
            override fun fromJson(reader: JsonReader): ArrayList<Any?>? = list.fromJson(reader)?.let { ArrayList(it) }
            override fun toJson(writer: JsonWriter, value: ArrayList<Any?>?) = list.toJson(writer, value)
        }
    }

    /** The app's one Moshi: the hand-written *JsonAdapter classes first, reflection for the rest. */
    val moshi: Moshi = Moshi.Builder()
        .add(MapAdapter.factory)
        .add(arrayListFactory)
        .add(org.json.JSONObject::class.java, app.json.JsonObjectAdapter)
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Lazy, so it is built on the first retrofit() call.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                    .header("Accept-Encoding", "br, gzip")
                    .header("x-lang", AppConfigManager.xLang)
                // The token is read for each request, so a login or logout applies to the next
                // call; a null or blank token adds no header.
                LoginManager.loadToken()?.takeIf { it.isNotBlank() }?.let {
                    // A request that sets its own token keeps it.
                    if (chain.request().header("x-session-token") == null) builder.header("x-session-token", it)
                }
                // Because Accept-Encoding is set by hand, OkHttp leaves the body compressed, so it
                // is decoded here before the converters read it.
                ContentDecoder.decompress(chain.proceed(builder.build()))
            }
            .build()
    }

    /**
     * The host the cached retrofit was built for; the two are set together in retrofit().
     */
    private var retrofitHost: String? = null
    private var retrofit: Retrofit? = null
    /**
     * One instance per service interface, valid only for retrofitHost.
     */
    private val services = HashMap<Class<*>, Any>()

    @Synchronized
    private fun retrofit(): Retrofit {
        // Read on every call, so a host switch takes effect at the next create.
        val host = ApiUrl.baseUrl
        val current = retrofit
        if (current != null && host == retrofitHost) return current
        // The cached services belong to the old Retrofit, so they go before it is replaced.
        services.clear()
        // Retrofit needs a base URL that ends in "/", so the host is used without one.
        return Retrofit.Builder()
            .baseUrl("$host/")
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .also { retrofit = it; retrofitHost = host }
    }

    /**
     * The same lock as retrofit(), so no other thread can clear the cache between getting the
     * Retrofit and storing the service.
     */
    @Synchronized
    fun <T> create(serviceClass: Class<T>): T {
        val retrofit = retrofit()
        // The map stores only retrofit.create(serviceClass) under serviceClass, so the cast
        // matches.
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(serviceClass) { retrofit.create(serviceClass) as Any } as T
    }

    inline fun <reified T> create(): T = create(T::class.java)
}
