/*
 * Shows a list of strings as rows in a RecyclerView, each row inflated from a settings-item layout
 * with its arrow shown and version text hidden. The strings are held in prefs, replaced through
 * setPrefs or edited through setItem, and both refresh the whole list. A tap anywhere on a row's
 * layout reports that row's position to the one registered listener, if there is one; the hosting
 * code decides what each position means.
 */
package jp.solvadex.Main.UserPage.accountSetting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvadex.R;

/**
 * A simple {@link RecyclerView.Adapter} subclass.
 */
public class AccountSettingListAdapter extends RecyclerView.Adapter<AccountSettingListAdapter.CustomViewHolder> {

    public final static String TAG = "AccountSettingListAdapter";

    /**
     * Rows to display; may be null, in which case getItemCount reports zero and getRow returns
     * null.
     */
    private List<String> prefs;

    /**
     * Only one listener is kept; setting another replaces it, and while it is null taps do
     * nothing.
     */
    private onItemClickListener mListener;

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }



    public List<String> getPrefs() {
        return prefs;
    }

    public void setPrefs(List<String> prefs) {
        this.prefs = prefs;
        notifyDataSetChanged();
    }

    /**
     * Starts with an empty list so getItem and setItem have a list to work on before real rows
     * arrive.
     */
    AccountSettingListAdapter(Context context) {
        setContext(context);
        setPrefs(new ArrayList<String>());
    }

    @Override
    public int getItemCount() {
        if (getPrefs() == null) {
            return 0;
        }
        return getPrefs().size();
    }

    /**
     * No bounds or null check here, unlike getRow, so callers must pass a position inside the
     * current list.
     */
    public String getItem(int position) {
        return getPrefs().get(position);
    }

    /**
     * Replaces one row in place, then rebinds all rows; the position must already exist in the
     * list.
     */
    public void setItem(int position, String item) {
        getPrefs().set(position, item);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_listview_item_setting, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        // Row is null only if the position falls outside the list; the click listener is attached
        // either way.
        String row = getRow(position);

        // The position captured here is the one bound now; a full refresh rebinds rows and
        // captures new positions.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The int position is boxed to match the listener's Integer parameter.
                    mListener.onClick(position);
                }
            }
        });

        if (row != null) {
            setRow(holder, row);
        }
    }

    private String getRow(int position) {
        List<String> prefs = getPrefs();
        if (prefs != null) {
            if ((position >= 0) && (position < prefs.size())) {
                return prefs.get(position);
            }
        }
        return null;
    }

    private void setRow(CustomViewHolder holder, String row) {
        setRowTitle(holder, row);
    }

    private void setRowTitle(CustomViewHolder holder, String row) {
        if (row != null) {
            // Every row shows the arrow and hides the version text, since only a title string is
            // bound.
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.version.setVisibility(View.GONE);
            holder.name.setText(row);
        }

    }

    /**
     * Keeps the four views found by id in the row layout so binding does not look them up again.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout linearLayout;
        final TextView name;
        final ImageView arrowImage;
        final TextView version;

        CustomViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linear_layout);
            name = view.findViewById(R.id.name);
            arrowImage = view.findViewById(R.id.imageView);
            version = view.findViewById(R.id.version);
        }
    }

    public interface onItemClickListener {
        void onClick(Integer position);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

}
