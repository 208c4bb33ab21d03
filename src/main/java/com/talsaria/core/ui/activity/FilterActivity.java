/*
 * Base activity for a list that narrows as the user types. load fetches every item through
 * loadData, onComplate stores them, and doFilter runs the subclass filter with the current prefix
 * and keeps the result as the rows shown. The inner adapter only forwards count, items and row
 * views to those rows, so every change of data or prefix must go through doFilter, which also
 * makes the list redraw.
 */
package com.talsaria.core.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 带过滤功能的列表界面，列表(android:id/list)的每一行由界面的getItem/getView给出。
 * 子类实现loadData加载全部数据、filter挑选显示的数据、getView画出每一行。
 */
public abstract class FilterActivity<T> extends Activity {

	protected ListView mListView;
	/** 加载的全部数据 */
	protected ArrayList<T> mObjects = new ArrayList<T>();
	/** 过滤后显示的数据 */
	private ArrayList<T> mShown = new ArrayList<T>();
	protected LayoutInflater mInflater;
	/** 当前输入的过滤文字 */
	private String mPrefix = "";
	private final BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return mShown.size();
		}

		public T getItem(int position) {
			return FilterActivity.this.getItem(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return FilterActivity.this.getView(position, convertView, parent);
		}
	};

	public abstract ArrayList<T> loadData();

	public abstract ArrayList<T> filter(ArrayList<T> c, CharSequence prefix);

	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Subclasses must call this with a layout holding a ListView with id android.R.id.list; it
	 * attaches the adapter to that list and sets mInflater.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mInflater = getLayoutInflater();
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 加载数据，完成后交给onComplate
	 */
	public void load() {
		ArrayList<T> data;
		String errorMsg = null;
		// loadData runs on the calling thread; if it throws, the list becomes empty and the
		// exception message is passed on.
		try {
			data = loadData();
		} catch (Exception e) {
			data = new ArrayList<T>(0);
			errorMsg = e.getMessage();
		}
		onComplate(data, errorMsg);
	}

	protected void onComplate(ArrayList<T> mTempValues, String errorMsg) {
		mObjects = mTempValues;
		// Reapplies the last prefix so that new data shows up already filtered.
		doFilter(mPrefix);
	}

	/**
	 * 按输入文字过滤并刷新列表
	 */
	public void doFilter(CharSequence prefix) {
		mPrefix = prefix == null ? "" : prefix.toString();
		mShown = filter(mObjects, mPrefix);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 将单元格中与输入文字相同的部分标红
	 */
	public CharSequence highlightText(String text) {
		SpannableString span = new SpannableString(text);
		if (mPrefix.length() > 0) {
			// Matching ignores case and marks only the first hit: for text Beijing and prefix JIN,
			// start is 3 and characters 3 to 5 turn red.
			int start = text.toLowerCase().indexOf(mPrefix.toLowerCase());
			if (start != -1) {
				span.setSpan(new ForegroundColorSpan(Color.RED), start, start + mPrefix.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	public T getItem(int position) {
		return mShown.get(position);
	}
}
