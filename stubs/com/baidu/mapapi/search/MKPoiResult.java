// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: a search result type of MKSearchListener (this stand-in never searches routes or POIs, so none is made).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
