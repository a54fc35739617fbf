package standin;

import android.app.ActivityThread;
import android.app.Application;

import java.util.function.Supplier;

/**
 * State a library stand-in keeps (tags, events, hits, settings…) for the running application.
 * A new {@link Application} (a new process; under Robolectric, each test) starts from fresh
 * state, so what one test's app told a stand-in never shows up in the next test.
 */
public final class PerApp<T> {

    private final Supplier<T> factory;
    private Application app;
    private T value;

    public PerApp(Supplier<T> factory) { this.factory = factory; }

    public synchronized T get() {
        Application current = application();
        if (value == null || current != app) {
            app = current;
            value = factory.get();
        }
        return value;
    }

    /** The running application (the framework's own record of it), or null before it exists. */
    public static Application application() {
        return ActivityThread.currentApplication();
    }
}
