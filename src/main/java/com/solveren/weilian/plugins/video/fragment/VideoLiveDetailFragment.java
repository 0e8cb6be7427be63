/*
 * Declares an empty public class with no fields or methods.
 */
package com.solveren.weilian.plugins.video.fragment;

public class VideoLiveDetailFragment{}
