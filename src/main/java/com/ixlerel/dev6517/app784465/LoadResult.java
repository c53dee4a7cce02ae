package com.ixlerel.dev6517.app784465;

/**
 * A live stream's status as its server's status page (/7.html) gives it: the body
 * "currentListeners,status,peakListeners,maxListeners,uniqueListeners,bitrate,songTitle".
 */
public class LoadResult {

    private static final LoadResult EMPTY = new LoadResult();

    public int currentListeners;
    /** Non-zero while the stream is online. */
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    private String songTitle = "";

    /** The result that stands for "no status". */
    public static LoadResult empty() {
        return EMPTY;
    }

    /**
     * Reads a status page; the song title may hold commas.
     *
     * @throws IllegalArgumentException when the body is not a status page
     */
    public static LoadResult parse(String body) {
        String[] fields = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            throw new IllegalArgumentException("not a status page");
        }
        LoadResult result = new LoadResult();
        result.currentListeners = Integer.parseInt(fields[0].trim());
        result.status = Integer.parseInt(fields[1].trim());
        result.peakListeners = Integer.parseInt(fields[2].trim());
        result.maxListeners = Integer.parseInt(fields[3].trim());
        result.uniqueListeners = Integer.parseInt(fields[4].trim());
        result.bitrate = Integer.parseInt(fields[5].trim());
        result.songTitle = fields[6].trim();
        return result;
    }

    /** Never null. */
    public String getSongTitle() {
        return songTitle;
    }
}
