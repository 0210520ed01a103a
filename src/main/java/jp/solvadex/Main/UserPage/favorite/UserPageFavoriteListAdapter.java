/*
 * Binds a list of HistoryDetail rows to article cards in a RecyclerView and reports taps back
 * through onItemClickListener. setPrefs replaces the whole list and redraws it, turning a null
 * list into one placeholder row with id -1. For each row, onBindViewHolder chooses between the
 * empty-state view for that placeholder and a full card. The setRow helpers fill the card, and
 * Glide loads its image from a URL that carries the app key. Every card shows its favorite mark in
 * the active state.
 */
package jp.solvadex.Main.UserPage.favorite;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.model.history.HistoryDetail;

public class UserPageFavoriteListAdapter extends RecyclerView.Adapter<UserPageFavoriteListAdapter.CustomViewHolder>{

    //プロパティ定義
    public static final String TAG = UserPageFavoriteListAdapter.class.getSimpleName();
    /**
     * Used by Glide and, in setRowImgName, cast to Activity to reach MyApp, so it must be an
     * Activity context whenever a row has an image.
     */
    private Context context;
    private List<HistoryDetail> prefs;
    private onItemClickListener mListener;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<HistoryDetail> getPrefs() {
        return prefs;
    }

    /**
     * For example, setPrefs(null) yields a list of size 1 whose only row has id -1, so
     * getItemCount returns 1 and the empty view is shown rather than a blank list.
     */
    public void setPrefs(List<HistoryDetail> prefs) {
        if(prefs == null) {
            prefs = new ArrayList<>();
            prefs.add(new HistoryDetail(-1, -1, -1, -1, "", null));
        }
        this.prefs = prefs;
        this.notifyDataSetChanged();
    }

    /**
     * Starting with an empty list keeps getItemCount at 0 until the first response arrives.
     */
    UserPageFavoriteListAdapter(Context context) {
        this.setContext(context);
        this.setPrefs(new ArrayList<>());
    }

    @Override
    public int getItemCount() {
        // After the constructor, prefs is never null, because setPrefs replaces a null argument.
        if(getPrefs() == null) {
            return 0;
        }
        return getPrefs().size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; callers pass adapter
     * positions.
     */
    public HistoryDetail getItem(int index) {
        return getPrefs().get(index);
    }

    /**
     * Replaces one row in place, then redraws every row rather than only the changed one.
     */
    public void setItem(int index, HistoryDetail item) {
        getPrefs().set(index, item);
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated card so that binding does no repeated lookups;
     * imgName is the only view checked for null here.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout linearLayout;
        final FrameLayout articleContainer;
        final ImageView newMark;
        final TextView category;
        final TextView title;
        final LinearLayout imageLinearLayout;
        final ImageView imgName;
        final TextView castedStartPeriod;
        final ImageView favoriteActive;
        final ImageView favorite;
        final TextView viewCount;
        final TextView emptyView;
        final TextView marginView;

        CustomViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linear_layout);
            articleContainer = itemView.findViewById(R.id.article_container);
            newMark = itemView.findViewById(R.id.newMark);
            category = itemView.findViewById(R.id.textViewPrefCategory);
            title = itemView.findViewById(R.id.textViewPrefTitle);
            imageLinearLayout = itemView.findViewById(R.id.imageLinearLayout);
            this.imgName = itemView.findViewById(R.id.ImgName);
            // CENTER_CROP fills the image box and crops the overflow, so images of any aspect
            // ratio keep the same card height.
            if(this.imgName != null) {
                this.imgName.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            this.castedStartPeriod = itemView.findViewById(R.id.textViewPrefCastedStartPeriod);
            this.favoriteActive = itemView.findViewById(R.id.favoriteActive);
            this.favorite = itemView.findViewById(R.id.favorite);
            this.viewCount = itemView.findViewById(R.id.textViewPrefViewCount);
            emptyView = itemView.findViewById(R.id.empty_view);
            marginView = itemView.findViewById(R.id.margin_view);
        }
    }

    @Override
    @NonNull public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same card layout whatever the viewType; the placeholder is handled by
        // toggling visibility at bind time.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_listview_item_article, parent, false);
        return new CustomViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
        HistoryDetail row = getRow(position);
        // Each branch sets the visibility of both the container and the empty view, because a
        // recycled holder last bound to the other kind of row would otherwise keep its old state.
        if (row.getId() == -1) {
            holder.articleContainer.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        } else if (row.getId() != -1) {
            holder.articleContainer.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);

