// Stand-in for the Baidu map search SDK's SearchResult: the error state every result carries.
package com.baidu.mapapi.search.core;

/** Base of search results. */
public class SearchResult {

	/** Result states. */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
