/*
 * Builds a dialog through DialogFactory.createCustomDialog with a title resource, an empty message
 * and two buttons, then shows it. The test checks the displayed title and button texts, checks
 * that an empty message leaves the message view GONE, and checks that the positive button runs its
 * listener and dismisses the dialog.
 */
package com.ss.android.eyeu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.util.DialogFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {
    @Test
    public void showsTheTitleAndRunsThePositiveAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array so the lambdas can record which button ran: -1 for the negative button and 1
        // for the positive one.
        int[] clicked = {0};
        CustomAlertDialog dialog = (CustomAlertDialog) DialogFactory.createCustomDialog(activity)
                .setTitle(R.string.gallery_confirm_to_delete_this_photo).setMessage("")
                .setNegativeButton(R.string.cancel, (d, which) -> clicked[0] = -1)
                .setPositiveButton(R.string.delete, (d, which) -> clicked[0] = 1)
                .show();

        // The expected texts are the default English strings.
        assertEquals("Delete this photo?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_message).getVisibility());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
