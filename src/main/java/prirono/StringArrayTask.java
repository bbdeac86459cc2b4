/*
 * Binds an EntryPoint to an argument array so that it can run later as a ThrowingRunnable; run
 * passes the array as given and lets any Throwable out.
 */
package prirono;

final class StringArrayTask implements ThrowingRunnable {

    private final EntryPoint target;
    private final String[] arguments;

    StringArrayTask(EntryPoint target, String[] args) {
        this.target = target;
        this.arguments = args;
    }

    public void run() throws Throwable {
        target.run(arguments);
    }

}
