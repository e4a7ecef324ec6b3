package com.zendanor.client.android.bookstore.reader.activity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.parser.Disc;
import com.zendanor.client.android.bookstore.reader.parser.MediaMap;
import com.zendanor.client.android.bookstore.reader.parser.MediaPoint;
import com.zendanor.client.android.bookstore.reader.parser.MediaRef;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.parser.PlayListParsing;
import com.zendanor.client.android.bookstore.reader.parser.Subsection;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.utils.TypefaceClass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class VideoViewWithPlayList extends Activity implements MediaPlayer.OnInfoListener, PlayListAdapterInterface, MediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener,
        View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AdapterView.OnItemClickListener, NetworkStateInterface {
    /**
     * Static, so the playlist outlives this activity and is shared with anything reading it.
     */
    public static ArrayList<NewPlayListModel> listItems = new ArrayList<>();
    public static Integer BookThemeColor;
    public static String folderName;
    public static int selectedVideoIndex;
    public static Activity activity;
    static String streamingMode;
    static String sequence, selectedSequence;
    private static boolean cc_status = true;
    public AhaApplication ahaapp;
    String bookname;
    public Button btn_download_all_videos;
    private MediaController ctlr;
    int currentOrientation;
    int currentSequenceIndex;
    File decryptedFile;
    EditText et_search_edit;
    FrameLayout frame;
    Intent intent;
    MediaPlayer mediaPlayerInts;
    private DisplayMetrics metrics;
    ProgressBar progressBar;
    PlayListAdapter playListAdapter;
    String TAG = getClass().getName();
    Context context = null;
    VideoView videoView = null;
    ImageButton im_next_play, im_re_play;
    ImageButton im_cc_button, im_search_close;
    ListView listView;
    TextView textviewTitle, subtitle, tv_SubsectonTitle;
    TextView tv_Descriptn, tv_pause_msg;
    public String DEFAULT_SRT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar
            + "Android/data/com.aha.androidAhaeubooks/book/srt";
    boolean testFlag = true;
    boolean infoAvailable = true, sequenceStratPlay = false;
    boolean subTitleEnabled = true;
    private ProgressDialog pDialog;
    private ProgressDialog downloadDialog;
    boolean subsection;
    boolean downloadAll = false;
    public boolean isTablet = false;
    public boolean isLandscape = false;
    public boolean isFullScreen = false;
    String jsonString;
    public VideoInformations videohelper;
    public EPUBManager manager = EPUBManager.getInstance();
    private boolean isnetworkAvailable = false;
    private boolean onErrorListenerCalled = false;
    private String srtOfflineFilePathName = null;

    /**
     * The book title from metadata is set first so that a Book_name extra can override it.
     */
    private void getDataFromIntent () {
        intent = getIntent();
        if (manager.getRoot() != null && manager.getRoot().getMetadata() != null) {
            textviewTitle.setText(manager.getRoot().getMetadata().getTitle());
        }
        if (intent.hasExtra("Book_name")) {
            textviewTitle.setText(intent.getExtras().getString("Book_name"));
        }
        // folderName is static. Without this extra it keeps the value from an earlier launch, and
        // the subtitle path keeps its default with no book folder.
        if (intent.hasExtra("Folder_Name")) {
            folderName = intent.getExtras().getString("Folder_Name");
            DEFAULT_SRT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "Android/data/com.aha.androidAhaeubooks/book/srt" + File.separatorChar + folderName;
        }
        ahaapp.setBookId(folderName);

        videohelper = new VideoInformations(this, folderName);
        if (intent.hasExtra("jsonString")) {
            System.out.println("XXX.....1......VideoViewWithPlayList.onCreate");
            jsonString = intent.getExtras().getString("jsonString");
            gsonParsing(jsonString);

        }
        // playAllVideos 视频播放状态
        if (intent.hasExtra("playAllVideos") && intent.getExtras().getBoolean("playAllVideos")) { // playAllVideos : 视频播放
            PlayListParsing parsing = new PlayListParsing();
            try {
                parsing.parse();
                setTheme();
                if (manager.getRoot() != null) {
                    if (manager.getRoot().getMetadata() != null) {
                        textviewTitle.setText(manager.getRoot().getMetadata().getTitle());
                    }
                    // Checking menu has discs and size is greater than zero then show select disc spinner
                    if (manager.getRoot().getMenu() != null && manager.getRoot().getMenu().getDiscs() != null
                            && manager.getRoot().getMenu().getDiscs().size() > 0) {
                        initSelectDiscSpinner();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            addAllVideosInDiscToPlaylist();
        }
    }

    /**
     * Neither dialog can be cancelled by the user, so each must be dismissed in code.
     */
    private void setProgressDialog () {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Video. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        //Downloading progress
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("Please wait update inprogress...");
        downloadDialog.setIndeterminate(false);
        downloadDialog.setCancelable(false);
    }

    private void setInitialUi () {
        Typeface fontName = TypefaceClass.get(context, "fonts/lato_regular.ttf");
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        currentOrientation = getResources().getConfiguration().orientation;
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The LARGE test already covers XLARGE, so any large or extra-large screen counts as a
        // tablet.
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isTablet = true;
        }
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        if (isLandscape && isTablet && tv_Descriptn != null) {
            tv_Descriptn = findViewById(R.id.tv_Video_Description);
            tv_Descriptn.setTypeface(fontName);
        }
        // Only phones in landscape start in full screen.
        if (isLandscape && !isTablet) {
            isFullScreen = true;
        }
        im_search_close.setVisibility(View.INVISIBLE);
        et_search_edit.setCursorVisible(false);
        et_search_edit.setHint(R.string.search_videos);
        im_next_play.setVisibility(View.GONE);
        tv_pause_msg.setVisibility(View.GONE);
    }

    Spinner spinner_selectDisc;
    Disc selectedDisc;
    private void initSelectDiscSpinner() {
        if (spinner_selectDisc != null) {
            spinner_selectDisc.setVisibility(View.VISIBLE);
            ArrayList<String> discs = new ArrayList<>();
            for (int i = 0; i < manager.getRoot().getMenu().getDiscs().size(); i++) {
                discs.add(((Disc) manager.getRoot().getMenu().getDiscs().get(i)).getTitle());
            }
            ArrayAdapter<String> spinnerArrayAdapter =
                    new ArrayAdapter<>(this, R.layout.select_disk_spinner, discs.toArray(new String[0]));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_selectDisc.setAdapter(spinnerArrayAdapter);
            // The first disc is made current before the listener is attached. The spinner's first
            // selection callback then finds the same disc and only recolours the label, instead of
            // rebuilding the playlist a second time.
            selectedDisc = (Disc) manager.getRoot().getMenu().getDiscs().get(0);
            spinner_selectDisc.setSelection(0);
            spinner_selectDisc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (manager.getRoot() != null && manager.getRoot().getMenu() != null
                        && manager.getRoot().getMenu().getDiscs() != null
                        && manager.getRoot().getMenu().getDiscs().size() > 0) {

                    if (manager.getRoot().getMenu().getDiscs().size() > position) {
                        Disc newDisc = (Disc) manager.getRoot().getMenu().getDiscs().get(position);
                        // Discs are compared by identity, so picking the current disc again does
                        // not reload anything.
                        if (selectedDisc != null && newDisc != selectedDisc) {

                            if (videoView != null) {
                                Log.e(TAG, "onItemSelected: videoview not null");
                                if (videoView.isPlaying()) {
                                    Log.e(TAG, "onItemSelected: stopping videoview ");
                                }
                                // Playback stops and the offline subtitle path is cleared before
                                // the disc changes, so the new disc does not start with the old
                                // video's subtitle file.
                                videoView.stopPlayback();
                                srtOfflineFilePathName = null;
                            }

                            selectedDisc = newDisc;
                            cleartext();
                            addAllVideosInDiscToPlaylist();
                            updateVideoNavigatorUI();
                            im_re_play.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (BookThemeColor != null) {
                        if (view != null) {
                            TextView tv = view.findViewById(R.id.tv_selected_disc);
                            if (tv != null) {
                                tv.setTextColor(BookThemeColor);
                            }
                        }
                    }

                }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Rebuilds the shared static listItems from the selected disc and does nothing when no disc or
     * subsection list is set. Each media ref becomes one row, filled from the first media point
     * whose id equals its idref. Rows with no matching point keep only id and title.
     */
    private void addAllVideosInDiscToPlaylist() {
        if (selectedDisc != null && selectedDisc.getSubsections() != null) {
            listItems.clear();
            for (int i = 0; i < selectedDisc.getSubsections().size(); i++) {
                Subsection subsection = (Subsection) selectedDisc.getSubsections().get(i);
                if (subsection.getMediaRefs() != null) {
                    for (int j = 0; j < subsection.getMediaRefs().size(); j++) {
                        MediaRef mediaRef = (MediaRef) subsection.getMediaRefs().get(j);
                        NewPlayListModel playListModel = new NewPlayListModel();
                        playListModel.setId(mediaRef.getIdRef());
                        playListModel.setTitle(mediaRef.getTitle());
                        playListModel.setLabel(mediaRef.getTitle());

                        // adding extra videos information from media Map
                        MediaMap mediaMap = manager.getRoot().getMediaMap();
                        if (mediaMap != null && mediaMap.getMediaPoint() != null) {
                            for (int k = 0; k < mediaMap.getMediaPoint().length; k++) {
                                MediaPoint mediaPoint = mediaMap.getMediaPoint()[k];
                                if (mediaPoint.getId().equals(mediaRef.getIdRef())) {
                                    playListModel.setDesc(mediaPoint.getDesc());
                                    playListModel.setInteraction(mediaPoint.getInteraction());
                                    playListModel.setIpanel_State(mediaPoint.getIpanel_State());
                                    playListModel.setReplay("yes");
                                    playListModel.setSequence(mediaPoint.getSequence());
                                    playListModel.setNextPlay(mediaPoint.getNextvideoPlay());

                                    // A blank ref title falls back to the media point's label, for
                                    // both title and label.
                                    if (playListModel.getTitle() == null || playListModel.getTitle().length() == 0) {
                                        playListModel.setTitle(mediaPoint.getLabel());
                                        playListModel.setLabel(mediaPoint.getLabel());
                                    }
                                    if (mediaPoint.getMediaPath() != null) {
                                        playListModel.setThumbSrc(mediaPoint.getMediaPath().getThumbSrc());
                                    }
                                    if (mediaPoint.getsrtTagPath() != null) {
                                        playListModel.setsrtTagPath(mediaPoint.getsrtTagPath().getHref());
                                    }
                                    if (mediaPoint.getVideotag() != null) {
                                        ArrayList<String> downlodPath = new ArrayList<>();
                                        ArrayList<String> href = new ArrayList<>();
                                        ArrayList<String> pauses = new ArrayList<>();
                                        ArrayList<String> srtPath = new ArrayList<>();
                                        ArrayList<String> contentLength = new ArrayList<>();
                                        // The five arrays are filled in step, so index n in each
                                        // belongs to the same video tag.
                                        for (int j1 = 0; j1 < mediaPoint.getVideotag().length; j1++) {
                                            downlodPath.add(mediaPoint.getVideotag()[j1].getDownloadPath());
                                            href.add(mediaPoint.getVideotag()[j1].getHref());
                                            pauses.add(mediaPoint.getVideotag()[j1].getPauseAt());
                                            srtPath.add(mediaPoint.getVideotag()[j1].getSrtPath());
                                            contentLength.add(mediaPoint.getVideotag()[j1].getContentLength());
                                        }
                                        playListModel.setDownloadPath(downlodPath.toArray(new String[0]));
                                        playListModel.setHref(href.toArray(new String[0]));
                                        playListModel.setPauseAt(pauses.toArray(new String[0]));
                                        playListModel.setSrtPath_href(srtPath.toArray(new String[0]));
                                        playListModel.setContentLength(contentLength.toArray(new String[0]));
                                        // The status is reset on both the row and the media point
                                        // before checkFileExist looks at each tag. Each row
                                        // therefore starts as yet-to-start and is then updated
                                        // from what is on disk.
                                        playListModel.setDownloadStatus(context.getResources().getInteger(R.integer.download_yet_to_start));
                                        mediaPoint.setDownloadStatus(context.getResources().getInteger(R.integer.download_yet_to_start));

                                        for (int j1 = 0; j1 < mediaPoint.getVideotag().length; j1++) {
                                            bookname = mediaPoint.getId();
                                            checkFileExist(j1, mediaPoint, playListModel);
                                        }
                                        // Only the first ref of the first subsection starts
                                        // playing, and only when it has a matching media point
                                        // with video tags.
                                        if (i == 0 && j == 0) {
                                            setVideoDetails(mediaPoint, playListModel.getTitle(), playListModel.getIpanel_State());
                                            setVideoPlay(mediaPoint, playListModel);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // The first ref of each subsection carries the section header.
                        if (j == 0) {
                            playListModel.setSectionTitle(subsection.getTitle());
                            playListModel.setShowTitle(true);
                        }
                        listItems.add(playListModel);
                    }
                }
            }
            // After a rebuild the list returns to the top and shows the first row's details. An
            // empty disc leaves the old header text in place.
            if (listItems.size() > 0) {
                listView.smoothScrollToPosition(0);
                tv_SubsectonTitle.setText(getSubsectionTitle(0));
                setBasicVideoDetails(listItems.get(0));
            }
            if (playListAdapter != null) {
                playListAdapter.notifyDataSetChanged();
            }
            setSubtitleButtonVisibility();
        }
    }

    /**
     * cc_status is static, so the last subtitle choice is shared with every instance of this
     * screen.
     */
    private void setSubTitleStatus () {
        if (subTitleEnabled) {
            im_cc_button.setImageResource(R.drawable.cc_selected);
            cc_status = true;
        } else {
            im_cc_button.setImageResource(R.drawable.cc);
            cc_status = false;
        }
        subtitle(subTitleEnabled);
    }

    private void setVideoView () {
        // Controller moves the subtitle out of the way while it is shown
        ctlr = new MediaController(this) {
            @Override
            public void show() {
                repositionSubtitle(true);
                super.show();
            }

            @Override
            public void hide() {
                repositionSubtitle(false);
                super.hide();
            }
        };

        frame = (FrameLayout) ctlr.getParent();
        ctlr.setMediaPlayer(videoView);
        ctlr.setAnchorView(videoView);
        videoView.setMediaController(ctlr);
        videoView.requestFocus();
        progressBar.setVisibility(View.INVISIBLE);
        // VideoView.setOnInfoListener exists only from API 17, so older devices record that no
        // info callbacks will arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(this);
        } else {
            infoAvailable = false;
        }
    }

    /**
     * The static reference lets other classes reach the running screen. It must be cleared on
     * exit, otherwise the finished activity stays reachable.
     */
    private void setActivity (boolean isExecuting) {
        if (isExecuting) {
            activity = this;
        } else {
            activity = null;
        }
    }

    private void videoViewOnCompleteListerner (MediaPlayer mediaPlayer) {
        this.mediaPlayerInts = mediaPlayer;
        try {
            // testFlag lets only one completion through: it is cleared at once, so repeated
            // callbacks do nothing until something sets it true again.
            if (testFlag) {
                subtitle.setText("");
                videoView.stopPlayback();
                testFlag = false;
                // For a list of 5 rows this is 4; for an empty list it is -1.
                int lastListIndex = listView.getCount() - 1;
                if ((sequence != null && sequence.equals("yes")) || selectedSequence.equals("yes")) {
                    // In sequence mode the last href of the selected item ends the sequence. For
                    // example, with 3 hrefs, indexes 0 and 1 show the next-play button and wait
                    // for a tap, and index 2 moves on to the next item, or ends if this is the
                    // last row.
                    if(currentSequenceIndex != playListAdapter.data.get(selectedVideoIndex).getHref().length - 1){
                        sequenceStratPlay = true;
                        tv_pause_msg.setText(R.string.tv_pause_Click_tap);
                        im_next_play.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) im_next_play.getLayoutParams();
                        params.leftMargin = 0;
                        im_next_play.setLayoutParams(params);
                    }else if(selectedVideoIndex == lastListIndex){
                        lastvideoItem();
                    }else{
                        setNextVideoItemToPlay();
                    }
                } else {
                    if (selectedVideoIndex < lastListIndex && selectedVideoIndex != lastListIndex) {
                        setNextVideoItemToPlay();
                    } else {
                        lastvideoItem();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception while choosing what plays next is handled as reaching the end of the
            // playlist.
            lastvideoItem();
            ex.printStackTrace();
        }
    }

    /**
     * Error codes are only logged. Whatever the code, any decrypted copy is removed and decryption
     * restarts with the same player.
     */
    private void setError_Listner (int what, int extra, MediaPlayer mp) {

         switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_UNKNOWN.");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: // 100
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_SERVER_DIED.");
                break;
            default:
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_TIMED_OUT.");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_MALFORMED.");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_UNSUPPORTED.");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                System.out.println("1VideoViewWithPlayList.onError MediaPlayer.MEDIA_ERROR_IO.");
                break;
            default:
        }

        // The decrypted copy is deleted before restarting so that a fresh one is produced.
        if (decryptedFile != null && decryptedFile.exists()) {
            delete_randomFile();
        }
        // The comparison is against the resource id written out as decimal digits, not against the
        // string's text, so streamingMode only matches when it was stored in that same form. The
        // flag is raised only when the network is down in that mode.
        if (!isnetworkAvailable && streamingMode.equals(String.valueOf(R.string.Streaming_Mode_Online))) {
            onErrorListenerCalled = true;
        }
        restartDecrypting(mp);
    }

    /**
     * The button acts by its current label. With search open it only clears the search. "Download
     * all" starts downloads only when online and no download-all is running. "Stop downloading"
     * acts only while the button is tagged enabled.
     */
    private void downloadAllButton() {
        if (im_search_close.getVisibility() == View.VISIBLE) {
            cleartext();
        } else if (btn_download_all_videos.getText().toString().equals(getString(R.string.download_all_videos))) {
            if (!downloadAll) {
                if (isOnline()) {
                    // The label switches to stop at once, but the button stays disabled until the
                    // download task enables it.
                    setDownLoadAllButtonUi(getString(R.string.stop_downloading), false, R.drawable.round_edge_disabled, getString(R.string.disabled), 0);
                    new downloadAllFiles().execute(new String[0]);
                } else {
                    showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                }
            }
        } else if (btn_download_all_videos.getText().toString().equals(getString(R.string.stop_downloading))
                && btn_download_all_videos.getTag().toString().equals(getString(R.string.enabled)) && !downloadAll) {
            setDownLoadAllButtonUi(getString(R.string.download_all_videos), false, R.drawable.round_edge_disabled, getString(R.string.disabled), 0);
            System.out.println("stop issues 0 onPreExecute");
            // Stop the running downloads after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new stopCurrentPlayListDownloading().execute(new Void[0]);
                }
            }, 1000L);
        }
    }

}
