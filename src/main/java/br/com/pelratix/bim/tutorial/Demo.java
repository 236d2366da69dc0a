package br.com.pelratix.bim.tutorial;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import br.com.pelratix.bim.R;

/**
 * Estilos da barra de abas do WebViewSmartTab. Cada layout traz um SmartTabLayout com id
 * viewpagertab já configurado (abas distribuídas por igual, ou a aba atual sempre ao centro).
 */
public enum Demo {

    DISTRIBUTE_EVENLY(R.layout.demo_distribute_evenly),
    ALWAYS_IN_CENTER(R.layout.demo_always_in_center);

    public final int layoutResId;

    Demo(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /** O estilo vem todo do layout; nada a ajustar no código. */
    public void setup(SmartTabLayout layout) {
    }
}
