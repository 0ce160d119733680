package com.dormenix.doorscontroller.host;

import com.dormenix.edus.base.entity.Constants;
import com.dormenix.edus.base.utils.SecurityUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;

/** The tests' MQTT broker: Moquette in-process on 127.0.0.1. */
public final class LocalBroker {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private LocalBroker() {
    }

    /**
     * Binding port 0 lets the operating system choose a free port. The port is read and the socket
     * closed, so the broker can bind it next.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Anyone may connect. */
    public static Server start(int port) throws IOException {
        return start(port, null);
    }

    /** Only the platform ("platform") and, while acceptPad says so, the pad with its credentials. */
    public static Server startChecking(int port, BooleanSupplier acceptPad) throws IOException {
        // The pad's expected password encodes "pad::" followed by its client id. It is computed
        // once, then compared with the password on each connect.
        String padPassword = new SecurityUtil().encode("pad::" + Constants.CLIENT_ID);
        // The platform user always gets in. The pad needs client id and user both equal to
        // CLIENT_ID plus the encoded password, and acceptPad is read on every attempt, so a test
        // can start refusing the pad at any time.
        return start(port, (clientId, user, password) -> "platform".equals(user)
                || acceptPad.getAsBoolean() && Constants.CLIENT_ID.equals(clientId) && Constants.CLIENT_ID.equals(user) && padPassword.equals(new String(password)));
    }

    private static Server start(int port, IAuthenticator authenticator) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        // Anonymous clients are allowed exactly when no authenticator is given.
        properties.setProperty("allow_anonymous", String.valueOf(authenticator == null));
        properties.setProperty("persistence_enabled", "false");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(properties), Collections.emptyList(), null, authenticator, null);
        return broker;
    }
}
