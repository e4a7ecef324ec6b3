/*
 * Part of the stand-in servers (StoreServer, VideoRangeHandler): an HTTP server on this machine's
 * loopback that hands every request to the stand-in.
 */
package com.zendanor.standin.store;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

abstract class LoopbackServer implements HttpHandler {

	private HttpServer server;

	/** Starts serving on the port (0 = a free one). */
	void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this);
		server.start();
	}

	/** The base URL of the running server, e.g. http://127.0.0.1:41234 (the app's server.url). */
	public String baseUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
