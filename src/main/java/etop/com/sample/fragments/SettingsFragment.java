/*
 * Shows a single-choice list built from the sortby array and ticks the row whose index equals
 * ExplorerFragment.sortMode. A tap writes that row's position back into the static field and then
 * persists it through ExplorerFragment.saveSortPreferences. The host activity is kept as listener
 * from onAttach until onDetach, and the toolbar title is set only when the host is a
 * ExplorerFragment.ToolbarController.
 */
package etop.com.sample.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.utils.LogUtils;

/**
 * OTGActivity's settings page (menu action_settings). Its one setting is the explorer's sort
 * order, ExplorerFragment.sortMode, picked from the sortby array.
 */
public class SettingsFragment extends Fragment {

    private String logTag = "SettingsFragment";
    private SettingsListener listener;
    private ListView sortList;

    public SettingsFragment() {
        // left blank intentionally
    }

    // Container Activity must implement this interface
    public interface SettingsListener {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.logDebug(logTag, "onAttach");
        try {
            // A host that does not implement SettingsListener is only logged, not thrown, so the
            // fragment still attaches with listener left null.
            listener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            LogUtils.reportException(getActivity(), logTag, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_otg_settings, container, false);

        // A host without ToolbarController keeps whatever title it already shows.
        if (getActivity() instanceof ExplorerFragment.ToolbarController) {
            ((ExplorerFragment.ToolbarController) getActivity()).setToolbarTitle(getString(R.string.otg_settings_title), true);
        }

        sortList = (ListView) rootView.findViewById(R.id.lv_sort_by);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sortby,
                android.R.layout.simple_list_item_single_choice);
        sortList.setAdapter(adapter);
        sortList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // sortMode is used directly as a row index, so it must lie within the sortby array for a
        // row to be ticked.
        sortList.setItemChecked(ExplorerFragment.sortMode, true);
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index in the sortby array is the sort mode: 0 name, 1 date, 2 size.
                ExplorerFragment.sortMode = position;
                // The field is set before saving, so the stored value is the one just picked;
                // getActivity() is valid here because clicks arrive only while the view is
                // attached.
                ExplorerFragment.saveSortPreferences(getActivity());
                LogUtils.logDebug(logTag, "Sort mode- " + position);
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to a finished activity.
        listener = null;
        LogUtils.logDebug(logTag, "onDetach");
    }
}
