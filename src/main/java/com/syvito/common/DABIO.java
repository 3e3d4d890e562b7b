/*
 * Static file, network, JSON and zip helpers built on java.io, java.net and the org.jsonx parser,
 * mostly returning null or false (and logging) instead of throwing. The largest piece,
 * loadFromURLIntoFile, is a conditional HTTP downloader: it keeps the server's ETag and
 * Last-Modified values in hidden sidecar files next to the destination, sends them back on the
 * next call, and can stream into a temporary file that is compared with the old copy before being
 * renamed over it. The string, byte and JSON loaders and the writeToFile overloads are shared
 * building blocks: the downloader reads its sidecar files with loadStringFromFile and writes them
 * with writeToFile, and unzip and copyFile stream through writeToFile(String,InputStream). No
 * state is shared between calls apart from the files on disk.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;
import org.jsonx.JSONTokener;

/**
 * File and network I/O helpers.
 **/
public class DABIO {

/**
 * Outcome of loadFromURLIntoFile: UNCHANGED for a 304 reply or an identical side-by-side download,
 * UPDATED when the destination was written, ERROR for any failure, which is logged rather than
 * thrown.
 */
static public enum DownloadResult {
	UNCHANGED,
	UPDATED,
	ERROR
}
	/**
	 * Bit flags for loadFromURLIntoFile, combined with bitwise OR; each is a distinct power of two
	 * so they can be tested independently with a mask.
	 */
	static final public int FLAG_ETAGS               = 1;  // save and use etags
	static final public int FLAG_GZIP                = 2;  // use http-gzip compression when downloading data
	static final public int FLAG_ATOMIC              = 4;  // use a temporary filename then rename
	static final public int FLAG_SIDE_BY_SIDE        = 8;  // update output iff the new file has different contents than the existing file
	static final public int FLAG_MAKEDIRS            = 16; // automatically create directory(ies) required by output filename
	static final public int FLAG_LAST_MODIFIED       = 32; // similar to etags but uses the last_modified header
	/**
	 * Equals ETAGS|GZIP|ATOMIC|SIDE_BY_SIDE (1+2+4+8), so MAKEDIRS, LAST_MODIFIED and VERBOSE must
	 * be added explicitly.
	 */
	static final public int FLAG_STANDARD            = 15; // standard options
	
