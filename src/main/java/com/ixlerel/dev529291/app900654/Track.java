package com.ixlerel.dev529291.app900654;

/**
 * The data item the row and control bindings accept (variable dataItem). The rows keep their
 * data in TrackInfo, so it holds nothing.
 */
public class Track {
}
