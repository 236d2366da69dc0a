// Stand-in for materialradio's MaterialRadioGroup (not served): the framework RadioGroup, whose listener is the
// library's OnCheckedChangeListener.
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class MaterialRadioGroup extends RadioGroup {

    public MaterialRadioGroup(Context context) {
        super(context);
    }

    public MaterialRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener == null ? null : new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.onCheckedChanged(MaterialRadioGroup.this, checkedId);
            }
        });
    }
}
