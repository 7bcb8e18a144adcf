/*
 * A slide-up panel that lists installed share apps and sends the stored media to one of them
 * through a chooser built on an ACTION_SEND or ACTION_SEND_MULTIPLE intent. setUp must run first:
 * it stores the activity, media types and URIs that shareTo later reads, keeps the static targets
 * whose package is installed, and inflates one row per installed app plus a trailing "more" row.
 * Clicking a row calls shareTo with the row's tag and then hide. show and hide slide the panel in
 * and out, and the animating flag stops hide from restarting while its exit animation runs.
 */
package com.ss.android.eyeu.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.utility.Logger;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;

import java.util.ArrayList;
import java.util.List;

public class SharePopupView extends FrameLayout {

    /**
     * Fixed order of candidate targets; setUp keeps only those whose package is installed, so the
     * rows appear in this order.
     */
    static ShareTarget[] shareTargets = {
            new ShareTarget(R.string.app_facebook, R.mipmap.facebook, SharePackages.FACEBOOK_PACKAGE),
            new ShareTarget(R.string.app_messenger, R.mipmap.messenger, SharePackages.MESSENGER_PACKAGE),
            new ShareTarget(R.string.app_wechat, R.mipmap.share_wechat, SharePackages.WECHAT_PACKAGE),
            new ShareTarget(R.string.app_qq, R.mipmap.share_qq, SharePackages.QQ_PACKAGE)

    };

    private static final String TAG = SharePopupView.class.getSimpleName();

    private Activity activity;
    private Uri[] mediaUris;
    private int[] mediaTypes;
    private FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result shareResult) {
            Logger.d(TAG, "Share by Facebook onSuccess");
        }

        @Override
        public void onCancel() {
            Logger.d(TAG, "Share by Facebook onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
        }
    };

    /**
     * Each app row carries its ShareTarget as its tag. The "more" row gets no tag, so getTag()
     * returns null and shareTo opens the chooser without a target package.
     */
    private View.OnClickListener itemClickListener = v -> {
        shareTo((ShareTarget) v.getTag());
        hide();
    };

    public SharePopupView(Context context) {
        super(context);
    }

    public SharePopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePopupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Silently does nothing unless both arrays are non-null and of equal length, since
     * mediaTypes[i] describes mediaUris[i]. With no supported app installed it shares through the
     * chooser at once and hides the view instead of showing a list.
     */
    public void setUp(Activity activity, int[] mediaTypes, Uri[] mediaUris) {
        if (activity == null || mediaTypes == null || mediaUris == null || mediaTypes.length != mediaUris.length) {
            return;
        }
        this.activity = activity;
        this.mediaTypes = mediaTypes;
        this.mediaUris = mediaUris;
        final List<ShareTarget> apps = new ArrayList<>();
        for (ShareTarget shareTarget : shareTargets) {
            if (SharePackages.isInstalled(getContext(), shareTarget.packageName)) {
                apps.add(shareTarget);
            }
        }
        // Here shareTo receives null, so an empty mediaUris array would fail at mediaUris[0] in
        // shareTo.
        if (apps.size() == 0) {
            shareTo(null);
            setVisibility(GONE);
        } else {
            // Removing all views first rebuilds the list from scratch, so calling setUp again does
            // not duplicate rows.
            ViewGroup shareItems = (ViewGroup) findViewById(R.id.share_items);
            shareItems.removeAllViews();
            for (ShareTarget app : apps) {
                // inflate with a parent attaches the new row to shareItems, so the row is fetched
                // back as the last child.
                inflate(getContext(), R.layout.share_item, shareItems);
                View view = shareItems.getChildAt(shareItems.getChildCount() - 1);
                ((TextView) view.findViewById(R.id.app_name)).setText(app.nameRes);
                ((ImageView) view.findViewById(R.id.app_icon)).setImageResource(app.iconRes);
                view.setTag(app);
                view.setOnClickListener(itemClickListener);
            }

            // Trailing "more" item opens the system chooser without a target package
            inflate(getContext(), R.layout.share_item, shareItems);
            View view = shareItems.getChildAt(shareItems.getChildCount() - 1);
            ((TextView) view.findViewById(R.id.app_name)).setText(R.string.app_more);
            ((ImageView) view.findViewById(R.id.app_icon)).setImageResource(R.mipmap.share_more);
            view.setOnClickListener(itemClickListener);

            // Tapping the panel background or the arrow dismisses it without sharing anything.
            setOnClickListener(v1 -> hide());
            findViewById(R.id.arrow_down).setOnClickListener(v1 -> hide());
        }
    }

    private void shareTo(ShareTarget shareTarget) {
        Intent intent = new Intent();
        // Lets the receiving app read the content URIs passed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (mediaUris.length > 1) {
            ArrayList<Uri> mediaUriList = new ArrayList<>();
            int photoCount = 0, videoCount = 0;
            for (int i = 0; i < mediaUris.length; i++) {
                mediaUriList.add(mediaUris[i]);
                // media types 1 and 3 are photos, 2 is a video
                if (mediaTypes[i] == 1 || mediaTypes[i] == 3) {
                    photoCount++;
                } else if (mediaTypes[i] == 2) {
                    videoCount++;
                }
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(videoCount > photoCount ? "video/*" : "image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaUriList);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(mediaTypes[0] == 2 ? "video/*" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, mediaUris[0]);
        }
        if (shareTarget != null) {
            // Restricting the intent to one package makes the chooser offer only that app's
            // matching activities.
            intent.setPackage(shareTarget.packageName);
            // The share event is logged only for WeChat, QQ and the "more" row; Facebook and
            // Messenger shares log nothing.
            if (shareTarget.getNameRes() == R.string.app_wechat) {
                ExtendedEventLogger.logEventWithStringParam("editing_click_share_succeed", "type", "wechat");
            } else if (shareTarget.getNameRes() == R.string.app_qq) {
                ExtendedEventLogger.logEventWithStringParam("editing_click_share_succeed", "type", "qq");
            }
        } else {
            ExtendedEventLogger.logEventWithStringParam("editing_click_share_succeed", "type", "more");
        }
        // The chooser is started from the view's context, not from the stored activity.
        getContext().startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));

    }
    /**
     * Set when the exit animation starts and cleared when it ends; while it is set, hide returns
     * at once.
     */
    boolean animating = false;

    public void show() {
        // The view is made visible before the slide-in so the animation is drawn; show does not
        // check animating.
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
    }

    public void hide() {
        if (animating) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel stays visible during the slide-out and is removed from layout only
                // when the animation ends.
                setVisibility(GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * Pairs a display name and icon resource with the package the share intent is limited to;
     * nameRes also selects which analytics event is logged.
     */
    public static class ShareTarget {
        private int nameRes;
        private int iconRes;
        private String packageName;

        ShareTarget(int nameRes, int iconRes, String packageName) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.packageName = packageName;
        }

        public int getNameRes() {
            return nameRes;
        }
    }
}
