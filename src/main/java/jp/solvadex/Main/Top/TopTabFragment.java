/*
 * Builds the top screen's tab strip. Each time the view is created it requests a list of numbers,
 * then chains a category request, and the pager gets its adapter only after both answers arrive.
 * Number entries come first in a shared list of (id, label) pairs, and categories are appended
 * after them, so numberCount marks where the two groups meet. Each response is dropped if the
 * fragment is no longer added. A 426 status shows the update dialog and a 503 status the
 * maintenance dialog, before the data is read. setTabCustom then selects the last number's tab and
 * colours every tab label relative to it.
 */
package jp.solvadex.Main.Top;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.solvadex.AppLog;
import jp.solvadex.Main.Top.part.TopTabPagerAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.Pair;
import jp.solvadex.model.category.Category;
import jp.solvadex.model.category.CategoryDetail;
import jp.solvadex.model.number.NumberDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.CategoryApiIF;
import jp.solvadex.net.api.NumberApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopTabFragment extends Fragment {

	public static final String TAG = TopTabFragment.class.getSimpleName();

	/**
	 * Both views are looked up in onCreateView and used later from the network callbacks.
	 */
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private TopTabPagerAdapter adapter;
	/**
	 * Number of number entries from the first request, kept so the category callback can pass it
	 * to setTabCustom.
	 */
	private int numberCount;

	public TopTabPagerAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(TopTabPagerAdapter adapter) {
		this.adapter = adapter;
	}

	public static TopTabFragment createInstance() {
		return new TopTabFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		((NavigationActivity) getActivity()).setToolbarTitle();
		((NavigationActivity) getActivity()).setToolbarColor();
		View view = inflater.inflate(R.layout.fragment_tab_layout, container, false);

		// The adapter is kept on the fragment instance, so a rebuilt view reuses the existing one.
		if (getAdapter() == null) {
			setAdapter(new TopTabPagerAdapter(getChildFragmentManager()));
		}

		viewPager = view.findViewById(R.id.viewPager);
		tabLayout = view.findViewById(R.id.tabLayout);

		// TabLayout follows the pager's adapter, so tabs appear once the category callback sets
		// it.
		tabLayout.setupWithViewPager(viewPager);

		// One request chain starts per created view. Retrofit's enqueue delivers the callbacks on
		// Android's main thread.
		asyncExecNumber();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((NavigationActivity)getActivity()).setToolbarColor();
		// Looks up the bottom navigation in the activity's layout, so the host must contain that
		// view.
		getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
		((NavigationActivity) getActivity()).showOptionsMenu();
	}

	private static Converter.Factory getConverterFactory() {
		// Lenient Gson accepts slightly malformed JSON instead of failing the parse.
		return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
	}

	public void asyncExecNumber() {
		Retrofit retrofit = AppApi.getRetrofit(getNumberBaseUrl(), getConverterFactory());
		NumberApiIF numberApi = retrofit.create(NumberApiIF.class);
		Call<jp.solvadex.model.number.Number> call = numberApi.index(MyApp.getKey(),2,"1.0.4");

		call.enqueue(new Callback<jp.solvadex.model.number.Number>() {
			@Override
			public void onResponse(Call<jp.solvadex.model.number.Number> call,
								   Response<jp.solvadex.model.number.Number> response) {
				// 破棄済なら何もしない
				if(!isAdded()) {
					return;
				}
				if (response.isSuccessful()) {
					jp.solvadex.model.number.Number number = response.body();

					// Read from the body of a successful HTTP response, so update and maintenance
					// are signalled in the JSON status field, not by the HTTP code.
					if (number.getStatus().equals("426")) {
						// バージョンチェックエラー
						UpdateDialog.getInstance(
								TopTabFragment.this,
								UpdateDialog.REQUEST_CODE_DEFAULT,
								getResources().getString(R.string.update_message))
								.show(getFragmentManager(), TAG);
					} else if (number.getStatus().equals("503")){
						// メンテナンス
						MaintenanceDialog.getInstance(
								TopTabFragment.this,
								MaintenanceDialog.REQUEST_CODE_DEFAULT,
								number.getMessage())
								.show(getFragmentManager(), TAG);
					}

					List<NumberDetail> numberDetailList = number.getData();
					List<Pair<Integer, String>> data = new ArrayList<>();
					// Numbers keep server order and take the first slots of the list. For example,
					// three numbers occupy indices 0 to 2.
					for (NumberDetail numberDetail : numberDetailList) {
						data.add(new Pair<Integer, String>(numberDetail.getId(), numberDetail.getNumber()));
					}

					numberCount = data.size();
					// The adapter learns how many leading entries are numbers before it receives
					// the full list.
					getAdapter().setNumberCount(numberCount);

					// The category request is made only after a successful number response. It
					// receives this list so categories land after the numbers.
					asyncExecCategory(data);
				} else {
					try {
						// A non-2xx response only logs the error body. No dialog is shown and no
						// category request is made.
						AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
					} catch (IOException e) {
						AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Call<jp.solvadex.model.number.Number> call, Throwable t) {
				// 破棄済なら何もしない
				if(!isAdded()) {
					return;
				}
				AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
				// Network or parse failures show a generic error dialog.
				ErrNotifyAlertDialog.getInstance(TopTabFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null)
						.show(getFragmentManager(), TAG);
			}
		});
	}

	public void asyncExecCategory(final List<Pair<Integer, String>> data) {
		Retrofit retrofit = AppApi.getRetrofit(getCategoryBaseUrl(), getConverterFactory());
		CategoryApiIF categoryApi = retrofit.create(CategoryApiIF.class);
		Call<Category> call = categoryApi.index(MyApp.getKey(),2,"1.0.4");

		call.enqueue(new Callback<Category>() {
			@Override
			public void onResponse(Call<Category> call,
								   Response<Category> response) {
				// 破棄済なら何もしない
				if(!isAdded()) {
					return;
				}
				if (response.isSuccessful()) {
					Category category = response.body();

					if (category.getStatus().equals("426")) {
						// バージョンチェックエラー
						UpdateDialog.getInstance(
								TopTabFragment.this,
								UpdateDialog.REQUEST_CODE_DEFAULT,
								getResources().getString(R.string.update_message))
								.show(getFragmentManager(), TAG);
					} else if (category.getStatus().equals("503")){
						// メンテナンス
						MaintenanceDialog.getInstance(
								TopTabFragment.this,
								MaintenanceDialog.REQUEST_CODE_DEFAULT,
								category.getMessage())
								.show(getFragmentManager(), TAG);
					}

					List<CategoryDetail> categoryDetailList = category.getData();

					for (CategoryDetail categoryDetail : categoryDetailList) {
						// Appends to the same list the number callback built. For example, 3
						// numbers and 4 categories give 7 pairs, with categories at indices 3 to
						// 6.
						data.add(new Pair<Integer, String>(categoryDetail.getId(), categoryDetail.getCategory()));
					}

					getAdapter().setPrefs(data);
					// The adapter is set only now, once the list is complete, so the pager and its
					// linked tabs are built from all entries at once.
					viewPager.setAdapter(adapter);
					// With the 3 + 4 example this calls setTabCustom(3, 7).
					setTabCustom(numberCount, data.size());
				}
			}

			@Override
			public void onFailure(Call<Category> call, Throwable t) {
				// 破棄済なら何もしない
				if(!isAdded()) {
					return;
				}
				AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
				ErrNotifyAlertDialog.getInstance(TopTabFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null)
						.show(getFragmentManager(), TAG);
			}
		});
	}

	/**
	 * tabCount is the total tab count. Tabs before the last number are grey, the last
	 * number gets the theme colour, and later tabs are dark. With countNumber 3, tabs 0 and 1 are
	 * grey, tab 2 is the theme colour, and tabs 3 and up are dark.
	 */
	private void setTabCustom(int countNumber, int tabCount) {

		// With no numbers no tab is the last number's, and getTabAt(-1) would return null.
		if (countNumber > 0) tabLayout.getTabAt(countNumber-1).select();

		// MyApp.getColor supplies the theme colour. A null or empty value falls back to a fixed
		// blue.
		String color = MyApp.getColor();
		if (color == null || color.equalsIgnoreCase("")) {
			color = "#2d81dd";
		}
		tabLayout.setSelectedTabIndicatorColor(Color.parseColor(color));

		for (int i = 0; i < tabCount; i++) {

			// Wraps each tab's current text so the colour span can cover the whole label.
			Spannable spannable = new SpannableString(tabLayout.getTabAt(i).getText());
			// Placeholder value. One of the three branches below always overwrites it.
			int fontColor = 0x000000;
			if (i < countNumber - 1) {
				//以前
				fontColor = Color.parseColor("#888888");
			} else if (i == countNumber - 1) {
				//現在
				fontColor = Color.parseColor(color);
			} else {
				//未来
				fontColor = Color.parseColor("#222222");
			}

			// The span covers the whole label. SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at
			// either end uncoloured.
			spannable.setSpan(new ForegroundColorSpan(fontColor), 0, tabLayout.getTabAt(i).getText().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tabLayout.getTabAt(i).setText(spannable);
		}

		// Re-applies the indicator colour on each selection and re-reads the theme colour each
		// time.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				String color = MyApp.getColor();
				if (color == null || color.equalsIgnoreCase("")) {
					color = "#2d81dd";
				}
				tabLayout.setSelectedTabIndicatorColor(Color.parseColor(color));
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

	}

	private static String getCategoryBaseUrl() {
		// Retrofit base URLs must end in "/", which both of these do.
		return "https://service.example/api/categories/";
	}

	private static String getNumberBaseUrl() {
		return "https://service.example/api/numbers/";
	}
}
