/*
 * Displays one slide page. createInstance puts the slide's id, title, date text, link and image
 * name into the arguments Bundle, and onCreateView reads them back to fill the layout. The image
 * is loaded with Glide from a path built from MyApp's company id, the slide id and the image name.
 * The title strip shows only when both title and date are non-empty, and a tap opens the link when
 * one is set. openUrl routes each link three ways: login and logout links call the activity's
 * logout, other links on the service host open in WebViewActivity with query parameters appended,
 * and any other link goes to the system's ACTION_VIEW handler.
 */
package jp.solvadex.Main.Top;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.common.GlideApp;
import jp.solvadex.model.slide.SlideDetail;

public class PagerViewFragment extends Fragment {

    public static final String TAG = PagerViewFragment.class.getSimpleName();

    /**
     * Bundle keys. createInstance writes them and onCreateView reads them with the same constants.
     */
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String DATE_STR = "date_str";
    private static final String URL = "url";
    private static final String IMAGE_NAME_SLIDE = "image_name_slide";

    /**
     * position must be a valid index into slideList. Storing only an int and strings lets the
     * framework restore the arguments when it recreates the fragment.
     */
    public static PagerViewFragment createInstance(List<SlideDetail> slideList, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(ID, slideList.get(position).getId());
        bundle.putString(TITLE, slideList.get(position).getTitle());
        bundle.putString(DATE_STR, slideList.get(position).getDate_str());
        bundle.putString(URL, slideList.get(position).getUrl());
        bundle.putString(IMAGE_NAME_SLIDE, slideList.get(position).getImg_name_slide());

        PagerViewFragment fragment = new PagerViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.part_listview_item_slide, container, false);
        ImageView imgNameSlideView = rootView.findViewById(R.id.img_name_slide);
        final LinearLayout subLinearLayout = rootView.findViewById(R.id.subLinearLayout);
        TextView titleView = rootView.findViewById(R.id.title);
        TextView dateStrView = rootView.findViewById(R.id.date_str);

        // Read when the view is created, so the image path uses the company id current at that
        // moment.
        int companyId = MyApp.getCompanyId();
        Bundle bundle = getArguments();
        if (bundle != null) {
            int id = bundle.getInt(ID);
            String title = bundle.getString(TITLE);
            String dateStr = bundle.getString(DATE_STR);
            final String url = bundle.getString(URL);
            String imgNameSlide = bundle.getString(IMAGE_NAME_SLIDE);

            // Hidden by default, so a slide without a title or date shows only the image.
            subLinearLayout.setVisibility(View.GONE);

            // Both values must be non-empty. For example, a title with an empty date leaves the
            // strip hidden.
            if (!dateStr.isEmpty() && !title.isEmpty()) {
                subLinearLayout.setVisibility(View.VISIBLE);
                titleView.setText(title);
                dateStrView.setText(dateStr);
            }

            // Slides without a link get no click listener, so tapping them does nothing.
            if (url != null && !url.equalsIgnoreCase("")) {

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(url);
                    }
                });
            }

            // Example path: company 5, slide 12 and image a.png give .../img/5/slides/12/a.png.
            GlideApp.with(getContext())
                    .load("https://service.example/img/" + companyId + "/slides/" + id + "/" + imgNameSlide)
                    .into(imgNameSlideView);
        }
        return rootView;
    }

    private void openUrl(String url) {
        // Login and logout links are matched as substrings anywhere in the URL.
        String checkLogoutStr = "https://service.example" + "/logout";
        String checkLoginStr = "https://service.example" + "/login";

        // Checked first, so a login or logout link logs the user out instead of opening any page.
        if (!((url.contains(checkLoginStr)) || (url.contains(checkLogoutStr)))) {
            if (url.contains("https://service.example")) {
                // Links containing "boards" also carry the user and department ids from MyApp as
                // query parameters.
                if (url.contains("boards")) {
                    startActivity(WebViewActivity.newIntent(getActivity(), url + "?app=2&user_id=" + MyApp.getUserId() + "&department_id=" + MyApp.getDepartmentId()));
                } else {
                    startActivity(WebViewActivity.newIntent(getActivity(), url + "?app=2"));
                }
            } else {
                Uri uri = Uri.parse(url);
                // Links to other hosts open in whatever app the system picks for ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } else {
            ((NavigationActivity) getActivity()).logout();
        }
    }
}
