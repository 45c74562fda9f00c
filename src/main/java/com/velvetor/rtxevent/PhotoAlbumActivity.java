package com.velvetor.rtxevent;
public class PhotoAlbumActivity extends android.app.Activity {}
