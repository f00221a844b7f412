package kd.bos.util;

/**
 * Stand-in for the platform's listener of a configuration key.
 */
public interface ConfigurationChangeListener {

    void onChange(Object key, Object newValue);
}
