package com.zendanor.epub.parser;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.parser.saxhandler.ContainerHandler;
import com.zendanor.epub.parser.saxhandler.NCXHandler;
import com.zendanor.epub.parser.saxhandler.NavHandler;
import com.zendanor.epub.parser.saxhandler.OPFHandler;
import com.zendanor.epub.parser.saxhandler.SmilHandler;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Manifest;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ExtractEpub.java This class check whether EPUB are extracted.Parse OPF
 * document and NCX document using SAX parser.
 * 
 */

public class ExtractEpub {

	/**
	 * The output stream BUFFER
	 */
	private static final int BUFFER = 1024;

	/**
	 * This array list used add all html/xhtml file path that need to encrypt
	 * when extraction completed.
	 */

	ArrayList<String> mfilePathList;
	/**Variable determine whether book extracted or not.*/
	private boolean fileflag = false;

	private static final String HTML_SUFFIX = ".html";

	private static final String XHTML_SUFFIX = ".xhtml";

	private static final String SHORT_HTML_SUFFIX = ".htm";

	private File cacheDirectory;

	private File filepath;

	private Security mSecurity;
	
	private GoogleVersionPreferences mGooglePreferences;
	
	Context context;
	
	public static boolean isCheckFlag = false;
	
	String toCrossCheck;
	
	String bookId;
	
