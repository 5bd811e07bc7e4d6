package stubs.server;

import com.sun.net.httpserver.HttpServer;

/** Stands in for the lock maker's cloud (setting mintlock.cloud): its routes on the stub server. */
public class LockCloud {
    /** Adds the cloud's routes to the stub server. */
    public static void register(HttpServer server) {
    }
}
