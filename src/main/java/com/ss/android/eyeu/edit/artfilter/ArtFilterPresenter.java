/*
 * Turns the editor's current image into art-filtered bitmaps for a chosen style. prepareSource
 * saves the bitmap to the image cache on an io thread and marks the presenter ready once a
 * non-empty file exists. fetchFilter then works on an io thread and tries, in order, a cached
 * result file, a request by the source digest if that digest was uploaded earlier, and a multipart
 * upload of the file. Results are written to the cache and decoded into one reused bitmap when
 * possible.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.mime.MultipartTypedOutput;
import com.bytedance.retrofit2.mime.TypedFile;
import com.bytedance.retrofit2.mime.TypedInput;
import com.ss.android.eyeu.api.ApiFactory;
import com.ss.android.eyeu.base.mvp.BaseFragmentPresenter;
import com.ss.android.eyeu.edit.cache.ImageCache;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

/**
 * 艺术滤镜代理
 */

public class ArtFilterPresenter extends BaseFragmentPresenter {
  private FragmentActivity activity;
  private ArtFilterScreen screen;
  private File sourceFile;
  /**
   * Written on the main thread by prepareSource and read on the io thread in fetchFilter; false
   * while a new source is being saved.
   */
  private boolean ready;
  private Bitmap reusableBitmap;
  /**
   * Digests already sent as a file upload, letting later requests for other styles skip the
   * upload; cleared by reset.
   */
  private HashSet<String> uploadedHashes;

  public ArtFilterPresenter(FragmentActivity activity, ArtFilterScreen screen) {
    this.activity = activity;
    this.screen = screen;
    uploadedHashes = new HashSet<>();
  }

  public Observable<Bitmap> fetchFilter(String style) {

    return Observable.fromCallable(new Callable<Bitmap>() {
      @Override
      public Bitmap call() throws Exception {
        return loadBitmap();
      }

      public Bitmap loadBitmap() throws Exception {
        // A request arriving while the source is still being saved waits once for 500 ms; if it is
        // still not ready, null is returned and the fragment shows the network error.
        if (!ready) {
          Thread.sleep(500);
          if (!ready) {
            return null;
          }
        }
        Bitmap bitmap = null;
        // The source file's digest keys the cache and the upload lookup; sourceFile is non-null
        // whenever ready is true.
        String md5 = ImageCache.getInstance().getOriginDigest(sourceFile.getAbsolutePath());
        File file = ImageCache.getInstance().getFilterFile(md5, style);
        // A cache hit needs a non-empty file; a zero-length file falls through to the network, and
        // with no network the result stays null.
        if (file != null && file.exists() && file.length() > 0) {
          // 读本地缓存
          bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else if (NetworkUtils.isNetworkAvailable(activity)) {
          // An unsuccessful or throwing digest request falls through to the file upload below, but
          // a successful response returns at once even if decoding gives null.
          if (uploadedHashes.contains(md5)) {
            // 通过md5请求
            try {
              MultipartTypedOutput params = new MultipartTypedOutput();
              Response<TypedInput> response = ApiFactory.artFilterApi().artFilterFromMd5(style, md5, params).execute();
              if (response.isSuccessful()) {
                Logger.d("ArtFilterPresenter", "md cache success!");
                InputStream inputStream = response.body().in();
                bitmap = decodeStream(inputStream);
                if (bitmap != null) {
                  ImageCache.getInstance().saveFilter(bitmap, md5, style);
                }
                return bitmap;
              } else {
                Logger.e("ArtFilterPresenter", "response\t" + response.code() + "\t" + response.raw().message());
              }
            } catch (Throwable t) {
              Logger.e("ArtFilterPresenter", Log.getStackTraceString(t));
            }
          }
          // 通过文件请求
          MultipartTypedOutput params = new MultipartTypedOutput();
          // The whole source file is sent as the image part; exceptions here are not caught and
          // reach the subscriber's error handler.
          params.addPart("image", new TypedFile("image/*", sourceFile));
          Response<TypedInput> response = ApiFactory.artFilterApi().artFilterFromFile(style, params).execute();
          if (response.isSuccessful()) {
            InputStream inputStream = response.body().in();
            bitmap = decodeStream(inputStream);
            if (bitmap != null) {
              ImageCache.getInstance().saveFilter(bitmap, md5, style);
              // Recorded only after a successful decode, so a failed upload is done in full next
              // time.
              uploadedHashes.add(md5);
            }
          }
        }
        return bitmap;
      }
    }).subscribeOn(rx.schedulers.Schedulers.io());
  }

  public void prepareSource(Bitmap bitmap) {
    // 拿到origin先放进cache里
    ready = false;
    // ready is cleared before the null check, so a null bitmap leaves the presenter not ready
    // until a later prepareSource succeeds.
    if (bitmap != null) {
      Observable.just(bitmap).map(new rx.functions.Func1<Bitmap, File>() {
        @Override
        public File call(Bitmap bitmap) {
          return ImageCache.getInstance().saveOrigin(bitmap);
        }
      }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((File file) -> {
        // Assigned even when saving failed, but ready is set only for an existing non-empty file,
        // which also becomes the first filter's thumbnail.
        sourceFile = file;
        if (sourceFile != null && sourceFile.exists() && sourceFile.length() > 0) {
          ready = true;
          screen.setFirstFilterUrl(sourceFile.getAbsolutePath());
        }
      }, (Throwable error) -> {
        Logger.e("ArtFilterPresenter", Log.getStackTraceString(error));
      });
    }
  }

  /**
   * Tries to decode into the previous result's memory via inBitmap; if that throws, for example
   * when the new image cannot reuse it, it decodes into a fresh bitmap.
   */
  private Bitmap decodeStream(InputStream inputStream) {
    if (reusableBitmap != null) {
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = reusableBitmap;
        reusableBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        return reusableBitmap;
      } catch (Throwable t) {
        Logger.e("ArtFilterPresenter", Log.getStackTraceString(t));
      }
    }
    reusableBitmap = BitmapFactory.decodeStream(inputStream);
    return reusableBitmap;
  }

  public void reset() {
    // Forgets uploaded digests and the reused bitmap, so the next result is uploaded again and
    // decoded fresh.
    uploadedHashes.clear();
    reusableBitmap = null;
  }

  @Override
  public void release() {
    // Also nulls uploadedHashes, so fetchFilter must not run after release.
    reusableBitmap = null;
    uploadedHashes = null;
    activity = null;
    screen = null;
  }
}
