/*
 * Binds answered-questionnaire rows into item views and reports taps on them by position to a
 * listener. setPrefs replaces the backing list and redraws; a null list becomes one placeholder
 * row with id -1, which onBindViewHolder draws as the empty view instead of a questionnaire. Real
 * rows get a title, a date when present, a click handler and, in short lists, a trailing margin on
 * the last row.
 */
package jp.solvadex.Main.UserPage.questionnaire;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;
import jp.solvadex.model.questionnaire.QuestionnaireDetail;

public class UserPageQuestionnaireListAdapter extends RecyclerView.Adapter<UserPageQuestionnaireListAdapter.CustomViewHolder> {

    public static final String TAG = "UserPageQuestionnaireListAdapter";
    private Context context;
    /**
     * Held by reference as given to setPrefs, so setItem writes into the caller's list.
     */
    private List<QuestionnaireDetail> prefs;
    private onItemClickListener mListener;

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<QuestionnaireDetail> getPrefs() {
        return this.prefs;
    }

    /**
     * Null becomes a one-row list whose placeholder has id -1 and empty strings, so the screen
     * shows the empty view; an empty list, as the constructor passes, shows no rows at all.
     */
    public void setPrefs(List<QuestionnaireDetail> prefs) {
        if (prefs == null) {
            prefs = new ArrayList<>();
            prefs.add(new QuestionnaireDetail(-1, "", "", "", "",null));
        }
        this.prefs = prefs;
        this.notifyDataSetChanged();
    }

    UserPageQuestionnaireListAdapter(Context context) {
        this.setContext(context);
        this.setPrefs(new ArrayList<>());
    }

    @Override
    public int getItemCount() {
        if (this.getPrefs() == null) {
            return 0;
        }
        return this.getPrefs().size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public QuestionnaireDetail getItem(int position) {
        return getPrefs().get(position);
    }

    /**
     * Replaces the row in place and redraws every row, not only the changed one.
     */
    public void setItem(int position, QuestionnaireDetail q) {
        getPrefs().set(position , q);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserPageQuestionnaireListAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Placeholder and real rows share this one layout and differ only in which views are made
        // visible.
        int layout = R.layout.part_listview_item_questionnaire_answered;
        View view = inflater.inflate(layout, parent, false);
        // カスタムビューホルダーのインスタンスを作成
        UserPageQuestionnaireListAdapter.CustomViewHolder viewHolder = new UserPageQuestionnaireListAdapter.CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        QuestionnaireDetail row = this.getRow(position);
        // 無効な場合、EmptyViewのみ有効化
        if (row.getId() == -1) {
            holder.questionnaireContainer.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        // 有効な場合、当該行を埋めてリスナーを定義する
        } else if (row.getId() != -1) {
            holder.questionnaireContainer.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            // リスト項目中でマージンに関する処理
            // リスト項目が3つ以上8つ未満の場合、最後の項目のmargin_viewを表示する
            if (2 < this.getItemCount() && this.getItemCount() < 8 && this.getItemCount() == position + 1) {
                holder.marginView.setVisibility(View.VISIBLE);
            } else {
                holder.marginView.setVisibility(View.GONE);
            }

            // mListener is read at click time, so a listener set after binding still receives the
            // click; the position passed is the one captured when this row was bound.
            holder.questionnaireContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClick(position);
                    }
                }
            });
            this.setRow(holder, row);
        }
    }
    // 指定された位置にあるデータを取得する
    private QuestionnaireDetail getRow(int position) {
        List<QuestionnaireDetail> rows = this.getPrefs();
        QuestionnaireDetail row = null;
        if (rows != null && position >= 0 && position <= rows.size()) {
            row = rows.get(position);
        }
        return row;
    }
    // カスタムビューホルダーの項目に列の値を設定する
    private void setRow(UserPageQuestionnaireListAdapter.CustomViewHolder holder, QuestionnaireDetail row) {
        this.setRowTitle(holder, row);
        this.setRowCastedCreated(holder, row);
    }
    private void setRowTitle(UserPageQuestionnaireListAdapter.CustomViewHolder holder, QuestionnaireDetail row) {
        // A real row must carry a non-null questionnaire, or getTitle() throws here.
        String title = row.getQuestionnaire().getTitle();
        holder.title.setText(title);
    }
    private void setRowCastedCreated(UserPageQuestionnaireListAdapter.CustomViewHolder holder, QuestionnaireDetail row) {
        String castedCreated  = row.getCasted_created();
        // A null date leaves the TextView's current text unchanged.
        if (castedCreated!= null) {
            holder.castedCreated.setText(castedCreated);
        }
    }

    public void setOnItemClickListener(UserPageQuestionnaireListAdapter.onItemClickListener listener) {
        this.mListener = listener;
    }
   // 行の項目として表示するビューを保持するホルダ
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout questionnaireContainer;
        final TextView title;
        final TextView castedCreated;

        final TextView emptyView;
        final TextView marginView;

        /**
         * All five views are looked up once per holder and reused on every later bind.
         */
        CustomViewHolder(View itemView) {
            super(itemView);

            this.questionnaireContainer = itemView.findViewById(R.id.questionnaire_container);
            this.title = itemView.findViewById(R.id.title);
            this.castedCreated = itemView.findViewById(R.id.casted_created);
            this.emptyView = itemView.findViewById(R.id.empty_view);
            this.marginView = itemView.findViewById(R.id.margin_view);
        }
    }

    /**
     * Receives the bound position of the tapped row, which getItem turns back into its
     * QuestionnaireDetail.
     */
    public interface onItemClickListener {
        void onClick(Integer position);
    }
}
