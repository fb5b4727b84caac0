/*
 * Holds one named media folder: its type (IMAGE unless set), its cover and path strings, and the
 * file paths collected in it.
 */
package com.evtebex.android.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhotoVideoDir {
	public enum Type {
		IMAGE, VEDIO, AUDIO
	}
	public Type type = Type.IMAGE;
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	public String cover;
	public String path;

	public String name;

	public String getCover() {
		return cover;
	}

	public List<String> paths = new ArrayList<String>();
	
	public HashSet<String> pathSet = new HashSet<String>();

	public PhotoVideoDir(String name) {
		this.name = name;
	}

	/**
	 * Appends in call order without checking for duplicates.
	 */
	public void addPath(String p) {
		paths.add(p);
	}

	public List<String> getPaths() {
		return paths;
	}

}
