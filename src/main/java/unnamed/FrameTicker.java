/*
 * Plays a vibration pattern on a background thread that the constructor starts. Each vibrate()
 * call sets pending and wakes the thread, which buzzes twice with an 80 ms gap, waits 500 ms and
 * then clears pending. Any request made while a pattern is pending or playing is dropped.
 */
package unnamed;

public final class FrameTicker
implements Runnable {
    private boolean running;
    private Thread worker;
    private Object lock;
    private boolean pending = false;

    public FrameTicker() {
        this.pending = false;
        this.lock = new Object();
        this.worker = new Thread(this);
        this.running = true;
        this.worker.start();
    }

    public final void run() {
        if (this.pending) {
            return;
        }
        while (this.running) {
            try {
                synchronized (this.lock) {
                    while (!this.pending) {
                        // The wait times out after 100 seconds, after which the loop checks
                        // pending again.
                        this.lock.wait(100000L);
                    }
                    try { Item.vibrate((byte)80); Thread.sleep(80L); } catch (Exception e) {}
                    try { Item.vibrate((byte)80); Thread.sleep(500L); } catch (Exception e) {}
                }
            }
            catch (Exception exception) {
            }
            finally {
                this.pending = false;
            }
        }
    }

    public final void vibrate() {
        if (this.pending) {
            return;
        }
        synchronized (this.lock) {
            this.pending = true;
            this.lock.notify();
        }
    }
}
