// A stand-in for com.ixtafen.dialog.rate.IxtafenRateDialog, the maker's rate-dialog library (not to be had
// here), not the real thing: a plain dialog with five stars. The stars the user picks go to the listener;
// with jumping enabled, a rating above the custom progress also opens the app's store page (for a public
// release only).
package com.ixtafen.dialog.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

public class IxtafenRateDialog extends Dialog {

    private OnRateDialogListener listener;

    private IxtafenRateDialog(final Activity activity, final int customProgress, final boolean jump, final boolean isPublicRelease) {
        super(activity);
        setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1f);
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                int star = Math.round(rating);
                dismiss();
                if (listener != null) {
                    listener.onRate(star);
                }
                if (jump && isPublicRelease && star > customProgress) {
                    openStore(activity);
                }
            }
        });
        FrameLayout content = new FrameLayout(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(stars, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
    }

    private static void openStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException ignored) {
                // no store and no browser on the device
            }
        }
    }

    public IxtafenRateDialog setListener(OnRateDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnRateDialogListener {
        void onRate(int star);
    }

    public static class Builder {
        private int customProgress;
        private boolean jump;

        /** Ratings above this many stars count as good ones (those that may open the store page). */
        public Builder setCustomProgress(int customProgress) {
            this.customProgress = customProgress;
            return this;
        }

        /** Whether a good rating opens the app's store page. */
        public Builder enableJump(boolean jump) {
            this.jump = jump;
            return this;
        }

        public IxtafenRateDialog build(Activity activity, String appId, boolean isPublicRelease) {
            return new IxtafenRateDialog(activity, customProgress, jump, isPublicRelease);
        }
    }
}
