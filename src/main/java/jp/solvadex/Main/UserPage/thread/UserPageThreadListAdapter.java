/*
 * Binds a list of ThreadDetail records to RecyclerView rows showing the thread text, the poster's
 * round avatar, name, latest comment time and comment count. setPrefs replaces the whole list and
 * redraws it. Given null, it substitutes one placeholder record with id -1, and onBindViewHolder
 * shows that record as the empty view instead of a thread. Taps on a row's container go to a
 * listener that the owning fragment sets, with the adapter position. The fragment then reads the
 * record back through getItem. The last row gets a bottom margin view only when the list holds 3
 * to 6 items.
 */
package jp.solvadex.Main.UserPage.thread;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.common.GlideApp;
import jp.solvadex.model.thread.ThreadComment;
import jp.solvadex.model.thread.ThreadDetail;
import jp.solvadex.model.thread.User;

public class UserPageThreadListAdapter extends RecyclerView.Adapter<UserPageThreadListAdapter.CustomViewHolder> {
    public static final String TAG = "UserPageThreadListAdapter";

    /** Context */
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Thread記事データの保持 */
    private List<ThreadDetail> prefs;

    public List<ThreadDetail> getPrefs() {
        return prefs;
    }

    /**
     * Always notifies, so RecyclerView rebinds every visible row after any replacement.
     */
    public void setPrefs(List<ThreadDetail> threadDetailArrayList) {

        if(threadDetailArrayList == null){
            threadDetailArrayList = new ArrayList<ThreadDetail>();

            //画面返却用のダミーデータを追加しておく
            threadDetailArrayList.add(new ThreadDetail(-1,-1,"", "", "", null, null, null, null, null,null));
        }

        this.prefs = threadDetailArrayList;
        notifyDataSetChanged();
    }

    /**
     * コンストラクタ
     */
    UserPageThreadListAdapter(Context context) {
        this.setContext(context);
        // Starts with an empty list rather than null, so no placeholder row appears before the
        // first response and getItemCount returns 0.
        this.setPrefs(new ArrayList<>());
    }

    /**
     * 要素数の取得
     */
    @Override
    public int getItemCount() {
        if (getPrefs() == null) {
            return 0;
        } else {
            return getPrefs().size();
        }
    }

    /**
     * 単独要素の取得
     */
    public ThreadDetail getItem(int position) {
        // Throws for a position outside the list. Callers pass positions from bound rows.
        return getPrefs().get(position);
    }

    /**
     * 単独要素の設定
     */
    public void setItem(int position, ThreadDetail thread) {
        // The list must already have a record at this position.
        getPrefs().set(position, thread);
        notifyDataSetChanged();
    }

    /**
     * ViewHolderの生成
     */
    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.part_listview_item_thread, viewGroup, false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    /**
     * Looks up each row's child views once per inflated view so binding does not search the layout
     * again.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {

        /** 詳細ビュー へのボタンポタン */
        final LinearLayout threadContainer;
        /** スレッド */
        final TextView thread;
        /** プロフィール画像 */
        final ImageView imgName;
        /** 氏名 */
        final TextView staffname;
        /** 最新コメント投稿日時 */
        final TextView commentCreated;
        /** コメント件数 */
        final TextView commentNum;

        /** 今後のレイアウト */
        final TextView emptyView;
        final TextView marginView;

        /**
         * コンストラクタ
         */
        CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            this.threadContainer    = itemView.findViewById(R.id.thread_container);
            this.thread             = itemView.findViewById(R.id.textViewThread);

