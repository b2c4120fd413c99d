/**
 * Stand-in for the FishBun image-picker library, which no registry serves in this form. The
 * device's own picker for an image stands in for FishBun's album screen; it is started from the
 * fragment for result 27, and the host gives the picked pictures back as the
 * ParcelableArrayList<Uri> extra "intent_path", which FishFragment reads.
 */
package com.sangcomz.fishbun;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class FishBun {

    private final Fragment fragment;
    private int maxCount = 1;
    // Kept as an option only: the device's picker decides whether it offers the camera.
    private boolean camera;

    private FishBun(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(fragment);
    }

    public FishBun MultiPageMode() {
        return this;
    }

    public FishBun setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FishBun setCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        fragment.startActivityForResult(intent, 27);
    }
}
