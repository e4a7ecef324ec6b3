package com.zendanor.client.android.bookstore.reader.activity;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.parser.NewPlayListModel;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.services.VideoDownloadingQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class VideoViewWithPlayList extends Activity
    implements
    MediaPlayer.OnInfoListener,
    PlayListAdapterInterface,
    MediaPlayer.OnVideoSizeChangedListener,
    View.OnTouchListener,
    View.OnClickListener,
    TextView.OnEditorActionListener,
    TextWatcher,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    AdapterView.OnItemClickListener,NetworkStateInterface {

    TextView                  tv_Descriptn, tv_Tile, tv_SubsectonTitle;

    ListView                  listView;
    PlayListAdapter           playListAdapter;
    int                       numOFRowsSelected;
    public VideoInformations  videohelper;
    String                    TAG                   = getClass().getName();

    Bitmap                    thumbBitmap;

    RelativeLayout            rl_thumb_nail, rl_video_holder, rl_Title_and_description_holder, rl_settings_list_holder;

    /**
     * Static, so the caption on/off choice is shared by all instances and outlives recreation of
     * this activity within the process.
     */
    private static boolean    cc_status             = true;
    public Button             btn_download_all_videos;

    ImageButton               im_re_play, im_next_play, ib_image_cc_fullscreen_demo, ib_image_backto_fullscreen_demo;
    ImageButton im_cc_button;
    ImageView                 im_thumb_nail;
    FrameLayout               frameLayout;
    /**
     * Static and public, so the selected row survives recreation and can be read from outside this
     * class.
     */
    public static int         selectedVideoIndex    = 0;
    VideoView                 videoView             = null;
    public ArrayList<String>  currentPauseAtList;

    static String             nextPlay;
    String                    bookname, videoName;
    static String             replay;
    ProgressBar               progressBar;
    LinearLayout              ll_frame_holder;
    public static String      selectedVideoId;
    int                       progress;
    Context                   context               = null;
    File                      decryptedFile, deleteFile;
    public static String      titleValue, folderName;
    boolean                   testFlag              = true;
    static int                randomInt;
    String                    playingvideoPath, currentVideoId, currentUrlPlayed;
    public static String      thumbNailFilePath;
    File                      thumbimgFile;
    static String             sequence, currentsrtValue, streamingMode, savingPath, currentPauseAt;
    int                       currentSequenceIndex;
    private MessageHandler    mHandler;
    private MediaController   ctlr;
    LinearLayout              ll_titleWrapper;

    boolean                   infoAvailable         = true;

    boolean                   sequenceStratPlay     = false;
    TextView                  subtitle;
    public boolean            isTablet              = false;
    public boolean            isLandscape           = false;
    private SubtitleProcessingTask subsFetchTask;

    private String            srtOfflineFilePathName = null;

    public boolean            isFullScreen          = false, isViewAdded = false;
    public EPUBManager        manager               = EPUBManager.getInstance();

    /*
     * *************************************************************************** Screen orientation changes begin============>
     * ***************************************************************************
     */
    private Handler pauseAtHandler        = new Handler();
    private boolean isDecryptTaskRunning  = false;

    /**
     * Applies the portrait layout per screen-size bucket. Large and xlarge screens stack the frame
     * and list vertically and fill the parent. Normal screens lock to portrait with a 230dp video
     * frame. Other sizes are left unchanged.
     */
    private void portraitConfiguration(final Configuration newConfig) {

        // The mask keeps only the size bits of screenLayout. The other bits in that field would
        // otherwise break the equality test.
        if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            playListAdapter.isLandscape = false;

            LinearLayout.LayoutParams params;

            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            if (rl_video_holder != null) {
                rl_video_holder.setLayoutParams(params);
            }
            // In full screen, the frame parameters without the list are reapplied so the new
            // holder weights do not shrink the video.
            if (isFullScreen) {
                frameLayoutParamsWithOutList();
            }
            rl_settings_list_holder.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            rl_settings_list_holder.getLayoutParams().width = LayoutParams.MATCH_PARENT;

            rl_Title_and_description_holder.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 160);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 40);

                if (ll_frame_holder != null) {
                    ll_frame_holder.setOrientation(LinearLayout.VERTICAL);
                }
                if (tv_Descriptn != null) {
                    tv_Descriptn.setVisibility((View.GONE));
                }
        }

        else if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // Normal-size screens leave full screen here. The title, list and header are made
            // visible again, and isFullScreen is cleared.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            frameLayout.getLayoutParams().height = (int) convertDpToPixel(context, 230);
            frameLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            isFullScreen = false;
            rl_Title_and_description_holder.setVisibility(View.VISIBLE);
            rl_settings_list_holder.setVisibility(View.VISIBLE);
            ll_titleWrapper.setVisibility(View.VISIBLE);
            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 150);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 30);

            // The full-screen back and CC buttons exist only after they were added, so they are
            // hidden only then.
            if (isViewAdded) {
                ib_image_backto_fullscreen_demo.setVisibility(View.INVISIBLE);
                ib_image_cc_fullscreen_demo.setVisibility(View.INVISIBLE);
            }
        }

        else if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            playListAdapter.isLandscape = false;

            LinearLayout.LayoutParams params;

            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            rl_video_holder.setLayoutParams(params);

            if (isFullScreen) {
                frameLayoutParamsWithOutList();
            }

            rl_settings_list_holder.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            rl_settings_list_holder.getLayoutParams().width = LayoutParams.MATCH_PARENT;

            btn_download_all_videos.getLayoutParams().width = (int) convertDpToPixel(context, 160);
            btn_download_all_videos.getLayoutParams().height = (int) convertDpToPixel(context, 40);

            rl_Title_and_description_holder.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

                ll_frame_holder.setOrientation(LinearLayout.VERTICAL);
                tv_Descriptn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Order matters: the keyboard is hidden and the rotation flag updated before the layout
        // for the new configuration is applied, and super is called last.
        InvisibleKeyboard(null);

        updateRotationFlag();

        configurationChange(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /*
     * *************************************************************************** Screen orientation changes end============>
     * ***************************************************************************
     */

    public void updateCCVisibility() {
        if (cc_status == true) {
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The full-screen CC button is used when it exists; otherwise the inline CC button shows the
     * state.
     */
    public void updateCCButtonImageStatus() {
        if (cc_status == true) {
            if (ib_image_cc_fullscreen_demo != null)
                ib_image_cc_fullscreen_demo.setImageResource(R.drawable.cc_fs_selected);
            else
                im_cc_button.setImageResource(R.drawable.cc_selected);
        } else {
            if (ib_image_backto_fullscreen_demo != null)
                ib_image_cc_fullscreen_demo.setImageResource(R.drawable.cc_fs);
            else
                im_cc_button.setImageResource(R.drawable.cc);
        }
    }

    @SuppressWarnings("deprecation")
    protected void startPlaying(int index) {
        // Only setBasicVideoDetails is guarded by the size check. The rest of the method expects
        // index to be within adapter data.
        if (playListAdapter != null && playListAdapter.data != null && playListAdapter.data.size() > index) {
            setBasicVideoDetails(playListAdapter.data.get(index));
        }
        if (sequenceStratPlay) {
            sequenceStratPlay = false;
            // Advances to the next clip of a sequenced entry. When currentSequenceIndex is already
            // the last href index, it moves to the next playlist entry instead. For example, with
            // 3 hrefs the index goes 0, 1, 2, and at 2 the else branch runs.
            if (currentSequenceIndex != playListAdapter.data.get(index).getHref().length - 1) {
                currentSequenceIndex++;
                if (playListAdapter.data.get(index).getPauseAt() != null && playListAdapter.data.get(index).getPauseAt().length != 0) {
                    // pauseAt entries are read at the new currentSequenceIndex, so they must line
                    // up with href positions.
                    currentPauseAt = playListAdapter.data.get(index).getPauseAt()[currentSequenceIndex];
                } else {
                    currentPauseAt = "";
                }

                if (playListAdapter.data.get(index).getSrtPath_href() != null) {
                    // The srt array may be shorter than the href array. A clip past its end gets
                    // "". With 2 srt entries and 3 hrefs, the third clip has no subtitle.
                    if (playListAdapter.data.get(index).getSrtPath_href().length > currentSequenceIndex && playListAdapter.data.get(index).getSrtPath_href().length != 0) {
                        currentsrtValue = playListAdapter.data.get(index).getSrtPath_href()[currentSequenceIndex];
                    } else {
                        currentsrtValue = "";
                    }
                } else {
                    currentsrtValue = "";
                }
                // status 6: the video has been downloaded
                if (playListAdapter.data.get(index).getDownloadStatus() == 6) {

                    bookname = playListAdapter.data.get(index).getId();
                    videoName = playListAdapter.data.get(index).getId();

                    // The offline subtitle path is kept only if the file exists. Otherwise it is
                    // null, which videolocally checks before attaching a subtitle track.
                    final File srtOfflineFilePath = new File(manager.getCacheDirectory()
                                                            + "OEBPS/"
                                                            + playListAdapter.data.get(index).getsrtTagPath());
                    if (srtOfflineFilePath.exists()) {
                        srtOfflineFilePathName = srtOfflineFilePath.getAbsolutePath();
                    } else {
                        // subtitle file does not exist in the cache directory
                        srtOfflineFilePathName = null;
                    }
                    final File encrypt_File = new File(getDownloadedPathFile(bookname));

                    if (encrypt_File.exists() && encrypt_File.isFile()) {

                        try {

                            currentUrlPlayed = playListAdapter.data.get(index).getDownloadPath()[currentSequenceIndex];
                            System.out.println("VideoViewWithPlayList.startPlaying encrypt_File.getTotalSpace()==>" + encrypt_File.getTotalSpace()
                                    + "  encrypt_File.getUsableSpace()==>" + encrypt_File.getUsableSpace() + "  encrypt_File.getFreeSpace==>" + encrypt_File.getFreeSpace());
                            // The encrypted file's length goes to the free-space check. If the
                            // check fails, the user gets the insufficient-space message and
                            // nothing is decrypted or played.
                            boolean space = callFreeSpaceCalculation(encrypt_File.length());

                            if (space == true) {
                                // While isDecryptTaskRunning is true, this request is dropped, not
                                // queued.
                                if (!isDecryptTaskRunning) {
                                    decrypt task = new decrypt();
                                    task.execute(encrypt_File.getAbsolutePath(), bookname);
                                }
                            } else {
                                alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        System.out.println("VideoViewWithPlayList.startPlaying");
                    }
                }
            } else {
                // At the last item, playback wraps to index 0. For example, with 5 items, index 4
                // leads to 0. The recursive call runs with sequenceStratPlay already false, so it
                // takes the fresh-start branch.
                int itemCount = listView.getCount();
                // Uses the list view's item count but indexes adapter data, so both must hold the
                // same number of rows.
                if (selectedVideoIndex < itemCount - 1) {
                    selectedVideoIndex = selectedVideoIndex + 1;
                    selectedVideoId = playListAdapter.data.get(selectedVideoIndex).getId();
                    currentVideoId = playListAdapter.data.get(selectedVideoIndex).getId();
                    startPlaying(selectedVideoIndex);
                    playListAdapter.updateListView();

                    im_next_play.setVisibility(View.INVISIBLE);
                    im_re_play.setVisibility(View.INVISIBLE);
                    System.out.println("Thumbnail check 7");
                    im_thumb_nail.setVisibility(View.VISIBLE);
                    rl_thumb_nail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    selectedVideoIndex = 0;
                    selectedVideoId = playListAdapter.data.get(selectedVideoIndex).getId();
                    currentVideoId = playListAdapter.data.get(selectedVideoIndex).getId();
                    playListAdapter.updateListView();

                    im_next_play.setVisibility(View.INVISIBLE);
                    im_re_play.setVisibility(View.INVISIBLE);
                    System.out.println("Thumbnail check 8");
                    im_thumb_nail.setVisibility(View.VISIBLE);
                    rl_thumb_nail.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    startPlaying(selectedVideoIndex);
                }
            }
        } else {
            // A fresh start resets progress and currentSequenceIndex to 0. onPrepared seeks to
            // progress, so the entry plays from its first clip at the beginning.
            progress = 0;
            currentSequenceIndex = 0;
            replay = playListAdapter.data.get(index).getReplay();
            nextPlay = playListAdapter.data.get(index).getNextPlay();
            titleValue = getVideoTitle(playListAdapter.data.get(index));
            sequence = playListAdapter.data.get(index).getSequence();
            setDescrptnValue(playListAdapter.data.get(index).getDesc());
            tv_Tile.setText(titleValue);
            tv_SubsectonTitle.setText(getSubsectionTitle(index));

            final File srtOfflineFilePath = new File(manager.getCacheDirectory() + "OEBPS/"
                    + playListAdapter.data.get(index).getsrtTagPath());
            if (srtOfflineFilePath.exists()) {
                srtOfflineFilePathName = srtOfflineFilePath.getAbsolutePath();
            } else {
                // no offline subtitle file
                srtOfflineFilePathName = null;
            }
            thumbimgFile = new File(manager.getCacheDirectory() + "OEBPS/"
                    + playListAdapter.data.get(index).getThumbSrc());
            thumbNailFilePath = manager.getCacheDirectory() + "OEBPS/"
                    + playListAdapter.data.get(index).getThumbSrc();
            thumbBitmap = null;

            if (thumbimgFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Glide.with(this).load(thumbimgFile).into(im_thumb_nail);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rl_thumb_nail.setVisibility(View.VISIBLE);
            im_thumb_nail.setVisibility(View.VISIBLE);

            // Description text is set only on landscape tablets. The portrait layout for large and
            // xlarge screens hides tv_Descriptn.
            if (isLandscape) {

                if (isTablet) {
                    tv_Descriptn.setText(getDescrptnValue());
                }
            }

            if (playListAdapter.data.get(index).getPauseAt() != null && playListAdapter.data.get(index).getPauseAt().length != 0) {
                currentPauseAt = playListAdapter.data.get(index).getPauseAt()[currentSequenceIndex];
            } else {
                currentPauseAt = "";
            }

            // Sequenced entries take the subtitle for the current clip; others always take the
            // first entry.
            if (sequence.equals("yes") && playListAdapter.data.get(index).getSrtPath_href() != null) {
                currentsrtValue = playListAdapter.data.get(index).getSrtPath_href()[currentSequenceIndex];
            } else if (playListAdapter.data.get(index).getSrtPath_href() != null) {
                currentsrtValue = playListAdapter.data.get(index).getSrtPath_href()[0];
            } else {
                currentsrtValue = "";
            }

            bookname = playListAdapter.data.get(index).getId();
            videoName = playListAdapter.data.get(index).getId();


            final File encrypt_File = new File(getDownloadedPathFile(bookname));
            if (encrypt_File.exists() && encrypt_File.isFile()) {
                long file_length = encrypt_File.length();
                try {
                    // The download URL follows the same rule: the current clip for sequenced
                    // entries, otherwise the first path.
                    if (sequence.equals("yes") && playListAdapter.data.get(index).getDownloadPath() != null) {
                        currentUrlPlayed = playListAdapter.data.get(index).getDownloadPath()[currentSequenceIndex];
                    } else {
                        currentUrlPlayed = playListAdapter.data.get(index).getDownloadPath()[0];
                    }
                    boolean space = callFreeSpaceCalculation(file_length);
                    if (space == true) {
                        if (!isDecryptTaskRunning) {
                            decrypt task = new decrypt();
                            task.execute(encrypt_File.getAbsolutePath(), bookname);
                        }
                    } else {
                        alertUnableMsg(context.getResources().getString(R.string.insufficient_space_decrypting));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }

        // These run on every path, including after the recursive calls above, so navigator and
        // subtitle buttons match the final selection.
        updateVideoNavigatorUI();
        setSubtitleButtonVisibility();
    }

    public void videolocally() {
        System.out.println("VideoViewWithPlayList.videolocally playing");
        if (videoView != null) {
            Log.d(TAG, "videolocally: videoview not null");
            if(videoView != null) {
                if (videoView.isPlaying()) {
                    // Playback is suspended before the new path is set, so two sources do not play
                    // at once.
                    videoView.suspend();
                }
            }

            playingvideoPath = decryptedFile.getAbsolutePath();
            savingPath = playingvideoPath;
            streamingMode = String.valueOf(R.string.Streaming_Mode_Offline);
            progressBar.setVisibility(View.INVISIBLE);
            im_next_play.setVisibility(View.INVISIBLE);
            // addSubtitleSource exists from API 19. Only .vtt files are attached natively here.
            // Other subtitle values go through SubtitleProcessingTask in onPrepared.
            if (Build.VERSION.SDK_INT >= 19) {
                if(srtOfflineFilePathName != null && srtOfflineFilePathName.contains(".vtt")){
                    videoView.addSubtitleSource(getSubtitleFileIS(srtOfflineFilePathName), MediaFormat
                            .createSubtitleFormat("text/vtt", Locale.ENGLISH.getLanguage()));
                }
            }

            System.out.println(TAG + " VideoViewWithPlayList.videolocally savingPath==>" + savingPath);
            try
            {
                videoView.setVideoPath(savingPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            showNativeVideoPlayer();

            VideoDownloadingQueue.deleteFiles(savingPath);
            // Removes the temporary folder named by randomInt under the external storage root.
            // Negative values build no new path.
            if (randomInt >= 0)
                deleteFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separatorChar + randomInt);
            if (deleteFile.exists()) {
                deleteFolder(deleteFile);
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (infoAvailable == false) {
                        infoNotAvailable(mp);
                    }
                    // Subtitle parsing starts only for a non-empty currentsrtValue, and message 1
                    // is sent to mHandler with it.
                    if (!currentsrtValue.equals("")) {
                        subsFetchTask = new SubtitleProcessingTask();
                        subsFetchTask.execute();
                        mHandler.sendEmptyMessage(1);
                    }


                    if (currentPauseAt != null && !currentPauseAt.isEmpty() && currentPauseAt != null && !currentPauseAt.isEmpty()) {
                        // Normalizes the pauseAt string into a list. Brackets and double quotes
                        // are stripped, then the string is split on commas. For example,
                        // ["10","25"] becomes 10,25 and then the list 10 and 25. A lone 30 becomes
                        // a one-element list. Spaces are not trimmed, so "10, 25" yields " 25".
                        if(currentPauseAt.contains("["))
                            currentPauseAt = currentPauseAt.replace("[","");
                        if(currentPauseAt.contains("]"))
                            currentPauseAt = currentPauseAt.replace("]","");
                        if(currentPauseAt.contains("\""))
                            currentPauseAt = currentPauseAt.replace("\"","");
                        if(currentPauseAt.contains(",")){
                            currentPauseAtList = new ArrayList<>(Arrays.asList(currentPauseAt.split(",")));
                        }else {
                            currentPauseAtList = new ArrayList<>();
                            currentPauseAtList.add(currentPauseAt);
                        }
                        // The pause-point runnable is posted only when there is at least one pause
                        // value.
                        pauseAtHandler.post(pauseAtProcessesor);

                    }

                    // Resumes at progress milliseconds; progress is 0 after a fresh start.
                    videoView.seekTo(progress);
                    if (progress == 0) {
                        testFlag = true;
                    } else {

                        videoView.seekTo(progress);
                        testFlag = true;
                    }
                    if (ctlr != null) {
                        ctlr.show();
                    }
                }
            });
        }
    }

    /**
     * Returns null when the file cannot be opened. The stream is not closed here; its consumer
     * owns it.
     */
    private InputStream getSubtitleFileIS(String srtFilePath){
        Log.d(TAG, "getSubtitleFileIS: srt path "+srtFilePath);
        File subtitle = new File(srtFilePath);
        FileInputStream fileIS = null;
        try
        {
            fileIS = new FileInputStream(subtitle);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "exception "+e);
        }
        return fileIS;
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Leaving via Home unlocks orientation to the sensor, reads the media row count,
                // removes the temporary folder and marks the activity inactive before finishing.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                videohelper = new VideoInformations(VideoViewWithPlayList.this, folderName);
                numOFRowsSelected = videohelper.selectMedia();
                videohelper.close();
                if (randomInt >= 0)
                    deleteFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separatorChar + randomInt);
                if (deleteFile.exists()) {
                    deleteFolder(deleteFile);
                }
                setActivity(false);

                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sizes the frame to the display's full pixel width and height. Only the left margin is reset;
     * other margins keep their values.
     */
    public void getFullScreen
        (FrameLayout.LayoutParams params, DisplayMetrics dm) {
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        params.leftMargin = 0;
    }

    /**
     * Label wins over title. A null model, or one with both fields null or empty, gives "".
     */
    public String getVideoTitle(NewPlayListModel model){
        if(model == null)
            return "";
        if(model.getLabel() != null && !model.getLabel().isEmpty()){
            return model.getLabel();
        }else if(model.getTitle() != null && !model.getTitle().isEmpty()){
            return model.getTitle() ;
        }else {
            return "";
        }
    }

}
