/*
 * Supplies the starting code location for a lexer and builds message buffers from text.
 */
package prirono;

public interface ConfigSource {
   StringBuffer buildMessage(String message);

   CodeLocation getLocation();
}
