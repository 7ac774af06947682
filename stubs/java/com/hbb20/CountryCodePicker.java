// Stand-in for the CountryCodePicker library (not served at an android.support version): a
// picker of the world's countries with their dialling codes, from libphonenumber; India (91)
// is chosen until the user picks another.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends Spinner {

    private final List<String> regions = new ArrayList<>();

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs, MODE_DIALOG);
        regions.addAll(PhoneNumberUtil.getInstance().getSupportedRegions());
        Collections.sort(regions);
        List<String> labels = new ArrayList<>();
        for (String region : regions) {
            labels.add(new Locale("", region).getDisplayCountry(Locale.ENGLISH) + " (+" + codeOf(region) + ")");
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, labels));
        setSelection(regions.indexOf("IN"));
    }

    private static String codeOf(String region) {
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(region));
    }

    public String getSelectedCountryCode() {
        return codeOf(getSelectedCountryNameCode());
    }

    public String getSelectedCountryNameCode() {
        return regions.get(getSelectedItemPosition());
    }
}
