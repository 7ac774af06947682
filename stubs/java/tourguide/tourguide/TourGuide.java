// Stand-in for the TourGuide library (not served): a tour step shows its tool tip as a plain
// pop-up under the view it is played on, until cleanUp.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TourGuide {

    public enum Technique {
        CLICK
    }

    private final Activity activity;
    private ToolTip toolTip = new ToolTip();
    private PopupWindow popup;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /**
     * Technique, pointer and overlay are ignored in this stub, which only shows the tool tip; the
     * library dims the screen and marks the target view with a pointer.
     */
    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        return this;
    }

    public TourGuide playOn(final View target) {
        TextView text = new TextView(activity);
        text.setText(toolTip.title + "\n" + toolTip.description);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        target.post(new Runnable() {
            @Override
            public void run() {
                if (popup != null && target.getWindowToken() != null) {
                    popup.showAsDropDown(target);
                }
            }
        });
        return this;
    }

    public void cleanUp() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
