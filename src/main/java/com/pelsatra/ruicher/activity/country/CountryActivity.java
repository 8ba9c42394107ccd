/*
 * Builds a search field over a list in code. It reads each "name,code" line of the asset into
 * allList, sorts that list by name with PinyinComparator, then derives a pinyin token per country,
 * index for index. Typing rebuilds showList through filter, and the adapter draws showList with a
 * letter header at the start of each group. Tapping a row stores that row's simpleCountryNumber in
 * ChooseCache and closes the page.
 */
package com.pelsatra.ruicher.activity.country;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelix.core.activity.BaseActivity;
import com.pelsatra.ruicher.cache.ChooseCache;
import com.pelsatra.ruicher.view.sortlistview.CharacterParser;
import com.pelsatra.ruicher.view.sortlistview.ClearEditText;
import com.pelsatra.ruicher.view.sortlistview.PinyinComparator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a country calling code from assets/country/countries.txt ("name,code" a line), sorted and
 * searchable by pinyin. The choice goes to ChooseCache, which the calling page reads on refresh.
 */
public class CountryActivity extends BaseActivity {

	private List<CountryModel> allList = new ArrayList<CountryModel>();
	/**
	 * Same order as allList; filter reads both lists at the same index.
	 */
	private List<CountrySortToken> allTokens = new ArrayList<CountrySortToken>();
	/**
	 * What the list shows; click positions index into it.
	 */
	private List<CountryModel> showList = new ArrayList<CountryModel>();
	private CountryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ClearEditText searchEdit = new ClearEditText(this, null);
		searchEdit.setHint("搜索");
		searchEdit.setSingleLine(true);
		root.addView(searchEdit);
		ListView listView = new ListView(this);
		// Height 0 with weight 1 lets the list fill the space under the search field.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		loadCountries();
		showList.addAll(allList);
		adapter = new CountryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChooseCache.setNation(showList.get(position).simpleCountryNumber);
				finish();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed and lowercased to compare with the lowercase pinyin, so " ZG " becomes
				// "zg".
				filter(s.toString().trim().toLowerCase());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void loadCountries() {
		final PinyinComparator comparator = new PinyinComparator();
		CharacterParser parser = CharacterParser.getInstance();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("country/countries.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// For "name,code", parts[0] is the name; lines with fewer than two parts are
				// skipped and extra parts are ignored.
				String[] parts = line.split(",");
				if (parts.length < 2) {
					continue;
				}
				String spell = parser.getSelling(parts[0]);
				// The group letter is the first letter of the name's pinyin, uppercased. An
				// IOException keeps the rows read so far.
				allList.add(new CountryModel(parts[0], parts[1], spell.substring(0, 1).toUpperCase()));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Collections.sort(allList, new Comparator<CountryModel>() {
			@Override
			public int compare(CountryModel a, CountryModel b) {
				return comparator.compare(a.countryName, b.countryName);
			}
		});
		// Tokens are built after sorting, so allTokens.get(i) belongs to allList.get(i).
		for (CountryModel model : allList) {
			CountrySortToken token = new CountrySortToken();
			token.chName = model.countryName;
			for (int i = 0; i < model.countryName.length(); i++) {
				// Pinyin is taken per character: syllables "zhong" and "guo" give wholeSpell
				// "zhongguo" and simpleSpell "zg".
				String spell = parser.getSelling(model.countryName.substring(i, i + 1)).toLowerCase();
				token.wholeSpell += spell;
				// A character with empty pinyin adds nothing to the initials.
				if (spell.length() > 0) {
					token.simpleSpell += spell.charAt(0);
				}
			}
			allTokens.add(token);
		}
	}

	/** Matches the name, the code, the whole pinyin or the pinyin initials. */
	private void filter(String key) {
		showList.clear();
		for (int i = 0; i < allList.size(); i++) {
			CountryModel model = allList.get(i);
			CountrySortToken token = allTokens.get(i);
			// An empty key shows every country. Name, code and whole pinyin match anywhere, but
			// initials only from the start, so "zg" matches the initials "zg" while "g" matches
			// only through wholeSpell.
			if (key.length() == 0 || token.chName.contains(key) || model.simpleCountryNumber.contains(key)
					|| token.wholeSpell.contains(key) || token.simpleSpell.startsWith(key)) {
				showList.add(model);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class CountryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when there is one.
			TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(CountryActivity.this);
			text.setPadding(24, 24, 24, 24);
			text.setTextSize(16);
			CountryModel model = showList.get(position);
			// The letter heads each group of the sorted list.
			boolean first = position == 0 || !showList.get(position - 1).countrySortKey.equals(model.countrySortKey);
			// Shows the key letter and a newline only on a group's first row, then the name, two
			// spaces, "+" and countryNumber; headers follow the filtered list.
			text.setText((first ? model.countrySortKey + "\n" : "") + model.countryName + "  +" + model.countryNumber);
			return text;
		}
	}
}
