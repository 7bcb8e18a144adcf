/*
 * A drawing step of the editor, hosted as a fragment: the host passes the canvas size and two
 * PublishSubjects to setup before the view is built, onCreateView builds a PainterScreen from
 * them, and the public methods hand reset, resize, animation and color queries straight to that
 * screen.
 */
package com.ss.android.eyeu.edit.painter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseFragmentPresenter;
import com.ss.android.eyeu.base.mvp.MvpFragment;
import com.ss.android.eyeu.edit.animation.AnimationCallback;

import java.util.Set;

import rx.subjects.PublishSubject;

public class PainterFragment extends MvpFragment<BaseFragmentPresenter, PainterScreen> {

    private PublishSubject<Bitmap> exportSubject;
    private PublishSubject<Void> resetSubject;
    private int canvasWidth;
    private int canvasHeight;

    /**
     * Must run before onCreateView; without it exportSubject stays null and onCreateView drops the
     * fragment instead of building the screen.
     */
    public void setup(int canvasWidth, int canvasHeight, PublishSubject<Bitmap> exportSubject, PublishSubject<Void> resetSubject) {
        this.exportSubject = exportSubject;
        this.resetSubject = resetSubject;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (exportSubject == null) {
            // Recreated by the system without setup: the editor that opened it is gone, so the
            // fragment removes itself and shows nothing.
            getFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_painter, container, false);
        screen = new PainterScreen(getActivity(), v, canvasWidth, canvasHeight, exportSubject, resetSubject);
        return v;
    }

    /**
     * These delegates reach the screen field, which is only set once onCreateView has run after
     * setup; calling them earlier or after a self-removal finds no screen.
     */
    public Set<Integer> collectUsedColors() {
        return screen.getUsedColors();
    }

    public void resetPainter() {
        screen.resetPainter();
    }

    public void setPainterSize(int width, int height) {
        screen.setPainterSize(width, height);
    }

    public void animateOut(AnimationCallback callback) {
        screen.animateOut(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the fragment's own references are cleared here; the screen clears its own in
        // release.
        exportSubject = null;
        resetSubject = null;
    }
}
