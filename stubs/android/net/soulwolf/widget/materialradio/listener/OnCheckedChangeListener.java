// Stand-in for materialradio's OnCheckedChangeListener (not served): told the id a MaterialRadioGroup now has checked.
package net.soulwolf.widget.materialradio.listener;

import net.soulwolf.widget.materialradio.MaterialRadioGroup;

public interface OnCheckedChangeListener {
    void onCheckedChanged(MaterialRadioGroup group, int checkedId);
}
