package kd.bos.logging;

/**
 * Stand-in for the host platform's interface of this name.
 */
public interface Log {

    void info(String message);
}
