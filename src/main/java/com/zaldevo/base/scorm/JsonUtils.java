/*
 * Converts between JSON text and nested HashMap/ArrayList structures through org.json, and
 * pretty-prints JSON. jsonToMap feeds jsonObjectToMap and jsonArrayToList, which recurse into
 * nested objects and arrays. mapToJsonObject and listToJsonArray mirror that back into org.json
 * types. formatJson parses text to maps, then writeMapIndented and writeListIndented walk them to
 * build tab-indented text. The public methods catch any Throwable, print it and return an empty
 * map or "" instead of throwing.
 */
package com.zaldevo.base.scorm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [JSON工具类:主要是java对象跟JSON对象的转化]
 *          基本思路：新建一个HashMap对象，然后利用JSONObject对象的keys();然后递归构建maplist和arrayList
 */
public class JsonUtils{
	
	/**格式化原始的json文本，生成方便阅读的json文本
	 * @param src
	 * @return
	 */
	public static String formatJson(String src) {
		// Stays "" when parsing or writing fails; unparsable input also reaches here as an empty
		// map and prints as "{\n\n}".
		String result="";
		try {
			result = writeMapIndented("", jsonToMap(src));
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	/**利用Map的对象生成json文本
	 * @param indent
	 * @param map
	 * @return
	 */
	private static String writeMapIndented(String indent, HashMap map) {
		StringBuffer jsonstring=new StringBuffer();
		jsonstring.append("{\n");
		// Each nesting level adds one tab, and the closing brace uses the parent's indent; e.g.
		// {"a":1} prints as "{\n\t\"a\":1\n}".
		String level_indent = indent + "\t";
		int i = 0;
		Object o;
		for (Object entry: map.entrySet()) {
			// The ",\n" separator goes only between entries, so an empty map still produces
			// "{\n\n}".
			if(i>0){
				jsonstring.append(",\n");
			}
			// Keys and string values are written as escaped JSON strings. Entry order follows HashMap
			// iteration, not the source text.
			jsonstring.append(level_indent).append(JSONObject.quote(String.valueOf(((Map.Entry)entry).getKey()))).append(':');
			o=((Map.Entry)entry).getValue();
			if (o instanceof HashMap) {
				jsonstring.append(writeMapIndented(level_indent, (HashMap)o));
			} else if (o instanceof ArrayList) {
				jsonstring.append(writeListIndented(level_indent, (ArrayList)o));
			} else if (o instanceof String) {
				jsonstring.append(JSONObject.quote((String)o));
			} else {
				// Numbers, booleans and other values are appended through toString, so they appear
				// unquoted.
				jsonstring.append(o);
			}
			i++;
		}
		jsonstring.append('\n').append(indent).append('}');
		return jsonstring.toString();
	}

	/**根据指定json数组的Map对象生成缩进的json文本
	 * @param indent
	 * @param list
	 * @return
	 */
	private static String writeListIndented(String indent, ArrayList list) {
		StringBuffer jsonstring=new StringBuffer();
		jsonstring.append("[\n");
		String level_indent = indent + "\t";
		int i = 0;
		Object o;
		// Same layout as writeMapIndented with brackets: each element on its own line at the
		// deeper indent, with no key.
		for (Object entry: list) {
			if(i>0)
				jsonstring.append(",\n");
			jsonstring.append(level_indent);
			o=entry;
			if (o instanceof HashMap) {
				jsonstring.append(writeMapIndented(level_indent, (HashMap)o));
			} else if (o instanceof ArrayList) {
				jsonstring.append(writeListIndented(level_indent, (ArrayList)o));
			} else if (o instanceof String) {
				jsonstring.append(JSONObject.quote((String)o));
			} else {
				jsonstring.append(o);
			}
			i++;
		}
		jsonstring.append('\n').append(indent).append(']');
		return jsonstring.toString();
	}
	
	/** Java对象转JSON对象
	 * @param map
	 * @return
	 */
	public static String mapToJsonString(HashMap map){
		String result="";
		try {
			// Only HashMap and ArrayList values are converted recursively; any other value goes to
			// JSONObject.put as it is.
			result= mapToJsonObject(map).toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**JSON对象转成java 对象
	 * @param json
	 * @return
	 */
	public static HashMap jsonToMap(String json){
		HashMap map;
		try {
			// A top-level array is wrapped under the key "fakelist", so "[1,2]" becomes a map
			// whose single entry holds the list [1, 2]. A null json throws here and yields an
			// empty map.
			if(json.startsWith("[")&&json.endsWith("]")){
				json="{\"fakelist\":"+json+"}";
			}
			map = jsonObjectToMap(new JSONObject(json));
		} catch (Throwable e) {
			e.printStackTrace();
			map=new HashMap();
		}
		return map;
	}
	
	
	private static ArrayList jsonArrayToList(JSONArray array) throws JSONException{
		ArrayList list=new ArrayList();
		int len=array.length();
		Object obj;
		for(int i=0;i<len;i++){
			// A JSON null element stays as JSONObject.NULL in the list rather than being dropped,
			// so it prints as null.
			obj=array.opt(i);
			if(obj instanceof JSONObject){
				obj=jsonObjectToMap((JSONObject) obj);
			}
			else if(obj instanceof JSONArray){
				obj=jsonArrayToList((JSONArray) obj);
			}
			list.add(obj);
		}
		return list;
	}
	
	private static HashMap jsonObjectToMap(JSONObject json) throws JSONException{
		HashMap map = new HashMap();
		Iterator iterator = json.keys();
		while (iterator.hasNext()){
			String key;
			Object value;
			key = (String) iterator.next();
			value = json.opt(key);
			// Keys whose value is JSON null are left out, so {"a":null} becomes an empty map.
			if (JSONObject.NULL.equals(value))
				value = null;
			if (value == null)
				continue;
			if(value instanceof JSONObject){
				value=jsonObjectToMap((JSONObject) value);
			}
			else if(value instanceof JSONArray){
				value=jsonArrayToList((JSONArray) value);
			}
			map.put(key, value);
		}
		return map;
	}
	private static JSONArray listToJsonArray(ArrayList list) throws JSONException{
		JSONArray array=new JSONArray();
		Object obj;
		for(Object o:list){
			obj=o;
			if(obj instanceof HashMap){
				obj=mapToJsonObject((HashMap) obj);
			}
			else if(obj instanceof ArrayList){
				obj=listToJsonArray((ArrayList) obj);
			}
			array.put(obj);
		}
		return array;
	}
	private static JSONObject mapToJsonObject(HashMap map) throws JSONException{
		JSONObject json = new JSONObject();
		Object o;
		for (Object entry : map.entrySet()){
			o=((Map.Entry)entry).getValue();
			if (o instanceof HashMap) {
				o=mapToJsonObject((HashMap)o);
			}
			else if(o instanceof ArrayList){
				o=listToJsonArray((ArrayList) o);
			}
			// Each key is cast to String, so a map with any non-String key fails and
			// mapToJsonString returns "".
			json.put((String)((Map.Entry) entry).getKey(), o);
		}
		return json;
	}
}
