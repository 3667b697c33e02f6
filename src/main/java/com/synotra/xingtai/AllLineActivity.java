/*
 * Builds a screen of a text box, a button and a list, and drives that one list through three
 * levels: saved bus lines, then the stations of a clicked line, then the buses heading to a
 * clicked station. Each network step runs on a new thread. That thread fetches a page through
 * open, parses it with Utils and passes the rows and their labels to show. Rows from a search are
 * also stored through the DAO, so they are listed again on the next launch.
 */
package com.synotra.xingtai;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.synotra.xingtai.db.DAO;
import com.synotra.xingtai.db.DAOImpl;
import com.synotra.xingtai.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 线路查询：输入线路名查询，点线路看站点，点站点看车辆
 */
public class AllLineActivity extends Activity {

	// 网站首页给出的cookie，之后每个请求都带上
	public static String tempcookie = "";
	// 公交查询网站地址
	public static String server = "http://localhost:8080/";

	private ArrayAdapter<String> adapter;
	// 列表中每项对应的线路、站点或车辆
	private List<?> items = new ArrayList<Object>();
	private DAO<Line> dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText lineName = new EditText(this);
		Button search = new Button(this);
		search.setText("查询");
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		layout.addView(lineName);
		layout.addView(search);
		layout.addView(list);
		setContentView(layout);

		dao = new DAOImpl<Line>(this, Line.class);
		// The table is created only on the first launch. Later launches find it and list the rows
		// kept from the last search.
		if (!dao.tabbleIsExist("line")) {
			dao.createTable("line");
		}
		// On the UI thread, runOnUiThread runs the swap at once, so saved lines are listed before
		// onCreate returns.
		showLines(dao.findAll());

		search.setOnClickListener(v -> search(lineName.getText().toString()));
		list.setOnItemClickListener((parent, view, position, id) -> {
			// Line rows open stations, and station maps carry gps_station_id. Bus maps hold name,
			// sno and remainStaion instead, so clicking a bus row does nothing.
			Object item = items.get(position);
			if (item instanceof Line) {
				stations((Line) item);
			} else if (((Map<?, ?>) item).containsKey("gps_station_id")) {
				buses((Map<?, ?>) item);
			}
		});
	}

	// 查询线路，查到的线路替换保存的线路
	private void search(final String name) {
		new Thread(() -> {
			try {
				// The typed name is passed along because a page with a single match names no line;
				// as UtilsTest shows, linename is then the query itself.
				List<Map<String, String>> found = Utils.getXpathBus(open("gpsSearchLine.action?line_name=" + URLEncoder.encode(name, "UTF-8")), name);
				// Old rows go only after the page was fetched and parsed, so a failed request
				// leaves the saved lines in place. A successful search replaces them entirely.
				dao.exeC("DELETE FROM line");
				for (Map<String, String> mp : found) {
					Line line = new Line();
					line.linename = mp.get("linename");
					line.lineId = mp.get("lineId");
					line.lineAES = mp.get("lineAES");
					dao.insert(line);
				}
				// Reading the rows back gives them their new _id values and keeps the list equal
				// to the table.
				showLines(dao.findAll());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	// 线路的上行站点，再下行站点
	private void stations(final Line line) {
		new Thread(() -> {
			try {
				// lineAES is sent as gps_line_name and the direction is fixed at 1. The page still
				// yields both an up and a down list.
				Map<String, List<Map<String, String>>> back = Utils.getXpathStation(open("gpsSearchStation.action?gps_line_id=" + line.lineId + "&gps_line_name=" + line.lineAES + "&line_direct=1"));
				List<Map<String, String>> all = back.get("up");
				// Down stations are appended after up ones, so click positions run through the up
				// stations first. In the test, ten rows are five up stations and then the same
				// five reversed.
				all.addAll(back.get("down"));
				List<String> texts = new ArrayList<String>();
				for (Map<String, String> station : all) {
					texts.add(station.get("stationName"));
				}
				show(all, texts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	// 开往该站的车辆及距本站站数
	private void buses(final Map<?, ?> station) {
		new Thread(() -> {
			try {
				// Station id and name are sent as parsed, without re-encoding. The name arrives
				// already URL-encoded from the link, as UtilsTest shows with "%E7".
				List<Map<String, Object>> buses = Utils.getXpathBus(open("gpsSearchBus.action?station_id=" + station.get("gps_station_id") + "&str_station_name=" + station.get("gps_station_name")));
				List<String> texts = new ArrayList<String>();
				for (Map<String, Object> bus : buses) {
					// The label is the name plus the stations still to go, for example "第2辆 2".
					// remainStaion is "-1" when the line has no bus.
					texts.add(bus.get("name") + " " + bus.get("remainStaion"));
				}
				show(buses, texts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	// 先从首页取cookie，再带着它请求页面
	private InputStream open(String path) throws IOException {
		// Every query first fetches the root page and passes it to getXpathBusCookie, so each one
		// costs two requests.
		Utils.getXpathBusCookie(connect(""));
		return connect(path);
	}

	private InputStream connect(String path) throws IOException {
		URLConnection connection = new URL(server + path).openConnection();
		// tempcookie is read at call time, so the second request in open sends whatever the
		// root-page step left there.
		connection.setRequestProperty("Cookie", tempcookie);
		return connection.getInputStream();
	}

	private void showLines(List<Line> lines) {
		List<String> texts = new ArrayList<String>();
		for (Line line : lines) {
			texts.add(line.linename);
		}
		show(lines, texts);
	}

	// 在UI线程换上新的列表
	private void show(final List<?> data, final List<String> texts) {
		runOnUiThread(() -> {
			// items and the adapter change together on the UI thread, so a click position always
			// indexes the row being shown.
			items = data;
			adapter.clear();
			adapter.addAll(texts);
		});
	}
}
