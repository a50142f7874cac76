import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the built suite once per test run in MicroEmulator's headless mode, as the README does
 * (the real MIDlet, its canvas, game thread and the archive from the classpath), and runs test code
 * inside the MIDlet's class loader, where the game's statics live.
 */
final class Emulator {
    /**
     * Set once; every later call reuses the running emulator and its statics.
     */
    private static ClassLoader loader;

    private Emulator() {
    }

    static synchronized ClassLoader start() throws InterruptedException {
        if (loader == null) {
            // target/test-classes is on the app class path so the MIDlet's loader can load the
            // test classes too.
            final String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
                    + new File("target/test-classes").getAbsolutePath();
            // The app properties come from the descriptor that the JAD is made from: the build
            // writes target/trivialpursuit.jad only after the tests (package phase).
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--appclasspath", cp, "--rms", "memory",
                            "--resizableDevice", "480", "800", "trivialpursuit",
                            "--propertiesjad", "src/main/jad/MANIFEST.MF"});
                }
            });
            // Daemon, so the emulator thread does not keep the test JVM alive after the last test.
            t.setDaemon(true);
            t.start();
            Object midlet = null;
            // At most 300 tries of 50 ms, 15 s, for the MIDlet to exist; the next loop allows
            // another 15 s.
            for (int i = 0; i < 300 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
                Thread.sleep(50);
            }
            // The game thread clears `starting` once the canvas is shown and the loop begins.
            for (int i = 0; i < 300 && (midlet == null || starting(midlet)); i++) {
                Thread.sleep(50);
            }
            if (midlet == null || starting(midlet)) {
                throw new IllegalStateException("the MIDlet did not start");
            }
            loader = midlet.getClass().getClassLoader();
        }
        return loader;
    }

    private static boolean starting(Object midlet) {
        try {
            return midlet.getClass().getField("starting").getBoolean(midlet);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the public static no-argument method of the test class inside the MIDlet's loader. */
    static Object call(Class<?> test, String method) throws Exception {
        // Loaded again through the MIDlet's loader, the test class sees the game's classes and
        // statics.
        Method m = start().loadClass(test.getName()).getMethod(method);
        try {
            return m.invoke(null);
        } catch (InvocationTargetException e) {
            // The cause is rethrown as it is, so an assertion failure shows as such and not as an
            // InvocationTargetException.
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        }
    }
}
