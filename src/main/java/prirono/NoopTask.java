package prirono;

/** A task that does nothing. */
final class NoopTask
  implements Runnable {
    /**
     * Held but never used by run.
     */
    final DefaultService target;

    NoopTask(DefaultService target) {
        this.target = target;
    }

    public void run() {
    }
}