	/**
	 * Kept far above the other flag bits so it never overlaps them; it only switches on the debug
	 * log lines.
	 */
	static final public int FLAG_VERBOSE            = 4096; // write to terminal

/**
 * Uses FLAG_STANDARD, so by default the download is conditional on the stored ETag,
 * gzip-accepting, written through a temporary file and compared with the existing file.
 */
static public DownloadResult loadFromURLIntoFile(String url,String filename) {
	return loadFromURLIntoFile(url,filename,FLAG_STANDARD);
}

/**
 * Steps run in a fixed order: derive sidecar names, read stored validators, send the request,
 * stream the body to disk, save the new validators, then either keep, discard or rename the
 * download.
 */
static public DownloadResult loadFromURLIntoFile(String url,String filename,int flags) {
	boolean verbose = (flags & FLAG_VERBOSE) != 0;

	File dest_f = new File(filename);
	// Without FLAG_ATOMIC the body is streamed straight into the destination, and the equality of
	// these two references is later used to skip the compare-and-rename stage.
	File tmp_f = dest_f;
	if ((flags & FLAG_ATOMIC) != 0) {
		// For "/data/feed.json" the temporary file is "/data/.feed.json.tmp", in the same
		// directory so the final rename does not cross directories.
		tmp_f = new File(dest_f.getParent(),"."+dest_f.getName()+".tmp");
	}
	if (!dest_f.exists()) {
		// With no destination file, a conditional request could get a 304 and leave nothing on
		// disk, so the ETag and Last-Modified flags are dropped to force a full download.
		flags &= ~(FLAG_ETAGS|FLAG_LAST_MODIFIED);
	}
	if ((flags & FLAG_MAKEDIRS) != 0) {
		File parent_f = dest_f.getParentFile();
		if (parent_f != null && !parent_f.exists()) {
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","making directory(ies)","parent=",parent_f);
			// Only attempted when the parent is missing; a failed mkdirs stops the download before
			// any network traffic.
			if (!parent_f.mkdirs()) {
				LogHelper.debug(true,DABIO.class,"DABIO.loadFromURLIntoFile","mkdirs failed - returning ERROR","parent=",parent_f);
				return DownloadResult.ERROR;
			}
		}
	}

	// if we're supposed to save/use etags, grab last etag from file if it exists
	File etags_f = new File(dest_f.getParent(),"."+dest_f.getName()+".etag");
	// The sidecar for "/data/feed.json" is "/data/.feed.json.etag"; StringHelper.nulled is applied
	// to what was read, and only a non-empty result is later sent as If-None-Match.
	String last_etag = null;
	if ((flags & FLAG_ETAGS) != 0 && etags_f.exists()) {
		last_etag = StringHelper.nulled(loadStringFromFile(etags_f));
	}
	// Same scheme as the ETag sidecar, with a ".last_modified" suffix, feeding the
	// If-Modified-Since header.
	File lm_f = new File(dest_f.getParent(),"."+dest_f.getName()+".last_modified");
	String last_modified = null;
	if ((flags & FLAG_LAST_MODIFIED) != 0 && lm_f.exists()) {
		last_modified = StringHelper.nulled(loadStringFromFile(lm_f));
	}

	// Declared outside the try so the finally block can close whatever was opened before a
	// failure.
	InputStream is = null;
	InputStream bis = null;
	FileOutputStream fos = null;
	BufferedOutputStream bos = null;
	try {
		// setup request
		URLConnection request = (new URL(url)).openConnection();
		// Request headers have to be set here, before getInputStream sends the request.
		if ((flags & FLAG_GZIP) != 0) {
			request.setRequestProperty("Accept-Encoding", "gzip");
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","Accept-Encoding: gzip");
		}
		if (StringHelper.isNotEmpty(last_etag)) {
			request.setRequestProperty("If-None-Match",last_etag);
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","If-None-Match: "+last_etag);
		}
		if (StringHelper.isNotEmpty(last_modified)) {
			request.setRequestProperty("If-Modified-Since",last_modified);
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","If-Modified-Since: "+last_modified);
		}

		// execute download
		is = request.getInputStream();

		// if http code is 304, nothing to do!
		HttpURLConnection http = (HttpURLConnection)request;
		// HttpURLConnection.getInputStream throws for a status of 400 or more, so such replies
		// reach the outer catch and become ERROR; a URL that is not HTTP fails the cast the same
		// way.
		int http_code = http.getResponseCode();
		// 304 means the server accepted the stored validator, so neither the destination nor the
		// sidecar files are touched.
		if (http_code == 304) {
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","file not changed","url=",url,"filename=",filename,"etag=",request.getHeaderField("etag"),"status=",http_code,"message=",http.getResponseMessage());
			return DownloadResult.UNCHANGED;
		}

		// if http code is other than 200 (OK), something is wrong...
		if (http_code != 200) {
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","HTTP error detected","url=",url,"filename=",filename,"status=",http_code,"message=",http.getResponseMessage());
			return DownloadResult.ERROR;
		}

		// if file is GZIPped, switch on decompression
		if (StringHelper.isSame(request.getContentEncoding(),"gzip")) {
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","switch to GZIP");
			is = bis = new GZIPInputStream(is);
		}

		// load data from download into temporary file
		byte[] buffer = new byte[2048];
		// The output buffer matches the 2048-byte read chunk; n_bytes totals the decoded bytes for
		// the later size check against the existing file.
		fos = new FileOutputStream(tmp_f);
		bos = new BufferedOutputStream(fos, buffer.length);
		long n_bytes = 0;
		int n_bytes_read;
		while ((n_bytes_read = is.read(buffer, 0, buffer.length)) != -1) {
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","loaded","size=",n_bytes_read);
			bos.write(buffer, 0, n_bytes_read);
			n_bytes += n_bytes_read;
		}
		bos.flush();
		// Closed here, before the comparison, so the temporary file is complete and no longer held
		// open when it is reread or renamed.
		bos.close();

		// save etag to file
		if (true) {
			// Validators are saved whenever the server sends them, whatever the flags, and before
			// the side-by-side decision, so an identical download still refreshes them.
			String etag = request.getHeaderField("etag");
			if (StringHelper.isNotEmpty(etag)) {
				writeToFile(etags_f,etag);
			}
			String last_modified2 = request.getHeaderField("last-modified");
			if (StringHelper.isNotEmpty(last_modified2)) {
				writeToFile(lm_f,last_modified2);
			}
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","downloaded file","url=",url,"filename=",filename,"nbytes=",n_bytes,"etag=",etag,"last_modified=",last_modified2);
		}

		// nothing more to do if we wrote directly to the destination
		if (tmp_f == dest_f) {
			LogHelper.error(true,DABIO.class,"DABIO.loadFromURLIntoFile","finished");
			return DownloadResult.UPDATED;
		}

		// compare temporary file with the existing file if requested
		boolean changed = true;
		if ((flags & FLAG_SIDE_BY_SIDE) != 0) {
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","doing side by side comparison");
			if (!dest_f.exists()) {
				LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","no outfile - changed");
				changed=true;
			}
			else if (n_bytes != dest_f.length()) {
				LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","different size - changed");
				changed=true;
			}
			else {
				BufferedInputStream bis1 = null;
				BufferedInputStream bis2 = null;
				try {
					bis1 = new BufferedInputStream(new FileInputStream(tmp_f),8192);
					bis2 = new BufferedInputStream(new FileInputStream(dest_f),8192);
					byte[] b1 = new byte[2048];
					byte[] b2 = new byte[2048];
					for(;;) {
						// Both files are read in 2048-byte steps; unequal read counts count as a
						// change, and both streams ending together (-1) with no mismatch so far
						// means identical.
						int n1 = bis1.read(b1,0,b1.length);
						int n2 = bis2.read(b2,0,b2.length);
						if (n1 != n2) {
							LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","different size (2) - changed");
							changed=true;
							break;
						}
						if (n1 == -1) {
							changed=false;
							break;
						}
						if (!Arrays.equals(b1,b2)) {
							LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","different data - changed");
							changed=true;
							break;
						}
						// ...otherwise, the two are pretty much the same - loop again
					}
			    } catch (IOException e) {
					LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","exception comparing - changed");
					changed=true;
				} finally {
					if (bis1 != null) {
						try { bis1.close(); } catch (IOException ex) {}
					}
					if (bis2 != null) {
						try { bis2.close(); } catch (IOException ex) {}
					}
				}
			}
		}

		// either commit temporary file to destination or delete it
		if (!changed) {
			LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","file not changed - deleting download");
			// The identical download is removed and the existing destination stays untouched.
			tmp_f.delete();
			return DownloadResult.UNCHANGED;
		}
		LogHelper.debug(verbose,DABIO.class,"DABIO.loadFromURLIntoFile","file changed - using");
		// On rename failure the sidecar files are deleted too, so the next call does not send
		// validators for content that never reached the destination and mistake a 304 for success.
		if (!tmp_f.renameTo(dest_f)) {
			LogHelper.error(true,DABIO.class,"DABIO.loadFromURLIntoFile","rename failed - returning ERROR","tmp=",tmp_f,"filename=",filename);
			etags_f.delete();
			lm_f.delete();
			tmp_f.delete();
			return DownloadResult.ERROR;
		}
		return DownloadResult.UPDATED;

	} catch (Exception x) {
		LogHelper.error(true,DABIO.class,"DABIO.loadFromURLIntoFile","url=",url,"filename=",filename,x);
		return DownloadResult.ERROR;
	} finally {
		// When the body was gzipped, is and bis refer to the same wrapper, so it may be closed
		// twice; close exceptions are swallowed.
		if (bis != null) {
			try {
				bis.close();
			} catch (Exception x) {}
		}
		if (is != null) {
			try {
				is.close();
			} catch (Exception x) {}
		}
		if (bos != null) {
			try {
				bos.close();
			} catch (Exception x) {}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (Exception x) {}
		}
	}
}

/**
 * Decodes the whole stream with the given charset name; an unknown encoding raises an IOException
 * subclass and yields null. Closing the reader also closes the caller's stream.
 */
static public String loadStringFromInputStream(InputStream is,String encoding) {
	BufferedReader br = null;
	StringWriter sw = null;
    try {
    	char[] buffer = new char[2048];
    	sw = new StringWriter();
    	int n;
    	br = new BufferedReader(new InputStreamReader(is,encoding));
    	while ((n = br.read(buffer,0,buffer.length)) != -1) {
    		sw.write(buffer,0,n);
    	}
        return sw.toString();
	} catch (IOException e) {
		System.err.println("DABIO.loadStringFromInputStream: "+e);
        return null;
    } finally {
    	if (br != null) {try {br.close();} catch (IOException e) {};}
    }
}

/**
 * Always decoded as UTF-8 and logged unconditionally; total counts decoded characters, not raw
 * bytes.
 */
static public String loadStringFromURL(String url) {
	LogHelper.debug(true,DABIO.class,"loadStringFromURL: url=",url);
	BufferedReader br = null;
	StringWriter sw = null;
    try {
    	int total = 0;
    	char[] buffer = new char[2048];
    	sw = new StringWriter();
    	int n;
    	br = new BufferedReader(new InputStreamReader((new URL(url)).openStream(),"UTF-8"));
    	while ((n = br.read(buffer,0,buffer.length)) != -1) {
    		sw.write(buffer,0,n);
    		total += n;
    	}
    	LogHelper.debug(true,DABIO.class,"loadStringFromURL: downloaded url=",url,"#bytes=",total);
        return sw.toString();
	} catch (IOException e) {
		System.err.println("DABIO.loadStringFromURL: "+e);
        return null;
    } finally {
    	if (br != null) {try {br.close();} catch (IOException e) {};}
    }
}

/**
 * Opens the stream without checking the HTTP status; any parse or I/O failure is logged and
 * returns null, and the stream is closed in every case.
 */
static public JSONObject loadJSONObjectFromURL(String url) {
    InputStream iss = null;
    try {
	   	iss = new URL(url).openStream();
	   	// The stream is decoded as UTF-8, like loadStringFromURL.
	   	JSONObject data = new JSONObject(new JSONTokener(new BufferedReader(new InputStreamReader(iss,"UTF-8"))));
	   	return data;
    } catch (MalformedURLException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromURL","unexpected exception -- ignoring","x=",x,"_url=",url);
    	return null;
    } catch (IOException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromURL","unexpected exception -- ignoring","x=",x,"_url=",url);
    	return null;
    } catch (JSONException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromURL","unexpected exception -- ignoring","x=",x,"_url=",url);
    	return null;
    } finally {
    	if (iss != null) {try {iss.close();} catch (IOException e) {}}
    }
}

/**
 * Unlike the object variant, it asks for gzip, checks the status before reading the body, and
 * returns null for anything but 200.
 */
static public JSONArray loadJSONArrayFromURL(String url) {
    InputStream iss = null;
    try {
		URLConnection request = new URL(url).openConnection();
		request.setRequestProperty("Accept-Encoding", "gzip");
		HttpURLConnection http = (HttpURLConnection)request;
		int http_code = http.getResponseCode();
		if (http_code != 200) {
			LogHelper.debug(true,DABIO.class,"DABIO.loadJSONArrayFromURL","HTTP error detected","url=",url,"status=",http_code,"message=",http.getResponseMessage());
			return null;
		}
		iss = request.getInputStream();
		// Decompression follows the server's Content-Encoding reply; the reader uses the platform
		// default charset.
		if (StringHelper.isSame(request.getContentEncoding(),"gzip")) {
			iss = new GZIPInputStream(iss);
		}
		JSONArray data = new JSONArray(new JSONTokener(new BufferedReader(new InputStreamReader(iss))));
		return data;
    } catch (MalformedURLException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromURL","unexpected exception -- ignoring","x=",x,"_url=",url);
    	return null;
    } catch (IOException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromURL","unexpected exception -- ignoring","x=",x,"_url=",url);
    	return null;
    } catch (JSONException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromURL","unexpected exception -- ignoring","x=",x,"_url=",url);
    	return null;
    } finally {
    	if (iss != null) {try {iss.close();} catch (IOException e) {}}
    }
}

/**
 * Resolves the canonical path and delegates; a failure resolving it is logged and returns null.
 */
static public byte[] loadBytesFromFile(File file) {
	try {
		return loadBytesFromFile(file.getCanonicalPath());
	} catch (IOException e) {
		LogHelper.error(true,DABIO.class,"loadStringFromFile","file=",file,e);
        return null;
	}
}

static public byte[] loadBytesFromFile(String filename) {
	RandomAccessFile raf = null;
	try {
		raf = new RandomAccessFile(filename,"r");
    	// The array is sized from the file length cast to int and filled by a single read call.
    	byte[] data = new byte[(int) raf.length()];
    	raf.read(data);
    	return data;
	} catch (IOException e) {
		LogHelper.error(true,DABIO.class,"loadStringFromFile","file=",filename,e);
        return null;
    } finally {
    	if (raf != null) {try {raf.close();} catch (IOException e) {}}
    }
}

/**
 * Canonicalises the path and delegates to the UTF-8 string loader, returning null if the path
 * cannot be resolved.
 */
static public String loadStringFromFile(File file) {
	try {
		return loadStringFromFile(file.getCanonicalPath());
	} catch (IOException e) {
		LogHelper.error(true,DABIO.class,"loadBytesFromFile","file=",file,e);
        return null;
	}
}

/**
 * UTF-8 default, matching the UTF-8 bytes written by writeToFile(String,String).
 */
static public String loadStringFromFile(String filename) {
	return loadStringFromFile(filename,"UTF-8");
}

/**
 * Collects all bytes first and decodes once at the end, so a multi-byte character split across two
 * 2048-byte reads is still decoded correctly. Empty or missing names and read errors give null.
 */
static public String loadStringFromFile(String filename,String encoding) {
	if (StringHelper.isEmpty(filename)) {
		return null;
	}
	BufferedInputStream bis = null;
	ByteArrayOutputStream baos = null;
    try {
    	bis = new BufferedInputStream(new FileInputStream(new File(filename)),8192);
    	baos = new ByteArrayOutputStream();
    	byte[] buffer = new byte[2048];
    	int n;
    	while ((n = bis.read(buffer,0,buffer.length)) != -1) {
    		baos.write(buffer,0,n);
    	}
		baos.flush();
    	return baos.toString(encoding);
    } catch (IOException x) {
    	System.err.println("DABIO.loadStringFromFile("+filename+"): unexpected exception: "+x);
    	return null;
    } finally {
    	if (bis != null) { try {bis.close();} catch (IOException e) {} }
    	if (baos != null) { try {baos.close();} catch (IOException e) {} }
    }
}

/**
 * A null name is logged with a stack trace and returns null; the file is read with FileReader, so
 * the platform default charset applies.
 */
static public JSONObject loadJSONObjectFromFile(String filename){
	if(filename==null){
		LogHelper.stacktrace(false,DABIO.class,"DABIO.loadJSONObjectFromFile","cannot continue without a file","_file=",filename);
		return null;
	}
    JSONObject root = null;
    FileReader fr = null;
    try {
    	fr = new FileReader(filename);
    	root = new JSONObject(new JSONTokener(new BufferedReader(fr)));
		return root;
	} catch (JSONException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromFile","unexpected exception -- ignoring","x=",x,"_file=",filename);
		return null;
	} catch (FileNotFoundException x) {
		LogHelper.error(true,DABIO.class,"DABIO.loadJSONObjectFromFile","unexpected exception -- ignoring","x=",x,"_file=",filename);
		return null;
	} finally {
		if (fr != null) {try {fr.close();} catch (IOException e) {}}
	}
}

/**
 * The caller keeps ownership of the stream: it is not closed here, and a parse error returns null.
 */
static public JSONObject loadJSONObjectFromInputStream(InputStream is) {
	JSONObject root = null;
	try {
		root = new JSONObject(new JSONTokener(new BufferedReader(new InputStreamReader(is))));
		return root;
	} catch (JSONException x) {
		System.err.println("DABIO.loadJSONObjectFromInputStream(): unexpected exception: "+x);
		return null;
	}
}

/**
 * A missing file is logged as ordinary and yields null, same as a parse error.
 */
static public JSONArray loadJSONArrayFromFile(String filename){
	if(filename==null){
		LogHelper.stacktrace(false,DABIO.class,"DABIO.loadJSONArrayFromFile","cannot continue without a file","_file=",filename);
		return null;
	}
	JSONArray root = null;
	FileReader fr = null;
	try {
		fr = new FileReader(filename);
		root = new JSONArray(new JSONTokener(new BufferedReader(fr)));
		return root;
	} catch (JSONException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromFile","unexpected exception -- ignoring","x=",x,"_file=",filename);
		return null;
	} catch (FileNotFoundException x) {
		LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromFile","file not found (usually ok)","_file=",filename);
		return null;
	} finally {
		if (fr != null) {try {fr.close();} catch (IOException e) {}}
	}
}

/**
 * Null input is logged and returns null; the stream is decoded with the platform default charset
 * and left open for the caller.
 */
static public JSONArray loadJSONArrayFromInputStream(InputStream is){
	if(is==null){
		LogHelper.stacktrace(false,DABIO.class,"DABIO.loadJSONArrayFromFile","cannot continue without a InputStream","_is=",is);
		return null;
	}
	JSONArray root = null;
	try {
		root = new JSONArray(new JSONTokener(new BufferedReader(new InputStreamReader(is))));
		return root;
	} catch (JSONException x) {
    	LogHelper.error(true,DABIO.class,"DABIO.loadJSONArrayFromFile","unexpected exception -- ignoring","x=",x,"_file=",is);
		return null;
	}    
}

/**
 * False both for missing paths and for paths that name a directory.
 */
static public boolean isFile(String filename){
	return new File(filename).isFile();
}

static public boolean isDirectory(String filename){
	return new File(filename).isDirectory();
}

/**
 * Joins the segments with "/" and resolves them under AbstractDAB.instance.getOriginalDir(), so
 * that instance must be set before this is called.
 */
static public String buildRootPath(String... path){
	return new File(AbstractDAB.instance.getOriginalDir(),StringHelper.join(path,"/")).toString();
}

/**
 * Same joining as buildRootPath but relative to the working directory.
 */
static public String buildPath(String... path){
	return new File(StringHelper.join(path,"/")).toString();
}

/**
 * The mkdirs result is ignored, so callers must check the directory themselves if creation
 * matters.
 */
static public void makeDirectory(File directory){
	if(!directory.isDirectory()){
		directory.mkdirs();
	}
}

static public void makeDirectory(String directory){
	makeDirectory(new File(directory));
}

/**
 * Opens the archive file and delegates; the stream is closed both by the three-argument unzip and
 * again here, and a second close is ignored.
 */
static public boolean unzip(String zip_filepath, String output_dir) {
	FileInputStream fis;
	try {
		fis = new FileInputStream(zip_filepath);
	} catch (FileNotFoundException e) {
		LogHelper.error(true,DABIO.class,"DABIO.unzip: file not found","file=",zip_filepath);
		return false;
	}
	try {
		return unzip(fis,output_dir);
	} finally {	
		try { fis.close(); } catch (Exception x) {}
	}
}

/**
 * A null prefix list extracts every file entry.
 */
static public boolean unzip(InputStream is, String output_dir) {
	return unzip(is,output_dir,null);
}

/**
 * Returns false only for an I/O error in the archive itself; a single entry that cannot be written
 * is reported on stderr and extraction continues. The given stream is closed on return.
 */
static public boolean unzip(InputStream is, String output_dir, String[] allowed_starts) {
    // buffer size
    final int BUFFER = 8192;
    ZipInputStream zis = null;
    try {
    	// setup input data
    	InputStream bis = new BufferedInputStream(is,BUFFER);
    	zis = new ZipInputStream(bis);
    	
    	// loop over all entries
    	int nfiles = 0;
    	int nuniq_dirs = 0;
    	for (;;) {
    		// get next entry
    		ZipEntry zentry = zis.getNextEntry();
    		if (zentry == null) {break;}
    		
    		// skip files not in list
    		if (zentry.isDirectory()) {continue;}
    		// Prefix filter on the raw entry name: with {"data/"}, "data/x.json" is extracted and
    		// "img/a.png" skipped.
    		if (allowed_starts != null) {
    			boolean is_in_allowed_list=false;
    			String name = zentry.getName();
    			for (String allowed_start:allowed_starts) {
    				if (name.startsWith(allowed_start)) {
    					is_in_allowed_list=true;
    					break;
    				}
            	}
    			if (!is_in_allowed_list) {continue;}
    		}

            // write to file
            File outfile = new File(output_dir, zentry.getName());
            // skip entries that would be written outside the output directory
            if (output_dir != null) {
            	// The trailing separator keeps "/out" from matching "/out2/x"; an entry such as
            	// "../x.txt" resolves outside the root and is skipped.
            	String root_path = new File(output_dir).getCanonicalPath();
            	if (!root_path.endsWith(File.separator)) {root_path += File.separator;}
            	if (!outfile.getCanonicalPath().startsWith(root_path)) {
            		System.err.println("DABIO.unzip: skipped entry outside output directory: "+zentry.getName());
            		continue;
            	}
            }
            File outdir = outfile.getParentFile();
            // A plain file standing where a directory is needed is deleted so mkdirs can succeed.
            if (outdir.isFile()) {
            	System.err.println("DABIO.unzip: removed file because it should be a directory: "+outdir);
            	outdir.delete();
            }
            if (!outdir.isDirectory()) {
            	outdir.mkdirs();
            	// Counted only when the parent did not yet exist, so a directory shared by many
            	// entries is counted once.
            	++nuniq_dirs;
            }
			++nfiles;
        	// The zip stream reports end of data at the end of the current entry, so this copies
        	// exactly one entry; writeToFile does not close its input, which keeps zis usable for
        	// the next entry.
        	boolean ok = writeToFile(outfile.toString(),zis);
        	if (!ok) {
        		System.err.println("DABIO.unzip: COULD NOT WRITE:"+outfile.toString());
        	}
    	}
    	LogHelper.debug(true,DABIO.class,"DABIO.unzip","ndirs=",nuniq_dirs,"nfiles=",nfiles);
    	return true;
    } catch (IOException e) {
    	LogHelper.error(true,DABIO.class,"DABIO.unzip","root=",output_dir,e);
    	return false;
    } finally {
    	try { if (zis != null) {zis.close();} } catch (Exception x) {}
    	try { if (is != null) {is.close();} } catch (Exception x) {}
    }
}

/**
 * Creates or truncates the file and serialises with the platform default charset; a null object
 * returns false without touching the file.
 */
static public boolean writeToFile(String outputPath,JSONObject data){
	if(data==null){
		System.err.println("DABIO.writeToFile: JSONObject.data is null");
		return false;
	}
	FileWriter out = null;
	try {
		try {
			out = new FileWriter(outputPath);
			data.write(out);
			return true;
		} catch (JSONException e) {
			System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+e);
			return false;
		} catch (IOException e) {
			System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+e);
			return false;
		}
	} finally {
		try { if (out != null) {out.close();} } catch (Exception x) {}
	}
}

