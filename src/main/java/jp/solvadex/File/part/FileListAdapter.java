/*
 * Supplies rows for the file ListView, each row showing a FileDetail's file name in one TextView.
 * The list sits in one field that setPrefs replaces or setItem patches, each followed by
 * notifyDataSetChanged. getView recycles rows through a ViewHolder kept as the view tag and fills
 * them through getRow and setRowFile.
 */
package jp.solvadex.File.part;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;
import jp.solvadex.model.file.FileDetail;

public class FileListAdapter extends BaseAdapter {
    public static final String TAG = "FileListAdapter";

    private Context context;

    public List<FileDetail> getPrefs() {
        return prefs;
    }

    public void setPrefs(List<FileDetail> prefs) {
        this.prefs = prefs;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private List<FileDetail> prefs;

    /**
     * Package-private, so only classes in this package, such as FileListFragment, can build it;
     * the empty starting list means no rows show before the first response.
     */
    FileListAdapter(Context context) {
        setContext(context);
        //初期化
        setPrefs(new ArrayList<FileDetail>());
    }

    @Override
    public int getCount() {
        // setPrefs accepts null, for example a response with no data list, and a null list counts
        // as zero rows.
        if (null == getPrefs()) {
            return 0;
        } else {
            return getPrefs().size();
        }
    }


    /**
     * Replaces one entry and redraws; the index must lie inside the current list.
     */
    public void setItem(int index, FileDetail fileDetail) {
        getPrefs().set(index, fileDetail);
        notifyDataSetChanged();
    }

    @Override
    public FileDetail getItem(int position) {
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final View v;
        // With no recycled view, inflate the title-only row and cache its name TextView in a
        // holder tag; a recycled view brings its holder back through getTag.
        if (null == convertView) {
            v = LayoutInflater.from(context).inflate(R.layout.part_listview_item_title_only, null);
            holder = new ViewHolder();
            holder.file = v.findViewById(R.id.name);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        FileDetail row = getRow(position);

        if (row != null) {
            setRow(holder, row);
        }
        return v;
    }

    private FileDetail getRow (int position){
        List<FileDetail> items = getPrefs();
        if(items != null && position >= 0 && position <= items.size()){
            return items.get(position);
        }
        return null;
    }

    private void setRow(ViewHolder holder, FileDetail fileDetail) {
        setRowFile(holder, fileDetail);
    }

    private void setRowFile(ViewHolder holder, FileDetail fileDetail) {
        String file = fileDetail.getFile();
        if(file != null){
            holder.file.setText(file);
        }
    }

    private static class ViewHolder {
        TextView file;
    }
}
