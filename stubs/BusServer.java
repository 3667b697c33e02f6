/*
 * Serves pages built from stubs/lines.txt. The root page sets a random Key cookie, and every other
 * path answers 403 unless exactly that cookie is sent. Line, station and bus pages are generated
 * from the file, with station ids of the form line_direction_index and bus distances counted from
 * the listed positions.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 公交查询网站的替身（stand-in for the bus-query site, which can't be had here）：
 * 按stubs/lines.txt和请求生成各页面。单独运行：java stubs/BusServer.java [port]
 */
public class BusServer {

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	// lines.txt每行：线路名|上行站点|上行有车的站序|下行有车的站序
	public static HttpServer start(int port) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		for (String row : Files.readAllLines(Paths.get("stubs/lines.txt"), UTF_8)) {
			lines.add(row.split("\\|", -1));
		}
		String key = "Key=" + UUID.randomUUID();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
			}
			int code = 200;
			String body = "";
			if (path.equals("/")) {
				body = "<script>document.cookie=\"" + key + "\";</script>";
			} else if (!key.equals(exchange.getRequestHeaders().getFirst("Cookie"))) {
				code = 403;
			} else if (path.equals("/gpsSearchLine.action")) {
				body = lines(lines, query.get("line_name"));
			} else if (path.equals("/gpsSearchStation.action")) {
				body = stations(lines, query.get("gps_line_id"));
			} else if (path.equals("/gpsSearchBus.action")) {
				body = buses(lines, query.get("station_id").split("_"));
			}
			byte[] page = ("<html><body><div id=\"main\">" + body + "</div></body></html>").getBytes(UTF_8);
			exchange.sendResponseHeaders(code, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return server;
	}

	// 名称含查询词的线路；只有一条时给它的上行、下行两个站点链接
	private static String lines(List<String[]> lines, String name) {
		List<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i)[0].contains(name)) {
				found.add(i);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i : found) {
			String ids = "?gps_line_id=" + i + "&gps_line_name=" + Integer.toHexString(lines.get(i)[0].hashCode());
			if (found.size() == 1) {
				return "<a href=\"gpsSearchStation.action" + ids + "&line_direct=1\">上行</a><a href=\"gpsSearchStation.action" + ids + "&line_direct=2\">下行</a>";
			}
			sb.append("<a href=\"gpsSearchLine.action" + ids + "\">" + lines.get(i)[0] + "</a>");
		}
		return sb.toString();
	}

	// 站点编号：线路序号_方向(1上行,2下行)_站序；下行是上行倒过来
	private static String stations(List<String[]> lines, String line) {
		List<String> run = new ArrayList<String>(Arrays.asList(lines.get(Integer.parseInt(line))[1].split(",")));
		StringBuilder sb = new StringBuilder("上行<br/>");
		for (int direct = 1; direct <= 2; direct++) {
			for (int i = 0; i < run.size(); i++) {
				sb.append("<a href=\"gpsSearchBus.action?station_id=" + line + "_" + direct + "_" + i + "&str_station_name=" + URLEncoder.encode(run.get(i), UTF_8) + "\">" + run.get(i) + "</a>");
			}
			if (direct == 1) {
				sb.append("<br/>下行");
				Collections.reverse(run);
			}
		}
		return sb.toString();
	}

	// 本站及之前各站上的车辆，按距本站的站数由近到远
	private static String buses(List<String[]> lines, String[] station) {
		int at = Integer.parseInt(station[2]);
		List<Integer> gaps = new ArrayList<Integer>();
		for (String bus : lines.get(Integer.parseInt(station[0]))[Integer.parseInt(station[1]) + 1].split(",")) {
			if (!bus.isEmpty() && Integer.parseInt(bus) <= at) {
				gaps.add(at - Integer.parseInt(bus));
			}
		}
		if (gaps.isEmpty()) {
			return "<div>线路上没有车辆</div>";
		}
		Collections.sort(gaps);
		StringBuilder sb = new StringBuilder(gaps.get(0) == 0 ? "<div>下一班车距本站，已到站</div>" : "<div>下一班车距本站" + gaps.get(0) + "站</div>");
		for (int k = 0; k < gaps.size(); k++) {
			sb.append(gaps.get(k) == 0 ? "<div>第" + (k + 1) + "辆已到达站</div>" : "<div>第" + (k + 1) + "辆距本站" + gaps.get(k) + "站</div>");
		}
		return sb.toString();
	}
}