/**
 * Same behaviour as the JSONObject overload, for arrays.
 */
static public boolean writeToFile(String outputPath,JSONArray data){
	if(data==null){
		System.err.println("DABIO.writeToFile: JSONArray.data is null");
		return false;
	}
	FileWriter out = null;
	try {
		try {
			out = new FileWriter(outputPath);
			data.write(out);
			return true;
		} catch (JSONException e) {
			System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+e);
			return false;
		} catch (IOException e) {
			System.err.println("DABIO.writeToFile: unexpected error. outputPath="+outputPath+": "+e);
			return false;
		}
	} finally {
		try { if (out != null) {out.close();} } catch (Exception x) {}
	}
}

/**
 * Canonicalises the path and delegates, returning false if the path cannot be resolved.
 */
static public boolean writeToFile(File f,String s) {
	try {
		return writeToFile(f.getCanonicalPath(),s);
	} catch (IOException e) {
		System.err.println("DABIO.writeToFile: "+e);
		return false;
	}
}

/**
 * UTF-8 bytes are streamed through the shared byte copier, so strings written here round-trip
 * through loadStringFromFile.
 */
static public boolean writeToFile(String outputPath,String data){
	// wrap the string in an input stream
    ByteArrayInputStream sis = new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8")));
    return writeToFile(outputPath,sis);
}

