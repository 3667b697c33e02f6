/*
 * Static helpers that turn bus line, station and vehicle pages into lists and maps. Each parser
 * cleans the stream as UTF-8 with HtmlCleaner, selects nodes by XPath, and cuts values out of node
 * text or href attributes at fixed text markers. Every parser catches all exceptions, prints them
 * and returns what it gathered before the failure, so callers get partial or empty results rather
 * than errors. Other helpers read a stream into one string, store a cookie token in
 * AllLineActivity.tempcookie, and format dates.
 */
package com.synotra.xingtai.utils;

import android.util.Log;

import com.synotra.xingtai.AllLineActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class Utils {

	/**
	 * 解析车辆实时位置页面
	 * @param inStream 网页内容的输入流
	 * @return 车辆信息列表（name、sno、remainStaion）
	 */
	public static List<Map<String, Object>> getXpathBus(InputStream inStream) {
		HtmlCleaner cleaner = new HtmlCleaner();
		// 1-based sequence number stored under "sno"; it advances only when an entry is added, so
		// numbers stay consecutive.
		int no=1;
		List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
		try {
			 TagNode node = cleaner.clean(inStream,"utf-8");
			

			System.out.print(node);
			// Each direct div child of the main div is treated as one status block.
			Object[] array = node.evaluateXPath("//div[@id='main']/div");
			for (Object obj : array) {
				TagNode tagNode = (TagNode) obj;
				String text = tagNode.getText().toString().trim();
				// A block containing "线路上没" becomes a placeholder row whose remainStaion is "-1".
				if(text.contains("线路上没")){
					Map<String, Object>  map = new HashMap<String, Object> ();
				    map.put("name", text);
				    map.put("sno", no);
				    map.put("remainStaion", "-1");
				    data.add(map);
				    no=no+1;
				}else{
					// If "距本站" is followed by a comma the bus is at this station ("0"); otherwise
					// the count is the text between that marker's end and the last "站", so
					// "下一班车距本站3站" gives "3".
					if(text.contains("下一班车")){
						Map<String, Object>  map = new HashMap<String, Object> ();
						if(text.contains("距本站，")){
							map.put("name", "下班车");
							map.put("sno", no);
							map.put("remainStaion", "0");
							data.add(map);
						}else{
							map.put("name", "下班车");
							map.put("sno", no);
							map.put("remainStaion", text.substring( text.indexOf("距本站")+3, text.lastIndexOf("站")));
							data.add(map);
						}
						no=no+1;
					}
					// This check is independent of the one above, so a block holding both markers
					// adds two entries; the name is the block's first three characters.
					if(text.contains("第")){
						Map<String, Object> map = new HashMap<String, Object>();
					    String name=text.substring(0, 3);
					    if(text.contains("已到达站")){
					    	map.put("remainStation", "0");
							map.put("name", name);
							map.put("sno", no);
							map.put("remainStaion", "0");
							data.add(map);
					    }else{
							map.put("name", name);
							map.put("sno", no);
							map.put("remainStaion", text.substring(text.indexOf("距本站")+3, text.lastIndexOf("站")));
							data.add(map);
					    }
					    no=no+1;
					}					
				}
			}

			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;

	}
	
	/**
	    * 功能描述：inputStream转化为String
	    * @param is　是一个InputStream输入流
	    * @return 用String类型返回
	    */
	   public static String convertStreamToString(InputStream is) { 
	      //将输入流转化为BufferReader
	      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	      //StringBuilder是一个字符可变的String字符串
	      StringBuilder sb = new StringBuilder();
	      // readLine drops line terminators, so lines are joined with no separator; the reader
	      // decodes with the platform default charset.
	      String line = null;
	      try {
	         //当有输入流的字符可以读取，则追加到sb中
	         while ((line = reader.readLine()) != null) {
	            sb.append(line);
	         }
	      } catch (IOException e) {
	          e.printStackTrace();
	      } finally {
	         // The stream is closed even after a read error, so callers cannot reuse it
	         // afterwards.
	         try {
	            is.close();
	         } catch (IOException e) {
	              e.printStackTrace();
	         }
	      }
	       //调用toString()方法返回String类型
	      System.out.println(sb.toString());
	       return sb.toString(); 
	    }
	   
	/**
	 * 从页面第一个script中取出cookie，存入AllLineActivity.tempcookie
	 */
	public static void getXpathBusCookie(InputStream inStream) {
		HtmlCleaner cleaner = new HtmlCleaner();
		try {
             TagNode node = cleaner.clean(inStream,"utf-8");
             // Only the first script element on the page is searched for the token.
             Object[] arr = node.evaluateXPath("//script");
             if(arr.length>0){
            	 TagNode script = (TagNode) arr[0];
            	 
            	 String scriptText = script.getText().toString();
            	 
            	 // The token runs from "Key" up to, but not including, the first "\";" and so
            	 // starts with "Key"; if a marker is missing, substring throws, the catch swallows
            	 // it and tempcookie keeps its previous value.
            	 AllLineActivity.tempcookie= scriptText.substring(scriptText.indexOf("Key"), scriptText.indexOf("\";"));
              }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		  
	

		/**
		 * 解析线路查询结果页面
		 * @param inStream 网页内容的输入流
		 * @param lineName 只有一条线路时使用的线路名
		 * @return 线路列表（linename、lineId、lineAES）
		 */
		public static List<Map<String, String>> getXpathBus(InputStream inStream,String lineName) {
			HtmlCleaner cleaner = new HtmlCleaner();
			List<Map<String, String>> data = new ArrayList<Map<String,String>>();
			try {
				 TagNode node = cleaner.clean(inStream,"utf-8");
				 Object[] array = node.evaluateXPath("//div[@id='main']/a");
				 // An empty match list throws here, and the catch then returns an empty list.
				 TagNode firstLink = (TagNode) array[0];
				 String atr1 = firstLink.getAttributeByName("href");
				 // Exactly two links, the first a station search, means a single line. It is named
				 // by lineName, not by the link text.
				 if(array.length==2&&atr1.contains("gpsSearchStation.action")){
					   // "gps_line_id=" is 12 characters and "gps_line_name=" 14, so the offsets
					   // skip the markers: "...gps_line_id=7&gps_line_name=AB&line_direct=1" gives
					   // lineId "7" and lineAES "AB".
					   String lineId = atr1.substring(atr1.indexOf("gps_line_id=") + 12,atr1.indexOf("&gps_line_name"));
					   String lineAES = atr1.substring(atr1.indexOf("gps_line_name=") + 14,atr1.indexOf("&line_direct=1"));
					   Map<String, String> mp = new HashMap<String, String>();
					   
					   mp.put("linename", lineName);
					   mp.put("lineId", lineId);
					   mp.put("lineAES", lineAES);
					   data.add(mp);
				 }else{
					 // Otherwise each link becomes an entry named by its own text.
					 for (Object obj : array) {					
						   Map<String, String> mp = new HashMap<String, String>();						
						   TagNode tagNode = (TagNode) obj;
						   String linename = tagNode.getText().toString();					
						   String atr = tagNode.getAttributeByName("href");
						   String lineId = atr.substring(atr.indexOf("gps_line_id=") + 12,atr.indexOf("&gps_line_name"));
						   // Here lineAES runs to the end of the href rather than stopping at
						   // "&line_direct=1".
						   String lineAES = atr.substring(atr.indexOf("gps_line_name=") + 14,atr.length());
						   Log.d("UTIL", "message"+lineId+"aes"+lineAES);
						      				 
						   mp.put("linename", linename);
						   mp.put("lineId", lineId);
						   mp.put("lineAES", lineAES);					 
						   data.add(mp);
					}
				 }				 
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return data;
		}
		
	/**
	 * Splits a line's station page into "up" and "down" lists, each station mapped to
	 * gps_station_id, gps_station_name and stationName.
	 */
	public static Map<String, List<Map<String, String>>> getXpathStation(
			InputStream inStream) {
		HtmlCleaner cleaner = new HtmlCleaner();
		Map<String, List<Map<String, String>>> back = new HashMap<String, List<Map<String, String>>>();
		List<Map<String, String>> up = new ArrayList<Map<String, String>>();
		List<Map<String, String>> down = new ArrayList<Map<String, String>>();
		try {
			TagNode node = cleaner.clean(inStream,"utf-8");
			 
			
			System.out.print(node);
			Object[] array = node.evaluateXPath("//div[@id='main']");
			TagNode mainnode = (TagNode) array[0];
			
			List<TagNode> taglist= mainnode.getChildTagList();
			// i counts BR children; istop stays "1" until the second BR is seen.
			int i=0;
			String istop="1";
			for (TagNode child : taglist) {
				
				String nodename=child.getName().toUpperCase();
				
				// 第二个BR之后为下行站点
				boolean isbr = nodename.equals("BR");
				if(isbr){
					i=i+1;
					if(i==2){
						istop="0";
					}
					continue;
				}
				String stationName = child.getText().toString().trim();
				// Every non-BR child must carry an href; a null here throws and ends the parse.
				String atr = child.getAttributeByName("href");
				Map<String, String>  station=new HashMap<String, String>();
				// The offsets 11 and 17 are the marker lengths, so
				// "station_id=5&str_station_name=Q" yields "5" and "Q".
				String gps_station_id=atr.substring(atr.indexOf("station_id=")+11, atr.indexOf("&str_station_name"));
				String gps_station_name=atr.substring(atr.indexOf("str_station_name=")+17, atr.length());
				station.put("gps_station_id", gps_station_id);
				station.put("gps_station_name", gps_station_name);
				station.put("stationName", stationName);
				if(istop.equals("1")){
					up.add(station);
				}else{
					down.add(station);
				}

			}

			// These puts run only after the whole loop, so after any exception the returned map
			// holds neither key.
			back.put("up", up);
			back.put("down", down);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return back;
	}
	
	
	
	
	/**
	 * Works like convertStreamToString but echoes the joined text to standard error instead of
	 * standard output.
	 */
	public static String convertStreamToStringNoz(InputStream is) {
		// 将输入流转化为BufferReader
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		// StringBuilder是一个字符可变的String字符串
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// 当有输入流的字符可以读取，则追加到sb中
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 调用toString()方法返回String类型
		System.err.println(sb.toString());
		return sb.toString();
	}
	
	
	   /**  
	     ** The function of this method is according date returns a string of type.  
	     * @param date : Date for string; if null, an empty string is returned.  
	     * @param dateFormat : According to the date format to return strings marks, can not empty.  
	     * @return :  Return to target marks according to date acquisition of corresponding string.  
	     */    
	    public static String dateToString(Date date, String dateFormat) {      
	        // A null date yields ""; each call builds its own SimpleDateFormat from the given
	        // pattern.
	        String returnValue = "";      
	        if (date != null) {      
	            SimpleDateFormat df = new SimpleDateFormat(dateFormat);      
	            returnValue = df.format(date);      
	        }      
	        return (returnValue);      
	    } 

}
