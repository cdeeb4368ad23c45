/*
 * An interactive Robolectric run of the channel screen. It starts the stub server and opens
 * VerboseChannel on a channel. Then, for a limited time, it reads commands from standard input,
 * applies them, advances the main looper and prints a one-line summary of the screen each time it
 * changes. The system properties channel (default 0) and seconds (default 60) pick the channel
 * index and the run length. VerboseChannelTest reuses start, step and screen.
 */
package ru.selreren.livetv_beta1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.selreren.livetv_beta1.model.ChannelModel;
import stubserver.StubServer;

/**
 * Запуск приложения (см. README): часть Android, которую здесь играет Robolectric, и экран списка каналов.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static { // то, что mvn test задаёт в argLine
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void run() throws Exception {
        // channel is an index into the channels list of stubs/channels.json.
        VerboseChannel activity = start(Integer.getInteger("channel", 0)).get();
        ConcurrentLinkedQueue<String> commands = new ConcurrentLinkedQueue<>();
        // Standard input is read on a daemon thread into a concurrent queue, so the loop polls
        // without blocking and the reader does not keep the process alive.
        Thread input = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(commands::add));
        input.setDaemon(true);
        input.start();
        String shown = "";
        long started = System.currentTimeMillis();
        // Ends at the time limit or when the activity finishes, for example after the back
        // command.
        while (System.currentTimeMillis() < started + Long.getLong("seconds", 60) * 1000 && !activity.isFinishing()) {
            // All queued commands run before the next step.
            for (String command; (command = commands.poll()) != null; ) {
                System.out.println("> " + command);
                execute(activity, command.trim());
            }
            step();
            // Printed only on change, with elapsed seconds, for example "[  2.3 s] статус: — | …".
            if (!screen(activity).equals(shown)) {
                shown = screen(activity);
                System.out.printf("[%5.1f s] %s%n", (System.currentTimeMillis() - started) / 1000.0, shown);
            }
        }
        StubServer.stop();
    }

    /** Главный цикл и реальное время идут 0,1 с. */
    static void step() throws InterruptedException {
        // idleFor moves the paused main looper clock forward by 100 ms and runs what falls due.
        // sleep gives real threads, such as requests and timers, the same 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    /** Сервер, интент экрана списка каналов и поверхность, как их даёт система. */
    static ActivityController<VerboseChannel> start(int index) throws Exception {
        // The port comes from server_url, so the stub listens where RequestsToServer connects.
        StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        byte[] content = Files.readAllBytes(Paths.get("stubs/channels.json"));
        // An index past the end of the list throws IndexOutOfBoundsException.
        ChannelModel.Channel channel = new Gson().fromJson(new String(content, "UTF-8"), ChannelModel.class).channels.get(index);
        // The extras carry the whole file, the chosen channel's stream, its index and its id.
        Intent intent = new Intent().putExtra("content_byte", content).putExtra("content_link", channel.stream)
                .putExtra("index_channel", index).putExtra("id_channel", channel.id);
        // setup drives the activity through create, start and resume.
        ActivityController<VerboseChannel> controller = Robolectric.buildActivity(VerboseChannel.class, intent).setup();
        TextureView textureView = controller.get().findViewById(R.id.texture_view);
        SurfaceTexture surface = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surface);
        // Calls the activity's listener directly, as the system would once a surface exists.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 0, 0);
        return controller;
    }

    /** Статус, диалоги, контроллер (каналы, программа, кнопки) и рамка видео. */
    static String screen(VerboseChannel activity) {
        View status = activity.findViewById(R.id.status_hls);
        // Shows the status text while it is visible, otherwise a dash.
        String screen = "статус: " + (status.isShown() ? ((TextView) status).getText() : "—");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // A progress dialog contributes its message, and any other shown dialog counts as
                // the ad.
                screen += dialog instanceof ProgressDialog ? " | " + shadowOf((ProgressDialog) dialog).getMessage() : " | РЕКЛАМА";
            }
        }
        // Marks the controller as hidden, and its texts are still listed after the mark.
        screen += activity.findViewById(R.id.channel_name).isShown() ? "" : " | (скрыт)";
        for (int id : new int[]{R.id.before_channel, R.id.channel_name, R.id.next_channel, R.id.current_programm,
                R.id.next_programm, R.id.pause, R.id.mute}) {
            screen += " | " + ((TextView) activity.findViewById(id)).getText();
        }
        View frame = activity.findViewById(R.id.video_frame);
        // Both sizes stay 0 until the frame has been laid out.
        return screen + " | кадр " + frame.getWidth() + "x" + frame.getHeight();
    }

    private static void execute(VerboseChannel activity, String command) {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        switch (command) {
            case "touch":
                // A single ACTION_DOWN at (10, 10).
                activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                break;
            case "close":
            case "cancel":
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // The boolean equality splits the dialogs: close presses Back on non-progress
                    // dialogs, and cancel presses it on progress dialogs.
                    if (dialog.isShowing() && command.equals("cancel") == dialog instanceof ProgressDialog) {
                        dialog.onBackPressed();
                    }
                }
                break;
            case "ring":
                shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
                break;
            case "idle":
                shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                // Any other command is treated as a view id name, such as pause or next_channel.
                // Only a view found under that name is clicked.
                View button = activity.findViewById(activity.getResources().getIdentifier(command, "id", activity.getPackageName()));
                if (button != null) {
                    button.performClick();
                }
        }
    }
}
