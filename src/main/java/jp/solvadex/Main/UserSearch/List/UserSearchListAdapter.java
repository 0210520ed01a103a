/*
 * Backs a ListView of user search results. The adapter holds a list of User rows and inflates one
 * row layout per recycled view, caching the row's three child views in a ViewHolder stored in the
 * view's tag. Each bind fills in the name, loads a round-cropped photo with Glide from the server
 * or from a bundled placeholder, and shows or hides a family marker. Replacing the whole list with
 * setPrefs, or one row with setItem, makes the ListView redraw.
 */
package jp.solvadex.Main.UserSearch.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.common.GlideApp;
import jp.solvadex.model.userSearch.User;

public class UserSearchListAdapter extends BaseAdapter {

    public static final String TAG = "UserSearchListAdapter";

    // コンテキスト
    private Context context;

    // フィールド（データの配列）
    private List<User> prefs;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<User> getPrefs() {
        return prefs;
    }

    /**
     * Swaps the list reference and redraws. Passing null is allowed: getCount then reports 0 and
     * getRow returns null.
     */
    public void setPrefs(List<User> prefs) {
        this.prefs = prefs;
        this.notifyDataSetChanged();
    }

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     */
    UserSearchListAdapter(Context context) {

        setContext(context);
        // Starts with an empty list, so the ListView shows no rows until data is set.
        setPrefs(new ArrayList<>());
    }

    @Override
    public int getCount() {

        if (getPrefs() == null){
            return 0;
        } else {
            return getPrefs().size();
        }
    }

    /**
     * The list must accept set, and the position must be in range; List.set throws otherwise.
     */
    public void setItem(int position, User user) {

        getPrefs().set(position, user);
        notifyDataSetChanged();
    }

    @Override
    public User getItem(int position) {
        return getPrefs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new view is inflated only when the ListView has none to recycle. A recycled view
        // reuses the holder from its tag and skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.part_listview_item_user, null);
            viewHolder = new ViewHolder();

            ImageView imgName = convertView.findViewById(R.id.ImgName);
            imgName.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.imgName = imgName;
            viewHolder.staffname = convertView.findViewById(R.id.textViewName);
            ImageView imgFamily = convertView.findViewById(R.id.ImgFamily);
            imgFamily.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.family = imgFamily;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // set
        User row = getRow(position);
        // When the position is out of range, the row is left unbound, so a recycled view keeps its
        // earlier content.
        if (row != null) {
            setRow(viewHolder, row);
        }

        return convertView;
    }

    private User getRow(int position) {
        List<User> prefs = getPrefs();
        if (prefs != null && position >= 0 && position < prefs.size()) {
            return prefs.get(position);
        } else {
            return null;
        }
    }

    private static class ViewHolder {
        ImageView imgName;
        TextView staffname;
        ImageView family;
    }

    private void setRow(ViewHolder viewHolder, User row) {

        setRowStaffname(viewHolder, row);
        setRowImgName(viewHolder, row);
        setRowFamily(viewHolder, row);
    }

    private void setRowStaffname(ViewHolder viewHolder, User user) {

        String name = user.getStaffname();
        // A null name leaves the text unchanged, so a recycled row shows the name of the row it
        // last displayed.
        if (name != null) {
            viewHolder.staffname.setText(name);
        }
    }

    private void setRowImgName(ViewHolder viewHolder, User user) {

        // A user with an image name gets the photo fetched by key and id. With both the disk cache
        // and the memory cache turned off, every bind downloads the photo again.
        if (user.getImg_name() != null){
            GlideApp.with(getContext())
                    .load("https://portal.example/api/accountSettings/data?key=" + MyApp.getKey() + "&id=" + user.getId())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(viewHolder.imgName);
        } else {
            GlideApp.with(getContext())
                    .load(R.drawable.noimage)
                    .circleCrop()
                    .into(viewHolder.imgName);
        }
    }

    private void setRowFamily(ViewHolder viewHolder, User user) {

        // getFamilies must not be null. INVISIBLE keeps the icon's space in the layout, so names
        // line up whether or not the icon is shown.
        if (user.getFamilies().size() > 0) {
            viewHolder.family.setVisibility(View.VISIBLE);
        } else {
            viewHolder.family.setVisibility(View.INVISIBLE);
        }
    }

}
