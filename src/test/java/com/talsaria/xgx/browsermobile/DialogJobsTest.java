/*
 * Robolectric tests of the pickers the page opens through the cpic bridge: plain and radio date
 * dialogs, a drop-down list, a searchable code list shown in SearchDialog, and video playback.
 * Each test starts WebActivity, calls a bridge method, then drives the dialog or started activity
 * that results. It then checks the javascript: URL the web view loaded last, since that URL is how
 * the app answers the page.
 */
package com.talsaria.xgx.browsermobile;

import static com.talsaria.xgx.browsermobile.AppTestSupport.click;
import static com.talsaria.xgx.browsermobile.AppTestSupport.cpic;
import static com.talsaria.xgx.browsermobile.AppTestSupport.lastUrl;
import static com.talsaria.xgx.browsermobile.AppTestSupport.start;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.talsaria.xgx.helper.EnvConfig;
import com.talsaria.xgx.widget.SearchDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

	static AlertDialog shownDialog() {
		// Polls rather than reading the latest dialog once, so a dialog shown by a task posted to
		// the main looper is also found. The dialog must be showing, not merely created.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void dateWidgetPutsThePickedOrClearedDateIntoTheField() {
		WebActivity activity = start("SN0001");
		// The third argument names the page element whose value the chosen date is written into,
		// as the asserted URL shows.
		cpic(activity).showDateWigdet("2020-05-06", "1", "birthday");
		AlertDialog dialog = shownDialog();
		DatePicker picker = activity.getDatewidget().getDatePicker();
		// The dialog opens at the year of the date passed in.
		assertEquals(2020, picker.getYear());
		assertTrue(cpic(activity).isShowingAlertWidget());
		// updateDate takes a zero-based month, so month 2 is March and the field receives
		// 2021-03-03.
		picker.updateDate(2021, 2, 3);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("javascript:document.getElementById('birthday').value='2021-03-03';", lastUrl(activity));

		cpic(activity).showDateWigdet("", "1", "endDate");
		// The neutral button clears the field, so the value written is an empty string.
		click(shownDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("javascript:document.getElementById('endDate').value='';", lastUrl(activity));

		// with no date given the dialog opens at the date set last
		activity.getDatewidget().setDate(2019, 7, 1);
		cpic(activity).showDateWigdet("", "1", "startDate");
		shownDialog();
		// The picker is read again from the widget. The empty date left it at the 2019 date set
		// just before.
		assertEquals(2019, activity.getDatewidget().getDatePicker().getYear());
	}

	@Test
	public void radioDateWidgetReportsLongTermOrThePickedDate() {
		WebActivity activity = start("SN0001");
		// With a fourth argument the radio variant opens. Pressing OK with its default choice
		// writes the long-term text instead of a date.
		cpic(activity).showDateWigdet("2020-05-06", "1", "validTo", "1");
		click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("javascript:document.getElementById('validTo').value='长期有效';", lastUrl(activity));

		cpic(activity).showDateWigdet("2020-05-06", "1", "validTo", "1");
		AlertDialog dialog = shownDialog();
		// rqxzButton switches the dialog to a picked date, so OK now writes the given 2020-05-06.
		dialog.findViewById(R.id.rqxzButton).performClick();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("javascript:document.getElementById('validTo').value='2020-05-06';", lastUrl(activity));

		activity.radioDatewidget.setDate(2019, 7, 1);
		// With an empty date and fourth argument "0", the radio dialog opens at the date last set
		// on radioDatewidget, kept apart from getDatewidget's.
		cpic(activity).showDateWigdet("", "1", "validFrom", "0");
		shownDialog();
		assertEquals(2019, activity.radioDatewidget.getDatePicker().getYear());
	}

	@Test
	public void dropListCallsBackWithTheChosenItem() {
		WebActivity activity = start("SN0001");
		// Items are code,label pairs separated by semicolons, and "02" is the current code. The
		// later arguments include the element id and the callback name that the answer uses.
		cpic(activity).popDropListDialog("01,身份证;02,护照;03,军官证", "02", "idType", "证件类型", "dropBack");
		AlertDialog dialog = shownDialog();
		assertEquals(3, dialog.getListView().getCount());
		// Position 2 is the third pair, so the callback gets idType, code 03 and that pair's
		// label.
		shadowOf(dialog).clickOnItem(2);
		// Drains the main looper so any load the item click posted has run before the check.
		waitFor(() -> true);
		assertEquals("javascript:dropBack('idType','03','军官证')", lastUrl(activity));
	}

	@Test
	public void codeSearchFiltersByCodeOrNameAndReturnsTheTappedCode() {
		WebActivity activity = start("SN0001");
		// No dialog is shown here: the bridge starts SearchDialog for a result. Robolectric does
		// not launch started activities, so the request is taken from the shadow and SearchDialog
		// is built from its intent.
		cpic(activity).popCareerDialog("1010000,农夫;2020000,渔夫;3030000,猎人", "", "careerDom", "careerBack", "职业");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue(cpic(activity).isShowingAlertWidget());
		ActivityController<SearchDialog> search = Robolectric.buildActivity(SearchDialog.class, request.intent).setup();
		ListView list = search.get().findViewById(android.R.id.list);
		// With empty search text, all three pairs are listed.
		assertEquals(3, list.getAdapter().getCount());
		((EditText) search.get().findViewById(R.id.search_txt)).setText("渔");
		assertEquals(1, list.getAdapter().getCount());
		((EditText) search.get().findViewById(R.id.search_txt)).setText("303");
		list.performItemClick(null, 0, 0);
		assertTrue(search.get().isFinishing());
		ShadowActivity shadowSearch = shadowOf(search.get());
		// The result is handed back by feeding SearchDialog's result code and intent to the
		// activity's result handling.
		shadowOf(activity).receiveResult(request.intent, shadowSearch.getResultCode(), shadowSearch.getResultIntent());
		assertEquals("javascript:careerBack('careerDom','3030000')", lastUrl(activity));
		// Receiving the result also clears the flag that an alert widget is open.
		assertFalse(cpic(activity).isShowingAlertWidget());
	}

	@Test
	public void codeSearchCancelSendsNothing() {
		WebActivity activity = start("SN0001");
		cpic(activity).popCareerDialog("1010000,农夫", "", "careerDom", "careerBack", "职业");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		SearchDialog search = Robolectric.buildActivity(SearchDialog.class, request.intent).setup().get();
		// Cancel finishes SearchDialog. The test then delivers RESULT_CANCELED with no data to the
		// activity.
		search.findViewById(R.id.cancel).performClick();
		assertTrue(search.isFinishing());
		String before = lastUrl(activity);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// No new URL is loaded on cancel, yet the open-widget flag is still cleared.
		assertEquals(before, lastUrl(activity));
		assertFalse(cpic(activity).isShowingAlertWidget());
	}

	@Test
	public void playOpensTheVideoInTheSystemPlayer() {
		WebActivity activity = start("SN0001");
		cpic(activity).play("baofeng.mp4");
		waitFor(() -> true);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertEquals(new File(EnvConfig.SDCARD_VIDEO_PATH, "baofeng.mp4").getPath(), video.getData().getPath());
	}
}
