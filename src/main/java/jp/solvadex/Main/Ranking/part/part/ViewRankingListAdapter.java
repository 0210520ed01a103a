/*
 * Feeds a ListView with ranking rows that show a rank label, a category, a title, an optional
 * thumbnail, a start-period text and a view total. The RankingDetail list is held in one field;
 * setPrefs and setItem call notifyDataSetChanged so the list redraws. getView inflates or recycles
 * a row, caches its child views in a ViewHolder kept as the row's tag, then setRow fills each
 * field with its own setter. Loading the thumbnail requires the context to be an Activity whose
 * Application is MyApp.
 */
package jp.solvadex.Main.Ranking.part.part;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.common.GlideApp;
import jp.solvadex.model.ranking.ArticleLog;
import jp.solvadex.model.ranking.RankingDetail;

/**
 * ランキングPartListFragmentのBaseAdapter
 * カスタムListViewを表示させます
 */
public class ViewRankingListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, to start Glide loads and to get the Application; setRowImgName casts
     * it to Activity, so an Activity must be passed in.
     */
    private Context context;
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }


    private List<RankingDetail> prefs;
    public List<RankingDetail> getPrefs() {
        return prefs;
    }
    /**
     * Swapping the list redraws immediately; null is allowed, since getCount and getRow then
     * report no rows.
     */
    public void setPrefs(List<RankingDetail> prefs) {
        this.prefs = prefs;
        notifyDataSetChanged();
    }

    public static final String TAG = ViewRankingListAdapter.class.getSimpleName();

    /**
     * Begins with an empty list so the ListView shows nothing until setPrefs is called with data.
     */
    public ViewRankingListAdapter(Context context) {
        setContext(context);
        setPrefs(new ArrayList<RankingDetail>());
    }

    @Override
    public int getCount() {
        if(getPrefs() == null) {
            return 0;
        } else {
            return getPrefs().size();
        }
    }

    //アイテムを変更するメソッド
    public void setItem(int position, RankingDetail rankingDetail) {
        // Uses List.set, so position must lie in 0..size-1 and the current list must allow
        // replacement, otherwise this throws.
        getPrefs().set(position, rankingDetail);
        notifyDataSetChanged();
    }

    //アイテムを取得するメソッド
    @Override
    public RankingDetail getItem(int position) {
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is returned as the id, so ids are tied to slots and change meaning when the
        // data is reordered.
        return position;
    }

    /**
     * 行のViewを保持する
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child lookups happen only when a row is first inflated; a recycled row reuses the holder
        // stored with setTag below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.part_listview_item_view_ranking, null);
            viewHolder = new ViewHolder();
            viewHolder.rankingNumber = convertView.findViewById(R.id.rankingNumber);
            viewHolder.category = convertView.findViewById(R.id.textViewPrefCategory);
            viewHolder.title = convertView.findViewById(R.id.textViewPrefTitle);
            ImageView imgNameView = convertView.findViewById(R.id.ImgName);
            // Set once here since the ImageView and its scale type stay with the row when it is
            // recycled.
            imgNameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.imgName = imgNameView;
            viewHolder.castedStartPeriod = convertView.findViewById(R.id.textViewPrefCastedStartPeriod);
            viewHolder.viewCount = convertView.findViewById(R.id.textViewPrefViewCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RankingDetail rankingDetail = getRow(position);
        // When getRow yields null the row is returned with its views unchanged.
        if (rankingDetail != null) {
            setRow(viewHolder, rankingDetail, position);
        }
        return convertView;
    }

    /**
     * Gives null for a null list or a negative position, and the list element otherwise.
     */
    private RankingDetail getRow(int position) {
        RankingDetail result = null;
        List<RankingDetail> prefs = getPrefs();
        if (prefs == null) {
            result = null;
        } else if (position < 0 || prefs.size() < position) {
            result = null;
        } else {
            result = prefs.get(position);
        }
        return result;
    }

    private void setRow(ViewHolder holder, RankingDetail rankingDetail, int position) {
        // The rank label is derived from position alone: position 0 shows "No.1", position 4 shows
        // "No.5".
        setRowRankingNumber(holder, rankingDetail, position);
        setRowCategory(holder, rankingDetail);
        setRowTitle(holder, rankingDetail);
        setRowImgName(holder, rankingDetail);
        setRowCastedStartPeriod(holder, rankingDetail);
        setRowViewCount(holder, rankingDetail);
    }

    private void setRowRankingNumber(ViewHolder holder, RankingDetail rankingDetail, int position) {
        String number = String.valueOf(position + 1);
        holder.rankingNumber.setText("No." + number);

        // The app-wide color is applied only when it is non-null and has more than one character;
        // any other case uses the fixed default literal. Color.parseColor throws
        // IllegalArgumentException on an unparseable string.
        if(MyApp.getColor() != null) {
            if(MyApp.getColor().length() > 1) {
                holder.rankingNumber.setTextColor(Color.parseColor(MyApp.getColor()));
            } else {
                holder.rankingNumber.setTextColor(Color.parseColor("#2d81dd"));
            }
        } else {
            holder.rankingNumber.setTextColor(Color.parseColor("#2d81dd"));
        }
    }

    private void setRowCategory(ViewHolder holder, RankingDetail rankingDetail) {
        //カテゴリー
        String category = rankingDetail.getCategory().getCategory();
        if (category != null) {
            holder.category.setText(category);
        } else {
            // Empty text replaces null so a recycled row cannot show the previous item's category.
            holder.category.setText("");
        }
    }

    private void setRowTitle(ViewHolder holder, RankingDetail rankingDetail) {
        String title = rankingDetail.getTitle();
        if(title != null) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
    }

    private void setRowCastedStartPeriod(ViewHolder holder, RankingDetail rankingDetail) {
        String castedStartPeriod = rankingDetail.getCasted_start_period();
        if (castedStartPeriod != null) {
            holder.castedStartPeriod.setText(castedStartPeriod);

        } else {
            holder.castedStartPeriod.setText("");
        }
    }

    private void setRowViewCount(ViewHolder holder, RankingDetail rankingDetail) {
        ArticleLog articleLog = rankingDetail.getArticle_logs();
        // No log object or no sum both display 0; a sum of 250 displays "250 view". The sum is
        // boxed and checked for null before it is unboxed.
        int viewCountSum = 0;

        if(articleLog != null) {
            if(articleLog.getView_count_sum() != null) {
                viewCountSum = articleLog.getView_count_sum();
            }
        }

        holder.viewCount.setText(viewCountSum + " view");

    }

    private void setRowImgName(ViewHolder holder, RankingDetail rankingDetail) {
        // Whether the image shows depends on the image name, but the request URL uses only the app
        // key and the item id.
        if (rankingDetail.getImg_name() != null) {
            int id = rankingDetail.getId();
            // Throws ClassCastException when the context is not an Activity or its Application is
            // not MyApp.
            MyApp myApp = (MyApp) ((Activity) context).getApplication();
            String key = myApp.getKey();
            String path = "https://app-host.example/api/articles/data?key="+
                    key+
                    "&id="+
                    id;

            // Visibility is reset here because a recycled row may have been hidden for an item
            // without an image.
            holder.imgName.setVisibility(View.VISIBLE);
            GlideApp.with(context)
                    .load(path)
                    .into(holder.imgName);
        } else {
            holder.imgName.setVisibility(View.GONE);
        }
    }


    /**
     * Static so it holds no adapter reference; each inflated row owns one holder, stored as its
     * tag.
     */
    private static class ViewHolder {
        TextView category;
        TextView title;
        ImageView imgName;
        TextView rankingNumber;
        TextView castedStartPeriod;
        TextView viewCount;
    }


}
