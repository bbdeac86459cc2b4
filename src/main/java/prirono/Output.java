/*
 * Text console abstraction: logging lines, an enabled check, a prompt that can hide the typed
 * answer, and open/close.
 */
package prirono;

public interface Output {
    void log(String msg);

    boolean isEnabled();

    String prompt(String p, boolean hide);

    void open ();

    void close();
}
