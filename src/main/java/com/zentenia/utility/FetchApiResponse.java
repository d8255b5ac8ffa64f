/*
 * Fetches a URL on the calling thread and pulls one field from its JSON answer.
 */
package com.zentenia.utility;

import com.zentenia.C;

import org.json.JSONObject;

import java.net.URL;

/** Reads a view count answered as JSON, e.g. {"NumViewd":"7"}. */
public class FetchApiResponse {

	/** The answer's NumViewd value, or "" when the request or the JSON fails. */
	public String getJsonValue(String url) {
		try {
			// getString throws when NumViewd is absent, so a missing key also returns "".
			return new JSONObject(HttpUtils.convertStreamToUTF8String(new URL(url).openStream())).getString(C.NUMVIEWD);
		} catch (Exception e) {
			return "";
		}
	}
}
