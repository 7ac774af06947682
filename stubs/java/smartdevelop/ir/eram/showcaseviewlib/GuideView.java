// Stand-in for the GuideView (ShowCaseView) library (not served): the guide shows its title
// and text as a plain dialog, dismissed by a tap anywhere.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class GuideView {

    public enum Gravity {
        auto, center
    }

    public enum DismissType {
        outside, anywhere, targetView
    }

    private final AlertDialog dialog;

    private GuideView(Builder builder) {
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.contentText)
                .create();
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /**
         * Gravity, dismiss type, target view and text sizes are ignored in this stub: the guide is
         * a plain dialog closed by any tap outside it, whereas the library draws its guide over
         * the screen around the target view.
         */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            return this;
        }

        public Builder setTargetView(View view) {
            return this;
        }

        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setTitleTextSize(int size) {
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
