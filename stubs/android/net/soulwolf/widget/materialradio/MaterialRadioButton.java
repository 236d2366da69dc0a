// Stand-in for materialradio's MaterialRadioButton (not served): an AppCompat radio button, the child a
// MaterialRadioGroup checks.
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class MaterialRadioButton extends AppCompatRadioButton {

    public MaterialRadioButton(Context context) {
        super(context);
    }

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
