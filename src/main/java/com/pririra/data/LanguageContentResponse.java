package com.pririra.data;

import java.util.Map;

/**
 * Translated texts of one locale, keyed by the names the screens look up, e.g.
 * {"success":true,"languageMap":{"PleaseTryLater":"..."}}.
 */
public class LanguageContentResponse {
	/**
	 * The success flag of the answer has no field here and is not read.
	 */
	Map<String, String> languageMap;

	/**
	 * Null when the response has no map.
	 */
	public Map<String, String> getLanguageMap() {
		return languageMap;
	}
}
