/*
 * Fills a FileInfo for a file-scheme URI from the local file system alone, with no content query.
 */
package com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver;

import android.net.Uri;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileResolver;

import java.io.File;

public final class FileUriResolver extends FileResolver {

    private final Uri uri;

    public FileUriResolver(Uri uri){
        this.uri = uri;
    }

    @Override
    public final FileInfo resolve() {
        FileInfo fileInfo = new FileInfo(uri);
        File file = new File(uri.getPath());
        fileInfo.setPath(file.getPath());
        fileInfo.setDisplayName(file.getName());
        fileInfo.setMimeType(getMimeType(getExtension(file.getName())));
        // File.length gives 0 when the file does not exist or cannot be read, so size is then 0.
        fileInfo.size = file.length();
        return fileInfo;
    }
}
