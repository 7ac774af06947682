/*
 * Builds a dialog whose only content is a VideoView with playback controls, playing the URI parsed
 * from the "url" argument; playback is requested as the dialog is created.
 */
package com.company.qbucks.fragments;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the argument "url" in a dialog.
 */
public class VideoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        VideoView videoView = new VideoView(getActivity());
        videoView.setMediaController(new MediaController(getActivity()));
        // The caller must put the video's address in the arguments under the key "url".
        videoView.setVideoURI(Uri.parse(getArguments().getString("url")));
        dialog.setContentView(videoView);
        videoView.start();
        return dialog;
    }
}
