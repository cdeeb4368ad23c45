/*
 * Plays live HLS channels on a TextureView through a Player wrapper. The channel list arrives in
 * the launching intent as JSON bytes. The activity is also the controller's MediaPlayerControl, so
 * zoom, mute and previous/next channel requests from VideoControllerViewNew come back here. Player
 * state changes drive the status text, a retry dialog and a buffering timer. Errors and that timer
 * lead to replayHls, which moves through the channel's alternative links. The server supplies
 * programme data per channel, and a minute timer counts down to the next show and then fetches
 * again. Playback always starts the same way: contentUrl is set, releasePlayer runs, then
 * onSurfaceTextureAvailable builds and prepares a new player and attaches the surface.
 */
package ru.selreren.livetv_beta1;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;

import ru.selreren.livetv_beta1.customcomponents.AppHelper;
import ru.selreren.livetv_beta1.customcomponents.PhoneState;
import ru.selreren.livetv_beta1.customcomponents.Utils;
import ru.selreren.livetv_beta1.customcomponents.VideoControllerViewNew;
import ru.selreren.livetv_beta1.model.ChannelModel;
import ru.selreren.livetv_beta1.model.ModelProgramm;
import ru.selreren.livetv_beta1.player.EventLogger;
import ru.selreren.livetv_beta1.player.HlsRendererBuilder;
import ru.selreren.livetv_beta1.player.Player;

/**
 * The activity passes itself as the listener to each helper it creates: the timers, the ad, the
 * server requests, the phone state, the controller and the player. Their callbacks all land on the
 * fields below.
 */
