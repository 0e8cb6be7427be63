package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the kbeanie image-chooser library's chosen picture: the path of the picture file.
 */
public class ChosenImage {
	private final String filePathOriginal;

	ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}
}
