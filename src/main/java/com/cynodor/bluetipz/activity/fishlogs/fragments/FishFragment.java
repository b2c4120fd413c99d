/*
 * Edits the catch details of one fish log: species, length, weight, bait and a photo. onCreateView
 * reads the FishLog from the "fish_log" argument and fills the fields, preferring values saved in
 * onSaveInstanceState. Tapping the photo button or image opens a FishBun album picker,
 * onActivityResult turns the chosen URI into a file path, and updateUIPhoto shows the image. The
 * "/save/fish" Trajectory route, registered in onCreateView and removed in onDestroy, copies the
 * fields into the FishLog and writes it through BlueTipzQueryHelper.
 */
package com.cynodor.bluetipz.activity.fishlogs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.FishLog;
import com.joshdholtz.trajectory.Trajectory;
import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;
import java.util.HashMap;

public class FishFragment extends Fragment {

    FishLog fishLog;
    /**
     * Cached image for display; when null and a path is set, updateUIPhoto loads it again through
     * fishLog.
     */
    Bitmap bitmap;
    /**
     * Path of the chosen photo, carried through saved state so a pick survives recreation.
     */
    String bitmapFilepath;

    @InjectView(R.id.fragment_fish_txt_species) EditText txtSpecies;
    @InjectView(R.id.fragment_fish_txt_length) EditText txtLength;
    @InjectView(R.id.fragment_fish_txt_weight) EditText txtWeight;
    @InjectView(R.id.fragment_fish_txt_bait) EditText txtBait;
    @InjectView(R.id.fragment_fish_btn_select_photo) Button btnSelectPhoto;
    @InjectView(R.id.fragment_fish_img_photo) ImageView imgPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fish, container, false);
        Views.inject(this, view);

        targetTrajectory();

        // Fields outlive the view on the same instance, so the argument is read only the first
        // time.
        if (fishLog == null) {
            fishLog = (FishLog) getArguments().getSerializable("fish_log");
            bitmapFilepath = fishLog.getFishPhoto();
        }

        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        if (savedInstanceState != null) {
            txtSpecies.setText(getBundleString(savedInstanceState, "species", fishLog.getFishSpecies()));
            txtLength.setText(getBundleString(savedInstanceState, "length", fishLog.getFishLength()));
            txtWeight.setText(getBundleString(savedInstanceState, "weight", fishLog.getFishWeight()));
            txtBait.setText(getBundleString(savedInstanceState, "bait", fishLog.getGearBait()));
            // A saved path wins over the log's stored photo, so a photo picked before recreation
            // is kept.
            bitmapFilepath = getBundleString(savedInstanceState, "bitmapFilepath", fishLog.getFishPhoto());
            updateUIPhoto();
        }

        return view;
    }

    private String getBundleString(Bundle bundle, String key, String defaultValue) {
        String value = bundle.getString(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("species", txtSpecies.getText().toString());
        outState.putString("length", txtLength.getText().toString());
        outState.putString("weight", txtWeight.getText().toString());
        outState.putString("bait", txtBait.getText().toString());
        outState.putString("bitmapFilepath", bitmapFilepath);
    }

    @Override
    public void onDestroy() {
        Trajectory.removeRoute(routeSave);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 27 is the FishBun album request code
        if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
            // FishBun returns the chosen image URIs under "intent_path"; with setMaxCount(1) only
            // the first is used.
            ArrayList<Uri> path = data.getParcelableArrayListExtra("intent_path");

            if (path.size() > 0) {
                String picturePath;
                try {
                    // If the media-store lookup throws NullPointerException, the URI's own path is
                    // used instead.
                    picturePath = getRealPathFromURI(path.get(0));
                } catch (NullPointerException e) {
                    picturePath = path.get(0).getPath();
                }
                // Clearing the cache makes updateUIPhoto load the new photo rather than keep
                // showing the old one.
                bitmap = null;
                bitmapFilepath = picturePath;
                // Set before updateUIPhoto because that method loads the image through fishLog,
                // not from bitmapFilepath directly.
                fishLog.setFishPhoto(bitmapFilepath);
                updateUIPhoto();
            }
        }
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column from the first
     * row of the query.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(getContext(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    @OnClick({ R.id.fragment_fish_btn_select_photo, R.id.fragment_fish_img_photo }) public void onClickSelectPhoto() {
        // Opens a single-image picker with a camera option; the result arrives in
        // onActivityResult.
        FishBun.with(this)
                .MultiPageMode()
                .setMaxCount(1)
                .setCamera(true)
                .startAlbum();
    }



    private void updateUIPhoto() {

        // Loads only when nothing is cached and a path exists, so repeated calls reuse the same
        // bitmap.
        if (bitmap == null && bitmapFilepath != null) {
            bitmap = fishLog.getFishLogImageBitmap();
        }

        // Exactly one of the button and the image is visible, depending on whether a bitmap is
        // loaded; both open the picker.
        btnSelectPhoto.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
        imgPhoto.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        imgPhoto.setImageBitmap(bitmap);

    }

    /**
     * Trajectory routes
     */
    private Trajectory.Route routeSave = new Trajectory.Route() {
        @Override
        public boolean onRoute(String routeName, HashMap<String, String> request, HashMap<String, String> optAttributes) {

            // Copies the field text as typed, with no parsing of length or weight, then updates
            // the log's database row.
            fishLog.setFishSpecies(txtSpecies.getText().toString());
            fishLog.setFishLength(txtLength.getText().toString());
            fishLog.setFishWeight(txtWeight.getText().toString());
            fishLog.setGearBait(txtBait.getText().toString());
            fishLog.setFishPhoto(bitmapFilepath);

            BlueTipzQueryHelper.getTodoQueryHelper(getActivity()).updateFishlog(fishLog);

            return true;
        }
    };
    private void targetTrajectory() {
        Trajectory.setRoute("/save/fish", routeSave);
    }

}
