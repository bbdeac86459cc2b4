package prirono;

/**
 * A handler that does nothing
 */
final class NoOpHandler2 implements Handler {
}
