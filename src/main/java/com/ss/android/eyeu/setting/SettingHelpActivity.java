/*
 * Help and feedback screen. Picking a picture copies it into the cache and previews it. Pressing
 * send either posts the feedback at once with no images, or first runs the upload task on the
 * AsyncTask pool and sends the uploaded path from its success callback. sendFeedback reads both
 * text fields only at that point, and closes the screen only after the server replies with errcode
 * 0.
 */
package com.ss.android.eyeu.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bytedance.article.common.utility.ToastUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.Response;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.api.ApiFactory;
import com.ss.android.eyeu.model.ResponseData;
import com.ss.android.eyeu.upload.UploadCallback;
import com.ss.android.eyeu.upload.UploadHelper;
import com.ss.android.eyeu.upload.model.UploadModel;
import com.ss.android.eyeu.upload.util.BitmapFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Help and feedback: a description, an e-mail and an optional picture, which is uploaded first so
 * that the feedback carries its URL.
 */
public class SettingHelpActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_PICK_IMAGE = 1;

    private EditText descriptionView;
    private EditText emailView;
    private ImageView imageView;
    /**
     * This is set only after a picked picture has been copied in full. While it is null, send
     * posts no image.
     */
    private File image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);
        descriptionView = (EditText) findViewById(R.id.feedback_description);
        emailView = (EditText) findViewById(R.id.feedback_email);
        imageView = (ImageView) findViewById(R.id.feedback_image);
        findViewById(R.id.feedback_pick).setOnClickListener(this);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the pick and send buttons have this listener, so any other id is treated as send.
        if (v.getId() == R.id.feedback_pick) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
        } else if (image == null) {
            sendFeedback(Collections.<String>emptyList());
        } else {
            // The upload runs off the main thread, and the feedback request starts from its
            // callback.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(UploadHelper.createUploadTask(image, 0, new UploadCallback.EmptyUploadCallback() {
                @Override
                public void onSuccess(UploadModel uploadModel) {
                    // The uploaded file's path becomes the one entry in the image list.
                    sendFeedback(Collections.singletonList(uploadModel.filePath));
                }

                @Override
                public void onFailure(Throwable e, String hint) {
                    ToastUtils.showToast(SettingHelpActivity.this, R.string.feedback_failed);
                }
            }));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves any earlier picture unchanged.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Each pick overwrites the same cache file.
        File file = new File(getCacheDir(), "feedback_image.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            image = file;
            // The preview is decoded sampled to about 256×256 instead of at full size.
            imageView.setImageBitmap(BitmapFileUtil.decodeSampledBitmap(file.getPath(), 256, 256));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendFeedback(List<String> imageList) {
        ApiFactory.eyeuApi().feedBack(descriptionView.getText().toString(), emailView.getText().toString(), imageList)
                .enqueue(new Callback<ResponseData<Void>>() {
                    @Override
                    public void onResponse(Call<ResponseData<Void>> call, Response<ResponseData<Void>> response) {
                        // Success needs an HTTP success, a body, and errcode 0. Anything else
                        // shows the failure toast and keeps the screen open for another try.
                        boolean sent = response.isSuccessful() && response.body() != null && response.body().errcode == 0;
                        ToastUtils.showToast(SettingHelpActivity.this, sent ? R.string.feedback_sent : R.string.feedback_failed);
                        if (sent) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseData<Void>> call, Throwable t) {
                        ToastUtils.showToast(SettingHelpActivity.this, R.string.feedback_failed);
                    }
                });
    }
}
