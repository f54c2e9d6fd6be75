package com.melvolor.jatcabpassenger;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against stubs/server, which it starts once in a JVM of its own.
 * org.apache.http comes from httpclient, not from android-all's partial copy, so that https works.
 */
public class AppRunner extends RobolectricTestRunner {
    private static Process server;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    private static synchronized void startServer() throws InitializationError {
        try {
            if (server != null || listening()) {
                return;
            }
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/CabServer.java")
                    .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && !listening(); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new InitializationError(e);
        }
    }

    /** Runs step while the server that this runner started is down, then starts it again. */
    public static void withoutServer(Runnable step) throws Exception {
        server.destroy();
        server.waitFor();
        server = null;
        try {
            step.run();
        } finally {
            startServer();
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .doNotAcquireClass(AppRunner.class.getName())
                .build();
    }
}
