/*
 * Collects form data for HttpUtils.send: text fields as name/value pairs in insertion order, and
 * file parts as open streams with declared lengths. HttpUtils reads both package-private lists
 * directly, and a single file part switches a POST body to multipart.
 */
package com.solveren.util.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Body parameters of a request: text fields and file parts (sent as multipart/form-data when any
 * file part is present).
 */
public class RequestParams {

	/**
	 * One upload part. Its length only feeds the progress total, and the sender closes its stream
	 * after copying it.
	 */
	static class FilePart {
		final String name;
		final InputStream stream;
		final long length;
		final String fileName;

		FilePart(String name, InputStream stream, long length, String fileName) {
			this.name = name;
			this.stream = stream;
			this.length = length;
			this.fileName = fileName;
		}
	}

	/**
	 * Each entry is a two-element {name, value} array, and duplicate names are kept.
	 */
	final List<String[]> fields = new ArrayList<String[]>();
	final List<FilePart> files = new ArrayList<FilePart>();

	/** A null value is left out. */
	public void addBodyParameter(String name, String value) {
		if (value != null) {
			fields.add(new String[] { name, value });
		}
	}

	public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
		files.add(new FilePart(name, stream, length, fileName));
	}
}
