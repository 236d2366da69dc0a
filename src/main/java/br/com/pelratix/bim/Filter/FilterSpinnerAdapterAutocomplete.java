package br.com.pelratix.bim.Filter;

import android.content.Context;

import java.util.List;

import br.com.pelratix.bim.autocomplete.SpinnerAdapterAutocomplete;

/** Sugestões dos rótulos dos membros do filtro: o SpinnerAdapterAutocomplete sem ícone. */
public class FilterSpinnerAdapterAutocomplete extends SpinnerAdapterAutocomplete {

    public FilterSpinnerAdapterAutocomplete(Context ctx, int resource, int textViewResourceId, List<String> list) {
        super(ctx, resource, textViewResourceId, list, null);
    }
}
