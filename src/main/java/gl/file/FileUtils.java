/*
 * Static helpers for file names and files. They split a name at its last dot or a path at its last
 * slash, open streams inside a directory, read and write whole files as byte arrays, and delete,
 * create and move files. No state is shared apart from the extension constants. The name and path
 * splitters share one test: a separator at index 0 or at the very end counts as absent. Most file
 * operations check existence and access first, then throw or return null before touching the disk.
 */
package gl.file;

import gl.os.OsType;
import gl.utilities.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * 
 * Classe Utils
 */
public class FileUtils {
	/**
	 * Image extensions are written without the leading dot, the same form getExtension returns.
	 */
	public static final String jpeg = "jpeg";

	public static final String jpg = "jpg";

	public static final String gif = "gif";

	public static final String tiff = "tiff";

	public static final String tif = "tif";

	/**
	 * Get the extension of a file.
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// Index 0 is excluded, so ".profile" gives null. A trailing dot is also excluded, so "a."
		// gives null. "photo.tar.gz" gives "gz".
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1);
		}
		return ext;
	}

	/**
	 * Get the extension of a file.
	 */
	public static String getExtension(String s) {
		String ext = null;
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1);
		}
		return ext;
	}

	/**
	 * Get the nameof a file.
	 */
	public static String getName_toBeChecked(File f) {
		String name = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// Everything before the last dot is kept, so "a.b.jpg" gives "a.b". A name with no usable
		// dot gives null, not the name itself.
		if (i > 0 && i < s.length() - 1) {
			name = s.substring(0, i);
		}
		return name;
	}

	/**
	 * Get the nameof a file.
	 */
	public static String getName_toBeChecked(String s) {
		String name = null;

		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			name = s.substring(0, i);
		}
		return name;
	}

	public static String getName(String fullPath) {

		fullPath = Util.replaceWord(fullPath, "\\", "/");

		int pos1 = fullPath.lastIndexOf("/");
		String path = null;
		String shortName = null;
		// For "/home/x/song.mp3" the result is "song.mp3". When the only slash is at index 0, at
		// the end, or missing, the whole input is returned, so "/file" stays "/file".
		if (pos1 > 0 && pos1 < fullPath.length() - 1) {
			path = fullPath.substring(0, pos1);
			shortName = fullPath.substring(pos1 + 1, fullPath.length());
		} else {
			path = "." + File.separator;
			shortName = fullPath;
		}
		return shortName;
	}

	public static String getPath(String fullPath) {
		fullPath = Util.replaceWord(fullPath, "\\", "/");

		int pos1 = fullPath.lastIndexOf("/");
		String path = null;
		String shortName = null;
		// For "/home/music/a" the result is "/home/music". With no usable slash the fallback is
		// "./", never null.
		if (pos1 > 0 && pos1 < fullPath.length() - 1) {
			path = fullPath.substring(0, pos1);
			shortName = fullPath.substring(pos1 + 1, fullPath.length());
		} else {
			path = "./";
			shortName = fullPath;
		}

		return path;
	}

	public static String getFileName(String fullName) {
		String fullPath = Util.replaceWord(fullName, "\\", "/");
		int pos1 = fullPath.lastIndexOf("/");
		String path = null;
		String shortName = null;
		if (pos1 > 0 && pos1 < fullName.length() - 1) {
			path = fullName.substring(0, pos1);
			shortName = fullName.substring(pos1 + 1, fullName.length());
		} else {
			path = "./";
			shortName = fullName;
		}
		return shortName;
	}

	/**
	 * Creation d'un fileStream à patir d'un directory et d'un nom de fichier.
	 * 
	 * @param directory
	 *            String
	 * @param fileName
	 *            String
	 * @throws IOException
	 * @return Object
	 */
	public static FileInputStream getInputStream(String directory,
			String fileName) throws IOException {
		File subDirectory = new File(directory);
		// Callers get null rather than an exception when the directory is missing, is not a
		// directory, or is unreadable. Only a failure to open the file itself throws.
		if (!subDirectory.exists() || !subDirectory.isDirectory()
				|| !subDirectory.canRead()) {
			return null;
		}
		File file = new File(subDirectory, fileName);
		return new FileInputStream(file);
	}

	/**
	 * Creation d'un fileStream à patir d'un directory et d'un nom de fichier.
	 * 
	 * @throws IOException
	 * @return Object
	 */
	public static FileOutputStream getOutputStream(String directory,
			String fileName) throws IOException {
		File subDirectory = new File(directory);
		// Same null rule as getInputStream, keyed on write access. FileOutputStream creates the
		// file or truncates an existing one.
		if (!subDirectory.exists() || !subDirectory.isDirectory()
				|| !subDirectory.canWrite()) {
			return null;
		}
		File file = new File(subDirectory, fileName);
		return new FileOutputStream(file);
	}

	/**
	 * rend un fichier cache
	 * 
	 * @param path
	 * @throws IOException
	 */
	public void setFileHidden(String path) throws IOException {

		// creation d'un fichier
		File tmpFile = new File(path);
		// The existence check comes before the OS test, so a missing path throws on every system.
		if (!tmpFile.exists()) {
			throw new IOException("file does not exists");
		}
		if (OsType.isUnix()) {
			// TODO rendre le fichier hidden à partir d'unix
			throw new IOException("hidden files is not supported on unix");

		} else if (OsType.isWindows()) {
			// sous windows utilisation de la commande dos
			try {
				// exec starts attrib without waiting for it, so the attribute may not be set yet
				// when this returns.
				Runtime.getRuntime().exec(new String[] { "attrib", "+H", path });
				return;
			} catch (Exception e) {
				System.err.println("Error setting file hidden:" + e.getMessage());
				throw new IOException(e.getMessage());
			}
		}

	}

	

	

	

	public final static byte[] readFile(String path) throws IOException{
		byte[] fileData=null;
		File file=new File(path);
		if(!file.exists() || !file.canRead()){
			throw new IOException("Can not read this file:"+path);
		}
		FileInputStream fs=new FileInputStream(file);
		ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
		try{
			// Reads in chunks sized by available() until the stream reports nothing left. The
			// chunks are gathered in a ByteArrayOutputStream, which gives one contiguous array.
			while(fs.available()>0){
				byte[] data=new byte[fs.available()];
				fs.read(data);
				byteArrayOutputStream.write(data);	
			}
		}finally{
			fs.close();
		}
		fileData=byteArrayOutputStream.toByteArray();
		return fileData;
	}

	
	public static void writeFile(String filename, byte[] data)
			throws Exception {
		if (data == null) {
			return;
		}

		// Null data leaves any existing file untouched, while an empty array truncates it to zero
		// length.
		RandomAccessFile raf = new RandomAccessFile(filename, "rw");
		try {
			// Setting the length first cuts off old bytes beyond the new data when the file was
			// longer.
			raf.setLength(data.length);
			raf.write(data);
		} finally {
			raf.close();
		}
	}
	
	
	public final static void delFileIfExists(String src){
		File fin =new File(src);
		// Does nothing and reports nothing when the file is missing or not writable.
		if(fin.exists() && fin.canWrite()){
			fin.delete();
		}
	}
	
	public final static void delFile(String src) throws Exception{
		File fin =new File(src);
		// Only readable, writable regular files pass; directories are rejected.
		if(!fin.exists() || !fin.isFile() || !fin.canRead() || !fin.canWrite()){
			throw new Exception(":delFile error; source is not a r/w file:"+src);
		}
		fin.delete();
	}
	
	public final static void mkdirs(String dest) throws Exception{
		File fin =new File(dest);
		// An existing directory passes the check. mkdirs also creates missing parents, while mkdir
		// below creates only the last level.
		if(fin.exists() && fin.isFile()){
			throw new Exception("mkdirs error; destination exists and is a file:"+dest);
		}
		fin.mkdirs();
	}
	
	public final static void mkdir(String dest) throws Exception{
		File fin =new File(dest);
		if(fin.exists() && fin.isFile()){
			throw new Exception("mkdir error; destination exists and is a file:"+dest);
		}
		fin.mkdir();
	}

	
	public final static void moveFile(String src,String dest) throws Exception {
		// Defaults to refusing an existing destination.
		moveFile( src, dest,false);
	}
	
	
	public final static void moveFile(String src,String dest,boolean overwrite) throws Exception {
		File fin =new File(src);
		if(!fin.exists() || !fin.isFile() || !fin.canRead() || !fin.canWrite() ){
			throw new Exception("moveFile error; source is not a r/w file:"+src);
		}
		
		File fout =new File(dest);
		// With overwrite set, the old destination goes through delFile. That call throws if the
		// destination is a directory or is not read/write.
		if(fout.exists()){
			if(! overwrite){
				throw new Exception("moveFile error; destination already exists:"+dest);
			}else{
				// effacement du fichier
				delFile(dest);
			}
		}
		
		// deplacement du fichier
		// the channels are closed in any case
		try (FileChannel sourceChannel = new FileInputStream(fin).getChannel();
				FileChannel destinationChannel= new FileOutputStream(fout).getChannel()) {
			// one transfer may copy less than the whole file
			for (long done=0; done<sourceChannel.size(); ) {
				// Each pass advances the position by the bytes actually moved. For a 10 MB file,
				// if the first call moves 8 MB, done becomes 8 MB and the next call asks for the
				// remaining 2 MB. The source is deleted only after both channels are closed.
				done+=sourceChannel.transferTo(done, sourceChannel.size()-done, destinationChannel);
			}
		}
		// suppression de l'original
		fin.delete();
	}
	
	private static void test() {

		String[] s = {
				"/home/music/nfs/mp3/Tango/Alice Tango",
				"/home/music/nfs/mp3/Tango/La Piantada - Illegal Tango" };

		// For "/home/music/nfs/mp3/Tango/Alice Tango", getPath prints "/home/music/nfs/mp3/Tango"
		// and getName prints "Alice Tango".
		for (int i = 0; i < s.length; i++) {

			System.out.println("\nString:" + s[i]);
			System.out.println("  getPath():" + getPath(s[i]));
			System.out.println("  getName():" + getName(s[i]));

		}
	}

	/**
	 * Runs the sample path split and prints the results to standard output.
	 */
	public static void main(String[] args) {
		test();
	}

}