/**
 * Copies until read returns 0 or -1 and leaves the input stream open; callers such as unzip depend
 * on that. The target is created or truncated.
 */
static public boolean writeToFile(String output,InputStream is){
	FileOutputStream fos = null;
	BufferedOutputStream bos = null; 
    try {
    	byte[] data = new byte[2048];
    	fos = new FileOutputStream(output);
        bos = new BufferedOutputStream(fos,data.length);
    	for (;;) {
    		int n = is.read(data,0,data.length);
    		if (n <= 0) {break;}
    		bos.write(data, 0, n);
    	}
       	bos.flush();
       	return true;
    } catch (IOException e) {
    	System.err.println("DABIO.writeToFile: unexpected error. outputPath="+output+": "+e);
    	return false;
    } finally {
    	// flush and close the output file; errors on close are ignored
    	try { if (bos != null) {bos.flush(); bos.close();} } catch (Exception x) {}
    	try { if (fos != null) {fos.close();} } catch (Exception x) {}
    }
}

/**
 * False both when the file is missing and when the delete fails.
 */
static public boolean removeFile(String path) {
	File f = new File(path);
	if (f.exists()) {
		return f.delete();
	}
	return false;
}

/**
 * Returns File.renameTo's result unchanged.
 */
static public boolean renameFile(String src, String dst) {
        return new File(src).renameTo(new File(dst));
}

