/*
 * Checks the custom tone screens. tones builds the list screen through its full setup. The list
 * test uses the long-press and dialog helpers from DevicesActivityTest to rename and then remove a
 * stored tone, checking both the database and the list. The permission tests show that adding a
 * tone needs the microphone and that a refused or cancelled recorder screen closes. The recording
 * test drives AddToneActivity through record, stop, re-record and done with a shadow
 * MediaRecorder. It then resumes the paused list screen to see the new tone.
 */
package com.cynodor.bluetipz;

import static com.cynodor.bluetipz.DevicesActivityTest.longPress;
import static com.cynodor.bluetipz.DevicesActivityTest.row;
import static com.cynodor.bluetipz.DevicesActivityTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cynodor.bluetipz.activity.tones.AddToneActivity;
import com.cynodor.bluetipz.activity.tones.TonesActivity;
import com.cynodor.bluetipz.model.CustomTone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

public class TonesActivityTest extends AppTest {

    private static ActivityController<TonesActivity> tones() {
        // setup() runs create, start and resume, so the list is filled when this returns.
        return Robolectric.buildActivity(TonesActivity.class).setup();
    }

    @Test
    public void listsCustomTonesAndRenamesOrRemovesThem() {
        CustomTone tone = new CustomTone();
        tone.setName("Whistle");
        db().addTone(tone);
        ListView list = tones().get().findViewById(R.id.activity_tones_lst_tones);
        assertEquals("Whistle", row(list, 0));

        // The returned dialog is the one behind the "Change Name" choice, and its view is the name
        // field.
        AlertDialog rename = longPress(list, 0, "Change Name");
        ((EditText) shadowOf(rename).getView()).setText("Siren");
        yes(rename);
        assertEquals("Siren", db().getTones().get(0).getName());
        // The row shows the new name without the screen being rebuilt.
        assertEquals("Siren", row(list, 0));

        yes(longPress(list, 0, "Remove Tone"));
        assertTrue(db().getTones().isEmpty());
        assertEquals(0, list.getCount());
    }

    @Test
    public void addingAToneNeedsTheMicrophone() {
        // Only storage is granted, not the microphone, so the add action shows an explanation and
        // starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TonesActivity tones = tones().get();
        shadowOf(tones).clickMenuItem(R.id.action_add_tone);
        assertEquals("Record Audio Permissions Needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(tones).getNextStartedActivity());
    }

    @Test
    public void recordsNamesAndSavesATone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<TonesActivity> tones = tones();
        shadowOf(tones.get()).clickMenuItem(R.id.action_add_tone);
        Intent intent = shadowOf(tones.get()).getNextStartedActivity();
        // The list screen is paused like a screen that has been left, and the resume at the end is
        // what shows the saved tone.
        tones.pause();
        AddToneActivity add = Robolectric.buildActivity(AddToneActivity.class, intent).setup().get();
        Button start = add.findViewById(R.id.activity_add_tone_btn_start);
        View found = add.findViewById(R.id.activity_add_tone_view_found);

        start.performClick();
        assertEquals(add.getString(R.string.add_tone_stop), start.getText().toString());
        // The recorder is read from the private field mRecorder, so this line depends on that
        // field's name.
        MediaRecorder recorder = ReflectionHelpers.getField(add, "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        String file = shadowOf(recorder).getOutputPath();
        // Recordings go under the external cache directory.
        assertTrue(file.startsWith(add.getExternalCacheDir().getAbsolutePath()));
        // The second click on the same button stops the recording and releases the recorder.
        start.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.VISIBLE, found.getVisibility());

        // Re-recording hides the found panel until a new recording is stopped.
        add.findViewById(R.id.activity_add_tone_btn_rerecord).performClick();
        assertEquals(View.GONE, found.getVisibility());
        start.performClick();
        start.performClick();
        ((EditText) add.findViewById(R.id.activity_add_tone_name)).setText("Bell");
        add.findViewById(R.id.activity_add_tone_btn_done).performClick();

        // The tone returns to the caller as the "tone" extra with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Bell", ((CustomTone) shadowOf(add).getResultIntent().getSerializableExtra("tone")).getName());
        // The saved tone's file equals the first recording's path, so re-recording writes to the
        // same path.
        assertEquals(file, db().getTones().get(0).getFilename());
        tones.resume();
        assertEquals("Bell", row(tones.get().findViewById(R.id.activity_tones_lst_tones), 0));
    }

    @Test
    public void cancelOrARefusedMicrophoneClosesTheRecorder() {
        // No permissions are granted here; cancel still finishes the screen.
        AddToneActivity add = Robolectric.buildActivity(AddToneActivity.class).setup().get();
        add.findViewById(R.id.activity_add_tone_btn_cancel).performClick();
        assertTrue(add.isFinishing());

        AddToneActivity refused = Robolectric.buildActivity(AddToneActivity.class).setup().get();
        // The screen asks for permission during setup, and its request code is reused to answer
        // it.
        int request = shadowOf(refused).getLastRequestedPermission().requestCode;
        refused.onRequestPermissionsResult(request, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }
}
