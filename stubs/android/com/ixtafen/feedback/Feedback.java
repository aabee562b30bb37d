// A stand-in for com.ixtafen.feedback.Feedback, the maker's feedback library (not to be had here), not the
// real thing: a small form whose text is sent as an e-mail (ACTION_SENDTO mailto:) to the app's feedback
// address (its string resource feelback_email, when it has one), with the app and device named in it.
package com.ixtafen.feedback;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

public final class Feedback {

    private Feedback() {
    }

    public static void show(final FragmentActivity activity, final String version, final String appId) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setMinLines(4);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(activity, input.getText().toString(), version, appId);
                    }
                })
                .show();
    }

    private static void send(FragmentActivity activity, String text, String version, String appId) {
        int addressId = activity.getResources().getIdentifier("feelback_email", "string", activity.getPackageName());
        String address = addressId == 0 ? "" : activity.getString(addressId);
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + version + " (" + appId + ")");
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no e-mail app on the device: nothing to send with
        }
    }
}
