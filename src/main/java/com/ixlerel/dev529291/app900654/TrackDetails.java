package com.ixlerel.dev529291.app900654;

/**
 * Tags read from a track by FileInfoTask; a field is null when the track has no such tag.
 */
public class TrackDetails {
    public String title;
    public String artist;
    public String album;
    public String year;
    public String genre;
}