            // The bottom margin shows only on the last row when there are 3 to 6 items. For
            // example, with 4 items, position 3 gives 4 == 3 + 1 and the margin shows; with 2 or 7
            // items it stays hidden.
            if(2 < getItemCount() && getItemCount() < 7) {
                if (getItemCount() == position + 1) {
                    holder.marginView.setVisibility(View.VISIBLE);
                } else {
                    holder.marginView.setVisibility(View.GONE);
                }
            } else {
                holder.marginView.setVisibility(View.GONE);
            }

            // The new mark is hidden for every row, whatever the row data.
            holder.newMark.setVisibility(View.GONE);
            // The listener captures the position at bind time; a fresh listener is set on each
            // bind, so a recycled holder reports its current row.
            holder.articleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onClick(position);
                }
            });

            setRow(holder, row);
        }
    }

    private HistoryDetail getRow(int position) {
        List<HistoryDetail> histories = getPrefs();
        if(histories == null) {
            return null;
        }
        if(position < 0 || position > histories.size()) {
            return null;
        }
        return histories.get(position);
    }

    /**
     * Each helper reads row.getArticle(), so every non-placeholder row must carry an article, and
     * setRowCategory also needs its category object.
     */
    private void setRow(CustomViewHolder holder, HistoryDetail row) {
        setRowCategory(holder, row);
        setRowTitle(holder, row);
        setRowImgName(holder, row);
        setRowCastedStartPeriod(holder, row);
        setRowViewCount(holder, row);
        setRowFavorited(holder);
    }

    private void setRowCategory(CustomViewHolder holder, HistoryDetail row) {
        String category ;
        // When the category is null, the text view is cleared so a recycled row shows no old text.
        if(row.getArticle().getCategory().getCategory() != null) {
            category = row.getArticle().getCategory().getCategory();
            holder.category.setText(category);
        } else {
            holder.category.setText("");
        }
    }

    private void setRowTitle(CustomViewHolder holder, HistoryDetail row) {
        String title = row.getArticle().getTitle();
        holder.title.setText(title);
    }

    private void setRowImgName(CustomViewHolder holder, HistoryDetail row) {
        // With no image name, the whole image area collapses; otherwise the image is fetched by
        // article id and app key, not by the image name itself.
        if(row.getArticle().getImg_name() != null) {
            int article_id = row.getArticle().getId();
            //アプリケーションコンテキストを取得
            MyApp myApp = (MyApp)((Activity)context).getApplication();
            //キーを取得
            String key = myApp.getKey();
            holder.imageLinearLayout.setVisibility(View.VISIBLE);

            // Glide ties the request to the target view and cancels any earlier load into a
            // recycled holder's ImageView.
            Glide.with(context)
                    .load("https://service.example/api/articles/data?key=" + key + "&id=" + article_id)
                    .into(holder.imgName);

        } else {
            holder.imageLinearLayout.setVisibility(View.GONE);
        }
    }

    private void setRowCastedStartPeriod(CustomViewHolder holder, HistoryDetail row) {
        final String castedStartPeriod = row.getCasted_start_period();
        // When the period is null, the text view keeps whatever an earlier bind of this holder
        // set.
        if(castedStartPeriod != null) {
            holder.castedStartPeriod.setText(castedStartPeriod);
        }
    }

    /**
     * The filled favorite icon is always shown and the outline icon hidden, whatever the row data.
     */
    private void setRowFavorited(CustomViewHolder holder) {
        holder.favorite.setVisibility(View.GONE);
        holder.favoriteActive.setVisibility(View.VISIBLE);
    }

    private void setRowViewCount(CustomViewHolder holder, HistoryDetail row) {
        String viewCount;
        // The count is shown as the number followed by " view", so 12 becomes "12 view"; a null
        // count leaves the text unchanged.
        if(row.getArticle().getView_sum() != null) {
            viewCount = row.getArticle().getView_sum() + " view";
            holder.viewCount.setText(viewCount);
        }
    }

    /**
     * Receives the adapter position of the tapped card.
     */
    public interface onItemClickListener {
        void onClick(Integer position);
    }

    /**
     * Only one listener is kept: a new one replaces the previous, and null turns off tap
     * reporting.
     */
    public void setOnItemClickListener(onItemClickListener listener) {
        this.mListener = listener;
    }
}
