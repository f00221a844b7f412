package kd.bos.api;

/**
 * Plain stand-in for the platform's monitoring probe: the monitoring system is not part of this module, so a touch
 * records nothing.
 */
public class Probe {

    private Probe() {
    }

    public static void touch(String type) {
        // no monitoring system here
    }
}
