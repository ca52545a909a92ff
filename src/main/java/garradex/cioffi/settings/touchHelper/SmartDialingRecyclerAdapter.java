/*
 * Lists dialing prefixes with their country names from two parallel arrays, with an optional
 * case-insensitive substring filter on the country name. filter stores the term and, when it is
 * not empty, builds filtered copies of both arrays in the same order. The row count, section
 * names, prefix text and binding all check whether the stored term is empty to choose between the
 * full and the filtered arrays. The matched part of each name is shown bold in highlightColor, and
 * a click always reports an index into the full arrays.
 */
package garradex.cioffi.settings.touchHelper;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.cioffi.R;

public class SmartDialingRecyclerAdapter extends RecyclerView.Adapter<SmartDialingRecyclerAdapter.SmartDialingPrefixViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
	/**
	 * An empty term means no filter; every accessor compares against "" to decide which arrays to
	 * read.
	 */
	private String searchTerm = "";
	private final int highlightColor;
	private final String[] country;
	/**
	 * Rebuilt only when filter gets a non-empty term; after the term is cleared the old contents
	 * stay, but the empty-term checks keep them from being read.
	 */
	private String[] prefixFiltered;
	private String[] countryFiltered;
	private final String[] prefix;
	private final RecyclerItemSelectedListener recyclerClickListener;

	public class SmartDialingPrefixViewHolder extends RecyclerView.ViewHolder {
		public final TextView tvSmartDialingCountry;
		public final TextView tvSmartDialingPrefix;
		public final View parent;

		public SmartDialingPrefixViewHolder(View view) {
			super(view);
			tvSmartDialingCountry = view.findViewById(R.id.tvSmartDialingCountry);
			tvSmartDialingPrefix = view.findViewById(R.id.tvSmartDialingPrefix);
			parent = view;
		}

		public View getView() {
			return parent;
		}
	}

	public SmartDialingRecyclerAdapter(String[] prefix, String[] country, RecyclerItemSelectedListener recyclerClickListener, int highlightColor) {
		this.prefix = prefix;
		this.country = country;
		this.recyclerClickListener = recyclerClickListener;
		this.highlightColor = highlightColor;
	}

	/**
	 * Uses the same empty-term test as getItemCount, so positions are counted against the array
	 * being shown; an out-of-range position yields an empty string.
	 */
	private String getPrefixString(int position) {
		if (prefix != null && position < prefix.length && this.searchTerm.equals("")) {
			return this.prefix[position];
		} else if (prefixFiltered != null && position < prefixFiltered.length && !this.searchTerm.equals("")) {
			return this.prefixFiltered[position];
		} else {
			return "";
		}
	}

	/**
	 * Always reads the full array and ignores the filter, so the position must be a full-list
	 * index such as the one passed to itemClicked.
	 */
	public String getPrefix(int position) {
		if (prefix != null && position < prefix.length) {
			return this.prefix[position];
		} else {
			return "";
		}
	}

	@Override
	public String getSectionName(int position) {
		String[] names = this.searchTerm.equals("") ? country : countryFiltered;
		if (names != null && names.length > position) {
			// The fast-scroll label is the first character of the country name, so every name must
			// be non-empty or charAt throws.
			return String.valueOf(names[position].charAt(0));
		} else {
			return "?";
		}
	}

	public void filter(String searchTerm) {
		this.searchTerm = searchTerm;
		// Index i is used in both arrays, so prefix must be at least as long as country and
		// aligned with it.
		if (!searchTerm.equals("")) {
			ArrayList<String> prefixArrayList = new ArrayList<>();
			ArrayList<String> countryArrayList = new ArrayList<>();

			for (int i = 0; i < country.length; i++) {
				// Both sides are lower-cased, so the term "ger" matches "Germany" and also
				// "Algeria".
				if (country[i].toLowerCase(Locale.ENGLISH).contains(searchTerm.toLowerCase(Locale.ENGLISH))) {
					prefixArrayList.add(prefix[i]);
					countryArrayList.add(country[i]);
				}
			}
			prefixFiltered = new String[prefixArrayList.size()];
			countryFiltered = new String[countryArrayList.size()];
			prefixArrayList.toArray(prefixFiltered);
			countryArrayList.toArray(countryFiltered);
		}

		// A full refresh is needed because the filter can change the number of rows and the
		// content of any of them.
		notifyDataSetChanged();
	}

	@Override
    public SmartDialingPrefixViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_smartdialingprefix, parent, false);
        return new SmartDialingPrefixViewHolder(view);
    }

	@Override
	public void onBindViewHolder(final SmartDialingPrefixViewHolder holder, int position) {
		// Captured once so that the click listener created below uses this row's index.
		final int itemPos = holder.getAdapterPosition();

		if (!searchTerm.equals("")) {
			// With "Algeria" and the term "ger", startPos is 2 and endPos is 5, so only "ger" is
			// styled.
			int startPos = countryFiltered[itemPos].toLowerCase(Locale.US).indexOf(searchTerm.toLowerCase(Locale.US));
			int endPos = startPos + searchTerm.length();
			if (startPos != -1) {
				Spannable spannable = new SpannableString(countryFiltered[itemPos]);
				// A single empty state set matches every view state, so the colour applies whether
				// the row is pressed or not.
				ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{highlightColor});
				// A null family and a size of -1 keep the text view's own font and size; only bold
				// weight and colour change.
				TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
				spannable.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tvSmartDialingCountry.setText(spannable);
			} else {
				holder.tvSmartDialingCountry.setText(countryFiltered[itemPos]);
			}
		} else {
			holder.tvSmartDialingCountry.setText(country[itemPos]);
		}

		holder.tvSmartDialingPrefix.setText(getPrefixString(itemPos));
		holder.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (recyclerClickListener != null) {
					if (!searchTerm.equals("")) {
						// Map the filtered position back to the index in the full list
						for (int i = 0; i < country.length; i++) {
							// The first full-list entry with an equal name wins, so if two
							// countries share a name the earlier index is reported.
							if (country[i].equals(countryFiltered[itemPos])) {
								recyclerClickListener.itemClicked(i);
								break;
							}
						}
					} else {
						recyclerClickListener.itemClicked(itemPos);
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Uses the prefix array for the count, so its length sets how many rows show, both
		// filtered and unfiltered.
		if (prefix != null && this.searchTerm.equals("")) {
			return prefix.length;
		} else if (prefixFiltered != null && !this.searchTerm.equals("")) {
			return prefixFiltered.length;
		} else {
			return 0;
		}
	}
}
