/*
 * Stand-in for the station's backend: the management interface through which tests in any class
 * loader of the JVM read the running stand-in's state (see Backend.ensureStarted).
 */
package backend;

public interface BackendMBean {
    String getState();

    void reseed();

    void changeSetting(String key, String value);

    void setOffline(boolean offline);
}
