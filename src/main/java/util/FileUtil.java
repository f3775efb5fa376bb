package util;

import ce.IoUtils;
import fe.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileUtil {

	
	// Write the text to the file using the output stream.
	public static void writeText(File file, String text)
	{
		FileOutputStream output = null;

		try {
			output = new FileOutputStream(file);
			// Write errors are logged, not thrown, so callers cannot tell a failed write from a
			// good one.
			output.write(text.getBytes("UTF-8"));
		}
		catch (Exception e) {
			ErrorLogger.log(FileUtil.class, e);
		}
		finally {
			IoUtils.closeQuietly(FileUtil.class, output);
		}
	}
	
	// Check whether the file exists under any of the given paths.
	public static boolean anyFileExists( String dirSubPath, String[] paths ) {
		
		if( paths == null ) {
			return false;
		}
		
		// An empty sub-path checks each path itself; a null dirSubPath throws here.
		final boolean hasSubPath = !dirSubPath.isEmpty();
		
		for( String path : paths ) {
			
			// Returns on the first match, so later paths are not checked.
			if( (hasSubPath ? new File( path, dirSubPath ) : new File( path ) ).exists() ) {
				return true;
			}
			
		}
		
		return false;
		
	}
	
	// Read the whole file as text.
	public static String readText( File file ) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile( file, "r" );
			
			// The length is cast to int, so the whole file must fit in one array.
			byte[] buffer = new byte[ (int) raf.length() ];
			raf.readFully(buffer);
			
			return new String( buffer, "UTF-8" );
		}
		catch( Exception ex ) {
			ErrorLogger.log( FileUtil.class, ex );
		}
		finally {
			IoUtils.closeQuietly( FileUtil.class, raf );
		}
		
		// Any read failure gives an empty string, the same as an empty file.
		return "";
	}
	
	// Read all text lines from the file and append each line to the output string.
	public static String readLinesJoined( File file ) {
		
		StringBuilder output = new StringBuilder();
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader( new FileReader( file ) );
			
			String line;
			
			while( (line=reader.readLine()) != null ) {
				// Line breaks are dropped, so lines are joined end to end.
				output.append( line );
			}
		}
		catch( IOException ex ) {
			// On an I/O error "-403" is appended after any text already read, so the result is
			// never null after a failure.
			output.append( (int) -403 );
			ErrorLogger.log( FileUtil.class, ex );
		}
		finally {
			IoUtils.closeQuietly( FileUtil.class, reader );
		}
		
		// An empty file gives null, not an empty string.
		return output.toString().isEmpty() ? null : output.toString();
	}
	
}
