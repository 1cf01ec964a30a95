/*
 * Thin Gson wrappers. toJson and fromJson pass straight to a new Gson and return null for null or
 * empty input. fromJsonList parses a JSON array element by element into the given class.
 */
package com.bradavio.fastpat.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 
 * Json 序列化和反序列化工具， 要求 model 字段和json 段对应
 */
public class JsonUtils {

	/**
	 * 将对象序列化
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {
		if (object == null) {
			return null;
		}

		Gson gson = new Gson();
		return gson.toJson(object);
	}

	/**
	 * 将 json 反序列化
	 * 
	 * @param json
	 * @param clazz
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		Gson gson = new Gson();
		return gson.fromJson(json, clazz);
	}

	public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json) || clazz == null) {
			return null;
		}

		// The array is read first as generic JSON objects and each is then mapped to clazz. So
		// every element must be a JSON object; an empty array gives an empty list.
		Type type = new TypeToken<ArrayList<JsonObject>>() {
		}.getType();

		Gson gson = new Gson();
		ArrayList<JsonObject> jsons = gson.fromJson(json, type);

		ArrayList<T> list = new ArrayList<T>();
		for (JsonObject element : jsons) {
			list.add(new Gson().fromJson(element, clazz));
		}

		return list;
	}
}
