/*
 * Fills a non-clickable ListView with family member rows showing a round photo, name, relation,
 * gender and birthday. getView reuses recycled row views through a ViewHolder kept in the view's
 * tag, then passes the record at that position to setRow, which calls one setter per field.
 * Relation and gender are numeric indexes into string-array resources. The birthday is assembled
 * from its year, month and day parts. setPrefs replaces the list and redraws it, while setItem
 * swaps a single record.
 */
package jp.solvadex.Main.UserSearch.Detail;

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
import jp.solvadex.model.userPage.Family;

public class StaffDetailFamilyListAdapter extends BaseAdapter {



    public static final String TAG = "StaffDetailFamilyListAdapter";


    /** Context */
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** データの保持 */
    private List<Family> prefs;

    public List<Family> getPrefs() {
        return prefs;
    }

    public void setPrefs(List<Family> prefs) {
        this.prefs = prefs;
        notifyDataSetChanged();
    }

    /**
     * コンストラクタ
     */
    StaffDetailFamilyListAdapter(Context context) {
        this.setContext(context);
        // Starts empty, so getCount returns 0 until setPrefs receives data.
        this.setPrefs(new ArrayList<>());
    }

    /**
     * 要素数の取得
     */
    @Override
    public int getCount() {
        if (this.getPrefs() == null) {
            return 0;
        } else {
            return this.getPrefs().size();
        }
    }

    /**
     * 項目の設定
     *
     * @param position 項目位置
     * @param family   家族データ
     */
    public void setItem(int position, Family family) {
        // The position must already exist in the list. Otherwise List.set throws.
        this.getPrefs().set(position, family);
        notifyDataSetChanged();
    }

    /**
     * 単独要素の取得
     */
    @Override
    public Family getItem(int position) {
        return getPrefs().get(position);
    }

    /**
     * アイテム ID の取得
     */
    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across list changes.
        return position;
    }

    /**
     * クリックの可否判定
     */
    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes rows neither selectable nor clickable.
        return false;
    }

    /** 描画パターン */
    private static class ViewHolder {
        ImageView imgName;
        TextView name;
        TextView relation;
        TextView gender;
        TextView birthDay;
    }

    /**
     * Viewの描画
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the layout's root parameters are not applied from the
            // ListView.
            view = inflater.inflate(R.layout.part_listview_item_family_button_none, null);
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The child views are looked up on every call, both for new holders and for recycled ones
        // taken from the tag.
        if (holder != null) {
            ImageView imgName = view.findViewById(R.id.ImgName);
            imgName.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.imgName = imgName;
            holder.name = view.findViewById(R.id.textViewName);
            holder.relation = view.findViewById(R.id.textViewRelation);
            holder.gender = view.findViewById(R.id.textViewGender);
            holder.birthDay = view.findViewById(R.id.textViewBirthDay);
        }

        // Storing the holder here lets the next call with this convertView get it back through
        // getTag.
        view.setTag(holder);


        Family row = getRow(position);
        // getRow returns null outside 0..size-1, and the row is then returned without new data.
        if (row != null) {
            setRow(holder, row);
        }
        return view;
    }

    /**
     * 項目の取得
     *
     * @param position 項目位置
     * @return データ
     */
    private Family getRow(int position) {
        Family family = null;

        List<Family> prefs = getPrefs();

        if (prefs != null && position >= 0 && position < prefs.size()) {
            family = prefs.get(position);
        }

        return family;
    }

    /**
     * 項目の設定
     *
     * @param holder 描画パターン
     * @param family 家族データ
     */
    private void setRow(ViewHolder holder, Family family) {

        this.setRowImgName(holder, family);
        this.setRowName(holder, family);
        this.setRowRelation(holder, family);
        this.setRowGender(holder, family);
        this.setRowBirthDay(holder, family);

    }

    private void setRowImgName(ViewHolder holder, Family family) {


        // With an image name, the photo is loaded from the families data endpoint with the app key
        // and family id, bypassing disk and memory caches. Otherwise the local noimage drawable is
        // shown.
        if (family.getImg_name() != null) {
            // キーを取得
            String key = MyApp.getKey();

            String path = "https://app-server.example/api/families/data?key=";
            path += key + "&id=" + family.getId();

            GlideApp.with(getContext())
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(holder.imgName);
        } else {
            //noimageを表示させる
            GlideApp.with(getContext()).load(R.drawable.noimage).circleCrop().into(holder.imgName);
        }

    }


    private void setRowName(ViewHolder holder, Family family) {

        // An empty name leaves the TextView as it was, which on a recycled row is the previous
        // member's name.
        if (family.getName().length() != 0) {
            String name = family.getName();
            holder.name.setText(name);
        }


    }

    private void setRowRelation(ViewHolder holder, Family family) {
        //Relationの表示変換

        String[] relationString = getContext().getResources().getStringArray(R.array.relation);

        // The relation value is matched against array indexes. Example: relation 1 shows the
        // array's second entry. A value outside the array sets no text.
        for (int i = 0; i < relationString.length; i++) {

            if (i == family.getRelation()) {
                holder.relation.setText(relationString[i]);
            }

        }

    }

    private void setRowGender(ViewHolder holder, Family family) {

        if (family.getGender() != null) {
            //性別表示変換
            String[] genderString = getContext().getResources().getStringArray(R.array.gender);
            for (int i = 0; i < genderString.length; i++) {
                if (i == family.getGender()) {
                    holder.gender.setText(genderString[i]);
                }
            }
        } else {
            // A missing gender shows a fixed "not registered" message, so recycled rows never keep
            // an old gender.
            holder.gender.setText("登録がありません");
        }

    }

    private void setRowBirthDay(ViewHolder holder, Family family) {
        //誕生日の年月表示変換

        String birthday;

        //年がある場合
        if (family.getBirth_year() != null) {
            // Example: year 1990, month 5, day 3 gives "1990年5月3日". Without a year, the else
            // branch gives "5月3日".
            birthday = family.getBirth_year().toString() + "年" + family.getBirth_month() + "月" + family.getBirth_day() + "日";
        }
        //年がない場合
        else {
            birthday = family.getBirth_month() + "月" + family.getBirth_day() + "日";
        }

        holder.birthDay.setText(birthday);
    }
}
