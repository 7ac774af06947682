// Stand-in for the FabSpeedDial library (not served): a round button that opens the menu named
// by its fabMenu attribute and hands the chosen item to the menu listener.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Here the menu listener has only onMenuItemSelected, and the menu opens as a plain PopupMenu on
 * the button; the library spreads the items out as small labelled buttons and also calls listeners
 * for preparing and closing the menu.
 */
public class FabSpeedDial extends FrameLayout {

    public interface MenuListener {
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    private final PopupMenu menu;
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        int menuRes = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("fabMenu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        TextView fab = new TextView(context);
        fab.setText("+");
        fab.setTextSize(24);
        fab.setTextColor(Color.WHITE);
        fab.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0x65, 0x00, 0xFE));
        fab.setBackground(circle);
        addView(fab, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));

        menu = new PopupMenu(context, fab);
        if (menuRes != 0) {
            menu.inflate(menuRes);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return menuListener != null && menuListener.onMenuItemSelected(item);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show();
            }
        });
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}
