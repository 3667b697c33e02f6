/*
 * Runs the whole app against a local BusServer. The launcher intent must open AllLineActivity, and
 * a search for "1" must list four lines. A second launch must show the same saved lines, lead from
 * a line to its stations and from a station to its buses. The activity's background threads are
 * waited on by polling in shown.
 */
package com.synotra.xingtai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BusServer;

// 也是README里的启动方式：启动器打开AllLineActivity，查询、点线路、点站点
@RunWith(RobolectricTestRunner.class)
public class AllLineActivityTest {

	@Test
	public void searchLinesStationsBuses() throws Exception {
		// Port 0 lets the system choose a free port. server is static and read in every request,
		// so it must be set before the activity starts.
		AllLineActivity.server = "http://localhost:" + BusServer.start(0).getAddress().getPort() + "/";
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.synotra.xingtai");
		assertEquals(AllLineActivity.class.getName(), launcher.getComponent().getClassName());
		// The children follow onCreate's order: 0 is the EditText, 1 the button and 2 the
		// ListView.
		ViewGroup layout = start(launcher);
		((EditText) layout.getChildAt(0)).setText("1");
		layout.getChildAt(1).performClick();
		assertEquals(Arrays.asList("1路", "11路", "12路", "21路"), shown((ListView) layout.getChildAt(2), 4));

		// 再次启动时列出保存的线路，点线路看站点，点站点看车辆
		ListView list = (ListView) start(launcher).getChildAt(2);
		// The second activity reads the same database, so these rows come from the first search
		// and not from the network.
		assertEquals(Arrays.asList("1路", "11路", "12路", "21路"), shown(list, 4));
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("火车站", "市政府", "人民公园", "邢台学院", "开发区", "开发区", "邢台学院", "人民公园", "市政府", "火车站"), shown(list, 10));
		// Position 2 is the third up station, 人民公园. Its expected buses are a next-bus row at 0,
		// one bus already there and one bus two stations back.
		list.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("下班车 0", "第1辆 0", "第2辆 2"), shown(list, 3));
	}

	private ViewGroup start(Intent launcher) {
		AllLineActivity activity = Robolectric.buildActivity(AllLineActivity.class, launcher).setup().get();
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	// 等后台线程把size项列出来，返回列表文字
	private List<Object> shown(ListView list, int size) throws InterruptedException {
		// This polls up to 100 rounds of 50 ms, idling the main looper so that posted list swaps
		// run. If size is never reached, it returns what is shown and the assertion reports the
		// difference.
		for (int i = 0; i < 100 && list.getCount() != size; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<Object> texts = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			texts.add(list.getItemAtPosition(i));
		}
		System.out.println(texts);
		return texts;
	}
}
