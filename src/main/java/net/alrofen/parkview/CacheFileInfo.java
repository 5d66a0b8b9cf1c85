/*
 * Describes one downloaded file: its name, its MIME type and whether it was kept in the saved
 * collection, which decides the directory getFile resolves against.
 */
package net.alrofen.parkview;

import com.dorrevex.android.AppInfo;

import java.io.File;
import java.io.Serializable;

/**
 * Stores information about a downloaded file.
 */
public class CacheFileInfo implements Serializable {
    static final long serialVersionUID = 0;
    public String fileName;
    public String mimeType;
    public boolean saved;
    public boolean isGIF;

    public File getFile() {
        // fileName is relative to the collection directory when saved, and to the app cache
        // directory otherwise.
        return new File(saved? ForumRepository.collectionFile: AppInfo.cacheDirectory, fileName);
    }

    @Override
    public String toString() {
        StringBuilder w = new StringBuilder();
        w.append("<CacheFileInfo ");
        w.append(fileName);
        w.append("  type: ").append(mimeType);
        w.append("  saved: ").append(saved);
        w.append(">");
        return w.toString();
    }
}
