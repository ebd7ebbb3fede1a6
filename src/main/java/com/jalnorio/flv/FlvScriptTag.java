/*
 * Decodes an AMF0 script tag to pull keyframe times and file positions out of onMetaData.
 * parseKeyframes reads the body after the tag header with readValue. readValue dispatches on the
 * AMF0 type marker and recurses through readObject, readEcmaArray and readStrictArray; objects
 * become HashMaps and arrays become ArrayLists.
 */
package com.jalnorio.flv;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlvScriptTag extends FlvTag {

	/**
	 * Both stay null unless parseKeyframes finds a keyframes entry. Then they have equal length,
	 * and index i pairs a time with a byte offset.
	 */
	public double[] keyframeTimes = null;
	public long[] keyframeFilePositions = null;

	private long readUInt32(DataInputStream dis) throws IOException {
		return ((long) dis.readInt()) & 0xffffffffL;
	}

	private int readUInt24(DataInputStream dis) throws IOException {
		return (dis.read() << 16) + (dis.read() << 8) + dis.read();
	}

	/**
	 * A type of -1 means the marker byte has not been consumed yet; readObject and readEcmaArray
	 * read the marker themselves and pass it in. Dates are an 8-byte millisecond double followed
	 * by a 2-byte field that is skipped. Undefined becomes the string "UNDEFINED", and unlisted
	 * markers return null without reading any payload.
	 */
	private Object readValue(DataInputStream dis, int type) throws IOException {
		Object result;
		if (type == -1) {
			type = dis.readUnsignedByte();
		}
		switch (type) {
		case 0:
			result = dis.readDouble();
			break;
		case 1:
			result = dis.readUnsignedByte() == 1;
			break;
        case 2:
			result = readString(dis);
			break;
        case 3:
			result = readObject(dis);
			break;
        case 8:
			result = readEcmaArray(dis);
			break;
        case 10:
			result = readStrictArray(dis);
			break;
        case 11:
			result = new Date((long) dis.readDouble());
			dis.readShort();
			break;
        case 13:
			result = "UNDEFINED";
			break;
        default:
			result = null;
		}
		return result;
	}

	private Object readStrictArray(DataInputStream dis) throws IOException {
		long arrayLength = readUInt32(dis);
		ArrayList<Object> arrayList = new ArrayList<Object>();
		for (int i = 0; i < arrayLength; i++) {
			Object item = readValue(dis, -1);
			arrayList.add(item);
		}
		return arrayList;
	}

	private String readString(DataInputStream dis) throws IOException {
		int stringLen = dis.readUnsignedShort();
		byte[] strBytes = new byte[stringLen];
		dis.readFully(strBytes);
		return new String(strBytes, Charset.forName("UTF-8"));
	}

	/**
	 * Reads key/marker pairs until it meets the marker 0x09, which follows the empty key of the
	 * object-end sequence.
	 */
	private Object readObject(DataInputStream dis) throws IOException {
		HashMap<String, Object> objectMap = new HashMap<String, Object>();
		while (true) {
			String key = readString(dis);
			int type = dis.read();
			if (type == 0x09) {
				return objectMap;
			}
			Object value = readValue(dis, type);
			objectMap.put(key, value);
		}
	}

	private Object readEcmaArray(DataInputStream dis) throws IOException {
		long arrayLength = readUInt32(dis);
		HashMap<String, Object> arrayObject = new HashMap<String, Object>();
		for (int i = 0; i < arrayLength; i++) {
			String key = readString(dis);
			int type = dis.read();
			arrayObject.put(key, readValue(dis, type));
		}
		return arrayObject;
	}

	public void parseKeyframes() {
		try {
			// Offset 11 skips the tag header, and the length stops before the trailing
			// previous-tag-size field.
			ByteArrayInputStream bis = new ByteArrayInputStream(body, 11, getDataSize());
			DataInputStream dis = new DataInputStream(bis);

			Object metaName = readValue(dis, -1);
			// A first value that is not a String, such as null from an unknown marker, does not
			// stop parsing.
			if (metaName instanceof String && !((String) metaName).equals("onMetaData")) {
				return;
			}
			Object metaValue = readValue(dis, -1);
			if (metaValue instanceof Map) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> metaMap = (HashMap<String, Object>) ((Map<String, Object>) metaValue).get("keyframes");
				if (metaMap == null) {
					return;
				}
				@SuppressWarnings("unchecked")
				ArrayList<Double> timesList = (ArrayList<Double>) metaMap.get("times");
				@SuppressWarnings("unchecked")
				ArrayList<Double> positionsList = (ArrayList<Double>) metaMap.get("filepositions");
				// Both arrays are sized from times, and positions are rounded from doubles to
				// longs. Only IOException is caught, so a cast or index failure from differently
				// shaped metadata propagates to the caller.
				keyframeTimes = new double[timesList.size()];
				keyframeFilePositions = new long[timesList.size()];
				for (int i = 0; i < timesList.size(); i++) {
					keyframeTimes[i] = timesList.get(i);
					keyframeFilePositions[i] = Math.round(positionsList.get(i));
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean isEncrypted() {
		return true;
	}
}
