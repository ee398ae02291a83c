// Stand-in for the country-code picker view com.hbb20.CountryCodePicker: the served com.hbb20:ccp
// (2.5.1+) is AndroidX-based and cannot sit beside this app's support library 28 under aapt; only the
// members the app calls (RegisterActivity, ForgotPasswordActivity). A TextView showing "+<dial code>";
// a tap opens a plain list dialog of a small country table; the default country is CN.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends TextView {

    /** ISO 3166-1 alpha-2 code, dial code, English name. */
    private static final String[][] COUNTRIES = {
            {"CN", "86", "China"},
            {"HK", "852", "Hong Kong"},
            {"TW", "886", "Taiwan"},
            {"JP", "81", "Japan"},
            {"KR", "82", "South Korea"},
            {"SG", "65", "Singapore"},
            {"MY", "60", "Malaysia"},
            {"TH", "66", "Thailand"},
            {"VN", "84", "Vietnam"},
            {"ID", "62", "Indonesia"},
            {"PH", "63", "Philippines"},
            {"IN", "91", "India"},
            {"AE", "971", "United Arab Emirates"},
            {"AU", "61", "Australia"},
            {"GB", "44", "United Kingdom"},
            {"DE", "49", "Germany"},
            {"FR", "33", "France"},
            {"IT", "39", "Italy"},
            {"RU", "7", "Russia"},
            {"US", "1", "United States"},
            {"CA", "1", "Canada"},
            {"BR", "55", "Brazil"},
    };

    private int selected;
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
        select(indexOf("CN"));
    }

    /** Remembers the field that holds the number without the country code. */
    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    /** Selects the country with the given ISO code (any case); an unknown code leaves the selection as is. */
    public void setCountryForNameCode(String nameCode) {
        int index = indexOf(nameCode);
        if (index >= 0) {
            select(index);
        }
    }

    /** Dial code digits without '+', e.g. "86". */
    public String getSelectedCountryCode() {
        return COUNTRIES[selected][1];
    }

    /** ISO code of the selected country, e.g. "CN". */
    public String getSelectedCountryNameCode() {
        return COUNTRIES[selected][0];
    }

    private void showCountryList() {
        String[] labels = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            labels[i] = COUNTRIES[i][2] + " (" + COUNTRIES[i][0] + ") +" + COUNTRIES[i][1];
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void select(int index) {
        selected = index;
        setText("+" + COUNTRIES[index][1]);
    }

    private static int indexOf(String nameCode) {
        if (nameCode == null) {
            return -1;
        }
        String code = nameCode.trim().toUpperCase(Locale.ROOT);
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equals(code)) {
                return i;
            }
        }
        return -1;
    }
}
