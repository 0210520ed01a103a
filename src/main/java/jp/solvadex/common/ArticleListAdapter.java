/*
 * Binds a list of TopArticles to rows of part_listview_item_article. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag, then calls setRow. Each helper of setRow fills one
 * part of the row: category, title, image, start period, view count, favorite icon or new mark.
 * Every helper sets its views in both branches of its check, so rebinding a recycled row
 * overwrites the previous article's texts and visibilities. Images come from GlideApp, using an
 * API URL built from MyApp.getKey() and the article id.
 */
package jp.solvadex.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.model.top.ArticleLogs;
import jp.solvadex.model.top.Histories;
import jp.solvadex.model.top.TopArticles;

public class ArticleListAdapter extends BaseAdapter{

    public final static String TAG = ArticleListAdapter.class.getSimpleName();

    private Context context;
    private List<TopArticles> prefs;

    public ArticleListAdapter(final Context context) {
        this.setContext(context);
        this.setPrefs(new ArrayList<TopArticles>());
    }

    @Override
    public int getCount() {
        // A null list counts as empty, since setPrefs accepts null.
        return getPrefs() == null ? 0 : getPrefs().size();
    }

    /**
     * Replaces rather than inserts, so pos must already be in range or List.set throws.
     */
    public void setItem(int pos, TopArticles item) {
        getPrefs().set(pos, item);
        notifyDataSetChanged();
    }

    @Override
    public TopArticles getItem(int position) {
        // Unlike getRow, this has no bounds or null check, so an out-of-range position throws.
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        // Only fresh rows are inflated. Because the parent passed is null, the item layout root's
        // own layout_ attributes are ignored.
        if (view == null) {

            // inflate list cell item by part layout
            view = LayoutInflater.from(context).inflate(R.layout.part_listview_item_article, null);

            // init viewHolder
            viewHolder = new ViewHolder();

            // viewHolder sets child views
            viewHolder.category = view.findViewById(R.id.textViewPrefCategory);
            viewHolder.title = view.findViewById(R.id.textViewPrefTitle);
            viewHolder.imageLinearLayout = view.findViewById(R.id.imageLinearLayout);
            viewHolder.imgName = view.findViewById(R.id.ImgName);
            // The scale type is set once per inflated view, since recycled rows keep it.
            viewHolder.imgName.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.castedStartPeriod = view.findViewById(R.id.textViewPrefCastedStartPeriod);
            viewHolder.favoriteActive = view.findViewById(R.id.favoriteActive);
            viewHolder.favorite = view.findViewById(R.id.favorite);
            viewHolder.viewCount = view.findViewById(R.id.textViewPrefViewCount);
            viewHolder.newMark = view.findViewById(R.id.newMark);

            // set viewHolder to view
            view.setTag(viewHolder);
        } else {

            // view is previous reused. use viewHolder to reference the child views
            viewHolder = (ViewHolder) view.getTag();
        }

        // get a data
        final TopArticles pref = getRow(position);

        // getRow yields null for an out-of-range position or a null list, and the view is then
        // returned without rebinding.
        if (pref != null) {
            setRow(viewHolder, pref);
        }

        // return set list cell item
        return view;
    }

    private TopArticles getRow(final int position) {
        List<TopArticles> prefs = getPrefs();
        return prefs != null && position >=0 && position < prefs.size() ? prefs.get(position) : null;
    }

    private void setRow(final ViewHolder viewHolder, final TopArticles pref) {
        setRowCategory(viewHolder, pref);
        setRowTitle(viewHolder, pref);
        setRowImgName(viewHolder, pref);
        setRowCastedStartPeriod(viewHolder, pref);
        setRowViewCount(viewHolder, pref);
        setRowFavorited(viewHolder , pref);
        setRowHistory(viewHolder, pref);
    }

    private void setRowCategory(final ViewHolder viewHolder, final TopArticles pref) {
        // The category object must be non-null; a null category string clears the recycled row's
        // previous text.
        final String category = pref.getCategory().getCategory();
        if (category != null) {
            viewHolder.category.setText(category);
        } else {
            viewHolder.category.setText("");
        }
    }

    private void setRowTitle(final ViewHolder viewHolder, final TopArticles pref) {
        final String title = pref.getTitle();
        if (title != null) {
            viewHolder.title.setText(title);
        } else {
            viewHolder.title.setText("");
        }
    }

    private void setRowImgName(final ViewHolder viewHolder, final TopArticles pref) {

        if(pref.getImg_name() != null){
            viewHolder.imageLinearLayout.setVisibility(View.VISIBLE);
            // The request uses the article id, not img_name; for example, id 42 ends the URL with
            // &id=42. img_name only decides whether the image area is shown.
            GlideApp.with(context)
                    .load("https://app.example/api/articles/data?key=" + MyApp.getKey() + "&id=" + pref.getId())
                    .into(viewHolder.imgName);
        }else{
            viewHolder.imageLinearLayout.setVisibility(View.GONE);
        }
    }

    private void setRowCastedStartPeriod(final ViewHolder viewHolder, final TopArticles pref) {
        final String casted_start_period = pref.getCasted_start_period();
        if (casted_start_period != null) {
            viewHolder.castedStartPeriod.setText(casted_start_period);
        } else {
            viewHolder.castedStartPeriod.setText("");
        }
    }

    /**
     * Only the first history entry counts. A favorited value of 0 shows the outline icon, any
     * other value shows the active one, and an empty list is treated as not favorited. The
     * histories list must be non-null.
     */
    private void setRowFavorited(final ViewHolder viewHolder , final TopArticles pref){
        final List<Histories> histories = pref.getHistories();
        if(histories.size() > 0){
            if(histories.get(0).getFavorited() == 0){
                viewHolder.favorite.setVisibility(View.VISIBLE);
                viewHolder.favoriteActive.setVisibility(View.GONE);
            }else{
                viewHolder.favorite.setVisibility(View.GONE);
                viewHolder.favoriteActive.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.favorite.setVisibility(View.VISIBLE);
            viewHolder.favoriteActive.setVisibility(View.GONE);
        }
    }

    private void setRowViewCount(final ViewHolder viewHolder, final TopArticles pref) {
        final List<ArticleLogs> articleLogs = pref.getArticle_logs();
        int viewCount = 0;
        // Only the first log's count is shown: a first log with view_count 7 gives "7 view", and
        // no logs gives "0 view".
        if(articleLogs.size() > 0){
            viewCount = articleLogs.get(0).getView_count();
        }
        viewHolder.viewCount.setText(viewCount + " view");
    }

    private void setRowHistory(final ViewHolder viewHolder, final TopArticles pref) {
        final List<Histories> histories = pref.getHistories();
        // The new mark is hidden only when the first history has a non-null article_id; an empty
        // list or a null id shows it.
        if(histories.size() > 0){
            if(histories.get(0).getArticle_id() != null){
                viewHolder.newMark.setVisibility(View.GONE);
            }else{
                viewHolder.newMark.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.newMark.setVisibility(View.VISIBLE);
        }
    }

    // viewHolder mold
    private static class ViewHolder {
        TextView category;
        TextView title;
        LinearLayout imageLinearLayout;
        ImageView imgName;
        TextView castedStartPeriod;
        ImageView favoriteActive;
        ImageView favorite;
        TextView viewCount;
        ImageView newMark;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<TopArticles> getPrefs() {
        return prefs;
    }

    /**
     * Keeps the given list itself and then notifies; later changes made directly to that list need
     * their own notifyDataSetChanged call.
     */
    public void setPrefs(List<TopArticles> prefs) {
        this.prefs = prefs;
        this.notifyDataSetChanged();
    }
}
