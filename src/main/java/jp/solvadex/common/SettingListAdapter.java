/*
 * Binds a list of setting labels to rows of part_listview_item_setting, reusing recycled rows
 * through a ViewHolder kept in the view's tag. Each row shows its label with an arrow icon. The
 * exception is the row labelled "バージョン", which hides the arrow and shows a version string instead.
 */
package jp.solvadex.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;

public class SettingListAdapter extends BaseAdapter {

    public final static String TAG = SettingListAdapter.class.getSimpleName();

    private Context context;
    private List<String> prefs;

    public SettingListAdapter(final Context context) {
        this.setContext(context);
        this.setPrefs(new ArrayList<String>());
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return getPrefs() == null ? 0 : getPrefs().size();
    }

    /**
     * Replaces the entry at pos; List.set throws when pos is out of range.
     */
    public void setItem(int pos, String item) {
        getPrefs().set(pos, item);
        notifyDataSetChanged();
    }

    @Override
    public String getItem(int position) {
        // Unlike getRow, this has no bounds check.
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        if (view == null) {

            // inflate list cell item by part layout
            view = LayoutInflater.from(context).inflate(R.layout.part_listview_item_setting, null);

            // init viewHolder
            viewHolder = new ViewHolder();

            // viewHolder sets child views
            viewHolder.name = view.findViewById(R.id.name);
            viewHolder.arrowImage = view.findViewById(R.id.imageView);
            viewHolder.version = view.findViewById(R.id.version);

            // set viewHolder to view
            view.setTag(viewHolder);
        } else {

            // view is previous reused. use viewHolder to reference the child views
            viewHolder = (ViewHolder) view.getTag();
        }

        // get a data
        final String pref = getRow(position);

        // A null label, or a position outside the list, leaves the recycled view as it was.
        if (pref != null) {
            setRow(viewHolder, pref);
        }

        // return set list cell item
        return view;
    }

    private String getRow(final int position) {
        List<String> prefs = getPrefs();
        return prefs != null && position >=0 && position < prefs.size() ? prefs.get(position) : null;
    }

    private void setRow(final ViewHolder viewHolder, final String pref) {
        setRowTitle(viewHolder, pref);
    }

    private void setRowTitle(final ViewHolder viewHolder, final String title) {
        if(title != null){

            // The label must match exactly. Both branches set both views, so a recycled row
            // switches cleanly between the version row and an ordinary one.
            if(title.equals("バージョン")){
                viewHolder.arrowImage.setVisibility(View.GONE);
                viewHolder.version.setVisibility(View.VISIBLE);
                String versionName = "1.0.4";
                viewHolder.version.setText(versionName);
            }else{
                viewHolder.arrowImage.setVisibility(View.VISIBLE);
                viewHolder.version.setVisibility(View.GONE);
            }

            viewHolder.name.setText(title);
        }
    }

    // viewHolder mold
    private static class ViewHolder {
        TextView name;
        ImageView arrowImage;
        TextView version;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<String> getPrefs() {
        return prefs;
    }

    public void setPrefs(List<String> prefs) {
        // Keeps the given list itself; changes made to it later need their own
        // notifyDataSetChanged call.
        this.prefs = prefs;
        this.notifyDataSetChanged();
    }
}
