package com.talsaria.xgx.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsaria.xgx.browsermobile.R;
import com.talsaria.xgx.entity.LabelValueBean;

import java.util.ArrayList;

/**
 * 下拉框组件
 */
public final class SpinnerWidget extends Spinner {

	/** 浏览器调用JS方法回调 */
	private String callbackJsFunction;

	private String selectId;
	
	/**
	 * Position i in the spinner is read as dropListItems.get(i), so this list must be in the same
	 * order as the adapter's items.
	 */
	private ArrayList<LabelValueBean> dropListItems;

	private Handler handler;

	public SpinnerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The XML constructors leave handler null, so selections then post no message.
	 */
	public SpinnerWidget(Context context, Handler handler, String selectId, String callbackJsFunction) {
		super(context);
		this.handler = handler;
		this.selectId = selectId;
		this.callbackJsFunction = callbackJsFunction;
		init();
	}

	public SpinnerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.spinner_bg);
	}

	/**
	 * Called with the chosen position when the spinner shows its choices as a dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reads from which rather than the current selection, because super.onClick, which updates
		// the selection, runs only after the message is sent.
		String selectedValue = getValue(which);
		if (handler != null) {
			Message msg = handler.obtainMessage();
			// Receivers must match on 8 and on the bundle keys below.
			msg.what = 8;
			Bundle paramValue = new Bundle();
			paramValue.putString("selectedDropValue", selectedValue);
			paramValue.putString("selectedDropName", getLabel(which));
			paramValue.putString("callBackJsFun", callbackJsFunction);
			paramValue.putString("selectedDropId", selectId);
			msg.setData(paramValue);
			handler.sendMessage(msg);
		}

		super.onClick(dialog, which);
	}

	/**
	 * <p>
	 * Styles the text view of the given spinner view.
	 * 
	 * @param view must be the <code>Spinner</code>s view
	 */
	public void styleSpinner(View view) {

		if (view == null) {
			return;
		}

		// styles the spinner like the visible field
		TextView tv = view.findViewById(android.R.id.text1);

		if (null == tv) {
			return;
		}

		tv.setTextColor(getResources().getColor(R.color.black));

		// The size is in sp, the default unit of setTextSize(float).
		tv.setTextSize(24);

		tv.setPadding(0, 0, 0, 0);
	}

	/**
	 * <p>
	 * Changes the selection listener for the spinner control.
	 * 
	 * @param itemSelectedListener
	 */
	public void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
		// A null argument is ignored, so this method cannot clear an existing listener.
		if (itemSelectedListener != null) {
			setOnItemSelectedListener(itemSelectedListener);
		}
	}

	/**
	 * <p>
	 * Selects the dropdown item whose value equals the given value, with animation.
	 * 
	 * @param displayBackItemValue the value that should be the saved selection.
	 */
	public void setItemSelected(String displayBackItemValue) {
		setItemSelected(displayBackItemValue, true);
	}

	/**
	 * <p>
	 * Selects the dropdown item whose value equals the given value. If there is no match, nothing is selected.
	 * 
	 * @param displayBackItemValue the dropdown value
	 * @param animate whether to animate the selection change when a match is found
	 */
	public void setItemSelected(String displayBackItemValue, boolean animate) {
		if (dropListItems == null || dropListItems.isEmpty()) {
			return;
		}

		if (displayBackItemValue != null) {

			int index = -1;
			// The first item with an equal value wins when values repeat.
			for (int i = 0; i < dropListItems.size(); i++) {
				LabelValueBean dropItem = dropListItems.get(i);
				if (dropItem == null || !(displayBackItemValue.equals(dropItem.value))) {
					continue;
				}
				index = i;
				break;
			}

			// got a match?
			if (index != -1) {
				setSelection(index, animate);
			} else {
				setSelection(index);
			}

		} else {
			setSelection(-1); // set nothing selected

		}

	}

	/**
	 * 根据当前选中项，获取对应的值
	 * 
	 * @return 选中项的值
	 */
	public String getValue() {
		// Returns an empty string, never null, when there are no items or nothing is selected. A
		// null bean value is still returned as null.
		String value = "";
		if (dropListItems == null || dropListItems.isEmpty()) {
			return value;
		}
		int itemPosition = this.getSelectedItemPosition();
		if (itemPosition > -1) {
			LabelValueBean dropItem = dropListItems.get(itemPosition);
			if (dropItem != null) {
				value = dropItem.value;
			}
		}
		return value;
	}

	/**
	 * 根据位置，获取对应的值
	 * 
	 * @return 该位置项的值
	 */
	public String getValue(int index) {
		String value = "";
		// A negative index gives an empty string.
		if (index > -1) {
			LabelValueBean dropItem = dropListItems.get(index);
			if (dropItem != null) {
				value = dropItem.value;
			}
		}
		return value;
	}

	/**
	 * 根据位置，获取对应的标签
	 * 
	 * @return 该位置项的标签
	 */
	public String getLabel(int index) {
		String value = "";
		if (index > -1) {
			LabelValueBean dropItem = dropListItems.get(index);
			if (dropItem != null) {
				value = dropItem.label;
			}
		}
		return value;
	}

	/**
	 * 根据当前选中项，获取对应的标签
	 * 
	 * @return 选中项的标签
	 */
	public String getLabel() {
		String label = "";
		LabelValueBean selectedItem = getSelectedItem();
		if (selectedItem != null) {
			label = selectedItem.label;
		}
		return label;
	}

	public String getRelateValue() {
		String extValue = "";
		LabelValueBean selectedItem = getSelectedItem();
		if (selectedItem != null) {
			// Returns relateValue as stored, which may be null.
			extValue = selectedItem.relateValue;
		}
		return extValue;
	}

	/**
	 * 获取选中项
	 * 
	 * @return 选中项
	 */
	@Override
	public LabelValueBean getSelectedItem() {
		// Overrides the adapter-based result so callers get the LabelValueBean at the selected
		// position.
		LabelValueBean selectedItem = null;
		int itemPosition = this.getSelectedItemPosition();
		if (itemPosition > -1) {
			selectedItem = dropListItems.get(itemPosition);
		}
		return selectedItem;
	}

	public ArrayList<LabelValueBean> getDate() {
		return dropListItems;
	}
	
	/**
	 * 从DropItem列表中抽取标签列表
	 * 
	 * @param dropItemList
	 * @return 下拉框标题
	 */
	public ArrayList<String> extractDropListLabels(ArrayList<LabelValueBean> dropItemList) {

		// Null items are skipped, so the returned labels can be fewer than the input and their
		// positions then no longer line up with dropListItems.
		if (dropItemList == null || dropItemList.isEmpty()) {
			return new ArrayList<>(0);
		}

		ArrayList<String> labelList = new ArrayList<>(dropItemList.size());

		for (LabelValueBean dropItem : dropItemList) {
			if (dropItem != null) {
				labelList.add(dropItem.label);
			}
		}

		return labelList;
	}

	public ArrayList<LabelValueBean> getDropListItems() {
		return dropListItems;
	}

	public void setDropListItems(ArrayList<LabelValueBean> dropListItems) {
		this.dropListItems = dropListItems;
	}

	public String getCallbackJsFunction() {
		return callbackJsFunction;
	}

	public void setCallbackJsFunction(String callbackJsFunction) {
		this.callbackJsFunction = callbackJsFunction;
	}

	public String getSelectId() {
		return selectId;
	}

	public void setSelectId(String selectId) {
		this.selectId = selectId;
	}
	
	/**
	 * Returns the handler given to this widget, not the view's own UI handler. It is null when
	 * none was set.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