            this.imgName            = itemView.findViewById(R.id.imgName);
            // The null check allows a row layout without an avatar view.
            if (this.imgName != null){
                this.imgName.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            this.staffname          = itemView.findViewById(R.id.textViewStaffname);
            this.commentCreated     = itemView.findViewById(R.id.textViewCommentCreated);
            this.commentNum         = itemView.findViewById(R.id.textViewCommentNum);

            this.emptyView          = itemView.findViewById(R.id.empty_view);
            this.marginView         = itemView.findViewById(R.id.margin_view);

        }
    }

    /**
     * Viewの描画
     */
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // 2件以下 もしくは7件以上の場合はmargin_viewを表示しない

        ThreadDetail thread = getRow(position);

        //スレッド内容がない場合
        if(thread.getId() == -1){
            // The placeholder swaps the thread container for the empty view. The recycled holder's
            // other views are left as they were.
            holder.threadContainer.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        }else if(thread.getId() != -1){
            holder.threadContainer.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);

            // Example: with 4 items, the row at position 3 satisfies 4 == 3 + 1, so its margin
            // shows. With 2 or 7 items, no row gets it. Rows are recycled, so the else branch is
            // needed to hide a margin left over from an earlier binding.
            if (2 < this.getItemCount() && this.getItemCount() < 7 && this.getItemCount() == (position + 1)) {
                holder.marginView.setVisibility(View.VISIBLE);
            } else {
                holder.marginView.setVisibility(View.GONE);
            }

            // The listener is reset on every bind so it captures this binding's position. It only
            // fires once a listener has been set.
            holder.threadContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(position);
                    }
                }
            });

            setRow(holder, thread);
        }

    }

    /**
     * 項目の取得
     */
    private ThreadDetail getRow(int position) {
        ThreadDetail thread = null;

        List<ThreadDetail>   prefs       = getPrefs();

        // スレッドデータ
        if (prefs != null && position >= 0 && position <= prefs.size()) {
            // Returns null for a position outside the checked range, and onBindViewHolder reads
            // the result directly.
            thread = prefs.get(position);
        }

        return thread;
    }

    /**
     * 項目の設定
     */
    private void setRow(CustomViewHolder holder, ThreadDetail thread) {

        // Each setter below only writes its field when the source value is present, so a recycled
        // row can keep text from the record it showed before.
        this.setRowThread(holder, thread);
        this.setRowImgName(holder, thread);
        this.setRowStaffname(holder, thread);
        this.setRowCommentCreated(holder, thread);
        this.setRowCommentNum(holder, thread);
    }

    private void setRowThread(CustomViewHolder holder, ThreadDetail thread) {
        String str = thread.getThread();
        if (str != null) {
            holder.thread.setText(str);
        }
    }

    private void setRowImgName(CustomViewHolder holder, ThreadDetail thread) {

        User user = thread.getUser();

        // When the user has an image, it is fetched from the account-settings data endpoint with
        // the app key and user id. Both disk and memory caching are turned off so a changed
        // picture shows on the next bind.
        if (user.getImg_name() != null) {
            int id = user.getId();
            String key = MyApp.getKey();
            String path = "https://app-server.example/api/accountSettings/data?key=";
            path += key + "&id=" + id;
            holder.imgName.setVisibility(View.VISIBLE);
            GlideApp.with(getContext())
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(holder.imgName);
        } else {
            //noimageを表示させる
            GlideApp.with(context).load(R.drawable.noimage).circleCrop().into(holder.imgName);
        }
    }

    private void setRowStaffname(CustomViewHolder holder, ThreadDetail thread) {
        User user = thread.getUser();
        // Only this setter checks the user for null.
        if (user != null) {
            String staffName = user.getStaffname();
            holder.staffname.setText(staffName);
        }
    }
    private void setRowCommentCreated(CustomViewHolder holder, ThreadDetail thread) {
        String date = thread.getComment_created();
        if (date != null) {
            holder.commentCreated.setText(date);
        }
    }
    private void setRowCommentNum(CustomViewHolder holder, ThreadDetail thread) {

        ThreadComment threadComment = thread.getBoards();

        if (threadComment != null) {
            Integer commentNum = threadComment.getComment_num();
            // String.valueOf turns the count into text for the TextView. The number is not
            // formatted.
            holder.commentNum.setText(String.valueOf(commentNum));
        }
    }

    /** クリックリスナー */
    private onItemClickListener mListener;

    /**
     * Receives the adapter position captured at bind time. The fragment uses it to look up the
     * ThreadDetail.
     */
    public interface onItemClickListener {
        void onClick(Integer position);
    }

    /**
     * クリックリスナーの設定
     */
    public void setOnItemClickListener(onItemClickListener listener) {
        this.mListener = listener;
    }

}
