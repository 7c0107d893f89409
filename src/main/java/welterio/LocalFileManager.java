package welterio;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
The local file manager supports the WIN-T file functions
*/
public class LocalFileManager {
    
    static Vector files = new Vector();

    static final int MODE_READ      = 0x0000;
    static final int MODE_WRITE     = 0x0001;
    static final int MODE_READWRITE = 0x0002;
    static final int MODE_CREATE    = 0x1000;


    /**
    Opens a file and returns a file ID
    file open modes are combined together by OR

    @param fileName The file name
    @param openMode The open mode (default=read)
    @returns The file ID and the error code as "fileId:errCode"
    */    
    public static String openFile ( String fileName, long openMode ) {
        int fileId = 0;
        int errCode = 0;
    
        String mode;
        // Any of the write, read-write or create bits forces "rw"; read mode is the value zero, so
        // it can only be the fallback.
        if ( (openMode & (MODE_WRITE | MODE_READWRITE | MODE_CREATE)) != 0L )
            mode = "rw";
        else
            mode = "r";

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(fileName,mode);
            // Truncation happens only after a successful open, so a failed create never empties an
            // existing file.
            if ( (openMode & MODE_CREATE) != 0L ) 
                file.setLength(0L);
            // File IDs are slot index plus one, so 0 never names a file; the first free slot left
            // by closeFile is reused before the table grows, so IDs stay small and an ID may refer
            // to a different file after a close.
            synchronized (files) {
                int numFiles = files.size();
                int i = 0;
                for ( ; i < numFiles; ++i ) {
                    if ( files.get(i) == null )
                        break;
                }
                if ( i < numFiles ) {
                    fileId = i + 1;
                    files.set(i,file);
                } else {
                    files.add(file);
                    fileId = files.size();
                }
                errCode = 0;
            }
        } catch (FileNotFoundException fnfe) {
            // RandomAccessFile reports both a missing file and a denied open as
            // FileNotFoundException, so existence is checked to tell the two apart.
            if ( (new File(fileName)).exists() )
                errCode = 5; //INVALID_ACCESS_TO_FILE
            else
                errCode = 2; //FILE_DOES_NOT_EXIST
        } catch ( SecurityException se ) {
            errCode = 5; //INVALID_ACCESS_TO_FILE
        } catch ( Exception e ) {
            errCode = 1; 
        }
        
