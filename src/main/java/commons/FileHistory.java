/*
 * Keeps a most-recently-used list of file names in properties loaded and saved through
 * ConfigsHistory. readHistory returns the non-empty values in sorted key order. addFileToHistory
 * moves or adds the name at the front, writes the list back over the existing keys in that order,
 * then saves. Each method reloads the shared prop field.
 */
package commons;

import configuration.ConfigsHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class FileHistory {

	private int maxFilesInList=10;
	LinkedList<String> FileNameList;
	private ConfigsHistory kavanaFilesHistory = new ConfigsHistory();
	Properties prop;
	
	public void addFileToHistory(String fileName) {
		LinkedList<String> FileNameList = readHistory();
		prop = addFile(FileNameList, fileName);
		kavanaFilesHistory.saveConfiguration(prop);
	}
	
	public LinkedList<String> readHistory(){
		prop = kavanaFilesHistory.getConfiguration();
        List<String> sortedKeys=new ArrayList<>(prop.stringPropertyNames());
        Collections.sort(sortedKeys);
        LinkedList <String> FileNameList = new LinkedList <>();

        for(String key : sortedKeys) {
        	// Blank values are skipped, so unused slots never appear in the list.
        	if(!prop.getProperty(key).equals("")) {
        		FileNameList.add(prop.getProperty(key));
        	}
        }
        
        return FileNameList;
	}
	
	private Properties addFile(LinkedList<String> FileNameList, String FileName){

		prop = kavanaFilesHistory.getConfiguration();
        List<String> sortedKeys=new ArrayList<>(prop.stringPropertyNames());
        Collections.sort(sortedKeys);
		// With 3 stored names, 4 slots are written; if the name was already present its move keeps
		// the size, and the decrement brings this back to 3.
		int filesCount = Math.min( maxFilesInList,FileNameList.size())+1;
		int fileCount=0;
		if (FileNameList.remove(FileName)) {
		    FileNameList.addFirst(FileName);
			filesCount--;
		} else {
			FileNameList.addFirst(FileName);
		}
		// Only keys already in the configuration are written, so their count bounds the list
		// length.
		for(String key : sortedKeys) {
			if(fileCount < filesCount) {
				prop.setProperty(key, FileNameList.get(fileCount));
				fileCount++;
			}
		}
		return prop;
	}

	public LinkedList<String> getFiles() {
		prop = kavanaFilesHistory.getConfiguration();
    	return readHistory();
	}
}
