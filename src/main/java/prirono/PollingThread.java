/*
 * Background loop that watches an IdleTracker and sets its idle flag once the tracker has no open
 * nesting and no activity for longer than the configured idle timeout, clearing the flag when that
 * no longer holds. Each change copies the tracker's pending list under the tracker lock and runs
 * the copy through TaskRunner after the lock is released. The thread logs and ends once the
 * RateLimiter refuses a pass.
 */
package prirono;

final class PollingThread extends Launcher {

  final IdleTracker tracker;

  PollingThread(IdleTracker idleTracker,String string) {
    super(string);
    this.tracker = idleTracker;
  }

  public void run() {
    long waitMs;
  boolean enabled = IdleTracker.enabled;
    LogFacade.log("{%]lDr", null, 15, IdleTracker.getTag());
    RateLimiter limiter = new RateLimiter(500, 5000);
    for (;;){
    if (!limiter.tryAcquire()) {
      LogFacade.log("{%]2et", null, 5, IdleTracker.getTag()); return; }
      long now = Diagnostics.currentTime();
      LinkedObjectList pending = null;
      synchronized(IdleTracker.getLock(this.tracker)) {
      update: {
      // Idle means nest count zero and last activity older than the timeout; e.g. last active at
      // 10000 with timeout 3000 qualifies at 13001.
      if (IdleTracker.getNestCount(this.tracker) == 0 && now > IdleTracker.getLastActive(this.tracker) + AppConfig.getIdleTimeout()) {
      if (IdleTracker.isIdleFlag(this.tracker)) {
        IdleTracker.getLock(this.tracker).await();
        if (!enabled) break update; }
      LogFacade.log("{%]+NK", null, 15, IdleTracker.getTag());
      IdleTracker.setIdleFlag(this.tracker, true);
      // Copies pending while the lock is held so the tasks run after it is released.
      pending = new LinkedObjectList(IdleTracker.getPending(this.tracker)); }
      else if (IdleTracker.isIdleFlag(this.tracker)) {
      LogFacade.log("{%]NX4", null, 15, IdleTracker.getTag());
      IdleTracker.setIdleFlag(this.tracker, false);
      pending = new LinkedObjectList(IdleTracker.getPending(this.tracker)); }
      else if (IdleTracker.getNestCount(this.tracker) > 0) {
      IdleTracker.getLock(this.tracker).await();
      if (enabled) {
        // Sleeps until the timeout would expire plus 500 ms of slack, so the next pass finds the
        // deadline already passed.
        waitMs = IdleTracker.getLastActive(this.tracker) + AppConfig.getIdleTimeout() - now;
        IdleTracker.getLock(this.tracker).awaitFor(waitMs + 500L); } }
      else {
      waitMs = IdleTracker.getLastActive(this.tracker) + AppConfig.getIdleTimeout() - now;
      IdleTracker.getLock(this.tracker).awaitFor(waitMs + 500L); } } }
      if (pending != null) TaskRunner.drainTasks(pending);
    }
  }

}
