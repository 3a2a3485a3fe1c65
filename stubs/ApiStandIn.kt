// Stands in for the additives API server, which can't be had here: an HTTP server on 127.0.0.1
// that answers EAditivosApi's GET path with the JSON file it reads from disk, and 404 otherwise.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** Starts the server on [port] (0 for any free one); stop it with stop(0). */
fun startApiStandIn(port: Int, data: File): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { exchange ->
        val found = exchange.requestMethod == "GET" && exchange.requestURI.path == "/additives"
        val body = if (found) data.readBytes() else ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (found) 200 else 404, if (found) body.size.toLong() else -1)
        exchange.responseBody.write(body)
        exchange.close()
    }
    server.start()
    return server
}
