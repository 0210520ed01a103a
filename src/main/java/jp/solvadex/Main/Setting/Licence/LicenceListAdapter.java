/*
 * Backs a ListView with a list of string pairs, showing each pair's key as a name line and its
 * value as a detail line. setPrefs swaps the whole list and setItem replaces one entry, and both
 * notify the list to redraw. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag, so findViewById runs only when a row is first inflated. If the list is set to null,
 * getCount reports zero and getRow returns null.
 */
package jp.solvadex.Main.Setting.Licence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;
import jp.solvadex.model.Pair;

public class LicenceListAdapter extends BaseAdapter {

    public static final String TAG = LicenceListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Backing list. setPrefs replaces it as a whole, and every Adapter callback reads it.
     */
    private List<Pair<String, String>> prefs;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Pair<String, String>> getPrefs() {
        return prefs;
    }

    public void setPrefs(List<Pair<String, String>> prefs) {
        this.prefs = prefs;
        // Makes the attached ListView re-query getCount and redraw its visible rows.
        notifyDataSetChanged();
    }

    /**
     * Package-private. It starts with an empty list, so the ListView shows no rows until setPrefs
     * supplies data.
     */
    LicenceListAdapter(Context context) {
        setContext(context);
        setPrefs(new ArrayList<Pair<String, String>>());
    }

    @Override
    public int getCount() {
        return getPrefs() == null ? 0 : getPrefs().size();
    }

    public void setItem(int location, Pair<String, String> pref ){
        // List.set needs an index in [0, size) and throws otherwise. The backing list must also
        // support set, which an ArrayList does.
        getPrefs().set(location, pref);
        notifyDataSetChanged();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow its item when the data changes.
        return position;
    }

    /**
     * Caches the two TextViews of one row so recycled rows skip the view lookups.
     */
    private static class ViewHolder {
        TextView licenceName;
        TextView licenceDetail;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater applies no layout params from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.part_listview_item_licence, null);
            holder = new ViewHolder();

            holder.licenceName = convertView.findViewById(R.id.licence_name);
            holder.licenceDetail= convertView.findViewById(R.id.licence_detaile);

            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder stored in its tag when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Pair<String,String> licence = getRow(position);
        if (licence != null) {
            setRow(holder, licence);
        }
        return convertView;
    }

    private Pair<String,String> getRow(int location) {
        List<Pair<String,String>> prefs = getPrefs();
        // Bounds-checked lookup. With 3 items, location 3 or -1 yields null instead of an
        // exception.
        return (prefs != null && location >= 0 && location < prefs.size()) ? prefs.get(location) : null;
    }

    private void setRow(ViewHolder holder, Pair<String,String> item) {
        setRowLicence(holder, item);
    }

    private void setRowLicence(ViewHolder holder, Pair<String,String> item) {
        String licenceName = item.getKey();
        String licenceDetail = item.getValue();
        holder.licenceName.setText(licenceName);
        holder.licenceDetail.setText(licenceDetail);
    }

}
