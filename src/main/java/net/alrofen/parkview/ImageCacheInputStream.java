/*
 * Passes a download stream through while copying each byte read into a cache file and feeding it
 * to a SHA digest, and checks the first six bytes for a GIF signature. The temp file and digest
 * are created on the first non-empty read. On close, the file is renamed to the hex digest so
 * identical images share one file. fileInfo records the final name and GIF flag, and
 * PostWebViewClient.endDownload is signalled.
 */
package net.alrofen.parkview;

import com.dorrevex.android.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class ImageCacheInputStream extends FilterInputStream {
  private final String url;
  /**
   * Last path segment of the URL, used only to label log lines.
   */
  private final String fileKey;
  private CacheFileInfo fileInfo;
  private FileOutputStream tempOutput;  
  private File tempFile;

  /**
   * Six bytes, the length of both GIF signatures.
   */
  private byte[] headerBytes = new byte[6];
  private int headerCount;
  private boolean headerComplete;
  
  boolean isGif;
  MessageDigest digest;
  
  static final char[] GIF89A_MAGIC = "GIF89a".toCharArray();
  static final char[] GIF87A_MAGIC = "GIF87a".toCharArray();

  public ImageCacheInputStream(InputStream in, String url, CacheFileInfo fileInfo) {
    super(in);
    this.url = url;
    this.fileKey = AppInfo.lastSegment(url, '/');
    this.fileInfo = fileInfo;
  }

  /**
   * Registers fileInfo with the temp name before the download ends; the later rename overwrites
   * that name. The digest is also created here, and read uses it being null to mean the file has
   * not been opened yet.
   */
  private void openTempFile() {
    try {
      tempFile = File.createTempFile("img", null, AppInfo.cacheDirectory);
      fileInfo.fileName = tempFile.getName();
      PostWebViewClient.debug("created temp file: ", fileInfo.fileName);
      tempOutput = new FileOutputStream(tempFile);      
      ForumRepository.putCacheFileInfo(url, fileInfo);
    } catch (IOException e) {
      AppInfo.log("Failed to open file for write: ", tempFile, e);       
    }
    try {
      digest = MessageDigest.getInstance("SHA");
    } catch (NoSuchAlgorithmException e) {
      AppInfo.log(e);
    }
  }
  
  public byte[] digest() {
    return digest.digest();
  }
  
  @Override
  public void close() throws IOException {
    try {
      super.close();
    } finally {
      finishFile();
    }
  }

  /**
   * Names the file after its content: when a file with that digest already exists, the new copy is
   * deleted and the existing one is used.
   */
  void finishFile() {
    AppInfo.closeQuietly(tempOutput);
    // Nothing was read, or the temp file could not be made: there is no file to name.
    if (tempFile == null) {
      PostWebViewClient.endDownload();
      return;
    }
    String sha = AppInfo.toHex(digest());
    PostWebViewClient.debug(fileKey, 
        "tells the logging system to log objects that follow in 'key: value, key: value...' format", 
        "sha_sum", sha);
    final File newFile = new File(tempFile.getParent(), sha);
    if (!newFile.exists()) {
      if (tempFile.renameTo(newFile)) {
        tempFile = newFile;
      } else {
        PostWebViewClient.debug("Failed to rename ", tempFile, " to ", newFile);     
      }
    } else {
      tempFile.delete();
      tempFile = newFile;
    }
    // Holds the digest name, or the temp name when the rename failed.
    fileInfo.fileName = tempFile.getName();
    fileInfo.isGIF = isGif;
    PostWebViewClient.endDownload();
  }

  @Override
  public int read(byte[] buffer, int offset, int maxLen) throws IOException {
    final int count = super.read(buffer, offset, maxLen);
    PostWebViewClient.debug(fileKey, 
        "tells the logging system to log objects that follow in 'key: value, key: value...' format", 
        "downloadingImageCount", PostWebViewClient.downloadingImageCount, 
        "count", count);
    // End of stream (-1) and empty reads skip the copy.
    if (count > 0) {
      if (digest == null) {
        openTempFile();
      }
      try {        
        if (tempOutput != null) tempOutput.write(buffer, offset, count);          
      } catch (IOException e) {
        AppInfo.log("Failed to write to file: ", tempFile, e);  
      }
      // Copies only the bytes that still fit in the header: a 4-byte read fills slots 0 to 3, then
      // a 10-byte read fills 4 and 5.
      for (int n = 0; n < count; ++n) {
        if (headerCount + n < headerBytes.length) {
          headerBytes[headerCount + n] = buffer[offset + n];    
        } else {
          break;
        }
      }
      headerCount += count;
      // Checked once, on the first read that brings the total to six bytes or more.
      if (!headerComplete && headerCount >= headerBytes.length) {
        isGif = matchesMagic(headerBytes, GIF89A_MAGIC);      
        isGif = isGif || matchesMagic(headerBytes, GIF87A_MAGIC);              
        headerComplete = true;        
      }
      digest.update(buffer, offset, count);  
    }
    return count;
  }

  /**
   * Arrays of different lengths never match. Each byte is compared with a char, which works for
   * these ASCII signatures.
   */
  static boolean matchesMagic(byte[] data, char[] magic) {
    if (data.length != magic.length) {
      return false;
    }
    for (int n = 0; n < data.length; ++n) {
      if (data[n] != magic[n]) {
        return false;
      }
    }
    return true;
  }
}