public class VerboseChannel extends AppCompatActivity implements TextureView.SurfaceTextureListener,
        AudioCapabilitiesReceiver.Listener, AdFullScreen.CloseAdListner, RequestsToServer.OnReplyServerListener,
        TimerInterface, PhoneState.MyPhoneStateListener, VideoControllerViewNew.MediaPlayerControl, Player.Listener {
    /**
     * Parsed once in onCreate. Every channel switch and every replay reads stream, id and
     * stream_array from data.channels at indexChannel.
     */
    private ChannelModel data;
    /**
     * Ссылка на поток, приходит интентом
     */
    private String contentUrl;
    /**
     * Управление аудиовыходом
     */
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Обратная связь с аудиомодулем
     */
    private AudioCapabilities audioCapabilities;
    /**
     * Нужно ли обрабатывать аудио, когда приложение в фоновом режиме
     */
    private boolean enableBackgroundAudio = true;

    private TextureView textureView;
    /**
     * Null from releasePlayer until the next preparePlayer. mute, the call-state handler and
     * onSurfaceTextureAvailable check for null before using it.
     */
    private Player player;
    /**
     * Контроллер плеера
     */
    private VideoControllerViewNew mediaController;

    /**
     * Counts zoom-in steps above scale 1 that left the pixel aspect unchanged. Zoom-out uses these
     * up first, one per step, before it lowers the aspect.
     */
    int countNoZoom; // счётчик приближений, при которых аспект видео не менялся
    private RequestsToServer requestsToServer;
    /**
     * Таймеры плеера
     */
    private TvTimers tvTimers;

    /**
     * Created by AppHelper. It is shown with the retry count on STATE_IDLE and dismissed on READY,
     * or on PREPARING once index_loop is 1. Cancelling it stops the timers and shows the error
     * text.
     */
    private ProgressDialog dialog;

    /**
     * Cumulative texture scale, starting at 1 for no zoom. Above 1, each step changes width by
     * 0.05 and height by 0.15. Below 1, both change by 0.1.
     */
    float scaleX = 1f;
    float scaleY = 1f;

    private int indexChannel; // индекс, когда переключаем каналов через previus next при просмотре
    private String idChannel;

    private TextView status;
    private View decorView;

    /**
     * Lowered by 0.05 on each zoom-out step that used no countNoZoom, and set back to 0 when it
     * equals scaleX.
     */
    float tempScaleX;
    /**
     * Next position in the current channel's stream_array for replayHls. Reset to 0 on every
     * channel switch and after falling back to the main stream.
     */
    private int index_link;

    private EventLogger eventLogger;

    private AdFullScreen adFullScreen;

    private MyService myService;

    private ServiceConnection sConn;
    private ModelProgramm programm;
    /**
     * Текущая программа для канала
     */
    private String currentText;
    /**
     * Следующая программа для канала
     */
    private String nextText;

    /**
     * Taken from the first size report, then moved in 0.1 steps by zoom and sent back to
     * player.onVideoSizeChanged.
     */
    float pixelWidthHeightRatio;
    private AspectRatioFrameLayout videoFrame;
    /**
     * Set when a new player is built, after an error and on channel switches. preparePlayer calls
     * prepare once and then clears it.
     */
    private boolean playerNeedsPrepare;

    /**
     * Оригинальное соотнотщение сторон
     */
    float videoAspectRatio;
    /**
     * Оригинальное соотнотщение сторон на момент запуска
     */
    float initialAspectRatio;

    /**
     * Video size from the first report only; it is stored while width is still 0 or below.
     * toggleFullScreen sends this size back to the player.
     */
    int width;
    int height;


    /**
     * Когда перключаем каналы, если индекс не меняется обнуляем
     */
    private int index_loop = 0;
    /**
     * количество попыток
     */
    private int labelindex_loop = 0;

    /**
     * Метод приближения
     *
     * @param widthVideo  - ширина экрана
     * @param heightVideo - высота экрана
     */
    private void TextureViewZoomIn(int widthVideo, int heightVideo) {
        int centerX;
        int centerY;
        // Example at 1.0: one step gives a scale of 1.05 by 1.15. Once zoom-out has taken the
        // scale below 1, each step adds 0.1 to both axes until it reaches 1 again.
        if (scaleX >= 1) {
            scaleX += 0.05f;
            scaleY += 0.15f;
            centerX = widthVideo / 2;
            centerY = heightVideo / 2;
            // The pixel aspect sent to the player is raised only while the video's format is known
            // and the video is narrower than the screen. Otherwise countNoZoom records a step that
            // changed nothing, so that zoom-out can undo the same number of steps without touching
            // the aspect.
            if (videoAspectRatio < (float) Utils.WIDTH_Video / Utils.HEIGHT_Video && player.getFormat() != null) {
                // только если аспект видео меньше аспекта экрана
                player.onVideoSizeChanged(player.getFormat().width, player.getFormat().height, 0, pixelWidthHeightRatio + 0.1f);
                // The player receives the raised value first, then the field is raised to match.
                // From 1.0, the player gets 1.1 and the field becomes 1.1.
                pixelWidthHeightRatio += 0.1f;
            } else if (countNoZoom >= 0) {
                countNoZoom++;
            }
        } else {
            scaleX += 0.1f;
            scaleY += 0.1f;
            centerX = widthVideo / 2;
            centerY = heightVideo / 2;

        }
        // A new matrix replaces the transform instead of adding to it, because scaleX and scaleY
        // already hold the total. Using the screen centre as the pivot makes the picture grow
        // evenly around the middle.
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        textureView.setTransform(matrix);
    }

    /**
     * Метод отдаления
     *
     * @param widthVideo  - ширина экрана
     * @param heightVideo - высота экрана
     */
    private void TextureViewZoomOut(int widthVideo, int heightVideo) {
        int centerX;
        int centerY;
        if (scaleX >= 1) {
            // A non-zero countNoZoom means the matching zoom-in left the aspect alone, so this
            // step only decrements the counter and does not reduce pixelWidthHeightRatio.
            if (countNoZoom == 0) {
                tempScaleX -= 0.05;
                // pixelWidthHeightRatio is never pushed below 1.0 by zoom-out, even if zoom-in
                // started from a smaller value.
                if (pixelWidthHeightRatio > 1.0 && player.getFormat() != null) {
                    pixelWidthHeightRatio -= 0.1f;
                    player.onVideoSizeChanged(player.getFormat().width, player.getFormat().height, 0, pixelWidthHeightRatio);
                }
                // Exact float equality. When the two values meet, tempScaleX goes back to 0.
                if (scaleX == tempScaleX) {
                    tempScaleX = 0;
                }
            } else {
                countNoZoom--;
            }
            // The scale steps back by the same 0.05 and 0.15 that zoom-in added, whichever branch
            // ran above. A zoom-in followed by a zoom-out therefore returns to the starting scale,
            // apart from float rounding.
            scaleX -= 0.05f;
            scaleY -= 0.15f;
            centerX = widthVideo / 2;
            centerY = heightVideo / 2;
        } else {
            // Below 1, each step shrinks both axes by 0.1. zoomOut stops calling this once scaleX
            // is 0.3 or less.
            scaleX -= 0.1f;
            scaleY -= 0.1f;
            centerX = widthVideo / 2;
            centerY = heightVideo / 2;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        textureView.setTransform(matrix);
    }

    /**
     * Остановка всех таймеров пере загрузке hls
     */
    private void cancelAllTimer() {
        // Stops TvTimers slots 0, 2 and 3. Called on end of stream, on channel switch, when the
        // retry dialog is cancelled and on destroy.
        tvTimers.cancelTimer(0);
        tvTimers.cancelTimer(2);
        tvTimers.cancelTimer(3);
    }

    // Внутренние методы

    private Player.RendererBuilder getRendererBuilder() {
        // The renderer builder reads contentUrl when it is created. contentUrl must therefore be
        // set before a new player is built, or the old link is played.
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        return new HlsRendererBuilder(this, userAgent, contentUrl);
    }

    private void preparePlayer() {
        // A new player is built only after releasePlayer has set the field to null. The activity
        // and a fresh EventLogger are both registered on it, and the controller is attached to
        // this activity.
        if (player == null) {
            player = new Player(getRendererBuilder());
            player.addListener(this);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(this);
            mediaController.setEnabled(true);
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        // prepare runs once per new player, or again after onError sets the flag. Repeated surface
        // callbacks do not prepare it twice.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
    }

    private void releasePlayer() {
        // Does nothing when there is no player, so it can be called more than once. The logger
        // session closes together with the player.
        if (player != null) {
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    /**
     * Walks the current channel's stream_array one link per call; once every link has been tried,
     * it falls back to the channel's "stream" and restarts the index at 0. With stream_array
     * of length 2, calls use [0], [1], then stream.
     */
    private void replayHls() {
        // When the channel has no stream_array, neither branch runs. contentUrl stays as it is and
        // the same link is restarted.
        if (data.channels.get(indexChannel).stream_array != null &&
                index_link < data.channels.get(indexChannel).stream_array.length) {
            contentUrl = data.channels.get(indexChannel).stream_array[index_link];
            index_link++;
        } else if (data.channels.get(indexChannel).stream_array != null &&
                data.channels.get(indexChannel).stream_array.length <= index_link) {
            // This is set to 1 here and incremented at the end, so index_loop is 2 after a
            // fallback to the main stream.
            index_loop = 1;
            index_link = 0;
            contentUrl = data.channels.get(indexChannel).stream;
        }
        // The release must come first, because only a new player picks up the new contentUrl.
        // onSurfaceTextureAvailable then builds it, attaches the current surface and sets
        // play-when-ready. The preparePlayer call above has already done the prepare, so it is not
        // repeated.
        releasePlayer();
        preparePlayer();
        onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(),
                textureView.getHeight());

        // Shows the controller again after the restart. index_loop counts replays since the last
        // channel switch.
        setSmallScreen();
        index_loop++;
    }

    /**
     * Полноэкранный режим
     */
    private void setFullScreen() {
        mediaController.hide();
    }

    /**
     * Малоэкранный режим
     */
    private void setSmallScreen() {
        mediaController.show(0);
    }

    private void showAd() {
        // The service decides whether an ad is due. A shown ad is marked and the next one is
        // scheduled, otherwise a leftover show flag is cleared. myService is only set once the
        // binding from onCreate has connected.
        if (adFullScreen.showAd(-1, myService.showAd())) {
            myService.setFlagShowAd();
            myService.schedule();
        } else if (myService.getShowFlag()) {
            myService.setFlagNoShowAd();
        }
    }

    /**
     * Тест установки таймера отключения
     */
    private void showShutdownDialog() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Перезапуск потока по таймеру буферизации: при true переключаемся на следующую ссылку потока.
     *
     * @param replay - флаг go или stop
     */
    @Override
    public void BufferingReplay(boolean replay) {
        // true moves to the next stream link. false stops timer 3 and sets countBuffering back to
        // 0, so the count for the next buffering period starts again.
        if (replay) {
            replayHls();
        } else {
            tvTimers.cancelTimer(3);
            countBuffering = 0;
        }
    }

    /**
     * текущая программа, через каждую минуту сдвигаем на минуту
     *
     * @param hour - часы
     * @param min  - минуты
     */
    @Override
    public void DownLoadProgramm(int hour, int min) {
        // Any hours or minutes left mean the next programme has not started yet, so the countdown
        // text is refreshed. At zero or below, the minute timer stops and the current programme is
        // fetched again.
        if (hour > 0 || min > 0) {
            // Only the minutes are turned into a string. For example, hour 1 and min 5 fill
            // next_programm with 1, "5" and the title.
            String time = String.valueOf(min);
            String text;
            if (hour > 0) {
                text = String.format(getString(R.string.next_programm), hour, time, programm.next_programm);
            } else
                text = String.format(getString(R.string.next_programm_onle_minutes), time, programm.next_programm);
            mediaController.updateProgramm("", text);
            nextText = text;
            // Each tick lowers the countdown by 60. The timer's 60000 period set in onReplyServer
            // matches this step.
            programm.timerStartNexProgramm -= 60;
        } else {
            // The countdown has run out, so the minute timer stops. The reply to getProgramm goes
            // to onReplyServer, which starts a new countdown.
            tvTimers.cancelTimer(2);
            /**
             * Загрузить текущую программу
             */
            requestsToServer.getProgramm(idChannel);
        }
    }

    /**
     * Скрыть элементы управления, обновить текстуру
     */
    @Override
    public void HideElement() {
        // Any exception from refreshing the texture is ignored, so the controls are still hidden.
        setFullScreen();
        try {
            textureView.getSurfaceTexture().updateTexImage();
        } catch (Exception e) {
        }
    }

    /**
     * Fixed answers to the controller: pausing is reported as not allowed, and full screen as off.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    @Override
    public void pause() {
        player.getPlayerControl().pause();
    }

    @Override
    public void start() {
        // While an ad is showing, a start request becomes a pause, so the video stays paused
        // behind the ad.
        if (adFullScreen.isShow()) {
            player.getPlayerControl().pause();
        } else {
            player.getPlayerControl().start();
        }
    }

    @Override
    public void mute() {
        // A selection of -1 on track type 1 turns it off. Toggling switches between off and track
        // 0. isMute uses the same -1 rule.
        if (player != null) {
            if (player.getSelectedTrack(1) == -1) {
                player.setSelectedTrack(1, 0);
            } else {
                player.setSelectedTrack(1, -1);
            }
        }
    }

    @Override
    public boolean isMute() {
        return player.getSelectedTrack(1) == -1;
    }

    @Override
    public boolean isPlaying() {
        return player.getPlayerControl().isPlaying();
    }

    /**
     * Полно-экранный/Мало-экранный режим
     */
    @Override
    public void toggleFullScreen() {
        // Sends the first recorded size and the current ratio back to the player. In this
        // activity's onVideoSizeChanged, the controller's toggle flag chooses aspect 0, which
        // leaves the frame unconstrained, or the computed aspect.
        player.onVideoSizeChanged(width, height, 0, pixelWidthHeightRatio);
    }

    @Override
    public void zoomIn() {
        // Zoom-in is allowed while scaleX is below 8. It uses the screen size stored in Utils by
        // onCreate.
        if (scaleX < 8) {
            TextureViewZoomIn(Utils.WIDTH_Video, Utils.HEIGHT_Video);
        }
    }

    @Override
    public void zoomOut() {
        // The lower limit: no zoom-out once scaleX is 0.3 or less.
        if (scaleX > 0.3f) {
            TextureViewZoomOut(Utils.WIDTH_Video, Utils.HEIGHT_Video);
        }
    }

    @Override
    public String getCurrentText() {
        return currentText;
    }

    @Override
    public String getNextText() {
        return nextText;
    }

    /**
     * Переключить канал вперед - выводим канал
     *
     * @return всегда false
     */
    @Override
    public boolean forwardChannel() {
        showAd();
        // Moves forward and wraps from the last channel to the first, so it needs at least two
        // channels. With 5 channels at index 4, it moves to 0, with next 1 and before 4.
        if (indexChannel == data.channels.size() - 1) {
            indexChannel = 0;
            contentUrl = data.channels.get(indexChannel).stream;
            idChannel = data.channels.get(indexChannel).id;
            int next = indexChannel + 1;
            int before = data.channels.size() - 1;
            mediaController.updateNextAndBefore(data.channels.get(indexChannel), data.channels.get(next), data.channels.get(before));
        } else {
            indexChannel++;
            contentUrl = data.channels.get(indexChannel).stream;
            idChannel = data.channels.get(indexChannel).id;
            int next, before;
            // The step landed on the last channel, so next wraps to 0.
            if ((data.channels.size() - 1) == indexChannel) {
                next = 0;
                before = indexChannel - 1;
                mediaController.updateNextAndBefore(data.channels.get(indexChannel), data.channels.get(next), data.channels.get(before));
            } else {
                next = indexChannel + 1;
                before = indexChannel - 1;
                mediaController.updateNextAndBefore(data.channels.get(indexChannel), data.channels.get(next), data.channels.get(before));
            }
        }
        // Release and the surface callback rebuild the player with the new contentUrl. Timers from
        // the old channel are then cancelled so they cannot act on the new stream.
        playerNeedsPrepare = true;
        releasePlayer();
        onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(),
                textureView.getHeight());
        cancelAllTimer();
        // Resetting the counters means the retry number in the dialog and the link rotation start
        // over for the new channel.
        index_loop = 0;
        labelindex_loop = 0;
        index_link = 0;
        // The programme guide is requested only when the channel has an id. Without one, the
        // earlier texts stay.
        if (idChannel != null) {
            requestsToServer.getProgramm(idChannel);
        }
        return false;
    }

    /**
     * Пауза на время показа рекламы
     */
    @Override
    public void showAD() {
        // Called while an ad is on screen. closeAd starts playback again.
        player.getPlayerControl().pause();
    }

    /**
     * Переключить канал назад - выводим канал
     *
     * @return всегда false
     */
    @Override
    public boolean beforeChannel() {
        showAd();
        // Moves backward, wrapping from the first channel to the last. This also
        // needs at least two channels.
        if (indexChannel == 0) {
            // With 5 channels at index 0, it moves to 4, with next 0 and before 3.
            indexChannel = data.channels.size() - 1;
            contentUrl = data.channels.get(indexChannel).stream;
            idChannel = data.channels.get(indexChannel).id;
            int next = 0;
            int before = indexChannel - 1;
            mediaController.updateNextAndBefore(data.channels.get(indexChannel), data.channels.get(next), data.channels.get(before));
        } else {
            indexChannel--;
            contentUrl = data.channels.get(indexChannel).stream;
            idChannel = data.channels.get(indexChannel).id;
            int next = indexChannel + 1;
            int before = 0;
            // The step landed on the first channel, so before wraps to the last.
            if (indexChannel == 0) {
                before = data.channels.size() - 1;
                mediaController.updateNextAndBefore(data.channels.get(indexChannel), data.channels.get(next), data.channels.get(before));
            } else {
                before = indexChannel - 1;
                mediaController.updateNextAndBefore(data.channels.get(indexChannel), data.channels.get(next), data.channels.get(before));
            }
        }
        playerNeedsPrepare = true; // так можно сколько угодно переключать
        releasePlayer();
        onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(),
                textureView.getHeight());
        cancelAllTimer();
        // Resets the same counters as forwardChannel, so the retry numbering and the link rotation
        // start again for the new channel.
        index_loop = 0;
        labelindex_loop = 0;
        index_link = 0;
        if (idChannel != null) {
            requestsToServer.getProgramm(idChannel);
        }
        return false;
    }

    // Обработка жизненного цикла Activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen window. The screen size stored next is what the zoom methods use.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // пока при старте
        Utils.WIDTH_Video = displayMetrics.widthPixels;
        Utils.HEIGHT_Video = displayMetrics.heightPixels;
        Utils.density = displayMetrics.density;
        Intent intent = getIntent();
        contentUrl = intent.getStringExtra("content_link");
        // The channel list is required. Without the "content_byte" extra, building the
        // ByteArrayInputStream throws and the activity cannot start.
        byte[] content = intent.getByteArrayExtra("content_byte");
        ByteArrayInputStream stream = new ByteArrayInputStream(content);
        InputStreamReader reader = new InputStreamReader(stream);
        data = new Gson().fromJson(reader, ChannelModel.class);
        // Defaults to the first channel when no index is passed.
        indexChannel = intent.getIntExtra("index_channel", 0);
        idChannel = intent.getStringExtra("id_channel");
        setContentView(R.layout.player);
        View root = findViewById(R.id.root);
        textureView = (TextureView) findViewById(R.id.texture_view);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        tvTimers = new TvTimers(this, this, VerboseChannel.this);
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);
        // Playback is not started here. It begins when the texture becomes available and
        // onSurfaceTextureAvailable runs.
        textureView.setSurfaceTextureListener(this);
        /**
         * Контроллер плеера
         */
        mediaController = new VideoControllerViewNew(this);
        /**
         * Контроллер плеера привязываем к корну Activity
         */
        mediaController.setAnchorView((ViewGroup) root);
        status = (TextView) findViewById(R.id.status_hls);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new PhoneState(this), PhoneState.LISTEN_CALL_STATE);
        requestsToServer = new RequestsToServer(this);
        dialog = AppHelper.loadDialog(this);
        decorView = getWindow().getDecorView();
        // Cancelling the retry dialog stops the retry timers and shows the error text instead.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) { // отмена
                cancelAllTimer();
                status.setText(getString(R.string.error_hls));
                status.setVisibility(View.VISIBLE);
            }
        });
        adFullScreen = new AdFullScreen(this, this, this);
        sConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // myService stays null until this callback runs. showAd depends on it.
                myService = ((MyService.MyBinder) binder).getService();
            }
        };
        Intent i = new Intent(this, MyService.class);
        bindService(i, sConn, BIND_AUTO_CREATE);

        int next, before;
        // Neighbours shown by the controller, wrapping at both ends. The last-channel check runs
        // first. With 3 channels at index 0, next is 1 and before is 2.
        if (indexChannel == data.channels.size() - 1) {
            // последний
            next = 0;
            before = indexChannel - 1;
        } else if (indexChannel == 0) {
            // первый
            next = indexChannel + 1;
            before = data.channels.size() - 1;
        } else {
            // между
            next = indexChannel + 1;
            before = indexChannel - 1;
        }
        mediaController.updateNextAndBefore(data.channels.get(indexChannel), data.channels.get(next), data.channels.get(before));

        if (idChannel != null) {
            requestsToServer.getProgramm(idChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Timers stop before the player is released, so none can call replayHls and rebuild it
        // afterwards. The service binding made in onCreate is undone last.
        super.onDestroy();
        cancelAllTimer();
        dialog.dismiss();
        releasePlayer();
        unbindService(sConn);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a player already exists, it is rebuilt from scratch. On the first resume there is
        // no player yet, and the surface callback starts playback instead.
        if (player != null) {
            releasePlayer();
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
        audioCapabilitiesReceiver.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        // enableBackgroundAudio is set to true where it is declared and nothing here changes it.
        // So a pause marks the player as backgrounded instead of releasing it.
        if (!enableBackgroundAudio) {
            releasePlayer();
        } else {
            if (player != null) {
                player.setBackgrounded(true);
            }
        }
        audioCapabilitiesReceiver.unregister();
    }

    // Обработка событий с аудиовыходом

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // New or changed capabilities are stored. A repeat of the same capabilities while a player
        // exists clears the backgrounded mark.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
        } else if (player != null) {
            player.setBackgrounded(false);
        }
    }

    // Player.Listener
    private int countBuffering = 0;

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The status is shown on every state change. The IDLE and READY cases hide it again.
        if (status.getVisibility() == View.GONE) {
            status.setVisibility(View.VISIBLE);
        }
        // End of stream shows the controller and stops the timers. The switch below sets the end
        // text.
        if (playbackState == ExoPlayer.STATE_ENDED // End of stream has been reached.
                ) {
            setSmallScreen();
            cancelAllTimer();
        }
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                status.setText(getString(R.string.buffering));
                // The buffering timer is used only for channels with alternative links in
                // stream_array to rotate through.
                if (data.channels.get(indexChannel).stream_array != null) {

                    // The first buffering creates the task with data.timeBuffering and schedules
                    // it with 60000. Later buffering events only raise the count on that task.
                    if (tvTimers.bufferingReplayHls == null) {
                        tvTimers.bufferingReplayHls = tvTimers.getBufferingReplayHls(data.timeBuffering);
                        tvTimers.setBufferingReplayHlsTimer(60000 * 1);
                    } else {
                        countBuffering++;
                        tvTimers.bufferingReplayHls.setCountBuffering(countBuffering);

                    }
                }
                break;
            case ExoPlayer.STATE_ENDED:
                status.setText(getString(R.string.end_hls));
                break;
            case ExoPlayer.STATE_IDLE:
                // Counts idle entries since the last channel switch, and the dialog shows this
                // number. The third idle shows 3.
                labelindex_loop += 1;
                dialog.setMessage(String.format(getString(R.string.replay_hls), labelindex_loop));
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                if (status.getVisibility() == View.VISIBLE) {
                    status.setVisibility(View.GONE);
                }
                break;
            case ExoPlayer.STATE_PREPARING:
                // index_loop is 1 only after READY or a fallback reset. In that case a new prepare
                // shows the status text and closes the dialog.
                if (index_loop == 1) {
                    dialog.dismiss();
                    status.setVisibility(View.VISIBLE);
                    status.setText(getString(R.string.preparing));
                }
                break;
            case ExoPlayer.STATE_READY:
                // Playback is ready: timer 0 stops, the dialog closes and index_loop becomes 1.
                // Play or pause then depends on whether an ad is showing.
                tvTimers.cancelTimer(0);
                dialog.dismiss();
                index_loop = 1;
                status.setText(getString(R.string.players));
                status.setVisibility(View.GONE);
                /**
                 * Параметр show встречной рекламы
                 */
                if (adFullScreen.isShow()) {
                    player.getPlayerControl().pause();
                } else {
                    player.getPlayerControl().start();
                }

                break;
            default:
                status.setVisibility(View.VISIBLE);
                status.setText("unknown");
                break;
        }
    }

    @Override
    public void closeAd() {
        // The ad has closed, so playback resumes.
        player.getPlayerControl().start();
    }

    @Override
    public void onError(Exception e) {
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Below API 18 the message is "not supported". Otherwise it depends on whether the
            // reason is an unsupported scheme.
            int stringId = Util.SDK_INT < 18 ? R.string.drm_error_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.drm_error_unsupported_scheme : R.string.drm_error_unknown;
            Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_LONG).show();
        }
        // Every error schedules the replace-stream task with 7000. replaceStreem is the callback
        // that runs replayHls, and the player is marked for a new prepare.
        playerNeedsPrepare = true;
        tvTimers.replaceStreemTask = tvTimers.getrReplaceStreemTask();
        tvTimers.setReplaceStreemTimer(7000);

    }

    /**
     * Изменение размера видео
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // When the controller is in toggled full-screen, aspect 0 leaves the frame unconstrained.
        if (mediaController.getIsToggleFullscreen()) {
            videoFrame.setAspectRatio(0);
        } else {
            if (this.width <= 0) {
                this.height = height;
                this.width = width;
                this.pixelWidthHeightRatio = pixelWidthHeightRatio;
            }
            // For example, 1280x720 at ratio 1.0 gives 1.777. A height of 0 gives 1 instead of
            // dividing by zero. initialAspectRatio keeps the first non-zero value.
            videoAspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            if (initialAspectRatio == 0) {
                initialAspectRatio = videoAspectRatio;
            }
            videoFrame.setAspectRatio(videoAspectRatio);
        }
    }

    // TextureView.SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The activity also calls this itself with the current surface to rebuild the player. If
        // the surface is still null, the player is only built and prepared.
        preparePlayer();
        if (player != null && surface != null) {
            player.setSurface(new Surface(surface));
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The surface is cleared while the call blocks. Returning true lets the TextureView
        // release its SurfaceTexture.
        if (player != null) {
            player.blockingClearSurface();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void replaceStreem() {
        // Timer callback scheduled by onError. It moves on to the next stream link.
        replayHls();
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing and an answered call both pause playback. The return to idle starts it again.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (player != null) {
                    player.getPlayerControl().pause();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (player != null) {
                    player.getPlayerControl().start();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (player != null) {
                    player.getPlayerControl().pause();
                }
                break;
        }
    }

    @Override
    public void onReplyServer(Reader jsonData, byte[] contentByte) {
        // The reply is parsed as a programme record. A null result clears both texts.
        programm = new Gson().fromJson(jsonData, ModelProgramm.class);
        if (programm != null) {
            mediaController.updateProgramm(
                    String.format(getString(R.string.current_programm), programm.current_programm), "");
            currentText = String.format(getString(R.string.current_programm), programm.current_programm);
            nextText = "";
            // Long.decode also accepts hex and octal forms. 180 is added to the parsed value, so
            // "1200" gives 1380.
            programm.timerStartNexProgramm = Long.decode(programm.time_start_next_programm) + 180;
            // Any earlier countdown is stopped before a new task is created and scheduled with 0
            // and 60000. This prevents two countdowns from running at once.
            tvTimers.cancelTimer(2);
            tvTimers.downLoadProgramm = tvTimers.getDownLoadProgramm(programm.timerStartNexProgramm);
            tvTimers.setDownLoadProgrammTimer(0, 60000);
        } else {
            mediaController.updateProgramm("","");
            currentText = "";
            nextText = "";
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch-down shows the controller. Returning false leaves the event unconsumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mediaController.show();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to the caller and closes the player screen.
        setResult(RESULT_OK);
        finish();
    }
}
