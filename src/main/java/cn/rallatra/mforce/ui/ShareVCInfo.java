/*
 * Specializes ShareHsInfo by fixing its type codes; getHsType returns one value and the select,
 * file and URL getters share another.
 */
package cn.rallatra.mforce.ui;

public class ShareVCInfo extends ShareHsInfo{
	
	@Override
    protected final String getHsType(){
		return "919191";
	}
	
	@Override
    protected final String getSelectType(){
		return "9191915";
	}
	
	@Override
    protected final String getFileType(){
		return "9191915";
	}
	
	@Override
    protected final String getUrlType(){
		return "9191915";
	}
}
