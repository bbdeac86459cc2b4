/*
 * Service whose scheduling does little. makeTask returns a NoopTask, register only logs the
 * target's description at level 15, and post runs each task at once on the calling thread while
 * holding a private lock. stop goes to the lifecycle gate, and the other hooks are empty.
 */
package prirono;

public class DefaultService extends Base implements Callbacks {

    private Waiter lock;

    public DefaultService() {
        lock = new Waiter();
    }

    public Runnable makeTask(Described target, Output waiter, String task, String message) {
        return new NoopTask(this);
    }

    public void register(Described target) {
        LogFacade.log(new StringBuffer()
                .append("{%]CKM")
                .append(target.getDescription()).toString()
               , null, 15, "{%]wv+");
    }

    public void setLimit(int limit) {
    }

    public void stop2() {
    }

    public void stop() {
        state.stop();
    }

    public Handler getStats() {
        return new LoggingListener();
    }

    public void onEvent(Connection2 event) {
    }

    public void start() {
    }

    public void post(Runnable task) {
        // Holding the lock means tasks posted from different threads run one at a time.
        synchronized(lock) {
            task.run();
        }
    }

}
