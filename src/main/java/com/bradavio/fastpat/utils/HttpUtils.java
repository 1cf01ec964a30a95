/*
 * Builds signed GET URLs for the app's API and fetches them. Both builders fill a parameter map
 * with app id, time in seconds, a random number, a device hash, client IP and paging fields. They
 * sign the map, add the signature as auth_code and append the URL-encoded map to apiName. httpGet
 * performs the request, and md5 with toHex produces the lowercase hex digests used for the device
 * hash and the signature.
 */
package com.bradavio.fastpat.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HttpUtils {

	public static String buildUrl(String apiName, Context context,
			String channelId, String pageType, String backData, String keyword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "YOUR_APP_ID");
		// Unix time in seconds, cast to int.
		params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
		// randomInt(1, 1000) yields a value from 1 to 1000.
		params.put("rand_num", String.valueOf(randomInt(1, 1000)));
		// The three device identifiers are joined and sent only as an MD5 hex digest.
		String deviceId = DeviceUtils.getDeviceId(context)
				+ DeviceUtils.getAndroidId(context)+ DeviceUtils.getSerialNumber();
		params.put("", md5(deviceId));
		params.put("os_type", "android");
		params.put("client_ip", DeviceUtils.getIpAddress());
		// channelId and keyword must not be null, since equals is called on them; empty strings
		// leave their parameters out.
		if(!channelId.equals("")){
		    params.put("channel_id", channelId);
		}
		if(!keyword.equals("")){
		    params.put("", keyword);
		}
		params.put("backdata", backData);
		params.put("pageSize", "20");
		params.put("direction", pageType);

		// The signature covers every parameter put so far; auth_code is added afterwards, so it is
		// not part of the signed string.
		String sign = sign(params, "");
		params.put("auth_code", sign);
		return apiName + "?" + toQueryString(params);
	}

	/**
	 * Same parameter set as buildUrl plus pageNo and an optional authorUid.
	 */
	public static String buildPagedUrl(String apiName, Context context,
			String channelId, String pageType, String backData, String keyword, int page, String author_uid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "YOUR_APP_ID");
		params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
		params.put("rand_num", String.valueOf(randomInt(1, 1000)));
		String deviceId = DeviceUtils.getDeviceId(context)
				+ DeviceUtils.getAndroidId(context)+ DeviceUtils.getSerialNumber();
		params.put("", md5(deviceId));
		params.put("os_type", "android");
		params.put("client_ip", DeviceUtils.getIpAddress());
        if(!channelId.equals("")){
            params.put("channel_id", channelId);
        }
        if(!keyword.equals("")){
            params.put("", keyword);
        }
		params.put("backdata", backData);
		params.put("pageNo", ""+page);
		if(!author_uid.equals("")){
			params.put("authorUid", ""+author_uid);
		}
		params.put("pageSize", "20");
		params.put("direction", pageType);

		String sign = sign(params, "");
		params.put("auth_code", sign);
		return apiName + "?" + toQueryString(params);
	}
	
	/**
	 * Keys are sorted so the signed string does not depend on HashMap order: {time=5, appid=x}
	 * becomes "appid=x&time=5" followed by appSecret, then MD5. Values are used raw here, while
	 * toQueryString URL-encodes them.
	 */
	private static String sign(Map<String, String> params, String appSecret) {
		String[] keys = params.keySet().toArray(new String[0]);
		Arrays.sort(keys);

		StringBuffer queryString = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
		    queryString.append(keys[i]).append("=").append(params.get(keys[i]));
		    if (i < keys.length -1) {
		        queryString.append("&");
		    }
		}

		return md5(queryString.toString() + appSecret);
	}

	/**
	 * Parameters come out in HashMap iteration order, which is unspecified; only the signature
	 * depends on sorted order.
	 */
	private static String toQueryString(Map<String, String> params) {
		Set<Map.Entry<String, String>> keyValue = params.entrySet();
		int size = keyValue.size();
		StringBuffer queryString =  new StringBuffer();
		int index = 0;
		for(Map.Entry<String, String> entry : keyValue) {
			try {
				queryString.append(entry.getKey()).append("=")
				        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
			}
			// Puts "&" between entries but not after the last one.
			if(index < size - 1){
				queryString.append("&");
			}
			index++;
		}
		return queryString.toString();
	}
	
	/**
	 * Lines are joined without separators, so newlines in the body are lost. Any exception,
	 * including an error status that makes getInputStream throw, returns only the text read so
	 * far, often "".
	 */
	public static String httpGet(String url) {
		StringBuffer buffer = new StringBuffer();
		try {
			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url
					.openConnection();
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.connect();

			InputStream is = conn.getInputStream();

			InputStreamReader isr = new InputStreamReader(is, "utf-8");

			BufferedReader br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}

			br.close();
			isr.close();
			is.close();

			conn.disconnect();

		} catch (Exception e) {
			System.out.println(e.getStackTrace());
		}

		return buffer.toString();
	}
	
	public static String md5(String toMd5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes; any failure is rethrown as a RuntimeException.
            byte[] results = md.digest(toMd5.getBytes("utf-8"));
            String resultString = toHex(results);
            return resultString.toLowerCase();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
	
	/**
	 * Each byte gives two uppercase hex digits, high nibble first. Byte -1 (0xFF) gives "FF"
	 * because & 0x0f masks off the sign bits left by >>; md5 then lowercases the result.
	 */
	private static String toHex(byte[] bytes) {
        char[] hexDigits = "0123456789ABCDEF".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(hexDigits[(bytes[i] >> 4) & 0x0f]);
            ret.append(hexDigits[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }
	
	private static int randomInt(int min, int max) {
        // nextInt(max) gives 0 to max-1. With min 1 and max 1000 the modulo by 1000 changes
        // nothing, and adding 1 gives 1 to 1000.
        return new Random().nextInt(max) % (max - min + 1) + min;
    }
}
