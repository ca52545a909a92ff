/*
 * Shows a searchable, fast-scrolling list of international prefixes with their country names and
 * reports the tapped row index to a SmartDialingListener. The two string arrays are loaded from
 * resources once in the constructor and read by index, by the list adapter and by getPrefix and
 * getCountryName. Each call to showInternationalPrefixSelection builds a new dialog and adapter
 * and keeps the dialog for dismiss and itemClicked. The content is animated in with Revealator
 * when the dialog shows.
 */
package garradex.cioffi.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaouan.revealator.Revealator;
import com.lapism.searchview.view.SearchView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.settings.touchHelper.SmartDialingRecyclerAdapter;

public class SmartDialingOptionDialog implements RecyclerItemSelectedListener {
    private static final String TAG = SmartDialingOptionDialog.class.getSimpleName();

    /**
     * Parallel arrays: entry i of prefix belongs with entry i of country. The adapter and both
     * getters rely on this pairing.
     */
    private final String[] prefix;
    private final String[] country;

    private final SmartDialingListener listener;

    /**
     * Holds only the most recently shown dialog. An earlier one can no longer be reached through
     * dismiss.
     */
    private AlertDialog alertInternationalPrefix;

    private SmartDialingRecyclerAdapter smartDialingRecyclerAdapter;

    public SmartDialingOptionDialog(Context mContext, SmartDialingListener listener) {
        prefix = mContext.getResources().getStringArray(R.array.smart_dialing_prefix);
        country = mContext.getResources().getStringArray(R.array.smart_dialing_country);

        this.listener = listener;
    }

    public void showInternationalPrefixSelection(Activity activity, final int prefixPosition) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        LayoutInflater internationalPrefixInflater = LayoutInflater.from(activity);

        View view = internationalPrefixInflater.inflate(R.layout.dialog_smartdialingsettings_internationalprefix, null);

        alertBuilder.setView(view);
        alertBuilder.setCancelable(true);
        // The dialog is created before the listeners so that the cancel animation's end action can
        // close this exact instance.
        final AlertDialog thisDialog = alertBuilder.create();

        RelativeLayout revealView = view.findViewById(R.id.revealView);

        Button btnInternationalPrefixCancel = view.findViewById(R.id.btnCancel);

        final FastScrollRecyclerView rvInternationalPrefix = view.findViewById(R.id.rvInternationalPrefix);

        final SearchView mSearchView = view.findViewById(R.id.searchView);

        mSearchView.setVersion(1);
        mSearchView.setStyle(3);
        mSearchView.setTheme(5);
        mSearchView.setDivider(false);
        mSearchView.setHint(R.string.contacts_action_searchhint);
        mSearchView.setHintSize(activity.getResources().getDimension(R.dimen.search_text_medium));
        mSearchView.setVoice(false);
        mSearchView.setAnimationDuration(300);
        mSearchView.setShadowColor(Color.TRANSPARENT);

        // The arrow and clear icons inside the SearchView are found by id to give them content
        // descriptions. The arrow also gets its own icon.
        ImageView backArrow = mSearchView.findViewById(R.id.imageView_arrow_back);
        backArrow.setContentDescription(activity.getText(R.string.contacts_action_searchbackarrow));
        backArrow.setImageResource(R.drawable.ic_arrow_back_black_24dp);

        View clearSearch = mSearchView.findViewById(R.id.imageView_clear);
        clearSearch.setContentDescription(activity.getText(R.string.contacts_action_clearsearch));

        // Every query change refilters the list. Submitting only drops focus, because the list is
        // already filtered.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // smartDialingRecyclerAdapter is assigned further down in this method, before the
                // dialog is shown, so it is set by the time the user types.
                smartDialingRecyclerAdapter.filter(newText);
                return false;
            }
        });

        mSearchView.setOnSearchViewListener(new SearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                LogManager.getInstance().log(LogLevel.ERROR, TAG, "onSearchViewShown");
            }

            @Override
            public void onSearchViewClosed() {
                LogManager.getInstance().log(LogLevel.ERROR, TAG, "onSearchViewClosed");
                // Closing the search restores the full list by filtering with an empty query.
                smartDialingRecyclerAdapter.filter("");
            }
        });

        ImageButton ibSearch = view.findViewById(R.id.action_search);
        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.show(true);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(activity.getApplicationContext());
        rvInternationalPrefix.setLayoutManager(llm);

        rvInternationalPrefix.setNestedScrollingEnabled(false);

        // Each call creates a new, unfiltered adapter. This object is the adapter's item listener,
        // so taps come back to itemClicked.
        smartDialingRecyclerAdapter = new SmartDialingRecyclerAdapter(prefix, country, this, ContextCompat.getColor(activity.getApplicationContext(), R.color.colorPrimary));

        rvInternationalPrefix.setAdapter(smartDialingRecyclerAdapter);

        btnInternationalPrefixCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel plays the hide animation first and closes the dialog only when the
                // animation ends.
                Revealator.unreveal(revealView)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                thisDialog.dismiss();
                            }
                        })
                        .start();
            }
        });

        alertInternationalPrefix = thisDialog;

        alertInternationalPrefix.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A failed reveal is logged, and the dialog still stays open.
                try {
                    Revealator.reveal(revealView)
                            .start();
                } catch (Exception e) {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", e);
                }
            }
        });

        Window window = alertInternationalPrefix.getWindow();

        if (window != null) {
            // A transparent window background lets only the revealed layout show, not the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertInternationalPrefix.show();

        // The scroll runs after show. Row 0 is already at the top, so it is skipped. For example,
        // index 40 opens with row 40 brought into view.
        if (prefixPosition != 0) {
            llm.scrollToPosition(prefixPosition);
        }
    }

    public void dismiss() {
        if (alertInternationalPrefix != null) {
            alertInternationalPrefix.dismiss();
        }
    }

    @Override
    public void itemClicked(int position) {
        if (listener != null) {
            listener.updatePrefixValue(position);
        }

        if (alertInternationalPrefix != null) {
            alertInternationalPrefix.dismiss();
        }
    }

    @Override
    public void itemLongPressed(int position) {
    }

    public String getPrefix(int position) {
        // Returns an empty string when position is at or past the end of the array. For example,
        // with 10 entries, position 10 gives an empty label.
        String value = "";

        if ((prefix != null) && (prefix.length > position)) {
            value = prefix[position];
        }

        return value;
    }

    public String getCountryName(int position) {
        // Uses the same bounds rule as getPrefix, applied to the country array.
        String value = "";

        if ((country != null) && (country.length > position)) {
            value = country[position];
        }

        return value;
    }

    /**
     * Implemented by the screen that owns the dialog to receive the chosen row index.
     */
    public interface SmartDialingListener {
        void updatePrefixValue(int position);
    }
}