        // Result format is "fileId:errCode"; on any failure the ID stays 0, for example "0:2" for
        // a missing file.
        return new StringBuffer(String.valueOf(fileId)).append(":").append(String.valueOf(errCode)).toString();
    }

       
    /**
    Closes a file
    
    @param fileId The file ID returned earlier
    */    
    public static void closeFile ( int fileId ) {
        // Closing and clearing happen under one lock so another thread cannot receive this slot
        // while the old handle is still open.
        synchronized (files) {
            try {
                ((RandomAccessFile)files.get(fileId-1)).close();
            } catch (Exception e) {
                // all exceptions ignored
            }
            // The slot is cleared even when close throws; an ID outside the table throws here out
            // of this method.
            files.set(fileId-1,null);
        }
    }

    
    /**
    Get a RandomAccessFile object from the file table for a give fileId
    
    @param fileId The file ID returned earlier
    @return RandomAccessFile object or null if fileId is not valid
    */    
    public static RandomAccessFile getFile ( int fileId ) {
        RandomAccessFile file;
        try {
            synchronized (files) {
                // An ID of 0 or past the end makes get throw, which is turned into null; a closed
                // slot also yields null.
                file = (RandomAccessFile)files.get(fileId-1);
            }
        } catch ( Exception e ) {
            file = null;
        }
        return file;
    }

    
    /**
    Create a temporary file
    
    @param prefix The 3 letter file name prefix
    @return Complete file name of the new temp file (returns "" for an error)
    */    
    public static String getTempFile ( String prefix ) {
        // File.createTempFile rejects prefixes shorter than three characters, so short prefixes
        // are padded with 't', for example "a" becomes "att".
        if ( prefix.length() < 3 )
            prefix = (prefix + "ttt").substring(0,3);
        try {
            File tempFile = File.createTempFile(prefix,null);
            return tempFile.getPath();
        } catch ( Exception e ) {
            return "";
        }
    }

    
    /**
    Create a temporary file in the specified folder
    
    @param folder The folder it will be created in
    @param prefix The 3 letter file name prefix
    @return Complete file name of the new temp file (returns "" for an error)
    */    
    public static String getTempFile ( String folder, String prefix ) {
        // Same three-character padding as the single-argument form.
        if ( prefix.length() < 3 )
            prefix = (prefix + "ttt").substring(0,3);
        try {
            File tempFile = File.createTempFile(prefix,null,new File(folder));
            return tempFile.getPath();
        } catch ( Exception e ) {
            return "";
        }
    }

    
    /**
    Deletes a file
    
    @param fileName The file name
    @return eCode error code (0 for no error)
    */    
    public static int deleteFile ( String fileName ) {
        File file = new File(fileName);
        int errCode = 0;
        try {
            boolean status = file.delete();
            if ( !status )
                errCode = 1;
        } catch ( SecurityException se ) {
            errCode = 5; // INVALID_ACCESS_TO_FILE
        }
        return errCode;
    }

    
    /**
    Creates a new directory
    
    @param dirName The directory to create
    @return eCode error code (0 for no error)
    */    
    public static int createDir ( String dirName ) {
        int errCode = 6109; // UNABLE_TO_CREATE_FOLDER
        try {
            File dir = new File(dirName);
            // mkdir fails both for an existing directory and for a real error, so the existing
            // case is split out as 6108.
            if ( dir.mkdir() )
                errCode = 0;
            else if ( dir.exists() && dir.isDirectory() )
                errCode = 6108; // ALREADY_A_DIRECTORY
        } catch ( SecurityException se ) {
            errCode = 6109; // UNABLE_TO_CREATE_FOLDER
        }
        return errCode;
    }

    
    /**
    Creates a complete new directory path
    
    @param dirName The directory to create
    @return eCode error code (0 for no error)
    */    
    public static int createFolder ( String dirName ) {
        int errCode = 6109; // UNABLE_TO_CREATE_FOLDER
        try {
            File dir = new File(dirName);
            // mkdirs also creates missing parents; it returns false when the path already exists,
            // hence the same follow-up check as createDir.
            if ( dir.mkdirs() )
                errCode = 0;
            else if ( dir.exists() && dir.isDirectory() )
                errCode = 6108; // ALREADY_A_DIRECTORY
        } catch ( SecurityException se ) {
            errCode = 6109; // UNABLE_TO_CREATE_FOLDER
        }
        return errCode;
    }

    
    /**
    Deletes a directory
    
    @param dirName The directory name
    @return eCode error code (0 for no error)
    */    
    public static int deleteDir ( String dirName ) {
        int errCode = 0;
        try {
            File dir = new File(dirName);
            // A missing path or a plain file gives 6109, while a directory that will not delete,
            // for example a non-empty one, gives 6107.
            if ( dir.isDirectory() ) {
                if ( !dir.delete() )
                    errCode = 6107; // UNABLE_TO_REMOVE_FOLDER
            } else {
                errCode = 6109; // UNABLE_TO_CREATE_FOLDER
            }
        } catch ( SecurityException se ) {
            errCode = 6107; // UNABLE_TO_REMOVE_FOLDER
        }
        return errCode;
    }

    
    /**
    Moves a file (not supported, always fails)
    @param fromFile The source file name
    @param toFile The destination file name
    @param overwrite Overwrite existing file if true
    @return always false
    */    
    public static boolean moveFile ( String fromFile, String toFile, boolean overwrite ) {
        boolean ok = false;
        
        return ok;
    }
    

    /**
    Copies a file (not supported, always fails)
    @param fromFile The source file name
    @param toFile The destination file name
    @param overwrite Overwrite existing file if true
    @return always false
    */    
    public static boolean copyFile ( String fromFile, String toFile, boolean overwrite ) {
        boolean ok = false;
        
        return ok;
    }
    

    /**
    Tests if a file exists
    
    @param fileName The file name (with path)
    @return true if success, false if error
    */    
    public static boolean fileExist ( String fileName ) {
        boolean exists = false;
        try {
            File test = new File(fileName);
            // isFile is false for directories, so a folder name reports false here; use dirExist
            // for those.
            exists = test.isFile();
        } catch ( SecurityException se ) {
            exists = false;
        }
        return exists;
    }

    
    /**
    Tests if a folder exists
    
    @param dirName The directory name (with path)
    @return true if success, false if error
    */    
    public static boolean dirExist ( String dirName ) {
        boolean exists = false;
        try {
            File test = new File(dirName);
            exists = test.isDirectory();
        } catch ( SecurityException se ) {
            exists = false;
        }
        return exists;
    }

    
    /**
    Gets information about a file (not supported, always returns an empty string)

    @param fileName The file name (with path)
    @param flags Part to get
    @return An empty string
    */    
    public static String getFileInfo ( String fileName, int flags ) {
        return "";
    }

    
    /**
    Set the modified time for a file (not supported, does nothing)

    @param fileName The file name (with path)
    @param time The modified time
    */    
    public static void setModifiedTime ( String fileName, int time ) {
    
    }

    
    /**
    Get a list of files from a directory (optionally with wildcard matching)
    
    @param pathSpec Path with optional wildcarded filename
    @param flags A combination of attributes (or'd together)
    @return List of file names separated by '\r'
    */    
    public static String getFileList ( String pathSpec, int flags ) {
        String list = "";
        try {
            File file = new File(pathSpec);
            // A pathSpec with no parent, such as a bare "*.txt", gives a null dir; the resulting
            // exception is caught below and returns "".
            File dir = file.getParentFile();
            String match = file.getName();

            // only use the wildcard filter when not all files are wanted
            String names[];
            if ( match.equals("*") || match.equals("*.*") )
                names = dir.list();
            else
                names = dir.list(new WFilenameFilter(match));
            int fileCount = names.length;

            StringBuffer bldList = new StringBuffer(1024);

            int dirFlags = flags;
            // Bits 0x01, 0x02 and 0x04 select directory handling; 0x08 hides hidden entries and
            // 0x40 strips extensions from files.
            dirFlags &= (0x01 | 0x02 | 0x04);

            for ( int j = 0; j < fileCount; ++j ) {
                // do pathname test
                File check = new File(dir,names[j]);

                boolean isDir = check.isDirectory();
                boolean accept = true;
                // With no directory bits only files are listed, with exactly 0x04 only
                // directories, and any other combination lists both.
                if ( dirFlags == 0x0 ) {
                    // only files wanted, reject directories
                    if ( isDir )
                        accept = false;
                } else if ( dirFlags == 0x04 ) {
                    // only directories wanted, reject files
                    if ( !isDir )
                        accept = false;
                }
                if ( accept && (flags & 0x0008) != 0L ) {
                    if ( check.isHidden() )
                        accept = false;
                }
                if ( accept ) {
                    String name = names[j];                        
                    // adjust directory names with wrappers as requested
                    if ( (dirFlags & (0x01 | 0x02)) == 0x02 ) {
                        if ( isDir )
                            name = new StringBuffer("[").append(name).append("]").toString();
                    } else if ( (dirFlags & (0x01 | 0x02)) == 0x03 ) {
                        if ( isDir )
                            name = new StringBuffer(">").append(name).toString();
                    }
                    if ( (flags & 0x0040) != 0L ) {
                        // strip the extension from file names
                        if ( !isDir ) {
                            // Only the last extension is removed, for example "a.b.txt" becomes
                            // "a.b"; directories keep their full name.
                            int idx = name.lastIndexOf('.');
                            if ( idx != -1 )
                                name = name.substring(0,idx);
                        }
                    }
                    if ( bldList.length() > 0 )
                        bldList.append('\r');
                    bldList.append(name);
                }
            }
            list = bldList.toString();
        } catch ( Exception e ) {
            list = "";
        }
        return list;
    }

    
    /**
    Get String value from a config file (.ini or .cfg type)

    @param section Section name
    @param entry Entry in config file
    @param defVal Default value to use if entry not found or other errors occur
    @param bufSize Maximum return value length
    @param fileName Absolute path to config file on local computer
    @return The String value from the config file (or defVal if not found)
    */        
    public static String configFileGetString ( String section, String entry, String defVal, int bufSize, String fileName ) {
        String result = defVal;
        
        BufferedReader cf = null;
        
        fileName = expandConfigFileName(fileName);
        
        try {
            cf = new BufferedReader(new FileReader(fileName));
            
            String line;
            
            boolean searching = true;
            // Section names match case-insensitively and ignore surrounding spaces inside the
            // brackets; the first matching section is used.
            while ( searching && (line=cf.readLine())!=null ) {
                if ( line.startsWith("[") ) {
                    int idx = line.indexOf("]");
                    if ( idx > 0 && line.substring(1,idx).trim().equalsIgnoreCase(section) )
                        searching = false;
                }
            }
            if ( !searching ) {
                searching = true;
                while ( searching && (line=cf.readLine())!= null ) {
                    // The entry search stops at the next section header, so an entry is only read
                    // from within the requested section.
                    if ( line.startsWith("[") )     
                        break;
                    int idx = line.indexOf("=");
                    if ( idx > 0 ) {
                        if ( line.substring(0,idx).trim().equalsIgnoreCase(entry) ) {
                            searching = false;
                            result = line.substring(idx+1).trim();
                        }
                    }
                }
            }
        } catch ( Exception e ) {
            // ignore any errors
        }
        
        if ( cf != null ) {
            try { cf.close(); } catch ( Exception e ) { /* ignore */ }
        }
        
        // The value is cut to bufSize characters, including a default that is longer than bufSize.
        if ( result.length() > bufSize )
            result = result.substring(0,bufSize);
        
        return result;
    }

    
    /**
    Set a string in a config file
    
    @param section The section of the config file (like [section_name] - specify without the brackets)
    @param entry The entry name in the config file
    @param text The text to use
    @param fileName The file name (full path to local computer)
    @return 1 if success, 0 if error
    */                
    public static int configFileWriteString ( String section, String entry, String text, String fileName ) {
        int writeOK = 0;
        
        File tempFile = null;
        BufferedReader cf = null;
        BufferedWriter wf = null;

        fileName = expandConfigFileName(fileName);
        
        try {
            File confFile = new File(fileName);
            if ( confFile.exists() ) {
                // config file exists, filter through temp file
                // The temp file sits beside the config file, so renaming it never crosses volumes
                tempFile = File.createTempFile("wnt","",confFile.getAbsoluteFile().getParentFile());
                cf = new BufferedReader(new FileReader(confFile));
                wf = new BufferedWriter(new FileWriter(tempFile));
                
                String line = "";
                
                // copy lines until we get the [section] specified
                boolean searching = true;
                while ( searching && (line=cf.readLine())!=null ) {
                    // Every line up to and including the matched section header is copied
                    // unchanged before the entry search begins.
                    wf.write(line);
                    wf.newLine();
                    if ( line.startsWith("[") ) {
                        int idx = line.indexOf("]");
                        if ( idx > 0 && line.substring(1,idx).trim().equalsIgnoreCase(section) )
                            searching = false;
                    }
                }
                if ( !searching ) {
                    // search for the entry, do replacement if needed
                    searching = true;
                    while ( searching && (line=cf.readLine())!= null ) {
                        if ( line.startsWith("[") )     
                            break;
                        // Lines without '=' after the key position, such as comments and blank
                        // lines, are copied as they are.
                        int idx = line.indexOf("=");
                        if ( idx > 0 ) {
                            if ( line.substring(0,idx).trim().equalsIgnoreCase(entry) ) {
                                // entry was found, now lets see if the value needs to be replaced
                                searching = false;
                                String check = line.substring(idx+1).trim();
                                // An unchanged value aborts through the exception path, so the
                                // file is not rewritten and 0 is returned.
                                if ( check.equals(text) ) {
                                    // can't replace same value
                                    throw new Exception("Value not changed");
                                }
                                // change value to the new value
                                wf.write(new StringBuffer(String.valueOf(entry)).append("=").append(text).toString());
                            } else {
                                wf.write(line);
                            }
                            wf.newLine();
                        } else {
                            wf.write(line);
                            wf.newLine();
                        }
                    }
                    // When the search ended on the next section header, that header line is still
                    // held in line and has to be written after the new entry.
                    if ( searching ) {
                        // couldn't find entry, add to end of section
                        wf.write(new StringBuffer(String.valueOf(entry)).append("=").append(text).toString());
                        wf.newLine();
                        // also need to write the line that ended the search
                        if ( line != null ) {
                            wf.write(line);
                            wf.newLine();
                        }
                    }
                    // copy lines for rest of file
                    while ( (line=cf.readLine())!=null ) {
                        wf.write(line);
                        wf.newLine();
                    }
                } else {
                    // section wasn't found so add to the end of the file
                    wf.write(new StringBuffer("[").append(section).append("]").toString());
                    wf.newLine();
                    wf.write(new StringBuffer(String.valueOf(entry)).append("=").append(text).toString());
                    wf.newLine();
                }
                cf.close(); cf=null;
                wf.close(); wf=null;
                // The original is deleted before the rename; if the rename fails, 0 is returned
                // and the temp file is deleted below.
                confFile.delete();
                if ( tempFile.renameTo(confFile) )
                    writeOK = 1;
            } else {
                // config file does not exist so create a new one
                if ( confFile.createNewFile() ) {
                    wf = new BufferedWriter(new FileWriter(confFile));
                    wf.write(new StringBuffer("[").append(section).append("]").toString());
                    wf.newLine();
                    wf.write(new StringBuffer(String.valueOf(entry)).append("=").append(text).toString());
                    wf.newLine();
                    wf.close(); wf=null;
                    writeOK = 1;
                }
            }
        } catch ( Exception e ) {
            // ignore all exceptions
        }
            
        if ( cf != null ) { try { cf.close(); } catch (Exception e) {} }
        if ( wf != null ) { try { wf.close(); } catch (Exception e) {} }
        if ( tempFile != null ) { try { tempFile.delete(); } catch (Exception e) {} }

        return writeOK;
    }

    
    /**
    Get integer value from a config file (.ini or .cfg type)

    @param section Section name
    @param entry Entry in config file
    @param defVal Default value to use if entry not found or other errors occur
    @param fileName Absolute path to config file on local computer
    @return The integer value from the config file (or defVal if not available)
    */        
    public static int configFileGetInteger ( String section, String entry, int defVal, String fileName ) {
        // The default is passed as text so it flows through the same lookup, and a result of at
        // most 32 characters is parsed.
        String result = configFileGetString(section,entry,String.valueOf(defVal),32,fileName);
        int numResult = defVal;
        try {
            numResult = Integer.parseInt(result);
        } catch ( Exception e ) {
            // just use defVal if no conversion can be done
        }
        return numResult;
    }

    
    /**
    Get a list of all the entries in a section of a config file
    
    @param section Section of the config file to return
    @param bufSize Maximum length to return
    @param fileName Absolute path to config file on local computer
    @return A list of entries separated by '\r'
    */    
    public static String configFileGetSection ( String section, int bufSize, String fileName ) {
        BufferedReader cf = null;
        StringBuffer sb = new StringBuffer(bufSize);

        fileName = expandConfigFileName(fileName);

        try {
            cf = new BufferedReader(new FileReader(fileName));
            String line;
            boolean searching = true;
            while ( searching && (line=cf.readLine())!=null ) {
                if ( line.startsWith("[") ) {
                    int idx = line.indexOf("]");
                    if ( idx > 0 && line.substring(1,idx).trim().equalsIgnoreCase(section) )
                        searching = false;
                }
            }
            if ( !searching ) {
                while ((line=cf.readLine())!= null) {
                    if ( line.startsWith("[") )
                        break;
                    // The length limit is checked before each line is added, so the result can
                    // overrun bufSize and is cut again below.
                    if ( sb.length() >= bufSize )
                        break;
                    int idx = line.indexOf("=");
                    // Lines beginning with ';' are skipped even if they contain '=', so
                    // commented-out entries are not listed.
                    if ( idx > 0  && !line.startsWith(";") ) {
                        if ( sb.length() > 0 ) 
                            sb.append('\r');
                        sb.append(line.substring(0,idx).trim());
                    }
                }
            }
        } catch ( Exception e ) {
            // ignore any errors
        }

        if ( cf != null ) {
            try { cf.close(); } catch ( Exception e ) { /* ignore */ }
        }
        
        String result;
        if ( sb.length() > bufSize )
            result = sb.substring(0,bufSize);
        else
            result = sb.toString();

        return result;        
    }

    /**
    Remove a section or an entry in section from the config file

    @param section Section name
    @param entry Entry in config file (if blank, remove the entire section)
    @param fileName Absolute path to config file on local computer
    @return 1 if success, 0 if error (note that if the section or entry can't be found no error is returned)
    */            
    public static int configFileRemove ( String section, String entry, String fileName ) {
        int removeOK = 0;
        
        File tempFile = null;
        BufferedReader cf = null;
        BufferedWriter wf = null;

        fileName = expandConfigFileName(fileName);
        
        try {
            File confFile = new File(fileName);
            if ( confFile.exists() ) {
                // config file exists, filter through temp file
                // The temp file sits beside the config file, so renaming it never crosses volumes
                tempFile = File.createTempFile("wnt","",confFile.getAbsoluteFile().getParentFile());
                cf = new BufferedReader(new FileReader(confFile));
                wf = new BufferedWriter(new FileWriter(tempFile));
                
                String line = "";
                
                // copy lines until we get the [section] specified (stop when found)
                boolean searching = true;
                boolean updateFile = true;
                while ( searching && (line=cf.readLine())!=null ) {
                    if ( line.startsWith("[") ) {
                        int idx = line.indexOf("]");
                        if ( idx > 0 && line.substring(1,idx).trim().equalsIgnoreCase(section) )
                            searching = false;
                    }
                    // The matched section header is not copied yet; with an entry name it is
                    // written back below, while for a whole-section removal it is dropped.
                    if ( searching ) {
                        wf.write(line);
                        wf.newLine();
                    }
                }
                if ( searching ) {
                    // section wasn't found so don't do any updates
                    updateFile = false;
                    removeOK = 1;
                } else {
                    // section was found (don't copy anything)
                    //if not blank for entry, then we need to process entries
                    //if blank, we just need to fast forward, no transfer will occur
                    if ( entry == null || entry.equals("") || entry.length() == 0 ) {
                        // fast forward
                        while ( ((line=cf.readLine())!=null) && !line.startsWith("[") ) {
                            // fast forward no copy
                        }
                        // after fast forward line contains next section (or null at end of file) - so copy it
                        if ( line != null ) {
                            wf.write(line);
                            wf.newLine();
                        }
                    } else {
                        // entry was passed in, process line by line
                        wf.write(line);//copy section to new file
                        wf.newLine();
                        // search for the entry, don't copy if found
                        searching = true;
                        while ( searching && (line=cf.readLine())!= null ) {
                            if ( line.startsWith("[") )     
                                break;
                            int idx = line.indexOf("=");
                            if ( idx > 0 ) {
                                if ( line.substring(0,idx).trim().equalsIgnoreCase(entry) ) {
                                    searching = false; // entry was found, don't copy
                                } else {
                                    wf.write(line);
                                    wf.newLine();
                                }
                            } else {
                                wf.write(line);
                                wf.newLine();
                            }
                        }
                        // A missing entry reports success without touching the file; the partial
                        // temp copy is discarded below.
                        if ( searching ) {
                            // couldn't find entry, no file update required
                            updateFile = false;
                            removeOK = 1;
                        }
                    }
                    if ( updateFile ) {
                        // copy lines for rest of file
                        while ( (line=cf.readLine())!=null ) {
                            wf.write(line);
                            wf.newLine();
                        }
                    }
                }
                cf.close(); cf=null;
                wf.close(); wf=null;
                // The original is replaced only when something was actually removed; removing a
                // missing section, entry or file still returns 1.
                if ( updateFile ) {
                    confFile.delete();
                    if ( tempFile.renameTo(confFile) )
                        removeOK = 1;
                }
            } else {
                // file was not found, so return a success
                removeOK = 1;
            }
        } catch ( Exception e ) {
            // ignore all exceptions
        }
            
        if ( cf != null ) { try { cf.close(); } catch (Exception e) {} }
        if ( wf != null ) { try { wf.close(); } catch (Exception e) {} }
        if ( tempFile != null ) { try { tempFile.delete(); } catch (Exception e) {} }

        return removeOK;
    }

    private static String expandConfigFileName(String fileName) {
        // relative names are looked up in the windows directory
        File f = new File(fileName);
        if ( !f.isAbsolute() ) {
            f = new File("c:\\windows", fileName);
            if ( f.isFile() ) {
                fileName = f.getAbsolutePath();
            } else {
                f = new File("c:\\winnt", fileName);
                if ( f.isFile() ) {
                    fileName = f.getAbsolutePath();
                }
            }
        }
        return fileName;
    }
    
    /**
    Query a file browse dialog and get the a file name to return
    filter string should be the ** WIN-T filter string format ** (for example, for extensions: 'Text Files|*.txt|Any Files|*.*')
    read is the default (file browse prompt with file verification)
    save asks before replacing an existing file

    @param parent Parent component of the dialog
    @param title Dialog title
    @param fileName The file name to default the dialog to
    @param flags Standard WIN-T flags
    @param filter Standard WIN-T filter string
    @param defExt Standard WIN-T default extension (unused)
    @return The selected file name or "" if the dialog was cancelled or does not return a value
    */
    public static String fileBrowse ( Component parent, String title, String fileName, int flags, String filter, String defExt ) {
        String result = "";
        
        try {
            boolean saveDialog = (flags & 0x0001) != 0;
            File initialFile = new File(fileName);
            File startDir = initialFile.getParentFile();
            JFileChooser fc;
            // Bit 0x01 alone gives a save dialog that asks before overwriting, no bits give an
            // open dialog that requires an existing file, and 0x02 turns both checks off.
            switch ( flags & 0x0003 ) {
                case 0x00: // 0x0000 = read/exists required
                    fc = new FileChooserMustExist(startDir);
                    break;
                case 0x01: // 0x0001 = save/prompt before overwrite
                    fc = new FileChooserOverwritePrompt(startDir);
                    break;
                default:   // no checks
                    fc = new JFileChooser(startDir);
                    break;
            }
            fc.setDialogTitle(title);
            fc.setSelectedFile(initialFile); // results in both a default dir and filename
            
            boolean filterSpecified = false;
            if ( filter != null && filter.length() > 0 ) {
                // convert WIN-T format filter to Java file filter
                // requires alternating description|pattern
                StringTokenizer tok = new StringTokenizer(filter,"|");
                while ( tok.hasMoreTokens() ) {
                    String description = tok.nextToken();
                    if ( tok.hasMoreTokens() ) {
                        String pattern = tok.nextToken();
                        if ( pattern.length() > 0 ) {
                            fc.addChoosableFileFilter(new FileExtFilter(pattern,description));
                            filterSpecified = true;
                        }
                    }
                }
            }
            // The built-in "All Files" filter is removed only when at least one filter was added,
            // so an empty filter string keeps it.
            if ( filterSpecified ) {
                    // remove the "All Files" choice - enabled by default
                fc.setAcceptAllFileFilterUsed(false);
            }

            // Show it.
            int returnVal;
            if ( saveDialog )
                returnVal = fc.showSaveDialog(parent);
            else
                returnVal = fc.showOpenDialog(parent);

            if ( returnVal == JFileChooser.APPROVE_OPTION ) {
                result = fc.getSelectedFile().getAbsolutePath();
            }
        } catch ( Exception e ) {
            result = "";
        }

        return result;
    }

    
        private static class FileChooserMustExist extends JFileChooser {
            public FileChooserMustExist ( File startDir ) {
                super(startDir);
            }
            public void approveSelection () {
                // approveSelection is overridden so the dialog stays open until an existing file
                // is chosen.
                if ( getSelectedFile().exists() ) {
                    super.approveSelection();
                } else {
                    String msg = getSelectedFile().getName();
                    msg = msg + "\nFile not found.\nPlease verify the correct filename was given.";
                    JOptionPane.showMessageDialog(this,msg,getDialogTitle(),
                                        JOptionPane.ERROR_MESSAGE );
                }
            } //approveSelection
        } //FileChooserMustExist
        
        
        private static class FileChooserOverwritePrompt extends JFileChooser {
            public FileChooserOverwritePrompt ( File startDir ) {
                super(startDir);
            }
            public void approveSelection () {
                // Asks before approving an existing file; answering no leaves the dialog open for
                // another choice.
                if ( !getSelectedFile().exists() )  // If file does not exist,
                                                   // do the normal thing.
                    //Same as JFileChooser's approveSelection method:
                    super.approveSelection();
                else {
                    String msg = getSelectedFile().getAbsolutePath();
                    msg = msg + " already exists.\nDo you want to replace it?";
                    int reply = JOptionPane.showConfirmDialog(this,msg,getDialogTitle(),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE );
                    if ( reply == JOptionPane.YES_OPTION ) {
                        // overwrite is ok
                        super.approveSelection();
                    }
                    //If NO, go back to the JFileChooser.
                }
            } //approveSelection
        } //FileChooserOverwritePrompt

            
        // File chooser filter that matches a list of *.ext patterns
        private static class FileExtFilter extends FileFilter {
            private Vector patList = new Vector(4);
            private String description;

            public FileExtFilter ( String pat, String desc ) {
                if ( desc.length() == 0 )
                    description = pat;
                else
                    description = desc;
                // turn pattern into a vector of extensions to match without wild card chars
                StringTokenizer tok = new StringTokenizer(pat,";");
                while ( tok.hasMoreTokens() )  {
                    String apat = tok.nextToken();
                    // "*.*" adds no extension, and a filter made only of it has an empty list,
                    // which accepts every file.
                    if ( apat.equals("*.*") ) {
                        // ignored, an empty extension list accepts all files
                    } else if ( apat.startsWith("*.") && (apat.length() > 2) ) {
                        // Extensions are stored lowercased with their dot so they compare against
                        // the ends of lowercased names; patterns in other forms are dropped.
                        patList.add(apat.substring(1).toLowerCase());
                    }
                }
            }

            public boolean accept(File file) {
                boolean acceptable = false;
                if ( patList.size() == 0 ) {
                    acceptable = true;
                } else if ( file.isDirectory() ) {
                    acceptable = true; // pass all directories
                } else {
                    String check = file.getName().toLowerCase();
                    for ( int j = 0; j < patList.size(); ++j ) {
                        // Matching is by name ending, dot included.
                        acceptable = check.endsWith((String)patList.elementAt(j));
                        if ( acceptable )
                            break;
                    }
                }
                return acceptable;
            }
            
            public String getDescription () {
                return description;
            }
        }
            
        // Java has no FilenameFilter that allows the use of * and ?
        private static class WFilenameFilter implements FilenameFilter {
            public String match;

            public WFilenameFilter ( String matchPattern ) {
                match = matchPattern.toLowerCase();
            }

            public boolean accept ( File file, String name ) {
                return fileNameMatch(name,match);
            } //accept 
        } //WFilenameFilter

        
        static boolean fileNameMatch ( String fileName, String pattern ) {
            String check = fileName.toLowerCase();
            boolean matches = true;
            int fnLength = check.length();
            int fnIdx = 0;
            int patLength = pattern.length();
            int patIdx = 0;
            // The pattern has already been lowercased by WFilenameFilter, so only the file name is
            // lowercased here; a caller passing a mixed-case pattern would never match letters
            // that differ in case.
            while ( matches && fnIdx < fnLength && patIdx < patLength ) {
                switch ( pattern.charAt(patIdx) ) {
                    case '?':
                        // single char wildcard - always matches, just advance the pointers
                        ++patIdx;++fnIdx;
                        break;
                    case '*':
                        // multi-char wildcard, two cases to handle: * is final char, or * is followed by another char
                        if ( patIdx == patLength - 1 ) {
                            // * is final char, automatically matches rest of string and done
                            fnIdx = fnLength;
                            patIdx = patLength;
                        } else {    
                            // advance to next char in pattern; the rest of the pattern is tried at
                            // each later position of the string, so "*.txt" matches "a.b.txt"
                            ++patIdx;
                            for ( ; fnIdx < fnLength; ++fnIdx ) {
                                if ( fileNameMatch(check.substring(fnIdx),pattern.substring(patIdx)) )
                                    return true;
                            }
                            matches = false; // not found so failed match
                        }
                        break;
                    default:
                        // regular char
                        if ( pattern.charAt(patIdx) == check.charAt(fnIdx) ) {
                            ++patIdx;++fnIdx;
                        } else
                            matches = false;
                        break;
                }
            }
            if ( matches ) {
                // Both strings must be used up together; "abc" against "abc*" fails here because a
                // trailing '*' is only consumed while file name characters remain.
                if ( patIdx != patLength || fnIdx != fnLength )
                    matches = false; // pattern does not match remaining substring
            }
            return matches;
        }
        
    public static String folderBrowse ( Component parent, String prompt, String startFolder, int flags ) {
        String result = "";

        try {
            File startDir = new File(startFolder);
            JFileChooser fc = new JFileChooser(startDir);
            fc.setDialogTitle(prompt);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnVal = fc.showOpenDialog(parent);

            // Handle the results.
            if ( returnVal == JFileChooser.APPROVE_OPTION ) {
                result = fc.getSelectedFile().getAbsolutePath();
            }
        } catch ( Exception e ) {
            result = "";
        }
        
        return result;
    }
    
}
