package com.bradavio.fastpat.utils;

import android.text.TextUtils;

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

		com.google.gson.e gson = new com.google.gson.e();
		return gson.b(object);
	}

	/**
	 * 将 json 反序列化
	 * 
	 * @param json
	 * @param clazz
	 */
	public static Object fromJson(String json, Class clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		com.google.gson.e gson = new com.google.gson.e();
		return gson.a(json, clazz);
	}

	public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json) || clazz == null) {
			return null;
		}

		Type type = new com.google.gson.b.a<ArrayList<com.google.gson.m>>() {
		}.b();

		com.google.gson.e gson = new com.google.gson.e();
		ArrayList<com.google.gson.m> jsons = gson.a(json, type);

		ArrayList<T> list = new ArrayList<T>();
		for (com.google.gson.m element : jsons) {
			list.add(new com.google.gson.e().a(element, clazz));
		}

		return list;
	}
}
