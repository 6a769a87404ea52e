/*
 * Plays one bundled MP3 asset with play/pause, five-second skips, a loop toggle, and a seek bar
 * with elapsed and remaining time labels. onCreate prepares the MediaPlayer and restarts it
 * through playAudioFromAssets. It then starts a loop on pollHandler that posts the current
 * position every 500 ms as a Message to handler, whose handleMessage moves the seek bar and
 * rewrites the labels. The isPlaying and paused fields are shared by the click, completion and
 * focus listeners, and they drive the button icon and the blinking elapsed label. On API 26 and up
 * it requests audio focus and pauses on loss; onDestroy ends the poll, releases the player and
 * abandons focus.
 */
package com.prirovel.minshawyfullquranarabicnew;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class Adhan extends AppCompatActivity {
    /**
     * The one player for the screen; releaseMediaPlayer sets it to null, which is why the poll and
     * the play button check for null first.
     */
    private MediaPlayer mp;
    private Runnable aRunnable;
    /**
     * Carries only the self-reposting position poll, so onDestroy can clear it with
     * removeCallbacksAndMessages(null) without touching handler.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    private SeekBar seekBar = null;
    private Button playBtnAthan;
    private Button btnFF;
    private Button btnFB;
    private Button btnRep;
    /**
     * Set true whenever playback is paused; blink starts the label animation only while this is
     * true.
     */
    private Boolean paused = false;
    private TextView elapsedTimeLabel;
    private TextView remainingTimeLabel;
    /**
     * Tracks what the play button shows rather than querying the player: true means the pause icon
     * is up, and the click listener toggles on this value.
     */
    private boolean isPlaying = false;
    private AudioFocusRequest audioFocusRequest;
    /**
     * Receives the playback position from the poll in msg.what, in milliseconds, and applies it to
     * the seek bar and both labels on the main thread. Errors, such as mp being null after
     * release, are swallowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {

            try {
                int currentPosition = msg.what;
                // Update positionBar.
                seekBar.setProgress(currentPosition);

                // Update Labels.
                String elapsedTime = createTimeLabel(currentPosition);
                elapsedTimeLabel.setText(elapsedTime);

                // Remaining time is the duration minus the position; for example, 180000 - 45000 =
                // 135000 ms, shown as 2:15.
                String remainingTime = createTimeLabel(mp.getDuration() - currentPosition);
                remainingTimeLabel.setText(remainingTime);
            } catch (Exception err) {
            }
        }

        // Turns milliseconds into minutes and zero-padded seconds. For example, 65000 gives 65 s,
        // so min is 1 and sec is 5, and the label is 1:05; minutes are not padded.
        private String createTimeLabel(int time) {
            String timeLabel = "";
            try {
                int min = time / 1000 / 60;
                int sec = time / 1000 % 60;
                // Hours come from the full minute count before the next line reduces it to 0-59,
                // so the order of these two lines matters.
                int hr = min / 60 % 60;
                min = min % 60;
                if (hr > 0){
                    timeLabel = hr + ":" + min + ":";
                }else {
                    timeLabel = min + ":";
                    if (sec < 10) timeLabel += "0";
                    timeLabel += sec;

                }

            } catch (Exception err) {
            }
            return timeLabel;
        }
    };
    /**
     * Installed when play is tapped. It replaces the listener set further down, because a
     * MediaPlayer keeps only one completion listener, so it clears isPlaying too.
     */
    private final MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer arg0) {
            try {
                playBtnAthan.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                isPlaying = false;
                stopRunnable();
            } catch (Exception err) {
            }

        }
    };

    /**
     * Static, so one fade-in animation object is shared by every Adhan instance, and blink
     * reconfigures it on each call.
     */
    private static final Animation anim = new AlphaAnimation(0.0f, 1.0f);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before the findViewById calls below, which otherwise return
        // null.
        setContentView(R.layout.activity_adhan);

        try {
            seekBar = findViewById(R.id.seekBar);
            playBtnAthan = findViewById(R.id.playBtnAthan);
            btnFF = findViewById(R.id.btnFF);
            btnFB = findViewById(R.id.btnFB);
            btnRep = findViewById(R.id.btnRep);
            elapsedTimeLabel = findViewById(R.id.elapsedTimeLabel);
            remainingTimeLabel = findViewById(R.id.remainingTimeLabel);

        } catch (Exception err) {
        }
        //Media Player
        try (AssetFileDescriptor afd = getAssets().openFd("athan_mahmood_alnjar.mp3")) {
            // The try-with-resources closes the asset descriptor once prepare returns; if openFd
            // throws, mp is never created and stays null.
            mp = new MediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepare();

        } catch (IOException e) {
        }

        try {
            // Playback started here sets isPlaying and the pause icon.
            playAudioFromAssets();
        } catch (Exception err) {
        }

        //Thread (Seekbar)
        this.runOnUiThread(new Runnable() {
            // This is called from onCreate on the main thread, so runOnUiThread runs the first
            // tick at once; later ticks come from pollHandler.
            @Override
            public void run() {
                if (mp != null) {
                    android.os.Message msg = new android.os.Message();
                    // Positions are sent only while audio plays, so the seek bar and labels freeze
                    // where they were when paused.
                    if (mp != null) if (mp.isPlaying()) {
                        try {
                            msg.what = mp.getCurrentPosition();
                            handler.sendMessage(msg);
                        } catch (Exception err) {
                        }
                    }
                }
                // Reposts itself every 500 ms whether or not audio is playing. Only clearing
                // pollHandler ends the loop.
                pollHandler.postDelayed(this, 500);
            }
        });

        // Seekbar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBars, int progress, boolean fromUser) {
                // The setProgress call in handleMessage also triggers this callback, with fromUser
                // false. Only user drags seek, so the poll never seeks the player to where it
                // already is. Progress is in milliseconds because the max is set to the duration.
                if (fromUser) {
                    try {
                        mp.seekTo(progress);
                        seekBars.setProgress(progress);
                    } catch (Exception err) {
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //AudioManager
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // AudioFocusRequest exists from API 26; below that, no focus is requested and focus
            // loss is not handled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusChange -> {
                            try {
                                // Transient and permanent loss are handled alike: pause, show the
                                // play icon, flag paused and blink the label. Regaining focus is
                                // not handled, so playback stays paused until the user taps play.
                                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                    if (mp != null && mp.isPlaying()) {
                                        playBtnAthan.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                                        mp.pause();
                                        isPlaying = false;
                                        paused = true;
                                        blink();
                                        stopRunnable();
                                    }
                                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                                    if (mp != null && mp.isPlaying()) {
                                        playBtnAthan.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                                        mp.pause();
                                        isPlaying = false;
                                        paused = true;
                                        blink();
                                        stopRunnable();
                                    }
                                }
                            } catch (Exception err) {
                            }
                        })
                        .build();
                // By this point playAudioFromAssets has already started playback; the request
                // registers the listener above for later focus changes.
                audioManager.requestAudioFocus(audioFocusRequest);
            }
        } catch (Exception err) {
        }

        //Media Player (Button Play)
        try {
            // Toggles on isPlaying, not mp.isPlaying(), so the field must stay in step with the
            // player for the button to act correctly.
            playBtnAthan.setOnClickListener(view -> {
                //check for song is playing
                if (mp != null) {
                    if (isPlaying) {
                        mp.pause();
                        // Changing button image to play button
                        playBtnAthan.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                        paused = true;
                        blink();
                        isPlaying = false;
                    } else {
                        // After a pause, start resumes from the current position.
                        mp.start();
                        // Changing button image to pause button
                        playBtnAthan.setBackgroundResource(R.drawable.ic_pause_black_24dp);
                        // Stops the blink begun on pause so the elapsed label shows steadily while
                        // playing.
                        elapsedTimeLabel.clearAnimation();
                        mp.setOnCompletionListener(onCompletion);
                        seekBar.setMax(mp.getDuration());
                        isPlaying = true;
                    }
                }
            });
        } catch (NullPointerException e) {
        }

        //Audio Meida Player Completion Listener
        try {
            // Active from launch until the first play tap, this listener resets the icon and
            // isPlaying when the automatic first playback ends. The lambda's mp parameter shadows
            // the field, and if the field is null here the NullPointerException is caught.
            mp.setOnCompletionListener(mp -> {
                playBtnAthan.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                isPlaying = false;
            });
        } catch (NullPointerException e) {
        }


        //Buttons (FF, FB)
        btnFF.setOnClickListener(view -> {
            // Jumps 5000 ms ahead of the current position; for example, 30000 becomes 35000. The
            // target is not clamped to the duration.
            try {
                //get current song position
                int currentPosition = mp.getCurrentPosition();
                int seekForwardTime = 5000;
                // forward song
                mp.seekTo(currentPosition + seekForwardTime);
            } catch (Exception err) {
            }
        });
        btnFB.setOnClickListener(view -> {
            // Jumps 5000 ms back. Near the start the target goes negative (3000 becomes -2000) and
            // is passed to seekTo unchanged.
            try {
                //get current song position
                int currentPosition = mp.getCurrentPosition();
                int seekBackwardTime = 5000;
                // Backward song
                mp.seekTo(currentPosition - seekBackwardTime);
            } catch (Exception err) {
            }

        });


        //for repeat song
        try {
            btnRep.setOnClickListener(view -> {
                // Reads the looping state from the player itself, so the toast and the yellow or
                // black icon follow what the player will do at the end.
                if (mp.isLooping() == false) {
                    try {
                        mp.setLooping(true);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.looping_is_on), Toast.LENGTH_SHORT).show();
                        btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_yellow);
                    } catch (Exception err) {
                    }
                } else if (mp.isLooping() == true) {
                    try {
                        mp.setLooping(false);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.looping_is_off), Toast.LENGTH_SHORT).show();
                        btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_black);
                    } catch (Exception err) {
                    }
                }
            });
        } catch (Exception err) {
        }


    }

    //Create function to play audio from assets
    private void playAudioFromAssets() {
        // Resets the existing mp, which onCreate has already prepared, sets the asset on it, then
        // prepares and starts on the calling thread. prepare() blocks until the file is ready.
        try (AssetFileDescriptor afd = getAssets().openFd("athan_mahmood_alnjar.mp3")) {
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepare(); // Prepare synchronously
            mp.start(); // Start playing when prepared
            isPlaying = true;
            playBtnAthan.setBackgroundResource(R.drawable.ic_pause_black_24dp);
            // The max is the duration in milliseconds, so the seek bar's progress, the polled
            // positions and seekTo all share one unit.
            seekBar.setMax(mp.getDuration());
        } catch (IOException e) {
        }
    }

    /**
     * Acts on handler, not pollHandler, so the 500 ms poll keeps running.
     */
    public void stopRunnable() {
        handler.removeCallbacks(aRunnable);
    }

    /**
     * Sets up the shared animation as a 400 ms fade that starts after 20 ms and reverses forever.
     * It runs the animation on the elapsed label only when paused is true; the play branch of the
     * click listener ends it with clearAnimation.
     */
    public void blink() {
        try {
            anim.setDuration(400); //You can manage the time of the blink, the smaller the number the faster the blink
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            if (paused) {
                elapsedTimeLabel.startAnimation(anim);
            }
        } catch (Exception err) {
        }

    }

    /**
     * Frees the player and sets mp to null, which the null checks elsewhere rely on. A player that
     * is still playing is stopped and reset first, and handler's queued position messages are
     * dropped so none reach handleMessage afterwards.
     */
    public void releaseMediaPlayer() {
        //Stop handler and mediaPlayer.
        if (mp != null) {
            if (mp.isPlaying() == false) {
                mp.release();
                mp = null;
            } else {
                try {
                    mp.stop();
                    mp.reset();
                    mp.release();
                    mp = null;
                    handler.removeCallbacksAndMessages(null);
                    stopRunnable();
                } catch (Exception err) {
                }

            }
        }
    }


    /**
     * Neither lifecycle method pauses the player, so audio and the position poll continue while
     * the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the 500 ms poll first; without this, it would keep reposting itself after the
        // activity is destroyed.
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        //Stop handler and mediaPlayer.

        try {
            releaseMediaPlayer();
        } catch (Exception err1) {
        }
        // Gives back the focus requested in onCreate.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(audioFocusRequest);
            }
        } catch (Exception err1) {
        }
        // mp is still non-null here only if releaseMediaPlayer threw before clearing it, for
        // example when stop fails on a playing player; this block releases it anyway.
        try {
            if (mp != null) {
                mp.release();
                mp = null;
            }
        } catch (Exception err1) {
        }
    }


}
