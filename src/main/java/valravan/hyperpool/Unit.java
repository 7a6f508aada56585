/*
 * Something that can be started and stopped; either call may throw any exception.
 */
package valravan.hyperpool;

public interface Unit {
    public void start() throws Exception;

    public void stop() throws Exception;
}
