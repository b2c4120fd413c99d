/*
 * Records a new custom tone from the microphone, then names and saves it. The screen switches
 * between a waiting panel, a recording indicator and a found panel. onClickStartStop starts or
 * stops a MediaRecorder that writes AAC audio in an MPEG-4 container to a uniquely named file in
 * the external cache directory, chosen once in onCreate. onClickDone stores a CustomTone with the
 * entered name and that file path through the query helper and returns it to the caller under
 * RESULT_TONE, while either cancel button returns RESULT_CANCELED. On API 23 and later the
 * activity asks for RECORD_AUDIO at creation and closes itself if that is refused.
 */
package com.cynodor.bluetipz.activity.tones;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.CustomTone;
import com.cynodor.bluetipz.model.FishLog;

import java.io.IOException;
import java.util.UUID;

public class AddToneActivity extends BaseActivity {

    /**
     * Intent extra key under which onClickDone hands the saved tone back to the caller.
     */
    public static final String RESULT_TONE = "tone";

    @InjectView(R.id.activity_add_tone_view_waiting)
    LinearLayout viewWaiting;

    @InjectView(R.id.activity_add_tone_view_found)
    LinearLayout viewFound;

    @InjectView(R.id.activity_add_tone_name)
    EditText txtName;

    @InjectView(R.id.activity_add_tone_btn_start)
    Button startStopButton;

    @InjectView(R.id.activity_add_tone_recording)
    LinearLayout viewRecording;

    /**
     * True between a start press and the next stop press; onClickStartStop flips it only after
     * acting on the old value.
     */
    private boolean isRecording = false;

    private CustomTone newTone;

    private MediaRecorder mRecorder;

    private MediaPlayer mPlayer;

    /**
     * Absolute path of the recording, shared by the recorder, the player and the saved tone; it is
     * fixed for the activity's lifetime, so recording again writes to the same file.
     */
    private String mFileName;

    /**
     * Request code that ties the permission callback to this particular request.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tone);
        Views.inject(this);

        mFileName = getExternalCacheDir().getAbsolutePath();
        // A random UUID makes each visit's file name unique, giving a path such as the cache
        // directory followed by a UUID and ".mp4".
        mFileName += ("/" + UUID.randomUUID() + ".mp4");

        // Runtime permission prompts exist only from API 23; on older versions RECORD_AUDIO is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
        }

        getSupportActionBar().setTitle("Add Tone");
    }

    @Override
    public void handleTipupBroadcast(String action, String data, BlueTip tipup, FishLog log) {
        showTipup(log);
    }

    //region Private methods

    private void updateUIFound() {
        viewWaiting.setVisibility(View.GONE);
        viewFound.setVisibility(View.VISIBLE);
    }

    //endregion

    //region Click Events

    @OnClick({R.id.activity_add_tone_btn_cancel, R.id.activity_add_tone_btn_cancel_2})
    public void onClickCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.activity_add_tone_btn_done)
    public void onClickDone() {
        // The text is taken as typed, so a tone is saved even with an empty name.
        BlueTipzQueryHelper queryHelper = BlueTipzQueryHelper.getTodoQueryHelper(this);

        newTone = new CustomTone();
        newTone.setName(txtName.getText().toString());
        newTone.setFilename(mFileName);

        queryHelper.addTone(newTone);

        Intent i = new Intent();

        if (newTone != null) {
            i.putExtra(RESULT_TONE, newTone);
        }

        setResult(RESULT_OK, i);
        finish();
    }

    @OnClick(R.id.activity_add_tone_btn_start)
    public void onClickStartStop() {
        // record receives the new state: a press while idle passes true and starts recording, and
        // a press while recording passes false and stops it. The branches below test the old
        // value, so the idle case shows the stop label and the recording indicator, and the
        // recording case swaps to the found panel.
        record(!isRecording);

        if (!isRecording) {
            startStopButton.setText(R.string.add_tone_stop);
            viewRecording.setVisibility(View.VISIBLE);
        } else {
            startStopButton.setText(R.string.add_tone_start);
            viewRecording.setVisibility(View.GONE);
            viewWaiting.setVisibility(View.GONE);
            viewFound.setVisibility(View.VISIBLE);
        }

        isRecording = !isRecording;
    }

    @OnClick(R.id.activity_add_tone_btn_rerecord)
    public void rerecord() {
        // Only the flag and the panels are reset and no recorder call is made; the next start
        // press records over the same file.
        isRecording = false;
        startStopButton.setText(R.string.add_tone_start);
        viewRecording.setVisibility(View.VISIBLE);
        viewWaiting.setVisibility(View.VISIBLE);
        viewFound.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults lines up with the requested array, whose only entry is RECORD_AUDIO, so
        // index 0 holds its answer.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // An interrupted request delivers empty results
            permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        // This check runs for every request code, so a result for another code closes the activity
        // unless an earlier RECORD_AUDIO result set the flag.
        if (!permissionToRecordAccepted) finish();
    }

    //endregion

    //region Audio

    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    private void startPlaying() {
        // prepare is synchronous, so start runs only once the file has been opened and set up.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e("BlueTipz", "prepare() failed");
        }
    }

    private void stopPlaying() {
        // Needs a prior startPlaying, since mPlayer is null otherwise.
        mPlayer.release();
        mPlayer = null;
    }

    private void record(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        // MediaRecorder setters must come in this order, with source, then output format, then
        // file and encoder, all before prepare and start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Failures are only logged, and the caller's UI update proceeds either way.
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            Log.e("BlueTipz", "prepare() failed");
        } catch (RuntimeException e) {
            Log.e("BlueTipz", "start() failed");
        }
    }

    private void stopRecording() {
        // An exception from stop or release is printed and swallowed; when it comes before the
        // null assignment, mRecorder keeps its reference.
        try {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion
}
