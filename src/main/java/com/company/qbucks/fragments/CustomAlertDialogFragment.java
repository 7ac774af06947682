/*
 * Builds a dialog with its own layout that reads a "points" value from the fragment arguments and
 * shows it in red inside a fixed sentence. The dialog is sized to wrap its content and closes on
 * its OK button.
 */
package com.company.qbucks.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.company.qbucks.R;

public class CustomAlertDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments must be set before showing; a null bundle makes the text line below throw
        // NullPointerException.
        final Bundle bundle = getArguments();

        final Dialog dialog = new Dialog(getActivity());

        // requestFeature has to come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_points_earning_dialog);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectangle_transparet);


        // The current window attributes are copied, switched to WRAP_CONTENT in both directions,
        // and applied once the dialog is showing.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Display the dialog
        dialog.show();
        dialog.getWindow().setAttributes(lp);


        TextView youhaveText = (TextView) dialog.findViewById(R.id.youhaveText);
        // A missing "points" key makes getString return null, so the sentence reads "null" in
        // place of a number.
        youhaveText.setText(Html.fromHtml("You have successfully shared  <font color='#EE0000'>"+bundle.getString("points")+"</font> points"));
        Button cancesBtn = (Button) dialog.findViewById(R.id.okBtn);
        cancesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;

    }
}
