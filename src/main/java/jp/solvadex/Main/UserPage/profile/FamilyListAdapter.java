/*
 * Shows a user's profile section followed by a list of family members in a RecyclerView, with one
 * row per Family entry. setPrefs, setUserProfileData and setUserProfileDepartmentData each store
 * their data and then trigger a full rebind. onBindViewHolder fills each row from the Family at
 * its position, shows the profile block only on row 0, and swaps in a "no family" view when row 0
 * is the placeholder entry. Button clicks go to the one listener registered through
 * setOnItemClickListener; edit and delete also pass the bound position. Binding the profile also
 * copies its values into MyApp's static setters.
 */
package jp.solvadex.Main.UserPage.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.common.GlideApp;
import jp.solvadex.model.userPage.Family;
import jp.solvadex.model.userPage.UserPageDetail;

public class FamilyListAdapter extends RecyclerView.Adapter<FamilyListAdapter.CustomViewHolder>{
	//Adapterへのクリックリスナーの登録
	private onItemClickListener mListener;

	public static final String TAG = "FamilyListAdapter";

	/**
	 * Needed during binding to read the gender and relation string arrays and to start Glide
	 * loads, so it is set first in the constructor.
	 */
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

    // JSON
	private List<Family> prefs;

	public List<Family> getPrefs() { return prefs;}

	/**
	 * An empty list gets one placeholder Family with status "999" appended to the caller's own
	 * list, so the item count is at least 1 afterwards. That keeps row 0, and with it the profile
	 * block, on screen even with no family. Passing null throws at size().
	 */
	public void setPrefs(List<Family> prefs) {
		// 空の場合はダミーデータを追加する
		if (prefs.size() == 0)
			prefs.add(new Family("999", "TEST_DATA", null, -1, -1, -1, "", -1, null, null, -1, -1, "", "", ""));
		this.prefs = prefs;
		notifyDataSetChanged();
	}

    // プロフィールJSON
	private List<UserPageDetail> userProfileData;

	private List<UserPageDetail> getUserProfileData() { return userProfileData;}

	/**
	 * The list is iterated on every bind, and each entry writes into the same profile views.
	 */
	void setUserProfileData(List<UserPageDetail> userProfileData) {
		this.userProfileData = userProfileData;
		notifyDataSetChanged();
	}


    // プロフィールの部署
	private String userProfileDepartmentData;

	private String getUserProfileDepartmentData() { return userProfileDepartmentData;}

	/**
	 * While this stays null, binding skips the department view and leaves its current text.
	 */
	public void setUserProfileDepartmentData(String userProfileDepartmentData) {
		this.userProfileDepartmentData = userProfileDepartmentData;
		notifyDataSetChanged();
	}


	/**
	 * コンストラクタでコンテキストを受け取る
	 *
	 * @param context コンテキスト
	 */
	FamilyListAdapter(Context context) {
		// setPrefs runs last, so the placeholder row exists from the start and the initial item
		// count is 1.
		setContext(context);
        setUserProfileData(new ArrayList<UserPageDetail>());
		setPrefs(new ArrayList<Family>());
	}

	@Override
	public int getItemCount() {
		// Returning 0 here makes the RecyclerView show no rows at all, including the profile
		// block.
		if (getPrefs() == null) {
			return 0;
		}
		return getPrefs().size();
	}

	/**
	 * There is no bounds check, so an out-of-range position throws from List.get.
	 */
	public Family getItem(int position) {
		return getPrefs().get(position);
	}

	/**
	 * Replaces the entry in place and rebinds every row, not only the changed position.
	 */
	public void setItem(int position, Family family) {
		getPrefs().set(position, family);
		// データーセットの変更を通知
		notifyDataSetChanged();
	}

  //ViewHolderの作成
	@NonNull
	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

	//part_user_page_profile_layoutのレイアウトリソースから、Viewを作成
	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_user_page_profile_layout, parent, false );

	//作成したViewを含むViewHolderを作成
		CustomViewHolder holder = new CustomViewHolder(view);
		return holder;
	}

	/***********************************/
	// onBindViewHolder                //
	/**********************************/
