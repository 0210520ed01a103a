/*
 * Backs a ListView with a list of TopicDetail rows, each drawn as a single title line. setPrefs
 * swaps the whole list and setItem replaces one entry, and both notify the view. getView reuses
 * row views through a ViewHolder kept in the view tag, and fills each row through getRow and
 * setRowTitle.
 */
package jp.solvadex.Main.Topic.part;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;
import jp.solvadex.model.topic.TopicDetail;

public class TopicListAdapter extends BaseAdapter {

    public static final String TAG = "TopicListAdapter";

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Held by reference, not copied, so setItem writes into the same list the caller passed to
     * setPrefs.
     */
    private List<TopicDetail> prefs;

    public List<TopicDetail> getPrefs() {
        return prefs;
    }

    // Adapterの中のデータを一度に更新する
    public void setPrefs(List<TopicDetail> prefs) {
        this.prefs = prefs;
        // リスト表示に対して、データが変更されたことを即時に通知する
        notifyDataSetChanged();
    }

    public TopicListAdapter(Context context){
        // 引数でもらったContextをセット
        setContext(context);

        // データは最初は空
        List<TopicDetail> emptyList = new ArrayList<>();
        setPrefs(emptyList);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so setPrefs(null) empties the display without getCount
        // failing.
        if(getPrefs() == null) return 0;
        return getPrefs().size();
    }

    public void setItem(int i, TopicDetail topic) {
        // Replaces an existing index only; List.set does not grow the list, so i must be below
        // getCount().
        getPrefs().set(i,topic);
        // リスト表示に対して、データが変更されたことを即時に通知する
        notifyDataSetChanged();
    }

    @Override
    public TopicDetail getItem(int position) {
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // リスト表示の内容をセットする場所
    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // リスト画面の部品を読み込む
        ViewHolder vh;
        // A null cv means there is no view to reuse, so one is inflated and its title view is
        // cached in the tag. Later calls then skip findViewById.
        if(cv == null) {
            cv = LayoutInflater.from(context).inflate(R.layout.part_listview_item_title_only, null);
            vh = new ViewHolder();
            vh.title = cv.findViewById(R.id.name);
            cv.setTag(vh);
        } else {
            vh = (ViewHolder)cv.getTag();
        }

        // 各行のデータをセットしていく
        TopicDetail topic = getRow(position);
        // A null row leaves the recycled view's earlier text in place; a null title clears it.
        if(topic != null) {
            setRow(vh, topic);
        }
        return cv;
    }

    // 一覧にある各行のデータを１レコードずつ取得する場所
    private TopicDetail getRow(int position) {
        TopicDetail row = null;
        List<TopicDetail> prefList = getPrefs();
        if(prefList != null && position >= 0 && position <= prefList.size()) {
            row = prefList.get(position);
        }
        return row;
    }

    // 各行にTopicDetailのデータをセットする場所
    private void setRow(final ViewHolder vh, final TopicDetail topic) {

        setRowTitle(vh, topic);
    }

    private void setRowTitle(final ViewHolder vh, final TopicDetail topic) {
        // A null title is shown as empty text, so a reused row never keeps another row's title.
        final String value = topic.getTitle();
        if(value != null) {
            vh.title.setText(value);
        } else {
            vh.title.setText("");
        }
    }


    // リスト表示されている個々の部品を紐づける枠組（引き出し、インタフェース）
    private static class ViewHolder {
        TextView title;
    }
}
