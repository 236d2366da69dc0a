/*
 * Edits one dashboard filter and turns the user's choice into JSON. onCreate reads the arguments
 * and looks up the dashboard. onCreateView finds this filter's preset members in the dashboard's
 * DefaultFilter and sorts each one as band (contains ":"), dynamic (a value from the dynamic
 * periodicity list) or plain. It then inflates either a time layout, with three radio-switched
 * modes (dynamic, band, normal), or a plain multi-select layout. The chosen members and the mode
 * flags on dashFilter are fields shared with change(int), which moves a selected member back to
 * the suggestions, and mountFilter(), which builds {id, members} or null. onCreateView must run
 * first, because it creates the lists and adapters both methods use.
 */
package br.com.pelratix.bim.Filter;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.pelratix.bim.API.dashboard.DefaultFilter;
import br.com.pelratix.bim.API.dashboard.Filter;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.DashFilter;
import br.com.pelratix.bim.model.DashFilterMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * The filter being edited. Besides its members it carries the dynamic and band flags, which
     * onCreateView's preset parsing and the radio listeners set and which mountFilter reads to
     * pick the mode.
     */
    private DashFilter dashFilter;
    private NewDashBoardT newDashBoardT;

    private FilterSpinnerAdapterAutocomplete adapter;
    private FilterListMember filterListMember;

    /**
     * Members still offered for a non-time filter. It is kept index-aligned with listString, so
     * removing position pos from both keeps each label next to its member.
     */
    private List<DashFilterMember> list;
    /**
     * Members chosen for a non-time filter. It is shown by filterListMember and is what
     * mountFilter sends.
     */
    private List<DashFilterMember> listSelected;
    private List<String> listString;

    private FilterSpinnerAdapterAutocomplete adapterNormal;
    private FilterListMember filterListMemberNormal;

    /**
     * Time-filter counterparts of list, listSelected and listString, used only in the "normal"
     * (multi-select) mode.
     */
    private List<DashFilterMember> listNormal;
    private List<DashFilterMember> listSelectedNormal;
    private List<String> listStringNormal;

    /**
     * Single picks for the dynamic mode and for the two ends of a band. They are filled from the
     * preset in onCreateView and replaced by autocomplete clicks.
     */
    private DashFilterMember selectedDynamic;
    private DashFilterMember selectedBandDe;
    private DashFilterMember selectedBandAte;

    /**
     * Only ever holds the "id" argument; onCreateView's loop uses its own local list named
     * filters, not this field.
     */
    private List<Integer> filters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects an int "id", a Serializable DashFilter under "dashFilter" and a dashboard
        // "path". Any exception is printed and swallowed, which can leave dashFilter or
        // newDashBoardT unset.
        if (getArguments() != null) {
            try {

                filters = new ArrayList<>();
                filters.add(getArguments().getInt("id"));
                dashFilter = (DashFilter) getArguments().getSerializable("dashFilter");
                NewDashBoardDAOT newDashBoardDAOT = NewDashBoardDAOT.getInstance();
                // The dashboard comes from the DAO singleton by path; its DefaultFilter supplies
                // the preset members parsed in onCreateView.
                newDashBoardT = newDashBoardDAOT.getDashBoardByPath(getArguments().getString("path"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DefaultFilter defaultFilter = newDashBoardT.getDefaultFilter();

        // A positive count means members are stored for this filter. The resulting flag is passed
        // to getDashFilterMemberByIdFilter each time the selectable members are loaded below.
        int count = dashFilter.getCountDashFilterMemberByIdFilter();
        boolean currentUserFilters = false;
        if (count > 0) {
            currentUserFilters = true;
        }

        // Falls back to an empty DashFilter, so the code below still has an object to read members
        // from.
        DashFilter dynamicFilter = DynamicPeriodicitiesUtil.getDynamicDashFilter();
        if (dynamicFilter == null) {
            dynamicFilter = new DashFilter();
        }

        //Lista de opção de filtro dinâmico
        final List<DashFilterMember> listDynamic = dynamicFilter.getDashFilterMembers();
        // Two parallel lists: the labels feed the dynamic autocomplete, and the values are what
        // preset strings are matched against.
        final List<String> listStringDynamic = new ArrayList<>();
        final List<String> listStringDynamicValue = new ArrayList<>();
        for (DashFilterMember dashFilterMember : listDynamic) {
            listStringDynamic.add(dashFilterMember.getLabel());
            listStringDynamicValue.add(dashFilterMember.getValue());
        }

        listSelectedNormal = new ArrayList<>();
        listSelected = new ArrayList<>();

        List<Filter> filters = defaultFilter.getFilters();

        // Only the first Filter whose id equals dashFilter's external id is used; the break below
        // stops the search there.
        for (Filter filter : filters) {
            if (dashFilter.getId_externo() == filter.getFilter()) {
                //Procura o filtro que está sendo realizado
                List<String> members = filter.getMembers();
                //Pega a lista de status (filters do get filers)
                for (String s : members) {
                    //Caso esta string contenha : é um filtro de faixa
                    if (s.contains(":")) {
                        // A band preset such as "A : B" splits on ":" into "A " and " B". Spaces
                        // are removed, and "A" and "B" are looked up by value as the two ends.
                        // Each later band or dynamic preset overwrites the earlier picks, and the
                        // flags set here are never cleared in this loop.
                        dashFilter.setBand(true);
                        //Separo os dados
                        String[] bandEnds = s.split(":");
                        //Seleciono a opção de filto default de acordo com o resultado da busca
                        selectedBandDe = dashFilter.getDashFilterMemberByIdFilterAndValue(bandEnds[0].replaceAll(" ", ""));
                        selectedBandAte = dashFilter.getDashFilterMemberByIdFilterAndValue(bandEnds[1].replaceAll(" ", ""));
                    //Senão se o filtro é dinamico
                    } else if (listStringDynamicValue.contains(s) == true) {
                        // The dynamic pick is looked up in dynamicFilter, not in dashFilter,
                        // because the dynamic values belong to that list.
                        dashFilter.setDynamic(true);
                        selectedDynamic = dynamicFilter.getDashFilterMemberByIdFilterAndValue(s);
                    //Senão, é filtro default
                    } else {
                        //Buscamos o membro no filtro default
                        DashFilterMember defaultMember = dashFilter.getDashFilterMemberByIdFilterAndValue(s);
                        //Se existe algum filtro default
                        if (defaultMember != null) {
                            //Se for tipo tempo
                            if (dashFilter.isTimeFilter()) {
                                // Plain presets go to the selection list of whichever layout will
                                // be shown. A string with no matching member is dropped without
                                // notice.
                                listSelectedNormal.add(defaultMember);
                            } else {
                                listSelected.add(defaultMember);
                            }
                        }
                    }
                }
                break;
            }
        }


        View rootView;
        if (dashFilter.isTimeFilter()) {
            // Time filter: one layout holds three sections (llDynamic, llBand, llNormal), and a
            // radio button chooses which one is visible.
            rootView = inflater.inflate(R.layout.fragment_filter_fragment_item_content_time, container, false);
            final RelativeLayout llDynamic = (RelativeLayout) rootView.findViewById(R.id.llDynamic);
            LinearLayout llBand = (LinearLayout) rootView.findViewById(R.id.llBand);
            RelativeLayout llNormal = (RelativeLayout) rootView.findViewById(R.id.llNormal);


            //INICIO CONFIGURAÇÃO DINÂMICA

            final AppCompatRadioButton rbDynamic = (AppCompatRadioButton) rootView.findViewById(R.id.rbDynamic);
            AppCompatRadioButton rbBand = (AppCompatRadioButton) rootView.findViewById(R.id.rbBand);
            AppCompatRadioButton rbNormal = (AppCompatRadioButton) rootView.findViewById(R.id.rbNormal);

            final AppCompatAutoCompleteTextView acDynamic = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.acDynamic);
            acDynamic.setHint("Digite para buscar");
            // With a threshold of 1, suggestions appear after the first typed character.
            acDynamic.setThreshold(1);
            FilterSpinnerAdapterAutocomplete adapterDynamic = new FilterSpinnerAdapterAutocomplete(getActivity(), R.layout.spinner_custom_adapter, R.id.text_view_name, listStringDynamic);
            acDynamic.setAdapter(adapterDynamic);
            acDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the clicked label back to its member by the first equal label, so when
                    // two members share a label the first one is picked.
                    String selection = (String) parent.getItemAtPosition(position);
                    int pos = -1;
                    for (int i = 0; i < listDynamic.size(); i++) {
                        if (listDynamic.get(i).getLabel().equals(selection)) {
                            pos = i;
                            break;
                        }
                    }
                    selectedDynamic = listDynamic.get(pos);
                }
            });


            Button dropDownDynamic = (Button) rootView.findViewById(R.id.dropDownDynamic);
            dropDownDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the view up again from rootView; it is the same acDynamic widget
                    // captured above.
                    AppCompatAutoCompleteTextView acDynamic = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.acDynamic);
                    showDropDown(acDynamic);
                }
            });


            //Seleciono a opção de filto default de acordo com o resultado da busca
            if (selectedDynamic != null) {
                // Restoring the preset: the dynamic, band and normal checks run in that order, and
                // each one rewrites all three visibilities, so the last check that matches decides
                // which section is shown.
                acDynamic.setText(selectedDynamic.getLabel());
                rbDynamic.setChecked(true);
                llDynamic.setVisibility(View.VISIBLE);
                llBand.setVisibility(View.GONE);
                llNormal.setVisibility(View.GONE);
            }

            ///FIM CONFIGURAÇÃO DINAMICA


            ///INICIO CONFIGURAÇÃO BAND


            final List<DashFilterMember> listBand = dashFilter.getDashFilterMemberByIdFilter(currentUserFilters);


            // Both band ends draw on the same listBand and share one adapter (set further down),
            // so either end can take any member.
            final AppCompatAutoCompleteTextView acBandDe = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.acBandDe);
            acBandDe.setHint("Digite para buscar");
            acBandDe.setThreshold(1);
            acBandDe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selection = (String) parent.getItemAtPosition(position);
                    int pos = -1;
                    for (int i = 0; i < listBand.size(); i++) {
                        if (listBand.get(i).getLabel().equals(selection)) {
                            pos = i;
                            break;
                        }
                    }
                    selectedBandDe = listBand.get(pos);
                }
            });
            final AppCompatAutoCompleteTextView acBandAte = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.acBandAte);
            acBandAte.setHint("Digite para buscar");
            acBandAte.setThreshold(1);
            acBandAte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selection = (String) parent.getItemAtPosition(position);
                    int pos = -1;
                    for (int i = 0; i < listBand.size(); i++) {
                        if (listBand.get(i).getLabel().equals(selection)) {
                            pos = i;
                            break;
                        }
                    }
                    selectedBandAte = listBand.get(pos);
                }
            });
            // The labels are built in listBand's order; the click handlers resolve a clicked label
            // by searching listBand, not by its position.
            List<String> listStringBand = new ArrayList<>();
            for (DashFilterMember member : listBand) {
                listStringBand.add(member.getLabel());
            }
            FilterSpinnerAdapterAutocomplete adapterBand = new FilterSpinnerAdapterAutocomplete(getActivity(), R.layout.spinner_custom_adapter, R.id.text_view_name, listStringBand);
            acBandDe.setAdapter(adapterBand);
            acBandAte.setAdapter(adapterBand);

            Button dropDownBandDe = (Button) rootView.findViewById(R.id.dropDownBandDe);
            dropDownBandDe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(acBandDe);
                }
            });
            Button dropDownBandAte = (Button) rootView.findViewById(R.id.dropDownBandAte);
            dropDownBandAte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(acBandAte);
                }
            });

            // The band section is restored only when both ends were found; if one lookup failed,
            // the band radio stays unchecked.
            if (selectedBandDe != null && selectedBandAte != null) {
                acBandDe.setText(selectedBandDe.getLabel());
                acBandAte.setText(selectedBandAte.getLabel());
                rbBand.setChecked(true);
                llDynamic.setVisibility(View.GONE);
                llBand.setVisibility(View.VISIBLE);
                llNormal.setVisibility(View.GONE);
            }


            /// FIM CONFIGURAÇÃO BAND


            //INICIO NORMAL
            //Busco o auto complete do normal
            final AppCompatAutoCompleteTextView acNormal = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.acNormal);
            Button dropDownNormal = (Button) rootView.findViewById(R.id.dropDownNormal);
            dropDownNormal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(acNormal);
                }
            });
            acNormal.setHint("Digite para buscar");
            acNormal.setThreshold(1);

            //Busco o list view (several)
            ListViewCompat lvNormal = (ListViewCompat) rootView.findViewById(R.id.lvNormal);

            //Trago os membros dos status
            listNormal = dashFilter.getDashFilterMemberByIdFilter(currentUserFilters);
            // listStringNormal must stay index-aligned with listNormal, because the click handler
            // removes the same pos from both.
            listStringNormal = new ArrayList<>();
            for (DashFilterMember dashFilterMember : listNormal) {
                listStringNormal.add(dashFilterMember.getLabel());
            }

            adapterNormal = new FilterSpinnerAdapterAutocomplete(getActivity(), R.layout.spinner_custom_adapter, R.id.text_view_name, listStringNormal);
            acNormal.setAdapter(adapterNormal);


            // The selected-member adapter gets this fragment; change(int) is the method here that
            // moves a selected member back to the suggestions.
            filterListMemberNormal = new FilterListMember(getActivity(), listSelectedNormal, this);
            lvNormal.setAdapter(filterListMemberNormal);

            acNormal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Moves the clicked member from suggestions to selections. For example, with
                    // available [A,B,C], clicking B finds pos 1, leaves available [A,C] and labels
                    // [A,C], appends B to listSelectedNormal, then clears the text box.
                    String selection = (String) parent.getItemAtPosition(position);
                    int pos = -1;
                    for (int i = 0; i < listNormal.size(); i++) {
                        if (listNormal.get(i).getLabel().equals(selection)) {
                            pos = i;
                            break;
                        }
                    }
                    DashFilterMember dashFilterMember = listNormal.get(pos);
                    listNormal.remove(dashFilterMember);
                    listStringNormal.remove(pos);

                    // Invalidate, set the list, then notify: the adapter is handed the same list
                    // instance again, so the notify calls are what make the dropdown and the list
                    // view redraw.
                    adapterNormal.notifyDataSetInvalidated();
                    adapterNormal.setList(listStringNormal);
                    adapterNormal.notifyDataSetChanged();

                    listSelectedNormal.add(dashFilterMember);

                    //Atualizo o List View
                    filterListMemberNormal.notifyDataSetInvalidated();
                    filterListMemberNormal.setList(listSelectedNormal);
                    filterListMemberNormal.notifyDataSetChanged();

                    acNormal.setText("");
                }

            });


            // This check runs last, so preset plain members bring up the normal section even if a
            // dynamic or band preset also matched. The flags on dashFilter are left as the parsing
            // loop set them.
            if (listSelectedNormal.size() > 0) {

                rbNormal.setChecked(true);
                llDynamic.setVisibility(View.GONE);
                llBand.setVisibility(View.GONE);
                llNormal.setVisibility(View.VISIBLE);

            }

            ////FIM NORMAL

            //Listener para a mudança dos radios
            rbDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llDynamic.setVisibility(View.VISIBLE);

                    llBand.setVisibility(View.GONE);
                    llNormal.setVisibility(View.GONE);
                    // These flags, not the checked radio, decide what mountFilter sends; normal
                    // mode is both flags false.
                    dashFilter.setDynamic(true);
                    dashFilter.setBand(false);
                }
            });
            rbBand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llDynamic.setVisibility(View.GONE);

                    llBand.setVisibility(View.VISIBLE);
                    llNormal.setVisibility(View.GONE);
                    dashFilter.setDynamic(false);
                    dashFilter.setBand(true);
                }
            });
            rbNormal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llDynamic.setVisibility(View.GONE);

                    llBand.setVisibility(View.GONE);
                    llNormal.setVisibility(View.VISIBLE);
                    dashFilter.setDynamic(false);
                    dashFilter.setBand(false);
                }
            });

        } else {
            // Non-time filter: one autocomplete feeds a list of chosen members, with no mode
            // switching.
            rootView = inflater.inflate(R.layout.fragment_filter_fragment_item_content, container, false);
            // Picking and un-picking edit this list in place, so changes apply to whatever list
            // getDashFilterMemberByIdFilter returned.
            list = dashFilter.getDashFilterMemberByIdFilter(currentUserFilters);


            // Built from listSelected, which already holds any plain presets found by the parsing
            // loop.
            filterListMember = new FilterListMember(getActivity(), listSelected, this);
            listString = new ArrayList<>();
            for (DashFilterMember dashFilterMember : list) {
                listString.add(dashFilterMember.getLabel());
            }

            adapter = new FilterSpinnerAdapterAutocomplete(getActivity(), R.layout.spinner_custom_adapter, R.id.text_view_name, listString);


            final AutoCompleteTextView autoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.autoComplete);
            autoComplete.setAdapter(adapter);
            autoComplete.setThreshold(1);
            autoComplete.setHint("Digite para buscar");
            autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same move as in the time layout. For example, with available [A,B] and B
                    // clicked, pos is 1, B leaves list and listString, and it is appended to
                    // listSelected.
                    String selection = (String) parent.getItemAtPosition(position);
                    int pos = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getLabel().equals(selection)) {
                            pos = i;
                            break;
                        }
                    }
                    DashFilterMember dashFilterMember = list.get(pos);
                    list.remove(dashFilterMember);
                    listString.remove(pos);

                    adapter.notifyDataSetInvalidated();
                    adapter.setList(listString);
                    adapter.notifyDataSetChanged();

                    listSelected.add(dashFilterMember);

                    //Atualizo o List View
                    filterListMember.notifyDataSetInvalidated();
                    filterListMember.setList(listSelected);
                    filterListMember.notifyDataSetChanged();

                    autoComplete.setText("");
                }

            });


            ListViewCompat lvList = (ListViewCompat) rootView.findViewById(R.id.lvListSelected);
            lvList.setAdapter(filterListMember);


            Button dropDown = (Button) rootView.findViewById(R.id.dropDown);

            dropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the autocomplete up again from rootView; it is the same widget as
                    // autoComplete.
                    AppCompatAutoCompleteTextView auto = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.autoComplete);
                    showDropDown(auto);
                }
            });

        }

        return rootView;
    }

    public void showDropDown(AppCompatAutoCompleteTextView autoCompleteTextView) {
        // Opens the suggestion popup directly, so the button can show choices without any typing.
        autoCompleteTextView.showDropDown();
    }

    /**
     * Reverse of a pick. It removes the selected member at position (which must be a valid index),
     * appends it to the end of the available list and rebuilds every label. For example, with
     * selected [B] and available [A,C], change(0) gives selected [] and available [A,C,B], labels
     * [A,C,B]. The time flag chooses which pair of lists is edited.
     */
    public void change(int position) {
        if (dashFilter.isTimeFilter()) {
            DashFilterMember dashFilterMember = listSelectedNormal.get(position);
            listSelectedNormal.remove(position);
            filterListMemberNormal.notifyDataSetInvalidated();
            filterListMemberNormal.setList(listSelectedNormal);
            filterListMemberNormal.notifyDataSetChanged();
            listNormal.add(dashFilterMember);
            // A new label list is assigned to the field. The click handlers read the field when
            // they run, so they index into this new list.
            listStringNormal = new ArrayList<>();
            for (DashFilterMember d : listNormal) {
                listStringNormal.add(d.getLabel());
            }
            adapterNormal.notifyDataSetInvalidated();
            adapterNormal.setList(listStringNormal);
            adapterNormal.notifyDataSetChanged();
        } else {
            DashFilterMember dashFilterMember = listSelected.get(position);
            listSelected.remove(position);
            filterListMember.notifyDataSetInvalidated();
            filterListMember.setList(listSelected);
            filterListMember.notifyDataSetChanged();
            list.add(dashFilterMember);
            listString = new ArrayList<>();
            for (DashFilterMember d : list) {
                listString.add(d.getLabel());
            }
            adapter.notifyDataSetInvalidated();
            adapter.setList(listString);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns {"id": external id, "members": [...]} for the active mode, or null when that mode
     * has nothing selected or building fails. Dynamic is tested before band, so if both flags are
     * set, dynamic wins.
     */
    public JSONObject mountFilter() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", dashFilter.getId_externo());
            if (dashFilter.isTimeFilter()) {
                if (dashFilter.isDynamic()) {
                    if (selectedDynamic != null) {
                        List<String> array = new ArrayList<>();
                        array.add(selectedDynamic.getValue());
                        JSONArray jsonArray = new JSONArray(array);
                        jsonObject.put("members", jsonArray);
                    } else {
                        jsonObject = null;
                    }
                } else if (dashFilter.isBand()) {
                    if (selectedBandDe != null && selectedBandAte != null) {
                        List<String> array = new ArrayList<>();
                        // A band is sent as a single "de:ate" value without spaces, for example
                        // "A:B", the same form that onCreateView splits on ":".
                        array.add(selectedBandDe.getValue() + ":" + selectedBandAte.getValue());
                        JSONArray jsonArray = new JSONArray(array);
                        jsonObject.put("members", jsonArray);
                    } else {
                        jsonObject = null;
                    }
                } else {
                    if (listSelectedNormal.size() > 0) {
                        List<String> array = new ArrayList<>();
                        for (DashFilterMember dashFilterMember : listSelectedNormal) {
                            array.add(dashFilterMember.getValue());
                        }
                        JSONArray jsonArray = new JSONArray(array);
                        jsonObject.put("members", jsonArray);
                    } else {
                        jsonObject = null;
                    }
                }

            } else {
                if (listSelected.size() > 0) {
                    List<String> array = new ArrayList<>();
                    for (DashFilterMember dashFilterMember : listSelected) {
                        array.add(dashFilterMember.getValue());
                    }
                    JSONArray jsonArray = new JSONArray(array);
                    jsonObject.put("members", jsonArray);
                } else {
                    jsonObject = null;
                }

            }

        } catch (Exception e) {
            // A failure returns null, the same result as an empty selection, so a caller cannot
            // tell the two apart.
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while mListener is null; onDetach resets it to null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for passing a Uri to the host through onButtonPressed.
     */
    interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