/**
 * 指定されたポジションのデータを更新する
 *
 * @param holder ViewHolder
 * @param position ポジション
 */
	@Override
	public void onBindViewHolder(@NonNull CustomViewHolder holder, @SuppressLint("RecyclerView") final int position) {

		// getRow returns null when prefs is null or the position is negative; the null check
		// further down then skips the field binding.
		Family row = getRow(position);

		//家族データの有無で表示を切り替える
		if( position == 0 && "999".equals(row.getStatus())) {
			// Status "999" at position 0 matches the placeholder added by setPrefs, so the empty
			// message is shown instead of a family entry.
			holder.familyNone.setVisibility(View.VISIBLE);
            holder.familyListContainer.setVisibility(View.GONE);
		}
		else {
			holder.familyNone.setVisibility(View.GONE);
            holder.familyListContainer.setVisibility(View.VISIBLE);
		}

        //プロフィールを設定
        if(position == 0) {
            // The profile block appears only once, above the first family row. Both branches set
            // visibility because holders are recycled between positions.
            holder.profileContainer.setVisibility(View.VISIBLE);
        }
        else {
            holder.profileContainer.setVisibility(View.GONE);
        }


		// カラーを指定
		String color = MyApp.getColor();
		// A non-empty value goes to Color.parseColor, which throws IllegalArgumentException on an
		// unrecognized format. Null or "" falls back to #2d81dd on both edit buttons.
		if(color == null || color.equalsIgnoreCase("")) {
			//カラーの指定がない場合
			holder.profileEditBtn.setTextColor(Color.parseColor("#2d81dd"));
			holder.familyEditBtn.setTextColor(Color.parseColor("#2d81dd"));
		}
		else {
			int colorPrimary = Color.parseColor(color);
			holder.profileEditBtn.setTextColor(colorPrimary);
			holder.familyEditBtn.setTextColor(colorPrimary);
		}


		// 登録編集ボタンの設定
		holder.profileEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onClickForProfileEditBtn();
				}
			}
		});
        // 追加ボタンの設定
        holder.familyAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickForFamilyAddBtn();
                }
            }
        });

		// 登録編集ボタンを設定
		holder.familyEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					// The position is captured when the row is bound. Every setter calls
					// notifyDataSetChanged, so rows are rebound after any data change.
					mListener.onClickForFamilyEditBtn(position );
				}
			}
		});

		// 削除ボタンを設定
		holder.familyDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onClickForFamilyDeleteBtn(position );
				}
			}
		});

		//レイアウトとJSONデータを結びつける
		if (row != null) {
			setRow(holder, row);

            // Every entry writes into the same profile views, so with several entries the last
            // one's values stay on screen. An empty list leaves those views unchanged.
            for(UserPageDetail userProfile : getUserProfileData()) {
                setProfileRow( holder, userProfile );
            }

            if(getUserProfileDepartmentData() != null) {
                setRowProfileDepartment(holder, getUserProfileDepartmentData());
            }
		}
	}

	private Family getRow(int position) {
		List<Family> prefs = getPrefs();
		return (prefs != null && position >= 0 && position <= prefs.size()) ?
				prefs.get(position) : null;
	}

	/**
	 * Each helper fills separate views, so the order of the calls does not matter.
	 */
	private void setRow(CustomViewHolder holder, Family row) {

		//データを表示
		setRowImgName(holder, row);
		setRowName(holder, row);
		setRowRelation(holder, row);
		setRowGender(holder, row);
		setRowBirthDay(holder, row);
	}

	private void setProfileRow(CustomViewHolder holder, UserPageDetail userProfile) {

		//データを表示
		setRowProfileBirthDay(holder, userProfile);
		setRowProfileGender(holder, userProfile);
		setRowProfileJoin(holder, userProfile);
		setRowProfileMemo(holder, userProfile);
	}

	private void setRowProfileDepartment(CustomViewHolder holder, String department) {
		//データを表示
		holder.profileDepartment.setText(department);
	}

	/**
	 * For example, year 1990, month 4 and day 1 give "1990年4月1日" and store all three in MyApp. A
	 * null year with month 4 and day 1 gives "4月1日" and stores only month and day. The day is read
	 * without a null check whenever the month is set.
	 */
	private void setRowProfileBirthDay(CustomViewHolder holder, UserPageDetail userProfile) {
		String birthDayData;

		if (userProfile.getBirth_year() != null && userProfile.getBirth_month() != null) {
			birthDayData = userProfile.getBirth_year().toString() + "年" + userProfile.getBirth_month().toString() + "月" + userProfile.getBirth_day().toString() + "日";
			MyApp.setBirthYear( userProfile.getBirth_year() );
			MyApp.setBirthMonth( userProfile.getBirth_month() );
			MyApp.setBirthDay( userProfile.getBirth_day() );
		}
		else if (userProfile.getBirth_year() == null && userProfile.getBirth_month() != null) {
			birthDayData = userProfile.getBirth_month().toString() + "月" + userProfile.getBirth_day().toString() + "日";
			MyApp.setBirthMonth( userProfile.getBirth_month() );
			MyApp.setBirthDay( userProfile.getBirth_day() );
		}
		else
			birthDayData = "登録がありません";
		holder.profileBirthday.setText(birthDayData);
	}

	private void setRowProfileGender(CustomViewHolder holder, UserPageDetail userProfile) {
		//性別
		if (userProfile.getGender() != null) {
			//性別を設定
			String[] arr = getContext().getResources().getStringArray(R.array.gender);

			// The gender value is used as an index into R.array.gender. A value outside the array
			// sets no text, so the view keeps whatever it last showed.
			for (int i = 0; i < arr.length; i++) {
				if (i == userProfile.getGender().intValue()) {
					holder.profileGender.setText(arr[i]);
				}
			}

			MyApp.setGender(userProfile.getGender());
		}
		else {
			holder.profileGender.setText("登録がありません");
		}
	}

	/**
	 * The month must be non-null whenever the year is; for example, 2015 and 4 give "2015年4月".
	 * Both values are also copied into MyApp.
	 */
	private void setRowProfileJoin(CustomViewHolder holder, UserPageDetail userProfile) {
		String joinData;
		if (userProfile.getJoin_year() != null) {
			joinData = userProfile.getJoin_year().toString() + "年" + userProfile.getJoin_month().toString() + "月";
			MyApp.setJoinYear( userProfile.getJoin_year() );
			MyApp.setJoinMonth( userProfile.getJoin_month() );
		}
		else
			joinData = "登録がありません";
		holder.profileJoin.setText(joinData);
	}

	private void setRowProfileMemo(CustomViewHolder holder, UserPageDetail userProfile) {

		// getMemo() must not be null. An empty memo hides the whole memo layout, and a memo shows it
		// again on a recycled holder.
		if(userProfile.getMemo().length() != 0 ) {
			// The layout is set back to VISIBLE because a recycled holder may have hidden it for
			// an empty memo.
			holder.profileMemoLayout.setVisibility(View.VISIBLE);
			holder.profileMemo.setText(userProfile.getMemo());
			MyApp.setMemo( userProfile.getMemo() );
		}
		else {
			// メモが0は非表示
			holder.profileMemoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * With an image name, the photo is requested by MyApp's key and the family id. Disk and memory
	 * caching are both off, so each bind loads the image again. Otherwise the bundled noimage
	 * drawable is shown, also cropped to a circle.
	 */
	private void setRowImgName(CustomViewHolder holder, Family row) {
        if (row.getImg_name() != null) {
            GlideApp.with(getContext())
                    .load("https://api.example/api/families/data?key=" + MyApp.getKey() + "&id=" + row.getId())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(holder.imgName);
        }
        else {
            // ダミー写真
            GlideApp.with(getContext()).load(R.drawable.noimage).circleCrop().into(holder.imgName);
        }
	}

	private void setRowName(CustomViewHolder holder, Family row) {
		// getName must be non-null. An empty name sets no text, so a recycled holder keeps the
		// previous row's name.
		if(row.getName().length() != 0 ) {
			String name = row.getName();
			holder.name.setText(name);

		}
	}

	private void setRowRelation(CustomViewHolder holder, Family row) {
		//関係
		String[] arr = getContext().getResources().getStringArray(R.array.relation);
		for (int i = 0; i < arr.length; i++) {
			// getRelation is compared with each index of R.array.relation. A value such as the
			// placeholder's -1 matches none and leaves the text unchanged.
			if (i == row.getRelation()) {
				holder.relation.setText(arr[i]);
			}
		}
	}

	private void setRowGender(CustomViewHolder holder, Family row) {
		//性別
		if (row.getGender() != null) {
			//性別を設定
			String[] arr = getContext().getResources().getStringArray(R.array.gender);

			for (int i = 0; i < arr.length; i++) {
				if (i == row.getGender().intValue()) {
					holder.gender.setText(arr[i]);
				}
			}
		}
		else {
			holder.gender.setText("登録がありません");
		}
	}

	/**
	 * Without a year, for example month 4 and day 1 give "4月1日". A null month or day is
	 * concatenated as "null".
	 */
	private void setRowBirthDay(CustomViewHolder holder, Family row) {
		String birthDayData;

		//誕生日
		if (row.getBirth_year() != null)
			birthDayData = row.getBirth_year().toString() + "年" + row.getBirth_month() +"月" + row.getBirth_day() + "日";
		else
			birthDayData =  row.getBirth_month() + "月" +  row.getBirth_day() + "日";

		holder.birthDay.setText(birthDayData);
	}

	/**
	 * The adapter calls these callbacks from its button handlers. The edit and delete callbacks
	 * get the adapter position of the row.
	 */
	public interface onItemClickListener {
		// プロフィール登録編集ボタン押下
		void onClickForProfileEditBtn();
        // 追加ボタン押下
        void onClickForFamilyAddBtn();
		// 登録編集ボタン押下
		void onClickForFamilyEditBtn(Integer position);
		// 削除ボタン押下
		void onClickForFamilyDeleteBtn(Integer position);
	}

	/**
	 * Only one listener is kept; a later call replaces it, and passing null turns click handling
	 * off.
	 */
	public void setOnItemClickListener(onItemClickListener l ) {
		mListener = l;
	}

	/**********************************/
	// CustomViewHolder               //
	/**********************************/
	//Viewの中身を定義するホルダー
	static class CustomViewHolder extends RecyclerView.ViewHolder {

        // プロフィール
        final TextView profileDepartment;
        final TextView profileBirthday;
        final TextView profileGender;
        final TextView profileJoin;
        final LinearLayout profileMemoLayout;
        final TextView profileMemo;

        final LinearLayout profileContainer;

        final TextView profileEditBtn;

        final Button familyAddBtn;

        final TextView familyNone;

        final LinearLayout familyListContainer;

        // 顔写真
		final ImageView imgName;
        // テキスト
        final TextView name;
        final TextView relation;
        final TextView gender;
        final TextView birthDay;
		// 更新ボタン
		final Button familyEditBtn;
		// 削除ボタン
		final Button familyDeleteBtn;

		// コンストラクタ
		CustomViewHolder(View view) {
			// All views are looked up once, when the holder is created, so binds only set values
			// on stored references.
			super(view);
            // プロフィール
            profileDepartment = view.findViewById(R.id.department_data);
            profileBirthday = view.findViewById(R.id.birthday_data);
            profileGender = view.findViewById(R.id.gender_data);
            profileJoin = view.findViewById(R.id.join_data);
            profileMemoLayout = view.findViewById(R.id.memo_layout);
            profileMemo = view.findViewById(R.id.memo_data);
            // プロフィール親タグ
            profileContainer = view.findViewById(R.id.profile_container);
            // プロフィール編集ボタン
            profileEditBtn = view.findViewById(R.id.profile_edit_button);
            // 追加ボタン
            familyAddBtn = view.findViewById(R.id.family_add_button);
            // データなし
            familyNone = view.findViewById(R.id.family_none);
            // データあり
            familyListContainer = view.findViewById(R.id.family_list_container);

			// 顔写真を設定
            imgName = view.findViewById(R.id.ImgName);
            // 枠に合わせて調整
            if (imgName != null) {
                // The scale type is set only here, once per holder, and only when the layout has
                // this image view.
                imgName.setScaleType( ImageView.ScaleType.CENTER_CROP);
            }
            // 名前を取得
            name = view.findViewById(R.id.textViewName);
            // 続柄を取得
            relation =  view.findViewById(R.id.textViewRelation);
            // 性別を取得
            gender =  view.findViewById(R.id.textViewGender);
            // 誕生日を取得
            birthDay =  view.findViewById(R.id.textViewBirthDay);

            // 更新ボタンを取得
			familyEditBtn = view.findViewById(R.id. family_edit_button );
			// 削除ボタンを取得
			familyDeleteBtn = view.findViewById(R.id. family_delete_button );
        }
	}
}
