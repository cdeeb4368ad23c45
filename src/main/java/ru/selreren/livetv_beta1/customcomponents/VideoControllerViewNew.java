/*
 * A player control bar. It inflates channel, programme and button views, adds itself at the bottom
 * of a parent, and forwards each button click to a MediaPlayerControl. After every click it
 * relabels itself from the player and stays shown for three seconds, and hide drops any pending
 * auto-hide. setAnchorView must run before show, updateProgramm or updateNextAndBefore, since
 * those use the views it looks up, and setMediaPlayer must run before any click.
 */
package ru.selreren.livetv_beta1.customcomponents;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.selreren.livetv_beta1.R;
import ru.selreren.livetv_beta1.model.ChannelModel;

public class VideoControllerViewNew extends FrameLayout implements View.OnClickListener {
    /**
     * The player side. This class calls it and reads it to label buttons. The results of
     * forwardChannel and beforeChannel are ignored here, and isFullScreen and canPause are never
     * called.
     */
    public interface MediaPlayerControl {
        boolean canPause();
        boolean isFullScreen();
        void pause();
        void start();
        void mute();
        boolean isMute();
        boolean isPlaying();
        void toggleFullScreen();
        void zoomIn();
        void zoomOut();
        String getCurrentText();
        String getNextText();
        boolean forwardChannel();
        boolean beforeChannel();
    }

    /**
     * Milliseconds the bar stays visible after a plain show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl player;
    private TextView channelName;
    private TextView currentProgramm;
    private TextView nextProgramm;
    private Button beforeChannel;
    private Button nextChannel;
    private Button pauseButton;
    private Button muteButton;
    /**
     * Flipped on each full-screen click. It is kept separately from player.isFullScreen, which
     * this class never reads.
     */
    private boolean isToggleFullscreen;

    /**
     * A single instance, so removeCallbacks can find and drop a pending hide.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VideoControllerViewNew(Context context) {
        super(context);
    }

    public void setAnchorView(ViewGroup view) {
        // Inflates with attachToRoot true, so the layout becomes children of this FrameLayout. A
        // second call adds a second set.
        LayoutInflater.from(getContext()).inflate(R.layout.media_controller, this, true);
        channelName = (TextView) findViewById(R.id.channel_name);
        currentProgramm = (TextView) findViewById(R.id.current_programm);
        nextProgramm = (TextView) findViewById(R.id.next_programm);
        beforeChannel = (Button) findViewById(R.id.before_channel);
        nextChannel = (Button) findViewById(R.id.next_channel);
        pauseButton = (Button) findViewById(R.id.pause);
        muteButton = (Button) findViewById(R.id.mute);
        int[] buttons = {R.id.before_channel, R.id.pause, R.id.mute, R.id.zoom_in, R.id.zoom_out,
                R.id.full_screen, R.id.next_channel};
        for (int id : buttons) {
            // Every button shares this view as its listener, and onClick routes by id.
            findViewById(id).setOnClickListener(this);
        }
        // Full width, content height, with bottom gravity in the parent's layout params.
        view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pause:
                // Toggles play and pause. The show() that follows relabels the button.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                break;
            case R.id.mute:
                player.mute();
                break;
            case R.id.zoom_in:
                player.zoomIn();
                break;
            case R.id.zoom_out:
                player.zoomOut();
                break;
            case R.id.full_screen:
                // Flipped before the player call, so getIsToggleFullscreen already returns the new
                // state while toggleFullScreen runs.
                isToggleFullscreen = !isToggleFullscreen;
                player.toggleFullScreen();
                break;
            case R.id.next_channel:
                player.forwardChannel();
                break;
            case R.id.before_channel:
                player.beforeChannel();
                break;
        }
        // Every click restarts the three-second display.
        show();
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout - сколько мс показывать, 0 - до hide()
     */
    public void show(int timeout) {
        setVisibility(VISIBLE);
        // Without a player only the visibility and the timer change, and the labels keep their old
        // text.
        if (player != null) {
            updateProgramm(player.getCurrentText(), player.getNextText());
            // Labels name the action a tap would take: Pause while playing and Play when stopped.
            // Likewise the mute button reads Sound while muted.
            pauseButton.setText(player.isPlaying() ? R.string.pause : R.string.play);
            muteButton.setText(player.isMute() ? R.string.sound : R.string.mute);
        }
        // Removing before posting restarts the countdown rather than stacking hides. A timeout of
        // 0 or less keeps the bar up until hide().
        removeCallbacks(hideRunnable);
        if (timeout > 0) {
            postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    public void updateProgramm(String current, String next) {
        currentProgramm.setText(current);
        nextProgramm.setText(next);
    }

    public void updateNextAndBefore(ChannelModel.Channel current, ChannelModel.Channel next,
                                    ChannelModel.Channel before) {
        channelName.setText(current.name);
        // For example, next "Музыка" becomes "Музыка »" and before "Кино" becomes "« Кино". A null
        // channel throws NullPointerException.
        nextChannel.setText(next.name + " »");
        beforeChannel.setText("« " + before.name);
    }

    public boolean getIsToggleFullscreen() {
        return isToggleFullscreen;
    }
}
