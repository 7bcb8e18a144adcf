/*
 * Shows a custom alert dialog configured through its nested Builder, which collects title,
 * message, button texts, listeners and cancelability. Builder.build constructs the dialog and
 * shows it at once. Showing runs onCreate, which inflates the layout, sizes the window and copies
 * the builder's values into the views. A tap on a button dismisses the dialog and then calls the
 * positive or negative listener. Both classes implement IAlertDialog and IAlertDialogBuilder, so
 * callers can drive them through those interfaces alone.
 */
package com.ss.android.eyeu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.android.common.download.IAlertDialog;
import com.ss.android.common.download.IAlertDialogBuilder;
import com.ss.android.eyeu.R;

public class CustomAlertDialog extends Dialog implements IAlertDialog {
    /**
     * Holds every setting that onCreate reads; the dialog reads the builder's private fields
     * directly because it is the enclosing class.
     */
    private CustomAlertDialog.Builder builder;
    private boolean cancelVisible = false;

    public CustomAlertDialog(@NonNull Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before the content is set or the window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alert_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        attributes.y = screenHeight;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The attributes object was edited in place, and this call hands it back so the new
        // offsets and the wrap-content width by match-parent height take effect.
        this.onWindowAttributesChanged(attributes);
        window.setWindowAnimations(R.style.dialog_animstyle);
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawableResource(R.color.transparent);
        View container = this.findViewById(R.id.container);
        View innerContainer = this.findViewById(R.id.inner_container);
        TextView btnCancel = this.findViewById(R.id.btn_cancel);
        TextView btnOk = this.findViewById(R.id.btn_ok);
        TextView title = this.findViewById(R.id.title);
        TextView alertMessage = this.findViewById(R.id.alert_message);
        // One listener serves every clickable view and branches on the view id. innerContainer
        // also gets it but matches none of the ids, so its taps are consumed and a tap on the
        // dialog body never reaches the outer container's dismiss.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    CustomAlertDialog.this.onPositiveClick(v);
                } else if (v.getId() == R.id.btn_cancel) {
                    CustomAlertDialog.this.onNegativeClick(v);
                } else if (v.getId() == R.id.container) {
                    CustomAlertDialog.this.dismiss();
                }

            }
        };
        innerContainer.setOnClickListener(clickListener);
        // The outer container dismisses on tap only when the builder is cancelable.
        if (this.builder.cancelable) {
            container.setOnClickListener(clickListener);
        }

        container.setBackgroundColor(Color.TRANSPARENT);
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        // Sets the Dialog's own window title as well; the title view below is filled only when
        // there is text.
        this.setTitle(this.builder.title);
        if (!TextUtils.isEmpty(this.builder.title)) {
            title.setText(this.builder.title);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        if (this.cancelVisible) {
            btnCancel.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(this.builder.message)) {
            alertMessage.setText(this.builder.message);
        } else {
            alertMessage.setVisibility(View.GONE);
        }

        // With no positive text, the button keeps the label from the layout.
        if (!TextUtils.isEmpty(this.builder.positiveText)) {
            btnOk.setText(this.builder.positiveText);
        }

        // The cancel button is shown only when there is negative text. setNegativeAction stores an
        // empty string for a resource id of 0 or less, so that case ends up GONE here.
        if (!TextUtils.isEmpty(this.builder.negativeText)) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(this.builder.negativeText);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        if (this.builder.dismissListener != null) {
            this.setOnDismissListener(this.builder.dismissListener);
        }

        // One flag controls both back-key cancel and cancel on touch outside the window.
        this.setCancelable(this.builder.cancelable);
        this.setCanceledOnTouchOutside(this.builder.cancelable);
        if (this.builder.cancelListener != null) {
            this.setOnCancelListener(this.builder.cancelListener);
        }

    }

    /**
     * The dialog is dismissed first, then the listener is called with which set to 0. Listeners
     * must therefore compare against 0 and 1, not the DialogInterface BUTTON_ constants.
     */
    private void onPositiveClick(View v) {
        this.dismiss();
        if (this.builder.positiveListener != null) {
            this.builder.positiveListener.onClick(this, 0);
        }

    }

    /**
     * Mirrors onPositiveClick, but calls the negative listener with which set to 1.
     */
    private void onNegativeClick(View v) {
        this.dismiss();
        if (this.builder.negativeListener != null) {
            this.builder.negativeListener.onClick(this, 1);
        }

    }

    @Override
    public void dissmiss() {
        this.dismiss();
    }

    public static class Builder implements IAlertDialogBuilder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        /**
         * Defaults to true, so taps outside the dialog, on the backdrop, and the back key all
         * close it unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Context ctx) {
            this.context = ctx;
        }

        @Override
        public IAlertDialogBuilder setTitle(@StringRes int title) {
            return this.setTitleResId(title);
        }

        @Override
        public IAlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleResId(@StringRes int resId) {
            // getString runs at call time, so an unknown id throws Resources.NotFoundException
            // here, not when the dialog is shown.
            this.title = this.context.getString(resId);
            return this;
        }

        @Override
        public IAlertDialogBuilder setMessage(String message) {
            return this.setMessageText(message);
        }

        @Override
        public IAlertDialogBuilder setMessage(@StringRes int resId) {
            return this.setMessageResId(resId);
        }

        public Builder setMessageResId(@StringRes int resId) {
            this.message = this.context.getString(resId);
            return this;
        }

        public Builder setMessageText(String msgText) {
            this.message = msgText;
            return this;
        }

        @Override
        public IAlertDialogBuilder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return this.setPositiveAction(textId, listener);
        }

        public Builder setPositiveAction(@StringRes int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = this.context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        @Override
        public IAlertDialogBuilder setNegativeButton(@StringRes int text, DialogInterface.OnClickListener listener) {
            return this.setNegativeAction(text, listener);
        }

        public Builder setNegativeAction(@StringRes int text, DialogInterface.OnClickListener listener) {
            // A resource id of 0 or less means no negative button. For example,
            // setNegativeAction(0, l) stores "" and onCreate hides the cancel button, while l is
            // still stored.
            if (text > 0) {
                this.negativeText = this.context.getString(text);
            } else {
                this.negativeText = "";
            }

            this.negativeListener = listener;
            return this;
        }

        @Override
        public IAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            return this.setCancelListener(cancelListener);
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        @Override
        public Builder setCancelable(boolean flag) {
            this.cancelable = flag;
            return this;
        }

        /**
         * Builds and also shows the dialog, so the returned dialog is already on screen.
         */
        public CustomAlertDialog build() {
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            if (this.context instanceof Activity) {
                Activity activity = (Activity)this.context;
                Window activityWindow = activity.getWindow();
                // Show while not focusable so the activity's system UI visibility can be copied over.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
                // Copies the activity's system UI visibility flags onto the dialog's decor view,
                // so the dialog keeps the activity's hidden bars.
                dialog.getWindow().getDecorView().setSystemUiVisibility(activityWindow.getDecorView().getSystemUiVisibility());
                // Focus is restored only after the flags are copied, so the dialog can then take
                // key input such as the back key.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                // A non-Activity context has no window to copy flags from, so the dialog is simply
                // shown.
                dialog.show();
            }

            return dialog;
        }

        @Override
        public IAlertDialog show() {
            return this.build();
        }
    }
}
