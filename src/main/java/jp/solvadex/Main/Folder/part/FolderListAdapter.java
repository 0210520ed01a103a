/*
 * Backs the folder ListView with an in-memory list of FolderDetail rows and shows only each row's
 * folder name. setPrefs and setItem change the rows and notify the view. getView reuses row views
 * through a ViewHolder stored in the view's tag.
 */
package jp.solvadex.Main.Folder.part;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;
import jp.solvadex.model.folder.FolderDetail;

public class FolderListAdapter extends BaseAdapter {

    public static final String TAG = "FolderListAdapter";

    private Context context;
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Starts as an empty list from the constructor; setPrefs may replace it with null, which
     * getCount treats as zero rows.
     */
    private List<FolderDetail> prefs;
    public List<FolderDetail> getPrefs() {
        return prefs;
    }
    public void setPrefs(List<FolderDetail> prefs) {
        this.prefs = prefs;
        notifyDataSetChanged();
    }

    public FolderListAdapter(final Context context) {
        setContext( context );
        setPrefs(new ArrayList<FolderDetail>());
    }

    @Override
    public int getCount() {
        if (getPrefs() == null) {
            return 0; // No entries as not provided as yet
        }
        return getPrefs().size(); // The count of those available
    }

    public void setItem(int position, FolderDetail folder){
        // Only replaces an existing position, since List.set throws for an index outside the list.
        getPrefs().set(position, folder);
        notifyDataSetChanged();
    }
    @Override
    public FolderDetail getItem(int position) {
        // Unlike getRow there is no bounds or null check, so callers must pass a position below
        // getCount.
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setPrefs reorders or replaces
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Mechanics for displaying the ListView efficiently, so do not directly return it...
        ViewHolder holder = null;
        if (convertView == null) {
            // New so avoid the cost of reinflation
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.part_listview_item_title_only, null);

            // Store references to the view items
            holder = new ViewHolder();
            holder.folder = convertView.findViewById( R.id.name );

            // The holder tag lets a recycled view skip findViewById on later calls.
            convertView.setTag( holder );
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Set new values
        FolderDetail row = getRow(position);
        if (row != null) {
            setRow(holder, row);
        }
        return convertView;
    }

    private FolderDetail getRow(int position) {
        FolderDetail folder = null;
        List<FolderDetail> list = getPrefs();
        // Returns null for a null list or an out-of-range position, and getView then leaves the
        // row's text as it was.
        if (list != null && (position >= 0 && (position < list.size()))) {
            folder = list.get(position);
        }
        return folder;
    }

    private void setRow(final ViewHolder holder, final FolderDetail folder) {
        setRowFolder(holder, folder);
    }

    private void setRowFolder(final ViewHolder holder,
                                final FolderDetail folder) {
        // Set the folder
        String data = folder.getFolder();
        // A null name leaves whatever text the view already had, which for a recycled view is
        // another row's name.
        if (data != null) {
            holder.folder.setText(data);
        }
    }

    private static class ViewHolder {
        TextView folder;
    }
}
