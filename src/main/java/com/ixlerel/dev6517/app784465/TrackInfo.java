package com.ixlerel.dev6517.app784465;

/**
 * The tags of a track's file.
 */
public class TrackInfo {
    public String title;
    public String artist;
    public String album;
    public String year;
    public String genre;
}
