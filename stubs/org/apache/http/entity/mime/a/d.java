// Adapter for Apache httpmime 4.5.14 under the one-letter name the app calls: FileBody (a.d) made from (file, file name, MIME type).
package org.apache.http.entity.mime.a;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

public class d extends FileBody {

	public d(File file, String filename, String mimeType) {
		super(file, ContentType.create(mimeType), filename);
	}
}
