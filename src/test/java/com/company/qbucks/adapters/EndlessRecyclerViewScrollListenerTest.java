/*
 * Checks under Robolectric that the scroll listener asks for a next page only when the end of the
 * list is in view. It asks once however many scroll events follow, and asks again only after the
 * adapter reports more items. The test calls onScrolled itself instead of dragging, so it lays the
 * list out before each check to update which positions are visible.
 */
package com.company.qbucks.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    /**
     * Count the adapter reports; raising it from 40 to 60 mimics a page that has arrived, and
     * notifyDataSetChanged must follow so the layout manager sees the change.
     */
    private int items = 40;

    @Test
    public void nextPageIsAskedNearTheEndOnceUntilTheListGrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        // Two columns put two items in each 100-pixel row, so 40 items need 20 rows, far taller
        // than the 500-pixel box.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        // Holds the page argument of every onLoadMore call, so its size is the number of requests
        // made.
        final List<Integer> pages = new ArrayList<>();
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pages.add(page);
            }
        };
        activity.setContentView(list);
        layout(list);

        // Only the first five rows, positions 0 to 9, are laid out, so no page is expected yet.
        listener.onScrolled(list, 0, 10);
        assertEquals(0, pages.size());

        scrollTo(list, 35);
        listener.onScrolled(list, 0, 10);
        // A repeated event near the end must not ask again while the item count is unchanged.
        listener.onScrolled(list, 0, 10);
        assertEquals(1, pages.size());

        items = 60;
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        // The view has not moved, so with 60 items no new request is expected until it reaches the
        // new end.
        listener.onScrolled(list, 0, 10);
        assertEquals(1, pages.size());
        scrollTo(list, 59);
        listener.onScrolled(list, 0, 10);
        assertEquals(2, pages.size());
        assertEquals(Integer.valueOf(2), pages.get(1));
    }

    private void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
    }

    /**
     * Exact 400 by 500 specs give the same layout on every run, and a pending scrollToPosition
     * only takes effect on such a layout.
     */
    private void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
    }
}
