/*
 * Supplies rows for a ListView of TopArticles, each row showing only the article title. The list
 * lives in one field that setPrefs replaces or setItem patches, and each of them calls
 * notifyDataSetChanged so the attached list redraws. getView reuses recycled rows through a
 * ViewHolder kept as the view tag, then fills the title through getRow, setRow and setRowTitle.
 */
package jp.solvadex.ArticleSearch.part.part;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;
import jp.solvadex.model.top.TopArticles;

public class ArticleSearchListAdapter extends BaseAdapter {

    public static final String TAG = "ArticleSearchListAdapter";

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private Context context;


    public List<TopArticles> getPrefs() {
        return prefs;
    }

    public void setPrefs(List<TopArticles> prefs) {
        this.prefs = prefs;
        // Every change to the list must notify the adapter, or the ListView keeps its old row
        // count and contents.
        notifyDataSetChanged();
    }

    private List<TopArticles> prefs;

    /**
     * Starts with an empty list, so the list shows zero rows until setPrefs delivers data; the
     * context is kept for inflating rows in getView.
     */
    public ArticleSearchListAdapter(Context context) {
        setContext(context);
        //初期化
        setPrefs(new ArrayList<TopArticles>());
    }

    @Override
    public int getCount() {
        // setPrefs accepts null, so a null list is counted as zero rows.
        if (null == getPrefs()) {
            return 0;
        } else {
            return getPrefs().size();
        }
    }


    public void setItem(int index, TopArticles topArticle) {
        // Replaces one entry in place; the index must lie inside the current list, and List.set
        // throws otherwise.
        getPrefs().set(index, topArticle);
        notifyDataSetChanged();
    }

    @Override
    public TopArticles getItem(int position) {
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
        // A null convertView means no recycled row: inflate one and cache its TextView in a holder
        // set as the tag; otherwise the tag gives back the holder without another findViewById.
        if (null == convertView) {
            v = LayoutInflater.from(context).inflate(R.layout.part_listview_item_article_search, null);
            holder = new ViewHolder();
            holder.title = v.findViewById(R.id.textViewPrefTitle);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        TopArticles row = getRow(position);
        if (row != null) {
            setRow(holder, row);
        }
        return v;
    }

    private TopArticles getRow(int position) {
        List<TopArticles> items = getPrefs();
        if (items != null && position >= 0 && position <= items.size()) {
            return items.get(position);
        }
        return null;
    }


    private void setRow(ViewHolder holder, TopArticles topArticle) {
        setRowTitle(holder, topArticle);
    }

    private void setRowTitle(ViewHolder holder, TopArticles topArticle) {
        String title = topArticle.getTitle();
        // A null title clears whatever text the reused row already showed.
        if (null != title) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
    }

    private static class ViewHolder {
        TextView title;
    }
}
