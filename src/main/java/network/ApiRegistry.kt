/*
 * Creates the node API through Retrofit and Gson. The lazy holds only the provider, and each
 * provide call builds a new client from the base URL property, defaulting to loopback port 8080.
 */
package network

import api.NodeApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The node server's base URL is the system property [BASE_URL]. */
object ApiRegistry {
    const val BASE_URL = "node.server.url"

    val api = lazy { ApiProvider() }

    class ApiProvider {
        fun provide(): NodeApi = Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL, "http://127.0.0.1:8080/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NodeApi::class.java)
    }
}

typealias ServiceRegistry = ApiRegistry