	/**
	 * This constructor will initialise cache directory and check first time
	 * extraction.
	 */
	public ExtractEpub(String cacheDir, Context context) {

		this.context = context;

		// An existing cache directory is taken to mean the book is already extracted, and readBook
		// then skips unzipping.
		cacheDirectory = new File(cacheDir);
		if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
			fileflag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(this.getClass(), "*****All ready UnZiped******");
			}
		} else {
			cacheDirectory.mkdirs();
		}

	}
	
	public ExtractEpub(String cacheDir, String filePath, Context context, String bookId) {

		this.context = context;
		
		this.bookId = bookId;

		cacheDirectory = new File(cacheDir);

		filepath = new File(filePath);

		Log.d("Path", "FilePath - " +filePath);
		
		// A missing archive is taken to mean the book is already extracted. This also sets the
		// static isCheckFlag, which every instance shares.
		if (filepath.exists()) {
			cacheDirectory.mkdirs();
		} else {
			fileflag = true;
			isCheckFlag = true;
			if (Logger.isDebugLevel()) {
				Logger.debug(this.getClass(), "*****All ready UnZiped******");
			}
		}


	}

	/**
	 * Read EPUB file from particular path.
	 * 
	 * @param epubFile
	 *            .
	 * @return EPub epub file model.
	 * @throws ParserException
	 * 
	 */
	public EPub read(String epubFile) throws ParserException {

		try {
			filepath = new File(epubFile);
			return readBook(new FileInputStream(epubFile));
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			throw new ParserException(e);
		} catch (ParserException e) {
			e.printStackTrace();
			throw new ParserException(e);
		}

	}

	/**
	 * Method parse OPf document and Ncx document if extraction done. Otherwise
	 * extract the book and invoke parseOPF and parseNCX method.
	 * 
	 * @param filePath
	 *            .
	 * @return EPub epub file model.
	 * @throws ParserException
	 * 
	 */

	public EPub parseBook(String filePath,String bookId) throws ParserException {

		try {
			
			Log.d("ipc-259 Path", "Cache Directory - " +filePath);
			
			System.out.println("ipc-259 = "+filePath);
			
			Log.d("Path", "BookId - " +bookId);
			
			Log.d("Path", "File Flag - " +fileflag);
			
			// Extraction errors here are printed and rethrown as ParserException, so parsing does
			// not continue on a partial or empty cache.
			if (!fileflag) {
				try {
					
					if (filepath == null) {
						filepath = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.aha.androidAhaeubooks/ebooks/" + bookId +".epub");
					}
					if (this.bookId == null) {
						this.bookId = bookId;
					}
					readBook(new FileInputStream(filepath));
					
				}catch(Exception e){
					e.printStackTrace();
					throw new ParserException(e);
				}
			}
			
				File checkFile = new File(filePath);
				
				String containerPath = checkFile.getAbsolutePath() + File.separatorChar  +  "META-INF/container.xml";
				
				Log.d("Path", "Container Path - " +containerPath);
				
				EPub epub = parserContainer(new FileInputStream(containerPath));
				if (epub == null) {
					throw new ParserException(new IOException("Unreadable container file: " + containerPath));
				}

				// Only the first root file is used.
				String opfPath = checkFile.getAbsolutePath() + File.separatorChar
						+ epub.getRootFiles().get(0).getFullPath();

				Log.d("Path", "OPX Path - " +opfPath);
				
				String opfContent = fileToString(opfPath);
				System.out.println("opf 1 content" + opfContent);

			// fileToString joins tokens with no whitespace, so this marker matches even when the
			// OPF puts spaces or line breaks between the two elements.
			if (opfContent.contains("<dc:type>Video</dc:type><dc:format>application/x-ipcvideoncx+xml</dc:format>")){
				epub.setVideo(true);
			}else{
				epub.setVideo(false);
			}
					epub.setContent(parserContent(new FileInputStream(opfPath)));
					if (epub.getContent() == null) {
						throw new ParserException(new IOException("Unreadable OPF file: " + opfPath));
					}
					parseEpub3Documents(epub, new File(opfPath).getParentFile(), bookId);


					// Video books skip the NCX entirely, so their navigator is never set.
					if(!opfContent.contains("<dc:type>Video</dc:type><dc:format>application/x-ipcvideoncx+xml</dc:format>")){
				String ncxPath = checkFile.getAbsolutePath() + File.separatorChar
						+ epub.getRootFiles().get(0).getRootFolderPath()
						+ File.separatorChar
						+ epub.getContent().getManifest()
								.getNCXFilename();

				Log.d("Path", "NCX Path - " +ncxPath);
				
				if (epub.getContent().getManifest().getNCXFilename() != null) {
					epub.setNavigator(parseNCX(new FileInputStream(ncxPath)));
				}
				}

			return epub;

		} catch (IOException e) {

			e.printStackTrace();
			throw new ParserException("NCX File Not Available", e);
		}

	}

	/**
	 * Method used to initiate ziping of epub file . At this point we extract the
	 * epub in the cache directory as well as get html/xhtml path of all pages
	 * and add them to a list for encryption purpose.
	 * 
	 * @return epub file model.
	 * @throws ParserException
	 */

	private EPub readBook(InputStream epubFile) throws ParserException {

		try {

			if (!fileflag) {
				ZipInputStream in = new ZipInputStream(epubFile);
				try {

				ZipEntry zipentry;

				mfilePathList = new ArrayList<String>();

				mSecurity = SecurityProvider.getSecurityModule(context, 0);

				if (Logger.isDebugLevel()) {
					Logger.debug(this.getClass(), "*****Un Ziping Start******");
				}
				while ((zipentry = in.getNextEntry()) != null) {

					try {
						String entryPath = cacheDirectory.getAbsolutePath()
								+ File.separatorChar + zipentry.getName();

						// This runs before any directory or file is created for this entry. A
						// rejected entry ends extraction with ParserException, and entries already
						// written stay on disk.
						ensureInsideCacheDirectory(zipentry.getName());
						
						if (entryPath.endsWith(HTML_SUFFIX)
								|| entryPath.endsWith(SHORT_HTML_SUFFIX)
								|| entryPath.endsWith(XHTML_SUFFIX)) {
							
							// When bookId contains "_", no pages are collected. That means no
							// encryption, no key is generated and nothing is stored for the book.
							if(!bookId.contains("_")){
								mfilePathList.add(entryPath);
							}
						}
						

						File currentFilePath = new File(entryPath);

						if (currentFilePath.getParent() != null) {
							File parent = new File(currentFilePath.getParent());
							if (!parent.exists()) {
								if (Logger.isDebugLevel()) {
									Logger.debug(this.getClass(),
											"Creating Subdirectory"
													+ parent.getAbsolutePath());
								}
								parent.mkdirs();

							}

						}

						// File is a directory_
						if (zipentry.isDirectory()) {
							continue;

						}

						// This is actually a file. Read it and extract it.
						int count;
						byte data[] = new byte[BUFFER];
						// Write the file to the disk
						FileOutputStream fos = new FileOutputStream(entryPath);

						BufferedOutputStream dest = new BufferedOutputStream(
								fos, BUFFER);
						// read returns -1 at the end of the current entry, not at the end of the
						// archive, so each file gets only its own bytes.
						try {
						while ((count = in.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);

						}
						dest.flush();

						} finally {
						dest.close();
						}

					} catch (IOException e) {
						if (Logger.isErrorLevel()) {
							Logger.error(this.getClass(), e.getMessage());
						}
						e.printStackTrace();
						throw new ParserException(e);

					}
				}

				} finally {
					in.close();
				}

				// Pages are encrypted before the archive is deleted, and the key is stored under
				// bookId only after both steps. The archive is deleted whether or not any page was
				// collected.
				if (!mfilePathList.isEmpty()) {

					String key = mSecurity.generateRandomUUIDForBookContent();					

					encryptExtractedDirectory(key);				

					deleteEpubFileIfExctracted(filepath.getPath());
					
					toCrossCheck = mSecurity.encryptUserId(key);	
					
					mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
					
					mGooglePreferences.setUniqueBookIdentifier(bookId, toCrossCheck);
				}else{
					
					deleteEpubFileIfExctracted(filepath.getPath());
				}

			}
			if (Logger.isDebugLevel()) {
				Logger.debug(this.getClass(), "*****Un Ziping Is Over******");
			}

		} catch (IOException e) {

			throw new ParserException(e);
		}

		// Returns null on every path; the book model comes from parseBook.
		return null;

	}

	/**
	 * Throws if the given archive entry name resolves to a location outside
	 * the cache directory.
	 */
	private void ensureInsideCacheDirectory(String entryName) throws IOException {
		File base = cacheDirectory.getCanonicalFile();
		File target = new File(cacheDirectory.getAbsolutePath()
				+ File.separatorChar + entryName).getCanonicalFile();
		// Both sides are canonical, so ".." and symbolic links are resolved before comparing. With
		// the cache at /c, "../x" becomes /x and is rejected, while "a/../b.html" becomes
		// /c/b.html and passes. The separator is appended so that a sibling such as /c2 does not
		// pass the prefix test.
		if (!target.equals(base)
				&& !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Entry is outside the target directory: " + entryName);
		}
	}

	/**
	 * Creates a SAX parser factory that does not resolve external entities.
	 */
	private static SAXParserFactory newSecureParserFactory() {
		// External general and parameter entities are turned off. If the parser rejects either
		// feature, the factory keeps its defaults and parsing still goes ahead.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features; keep its defaults
			e.printStackTrace();
		}
		return factory;
	}

	/**
	 * Method used to parse NCX document and set it to navigation object.
	 * 
	 * @return ncx a type of NCX.
	 */

	private Ncx parseNCX(FileInputStream ncxFile) {

		// Returns null on any configuration, parse or read error.
		try {

			Log.d("Path", "NCX parsing started");
			
			SAXParserFactory factory = newSecureParserFactory();
			SAXParser saxParser = factory.newSAXParser();
			NCXHandler handler = new NCXHandler();
			saxParser.parse(ncxFile, handler);

			Log.d("Path", "NCX parsing done successfully");
			
			return handler.getNcx();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	private OPFDocument parserContent(InputStream opfStream) {

		try {

			SAXParserFactory spf = newSecureParserFactory();
			SAXParser sp = spf.newSAXParser();
			OPFHandler handler = new OPFHandler();
			sp.parse(opfStream, handler);
			return handler.getContent();
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * EPUB 3: parses the navigation document (the manifest item with the "nav" property) into
	 * the book's Nav, and the media overlay (SMIL) of each page into its Item.
	 */
	private void parseEpub3Documents(EPub epub, File opfFolder, String bookId) {
		Manifest manifest = epub.getContent().getManifest();
		for (Item item : manifest.getItems()) {
			if (item.getProperties() != null
					&& Arrays.asList(item.getProperties().trim().split("\\s+")).contains("nav")) {
				String href = item.getHref();
				NavHandler handler = new NavHandler(href.contains("/") ? href.substring(0, href.lastIndexOf('/')) : "");
				// A store book's pages, this document among them, were encrypted at extraction
				// with the book's key; the reader decrypts them with it.
				String key = GoogleVersionPreferences.getGoogleAppVersion(context).getUniqueBookIdentifier(bookId);
				if (parseXml(new File(opfFolder, href), handler,
						key == null ? null : SecurityProvider.getSecurityModule(context, 0).decryptUserId(key))) {
					epub.setNav(handler.getNav());
				}
			}
			Item overlay = manifest.getItemById(item.getMediaOverlay());
			if (overlay != null) {
				File smilFile = new File(opfFolder, overlay.getHref());
				SmilHandler handler = new SmilHandler(smilFile.getParentFile());
				if (parseXml(smilFile, handler, null)) {
					item.setSmil(handler.getSmil());
				}
			}
		}
	}

	/**
	 * Parses one XML file of the book, decrypted with the given page key if there is one, with
	 * the given handler; false when it can't be read.
	 */
	private boolean parseXml(File file, DefaultHandler handler, String key) {
		try {
			InputStream in = key == null ? new FileInputStream(file) : new ByteArrayInputStream(DecryptionTool
					.decryptEpubBookPageWithRandomKeyAndSharedIV(file.getPath(), context, key).getBytes("UTF-8"));
			try {
				newSecureParserFactory().newSAXParser().parse(in, handler);
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Method used to parse the container file.
	 * 
	 * @param container
	 *            a type of InputStream.
	 * @return epub a type of EPub object.
	 */

	private EPub parserContainer(InputStream container) {

		try {
			SAXParserFactory spf = newSecureParserFactory();
			SAXParser sp = spf.newSAXParser();
			EPub epubFile = new EPub();
			ContainerHandler handler = new ContainerHandler(epubFile);
			sp.parse(container, handler);

			return epubFile;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Encrypts every collected html/xhtml page, except QnA files, with the
	 * given key.
	 * 
	 */
	private void encryptExtractedDirectory(String content_IV_Key) {

		if (mfilePathList != null && mfilePathList.size() != 0) {

				for (int i = 0; i < mfilePathList.size(); i++) {
					
					// QnA (quiz) files are not encrypted
					if(!mfilePathList.get(i).toString().contains("QnA")){
						
						EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(new File(
								mfilePathList.get(i)),context,content_IV_Key);
										
					}

				}

		}
	}

	/**
	 * Returns true only when the file existed and was deleted.
	 */
	private boolean deleteEpubFileIfExctracted(String epubPath){
		
		try {
			
			File epubFile = new File(epubPath);
			
			if(epubFile.exists()){
				
				return epubFile.delete();
			}
			
		} catch (Exception e) {
	
			e.printStackTrace();
			return false;
		}
		
		return false;
		
	}
	
	/**
	 * The stored password is decrypted first and is applied only when the archive reports
	 * encryption.
	 */
	public EPub readPasswordProtectedEpub(String filePath, String userPassword) throws ParserException {
		
		String password = DecryptionTool.decryptRetailUserString(userPassword);
		
		mfilePathList = new ArrayList<String>();
		
	    mSecurity = SecurityProvider.getSecurityModule(context, 0);

		try {
			File epubFilePath = new File(filePath);
			
			ZipFile zipFile = new ZipFile(epubFilePath);
			
			if (zipFile.isEncrypted()) {
			    zipFile.setPassword(password);
			}
			
			// Every name is checked before extractAll, so one entry that resolves outside the
			// cache causes nothing to be extracted.
			for (Object header : zipFile.getFileHeaders()) {
				ensureInsideCacheDirectory(((FileHeader) header).getFileName());
			}
			
			zipFile.extractAll(cacheDirectory.getAbsolutePath());
			
			// This walks the whole cache directory, so pages left there from earlier extractions
			// are collected and encrypted as well.
			traverse(cacheDirectory);
			
			if (!mfilePathList.isEmpty()) {
				
				String key = mSecurity.generateRandomUUIDForBookContent();					

				encryptExtractedDirectory(key);				

				deleteEpubFileIfExctracted(filePath);
				
				toCrossCheck = mSecurity.encryptUserId(key);	
				
				mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
				
				mGooglePreferences.setUniqueBookIdentifier(bookId, toCrossCheck);
			}else{
				
				deleteEpubFileIfExctracted(filePath);
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			throw new ParserException(e);
		} 
		
		return null;
	}

	// READ THE EXTRACT FILE
	public void traverse(File f) {


		if (f.exists()) {
			File files[] = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					traverse(file);
				} else {


					String filePath = file.getAbsolutePath();

					if (filePath.endsWith(HTML_SUFFIX)
							|| filePath.endsWith(SHORT_HTML_SUFFIX)
							|| filePath.endsWith(XHTML_SUFFIX)) {

						if(!bookId.contains("_")){
							mfilePathList.add(filePath);
							Log.d("PATH_FILE",filePath);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Read particular file (e.g opf file) into a string of its
	 * whitespace-separated tokens.
	 * 
	 * @return content.
	 */
	public String fileToString(String path) {

		Scanner sc = null;
		try {
			sc = new Scanner(new File(
					path));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}

		String content = "";
		while (sc.hasNext()) {

			// Tokens are joined with no separator; for example, "<a> <b>\n<c>" becomes
			// "<a><b><c>".
			content = content + sc.next();
		}

		sc.close();
		return content;
	}
}
