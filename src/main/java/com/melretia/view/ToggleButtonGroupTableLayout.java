package com.melretia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;

/**
 * TableLayout whose RadioButtons, placed in its TableRows, act as one group: the one clicked is
 * checked and the others are cleared. A screen that sets its own click listener on a button
 * passes the click on to onClick.
 */
public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {

    private RadioButton activeRadioButton = null;

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) row;
                for (int j = 0; j < group.getChildCount(); j++) {
                    if (group.getChildAt(j) instanceof RadioButton) {
                        group.getChildAt(j).setOnClickListener(this);
                        if (((RadioButton) group.getChildAt(j)).isChecked()) {
                            activeRadioButton = (RadioButton) group.getChildAt(j);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        RadioButton radioButton = (RadioButton) v;
        if (activeRadioButton != null && activeRadioButton != radioButton) {
            activeRadioButton.setChecked(false);
        }
        radioButton.setChecked(true);
        activeRadioButton = radioButton;
    }

    /** The id of the checked button, or -1 when none is checked. */
    public int getCheckedRadioButtonId() {
        if (activeRadioButton != null) {
            return activeRadioButton.getId();
        }
        return -1;
    }
}
