/*
 * Shows a centered dialog with three toggles, small, medium and large, and hands the choice to a
 * ClarityListener. A row click flips that row's flag and check icon and recolors the save button.
 * Save reports the three flags and closes only when at least one is set, while the cancel button
 * and a dialog cancel both report onCancelled.
 */
package com.ss.android.eyeu.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class SelectClarityDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.cancel_button)
    TextView mCancelButton;

    @BindView(R.id.save_button)
    TextView mSaveButton;

    @BindView(R.id.small_layout)
    View mSmallLayout;

    @BindView(R.id.small_icon)
    ImageView mSmallIcon;

    @BindView(R.id.small_text)
    TextView mSmallText;

    @BindView(R.id.medium_layout)
    View mMediumLayout;

    @BindView(R.id.medium_icon)
    ImageView mMediumIcon;

    @BindView(R.id.medium_text)
    TextView mMediumText;

    @BindView(R.id.large_layout)
    View mLargeLayout;

    @BindView(R.id.large_icon)
    ImageView mLargeIcon;

    @BindView(R.id.large_text)
    TextView mLargeText;

    /**
     * All false when the dialog is created; they belong to the instance, so showing the same
     * dialog again keeps the last choice.
     */
    private boolean smallSelected;
    private boolean mediumSelected;
    private boolean largeSelected;

    /**
     * May be null; every call on it is guarded.
     */
    private ClarityListener listener;

    /**
     * The listener is told of the sizes confirmed, or of the cancel.
     */
    protected SelectClarityDialog(Context context, ClarityListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_clarity);
        // Binding has to follow setContentView so that the ids can be found in the inflated
        // layout.
        ButterKnife.bind(this);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Applies the changed attributes, which centers the window.
        onWindowAttributesChanged(lp);
        window.setWindowAnimations(R.style.dialog_animstyle);
        window.setBackgroundDrawableResource(R.color.transparent);

        // Fires when the dialog is cancelled, for example with the back key; dismiss() does not
        // fire it, so the cancel button calls the listener itself.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        mSmallLayout.setOnClickListener(this);
        mMediumLayout.setOnClickListener(this);
        mLargeLayout.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.small_layout:
                if (smallSelected) {
                    smallSelected = false;
                    mSmallIcon.setImageResource(R.mipmap.icon_unchecked);
                } else {
                    smallSelected = true;
                    mSmallIcon.setImageResource(R.mipmap.icon_checked);
                }
                updateSaveButton();
                break;
            case R.id.medium_layout:
                if (mediumSelected) {
                    mediumSelected = false;
                    mMediumIcon.setImageResource(R.mipmap.icon_unchecked);
                } else {
                    mediumSelected = true;
                    mMediumIcon.setImageResource(R.mipmap.icon_checked);
                }
                updateSaveButton();
                break;
            case R.id.large_layout:
                if (largeSelected) {
                    largeSelected = false;
                    mLargeIcon.setImageResource(R.mipmap.icon_unchecked);
                } else {
                    largeSelected = true;
                    mLargeIcon.setImageResource(R.mipmap.icon_checked);
                }
                updateSaveButton();
                break;
            case R.id.save_button:
                // With nothing selected the click is ignored and the dialog stays open, which
                // matches the dimmed save color set by updateSaveButton.
                if (smallSelected || mediumSelected || largeSelected) {
                    if (listener != null) {
                        // Order is small, medium, large; e.g. only medium checked gives {false,
                        // true, false}.
                        listener.onConfirmed(new Boolean[] { smallSelected, mediumSelected, largeSelected });
                    }
                    dismiss();
                }
                break;
            case R.id.cancel_button:
                if (listener != null) {
                    listener.onCancelled();
                }
                dismiss();
                break;
        }
    }

    /**
     * Uses the same test as the save click, so the button looks active exactly when saving is
     * possible.
     */
    private void updateSaveButton() {
        if (smallSelected || mediumSelected || largeSelected) {
            mSaveButton.setTextColor(Color.WHITE);
        } else {
            mSaveButton.setTextColor(getContext().getResources().getColor(R.color.editor_speed_unselected_white));
        }
    }

    public interface ClarityListener {
        void onCancelled();
        /**
         * which has three entries, in the order small, medium, large.
         */
        void onConfirmed(Boolean[] which);
    }
}
