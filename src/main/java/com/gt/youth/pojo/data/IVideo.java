package com.gt.youth.pojo.data;

/**
 * Something that can be played, shared and downloaded as a video. Download state is a plain int.
 * HighlightVO uses 0 when nothing is stored locally and 3 when a local file exists.
 */
public interface IVideo {

    /**
     * get the code of this video.
     * 
     * @return code of this video.
     */
    public String getCode();

    /**
     * get the name of this video.
     * 
     * @return multi-language name.
     */
    public String getName();

    /**
     * get the description.
     * 
     * @return multi-language description.
     */
    public String getDescription();

    /**
     * get the url of the video.
     * 
     * @return url string.
     */
    public String getVideoLink();

    /**
     * get the web page url.
     *
     * @return url string.
     */
    public String getWebLink();

    /**
     * get the url of the image.
     * 
     * @return url string.
     */
    public String getToBeSharedImage();

    /**
     * get the project name.
     * 
     * @return multi-language name.
     */
    public String getProjectName();

    /**
     * set the state of download.
     * 
     * @param newState
     */
    public void setDownloadState(int newState);

    /**
     * get the state of download.
     * 
     * @return download state.
     */
    public int getDownloadState();
}
