/*
 * Callbacks that TvTimers runs on the main thread.
 */
package ru.selreren.livetv_beta1;

public interface TimerInterface {
    void BufferingReplay(boolean replay);

    void DownLoadProgramm(int hour, int min);

    void HideElement();

    void replaceStreem();
}
