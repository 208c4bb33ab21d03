/*
 * EditText that, once bound to a FilterActivity by setAdapter, filters that list after every edit
 * using the trimmed text.
 */
package com.talsaria.xgx.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talsaria.core.ui.activity.FilterActivity;

/**
 * 搜索输入框：输入的文字即时过滤所绑定的列表
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call adds another watcher, so binding twice runs doFilter twice per edit.
	 */
	public void setAdapter(final FilterActivity<?> adapter) {
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				adapter.doFilter(s.toString().trim());
			}
		});
	}
}
