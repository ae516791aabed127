/*
 * Copies the bundled data.db and db.xml assets into the app's data/data folder when the local copy
 * is missing or out of date. localDataLoad asks checkDataBaseVerson, which parses both the local
 * and the bundled db.xml into a name and version pair with getXmldataFormInputStream. The copy
 * goes ahead unless the names match and the local version is at least the bundled one. copyAssets
 * then overwrites both files through copyFile. WordsDataBaseHelper opens the data.db written here,
 * so this must have run before one is built.
 */
package solrinix.words;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataProcess {
	/**
	 * Used only to reach the bundled assets.
	 */
	Context con;
	public DataProcess(Context context) {
		con=context;
	}

	public void localDataLoad() {
		if (checkDataBaseVerson())
		   copyAssets();
	}

	// true when the local copy is missing or older than the bundled assets
	private boolean checkDataBaseVerson() {
		// Starts true, so a missing local file or any read error leads to a fresh copy.
		boolean result = true;
		File fileLoc = new File("/data/data/solrinix.words/data/db.xml");
		if (fileLoc.isFile()) {
			try {
				InputStream InputStreamNew = con.getResources().getAssets()
						.open("db.xml");
				InputStream InputStreamPre = new FileInputStream(fileLoc);
				String[] dbDataNew = getXmldataFormInputStream(InputStreamNew);
				String[] dbDataPre = getXmldataFormInputStream(InputStreamPre);
				InputStreamNew.close();
				InputStreamPre.close();
				// A missing tag leaves its slot null; the exception this gives is caught
				// below and keeps result true, so the bundled list is copied again.
				if (dbDataPre[0].equals(dbDataNew[0])
						&& Integer.valueOf(dbDataPre[1]) >= Integer
								.valueOf(dbDataNew[1]))
					result = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns {dbname, version}, each taken from the first attribute of its tag. For example,
	 * <dbname n="a"/><version v="3"/> gives {"a","3"}. A later tag with the same name overwrites
	 * the earlier value, and a slot stays null if its tag never appears.
	 */
	private String[] getXmldataFormInputStream(InputStream in) {
		XmlPullParser xpp;
		String[] DBdata = new String[2];
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true); 
			xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int evtType = xpp.getEventType();
			String tag = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					if (tag.equals("dbname")) {
						// Index 0 takes the first attribute whatever its name. A tag with no
						// attributes throws, which is caught below and leaves the values gathered
						// so far.
						DBdata[0] = xpp.getAttributeValue(0);
					} else if (tag.equals("version")) {
						DBdata[1] = xpp.getAttributeValue(0);
					}
					break;
				}
				// Only start tags are acted on. Every other event is stepped past until the end of
				// the document.
				evtType = xpp.next();
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		return DBdata;
	}

	/**
	 * data.db is written before db.xml. If the database copy fails, the old marker stays and the
	 * next check copies everything again.
	 */
	private void copyAssets() {
		try {
			File f = new File("/data/data/solrinix.words/data/");
			// Creates the parent folder first, because createNewFile and FileOutputStream need it
			// to exist.
			f.mkdirs();
			InputStream inDB = con.getResources().getAssets()
					.open("data.db");
			InputStream inXML = con.getResources().getAssets()
					.open("db.xml");
			File outDBFile = new File("/data/data/solrinix.words/data/data.db");
			outDBFile.createNewFile();
			File outXMLFile = new File("/data/data/solrinix.words/data/db.xml");
			outXMLFile.createNewFile();
			// FileOutputStream truncates an existing file, so an older copy is fully replaced.
			OutputStream out = new FileOutputStream(outDBFile);
			copyFile(inDB, out);
			out.close();
			OutputStream out1 = new FileOutputStream(outXMLFile);
			copyFile(inXML, out1);
			out1.close();
			inDB.close();
			inXML.close();
		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: " + e);
		}
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1 and writes only the bytes read, so the last
	 * short chunk is not padded. Neither stream is closed here.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
