/*
 * Callback a worker uses to report which thread finished its message.
 */
package tm.lib.multithreadservice;

public interface OnFinishListener {
    void onFinish(int numberThread);
}