/**
 * A missing source surfaces as FileNotFoundException, an IOException, and gives false.
 */
static public boolean copyFile(String src,String dst) {
	FileInputStream fis = null;
	BufferedInputStream bis = null;
	try {
		fis = new FileInputStream(src);
		bis = new BufferedInputStream(fis,8192);
		return writeToFile(dst,bis);
    } catch (IOException e) {
    	LogHelper.debug(true,DABIO.class,"DABIO.copyFile","exception copying file","from=",src,"to=",dst,"x=",e);
    	return false;
    } finally {
    	try { if (bis != null) {bis.close();} } catch (Exception x) {}
    	try { if (fis != null) {fis.close();} } catch (Exception x) {}
    }
}

/**
 * Uses the absolute path of the destination file.
 */
static public boolean copyFile(InputStream is,File dst) {
	return copyFile(is,dst.getAbsolutePath());
}

/**
 * Closing the buffered wrapper also closes the caller's stream.
 */
static public boolean copyFile(InputStream is,String dst) {
	BufferedInputStream bis = null;
	try {
		bis = new BufferedInputStream(is,8192);
		return writeToFile(dst,bis);
    } finally {
    	try { if (bis != null) {bis.close();} } catch (Exception x) {}
    }
}

static public boolean removeDirectory(String pathname) {
	return removeDirectory(new File(pathname));
}

