package kd.bos.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the platform's configuration centre: settings are System properties, and {@link #set} plays the
 * centre's part of changing one and notifying the observers of that key.
 */
public class ConfigurationUtil {

    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    private ConfigurationUtil() {
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void observeBoolean(String key, boolean defaultValue, Consumer<Boolean> consumer) {
        consumer.accept(Boolean.parseBoolean(getString(key, String.valueOf(defaultValue))));
        observeChange(key, (k, v) -> consumer.accept(v == null ? defaultValue : Boolean.parseBoolean(String.valueOf(v))));
    }

    /** The host's part: changes a setting (null removes it) and notifies its observers. */
    public static void set(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
        for (ConfigurationChangeListener listener : LISTENERS.getOrDefault(key, Collections.emptyList())) {
            listener.onChange(key, value);
        }
    }
}
