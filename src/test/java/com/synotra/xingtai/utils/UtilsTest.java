/*
 * Checks the Utils parsers on small pages built by page, which wraps markup in the same div
 * id=main that BusServer serves. It also checks the stream and date helpers.
 */
package com.synotra.xingtai.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 几条线路、车辆在途和到站在AllLineActivityTest里经替身网站测过
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private static InputStream page(String main) {
		return new ByteArrayInputStream(("<html><body><div id=\"main\">" + main + "</div></body></html>").getBytes());
	}

	@Test
	public void oneLineIsNamedByQueryAndNoLinkGivesNone() {
		// A single match gives only up and down links, so linename is taken from the query "12路".
		// lineId and lineAES come from gps_line_id and gps_line_name.
		List<Map<String, String>> one = Utils.getXpathBus(page("<a href=\"gpsSearchStation.action?gps_line_id=7&gps_line_name=ab&line_direct=1\">上行</a><a href=\"gpsSearchStation.action?gps_line_id=7&gps_line_name=ab&line_direct=2\">下行</a>"), "12路");
		assertEquals(List.of(Map.of("linename", "12路", "lineId", "7", "lineAES", "ab")), one);
		assertEquals(0, Utils.getXpathBus(page(""), "3").size());
	}

	@Test
	public void stationsSplitAtSecondBr() {
		// Markup before the second br is the up list and markup after it is the down list. The
		// station name is kept URL-encoded as "%E7".
		Map<String, List<Map<String, String>>> back = Utils.getXpathStation(page("上行<br/><a href=\"?station_id=s1&str_station_name=%E7\">甲</a><br/>下行<a href=\"?station_id=s2&str_station_name=x\">乙</a>"));
		assertEquals(List.of(Map.of("gps_station_id", "s1", "gps_station_name", "%E7", "stationName", "甲")), back.get("up"));
		assertEquals(List.of(Map.of("gps_station_id", "s2", "gps_station_name", "x", "stationName", "乙")), back.get("down"));
	}

	@Test
	public void noBusIsMinusOneAndNextBusCountsStations() {
		// The no-bus text becomes one row with remainStaion "-1" and sno as the Integer 1. The
		// next-bus text with 2 becomes name 下班车 and remainStaion "2".
		assertEquals(List.of(Map.of("name", "线路上没有车辆", "sno", 1, "remainStaion", "-1")), Utils.getXpathBus(page("<div>线路上没有车辆</div>")));
		assertEquals(List.of(Map.of("name", "下班车", "sno", 1, "remainStaion", "2")), Utils.getXpathBus(page("<div>下一班车距本站2站</div>")));
	}

	@Test
	public void streamsAndDates() {
		// convertStreamToString drops line breaks, and convertStreamToStringNoz drops \r\n pairs
		// as well.
		assertEquals("ab", Utils.convertStreamToString(new ByteArrayInputStream("a\nb\n".getBytes())));
		assertEquals("ab", Utils.convertStreamToStringNoz(new ByteArrayInputStream("a\r\nb".getBytes())));
		// The deprecated Date constructor counts years from 1900 and months from 0. A null date
		// gives an empty string.
		assertEquals("2026-12-16", Utils.dateToString(new Date(126, 11, 16), "yyyy-MM-dd"));
		assertEquals("", Utils.dateToString(null, "yyyy-MM-dd"));
	}
}
