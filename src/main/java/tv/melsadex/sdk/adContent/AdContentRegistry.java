/*
 * Process-wide registry that hands out integer ids for AdContent objects and looks them up again,
 * so an id such as the adcontent_id in a browser intent can lead back to its ad. Ids start at 0,
 * grow by one for each new registration and are not reused after unregister.
 */
package tv.melsadex.sdk.adContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import tv.melsadex.logger.ConsoleLog;

/**
 * Map adContentId and adContent location.
 */

public class AdContentRegistry {

    /**
     * Static, so it is shared across the process; the concurrent map lets get and unregister run
     * without taking the class lock.
     */
    private static ConcurrentMap<Integer, AdContent> registry = new ConcurrentHashMap<>();

    private static Integer nextId = 0;

    protected AdContentRegistry() {
    }

    public static AdContent get(Integer index) {
        return registry.get(index);
    }

    /**
     * Registering the same object again returns its existing id, matched by identity, not equals.
     * The lock makes the search, the insert and the increment one step, so two threads registering
     * the same object cannot get two ids. The log text built before the lock is only a snapshot.
     */
    public static Integer register(AdContent adContent) {
        Integer result;
        StringBuilder builder = new StringBuilder();
        builder.append("Add adContent").append(" registry size #").append(Integer.toString(registry.size())).append("  contain :");
        for (Map.Entry<Integer, AdContent> entry : registry.entrySet()) {
            builder.append(" #").append(entry.getKey());
        }
        ConsoleLog.d("AdContentRegistry", builder.toString());
        synchronized (AdContentRegistry.class) {
            for (Map.Entry<Integer, AdContent> entry : registry.entrySet()) {
                if (entry.getValue() == adContent) {
                    ConsoleLog.v("AdContentRegistry", "already container this #" + Integer.toString(entry.getKey()));
                    return entry.getKey();
                }
            }
            result = nextId;
            ConsoleLog.d("AdContentRegistry", "add adContent #" + Integer.toString(result));
            registry.put(result, adContent);
            nextId++;
        }
        return result;
    }

    public static void unregister(int index) {
        registry.remove(index);
    }

    /**
     * Always fails with CloneNotSupportedException, thrown without being declared.
     */
    @Override
    public Object clone() {
        try {
            throw new CloneNotSupportedException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception passes through without a throws clause.
        throw (T) thrown;
    }
}
