/*
 * Hosts the shared-file screen. onCreate sets the layout and styles the action bar, and only on a
 * first launch puts a FileListFragment for the folderId intent extra into the container. On
 * recreation from saved state the fragment manager restores the existing fragment, so none is
 * added twice. The up button closes the activity.
 */
package jp.solvadex.File;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import jp.solvadex.File.part.FileListFragment;
import jp.solvadex.MyApp;
import jp.solvadex.R;

public class FileActivity extends AppCompatActivity {

	public static final String TAG = "FileActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);

		//ツールバーの設定
		setToolbar();
		//フラグメント生成
		if (savedInstanceState == null) {
			setFragment();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if(item.getItemId() == android.R.id.home){
			finish();
			ret = true;
		}else{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	public void setToolbar(){
		ActionBar actionBar = getSupportActionBar();
		//ツールバーの設定
		actionBar.setTitle("共有ファイル");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		//色設定
		String color = MyApp.getColor();
		String subColor = MyApp.getSubColor();
		// Picks a two-stop left-to-right gradient for the bar: both app colors when both are
		// non-empty, the main color on both stops when only it is set, and a fixed pair otherwise.
		// Each string goes to Color.parseColor, which throws IllegalArgumentException for a value
		// it cannot parse.
		if((color != null && !color.equalsIgnoreCase("")) && (subColor != null && !subColor.equalsIgnoreCase(""))){
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {Color.parseColor(color),Color.parseColor(subColor)});
			getSupportActionBar().setBackgroundDrawable(gd);
		}else if((color != null && !color.equalsIgnoreCase("")) && (subColor == null || subColor.equalsIgnoreCase(""))){
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {Color.parseColor(color),Color.parseColor(color)});
			getSupportActionBar().setBackgroundDrawable(gd);
		}else{
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] {Color.parseColor("#2d81dd"),Color.parseColor("#19e5dc")});
			getSupportActionBar().setBackgroundDrawable(gd);
		}
	}

	public void setFragment(){

		FragmentManager fm = getSupportFragmentManager();

		// A missing extra reads as 0, and 0 adds no fragment, so the container stays empty.
		Integer folderId = getIntent().getIntExtra("folderId", 0);

		if(folderId != 0){
			//フラグメント生成
			FileListFragment frag = FileListFragment.createInstance(folderId);
			fm.beginTransaction().replace(R.id.container_content, frag ,FileListFragment.TAG).commit();
		}

	}

}
