/*
 * Builds the rows of a list of answer options, styling each row by its answer label and matching a
 * separator to the row's height. getView inflates a new row, fills it from the Answers at that
 * position, then calls addObserver, which waits for a layout pass to copy the measured height into
 * the separator. When the row for the last position has been laid out, the optional
 * OnItemsLoadedListener is called.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.models.Answers;
import com.company.qbucks.utils.OnItemsLoadedListener;

import java.util.ArrayList;

public class QuestionsAdapter extends BaseAdapter {
    Context context;
    /**
     * Null when the two-argument constructor is used; the layout callback then skips the
     * notification.
     */
    OnItemsLoadedListener itemsLoadedListener = null;
    public ArrayList<Answers> arrayList ;


    public QuestionsAdapter(Context context,ArrayList<Answers> arrayList){
        this.context = context;
        this.arrayList = arrayList;
    }

    public QuestionsAdapter(Context context, ArrayList<Answers> arrayList, OnItemsLoadedListener itemsLoadedListener) {
        this.context = context;
        this.arrayList = arrayList;
        this.itemsLoadedListener = itemsLoadedListener;
    }

    public class ViewHolder{
        public View separator;
        public TextView option;
        public ImageView optionIcon;
        public TextView txtPoints;
        public RelativeLayout rlPoints,rlQuesions;
        public ImageView imgPoints;
    }


    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Answers getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view argument is not reused, so no
        // visibility or colour state carries over from an earlier row.
        View gridView = layoutInflater.inflate(R.layout.question_option, null);

        ImageView imgIcon = gridView.findViewById(R.id.option_icon);
        TextView textView = gridView.findViewById(R.id.option);
        View separator = gridView.findViewById(R.id.separator);
        TextView textPoints = gridView.findViewById(R.id.txtPoints);
        RelativeLayout relativePoints= gridView.findViewById(R.id.rlPoints);
        ImageView imagePoints = gridView.findViewById(R.id.imgPoints);
        RelativeLayout rlQuesions = gridView.findViewById(R.id.rlQuesions);


        com.company.qbucks.models.Answers answer = arrayList.get(position);


        // The answer text is parsed as HTML, so tags in it are rendered rather than shown.
        textView.setText(Html.fromHtml(answer.getAnswer()));
        // The label must be non-null. R shows a green tick, the like icon and the points unless
        // they equal -1. W shows a cross, the dislike icon and red text. C shows a green tick with
        // the points area hidden, and S shows the tick icon with red text. Any other non-empty
        // label leaves the row's default styling.
        if(!answer.getAnswerLabel().isEmpty()){
            if(answer.getAnswerLabel().equalsIgnoreCase("R")){
                imgIcon.setVisibility(View.VISIBLE);
                imgIcon.setImageResource(R.drawable.tick_green);
                relativePoints.setVisibility(View.VISIBLE);
                imagePoints.setImageResource(R.drawable.like);
                if(answer.getPoints() == -1){
                    textPoints.setVisibility(View.GONE);
                }else {
                    textPoints.setVisibility(View.VISIBLE);
                    textPoints.setText(answer.getPoints()+" Points");
                }
                textView.setTextColor(context.getResources().getColor(R.color.green));

            }else if(answer.getAnswerLabel().equalsIgnoreCase("W")){
                imgIcon.setVisibility(View.VISIBLE);
                imgIcon.setImageResource(R.drawable.cross);
                relativePoints.setVisibility(View.VISIBLE);
                textPoints.setVisibility(View.GONE);
                textView.setTextColor(context.getResources().getColor(R.color.red));
                imagePoints.setImageResource(R.drawable.dislike);
            }else if(answer.getAnswerLabel().equalsIgnoreCase("C")){
                imgIcon.setVisibility(View.VISIBLE);
                imgIcon.setImageResource(R.drawable.tick_green);
                relativePoints.setVisibility(View.INVISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.green));
            }else if(answer.getAnswerLabel().equalsIgnoreCase("S")){
                imgIcon.setVisibility(View.VISIBLE);
                imgIcon.setImageResource(R.drawable.tick_icon);
                relativePoints.setVisibility(View.INVISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.red));
            }

        }else {
            // With no label, the text colour comes from a colour state list read from the selector
            // XML, so it follows the view's state. If parsing fails, the stack trace is printed
            // and the default colour stays; the parser is closed either way.
            XmlResourceParser xrp = context.getResources().getXml(R.drawable.question_option_selector);
            try {
                ColorStateList csl = ColorStateList.createFromXml(context.getResources(), xrp);
                textView.setTextColor(csl);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                xrp.close();
            }
            imgIcon.setVisibility(View.INVISIBLE);
            relativePoints.setVisibility(View.INVISIBLE);
        }
        rlQuesions.requestLayout();


        // On a freshly inflated row the height is still 0, so this copy applies only once a
        // measured height exists. Otherwise the observer below sets the height.
        if(rlQuesions.getHeight() != 0){
            separator.getLayoutParams().height = rlQuesions.getHeight();
            separator.requestLayout();
        }

        addObserver(position,rlQuesions,separator);

        return gridView;
    }

    /**
     * Only the reference is swapped; no change notification is sent from here.
     */
    public void changeList(ArrayList<Answers> arrayList) {
        this.arrayList = arrayList;
    }

    private void addObserver(final int position, final RelativeLayout rlQuesions, final View separator){
        rlQuesions.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so it runs once per row, not on every later layout
                // pass.
                rlQuesions.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                separator.getLayoutParams().height = rlQuesions.getHeight();
                separator.requestLayout();


                // Only the row at the last index calls the listener, using the list's size at the
                // time of the layout.
                if (itemsLoadedListener != null && position == arrayList.size() -1){
                    itemsLoadedListener.onItemsLoaded();
                }
            }
        });
    }

}
