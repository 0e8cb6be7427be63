package com.kbeanie.imagechooser.api;

/**
 * Stand-in for the kbeanie image-chooser library's result listener (library not served by Maven Central).
 */
public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
