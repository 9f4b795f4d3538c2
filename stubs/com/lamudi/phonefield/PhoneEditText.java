// Stand-in for com.lamudi.phonefield.PhoneEditText: an EditText for a phone number, read back in
// E.164 form through libphonenumber.
package com.lamudi.phonefield;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneEditText extends LinearLayout {

    private final EditText editText;
    private String defaultCountry;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // The layout's android:hint is the field's hint.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** ISO 3166 region (e.g. "IT") for numbers typed without an international prefix. */
    public void setDefaultCountry(String countryCode) {
        defaultCountry = countryCode == null ? null : countryCode.toUpperCase();
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * The number in E.164 form, e.g. "+393331234567". Text libphonenumber can't read is given back
     * trimmed as typed ("" when empty), so callers still tell an empty field from an invalid one.
     */
    public String getPhoneNumber() {
        String raw = editText.getText().toString().trim();
        if (raw.isEmpty()) {
            return raw;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.format(util.parse(raw, defaultCountry), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return raw;
        }
    }

    public void setError(String error) {
        editText.setError(error);
    }
}
