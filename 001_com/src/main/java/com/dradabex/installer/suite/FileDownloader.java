package com.dradabex.installer.suite;

import com.dradabex.installer.Cancelable;
import com.dradabex.util.Base64;
import com.dradabex.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * A downloader that gives support to HTTP Basic Authentication,
 * HTTP redirections and proxy use requests.
 */
public class FileDownloader implements Cancelable {
	/**
	 * JAD media type
	 */
	private static final String MIME_JAD = "text/vnd.sun.j2me.app-descriptor";

	/**
	 * JAR media type
	 */
	private static final String MIME_JAR = "application/java-archive";

	/**
	 * Most redirections and proxy use requests followed for one download
	 */
	private static final int MAX_REDIRECTS = 20;

	/**
	 * <code>true</code> if the download is canceled
	 */
	private volatile boolean canceled = false;

	/**
	 * Redirections and proxy use requests followed so far in the running download
	 */
	private int redirects = 0;

	/**
	 * Downloads the file at the specified URL at the specified directory.
	 * If <code>null</code> is returned the downloading was canceled.
	 *
	 * @param urlString URL which contains file location.
	 * @param folder    Directory where the file should be put at.
	 *
	 * @return A <code>File</code> which points to the downloaded file.
	 *
	 * @throws HttpAuthException If the server requires authentication.
	 * @throws IOException       If an error occurs during downloading.
	 */
	public File download(String urlString, File folder)
					throws HttpAuthException, IOException {
		return download(urlString, folder, null, null);
	}

	/**
	 * Downloads the file at the specified URL at the specified directory.
	 * If <code>null</code> is returned the downloading was canceled.
	 *
	 * @param urlString URL which contains file location.
	 * @param folder    Directory where the file should be put at.
	 * @param userName  HTTP Basic Authentication username.
	 * @param password  HTTP Basic Authentication password.
	 *
	 * @return A <code>File</code> which points to the downloaded file.
	 *
	 * @throws HttpAuthException If it's unable to login to HTTP Basic Auth.
	 * @throws IOException       If an error occurs during downloading.
	 */
	public File download(String urlString, File folder,
						String userName, String password)
					throws HttpAuthException, IOException {
		
		if (canceled) return null;

		HttpURLConnection http = (HttpURLConnection) new URL(urlString).openConnection();
		http.setRequestMethod ("GET");
		http.setInstanceFollowRedirects(false);

		if (userName != null) {
			// Sets basic auth
			String userInfo = userName + ":" + password;
			String userInfoBase64 = Base64.encode(userInfo.getBytes("UTF-8"), "UTF-8");
			String auth = "Basic " + userInfoBase64;

			http.setRequestProperty("Authorization", auth);
		}
			
		switch(http.getResponseCode()) {

			case 200: {
				// Returns the file downloaded
				return writeToFile(urlString, http, folder);
			}

			// 300 Multiple Choices
			// 301 Moved Permanently
			// 302 Found
			// 303 See Other
			// 307 Temporary Redirect
			case 303:
			case 307:
			case 301:
			case 302:
			case 300: {
				// Gets the connection to follow but with a new URL
				String location = http.getHeaderField ( "Location" );
				if (location == null) {
					http.disconnect();
					throw new IOException();
				}

				// Resolve a server relative location against the current URL
				if (!location.startsWith("http://")) {
					location = new URL(http.getURL(), location).toString();
				}

				// Credentials go only to the host and port they were given for
				URL from = http.getURL();
				URL to = new URL(location);
				if (!to.getHost().equalsIgnoreCase(from.getHost()) || port(to) != port(from)) {
					userName = null;
					password = null;
				}
					
				http.disconnect();

				// Download again!
				return redirect(location, folder, userName, password);
			} 
			
			// Use proxy
			case 305: {
				String location = http.getHeaderField ( "Location" );
				http.disconnect();

				// Configure the proxy to the system properties
				URL proxy = new URL(location);

				Properties originalProps = (Properties) (System.getProperties()).clone ();
				System.getProperties().put("proxySet", "true");
				System.getProperties().put("http.proxyHost", proxy.getHost());
				System.getProperties().put("http.proxyPort", "" + port(proxy));

				try {
					return redirect(urlString, folder, userName, password);
				} finally {
					System.setProperties(originalProps);
				}
			}

			// Unauthorized
			case 401: {
				http.disconnect();
				throw new HttpAuthException();
			}

			default:
				http.disconnect();
				throw new IOException();
		}
	}

	/**
	 * Downloads again for a redirection or proxy use request, at most
	 * MAX_REDIRECTS deep.
	 */
	private File redirect(String urlString, File folder,
							String userName, String password)
					throws HttpAuthException, IOException {
		if (redirects == MAX_REDIRECTS) {
			throw new IOException("Too many redirections");
		}
		redirects++;
		try {
			return download(urlString, folder, userName, password);
		} finally {
			redirects--;
		}
	}

	/**
	 * The URL's port, or its protocol's default port when it names none.
	 */
	private static int port(URL url) {
		return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
	}

	/**
	 * Cancels the downloading process. The download() method will return
	 * <code>null</code>.
	 */
	@Override
	public void cancel() {
		canceled = true;
	}

	/**
	 * Writes a file downloaded to the disk using the URL and
	 * HTTP connection.
	 *
	 * @param urlString URL which contains file location.
	 * @param http      An open connection with the requested file.
	 * @param dir       Directory where the file should be put at.
	 *
	 * @return A <code>File</code> which points to the downloaded file, or
	 *         <code>null</code> if the download was canceled.
	 *
	 * @throws IOException If it's unable to write the file.
	 */
	private File writeToFile(String urlString, HttpURLConnection http, File dir)
					throws IOException {
						
		File dest;
		int iPos = urlString.split("\\?", 2)[0].lastIndexOf("/");

		// Without parameters after the file name the name is taken from the URL,
		// otherwise a temporary file with a suffix matching the content type is used
		if (urlString.indexOf('?', iPos) == -1) {
			String name = urlString.substring(iPos+1).trim();
			if (!isPlainFileName(name)) {
				if (Log.ON) Log.warn("Invalid file name.");
				http.disconnect();
				throw new IOException();
			}
			dest = new File(dir, name);
		} else if (String.valueOf(http.getContentType()).indexOf(MIME_JAD) != -1) {
			dest = File.createTempFile("tmp", ".jad", dir);
		} else if (String.valueOf(http.getContentType()).indexOf(MIME_JAR) != -1) {
			dest = File.createTempFile("tmp", ".jar", dir);
		} else {
			if (Log.ON) Log.warn("Only jar and jad are accepted.");
			http.disconnect();
			throw new IOException();
		}
		

		FileOutputStream fout = null;
		InputStream is = null;
		try {
			fout = new FileOutputStream(dest);
			is = http.getInputStream();
			byte[] buf = new byte[1024];
			// fill buffer
			int len = is.read(buf);
			while (len != -1 && !canceled) {
				fout.write(buf,0,len);
				len = is.read(buf);
			}
		} finally {
			if (is != null) is.close();
			if (fout != null) fout.close();
			http.disconnect();
		}

		if (canceled) {
			dest = null;
		}

		return dest;
	}

	/**
	 * Tells whether the name denotes a single file entry directly inside
	 * a directory.
	 *
	 * @param name The file name to check.
	 *
	 * @return <code>true</code> if the name has no separators and is not
	 *         empty, "." or "..".
	 */
	private static boolean isPlainFileName(String name) {
		return name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') == -1
				&& name.indexOf('\\') == -1
				&& name.indexOf(File.separatorChar) == -1;
	}
}
