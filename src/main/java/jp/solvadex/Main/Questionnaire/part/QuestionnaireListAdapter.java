/*
 * A ListView adapter that shows QuestionnaireDetail rows, each with a title, a start text and an
 * end text. The rows come from the prefs list. setPrefs and setItem change that list and call
 * notifyDataSetChanged so the list view redraws. getView reuses row views through a ViewHolder
 * kept in each view's tag, then getRow checks bounds and setRow fills the three text views.
 */
package jp.solvadex.Main.Questionnaire.part;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;
import jp.solvadex.model.questionnaire.QuestionnaireDetail;

public class QuestionnaireListAdapter extends BaseAdapter {
    public static final String TAG = "QuestionnaireListAdapter";

    private Context context;
    /**
     * Can be set to null through setPrefs; getCount and getRow treat null as an empty list.
     */
    private List<QuestionnaireDetail> prefs;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<QuestionnaireDetail> getPrefs() {
        return prefs;
    }

    public void setPrefs(List<QuestionnaireDetail> prefs) {
        this.prefs = prefs;
        notifyDataSetChanged();
    }

    public QuestionnaireListAdapter(Context context) {
        setContext(context);
        // Starts with an empty list, so getCount is 0 until the fragment supplies data.
        setPrefs(new ArrayList<>());
    }
    @Override
    public int getCount() {
        if (getPrefs() == null) {
            return 0;
        }
        return getPrefs().size();
    }

    /**
     * The index must lie between 0 and size-1, because List.set throws outside that range.
     */
    public void setItem(int index, QuestionnaireDetail p) {
        getPrefs().set(index, p);
        notifyDataSetChanged();
    }

    @Override
    public QuestionnaireDetail getItem(int position) {
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a new row view is inflated and looked up. Recycled views get their cached text
        // views back from the tag, which skips findViewById while scrolling.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.part_listview_item_questionnaire, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.start = convertView.findViewById(R.id.start);
            holder.end = convertView.findViewById(R.id.end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionnaireDetail entry = getRow(position);
        // An out-of-range position leaves the inflated or recycled view as it is.
        if (entry != null) {
            setRow(holder, entry);
        }

        return convertView;
    }

    /**
     * レコードの取得
     *
     * @param position ポジション
     * @return レコード
     */
    private QuestionnaireDetail getRow(int position) {
        List<QuestionnaireDetail> prefs = getPrefs();
        if (prefs == null || position < 0 || position >= prefs.size()) {
            return null;
        }
        return prefs.get(position);
    }

    /**
     * レコードのセット
     *
     * @param holder ViewHolder
     * @param entry  レコード
     */
    private void setRow(ViewHolder holder, QuestionnaireDetail entry) {
        setRowTitle(holder, entry);
        setRowStart(holder, entry);
        setRowEnd(holder, entry);
    }

    /**
     * タイトルのセット
     *
     * @param holder ViewHolder
     * @param entry  レコード
     */
    private void setRowTitle(ViewHolder holder, QuestionnaireDetail entry) {
        String title = entry.getTitle();
        holder.title.setText(title);
    }

    private void setRowStart(ViewHolder holder, QuestionnaireDetail entry) {
        String start = entry.getStart();
        // Rows are recycled, so a null start must clear text left from an earlier row; otherwise "
        // ~ " is appended, so "X" shows as "X ~ ".
        if (start == null) {
            holder.start.setText("");
            return;
        }
        holder.start.setText(start + " ~ ");
    }

    private void setRowEnd(ViewHolder holder, QuestionnaireDetail entry) {
        String end = entry.getEnd();
        // Visibility is set in both branches because a recycled row may have been hidden by an
        // earlier entry that had no end.
        if (end == null) {
            holder.end.setVisibility(View.GONE);
        } else {
            holder.end.setVisibility(View.VISIBLE);
            holder.end.setText(end);
        }
    }

    /**
     * ビューホルダー
     */
    private static class ViewHolder {
        TextView title;
        TextView start;
        TextView end;
    }

}
