package kd.bos.exception;

/**
 * Stand-in for the host platform's class of this name: a business error with its message.
 */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
