package api

import model.NodeGroup
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface NodeApi {
    @GET("nodes")
    suspend fun fetchNodes(@QueryMap params: Map<String, String>): NodeResponse?
}

/** The node server's answer: the groups when [isSuccess], else a [message] telling why not. */
class NodeResponse(val isSuccess: Boolean, val message: String?, val data: MutableList<NodeGroup>?)
