/*
 * Runs four Timer slots for the player and hands every task's work to the main looper, dropping it
 * once the activity is finishing. The caller builds a task with a get method, stores it in the
 * matching public field, then calls the set…Timer method, which schedules that field. Starting a
 * slot cancels the Timer that held it before, and cancelTimer stops a slot and clears its field.
 * Slot 1 is started in the constructor.
 */
package ru.selreren.livetv_beta1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Таймеры плеера: 0 - замена потока, 1 - скрыть контроллер, 2 - отсчёт до следующей программы,
 * 3 - слежение за буферизацией. Задачи выполняются в потоке UI, пока экран не закрыт
 */
public class TvTimers {
    private final Handler handler;
    private final TimerInterface timerInterface;
    private final Activity activity;
    /**
     * A TimerTask can be scheduled only once, so each set…Timer call needs a task never scheduled
     * before, or Timer.schedule throws IllegalStateException.
     */
    private final Timer[] timers = new Timer[4];

    /**
     * Must hold a task from getrReplaceStreemTask before setReplaceStreemTimer is called. A null
     * field makes Timer.schedule throw NullPointerException.
     */
    public TimerTask replaceStreemTask;
    public DownLoadProgrammTask downLoadProgramm;
    public BufferingReplayHlsTask bufferingReplayHls;

    public TvTimers(Context context, TimerInterface timerInterface, Activity activity) {
        handler = new Handler(context.getMainLooper());
        this.timerInterface = timerInterface;
        this.activity = activity;
        // Slot 1 first fires after 10000 ms and then every 10000 ms until it is cancelled.
        start(1, new UiTask() {
            @Override
            void onUi() {
                TvTimers.this.timerInterface.HideElement();
            }
        }, 10000, 10000);
    }

    private abstract class UiTask extends TimerTask {
        @Override
        public void run() {
            // run executes on the Timer's own thread. Posting moves onUi to the main thread, and
            // the isFinishing check happens there at delivery time.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        onUi();
                    }
                }
            });
        }

        abstract void onUi();
    }

    public class DownLoadProgrammTask extends UiTask {
        private long seconds;

        @Override
        void onUi() {
            // Reports the time before counting down. For example, seconds = 7290 gives 7290 / 3600
            // = 2 and 7290 % 3600 / 60 = 1, so (2, 1), and the next run gives (2, 0).
            timerInterface.DownLoadProgramm((int) (seconds / 3600), (int) (seconds % 3600 / 60));
            seconds -= 60;
        }
    }

    public class BufferingReplayHlsTask extends UiTask {
        private int threshold;
        private int countBuffering;

        public void setCountBuffering(int countBuffering) {
            this.countBuffering = countBuffering;
        }

        @Override
        void onUi() {
            // Reports true only when the count is strictly above the threshold: with threshold 3,
            // a count of 3 gives false and a count of 4 gives true.
            timerInterface.BufferingReplay(countBuffering > threshold);
        }
    }

    public TimerTask getrReplaceStreemTask() {
        // Returns a new task on every call, so the result can be scheduled again.
        return new UiTask() {
            @Override
            void onUi() {
                timerInterface.replaceStreem();
            }
        };
    }

    public void setReplaceStreemTimer(long delay) {
        start(0, replaceStreemTask, delay, 0);
    }

    public DownLoadProgrammTask getDownLoadProgramm(long seconds) {
        DownLoadProgrammTask task = new DownLoadProgrammTask();
        task.seconds = seconds;
        return task;
    }

    public void setDownLoadProgrammTimer(long delay, long period) {
        start(2, downLoadProgramm, delay, period);
    }

    public BufferingReplayHlsTask getBufferingReplayHls(int threshold) {
        BufferingReplayHlsTask task = new BufferingReplayHlsTask();
        task.threshold = threshold;
        return task;
    }

    public void setBufferingReplayHlsTimer(long delay) {
        start(3, bufferingReplayHls, delay, 0);
    }

    private void start(int index, TimerTask task, long delay, long period) {
        if (timers[index] != null) {
            timers[index].cancel();
        }
        // Daemon Timer threads do not keep the process alive.
        timers[index] = new Timer(true);
        // A positive period repeats with fixed delay, and a period of 0 runs the task once.
        if (period > 0) {
            timers[index].schedule(task, delay, period);
        } else {
            timers[index].schedule(task, delay);
        }
    }

    /**
     * index must be 0 to 3. Slot 1 has no field, so cancelling it only stops its Timer.
     */
    public void cancelTimer(int index) {
        if (timers[index] != null) {
            timers[index].cancel();
            timers[index] = null;
        }
        if (index == 0) {
            replaceStreemTask = null;
        } else if (index == 2) {
            downLoadProgramm = null;
        } else if (index == 3) {
            bufferingReplayHls = null;
        }
    }
}