/**
 * Depth-first: children are removed before their directory because File.delete refuses a non-empty
 * directory. Only the top-level delete decides the result; failures on children are ignored.
 */
static public boolean removeDirectory(File file) {
	if (file!=null && file.exists()) {
		LogHelper.debug(true,DABIO.class,"DABIO.removeDirectory","directory: "+file);
		if (file.isFile()) {
			return file.delete();
		} else if (file.isDirectory()) {
			final File[] files = file.listFiles();
			for(File f : files){
				removeDirectory(f);
			}
			return file.delete();
		}
	}
	
	return false;
}

/**
 * Each name is prefixed with the given path and "/", so "conf" yields entries like "conf/a.json";
 * a non-directory yields an empty array.
 */
static public String[] listDirectory(String path) {
	File f = new File(path);
	boolean is_directory=f.isDirectory();
	if (is_directory){
		String fileNames[] = f.list();
		for(int i=0; i<fileNames.length; i++){
			fileNames[i]=path+"/"+fileNames[i];
		}
		return fileNames;
	}
	return new String[0];
}

/**
 * Sends the JSON as a UTF-8 POST with a 5000 ms connect timeout and returns the response body;
 * lines are joined without separators, and any I/O failure, including an error status from
 * getInputStream, gives null.
 */
static public String postData(String urlString,JSONObject json) {
	try {
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setConnectTimeout(5000);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		String json_str = json.toString();
        // Writing the body and then asking for the input stream is what sends the request and
        // waits for the reply.
        OutputStream os = connection.getOutputStream();
        os.write(json_str.getBytes("UTF-8"));
        os.close();
        InputStream in = new BufferedInputStream(connection.getInputStream());
		// The reply is decoded with the platform default charset, not the UTF-8 used for the
		// request.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    String line = null;
	    StringBuilder sb = new StringBuilder();
	    while((line=br.readLine())!=null){
	        sb.append(line);
	    }
	    String msg = sb.toString();
	    in.close();
		connection.disconnect();
		return msg;
	} catch (IOException e) {
		return null;
	}
}

}
