/*
 * Pairs an owning AbstractCollector with a pending LogMessage that starts as null.
 */
package prirono;

class Collector extends ProtocolBase {

    LogMessage pending;
    final AbstractCollector owner;

    Collector(AbstractCollector owner) {
        this.owner = owner;
        this.pending = null;

        if (Waiter.debugFlag) {
            AbstractCollector.instanceCount++;
        }
    }

}
