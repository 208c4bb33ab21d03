/*
 * Lets the user pick one code from a list of code and name pairs passed in by the launching
 * intent, narrowing the list as they type, and returns the chosen code as the activity result.
 * onCreate reads the extras, builds the screen and calls load(). loadData parses the packed list,
 * filter narrows it by the typed text, getView draws each pair, and onComplate pre-fills the
 * search box with a code to show again. Tapping a row ends the activity with that code plus the
 * echoed id and callback name.
 */
package com.talsaria.xgx.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talsaria.core.ui.activity.FilterActivity;
import com.talsaria.core.util.IsUtil;
import com.talsaria.xgx.browsermobile.R;
import com.talsaria.xgx.util.StringUtils;

import java.util.ArrayList;

/**
 * 编码搜索选择对话框
 */
public class SearchDialog extends FilterActivity<String[]> implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Result extra that carries the code of the tapped row.
	 */
	public static final String SELECTED_CARRER_CODE = "selectedCareerCode";

	/**
	 * Read from the launching intent and copied back unchanged into the result, as is
	 * CALLBACK_JS_FUNCTION, so the caller can tell which field the answer belongs to.
	 */
	public static final String CAREER_ID = "careerId";

	public static final String DISPLAY_BACK_CAREER_CODE = "displayCode";

	public static final String CALLBACK_JS_FUNCTION = "callbackJsFunction";

	/**
	 * Packed list of choices: entries are separated by ';', and the code and name inside an entry
	 * by ',', e.g. "01,Math;02,Art".
	 */
	public static final String ALL_CAREER_CODE = "allCode";

	public static final String NAME = "name";

	private String name;

	/** 回显专业代码 */
	private String displayBackCarrerCode;
	
	/** 所有可选的专业子代码 */
	private String allCarrerCode;

	/** 浏览器调用JS方法回调 */
	private String callbackJsFunction;

	private String careerId;

	private SearchEditText searchEditTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Expects the launching intent to carry extras; any missing key leaves its field null, and
		// a null name appears as "null" in the titles.
		Bundle extras = getIntent().getExtras();
		displayBackCarrerCode = extras.getString(DISPLAY_BACK_CAREER_CODE);
		allCarrerCode = extras.getString(ALL_CAREER_CODE);
		careerId = extras.getString(CAREER_ID);
		callbackJsFunction = extras.getString(CALLBACK_JS_FUNCTION);
		name = extras.getString(NAME);
		String title = "请选择" + name + "编码";

		setContentView(R.layout.search_dialog_career);

		searchEditTxt = findViewById(R.id.search_txt);
		searchEditTxt.setAdapter(this);

		setTitle(title);
		TextView searchTitle = findViewById(R.id.searchPrompt);
		searchTitle.setText(title);

		TextView codeTitle = findViewById(R.id.codeTitle);
		TextView nameTitle = findViewById(R.id.nameTitle);
		codeTitle.setText(name + "编码");
		nameTitle.setText(name + "名称");

		mListView.setOnItemClickListener(this);
		load();
	}

	@Override
	public ArrayList<String[]> filter(ArrayList<String[]> c, CharSequence prefix) {

		ArrayList<String[]> matchList = new ArrayList<>();
		if (prefix == null) {
			prefix = "";
		}

		// Only the query is lowercased, not trimmed, so leading or trailing spaces stay part of
		// the match text; a null query becomes "" first.
		String careerName = prefix.toString().toLowerCase(); // lower case to ignore case
		for (String[] strArray : c) {

			// Entries with fewer than two parts, such as "03" with no comma, are dropped rather
			// than matched.
			if (strArray == null || strArray.length < 2) {
				continue;
			}

			String code = StringUtils.trimToEmpty(strArray[0]).toLowerCase();
			String name = StringUtils.trimToEmpty(strArray[1]).toLowerCase();
			// A row matches when either its trimmed, lowercased code or its trimmed, lowercased
			// name passes IsUtil.find against the query.
			if (IsUtil.find(code, careerName) || IsUtil.find(name, careerName)) {
				matchList.add(strArray);
			}

		}
		return matchList;
	}

	@Override
	public ArrayList<String[]> loadData() {
		ArrayList<String[]> carrer = getDropListCareers();
		return carrer;
	}

	@Override
	protected void onComplate(ArrayList<String[]> mTempValues, String errorMsg) {
		super.onComplate(mTempValues, errorMsg);
		// After loading, a code to show again is put into the search box only if it matches at
		// least one entry; otherwise the box stays empty.
		if (!StringUtils.isEmpty(displayBackCarrerCode)) {

			ArrayList<String[]> matchList = filter(mObjects, displayBackCarrerCode);
			if (!matchList.isEmpty()) {
				searchEditTxt.setText(displayBackCarrerCode);
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_dialog_career_item, null);
		}
		String[] item = (String[]) getItem(position);
		TextView txtCode = convertView.findViewById(R.id.code);
		// Reads parts 0 and 1 of the entry, so every entry shown needs at least two parts.
		txtCode.setText(highlightText(item[0]));
		TextView txtName =  convertView.findViewById(R.id.name);
		txtName.setText(highlightText(item[1]));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra(SELECTED_CARRER_CODE, getItem(position)[0]);
		data.putExtra(CAREER_ID, careerId);
		data.putExtra(CALLBACK_JS_FUNCTION, callbackJsFunction);
		// The caller receives result code 1 together with the code, the id and the callback name.
		setResult(1, data);
		finish();
	}
	
	private ArrayList<String[]> getDropListCareers() {
		ArrayList<String[]> carrerList = null;
		// Example: "01,Math;02,Art" gives [["01","Math"],["02","Art"]], while ";;" splits into
		// zero parts, so the list stays null and becomes empty below.
		if (!StringUtils.isEmpty(allCarrerCode)) {
			String[] carrerArray = allCarrerCode.split(";");
			if (carrerArray != null && carrerArray.length > 0) {
				carrerList = new ArrayList<>(carrerArray.length);
				for (String carrer : carrerArray) {
					String[] dimCoade = carrer.split(",");
					carrerList.add(dimCoade);
				}
			}
		}
		// Callers always get a list, never null, even for missing or empty input.
		if (carrerList == null) {
			carrerList = new ArrayList<>(0);
		}
		return carrerList;
	}
}
