/*
 * Backs an auto-complete field with contacts, matching typed text against each contact's name or
 * mobile number and showing both in each suggestion row. A copy of the starting contacts is kept
 * so every filter pass searches all of them, while matches are written into the adapter's list
 * through clear and add. Choosing a suggestion puts its mobile number in the field. A static
 * helper colours each occurrence of a search string in a text, ignoring case and accents.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.models.Contact;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsAutoCompleteAdapter extends ArrayAdapter<Contact>
{
    Context context;
    int resource,textViewResourceId;
    List<Contact> items,allContacts,filteredContacts;
    String currentConstraint="";

    public  ContactsAutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<Contact> items){
        super(context,resource,textViewResourceId,items);
        this.context=context;
        this.resource=resource;
        this.textViewResourceId=textViewResourceId;
        this.items=items;
        // This is a separate copy, so clear and add calls on the adapter's list never shrink the
        // set that filtering searches.
        allContacts=new ArrayList<>(items);
        filteredContacts=new ArrayList<>();
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent){
        if(view==null){
            // A recycled row is reused when given; only a new row is inflated from row_people.
            LayoutInflater vi=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=vi.inflate(R.layout.row_people,parent,false);
        }

        Contact people=items.get(pos);
        if(people!=null){
            TextView lblName=(TextView) view.findViewById(R.id.lbl_name);
            TextView number = (TextView) view.findViewById(R.id.number);
            if(lblName!=null){
                lblName.setText(people.getDisplayName());
            }

            number.setText(people.getMobile());

        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return contactFilter;
    }
    Filter contactFilter=new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Contact)resultValue).getMobile();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults;
            // Name matching ignores case, while number matching is a plain substring test, so
            // typing "98" matches any mobile containing 98 and "ann" matches the name "Joanne".
            if(charSequence!=null){
                filteredContacts=new ArrayList<>();
                currentConstraint=charSequence.toString();
                for(Contact people:allContacts){
                    if(people.getDisplayName().toLowerCase().contains(charSequence.toString().toLowerCase()) ||
                            people.getMobile().contains(charSequence.toString()))
                        filteredContacts.add(people);
                }
                filterResults=new FilterResults();
                filterResults.values=filteredContacts;
                filterResults.count=filteredContacts.size();
            }else{
                // A null constraint gives count 0, which leaves the shown list as it was.
                filterResults=new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<Contact> filterList=(ArrayList<Contact>)filterResults.values;
            // With no matches the list is left unchanged, so the previous suggestions remain;
            // otherwise the list is cleared and refilled with the matches.
            if(filterResults!=null && filterResults.count>0){
                clear();
                for(Contact people:filterList){
                    add(people);
                    notifyDataSetChanged();
                }
            }
        }
    };

    public static CharSequence highlight(String search, String originalText) {
        // ignore case and accents
        // the same thing should have been done for the search text
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ENGLISH);

        String lowerSearch = search.toLowerCase(Locale.ENGLISH);
        int start = normalizedText.indexOf(lowerSearch);
        // The empty check also keeps the loop below from running forever, since indexOf of an
        // empty string never returns -1.
        if (start < 0 || lowerSearch.isEmpty()) {
            // not found, nothing to to
            return originalText;
        } else {
            // highlight each appearance in the original text
            // while searching in normalized text
            Spannable highlighted = new SpannableString(originalText);
            while (start >= 0) {
                // Offsets come from the normalized text but spans go on the original, so both ends
                // are clamped to the original length. For search "jo" in "José Jones" the
                // normalized text is "jose jones", giving spans 0 to 2 and 5 to 7.
                int spanStart = Math.min(start, originalText.length());
                int spanEnd = Math.min(start + search.length(), originalText.length());

                highlighted.setSpan(new ForegroundColorSpan(Color.BLUE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = normalizedText.indexOf(lowerSearch, spanEnd);
            }

            return highlighted;
        }
    }
}
