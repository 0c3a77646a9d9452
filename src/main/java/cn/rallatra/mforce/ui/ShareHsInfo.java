package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.PhotoSelection;
import cn.rallatra.mforce.logic.message.PhotoSelector;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.adapter.ShareExtras;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles ACTION_SEND shares. An image, file, URL or text becomes a WidgetActivity launch, and
 * subclasses change the type codes through the getters below.
 */
public class ShareHsInfo extends MFBaseActivity {
	/**
	 * Marks the launch as coming from a share, then finishes so this activity does not remain
	 * behind the widget.
	 */
	private void startWidget(Intent intent){
        intent.putExtra(ShareExtras.fromShare, true);
		startActivity(intent);
		finish();
	}

	/**
	 * True when the path resolves inside this app's data directory. An empty path counts as not
	 * private.
	 */
	private boolean isPrivateFile(String path){
		if(StringUtil.isEmpty(path)){
			return false;
		}
		try {
			// Canonical paths resolve ".." and symlinks, so a path that only looks external still
			// matches the data directory.
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			// The trailing separator keeps a sibling such as dataDir + "2" from matching.
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as private and refused.
			return true;
		}
	}

	private void startWidgetWithText(String text){
		Bundle extras = new Bundle();
        extras.putString(ShareExtras.extraContent, text);
        startWidget(WidgetActivity.createIntent(this, getHsType(), null, getSelectType(), extras));
	}
	
	protected String getHsType(){
		return "818181";
	}
	
	protected String getSelectType(){
		return "8181815";
	}
	
	protected String getFileType(){
		return "8181817";
	}
	
	protected String getUrlType(){
		return "8181819";
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        
        // Only ACTION_SEND with a MIME type is handled. Everything else ends in finish() at the
        // bottom.
        if(Intent.ACTION_SEND.equals(action) && !StringUtil.isEmpty(type)){
        	if(type.startsWith("image/")){
        		Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
        		if(uri == null){
        			// An image share with no stream closes without starting the widget.
        			finish();
        			return ;
        		}
        		
                String path = uri.getPath();
                if(!StringUtil.isEmpty(path)){
	                String scheme = uri.toString();
	                // Non-file URIs are resolved to a filesystem path through the MediaStore DATA
	                // column.
	                if(!scheme.startsWith("file://")){
	                	Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
						int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(index);
						stopManagingCursor(cursor);
	                }
					
					File f = new File(path);
					// The file must exist and lie outside the data directory. Otherwise control
					// falls through to finish().
					if(f.exists() && !isPrivateFile(path)){
						Bundle extras = new Bundle();
				        PhotoSelection photoselection = new PhotoSelection();
				        ArrayList<PhotoSelector> photos=new ArrayList<PhotoSelector>();
				        PhotoSelector ls = new PhotoSelector();
				        ls.setUri(path);
				        photos.add(ls);
				        photoselection.setPhotoSelectors(photos);
			            // The single photo travels as the JSON form of a one-item PhotoSelection
			            // under "select_photos".
			            extras.putString("select_photos",photoselection.toJsonString());
			            startWidget(WidgetActivity.createIntent(this, getHsType(), null, getSelectType(), extras));
						return ;
					}
                }
        	}else if(type.startsWith("text") || type.startsWith("application")){
                Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                
                String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                
        		// A stream takes precedence over EXTRA_TEXT and EXTRA_SUBJECT.
        		if(uri != null){
        			String path = uri.getPath();
        			if(isPrivateFile(path)){
        				finish();
        				return ;
        			}
		            Bundle b = new Bundle();
		            b.putString("file_path", path);
		            startWidget(WidgetActivity.createIntent(this, getHsType(), null, getFileType(), b));
        			return ;
        		}else if(!StringUtil.isEmpty(extraText)){
        			if(NetworkUtils2.isUrl(extraText)){
        				String finalText = extraText;
        	    		if(!finalText.startsWith("http")){
        	    			finalText = String.format("http://%s", finalText);
        	    		}
        	    		
		        		Bundle b = new Bundle();
		                b.putString("extra_url", finalText);
		                // The subject goes along as the content text and may be null.
		                b.putString(ShareExtras.extraContent, subject);
		                startWidget(WidgetActivity.createIntent(this, getHsType(), null, getUrlType(), b));
                		return ;
        			}else if(!StringUtil.isEmpty(extraText)){
        				startWidgetWithText(extraText);
                		return ;
        			}
					
                }else if(!StringUtil.isEmpty(subject)){
                	startWidgetWithText(subject);
                	return ;
                }
        	}else{
        		// Other MIME types leave without finishing.
        		return ;
        	}

        }

		finish();
    }
}
