/*
 * Array adapter over Integer-String pairs that shows each pair's value as the row text and finds
 * items by key or by value.
 */
package jp.solvadex.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.solvadex.model.Pair;

public class PairArrayIntAndStringAdapter extends ArrayAdapter<Pair<Integer,String>> {

    public PairArrayIntAndStringAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public PairArrayIntAndStringAdapter(Context context, int resource, List<Pair<Integer,String>> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row view must be a TextView or the cast fails. The text the base class set is then
        // overwritten with the pair's value.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setText(getItem(position).getValue());
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setText(getItem(position).getValue());
        return v;
    }

    public int getKeyPosition(String key) {
        for (int i = 0; i < getCount(); i++) {
            // Keys are compared as strings, so key 3 matches "3". The first match wins, and -1
            // means no match.
            if(String.valueOf(getItem(i).getKey()).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public int getValuePosition(String value) {
        for (int i = 0; i < getCount(); i++) {
            // Returns the first item whose value equals the argument, or -1.
            if(getItem(i).getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

}
