/*
 * Saves and restores a game by serializing a GameSaveData snapshot of the panel state, the engine
 * and the panel into the app's private file "save", and reading it back the same way. Both methods
 * report failure as false instead of throwing.
 */
package com.game.good.acesup;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class GameSave {
	static final String FILENAME = "save";
	Main main;
	
	public GameSave(Main main) {
		this.main = main;
	}
	
	public boolean saveData() {
		ObjectOutputStream os = null;
		try {
			if (existData()) {
				deleteData();
			}
			GameSaveData data = new GameSaveData();
			data.state = main.vPanel.state;
			data.engine.saveData(main.engine);
			data.panel.saveData(main.vPanel);
			os = new ObjectOutputStream(main.context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
			os.writeObject(data);
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			// Errors while closing are ignored, so the result depends only on building and writing
			// the data.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
		return true;
	}
	
	public boolean loadData() {
		ObjectInputStream is = null;
		try {
			// No file means nothing to load; state is copied into the engine and panel only after
			// the whole object has been read and cast.
			if (!existData()) {
				return false;
			}
			is = new ObjectInputStream(main.context.openFileInput(FILENAME));
			GameSaveData data = (GameSaveData) is.readObject();
			main.vPanel.state = data.state;
			data.engine.loadData(main.engine);
			data.panel.loadData(main.vPanel);
		} catch (StreamCorruptedException e) {
			return false;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return true;
	}
	
	public boolean existData() {
		return existFile(FILENAME);
	}
	
	public boolean deleteData() {
		return deleteFile(FILENAME);
	}
	
	boolean existFile(String path) {
		// Checks the directory that openFileOutput and openFileInput use.
		String fullPath = main.context.getFilesDir().getPath() + "/" + path;
		File f = new File(fullPath);
		if (!f.exists()) {
			return false;
		}
		return true;
	}
	
	boolean deleteFile(String path) {
		boolean res = main.context.deleteFile(path);
		if (!res) {
			return false;
		}
		return true;
	}
}
