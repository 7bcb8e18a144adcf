/*
 * Hosts the crop editor. The opener calls setup with the source path, bitmap and two subjects, and
 * onCreateView hands them to a new CropScreen kept in the inherited screen field. The subjects
 * carry the cropped bitmap or a close signal back to the opener.
 */
package com.ss.android.eyeu.edit.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseFragmentPresenter;
import com.ss.android.eyeu.base.mvp.MvpFragment;

import rx.subjects.PublishSubject;

public class CropFragment extends MvpFragment<BaseFragmentPresenter, CropScreen> {
    private Bitmap bitmap;
    private String sourcePath;
    private PublishSubject<Bitmap> bitmapSubject;
    private PublishSubject<Void> doneSubject;

    /**
     * Must run before the view is created; a null doneSubject at that point makes the fragment
     * remove itself.
     */
    public void setup(String sourcePath, Bitmap bitmap, PublishSubject<Bitmap> bitmapSubject,
                      PublishSubject<Void> doneSubject) {
        this.sourcePath = sourcePath;
        this.bitmap = bitmap;
        this.bitmapSubject = bitmapSubject;
        this.doneSubject = doneSubject;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (doneSubject == null) {
            // Recreated by the system without setup: the editor that opened it is gone, so the
            // fragment removes itself and shows nothing.
            getFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        View contentView = inflater.inflate(R.layout.fragment_crop, container, false);
        screen = new CropScreen(getActivity(), contentView, bitmap, sourcePath, bitmapSubject, doneSubject);
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Cleared before super so the destroyed fragment keeps no reference to the bitmap or the
        // opener's subjects.
        doneSubject = null;
        bitmapSubject = null;
        bitmap = null;

        super.onDestroy();
    }
}
