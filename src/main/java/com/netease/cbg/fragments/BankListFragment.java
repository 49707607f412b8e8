/*
 * Shows a list of banks parsed from a JSON array string and reports the tapped bank back to the
 * host. newInstance stores the string in the arguments bundle, and onAttach casts the host context
 * to OnInteractionListener. onCreateView then parses the array into banks and wires the ListView
 * to the inner adapter, and the click handler looks up the JSON object at the clicked position and
 * hands it to the listener. The adapter and the click handler both read the shared banks and
 * inflater fields, so they depend on onCreateView having run. Most methods first let ThunderUtil
 * take over the call when a Thunder is set and canDrop accepts it.
 */
package com.netease.cbg.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankListFragment extends CbgBaseFragment {
    /**
     * When this is set and ThunderUtil.canDrop accepts a call, the methods of this class return
     * ThunderUtil's result instead of running their own bodies.
     */
    public static Thunder thunder;
    private LayoutInflater inflater;
    /**
     * Null until onCreateView parses the arguments; while it is null the adapter reports zero
     * rows.
     */
    private JSONArray banks;
    /**
     * Set from the host context in onAttach and cleared to null in onDetach.
     */
    private OnInteractionListener interactionListener = null;
    private ListView listView;

    /**
     * Expects banks to be a JSON array string, but the string is only parsed later in
     * onCreateView, so a bad string is not noticed here.
     */
    public static BankListFragment newInstance(String banks) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            // Static method, so no instance is passed and the flag is true, unlike the instance
            // methods below.
            if (ThunderUtil.canDrop(new Object[]{banks}, argTypes, null, thunder, true, 1496)) {
                return (BankListFragment) ThunderUtil.drop(new Object[]{banks}, argTypes, null, thunder, true, 1496);
            }
        }
        Bundle args = new Bundle();
        args.putString("banks", banks);
        BankListFragment fragment = new BankListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class};
            if (ThunderUtil.canDrop(new Object[]{context}, argTypes, this, thunder, false, 1497)) {
                ThunderUtil.dropVoid(new Object[]{context}, argTypes, this, thunder, false, 1497);
                return;
            }
        }
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnInteractionListener; unlike
        // BarFragmentBase, the exception is not rethrown with a message.
        interactionListener = (OnInteractionListener) context;
    }

    @Override
    public void onDetach() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1498)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1498);
            return;
        }
        super.onDetach();
        this.interactionListener = null;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, argTypes, this, thunder, false, 1499)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, argTypes, this, thunder, false, 1499);
            }
        }
        // Kept so the adapter's getView can inflate rows later.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.general_list_view, container, false);
        try {
            // A malformed string throws JSONException, and the early return then leaves the list
            // view with no adapter, empty view or click listener.
            this.banks = new JSONArray(getArguments().getString("banks"));
        } catch (JSONException e) {
            return view;
        }
        this.listView = ((ListView) view.findViewById(R.id.listview));
        // The empty layout shows when the adapter reports zero rows, for example for the array [].
        this.listView.setEmptyView(view.findViewById(R.id.layout_empty_result));
        this.listView.setAdapter(new _dataAdapter());
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public static Thunder thunder;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{AdapterView.class, View.class, Integer.TYPE, Long.TYPE};
                    if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 1493)) {
                        ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, argTypes, this, thunder, false, 1493);
                        return;
                    }
                }
                // Stays null if the entry at that position is missing or is not an object, and
                // that null is passed on to the listener.
                JSONObject bank = null;
                try {
                    bank = BankListFragment.this.banks.getJSONObject(position);
                } catch (JSONException _e) {
                }
                // The listener receives the bank at the same index as the tapped row; for example,
                // position 2 gives the third object in banks.
                BankListFragment.this.interactionListener.onSetResult(bank);
            }
        });
        return view;
    }

    /**
     * Implemented by the host so the fragment can return the chosen bank.
     */
    public interface OnInteractionListener {
        void onSetResult(JSONObject jSONObject);
    }

    /**
     * Adapter over the banks field; each row's text is the bankName of the entry at that position.
     */
    public class _dataAdapter extends BaseAdapter {
        public static Thunder thunder;

        private _dataAdapter() {
        }

        @Override
        public int getCount() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1494)) {
                return ((Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1494)).intValue();
            } else if (BankListFragment.this.banks != null) {
                return BankListFragment.this.banks.length();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position; for example, row 3 has id 3.
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{Integer.TYPE, View.class, ViewGroup.class};
                if (ThunderUtil.canDrop(new Object[]{new Integer(position), convertView, parent}, argTypes, this, thunder, false, 1495)) {
                    return (View) ThunderUtil.drop(new Object[]{new Integer(position), convertView, parent}, argTypes, this, thunder, false, 1495);
                }
            }
            // Reuses a recycled row view when the ListView offers one, and inflates a new row only
            // when it does not.
            if (convertView == null) {
                convertView = BankListFragment.this.inflater.inflate(R.layout.area_list_item, parent, false);
            }
            // A missing entry or a missing bankName key throws JSONException, which is swallowed,
            // so the text view keeps whatever it already held.
            try {
                ((TextView) convertView.findViewById(R.id.text1)).setText(BankListFragment.this.banks.getJSONObject(position).getString("bankName"));
            } catch (JSONException _e) {
            }
            return convertView;
        }
    }
}
