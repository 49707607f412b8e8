/*
 * When run, reads the owner's counter through a(owner), adds one and stores it back through
 * a(owner, value), taken modulo Integer.MAX_VALUE.
 */
package unnamed;

public final class CounterIncrementTask
        implements Runnable {
    final com.netease.nis.bugrpt.crash.a.c owner;

    public CounterIncrementTask(final com.netease.nis.bugrpt.crash.a.c owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        com.netease.nis.bugrpt.crash.a.c.a(this.owner, (com.netease.nis.bugrpt.crash.a.c.a(this.owner) + 1) % Integer.MAX_VALUE);
    }
}
