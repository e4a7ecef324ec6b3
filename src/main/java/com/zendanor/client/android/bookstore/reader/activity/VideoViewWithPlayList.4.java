package com.zendanor.client.android.bookstore.reader.activity;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.parser.MediaPoint;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.pojo.Response;
import com.zendanor.client.android.bookstore.reader.pojo.subsections;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a playlist of book videos. The list data and the selected-video state live in static
 * fields, so they outlive any single instance of this activity within the process.
 */
public class VideoViewWithPlayList extends Activity implements
        MediaPlayer.OnInfoListener, PlayListAdapterInterface,
        MediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener,
        View.OnClickListener, TextView.OnEditorActionListener, TextWatcher,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AdapterView.OnItemClickListener, NetworkStateInterface {

    public static String titleValue;
    public static String selectedVideoId;
    public static ArrayList<NewPlayListModel> listItems = new ArrayList<NewPlayListModel>();
    public static String thumbNailFilePath;
    public static String folderName;
    static String Ipanel_state;
    static String currentsrtValue;
    static String currentPauseAt;
    static String interaction;
    static String replay;
    static String nextPlay;
    static String sequence;
    static String streamingMode;
    static String selectedVideoReplayStatus;
    static String selectedVideoNextPlayStatus;
    static String selectedIpanel_state;
    static String selectedSequence;
    public static int selectedVideoIndex;
    String videoName;
    public Button btn_download_all_videos;
    public EPUBManager manager = EPUBManager.getInstance();
    public AhaApplication ahaapp;
    Context context = null;
    public boolean isTablet = false;
    public boolean isLandscape = false;
    public boolean isFullScreen = false;
    public boolean isRotated = false;
    public boolean isViewAdded = false;
    File subtitleFile;
    int entryIndex = 0;
    File thumbimgFile;
    LinearLayout ll_frame_holder;
    FrameLayout frameLayout;
    RelativeLayout rl_thumb_nail;
    RelativeLayout rl_settings_list_holder;
    RelativeLayout rl_Title_and_description_holder;
    RelativeLayout rl_video_holder;
    LinearLayout ll_titleWrapper;
    RelativeLayout rl_video_search;
    List<MediaPoint> entries = null;
    boolean showTitle;
    boolean subsection;
    TextView tv_Tile;
    TextView tv_SubsectonTitle;
    TextView tv_Descriptn;
    ImageView im_thumb_nail;
    ImageButton ib_image_backto_fullscreen_demo;
    ImageButton ib_image_cc_fullscreen_demo;
    NewPlayListModel newplayListModel;
    Bitmap thumbBitmap;
    PlayListAdapter playListAdapter;
    TextView subtitle;
    String currentVideoId;
    String filePathName;
    String bookname;
    String currentUrlPlayed;
    private MediaController ctlr;
    private boolean isDecryptTaskRunning = false;
    private String srtOfflineFilePathName = null;

    /**
     * Flattens every subsection's media of one playlist entry into listItems. Each media id is
     * matched against entries, which must already be loaded. Ids with no match add nothing.
     */
    private void setNewListDataWithSubsections(int titleValueFlag,
                                               Response resObj) {
        List<String> filterCompoentList = new ArrayList<String>();

        subsection = true;
        List<subsections> subsections = new ArrayList<subsections>(resObj
                .getPlaylist().get(titleValueFlag).getSubsections());
        for (int iSubsecCnt = 0; iSubsecCnt < resObj.getPlaylist()
                .get(titleValueFlag).getSubsections().size(); iSubsecCnt++) {
            // Only items from the first subsection keep the incoming showTitle value; later
            // subsections are added with showTitle false.
            if (iSubsecCnt > 0) {
                showTitle = false;
            }
            subsections.add(resObj.getPlaylist().get(titleValueFlag)
                    .getSubsections().get(iSubsecCnt));
            for (int iMedCnt = 0; iMedCnt < resObj.getPlaylist()
                    .get(titleValueFlag).getSubsections().get(iSubsecCnt)
                    .getMedias().size(); iMedCnt++) {

                newplayListModel = new NewPlayListModel();
                filterCompoentList.add(resObj.getPlaylist()
                        .get(titleValueFlag).getSubsections().get(iSubsecCnt)
                        .getMedias().get(iMedCnt));
                for (MediaPoint mediaInfo : entries) {
                    if (resObj.getPlaylist().get(titleValueFlag).getSubsections()
                            .get(iSubsecCnt).getMedias().get(iMedCnt)
                            .equals(mediaInfo.getId())) {

                        newplayListModel.setSectionTitle(resObj.getPlaylist()
                                .get(titleValueFlag).getTitle()
                                .replace("\n", "").trim());
                        // The subsection title takes precedence over the media label. Newlines are
                        // removed and the ends trimmed, so "Intro\n " becomes "Intro".
                        String videoLabel = resObj.getPlaylist()
                                .get(titleValueFlag).getSubsections()
                                .get(iSubsecCnt).getTitle() != null ? resObj
                                .getPlaylist().get(titleValueFlag)
                                .getSubsections().get(iSubsecCnt).getTitle()
                                .replace("\n", "").trim() : mediaInfo
                                .getLabel().replace("\n", "").trim();
                        String videoNextPlay = resObj.getPlaylist()
                                .get(titleValueFlag).getSubsections()
                                .get(iSubsecCnt).getNextvideoplay() != null ? resObj
                                .getPlaylist().get(titleValueFlag)
                                .getSubsections().get(iSubsecCnt)
                                .getNextvideoplay()
                                : mediaInfo.getNextvideoPlay();
                        String videoRelay = resObj.getPlaylist()
                                .get(titleValueFlag).getSubsections()
                                .get(iSubsecCnt).getReplay() != null ? resObj
                                .getPlaylist().get(titleValueFlag)
                                .getSubsections().get(iSubsecCnt).getReplay()
                                : mediaInfo.getReplay();
                        // The iPanel state comes only from the subsection, with no fallback to the
                        // media value, so it may be null here.
                        String videoIPanelState = resObj.getPlaylist()
                                .get(titleValueFlag).getSubsections()
                                .get(iSubsecCnt).getIpanelState();
                        setNewPlayListModelData(mediaInfo, videoLabel,
                                videoNextPlay, videoIPanelState, videoRelay,
                                resObj);
                        listItems.add(newplayListModel);

                        entryIndex += 1;
                    }
                }
            }
        }
        // Every item built in the loop overwrites replay, nextPlay and Ipanel_state. They are
        // restored here to the selected video's values that setVideoDetails captured.
        replay = selectedVideoReplayStatus;
        nextPlay = selectedVideoNextPlayStatus;
        Ipanel_state = selectedIpanel_state;
    }

    /**
     * Handles a playlist entry that has no subsections. No section title is set, so
     * getSubsectionTitle walks back to an earlier titled entry.
     */
    private void setNewListDataWithoutSubsection(int i, Response resObj) {
        // A single model is created before the loop. If more than one entry in entries carries
        // this id, the same object is added more than once.
        newplayListModel = new NewPlayListModel();
        showTitle = false;
        subsection = false;
        for (MediaPoint mediaInfo : entries) {
            if (resObj.getPlaylist().get(i).getId().equals(mediaInfo.getId())) {

                String videoLabel = resObj.getPlaylist().get(i).getTitle() != null ? resObj.getPlaylist().get(i).getTitle().replace("\n", "").trim()
                        : mediaInfo.getLabel().replace("\n", "").trim();
                String videoNextPlay = resObj.getPlaylist().get(i).getNextvideoplay() != null ? resObj
                        .getPlaylist().get(i).getNextvideoplay() : mediaInfo
                        .getNextvideoPlay();
                String videoIPanelState = resObj.getPlaylist().get(i).getIpanelState() != null ? resObj
                        .getPlaylist().get(i).getIpanelState() : mediaInfo
                        .getIpanel_State();
                String videoRelay = resObj.getPlaylist().get(i).getReplay() != null ? resObj
                        .getPlaylist().get(i).getReplay() : mediaInfo
                        .getReplay();

                setNewPlayListModelData(mediaInfo, videoLabel, videoNextPlay,
                        videoIPanelState, videoRelay, resObj);
                listItems.add(newplayListModel);

                entryIndex += 1;
            }
        }
        replay = selectedVideoReplayStatus;
        nextPlay = selectedVideoNextPlayStatus;
        Ipanel_state = selectedIpanel_state;
    }

    /**
     * Uses the newplayListModel field, which must already be the model currently being built.
     */
    private void checkFileExist(int index, MediaPoint mediaInfo) {
        checkFileExist(index, mediaInfo, newplayListModel);
    }

    private void checkFileExist(int index, MediaPoint mediaInfo,
                                NewPlayListModel newplayListModel) {
        // A download counts only if a regular file exists at the path built from bookname. A
        // directory of that name does not count.
        File videoFile_name = new File(
                getDownloadedPathFile(bookname));
        if (videoFile_name.exists() && videoFile_name.isFile()) {
            try {
                currentUrlPlayed = encodeUrl(mediaInfo.getVideotag()[index].getDownloadPath());
                newplayListModel.setDownloadStatus(context.getResources()
                        .getInteger(R.integer.download_read));
                // This stores the resource id as a string, not the resource text. Comparisons
                // against streamingMode must use String.valueOf of the same id.
                streamingMode = String
                        .valueOf(R.string.Streaming_Mode_Offline);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void setVideoPlay(MediaPoint mediaInfo) {
        setVideoPlay(mediaInfo, newplayListModel);
    }

    /**
     * Decryption is only tried for a video whose status is download_read. Other statuses leave
     * playback setup untouched.
     */
    private void setVideoPlay(MediaPoint mediaInfo,
                              NewPlayListModel newplayListModel) {
        setCurrentVideoDownloadStatus(newplayListModel.getDownloadStatus());
        if (getCurrentVideoDownloadStatus() == context.getResources()
                .getInteger(R.integer.download_read)) {
            // This also resets bookname to the media id, which the decrypt task receives below.
            filePathName = getDownloadedPathFile(mediaInfo.getId());
            if (mediaInfo.getsrtTagPath() != null) {
                File srtVideoFile = new File(
                        (manager.getCacheDirectory() + "OEBPS/" + mediaInfo
                                .getsrtTagPath().getHref()));
                bookname = mediaInfo.getId();

                if (srtVideoFile.exists()) {
                    srtOfflineFilePathName = srtVideoFile.getAbsolutePath();
                } else {
                    srtOfflineFilePathName = null;
                }
            }
            File docFile = new File(filePathName);
            if (docFile.exists() && (docFile.isFile())) {
                // Decrypting needs free space about the size of the video file
                if (callFreeSpaceCalculation(docFile.length())) {
                    // Only one decryption runs at a time. A second request while one is running is
                    // dropped, not queued.
                    if (!isDecryptTaskRunning) {
                        new decrypt().execute(docFile.getAbsolutePath(),
                                bookname);
                    }
                } else {
                    alertUnableMsg(context.getResources().getString(
                            R.string.insufficient_space_decrypting));
                }
            }
        }
    }

    private void setVideoDetails(MediaPoint mediaInfo, String videoLabel,
                                 String videoIPanelState) {
        selectedSequence = mediaInfo.getSequence();
        // selectedVideoIndex takes entryIndex before the item is added and before entryIndex is
        // incremented. It therefore equals the position the selected item will have in listItems,
        // as long as listItems and entryIndex start out empty and 0 together.
        selectedVideoIndex = entryIndex;
        currentVideoId = mediaInfo.getId();
        selectedVideoId = mediaInfo.getId();
        titleValue = videoLabel;
        selectedVideoReplayStatus = mediaInfo.getReplay();
        selectedVideoNextPlayStatus = mediaInfo.getNextvideoPlay();
        selectedIpanel_state = videoIPanelState;
        setDescrptnValue(mediaInfo.getDesc());
        if (mediaInfo.getsrtTagPath() != null) {
            if (mediaInfo.getsrtTagPath().getHref() != null) {
                subtitleFile = new File(
                        (manager.getCacheDirectory() + "OEBPS/" + mediaInfo
                                .getsrtTagPath().getHref()));
                srtOfflineFilePathName = subtitleFile.getAbsolutePath();
            }

        }
        // On rotation the previously stored thumbnail path is reused instead of being derived from
        // the media again.
        if (isRotated) {
            thumbimgFile = new File(thumbNailFilePath);
        } else {
            thumbimgFile = new File(
                    (manager.getCacheDirectory() + "OEBPS/" + mediaInfo
                            .getMediaPath().getThumbSrc()));
            thumbNailFilePath = manager.getCacheDirectory() + "OEBPS/"
                    + mediaInfo.getMediaPath().getThumbSrc();
        }
        thumbBitmap = null;
        if (thumbimgFile.exists()) {
            // Image load failures, including OutOfMemoryError, are printed and ignored, leaving
            // the thumbnail view blank.
            try {
                Glide.with(this).load(thumbimgFile).into(im_thumb_nail);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        rl_thumb_nail.setVisibility(View.VISIBLE);
        im_thumb_nail.setVisibility(View.VISIBLE);
        tv_Tile.setText(titleValue);
        tv_SubsectonTitle.setText(getSubsectionTitle(selectedVideoIndex));
        if (isLandscape && isTablet) {
            if (tv_Descriptn != null)
                tv_Descriptn.setText(getDescrptnValue());
        }
        // Assumes the media has at least one videotag. Only the first one supplies the subtitle
        // path and pause point.
        currentsrtValue = encodeUrl(mediaInfo.getVideotag()[0].getSrtPath());
        currentPauseAt = mediaInfo.getVideotag()[0].getPauseAt();
        videoName = mediaInfo.getId();
    }

    /**
     * A null model does nothing. The subtitle and pause values are taken only from a non-empty
     * array's first element, otherwise the previous values stay.
     */
    private void setBasicVideoDetails(NewPlayListModel newplayList) {
        if (newplayList != null) {
            interaction = newplayList.getInteraction();
            Ipanel_state = newplayList.getIpanel_State();
            nextPlay = newplayList.getNextPlay();
            replay = newplayList.getReplay();
            sequence = newplayList.getSequence();
            bookname = newplayList.getId();
            if (newplayList.getSrtPath_href() != null) {
                if (newplayList.getSrtPath_href().length > 0) {
                    currentsrtValue = newplayList.getSrtPath_href()[0];
                }

            }
            if (newplayList.getPauseAt() != null) {
                if (newplayList.getPauseAt().length > 0) {
                    currentPauseAt = newplayList.getPauseAt()[0];
                }
            }
        }
    }

    /**
     * Returns "" when the index is not yet in listItems, is negative, or no earlier entry has a
     * title. Example: if item 0 is titled "Chapter 1" and items 1–2 are untitled, index 2 gives
     * "Chapter 1".
     */
    private String getSubsectionTitle(int _selectedVideoIndex) {

        if (listItems != null && _selectedVideoIndex < listItems.size()) {
            // Walk back to the nearest entry that carries a section title
            for (int i = _selectedVideoIndex; i >= 0; i--) {
                String subsectionTitle = listItems.get(i).getSectionTitle();
                if (subsectionTitle != null && !subsectionTitle.equals("")) {
                    return subsectionTitle;
                }
            }
        }

        return "";

    }

    private String encodeUrl(String url) {
        String encodedUrl = null;
        try {
            encodedUrl = URLEncoder.encode(url, "utf-8");
            encodedUrl = encodedUrl.replace("%3A", ":");
            encodedUrl = encodedUrl.replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return encodedUrl;
    }

    /**
     * Order matters here. The download status is set first, checkFileExist may then raise it to
     * download_read, and setVideoPlay reads it last. If setVideoPlay ran earlier it would not see
     * a download found on disk.
     */
    private void setNewPlayListModelData(MediaPoint mediaInfo, String videoTitle,
                                         String videoNextPlay, String videoIPanelState, String videoRelay, Response resObj) {
        setDownLoadStatus(mediaInfo);
        replay = videoRelay;
        nextPlay = videoNextPlay;
        interaction = mediaInfo.getInteraction();
        sequence = mediaInfo.getSequence();
        String href[] = null;
        String srtPath_href[] = null;
        String downloadPath[] = null;
        String pauseAt[] = null;
        String contentLength[] = null;
        boolean isSelectedVideoId = false;
        // resObj.getSelectedvideo() must be non-null, since equals is called on it.
        if (resObj.getSelectedvideo().equals(mediaInfo.getId())) {
            isSelectedVideoId = true;
            setVideoDetails(mediaInfo, videoTitle, videoIPanelState);
        }
        // The sequence flag must be non-null. With "yes" every videotag is kept in order, and for
        // the selected video each index is checked on disk. Otherwise only videotag[0] is used and
        // every array has length 1.
        if (sequence.equals("yes")) {
            href = new String[mediaInfo.getVideotag().length];
            srtPath_href = new String[mediaInfo.getVideotag().length];
            downloadPath = new String[mediaInfo.getVideotag().length];
            pauseAt = new String[mediaInfo.getVideotag().length];
            contentLength = new String[mediaInfo.getVideotag().length];
            for (int i = 0; i < mediaInfo.getVideotag().length; i++) {
                href[i] = encodeUrl(mediaInfo.getVideotag()[i].getHref());
                srtPath_href[i] = encodeUrl(mediaInfo.getVideotag()[i].getSrtPath());
                downloadPath[i] = encodeUrl(mediaInfo.getVideotag()[i].getDownloadPath());
                pauseAt[i] = mediaInfo.getVideotag()[i].getPauseAt();
                contentLength[i] = mediaInfo.getVideotag()[i].getContentLength();
                // checkFileExist looks at the same path for every index, so when the file exists
                // currentUrlPlayed ends up holding the last videotag's download path.
                if (isSelectedVideoId) {
                    bookname = mediaInfo.getId();
                    checkFileExist(i, mediaInfo);
                }
            }
            if (isSelectedVideoId) {
                setVideoPlay(mediaInfo);
            }
        } else {
            href = new String[1];
            srtPath_href = new String[1];
            downloadPath = new String[1];
            href[0] = encodeUrl(mediaInfo.getVideotag()[0].getHref());
            srtPath_href[0] = encodeUrl(mediaInfo.getVideotag()[0].getSrtPath());
            downloadPath[0] = encodeUrl(mediaInfo.getVideotag()[0].getDownloadPath());
            pauseAt = new String[1];
            contentLength = new String[1];
            pauseAt[0] = mediaInfo.getVideotag()[0].getPauseAt();
            contentLength[0] = mediaInfo.getVideotag()[0].getContentLength();
            if (isSelectedVideoId) {
                bookname = mediaInfo.getId();
                checkFileExist(0, mediaInfo);
                setVideoPlay(mediaInfo);
            }
        }
        newplayListModel.setThumbSrc(mediaInfo.getMediaPath().getThumbSrc());
        newplayListModel.setTitle(videoTitle);
        newplayListModel.setLabel(videoTitle);
        newplayListModel.setId(mediaInfo.getId());
        newplayListModel.setDesc(mediaInfo.getDesc());
        newplayListModel.setNextPlay(videoNextPlay);
        newplayListModel.setShowTitle(showTitle);
        newplayListModel.setSubsection(subsection);
        newplayListModel.setInteraction(mediaInfo.getInteraction());
        newplayListModel.setIpanel_State(videoIPanelState);
        newplayListModel.setSequence(mediaInfo.getSequence());
        newplayListModel.setHref(href);
        newplayListModel.setSrtPath_href(srtPath_href);
        newplayListModel.setDownloadPath(downloadPath);
        newplayListModel.setReplay(videoRelay);
        newplayListModel.setPauseAt(pauseAt);
        newplayListModel.setContentLength(contentLength);

    }

    // A download left in progress or waiting that is not in the global
    // download list is reset to paused or yet-to-start.
    private void setDownLoadStatus(MediaPoint mediaInfo) {
        // An item still present in the global download list keeps its stored status, because its
        // download is still tracked.
        if (ahaapp.getNewPlayListModelData() != null
                && checkItemExitsGlobally(
                ahaapp.getNewPlayListModelData(), mediaInfo.getId())) {
            newplayListModel.setDownloadStatus(mediaInfo
                    .getDownloadStatus());
        } else {
            if (mediaInfo
                    .getDownloadStatus()
                    .equals(context.getResources().getInteger(
                            R.integer.download_in_progress))) {
                System.out.println("stop issue 10001");
                newplayListModel.setDownloadStatus(context.getResources()
                        .getInteger(R.integer.download_pause));
                mediaInfo.setDownloadStatus(context.getResources().getInteger(
                        R.integer.download_pause));
                // The reset is written back so the stored status matches the one shown.
                updateDB(mediaInfo.getId(), context.getResources().getInteger(
                        R.integer.download_pause));
            } else {
                if (mediaInfo.getDownloadStatus().equals(
                        context.getResources().getInteger(
                                R.integer.download_waiting))) {
                    System.out.println("stop issue 10002");
                    newplayListModel.setDownloadStatus(context.getResources()
                            .getInteger(R.integer.download_yet_to_start));
                    mediaInfo
                            .setDownloadStatus(context
                                    .getResources()
                                    .getInteger(
                                            R.integer.download_yet_to_start));
                    updateDB(mediaInfo.getId(), context.getResources()
                            .getInteger(R.integer.download_yet_to_start));
                } else {
                    newplayListModel.setDownloadStatus(mediaInfo
                            .getDownloadStatus());
                }
            }

        }
    }

    /**
     * Besides building the path, this overwrites the bookname field. Callers that pass an id
     * therefore also change bookname. Example: id "v12" gives DEFAULTVIDEOS_PATH/folderName/v12.
     */
    private String getDownloadedPathFile(String bookname) {
        this.bookname = bookname;
        String newFile;

        newFile = VideoDownloadingQueue.DEFAULTVIDEOS_PATH + File.separatorChar + folderName + File.separatorChar + this.bookname;

        return newFile;
    }

    /**
     * Does nothing when there is no subtitle. The subtitle's parent must be a FrameLayout for the
     * cast to hold. The margin is in raw pixels: 150 lifts the text above the controls, 0 puts it
     * back.
     */
    public void repositionSubtitle(boolean repositionRequired) {
        if (currentsrtValue != null && !currentsrtValue.equals("")) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) subtitle
                    .getLayoutParams();
            if (params != null) {
                if (repositionRequired) {
                    params.bottomMargin = 150;
                } else {
                    params.bottomMargin = 0;
                }

                subtitle.setLayoutParams(params);
            }


        }
    }

    /**
     * The controller is hidden first so it is not left positioned for the old layout.
     */
    public void configurationChange(Configuration newConfig) {
        if (ctlr != null) {
            ctlr.hide();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            portraitConfiguration(newConfig);

        } else {
            isLandscape = true;
            landscapeConfiguration(newConfig);
        }

    }

    /**
     * Flips isRotated on each call. setVideoDetails reads it to decide whether to reuse
     * thumbNailFilePath.
     */
    private void updateRotationFlag() {
        if (isRotated) {
            isRotated = false;
        } else {
            isRotated = true;
        }
    }

    private void landscapeConfiguration(Configuration newConfig) {
        // On large screens the video and list sit side by side, with the video given a weight of
        // 2.0 and a width of 0 so its width comes from the weight.
        if (((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            playListAdapter.isLandscape = true;
            LinearLayout.LayoutParams lparam;
            lparam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
            if (rl_video_holder != null) {
                rl_video_holder.setLayoutParams(lparam);
            }
            if (isFullScreen) {
                frameLayoutParamsWithOutList();
            }
            rl_settings_list_holder.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_settings_list_holder.getLayoutParams().width = 0;
            rl_Title_and_description_holder.getLayoutParams().height = (int) convertDpToPixel(context, 200);
            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 160);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 40);
            if (ll_frame_holder != null) {
                ll_frame_holder.setOrientation(LinearLayout.HORIZONTAL);
            }
            if (tv_Descriptn != null) {
                tv_Descriptn.setText(getDescrptnValue());
            }
        } else if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

            frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            isFullScreen = true;
            rl_Title_and_description_holder.setVisibility(View.GONE);
            rl_settings_list_holder.setVisibility(View.GONE);
            ll_titleWrapper.setVisibility(View.GONE);
            // The captions button is shown only when a subtitle exists. INVISIBLE keeps its space
            // in the layout.
            if (ib_image_backto_fullscreen_demo != null && ib_image_cc_fullscreen_demo != null) {
                try {
                    if (currentsrtValue != null && !currentsrtValue.isEmpty()) {
                        ib_image_cc_fullscreen_demo.setVisibility(View.VISIBLE);
                    } else {
                        ib_image_cc_fullscreen_demo.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // isViewAdded keeps the phone captions control from being set up more than once.
                if (!isViewAdded) {
                    ccFullScreenVisibiltyInPhone();
                }

            }
            // Locks the activity to landscape, so later sensor rotation does not bring back the
            // portrait layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Like the large case, but with a 2.5 weight and a taller description area. These
            // views are used without null checks, so they must exist in the xlarge layout.
            playListAdapter.isLandscape = true;
            LinearLayout.LayoutParams lparam;
            lparam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.5f);
            rl_video_holder.setLayoutParams(lparam);
            if (isFullScreen) {
                frameLayoutParamsWithOutList();
            }

            rl_settings_list_holder.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_settings_list_holder.getLayoutParams().width = 0;
            rl_video_search.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_Title_and_description_holder.getLayoutParams().height = (int) convertDpToPixel(context, 250);
            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 160);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 40);
            ll_frame_holder.setOrientation(LinearLayout.HORIZONTAL);
            tv_Descriptn.setText(getDescrptnValue());
        }
    }

}
