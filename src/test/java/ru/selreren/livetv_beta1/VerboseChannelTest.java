/*
 * Robolectric tests of VerboseChannel against the stub server. They check the one-line screen
 * summary from Launcher.screen with regular expressions. The tests cover playback, the programme
 * countdown, controller buttons, zoom limits, full screen, calls and lifecycle; channel
 * wrap-around, a due ad and a stream that ends; and fallback through links after buffering and
 * failure. Timer tasks are run by hand through tick instead of waiting for TvTimers' schedules.
 */
package ru.selreren.livetv_beta1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Matrix;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.TextureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimerTask;

import stubserver.StubServer;

/**
 * Each test opens its own activity through Launcher.start.
 */
@RunWith(RobolectricTestRunner.class)
public class VerboseChannelTest {
    private ActivityController<VerboseChannel> controller;
    private VerboseChannel activity;

    @After
    public void stopServer() {
        // Runs after every test, including failed ones.
        StubServer.stop();
    }

    /** Крутит главный цикл, пока экран не покажет все части (не дольше 20 с); регулярное выражение. */
    private void waitFor(String... parts) throws Exception {
        // 200 steps of 0.1 s give the 20 s limit.
        for (int i = 0; i < 200; i++) {
            String screen = Launcher.screen(activity);
            // Each part is wrapped in .* and matched against the whole line, and all parts must
            // match the same snapshot.
            if (java.util.Arrays.stream(parts).allMatch(part -> screen.matches(".*" + part + ".*"))) {
                return;
            }
            Launcher.step();
        }
        // Fails with the expected parts joined by " ... " printed next to the actual screen.
        assertEquals(String.join(" ... ", parts), Launcher.screen(activity));
    }

    private void open(int index, String... parts) throws Exception {
        controller = Launcher.start(index);
        activity = controller.get();
        waitFor(parts);
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    private void tick(TimerTask task) throws Exception {
        // run() only posts to the main looper, and step then delivers it.
        task.run();
        Launcher.step();
    }

    private float zoom() {
        float[] values = new float[9];
        ((TextureView) activity.findViewById(R.id.texture_view)).getTransform(null).getValues(values);
        // The x scale of the texture view's transform serves as the zoom level.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void channelPlaysWithGuideControlsCallsAndLifecycle() throws Exception {
        // Channel 0 shows its neighbours wrapping round: the last channel, Кино, comes before it
        // and Музыка comes after.
        open(0, "статус: — \\| « Кино \\| Первый \\| Музыка » \\|  \\| Далее через \\d+ (ч \\d+ )?мин: [А-Я].* кадр 320x180");
        assertTrue(activity.isPlaying());
        TvTimers timers = new TvTimers(activity, activity, activity);
        // 2 * 3600 + 60 + 30 = 7290 s. The first tick shows 2 h 1 min and the second 2 h 0 min.
        TimerTask countdown = timers.getDownLoadProgramm(2 * 3600 + 60 + 30);
        tick(countdown);
        tick(countdown);
        waitFor("Далее через 2 ч 0 мин: [А-Я]");
        // 420 s gives 0 h 7 min, and the expected text leaves out the zero hours.
        tick(timers.getDownLoadProgramm(7 * 60));
        waitFor("Далее через 7 мин: [А-Я]");
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor("\\| Сейчас: ");

        // While muted and playing, the labels read Пауза and Звук, naming the next action.
        click(R.id.mute, 1);
        waitFor("Пауза \\| Звук \\|");
        click(R.id.mute, 1);
        click(R.id.pause, 1);
        waitFor("Пуск \\| Без звука \\|");
        assertFalse(activity.isPlaying() || activity.isMute());
        click(R.id.pause, 1);
        // 200 zoom-in clicks are expected to stop near 8x, and 400 zoom-out clicks near 0.25x.
        click(R.id.zoom_in, 200);
        assertEquals(8.0f, zoom(), 0.05f);
        click(R.id.zoom_out, 400);
        assertEquals(0.25f, zoom(), 0.06f);
        click(R.id.full_screen, 1);
        waitFor("кадр 320x470");
        click(R.id.full_screen, 1);
        waitFor("кадр 320x180");

        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // Ringing must pause playback, and idle must resume it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(activity.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(activity.isPlaying());

        // Pause and resume are expected to show Подготовка… before returning to no status.
        controller.pause().resume();
        waitFor("статус: Подготовка…");
        waitFor("статус: —");
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        // After destroy no service connection may remain bound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void switchWrapsAroundShowsDueAdClearsMissingGuideAndEnds() throws Exception {
        open(0, "статус: — .*Далее");
        // From channel 0, before wraps round to the last channel, and this first switch shows the
        // ad.
        activity.findViewById(R.id.before_channel).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The switched channel's programme lines are empty, and playback waits while the ad is up.
        waitFor("статус: — \\| РЕКЛАМА \\| « Музыка \\| Кино \\| Первый » \\|  \\|  \\|");
        assertFalse(activity.isPlaying());
        ad.onBackPressed();
        Launcher.step();
        assertTrue(activity.isPlaying());
        // 30 s of looper time lets the stub stream end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor("статус: Трансляция закончилась \\| « Музыка \\| Кино \\| Первый » \\|  \\|  \\|");
        click(R.id.next_channel, 1);
        waitFor("статус: — \\| « Кино \\| Первый \\| Музыка »");
    }

    @Test
    public void failedStreamTriesNextLinksThenChannelStream() throws Exception {
        open(0);
        // A zoom before the video format is known must leave the frame size unchanged.
        click(R.id.zoom_in, 1); // формат видео ещё не известен
        waitFor("кадр 320x180");
        click(R.id.next_channel, 1);
        // The switch shows the ad, and Back dismisses it.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor("статус: — \\| « Первый", "кадр 320x256");
        // With threshold 3, a count of 3 keeps the link and a count of 4 moves to the next one,
        // shown as attempt 3.
        TvTimers.BufferingReplayHlsTask buffering = new TvTimers(activity, activity, activity).getBufferingReplayHls(3);
        buffering.setCountBuffering(3);
        tick(buffering);
        waitFor("статус: — \\| « Первый");
        buffering.setCountBuffering(4);
        tick(buffering);
        waitFor("попытка 3");
        // Cancelling the progress dialog of the last attempt leaves the failure status.
        ShadowDialog.getLatestDialog().cancel();
        waitFor("статус: Не удалось загрузить канал \\| « Первый");
    }
}
