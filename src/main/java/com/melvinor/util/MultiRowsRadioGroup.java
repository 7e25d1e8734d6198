/*
 * Links every RadioButton of the inflated layout to one listener, the group itself, which checks
 * the chosen button through RadioGroup.check so that the single-choice rule and the checked id
 * also cover the nested rows.
 */
package com.melvinor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons sit in nested rows. RadioGroup only links its direct children,
 * so every nested button is linked here and still checks one at a time.
 */
public class MultiRowsRadioGroup extends RadioGroup implements CompoundButton.OnCheckedChangeListener {

    public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after inflation, so only the buttons present then are linked; buttons added
        // later are not.
        linkButtons(this);
    }

    private void linkButtons(ViewGroup group) {
        // Each RadioButton found has its change listener replaced by this group, and nested groups
        // are searched in turn.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(this);
            } else if (child instanceof ViewGroup) {
                linkButtons((ViewGroup) child);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // check() unchecks the button checked before and records this one for
        // getCheckedRadioButtonId.
        if (isChecked && getCheckedRadioButtonId() != button.getId()) {
            check(button.getId());
        }
    }
}
